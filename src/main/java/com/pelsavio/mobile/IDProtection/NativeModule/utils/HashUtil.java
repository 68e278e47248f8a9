/*
 * Hashes strings with a named MessageDigest algorithm and renders the digest bytes as hex text.
 * Encrypt hashes the string's default-charset bytes and returns lowercase hex built by bytes2Hex.
 * It returns null when the input is null, the algorithm name is empty or the algorithm lookup
 * fails. The HEX_LEN constants give the matching output lengths, two characters per digest byte,
 * and toHexString is a separate uppercase encoder over the HEX table.
 */
package com.pelsavio.mobile.IDProtection.NativeModule.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    public static final String TAG = "HashUtil";
    public static final int HEX_LEN_MD5 = 32;
    public static final int HEX_LEN_SHA1 = 40;
    public static final int HEX_LEN_SHA256 = 64;
    public static final int HEX_LEN_SHA384 = 96;
    public static final int HEX_LEN_SHA512 = 128;
    public static final String HASH_SPEC_SHA256 = "SHA-256";
    public static final String HASH_SPEC_SHA1 = "SHA-1";
    public static final String HASH_SPEC_MD5 = "MD5";

    private static final byte[] HEX =
            new byte[]{
                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C',
                    'D', 'E', 'F',
            };

    public static String Encrypt(
            String src, String encName) {
        if (src == null) {
            Log.e(TAG, "src is null");
            return null;
        }

        byte[] sourceStringBytes = src.getBytes();
        String result;

        try {
            if ((encName == null) || encName.equals("")) {
                Log.e(TAG, "encName is null");
                return null;
            }
            // An unknown name throws NoSuchAlgorithmException, which the catch below turns into a
            // null return.
            MessageDigest md = MessageDigest.getInstance(encName);
            md.update(sourceStringBytes);
            result = bytes2Hex(md.digest());

            if ((result == null) || (result.length() == 0)) {
                Log.e(TAG, "result is null");
            }
            Log.d(TAG, "encrypt using " + encName + " from " + src + " to " + result);

        } catch (NoSuchAlgorithmException ex) {
            Log.e(TAG, ex + "");
            return null;
        }
        return result;
    }

    public static String bytes2Hex(byte[] bytes) {
        String result = "";
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte to 0..255, so byte -1 gives "ff"; toHexString
            // does not pad, so 0x0A gives "a" and the next check adds the leading zero.
            hex = Integer.toHexString(bytes[i] & 0xFF);

            if (hex.length() == 1) {
                // 兩位數補0
                hex = '0' + hex;
            }
            result += hex;
        }
        return result;
    }

    // byte to hex
    public static String toHexString(byte[] b) {
        byte[] buf = new byte[b.length << 1];
        for (int i = 0; i < b.length; i++) {
            int k = i << 1;
            // The shift binds tighter than the mask, so the sign-extended high nibble is masked
            // back to 0..15; for byte -1 both nibbles index 15 and the output is "FF".
            buf[k] = HEX[b[i] >> 4 & 0x0F];
            buf[k + 1] = HEX[b[i] & 0x0F];
        }
        return new String(buf);
    }
}
