/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes as 40 lowercase hex characters. It logs and
 * returns null when the algorithm or the encoding is unavailable.
 */
package com.ixrovel.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Utils {
    /**
     * Calculate the SHA1 digest.
     *
     * @param content the string to digest.
     * @return the lowercase hexadecimal digest, or null on failure.
     */
    public static String sha1Hex(String content) {
        String error = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] digest = mDigest.digest(content.getBytes("UTF-8"));

            char[] chars = new char[2 * digest.length];

            for (int i = 0; i < digest.length; i++) {
                byte b = digest[i];
                // Each byte gives two characters, high nibble first: 0x3F gives 3, so '3', then
                // 15, so 15 - 10 + 'a' = 'f'.
                int tmp = (b & 0xF0) >> 4;
                chars[i * 2] = (char) (tmp < 10 ? tmp + '0' : tmp - 10 + 'a');

                tmp = (b & 0x0F);
                chars[i * 2 + 1] = (char) (tmp < 10 ? tmp + '0' : tmp - 10 + 'a');
            }

            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            error = e.getMessage();
        } catch (UnsupportedEncodingException e) {
            error = e.getMessage();
        }
        Log.e("DigestUtils", error);
        return null;
    }
}
