/*
 * Turns Base64 text into bytes in two passes. The first maps each symbol to its 6-bit value and
 * counts the "=" padding. The second packs the values into bytes. Input without padding is also
 * accepted when its length leaves a whole byte.
 */
package com.drabetia.phrasebook.util;

/**
 * Base64 decoding (RFC 2045 alphabet). Whitespace is skipped; "=" padding may only end the input.
 */
public class Base64 {

    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String s) throws Base64DecoderException {
        if (s == null) throw new Base64DecoderException("null input");

        // Collect the 6-bit values, skipping whitespace and counting trailing padding.
        int[] values = new int[s.length()];
        int count = 0, padding = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) continue;
            if (c == '=') {
                padding++;
                continue;
            }
            int v = ALPHABET.indexOf(c);
            // Any symbol after an "=" is rejected. The reported index counts skipped whitespace
            // too.
            if (v < 0 || padding > 0)
                throw new Base64DecoderException("invalid character at " + i);
            values[count++] = v;
        }
        // A single leftover symbol carries only 6 bits, too few for a byte. When padding is
        // present, symbols plus padding must make a whole group of four.
        if (padding > 2 || (padding > 0 && (count + padding) % 4 != 0) || count % 4 == 1)
            throw new Base64DecoderException("bad length or padding");

        // Each symbol adds 6 bits and leftover bits are dropped. For example, 3 symbols make 18
        // bits, giving 2 bytes, and 4 symbols make 3 bytes.
        byte[] out = new byte[count * 6 / 8];
        int bits = 0, buffer = 0, n = 0;
        for (int i = 0; i < count; i++) {
            buffer = (buffer << 6) | values[i];
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                // The cast keeps the 8 bits just above the bits still pending. Older bits that
                // shift out of the int are already written.
                out[n++] = (byte) (buffer >> bits);
            }
        }
        return out;
    }
}
