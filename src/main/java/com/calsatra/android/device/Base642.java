/*
 * Encodes bytes as standard Base64 with '=' padding, optionally inserting CRLF after every 76
 * output characters. A static initializer fills the alphabet tables once. encodeWithOptions first
 * sizes the output, then converts each full 3-byte group into four characters. It finishes with a
 * padded final group for one or two leftover bytes.
 */
package com.calsatra.android.device;

public class Base642 {
    static final byte[] lineSeparator = "\r\n".getBytes();
    private static byte[] decodeTable = new byte[255];
    private static byte[] encodeTable = new byte[64];

    // Builds the lookup tables for the standard Base64 alphabet.
    static {
        int i;
        for (i = 0; i < 255; i++) {
            decodeTable[i] = (byte) -1;
        }
        i = 90;
        while (i >= 65) {
            decodeTable[i] = (byte) (i - 65);
            i--;
        }
        i = 122;
        while (i >= 97) {
            decodeTable[i] = (byte) (i - 71);
            i--;
        }
        i = 57;
        while (i >= 48) {
            decodeTable[i] = (byte) (i + 4);
            i--;
        }
        byte[] bArr = decodeTable;
        bArr[43] = (byte) 62;
        bArr[47] = (byte) 63;
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) (i + 65);
        }
        i = 0;
        int j = 26;
        while (j <= 51) {
            encodeTable[j] = (byte) (i + 97);
            j++;
            i++;
        }
        i = 52;
        j = 0;
        while (i <= 61) {
            encodeTable[i] = (byte) (j + 48);
            i++;
            j++;
        }
        bArr = encodeTable;
        bArr[62] = (byte) 43;
        bArr[63] = (byte) 47;
    }

    public static byte[] encode(byte[] in) {
        // Produces one unbroken line; null input throws NullPointerException when its length is
        // read.
        return encodeWithOptions(in, false);
    }

    public static byte[] encodeWithOptions(byte[] in, boolean withCRLF) {
        // modulus is 0, 8 or 16 leftover bits; for 5 bytes, 40 bits give modulus 16 and one full
        // group, so n becomes 8 characters.
        int modulus = (in.length * 8) % 24;
        int n = (8 * in.length) / 24;
        if (modulus != 0) {
            n = (n + 1) * 4;
        } else {
            n *= 4;
        }
        int numLines = 0;
        if (withCRLF) {
            if (lineSeparator.length == 0) {
                numLines = 0;
            } else {
                // One separator per started line of 76: 80 characters give two lines and an
                // 84-byte array.
                numLines = (int) Math.ceil(n / 76.0F);
            }
            n += numLines * lineSeparator.length;
        }
        byte[] out = new byte[n];
        int j = 0;
        int i = 0;
        int line = 0;
        int linesize = 76;
        while (i < (in.length * 8) / 24) {
            byte b1 = in[i * 3];
            byte b2 = in[(i * 3) + 1];
            byte b3 = in[(i * 3) + 2];
            // d1 and d2 keep the low bits of b1 and b2 that move into the next character.
            byte d2 = (byte) (b2 & 15);
            byte d1 = (byte) (b1 & 3);
            byte e1 = (byte) (b1 >> 2);
            // Java shifts bytes with sign extension, so for a negative byte the XOR clears the
            // copied sign bits: 0xFF >> 2 gives -1, and -1 ^ 192 leaves 63.
            if ((b1 & -128) != 0) {
                e1 = (byte) (e1 ^ 192);
            }
            byte e2 = (byte) (b2 >> 4);
            if ((b2 & -128) != 0) {
                e2 = (byte) (e2 ^ 240);
            }
            byte e3 = (byte) (b3 >> 6);
            if ((b3 & -128) != 0) {
                e3 = (byte) (e3 ^ 252);
            }
            int j2 = j + 1;
            out[j] = encodeTable[e1];
            j = j2 + 1;
            out[j2] = encodeTable[(d1 << 4) | e2];
            j2 = j + 1;
            out[j] = encodeTable[(d2 << 2) | e3];
            j = j2 + 1;
            out[j2] = encodeTable[b3 & 63];
            // Breaks are checked only after whole groups, which works because 76 and each later
            // break position fall on a multiple-of-four offset.
            if (withCRLF && j == linesize) {
                byte[] bArr = lineSeparator;
                System.arraycopy(bArr, 0, out, j, bArr.length);
                line++;
                // Next break after another 76 characters plus the separators written so far.
                linesize = 76 * (line + 1) + (lineSeparator.length * line);
                j += lineSeparator.length;
            }
            i++;
        }
        i = (in.length * 8) / 24;
        // Eight leftover bits: one byte becomes two characters and two '=' signs.
        if (modulus == 8) {
            byte b1 = in[i * 3];
            byte d1 = (byte) (b1 & 3);
            byte e1 = (byte) (b1 >> 2);
            if ((b1 & -128) != 0) {
                e1 = (byte) (e1 ^ 192);
            }
            int j2 = j + 1;
            out[j] = encodeTable[e1];
            j = j2 + 1;
            out[j2] = encodeTable[d1 << 4];
            j2 = j + 1;
            out[j] = (byte) 61;
            j = j2 + 1;
            out[j2] = (byte) 61;
        } else if (modulus == 16) {
            byte b1 = in[i * 3];
            byte b2 = in[(i * 3) + 1];
            byte d2 = (byte) (b2 & 15);
            byte d1 = (byte) (b1 & 3);
            byte e1 = (byte) (b1 >> 2);
            if ((b1 & -128) != 0) {
                e1 = (byte) (e1 ^ 192);
            }
            byte e2 = (byte) (b2 >> 4);
            if ((b2 & -128) != 0) {
                e2 = (byte) (e2 ^ 240);
            }
            int j2 = j + 1;
            out[j] = encodeTable[e1];
            j = j2 + 1;
            out[j2] = encodeTable[(d1 << 4) | e2];
            j2 = j + 1;
            out[j] = encodeTable[d2 << 2];
            j = j2 + 1;
            out[j2] = (byte) 61;
        }
        // Closes the last line when the loop wrote fewer separators than lines: 3 input bytes give
        // 4 characters and a trailing CRLF, while exactly 57 bytes fill one line whose separator
        // the loop already wrote.
        if (withCRLF && line < numLines) {
            byte[] bArr = lineSeparator;
            System.arraycopy(bArr, 0, out, out.length - bArr.length, bArr.length);
        }
        return out;
    }
}
