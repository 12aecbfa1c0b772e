/*
 * Computes a lowercase hex SHA-1 digest of a string's UTF-8 bytes, and returns null on any
 * failure, including null input.
 */
package io.jibble.core.jibbleframework.helpers;

import java.security.MessageDigest;

public class CryptoHelper {

    public static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Adding 0x100 forces three hex digits, and `substring(1)` keeps the zero-padded
                // last two: byte 0x0a gives 266, which is "10a", which becomes "0a". A 20-byte
                // digest yields 40 characters.
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            hash = sb.toString();

        } catch (Exception e) {
        }
        return hash;
    }
}
