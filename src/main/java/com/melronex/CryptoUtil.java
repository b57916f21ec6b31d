/*
 * Derives keys with PBKDF2 over HMAC-SHA256 and offers one-shot SHA-256 and HMAC helpers. pbkdf2
 * fills its output from numbered blocks built by pbkdf2Block. pbkdf2Block calls hmac once per
 * iteration.
 */
package com.melronex;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil
{
    public static byte[] sha256(String data)
    {
        try
        {
            // String bytes come from the platform default charset; null is returned if the
            // algorithm is unavailable.
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] hmac(String digest, byte[] key, byte[] message)
    {
        String algorithm = "Hmac" + digest;
        // SecretKeySpec rejects an empty key, so an empty key is replaced by one zero byte.
        byte[] newKey = (key.length == 0) ? new byte[] {0} : key;
        try
        {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(newKey, algorithm));
            return mac.doFinal(message);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        // On a missing algorithm or a rejected key, the message itself is returned.
        return message;
    }

    private static byte[] pbkdf2Block(String digest, byte[] key, byte[] salt, int count, int blockIndex)
    {
        byte[] current = new byte[salt.length + 4];
        System.arraycopy(salt, 0, current, 0, salt.length);
        // ByteBuffer is big-endian by default, so block index 1 is appended as 00 00 00 01.
        byte[] indexBytes = ByteBuffer.allocate(4).putInt(blockIndex).array();
        System.arraycopy(indexBytes, 0, current, salt.length, indexBytes.length);
        byte[] digested = hmac(digest, key, current);
        byte[] output = new byte[digested.length];
        System.arraycopy(digested, 0, output, 0, output.length);
        // A count below 2 leaves just the first HMAC; each further round HMACs the previous result
        // and XORs it into output.
        for (int i = 1; i < count; i++)
        {
            digested = hmac(digest, key, digested);
            for (int j = 0; j < digested.length; j++)
            {
                output[j] ^= digested[j];
            }
        }

        return output;
    }

    public static byte[] pbkdf2(byte[] key, byte[] salt, int count, int dkLen)
    {
        byte[] digested = null;
        byte[] output = new byte[dkLen];
        int nDone = 0;
        for (int nBlock = 1; nDone < dkLen; nBlock++)
        {
            digested = pbkdf2Block("SHA256", key, salt, count, nBlock);
            int nRemaining = dkLen - nDone;
            // Each block gives 32 bytes and only what is still needed is copied. For example,
            // dkLen 40 takes 32 bytes from block 1 and 8 from block 2, and dkLen 0 runs no block.
            if (nRemaining >= digested.length)
            {
                nRemaining = digested.length;
            }

            for (int i = 0; i < nRemaining; i++)
            {
                output[nDone + i] = digested[i];
            }

            nDone += nRemaining;
        }

        return output;
    }

}
