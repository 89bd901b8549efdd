package com.ixrovel.util;

import java.security.SecureRandom;

/**
 * Utility functions pertaining to byte arrays.
 */
public final class ByteUtils {

    /**
     * Pads only to length 2, whatever expectedLength is passed.
     */
    private static String pad(String str, int expectedLength, char padding) {
        while (str.length() < 2) {
            str = padding + str;
        }
        return str;
    }

    /**
     * Converts a byte array to an hexadecimal {@link String} representation.
     *
     * @param array the byte array to convert.
     * @return the hexadecimal {@link String} representation of the given byte array.
     */
    public static String toHex(byte[] array) {
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            // Masking with 0xFF turns a negative byte into 0 to 255, and the padding keeps two
            // digits. For example, the byte 0x0A becomes "0a", and -1 becomes "ff".
            sb.append(pad(Integer.toHexString(b & 0xFF), 2, '0'));
        }
        return sb.toString();
    }

    /**
     * Generates a random value of the specified length in bytes, using a secure source of pseudo number generation
     *
     * @param size length of the array, in bytes.
     * @return the generated random byte array.
     */
    public static byte[] randomBytes(int size) {
        // Returns an all-zero array of length 0 when size is 0. A negative size throws.
        SecureRandom sR = new SecureRandom();
        byte[] bytes = new byte[size];
        sR.nextBytes(bytes);
        return bytes;
    }

    /**
     * Tests if byte array {@code prefix} matches the beginning of byte array {@code array}.
     *
     * @param array  the array to check.
     * @param prefix the prefix to match.
     * @return true if the prefix matches, false otherwise.
     */
    public static boolean prefixMatches(byte[] array, byte[] prefix) {
        // Throws ArrayIndexOutOfBoundsException if prefix is longer than array. An empty prefix
        // always matches.
        for (int i = 0; i < prefix.length; i++) {
            if (array[i] != prefix[i]) return false;
        }
        return true;
    }

    /**
     * Writes {@code value} big-endian into {@code buffer} at {@code offset} (4 bytes).
     */
    public static void putInt(int value, byte[] buffer, int offset) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >>> (24 - 8 * i));
        }
    }

    /**
     * Writes {@code value} big-endian into {@code buffer} at {@code offset} (8 bytes).
     */
    public static void putLong(long value, byte[] buffer, int offset) {
        for (int i = 0; i < 8; i++) {
            buffer[offset + i] = (byte) (value >>> (56 - 8 * i));
        }
    }

    /**
     * Reads the first {@code length} bytes of {@code bytes} as a big-endian int.
     */
    public static int getInt(byte[] bytes, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads the first 8 bytes of {@code bytes} as a big-endian long.
     */
    public static long getLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Writes big-endian values one after the other into a buffer of fixed size.
     */
    public static final class ByteWriter {
        public final byte[] buffer;
        public int position;

        public ByteWriter(byte[] buffer) {
            this.buffer = buffer;
        }

        public void writeInt(int value) {
            putInt(value, buffer, position);
            position += 4;
        }
    }

    /**
     * Reads big-endian values one after the other from a buffer.
     */
    public static final class ByteReader {
        private final byte[] buffer;
        private int position;

        public ByteReader(byte[] buffer) {
            this.buffer = buffer;
        }

        public int readInt() {
            return getInt(readBytes(4), 4);
        }

        public byte[] readBytes(int count) {
            byte[] bytes = java.util.Arrays.copyOfRange(buffer, position, position + count);
            position += count;
            return bytes;
        }
    }
}
