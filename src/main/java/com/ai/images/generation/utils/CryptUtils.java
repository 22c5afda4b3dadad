/*
 * Computes lowercase hex MD5 digests of strings, either alone or combined with a salt.
 */
package com.ai.images.generation.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptUtils {
    public static String DEFAULT_SALT = "qw^12cbPvAS";

    public static String md5(String encryptText) {
        String output = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encryptText.getBytes());
            byte[] digest = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, and the padding
                // keeps two digits per byte, giving 32 characters.
                String h = Integer.toHexString(0xff & b);
                while (h.length() < 2) h = "0" + h;
                sb.append(h);
            }
            output = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string if MD5 is unavailable.
        return output;
    }

    public static String salt_md5(String str, String salt) {
        // An empty salt falls back to DEFAULT_SALT; the input is hashed first, then hashed again
        // with the salt in front: md5(salt + md5(str)).
        String salt_str = salt.equals("") ? DEFAULT_SALT : salt;
        return md5(salt_str + md5(str));
    }


}
