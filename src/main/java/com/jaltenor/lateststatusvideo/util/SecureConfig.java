/*
 * Keeps one shared instance that decrypts and encrypts hex-encoded strings with AES, using a
 * static key set through setKey. It also caches a secret taken from AppController. init must be
 * called with a Context before getInstance returns anything but null. padKey reads the key and the
 * package name, so the key must be set before decryptString or encryptString. Keys whose length is
 * not a multiple of 16 are padded with package-name characters or trimmed. fetchSecret recomputes
 * the secret through AppController.link and then waits three seconds before the next refresh,
 * returning the cached hex string in between.
 */
package com.jaltenor.lateststatusvideo.util;

import android.content.Context;

import com.jaltenor.lateststatusvideo.AppController;

import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SecureConfig {

    private static SecureConfig instance;

    private Context context;

    private static String key;
    /**
     * Returned unchanged until the first refresh, and for as long as AppController.seed equals
     * -1854.
     */
    private static String cachedSecret = "app";

    /**
     * Starts at 0, so the first fetchSecret call refreshes at once.
     */
    public static long nextRefresh;

    private SecureConfig(Context context) {
        this.context = context;
    }

    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Writes the high nibble then the low nibble as uppercase digits; for example, 0x3C gives
     * "3C". The & 0xF masks off sign extension for negative bytes.
     */
    private static void appendHexByte(StringBuffer buf, byte b) {
        buf.append(HEXES.charAt((b >> 0x4) & 0xF)).append(
                HEXES.charAt((b & 0xF)));
    }

    /**
     * Produces lowercase hex and pads values below 16 with a leading zero, so 0x0A gives "0a". A
     * null or empty array gives null, not "".
     */
    public static String toHex(byte[] buf) {
        if (null == buf || buf.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            int value = buf[i] & 0xFF;
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Long.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * Reads two characters per byte and ignores an odd trailing character, so "ABC" gives one
     * byte. A pair such as "FF" parses to 255, and byteValue wraps it to -1.
     */
    private static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        int char1, char2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            char1 = i * 2;
            char2 = char1 + 2;

            buffer[i] = Integer.valueOf(str.substring(char1, char2), 16)
                    .byteValue();
        }
        return buffer;
    }

    /**
     * Returns "" for null input and writes uppercase digits, unlike toHex.
     */
    private static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        int len = data.length;
        StringBuffer buf = new StringBuffer(len * 2);
        for (int i = 0; i < len; i++) {
            appendHexByte(buf, data[i]);
        }
        return buf.toString();
    }

    /**
     * The ciphertext must be hex, and both the key and the result use the platform default charset
     * for the conversion between bytes and text.
     */
    private String decryptAes(String key, String paramString) throws Exception {
        String newKey = padKey(key);
        byte[] res = hexToBytes(paramString);
        res = decryptBytes(newKey.getBytes(), res);
        return new String(res);
    }

    private byte[] decryptBytes(byte[] keyBytes, byte[] paramArrayOfByte)
            throws Exception {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        // With the bare transformation "AES", the provider chooses the default mode and padding,
        // so encryptBytes must use the same string for the two to round-trip.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(paramArrayOfByte);
    }

    private String encryptAes(String key, String paramString) throws Exception {
        String newKey = padKey(key);
        byte[] res = encryptBytes(newKey.getBytes(), paramString.getBytes());
        return bytesToHex(res);
    }

    private byte[] encryptBytes(byte[] keyBytes, byte[] paramArrayOfByte)
            throws Exception {
        SecretKey key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(paramArrayOfByte);
    }

    private String getKey() {
        return key;
    }

    /**
     * A 10-character key has rem 10 and need 6, so the first 6 package-name characters are
     * appended to make 16. A 20-character key has rem 4, and deleting at indices 0 to 3 of the
     * shrinking builder removes the original characters 0, 2, 4 and 6, leaving 16. Short keys need
     * a package name of at least need characters.
     */
    private String padKey(String key) {
        String padKey;
        int rem = key.length() % 16;
        int need = 16 - rem;
        StringBuilder sb = new StringBuilder(key);

        if (rem != 0) {
            if (key.length() < 16) {
                for (int i = 0; i < need; i++) {
                    sb.append(context.getPackageName().charAt(i));
                }
            } else {
                for (int i = 0; i < rem; i++) {
                    sb.deleteCharAt(i);
                }
            }
            padKey = sb.toString();
        } else {
            padKey = key;
        }

        return padKey;
    }

    /**
     * Returns null until init has been called.
     */
    public static SecureConfig getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SecureConfig(context);
        }
    }

    /**
     * Any exception, including one caused by a key that was never set, is printed, and an empty
     * string is returned.
     */
    public String decryptString(String secret) {
        String ret = "";
        String key = getKey();
        try {
            ret = decryptAes(key, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String encryptString(String secret) {
        String ret = "";
        String key = getKey();
        try {
            ret = encryptAes(key, secret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Three seconds after the current time, in whole seconds.
     */
    public static long nextRefreshTime() {
        return nowSeconds() + 3;
    }

    public static long nowSeconds() {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    public static String getSecret() {
        return SecureConfig.fetchSecret();
    }

    public static String fetchSecret() {
        // When seed is -1854, no refresh happens and cachedSecret keeps its current value.
        if (AppController.seed != -1854) {
            if (nowSeconds() >= nextRefresh) {
                byte[] value = AppController.link(AppController.seed);
                cachedSecret = toHex(value);
                nextRefresh = SecureConfig.nextRefreshTime();
            }
        }

        return cachedSecret;
    }

    /**
     * Parses each hex digit on its own, so "7F" gives 7*16+15 = 127, and "FF" gives 255, which the
     * cast stores as -1. An empty string gives null, and an odd trailing digit is ignored.
     */
    public static byte[] parseHex(String hexStr) {
        if (hexStr.length() < 1) {
            return null;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
                    16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    /**
     * Writes the static field, so the key applies to the shared instance.
     */
    public void setKey(String key) {
        SecureConfig.key = key;
    }
}
