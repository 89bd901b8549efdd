/*
 * Static text helpers; only isEmpty accepts null, and the others call methods on the text
 * directly.
 */
package com.hw.util;

import com.ixrovel.util.ByteUtils;

import java.nio.charset.StandardCharsets;

/**
 * Text checks and conversions.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * @return true when the text is not empty and holds only line or paragraph breaks
     */
    public static boolean isBreak(String text) {
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The accepted characters are line feed, carriage return, and Unicode LINE SEPARATOR
            // and PARAGRAPH SEPARATOR; a CR LF pair passes, while a space or tab anywhere fails.
            if (c != '\n' && c != '\r' && c != '\u2028' && c != '\u2029') {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the hexadecimal form of the text's UTF-8 bytes: "A\n" gives "410a"
     */
    public static String toHex(String text) {
        return ByteUtils.toHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the text with every whitespace character removed, not only those at its ends
     */
    public static String trimAllWhitespace(String text) {
        // The builder is sized to the input, because the result is never longer.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // "a b c" gives "abc", but a no-break space stays, because Character.isWhitespace
            // excludes it.
            if (!Character.isWhitespace(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
