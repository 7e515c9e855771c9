/*
 * Hashes a string with MD5 and writes the 16 digest bytes as 32 lowercase hex characters; a null
 * input gives an empty string.
 */
package com.talvirio.sdk.net.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as lowercase hex; used for cache file names and ids.
 */
public class UrlHasher {

    public static String hash(String value) {
        if (value == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so the byte -1 prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the decimal String.hashCode is returned instead, so the
            // result is not 32 hex characters.
            return String.valueOf(value.hashCode());
        }
    }
}
