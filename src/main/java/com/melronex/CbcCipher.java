/*
 * Wraps an AES engine in two 16-byte block modes: a per-block pass, where encryptBlocks pads first
 * and decryptBlocks does not, and CBC chaining. setKey builds the engine and setIv stores the
 * chaining vector, so both must run before any cipher call, or engine or iv is still null. Each of
 * the four cipher methods walks its input in 16-byte steps and writes each block to the offset it
 * was read from. Each returns null when the engine throws InvalidKeyException.
 */
package com.melronex;

import java.security.InvalidKeyException;

class CbcCipher extends BlockCipherMode
{
    private AesEngine engine = null;
    private byte[] iv;

    /**
     * Passes the mode string unchanged to the base class.
     */
    public CbcCipher(String m)
    {
        super(m);
    }

    @Override
    public void setIv(byte[] iv)
    {
        // A length other than 16 only prints a stack trace; the array is stored either way, by
        // reference, not copied.
        if (iv.length != 16)
        {
            try
            {
                throw new InvalidKeyException("iv size =" + iv.length);
            }
            catch (InvalidKeyException e)
            {
                e.printStackTrace();
            }
        }
        this.iv = iv;
    }

    @Override
    protected byte[] decryptBlocks(byte[] ciphertext)
    {
        try
        {
            byte[] dec = new byte[ciphertext.length];
            int index = 0;
            // Input length must be a multiple of 16, because each step reads a full block starting
            // at index.
            while (index < ciphertext.length)
            {
                engine.decryptBlock(ciphertext, index, dec, index);
                index += 16;
            }
            return dec;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setKey(byte[] key)
    {
        try
        {
            // The engine's bit size comes from the key length, so a 16-byte key gives 128; init is
            // called before expandKeys.
            engine = new AesEngine(key.length * 8);
            engine.init(key);
            engine.expandKeys();
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected byte[] encryptBlocks(byte[] plaintext)
    {
        try
        {
            // Padding to a 16-byte multiple happens before enc is sized, so the output can be
            // longer than plaintext.
            byte[] pad = padData(plaintext, 16);
            byte[] enc = new byte[pad.length];
            int index = 0;
            while (index < pad.length)
            {
                engine.encryptBlock(pad, index, enc, index);
                index += 16;
            }
            return enc;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected byte[] cbcDecrypt(byte[] corpus)
    {
        try
        {
            byte[] decrypted = new byte[corpus.length];
            byte[] plain = new byte[corpus.length];
            // prev trails i by one block: it stays 0 during block 0 and grows only in the else
            // branch, so bytes 16..31 are XORed with ciphertext 0..15 and bytes 32..47 with
            // ciphertext 16..31.
            int prev = 0;

            for (int i = 0; i < corpus.length; i += 16)
            {
                engine.decryptBlock(corpus, i, decrypted, i);
                if (i == 0)
                    for (int j = 0; j < 16; j++) plain[j] = (byte) (iv[j] ^ decrypted[j]);
                else
                    for (int j = i; j < i + 16; j++, prev++) plain[j] = (byte) (decrypted[j] ^ corpus[prev]);

            }
            return plain;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected byte[] cbcEncrypt(byte[] corpus)
    {
        try
        {
            byte[] xored = new byte[corpus.length];
            byte[] encrypted = new byte[corpus.length];
            int prev = 0;

            // Corpus length must be a multiple of 16, since each pass reads and writes a full
            // block at i.
            for (int i = 0; i < corpus.length; i += 16)
            {
                if (i == 0)
                {
                    // The first block is chained to the IV and each later one to the previous
                    // ciphertext block, which must already be in encrypted when prev reads it, so
                    // blocks are processed strictly in order.
                    for (int j = 0; j < 16; j++) xored[j] = (byte) (corpus[j] ^ iv[j]);
                    this.engine.encryptBlock(xored, i, encrypted, i);
                }
                else
                {
                    for (int j = i; j < i + 16; j++, prev++) xored[j] = (byte) (corpus[j] ^ encrypted[prev]);
                    this.engine.encryptBlock(xored, i, encrypted, i);
                }

            }
            return encrypted;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
