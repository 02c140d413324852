/*
 * Decodes URL-encoded text and decrypts Base64 text with AES in CBC mode with PKCS5 padding, using
 * UTF-8 throughout. decrypt uses the class's built-in key and IV, while decryptBase64 takes them
 * from the caller. Both end in aesCipher, which checks key, IV, input and mode before running the
 * cipher. On any failure there, isThrow chooses between throwing SecurityException and printing
 * the stack trace and returning null.
 */
package com.sf.sdk.common.utils;

import android.util.Base64;

import androidx.annotation.Keep;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security {

    private final static Charset charset = StandardCharsets.UTF_8;

    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, charset.name());
        } catch (Exception e) {
            // Reached when the UTF-8 call throws; this overload decodes with the platform default
            // charset.
            return URLDecoder.decode(value);
        }
    }

    public static String decrypt(String input, boolean isThrow) {
        return Security.decryptBase64(getKey(), getIv(), input, isThrow);
    }
    
    public static String decryptBase64(byte[] key, byte[] iv,
            String input, boolean isThrow) {

        // input must not be null, since getBytes runs before any check, and invalid Base64 throws
        // IllegalArgumentException even when isThrow is false, because decoding happens outside
        // aesCipher's try.
        byte[] decode = Security.aesCipher(key, iv, Base64.decode(input.getBytes(charset), Base64.DEFAULT),
                Cipher.DECRYPT_MODE, isThrow);
        // null means the cipher step failed with isThrow false.
        return decode == null ? null : new String(decode, charset);
    }

    /**
     * Decoded again on every call; aesCipher rejects an IV that is not 16 bytes.
     */
    private static byte[] getIv() {

        return Base64.decode("U09GSVNIMTIzNDU2Nzg5MA==".getBytes(charset), Base64.DEFAULT);
    }

    private static byte[] getKey() {

        return Base64.decode("U09GSVNIMTIzNDU2Nzg5MFNPRklTSDEyMzQ1Njc4OTA=".getBytes(charset), Base64.DEFAULT);
    }

    private static byte[] aesCipher(byte[] secretKey, byte[] secretIv,
            byte[] input, int opMode, boolean isThrow) {

        try {
            // AES密钥，长度必须是16、24或32字节
            if (secretKey == null || (secretKey.length != 16 && secretKey.length != 24 && secretKey.length != 32)) {
                throw new IllegalArgumentException("Invalid Secret key length (must be 16, 24, or 32 bytes).");
            }

            // AES向量，长度必须是16
            if (secretIv == null || (secretIv.length != 16)) {
                throw new IllegalArgumentException("Invalid Secret iv length (must be 16 bytes for CBC mode).");
            }

            if (input == null || input.length == 0) {
                throw new IllegalArgumentException("Input data is empty.");
            }

            if (opMode != Cipher.ENCRYPT_MODE && opMode != Cipher.DECRYPT_MODE) {
                throw new IllegalArgumentException("Invalid cipher opmode.");
            }

            // A new Cipher is built per call, so calls share no cipher state.
            SecretKeySpec skey = new SecretKeySpec(secretKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(secretIv);
            cipher.init(opMode, skey, iv);
            return cipher.doFinal(input);
        } catch (Exception e) {
            if (isThrow) {
                // The cause's message is appended directly after the period, with no space.
                throw new SecurityException("Security operation failed." + e.getMessage(), e);
            } else {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Keep
    public static class SecurityException extends RuntimeException {

        public SecurityException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
