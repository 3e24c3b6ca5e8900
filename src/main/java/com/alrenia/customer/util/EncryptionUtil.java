/*
 * Builds the request signature by copying params into a TreeMap, so the keys come out in natural
 * String order, then joining them as name=value with "&". The UTF-8 bytes of that text are hashed
 * with MD5 and returned as 32 lower-case hex characters. For example, {b=2, a=1} gives the text
 * "a=1&b=2" before hashing.
 */
package com.alrenia.customer.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: MD5 (lower-case hex) of the params sorted by name, as name=value joined
 * by "&".
 */
public class EncryptionUtil {

    public static String buildSign(HashMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff makes the byte unsigned, so -1 prints "ff" rather than a
                // sign-extended value, and %02x pads so that 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
