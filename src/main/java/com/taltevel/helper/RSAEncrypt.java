/*
 * Loads an RSA public key once, then encrypts byte arrays with it under PKCS#1 v1.5 padding;
 * callers pass getPublicKey() back into encrypt.
 */
package com.taltevel.helper;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a Base64 X.509 public key (the publicKey of ok_config.cfg).
 */
public class RSAEncrypt {

    /**
     * Null until loadPublicKey succeeds.
     */
    private RSAPublicKey publicKey;

    public void loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws Exception {
        if (publicKey == null) {
            throw new Exception("public key is null");
        }
        // PKCS#1 padding caps the plaintext at the key size in bytes minus 11, e.g. 245 bytes for
        // a 2048-bit key; longer input makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plainTextData);
    }
}
