/*
 * Hashes text as UTF-8 with MD5 and returns 32 lower-case hex digits, or "" on any exception such
 * as null text.
 */
package org.galvalor.stark.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x restores leading zeros that BigInteger drops.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
