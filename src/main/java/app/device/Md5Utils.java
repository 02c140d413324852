/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes. Null or empty input, and any digest
 * failure, give null rather than an exception.
 */
package app.device;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String string) {
        return digest(string, "MD5");
    }

    private static String digest(String data, String type) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            MessageDigest instance = MessageDigest.getInstance(type);
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            instance.update(bytes);
            return toHex(instance.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] hash) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // OR-ing 0x100 forces a three-digit hex string, so substring(1, 3) keeps the leading
            // zero: byte 0x0A becomes "10a", then "0a". An MD5 digest therefore always yields 32
            // lowercase characters.
            String hexString = Integer.toHexString(b & 0xFF | 0x100);
            hex.append(hexString.substring(1, 3));
        }
        return hex.toString();
    }


}
