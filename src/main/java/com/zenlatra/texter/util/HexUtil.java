/*
 * Turns a byte array into an uppercase hexadecimal string, two characters per byte, high nibble
 * first; bytes 0x0A and 0xFF give "0AFF".
 */
package com.zenlatra.texter.util;

public abstract class HexUtil {
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
