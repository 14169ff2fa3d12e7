/*
 * Encodes bytes to standard Base64 and decodes them back, using two lookup tables built once in
 * the static block. Decoding first drops each byte that is neither '=' nor in the alphabet. It
 * then sizes the output from the count of trailing '=' and turns each 4-character group into up to
 * 3 bytes. Encoding turns each 3-byte group into 4 characters, pads a 1- or 2-byte tail with '=',
 * and can insert the CRLF separator after every 76 characters. The string helpers convert text to
 * and from these byte forms.
 */
package com.calsatra.android.ads5;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class Base64Util {
    /**
     * Separator written by chunked encoding; stripInvalid removes it again on decode.
     */
    static final byte[] lineSeparator = "\r\n".getBytes();
    /**
     * Maps a byte value to its 6-bit value, with (byte) 255 marking a byte outside the alphabet;
     * isValidBase64Char relies on that marker.
     */
    private static byte[] decodeTable = new byte[255];

    private static byte[] encodeTable = new byte[64];

    static {
        int x;
        // Marks every slot invalid first, so only the ranges set below count as Base64.
        for (x = 0; x < 255; x++) {
            decodeTable[x] = (byte) 255;
        }

        // Each range is the inverse of encodeTable: values 65 to 90 map to 0 to 25, 97 to 122 map
        // to 26 to 51, 48 to 57 map to 52 to 61, and 43 and 47 map to 62 and 63.
        for (x = 90; x >= 65; --x) {
            decodeTable[x] = (byte) (x - 65);
        }

        for (x = 122; x >= 97; --x) {
            decodeTable[x] = (byte) (x - 97 + 26);
        }

        for (x = 57; x >= 48; --x) {
            decodeTable[x] = (byte) (x - 48 + 52);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;

        // Fills the 64 output codes in value order, so encodeTable[v] is the character for 6-bit
        // value v, matching decodeTable.
        for (x = 0; x <= 25; ++x) {
            encodeTable[x] = (byte) (65 + x);
        }

        x = 0;

        int y;
        for (y = 26; y <= 51; ++y) {
            encodeTable[y] = (byte) (97 + x);
            ++x;
        }

        x = 0;

        for (y = 52; y <= 61; ++y) {
            encodeTable[y] = (byte) (48 + x);
            ++x;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    // 常量，用于编码使用
    private static final Charset utf8 = Charset.forName("UTF-8");


    /********************************
     * 说明： 对base64字节数组解码
     ******************************** */

    public static byte[] decode(byte[] data) {
        return decodeRaw(data);
    }

    public static byte[] decodeRaw(byte[] data) {

        byte[] rawData = stripInvalid(data);
        // Empty or all-invalid input returns an empty array.
        if (rawData.length == 0) {
            return new byte[0];
        }
        // 根据设置，计算所需解码字节长度

        int groupCountInput = rawData.length / 4;


        // 找出"=="和"="计算出解码后的字节长度
        int rawDataLen = rawData.length;

        // Trailing '=' are not data; each one shortens rawDataLen, and an input made only of '='
        // returns an empty array.
        while (rawData[rawDataLen - 1] == '=') {
            if (--rawDataLen == 0) {
                // 字串只包含"=",不符合基本64编码规范

                return new byte[0];
            }
        }

        // Each 4-character group yields 3 bytes minus its padding, which rawDataLen -
        // groupCountInput equals when the length is a multiple of 4. Example: 8 characters ending
        // in '==' give groupCountInput 2 and rawDataLen 6, so 4 bytes, three from the first group
        // and one from the second.
        byte[] decodedData = new byte[rawDataLen - groupCountInput];

        int decodedIndex = 0;//解码位置指针
        for (int group = 0; group < groupCountInput; ++group) {

            // 取出其中的4字节
            byte z2 = rawData[group * 4 + 2];
            byte z3 = rawData[group * 4 + 3];
            // x and y are 6-bit values 0 to 63, so y >> 4 keeps its top 2 bits and y & 15 its low
            // 4; the byte casts below drop bits shifted past 8.
            byte x = decodeTable[rawData[group * 4]];
            byte y = decodeTable[rawData[group * 4 + 1]];

            // 含有填充符"="的分组
            if ((z2 == '=') || (z3 == '=')) {
                // With '=' in the third place the group yields one byte, and with '=' only in the
                // fourth it yields two; the slots left unwritten are the ones the trailing-padding
                // count took out of the array size.
                if (z2 == '=') {
                    decodedData[decodedIndex] = (byte) (x << 2 | y >> 4);
                } else if (z3 == '=') {
                    z2 = decodeTable[z2];
                    decodedData[decodedIndex] = (byte) (x << 2 | y >> 4);
                    decodedData[decodedIndex + 1] = (byte) ((y & 15) << 4 | z2 >> 2 & 15);
                }
            } else {// 不含"="的完整分组

                z2 = decodeTable[z2];
                z3 = decodeTable[z3];
                // 按Base64规则解码
                decodedData[decodedIndex] = (byte) (x << 2 | y >> 4);
                decodedData[decodedIndex + 1] = (byte) ((y & 15) << 4 | z2 >> 2 & 15);
                // z2 << 6 puts the low 2 bits of z2 at the top of the byte, and z3 fills the low
                // 6.
                decodedData[decodedIndex + 2] = (byte) (z2 << 6 | z3);
            }
            // 移动指针
            decodedIndex += 3;

        }

        return decodedData;
    }

    public static String decodeString(String text) {
        try {
            // The decoded bytes become text in the platform default charset.
            return new String(Base64Util.decode(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("decode fail!", e);
        }
    }

    /*********************************************
     * 说明： 去掉不合规的Base64字符内容
     ********************************************** */

    static byte[] stripInvalid(byte[] data) {
        // Sized for the case where every byte is kept, then trimmed to len; this drops the CRLF
        // from chunked output and other stray bytes before decoding.
        byte[] clean = new byte[data.length];
        int len = 0;

        for (int i = 0; i < data.length; ++i) {
            if (isValidBase64Char(data[i])) {
                clean[len++] = data[i];
            }
        }

        byte[] res = new byte[len];
        System.arraycopy(clean, 0, res, 0, len);
        return res;
    }

    /*********************************************
     * 说明： Base 64 字节数组编码
     ********************************************** */
    public static byte[] encode(byte[] data) {

        return encodeChunked(data, false);
    }

    /*********************************************
     * 说明： 将指定的字节数组编码为符合Base 64编码规范的数组
     *
     * @param data         编码的字节数组
     * @param isChunked    是否将Base 64字符化，每76个字加一回车，这里会按规定元素个数添加
     ********************************************** */
    public static byte[] encodeChunked(byte[] data, boolean isChunked) {

        // Bits left after whole 24-bit groups are 0, 8 or 16, for a tail of 0, 1 or 2 bytes.
        // Example: 5 bytes give 40 bits, so prependExtraBits is 16, groupCount is 1 and length is
        // 8.
        int prependExtraBits = data.length * 8 % 24;
        int groupCount = data.length * 8 / 24;
        //如果不是3的倍数，增加一组
        int length = prependExtraBits != 0 ? (groupCount + 1) * 4 : groupCount * 4;
        //全部编码后的 数据，每 76 个就要换行。
        int chunkLen = 0;
        int chunkedLen = 0;
        if (isChunked) {
            //计算 包含 换行的，实际的 编码长度

            if (lineSeparator.length == 0) {
                chunkLen = 0;
            } else {
                // One separator is counted per started 76-character line. Example: length 80 gives
                // chunkLen 2 and a final size of 84.
                chunkLen = (int) Math.ceil((float) length / 76);
            }

            length += chunkLen * lineSeparator.length;
        }
        byte[] output = new byte[length];

        int ouputIndex = 0;
        int chunkCount = 0;
        // Since 76 is a multiple of 4, ouputIndex lands exactly on each separator position after
        // whole groups.
        int nextSeparatorStart = 76;

        byte x;
        byte y;
        byte z;
        int group; //当前协助编码的组索引

        for (group = 0; group < groupCount; ++group) {

            //取拆解3个字节，原始数据(每次拆解使用一次就不可以再次使用)
            x = data[group * 3];
            y = data[group * 3 + 1];
            z = data[group * 3 + 2];

            byte x1 = (byte) (y & 15);
            byte x2 = (byte) (x & 3);

            // x >> 2 sign-extends a negative byte; after & 255, the XOR with 192 clears the two
            // copied sign bits. Example: x = -16 (240 unsigned) gives 252, and 252 ^ 192 = 60,
            // which is 240 >>> 2.
            byte y0 = (byte) (x >> 2 & 255);
            if ((x & 128) != 0) {
                y0 = (byte) (y0 ^ 192);
            }

            // y >> 4 and z >> 6 get the same correction: XOR 240 and XOR 252 clear the 4 and 6
            // copied sign bits, leaving the top 4 or 2 bits of the unsigned byte.
            byte y1 = (byte) (y >> 4 & 255);
            if ((y & 128) != 0) {
                y1 = (byte) (y1 ^ 240);
            }

            byte y2 = (byte) (z >> 6 & 255);
            if ((z & 128) != 0) {
                y2 = (byte) (y2 ^ 252);
            }

            //按编码表写到数组中
            output[ouputIndex] = encodeTable[y0];
            // x2 << 4 | y1 joins the low 2 bits of x with the top 4 of y; x1 << 2 | y2 joins the
            // low 4 bits of y with the top 2 of z.
            output[ouputIndex + 1] = encodeTable[x2 << 4 | y1];
            output[ouputIndex + 2] = encodeTable[x1 << 2 | y2];
            output[ouputIndex + 3] = encodeTable[z & 63];

            //偏移量累加4
            ouputIndex += 4;

            if (!isChunked) {
                continue;
            }

            if (ouputIndex != nextSeparatorStart) {
                continue;
            }
            //每满76个字符，就换行一次，添加一个设置的常量字节组"\r\n"
            System.arraycopy(lineSeparator, 0, output, ouputIndex, lineSeparator.length);
            ++chunkCount;
            // The next position counts both the characters and the separators already written.
            // Example: after the first separator it is 76 * 2 + 1 * 2 = 154.
            nextSeparatorStart = 76 * (chunkCount + 1) + chunkCount * lineSeparator.length;// 按规范在每76个基本64字符后插入一个\r\n
            ouputIndex += lineSeparator.length;// 换行后，偏移累加
        }

        group *= 3;
        //处理不规则组
        if (prependExtraBits == 8) {

            // After the loop, group was multiplied by 3, so it now indexes the first tail byte;
            // one tail byte makes two characters and two padding bytes of 61.
            x = data[group];

            byte x1 = (byte) (x & 3);

            byte y0 = (byte) (x >> 2 & 255);
            if ((x & 128) != 0) {
                y0 = (byte) (y0 ^ 192);
            }

            output[ouputIndex] = encodeTable[y0];
            output[ouputIndex + 1] = encodeTable[x1 << 4];
            output[ouputIndex + 2] = 61;   //偏移量就不进行累加;
            output[ouputIndex + 3] = 61;

        } else if (prependExtraBits == 16) {

            // Two tail bytes make three characters and one padding byte of 61, with the same sign
            // corrections as the loop.
            x = data[group];
            y = data[group + 1];

            byte x1 = (byte) (y & 15);
            byte x2 = (byte) (x & 3);

            byte y0 = (byte) (x >> 2 & 255);
            if ((x & 128) != 0) {
                y0 = (byte) (y0 ^ 192);
            }

            byte y1 = (byte) (y >> 4 & 255);
            if ((y & 128) != 0) {
                y1 = (byte) (y1 ^ 240);
            }

            output[ouputIndex] = encodeTable[y0];
            output[ouputIndex + 1] = encodeTable[x2 << 4 | y1];
            output[ouputIndex + 2] = encodeTable[x1 << 2];
            output[ouputIndex + 3] = 61;  //偏移量就不进行累加;。
        }

        //当需要分组，且chunk计数与最后设置的换行后的计数不相同，则需要最后再添加一个换号符号
        if (isChunked && chunkCount < chunkLen) {
            // Adds the last separator when the final line is shorter than 76 characters. Example:
            // for length 80, the loop writes one separator, chunkCount 1 is less than chunkLen 2,
            // and the CRLF goes at bytes 82 and 83; for exactly 76 characters, the loop already
            // wrote it.
            System.arraycopy(lineSeparator, 0, output, output.length - lineSeparator.length, lineSeparator.length);
        }
        return output;
    }

    public static String encodeString(String text) {
        try {
            return new String(Base64Util.encode(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encode fail!", e);
        }
    }

    /**
     * Uses android.util.Base64 with flags 0, the DEFAULT setting, which wraps long output into
     * lines, unlike encode here. The input bytes use the platform charset and the result is read
     * as UTF-8.
     */
    public static String encodeWithLibrary(String text) {
        return new String(android.util.Base64.encode(text.getBytes(), 0), utf8);
    }

    /**
     * Accepts '=' and any byte whose table entry is not the invalid marker.
     */
    private static boolean isValidBase64Char(byte b) {
        return b == '=' || decodeTable[b] != (byte) 255;
    }
}
