/*
 * Produces two kinds of request signature. The first encrypts the app key with a given public key
 * and returns the result as Base64 text. The second adds a fixed key entry to a parameter map,
 * joins every entry in sorted key order as key=value pairs separated by &, and returns the MD5 of
 * that string as lowercase hex.
 */
package com.taltevel.helper;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 加密算法，不要随意修改
 */
public class EncryptUtils {
    public static String getSign(String publicKey, String appKey) {
        if (TextUtils.isEmpty(publicKey)) {
            // An empty key fails fast; an encryption error further down only prints a stack trace
            // and returns an empty string.
            throw new IllegalArgumentException("publicKey is empty, please check ok_config.cfg !");
        }
        String result = "";
        try {
            RSAEncrypt encrypt = new RSAEncrypt();
            encrypt.loadPublicKey(publicKey);
            byte[] data = encrypt.encrypt(encrypt.getPublicKey(), appKey.getBytes());
            // NO_WRAP keeps the Base64 output on one line.
            result = new String(Base64.encode(data, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("LK_Platform", "sign:" + result);
        return result;
    }

    public static String getSign(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        // Works on a copy, so the caller's map is not changed by the added entry.
        map.putAll(params);
        // Overwrites any "key" entry the caller passed.
        map.put("key", "YOUR_SIGN_KEY");

        Set<String> keySet = map.keySet();
        List<String> keyList = new ArrayList<String>(keySet);
        // Sorting makes the string independent of map order: {b=2, a=1} becomes "a=1&b=2&key=..."
        // because "key" sorts after both.
        Collections.sort(keyList);

        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < keyList.size(); i++) {
            String parameter = keyList.get(i);
            String value = map.get(keyList.get(i));
            Log.i("key键---值=", parameter);
            sbuf.append(parameter);
            sbuf.append("=");
            try {
                // A null value is appended as the text "null".
                sbuf.append(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (i != keyList.size() - 1) {
                sbuf.append("&");
            }
        }
        String reqParams = sbuf.toString();
        return getHash(reqParams);
    }

    private static String getHash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            return toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable the unhashed input string is returned instead of a digest.
            return input;
        }
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder hexBuf = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking and the unsigned shift keep negative bytes from sign-extending: byte -1
            // (0xff) yields index 15 and then 15, giving "ff".
            hexBuf.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            hexBuf.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }
        return hexBuf.toString();
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
