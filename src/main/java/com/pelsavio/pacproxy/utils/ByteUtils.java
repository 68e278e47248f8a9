package com.pelsavio.pacproxy.utils;

public class ByteUtils {

    /**
     * Trasfers bytes into integer with big endian order
     * @param b  target bytes bytes
     * @param index  index of the 4-byte integer within the bytes
     * @return integer value as the bytes
     */
    public static int bytesToInt(byte[] b, int index) {
        // index counts 4-byte words, so index 1 reads b[4]..b[7], with b[4] the most significant
        // byte. Masking with 0xff stops negative bytes from sign-extending.
        return  (b[index*4] & 0xff) << 24 | (b[index*4+1] & 0xff) << 16 |
                (b[index*4+2] & 0xff) << 8 | b[index*4+3] & 0xff;
    }

}
