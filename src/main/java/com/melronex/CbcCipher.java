package com.melronex;

import java.security.InvalidKeyException;

class CbcCipher extends BlockCipherMode
{
    private AesEngine engine = null;
    private byte[] iv;

    public CbcCipher(String m)
    {
        super(m);
    }

    @Override
    public void setIv(byte[] iv)
    {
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
            byte[] encr = new byte[ciphertext.length];
            int index = 0;
            while (index < ciphertext.length)
            {
                engine.decryptBlock(ciphertext, index, encr, index);
                index += 16;
            }
            return encr;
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
            byte[] out1 = new byte[corpus.length];
            byte[] out2 = new byte[corpus.length];
            int pt32 = 0;

            for (int i = 0; i < corpus.length; i += 16)
            {
                engine.decryptBlock(corpus, i, out1, i);
                if (i == 0)
                    for (int j = 0; j < 16; j++) out2[j] = (byte) (iv[j] ^ out1[j]);
                else
                    for (int j = i; j < i + 16; j++, pt32++) out2[j] = (byte) (out1[j] ^ corpus[pt32]);

            }
            return out2;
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
            byte[] out1 = new byte[corpus.length];
            byte[] out2 = new byte[corpus.length];
            int pt32 = 0;

            for (int i = 0; i < corpus.length; i += 16)
            {
                if (i == 0)
                {
                    for (int j = 0; j < 16; j++) out1[j] = (byte) (corpus[j] ^ iv[j]);
                    this.engine.encryptBlock(out1, i, out2, i);
                }
                else
                {
                    for (int j = i; j < i + 16; j++, pt32++) out1[j] = (byte) (corpus[j] ^ out2[pt32]);
                    this.engine.encryptBlock(out1, i, out2, i);
                }

            }
            return out2;
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
