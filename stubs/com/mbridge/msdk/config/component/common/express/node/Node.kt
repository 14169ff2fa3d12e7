// Stand-in for the expression tree of Mintegral's SDK (com.mbridge.msdk, not served): the nodes that
// ExpressParser builds, holding their parts; nothing here evaluates them.
package com.mbridge.msdk.config.component.common.express.node

abstract class Node

class LiteralNode(val value: String) : Node()
class PropertyNode(val target: Node, val name: String) : Node()
class CallNode(val target: Node, val method: String, val args: List<Node>) : Node()
class IndexNode(val target: Node, val index: Node) : Node()
class ArrayNode(val items: List<Node>) : Node()
class SequenceNode(val items: List<Node>) : Node()
class AssignNode(val target: Node, val value: Node) : Node()
class BinaryOpNode(val op: String, val left: Node, val right: Node) : Node()
class TernaryNode(val op: String, val condition: Node, val branches: Node) : Node()
