/*
 * Produces num bytes by XOR-folding four sources into a zeroed array: the millisecond clock, the
 * nanosecond clock (each as 8 big-endian bytes), java.util.Random and SecureRandom. xorFold is the
 * shared mixer used for every source. toHex only serves the debug printing.
 */
package com.melronex;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Random;

class RandomBytes
{
    /**
     * When true, randomBytes prints each source and the result as uppercase hex.
     */
    private static boolean debug = false;

    private static String toHex(byte[] bytes)
    {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static void xorFold(byte[] src, byte[] dstResult, int resultSize)
    {

        int srcPt2 = 0;
        int i = 0;
        // The source is reused cyclically until all resultSize bytes are touched; an 8-byte source
        // folded into 16 bytes XORs src[0..7] in twice.
        for (; i < resultSize; i++, srcPt2++)
        {
            if ((srcPt2) > (src.length - 1))
            {
                srcPt2 = 0;
            }

            dstResult[i] ^= src[srcPt2];
        }
        srcPt2 = 0;
        // Continues from where the first loop stopped, folding the source bytes left over
        for (; i < src.length && resultSize > 0; i++, srcPt2++)
        {
            if ((srcPt2) > (resultSize - 1))
            {
                srcPt2 = 0;
            }

            dstResult[srcPt2] ^= src[i];
        }
    }

    public static byte[] randomBytes(int num)
    {
        byte[] result = new byte[num];
        ByteBuffer mybuffer = ByteBuffer.allocate(8);
        mybuffer.putLong(System.currentTimeMillis());
        byte[] src1 = mybuffer.array();

        xorFold(src1, result, result.length);

        mybuffer = ByteBuffer.allocate(8);
        mybuffer.putLong(System.nanoTime());
        byte[] src2 = mybuffer.array();

        xorFold(src2, result, result.length);

        // Both random buffers are num bytes long, so each of their bytes lands on exactly one
        // result byte.
        byte[] randData1 = new byte[num];
        byte[] randData2 = new byte[num];

        Random rand = new Random();
        rand.nextBytes(randData1);
        SecureRandom srand = new SecureRandom();
        srand.nextBytes(randData2);

        xorFold(randData1, result, result.length);
        xorFold(randData2, result, result.length);

        if (debug == true)
        {
            System.out.println(toHex(randData1));
            System.out.println(toHex(randData2));


            System.out.println(toHex(src1));
            System.out.println(toHex(src2));
            System.out.println(toHex(result));
        }

        return result;
    }
}
