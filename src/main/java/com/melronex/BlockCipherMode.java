package com.melronex;

/**
 * A block cipher mode named like "CBC/NoPadding" or "ECB/PKCS5Padding". CBC modes chain through
 * cbcEncrypt/cbcDecrypt, others run block by block; NoPadding needs whole 16-byte blocks.
 */
abstract class BlockCipherMode
{
    protected final String mode;

    protected BlockCipherMode(String mode)
    {
        this.mode = mode;
    }

    public abstract void setKey(byte[] key);
    public abstract void setIv(byte[] iv);
    protected abstract byte[] encryptBlocks(byte[] plaintext);
    protected abstract byte[] decryptBlocks(byte[] ciphertext);
    protected abstract byte[] cbcEncrypt(byte[] corpus);
    protected abstract byte[] cbcDecrypt(byte[] corpus);

    private boolean noPadding()
    {
        return mode.endsWith("NoPadding");
    }

    /** PKCS#7 padding to a whole number of blocks; unchanged for NoPadding modes. */
    protected byte[] padData(byte[] data, int blockSize)
    {
        if (noPadding())
            return data;
        int n = blockSize - data.length % blockSize;
        byte[] out = new byte[data.length + n];
        System.arraycopy(data, 0, out, 0, data.length);
        for (int i = data.length; i < out.length; i++)
            out[i] = (byte) n;
        return out;
    }

    /** Returns null on a partial block in a NoPadding mode or a cipher failure. */
    public byte[] encrypt(byte[] data)
    {
        if (data == null || (noPadding() && data.length % 16 != 0))
            return null;
        return mode.startsWith("CBC") ? cbcEncrypt(padData(data, 16)) : encryptBlocks(data);
    }

    /** Returns null on a partial block, bad padding or a cipher failure. */
    public byte[] decrypt(byte[] data)
    {
        if (data == null || data.length == 0 || data.length % 16 != 0)
            return null;
        byte[] out = mode.startsWith("CBC") ? cbcDecrypt(data) : decryptBlocks(data);
        if (out == null || noPadding())
            return out;
        int n = out[out.length - 1] & 0xff;
        if (n < 1 || n > 16)
            return null;
        byte[] plain = new byte[out.length - n];
        System.arraycopy(out, 0, plain, 0, plain.length);
        return plain;
    }
}
