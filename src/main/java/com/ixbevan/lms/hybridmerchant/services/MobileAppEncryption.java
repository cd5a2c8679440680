package com.ixbevan.lms.hybridmerchant.services;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EnData encryption shared by the app and the merchant server. The base key is a SHA-256 digest
 * of the terminal's identity and merchant key, the request key mixes in the request TIMESTAMP,
 * and the text travels as Base64 of a random IV followed by the AES/CBC cipher text.
 */
public class MobileAppEncryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String EncryptFirst(String input) throws Exception {
        return hex(sha256(input));
    }

    public static String getKey(String timestamp, String baseKey) throws Exception {
        return hex(sha256(baseKey + timestamp));
    }

    public static String Encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String Decrypt(String key, String cipherText) throws Exception {
        byte[] data = Base64.getDecoder().decode(cipherText);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
