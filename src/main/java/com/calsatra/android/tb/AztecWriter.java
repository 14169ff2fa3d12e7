/*
 * Turns a string into an Aztec barcode bitmap. encode reads optional hints for the charset, the
 * error-correction percent and the layer count, which default to ISO-8859-1, 33 and 0, then passes
 * them on to encodeAztec. encodeAztec rejects any format but AZTEC and converts the text to bytes
 * in that charset for Encoder. renderMatrix scales the resulting code by one whole-number factor
 * and centres it in an output at least as large as the requested size.
 */
package com.calsatra.android.tb;

import com.calsatra.android.sb.BarcodeFormat;
import com.calsatra.android.sb.EncodeHintType;
import com.calsatra.android.sb.Writer;
import com.calsatra.android.ub.AztecCode;
import com.calsatra.android.ub.Encoder;
import com.calsatra.android.vb.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class AztecWriter implements Writer {
    private static BitMatrix encodeAztec(String contents, BarcodeFormat format, int width, int height, Charset charset, int eccPercent, int layers) {
        if (format == BarcodeFormat.AZTEC) {
            return renderMatrix(Encoder.encode(contents.getBytes(charset), eccPercent, layers), width, height);
        }
        throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
        BitMatrix code = aztec.getMatrix();
        if (code != null) {
            int codeWidth = code.getWidth();
            int codeHeight = code.getHeight();
            int outputWidth = Math.max(width, codeWidth);
            int outputHeight = Math.max(height, codeHeight);
            // The factor is the largest whole scale that fits both axes. For example, a 23x23 code
            // in a 100x80 request gives min(4, 3) = 3, with padding (100-69)/2 = 15 left and
            // (80-69)/2 = 5 top. A request smaller than the code gives factor 1 at the code's own
            // size.
            int multiple = Math.min(outputWidth / codeWidth, outputHeight / codeHeight);
            int leftPadding = (outputWidth - (codeWidth * multiple)) / 2;
            int topPadding = (outputHeight - (codeHeight * multiple)) / 2;
            BitMatrix output = new BitMatrix(outputWidth, outputHeight);
            int inputY = 0;
            int outputY = topPadding;
            while (inputY < codeHeight) {
                int inputX = 0;
                int outputX = leftPadding;
                while (inputX < codeWidth) {
                    if (code.get(inputX, inputY)) {
                        // Each dark module becomes a multiple-by-multiple block, so the output
                        // stays square-moduled however the request is shaped.
                        output.setRegion(outputX, outputY, multiple, multiple);
                    }
                    inputX++;
                    outputX += multiple;
                }
                inputY++;
                outputY += multiple;
            }
            return output;
        }
        // Reached only when the encoder returns an AztecCode without a matrix.
        throw new IllegalStateException();
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values are read through toString, so a String or any other object works.
                // Integer.parseInt below throws NumberFormatException on non-numeric text.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeAztec(contents, format, width, height, charset, eccPercent, layers);
    }
}
