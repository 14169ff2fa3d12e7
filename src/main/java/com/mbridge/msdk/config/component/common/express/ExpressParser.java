/*
 * Turns an expression string into a tree of Node objects. parse splits the text with tokenize,
 * resets the shared tokens list and position cursor, and then descends through parseExpression,
 * parseBinary, parseUnary and parseChain, each of which reads the token at position and advances
 * it. parseBinary does precedence climbing over operatorPriorities, while parseChain builds
 * literals, property accesses, calls, indexing, arrays, sequences and assignments. Bracketed
 * sub-expressions are gathered as tokens, joined with spaces and handed to a new ExpressParser, so
 * nested parses never move the outer cursor. Because tokens and position are instance fields, one
 * instance runs one parse at a time.
 */
package com.mbridge.msdk.config.component.common.express;

import com.mbridge.msdk.config.component.common.express.node.ArrayNode;
import com.mbridge.msdk.config.component.common.express.node.AssignNode;
import com.mbridge.msdk.config.component.common.express.node.BinaryOpNode;
import com.mbridge.msdk.config.component.common.express.node.CallNode;
import com.mbridge.msdk.config.component.common.express.node.IndexNode;
import com.mbridge.msdk.config.component.common.express.node.LiteralNode;
import com.mbridge.msdk.config.component.common.express.node.Node;
import com.mbridge.msdk.config.component.common.express.node.PropertyNode;
import com.mbridge.msdk.config.component.common.express.node.SequenceNode;
import com.mbridge.msdk.config.component.common.express.node.TernaryNode;
import com.mbridge.msdk.config.component.common.util.StringDecoder;
import com.calsatra.android.collect.MapEntries;
import com.calsatra.android.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ExpressParser {
    /**
     * Token list of the current parse, replaced by every call to parse.
     */
    private List<String> tokens;
    /**
     * Index of the next unread token. All helper methods share it and advance it as they consume
     * tokens.
     */
    private int position;
    /**
     * parseBinary stops at any token that is not a key here, and parseChain ends a chain when the
     * next token is a key.
     */
    private Map<String, Integer> operatorPriorities;

    /**
     * The table is built per instance, and because nested parses create new instances, it is
     * rebuilt for every bracketed sub-expression.
     */
    public ExpressParser() {
        // operator precedence table, higher value binds tighter
        this.operatorPriorities = Maps.ofEntries(new Map.Entry[]{
                MapEntries.entry("", 0), MapEntries.entry("", 0), MapEntries.entry("", 0),
                MapEntries.entry("", 0), MapEntries.entry("", 0), MapEntries.entry("", 0),
                MapEntries.entry(StringDecoder.decode(""), 1),
                MapEntries.entry(StringDecoder.decode(""), 2),
                MapEntries.entry("", 3), MapEntries.entry("", 3),
                MapEntries.entry("", 4), MapEntries.entry("", 4), MapEntries.entry("", 4),
                MapEntries.entry("", 4), MapEntries.entry("", 4), MapEntries.entry("", 4),
                MapEntries.entry("", 5), MapEntries.entry("", 5),
                MapEntries.entry("", 6), MapEntries.entry("", 6), MapEntries.entry("", 6)});
    }

    /**
     * Scans the text once, adding characters to currentToken and flushing it on whitespace and on
     * the delimiter characters tested below, each of which also becomes a token of its own. A
     * double quote toggles inString and is kept in the token, so "a b" stays a single token,
     * quotes included. An unterminated quote pulls the rest of the input into the last token.
     */
    private List<String> tokenize(String expr) {
        List<String> tokens = new ArrayList<>();
        int length = expr.length();
        StringBuilder currentToken = new StringBuilder();
        boolean inString = false;

        for (int i = 0; i < length; i++) {
            char c = expr.charAt(i);

            // The quote check runs before the inString test, so both the opening and the closing
            // quote are appended and both toggle the mode.
            if (c == '"') {
                currentToken.append(c);
                inString = !inString;
                continue;
            }

            if (inString) {
                currentToken.append(c);
            } else if (Character.isWhitespace(c)) {
                if (currentToken.length() > 0) {
                    tokens.add(currentToken.toString());
                    currentToken.setLength(0);
                }
            } else if ("".indexOf(c) >= 0) {
                if (currentToken.length() > 0) {
                    tokens.add(currentToken.toString());
                    currentToken.setLength(0);
                }

                if (c == '!' || c == '=' || c == '>' || c == '<' ||
                        c == '+' || c == '-' || c == '*' || c == '/' ||
                        c == '%') {
                    // When one of these characters is followed by '=', i++ skips that '=' so it is
                    // not scanned again on the next pass.
                    if (i + 1 < length && expr.charAt(i + 1) == '=') {
                        tokens.add(c + "");
                        i++;
                        continue;
                    }
                }

                // Any other delimiter, or one of the characters above without a following '=',
                // becomes a one-character token.
                tokens.add(String.valueOf(c));
            } else {
                currentToken.append(c);
            }
        }

        // The loop only flushes on a delimiter or whitespace, so the final token is added here.
        if (currentToken.length() > 0) {
            tokens.add(currentToken.toString());
        }

        return tokens;
    }

    /**
     * When the current token equals the token tested here, the inner expression is parsed with
     * unbind set and the token that stopped it is skipped. If tokens remain, the parsed operand
     * becomes the left side of another parseExpression call, so operators after it still apply.
     * Every other case goes to parseChain.
     */
    private Node parseUnary(Node left, boolean unbind) {
        if (tokens.get(position).equals("")) {
            position++;
            Node operand = parseExpression(left, true);
            position++;

            // Nothing follows, so the operand is returned without another parseBinary round.
            if (position > tokens.size() - 1) {
                return operand;
            }

            return parseExpression(operand, false);
        }

        return parseChain(left, unbind);
    }

    /**
     * Resetting position lets one instance be reused for several parses in turn. Empty or
     * all-whitespace input yields no tokens, so the first tokens.get in parseUnary throws
     * IndexOutOfBoundsException.
     */
    public Node parse(String expr) {
        tokens = tokenize(expr);
        position = 0;

        return parseExpression(null, false);
    }

    /**
     * Reads one operand, then loops while the next token is an operator whose priority is at least
     * minPriority, parsing the right side at priority + 1 so that equal priorities group to the
     * left. Example: for a op4 b op5 c, the right side of op4 is parsed with minimum 5 and absorbs
     * b op5 c, giving a op4 (b op5 c). With a op4 b op4 c, the inner call stops at the second op4,
     * giving (a op4 b) op4 c.
     */
    private Node parseBinary(Node left, int minPriority, boolean unbind) {
        Node result = parseUnary(left, unbind);

        while (position < tokens.size()) {
            String op = tokens.get(position);
            Integer priority = operatorPriorities.get(op);

            if (priority == null || priority < minPriority) {
                break;
            }

            position++;

            // An operator that is the last token is consumed and dropped, and the tree built so
            // far is returned.
            if (position > tokens.size() - 1) {
                break;
            }

            Node right = parseBinary(null, priority + 1, unbind);
            // Operators matching the tested pattern become a TernaryNode and all others a
            // BinaryOpNode, each holding the single parseBinary result as its right side.
            result = op.matches("") ? new TernaryNode(op, result, right) : new BinaryOpNode(op, result, right);
        }

        return result;
    }

    /**
     * Starts from left, or from a LiteralNode of the current token when left is null, and keeps
     * extending it with postfix forms until a branch returns or breaks. Each bracketed branch
     * walks tokens with a depth counter that starts at 1, rises on a nested opener and falls on a
     * closer, so the loop stops just past the matching closer, or at the end of input if none
     * exists.
     */
    private Node parseChain(Node left, boolean unbind) {
        if (left == null) {
            left = new LiteralNode(tokens.get(position++));
        }

        // t starts at the token after the first literal and is the point the joining branch
        // rewinds to.
        int t = position;

        while (position < tokens.size()) {
            boolean done = true;
            String current = "";
            if (tokens.get(position - 1).startsWith("") && position >= t) {
                // join adjacent tokens into one literal
                while (true) {
                    if (position - 1 < tokens.size()) {
                        String previous = tokens.get(position - 1);
                        // At the end of the tokens, or before one of the stop tokens tested here,
                        // everything gathered in current plus the previous token becomes one
                        // LiteralNode.
                        if (position == tokens.size() || (position < tokens.size() && (
                                ("").indexOf(tokens.get(position).charAt(0)) >= 0 ||
                                        tokens.get(position).equals(StringDecoder.decode("")) ||
                                        tokens.get(position).equals(StringDecoder.decode("")) ||
                                        tokens.get(position).equals("")))) {
                            left = new LiteralNode(current + previous);
                            break;
                        }
                        String next = tokens.get(position);
                        // Both breaks out of this loop leave done true, so the chain returns left
                        // with position rewound to t.
                        if (operatorPriorities.containsKey(tokens.get(position)) || ("").indexOf(next.charAt(0)) == 0) {
                            break;
                        }
                        // A next token not starting with one of the tested characters is merged:
                        // previous is appended to current and the cursor steps forward.
                        if (("").indexOf(next.charAt(0)) < 0) {
                            current = current + previous;
                            position++;
                            continue;
                        }
                        // Otherwise the cursor rewinds to t and t moves one ahead. done then
                        // becomes false, so the outer loop looks again from the rewound position.
                        position = t;
                        t++;
                    }
                    done = false;
                    break;
                }
                if (done) {
                    position = t;
                    return left;
                }
            } else if (tokens.get(position).equals("")) {
                // The token after the matched token is taken as the member name. If an opener
                // follows, a CallNode is built on left, otherwise a PropertyNode.
                t = position;
                position = t + 2;
                String methodName = tokens.get(t + 1);
                if (position < tokens.size() && tokens.get(position).equals("")) {
                    position++;
                    List<Node> args = new ArrayList<>();
                    List<String> currentTokens = new ArrayList<>();
                    int depth = 1;

                    while (position < tokens.size() && depth > 0) {
                        String token = tokens.get(position);
                        if (token.equals("")) {
                            depth++;
                        } else if (token.equals("")) {
                            depth--;
                        }

                        if (depth > 0) {
                            // Only separators at depth 1 split arguments, so separators inside
                            // nested brackets stay inside the current argument. Two adjacent
                            // separators send an empty string to parse, which throws
                            // IndexOutOfBoundsException.
                            if (token.equals("") && depth == 1) {
                                ExpressParser parser = new ExpressParser();
                                args.add(parser.parse(String.join(" ", currentTokens)));
                                currentTokens.clear();
                            } else {
                                currentTokens.add(token);
                            }
                        }

                        position++;
                    }

                    // The last argument has no separator after it, so it is flushed here. Empty
                    // brackets leave args empty.
                    if (!currentTokens.isEmpty()) {
                        ExpressParser parser = new ExpressParser();
                        args.add(parser.parse(String.join(" ", currentTokens)));
                    }

                    left = new CallNode(left, methodName, args);
                } else {
                    left = new PropertyNode(left, methodName);
                }
            } else if (tokens.get(position - 1).equals("") || tokens.get(position).equals("")) {
                if (tokens.get(position).equals("")) {
                    t = position;
                    position = t + 1;
                }

                // When another opener follows at once, the whole inner run becomes one argument of
                // a CallNode on left under a fixed decoded name.
                if (position < tokens.size() && tokens.get(position).equals("")) {
                    position++;
                    List<Node> arguments = new ArrayList<>();
                    List<String> subtokens = new ArrayList<>();
                    int depth = 1;

                    while (position < tokens.size() && depth > 0) {
                        String token = tokens.get(position);
                        if (token.equals("")) {
                            depth++;
                        } else if (token.equals("")) {
                            depth--;
                        }

                        if (depth > 0) {
                            subtokens.add(token);
                        }

                        position++;
                    }

                    ExpressParser parser = new ExpressParser();
                    Node valueExpr = parser.parse(String.join(" ", subtokens));
                    arguments.add(valueExpr);
                    left = new CallNode(left, StringDecoder.decode(""), arguments);
                } else if ((position - 2 >= 0) && (position <= 2 ||
                        !tokens.get(position - 2).equals("")) && (position <= 2 ||
                        !operatorPriorities.containsKey(tokens.get(position - 2)))) {
                    List<String> content = new ArrayList<>();
                    int depth = 1;

                    while (position < tokens.size() && depth > 0) {
                        String token = tokens.get(position);
                        if (token.equals("")) {
                            depth++;
                        } else if (token.equals("")) {
                            depth--;
                        }

                        if (depth > 0) {
                            content.add(token);
                        }

                        position++;
                    }

                    ExpressParser parser = new ExpressParser();
                    Node indexExpr = parser.parse(String.join(" ", content));
                    left = new IndexNode(left, indexExpr);
                } else {
                    List<Node> arguments = new ArrayList<>();
                    List<String> subtokens = new ArrayList<>();
                    int depth = 1;

                    while (position < tokens.size() && depth > 0) {
                        String token = tokens.get(position);
                        if (token.equals("")) {
                            depth++;
                        } else if (token.equals("")) {
                            depth--;
                        }

                        if (depth > 0) {
                            if (token.equals("") && depth == 1) {
                                ExpressParser parser = new ExpressParser();
                                arguments.add(parser.parse(String.join(" ", subtokens)));
                                subtokens.clear();
                            } else {
                                subtokens.add(token);
                            }
                        }

                        position++;
                    }

                    if (!subtokens.isEmpty()) {
                        ExpressParser parser = new ExpressParser();
                        Node lastArg = parser.parse(String.join(" ", subtokens));
                        arguments.add(lastArg);
                    }

                    left = new ArrayNode(arguments);
                }
            } else if (tokens.get(position - 1).equals("") || tokens.get(position).equals("")) {
                if (tokens.get(position).equals("")) {
                    // t keeps the opener's index while position steps past it.
                    t = position++;
                }

                List<Node> arguments = new ArrayList<>();
                List<String> subtokens = new ArrayList<>();
                int depth = 1;

                while (position < tokens.size() && depth > 0) {
                    String token = tokens.get(position);
                    if (token.equals("")) {
                        depth++;
                    } else if (token.equals("")) {
                        depth--;
                    }

                    if (depth > 0) {
                        if (token.equals("") && depth == 1) {
                            ExpressParser parser = new ExpressParser();
                            arguments.add(parser.parse(String.join(" ", subtokens)));
                            subtokens.clear();
                        } else {
                            subtokens.add(token);
                        }
                    }

                    position++;
                }

                if (!subtokens.isEmpty()) {
                    ExpressParser parser = new ExpressParser();
                    Node lastArg = parser.parse(String.join(" ", subtokens));
                    arguments.add(lastArg);
                }

                // As with the array branch, the elements form a SequenceNode and the previous left
                // is discarded.
                left = new SequenceNode(arguments);
            } else if (tokens.get(position).equals("")) {
                // The token before the matched token is the target, parsed alone by a separate
                // parser (String.join with one element just yields varName). The value is parsed
                // by parseExpression on this parser's own cursor, so the assignment takes in
                // tokens until that inner parse stops.
                t = position;
                String varName = tokens.get(t - 1);
                int valueStart = position + 1;
                position = valueStart;
                ExpressParser nameParser = new ExpressParser();
                Node varNode = nameParser.parse(String.join(" ", varName));
                Node valueNode = parseExpression(null, unbind);
                left = new AssignNode(varNode, valueNode);
            } else {
                // Fallback: the previous token is treated as a name. If an opener follows, its
                // depth-1 arguments are split as above and a CallNode with a LiteralNode target is
                // built.
                t = position;
                String methodName = tokens.get(t - 1);
                Node target;

                if ((position < tokens.size()) && tokens.get(position).equals("")) {
                    target = new LiteralNode("");
                    position++;
                    List<Node> args = new ArrayList<>();
                    List<String> currentTokens = new ArrayList<>();
                    int depth = 1;

                    while (position < tokens.size() && depth > 0) {
                        String token = tokens.get(position);
                        if (token.equals("")) {
                            depth++;
                        } else if (token.equals("")) {
                            depth--;
                        }

                        if (depth > 0) {
                            if (token.equals("") && depth == 1) {
                                ExpressParser parser = new ExpressParser();
                                args.add(parser.parse(String.join(" ", currentTokens)));
                                currentTokens.clear();
                            } else {
                                currentTokens.add(token);
                            }
                        }

                        position++;
                    }

                    if (!currentTokens.isEmpty()) {
                        ExpressParser parser = new ExpressParser();
                        args.add(parser.parse(String.join(" ", currentTokens)));
                    }

                    left = new CallNode(target, methodName, args);
                } else if ((position >= tokens.size()) || operatorPriorities.containsKey(tokens.get(position)) ||
                        (("").indexOf(methodName.charAt(0)) == 0) || ((unbind) && (("").indexOf(tokens.get(position).charAt(0)) >= 0))) {
                    break;
                } else {
                    position++;
                }
            }
        }

        return left;
    }

    /**
     * Starts at priority 0 so every operator in the table can bind. left seeds the first operand,
     * and unbind is passed down to parseChain.
     */
    private Node parseExpression(Node left, boolean unbind) {
        return parseBinary(left, 0, unbind);
    }
}
