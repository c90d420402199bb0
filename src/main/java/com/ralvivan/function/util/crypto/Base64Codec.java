/*
 * Converts between byte arrays and standard Base64 text that uses A–Z, a–z, 0–9, + and / with =
 * padding. encode packs every three input bytes into a 24-bit int and writes four 6-bit indexes
 * into ALPHABET. decode reverses this through decodeToStream, which maps characters back with
 * sextetValue and writes bytes into a ByteArrayOutputStream. The encoder puts a space after every
 * 60 output characters and the decoder skips such whitespace, so the two round-trip.
 */
package com.ralvivan.function.util.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Reverse of the ALPHABET lookup. = maps to 0, so padding adds only zero bits. Any character
     * outside the alphabet throws RuntimeException, including whitespace inside a four-character
     * group.
     */
    private static int sextetValue(final char c) {
        if (c >= 'A' && c <= 'Z')
            return c - 'A';
        else if (c >= 'a' && c <= 'z')
            return c - 'a' + 26;
        else if (c >= '0' && c <= '9')
            return c - '0' + (26 * 2);
        else if (c == '+')
            return 62;
        else if (c == '/')
            return 63;
        else if (c == '=')
            return 0;
        else
            throw new RuntimeException("unexpected code: " + c);
    }

    /**
     * Encode the byte data to BASE64
     *
     * @param data the byte array of data
     * @return the BASE64-encoded string
     */
    public static String encode(final byte[] data) {
        final int len = data.length;
        // The capacity is a hint of 1.5 times the input length. Base64 needs about 4/3 plus
        // separators, so the buffer grows only for very short inputs.
        final StringBuffer buf = new StringBuffer(data.length * 3 / 2);

        // end is the last index where a full three-byte group can still start. For 5 bytes end is
        // 2, so one group is encoded in the loop and the two remaining bytes go to the padded
        // tail.
        final int end = len - 3;
        int i = 0;
        int n = 0;

        while (i <= end) {
            // & 0x0ff undoes Java's sign extension of byte, so a byte of 0xFF adds 255 to the
            // group rather than -1.
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 0x0ff) << 8)
                    | (((int) data[i + 2]) & 0x0ff);

            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append(ALPHABET[(d >> 6) & 63]);
            buf.append(ALPHABET[d & 63]);

            i += 3;

            // n counts groups since the last separator. The test is true on the 15th group, so a
            // space follows every 60 characters and counting starts again.
            if (n++ >= 14) {
                n = 0;
                buf.append(" ");
            }
        }

        // Two leftover bytes give three characters and one =, so "Ma" becomes TWE=. One leftover
        // byte gives two characters and ==, so "M" becomes TQ==. When the length is a multiple of
        // three neither branch runs, and an empty array gives an empty string.
        if (i == len - 2) {
            int d = ((((int) data[i]) & 0x0ff) << 16)
                    | ((((int) data[i + 1]) & 255) << 8);

            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append(ALPHABET[(d >> 6) & 63]);
            buf.append("=");
        } else if (i == len - 1) {
            int d = (((int) data[i]) & 0x0ff) << 16;

            buf.append(ALPHABET[(d >> 18) & 63]);
            buf.append(ALPHABET[(d >> 12) & 63]);
            buf.append("==");
        }

        return buf.toString();
    }

    private static void decodeToStream(final String s,
                                       final OutputStream out) throws IOException {
        int index = 0;

        final int len = s.length();

        int value = 0;
        while (true) {
            // skip whitespace before each group of four characters
            while (index < len && s.charAt(index) <= 32)
                index++;

            if (index == len)
                break;

            // Four characters are read at once, so the text between whitespace must come in whole
            // groups. Each sextet is shifted into its place in a 24-bit value.
            value =
                    (sextetValue(s.charAt(index)) << 18) +
                            (sextetValue(s.charAt(index + 1)) << 12) +
                            (sextetValue(s.charAt(index + 2)) << 6) +
                            sextetValue(s.charAt(index + 3));

            // The first byte is always written. A = in the third position means the group held one
            // byte, and a = in the fourth means two. Either case ends decoding altogether, so
            // nothing after a padded group is read.
            out.write((value >> 16) & 255);
            if (s.charAt(index + 2) == '=')
                break;

            out.write((value >> 8) & 255);
            if (s.charAt(index + 3) == '=')
                break;

            out.write(value & 255);

            index += 4;
        }
    }


    /**
     * Decode the BASE64-encoded data.
     *
     * @param data the BASE64-encoded string
     * @return the raw data
     */
    public static byte[] decode(final String data) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            decodeToStream(data, baos);
        } catch (final IOException e) {
            // Writes to a ByteArrayOutputStream do not throw IOException, so the checked exception
            // is only rethrown unchecked and callers need no throws clause.
            throw new RuntimeException();
        }
        final byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (final IOException e) {
            System.err.println("Error while decoding BASE64: " + e.toString());
        }
        return result;
    }
}
