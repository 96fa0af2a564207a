/*
 * Encrypts and decrypts strings with AES, turning ciphertext into uppercase hex text and back. The
 * key bytes are read from shared preferences on the first call and kept in a static field for
 * every later call, so a changed stored value has no effect until the process restarts. The cipher
 * is requested by the bare algorithm name, so the mode and padding are the provider's defaults.
 */
package uz.asbt.ipotekabank2.mobilebank.yur.utils;

import android.content.SharedPreferences;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static byte[] keyValue;
    private static final String HEX = "0123456789ABCDEF";

    public static String encrypt(SharedPreferences sharedPref, String cleartext)
            throws Exception {
        // The key string is turned into bytes with the platform's default charset; AES accepts
        // only 16, 24 or 32 key bytes, so any other length makes cipher init throw.
        if (keyValue == null || keyValue.length == 0) {
            String key = sharedPref
                    .getString("k_k_k", "");
            keyValue = key.getBytes();
        }
        // getEncoded returns the key bytes back, so rawKey holds the same bytes as keyValue.
        byte[] rawKey = getRawKey();
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    public static String decrypt(SharedPreferences sharedPref, String encrypted)
            throws Exception {
        if (keyValue == null || keyValue.length == 0) {
            String key = sharedPref.getString("k_k_k",
                    "");

            keyValue = key.getBytes();
        }
        // The input must be hex in the form toHex produces; the private decrypt reads the cached
        // key directly instead of taking it as a parameter.
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(enc);
        return new String(result);
    }

    private static byte[] getRawKey() throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyValue, "AES");
        return skeySpec.getEncoded();
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(keyValue, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static byte[] toByte(String hexString) {
        // Two hex digits make one byte, and a trailing odd digit is dropped. Each pair is parsed
        // in base 16 and narrowed, so "FF" parses to 255 and is stored as -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(
                    hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Both halves are masked to 0..15 before indexing HEX; the mask is needed because b is
        // sign-extended, so without it -1 shifted right by 4 would still be -1. For 0xA5 this
        // appends 'A' and then '5'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
