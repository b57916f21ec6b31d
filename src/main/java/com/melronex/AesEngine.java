/*
 * Checks the AES key size when built, keeps a copy of a key of that size in init, and in
 * expandKeys builds one JDK encrypt cipher and one decrypt cipher from it. Block calls then go
 * through run, which always transforms exactly 16 bytes. Calls must come in that order: a block
 * call before expandKeys fails with "keys not expanded", and expandKeys needs the key that init
 * stored.
 */
package com.melronex;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** One AES block at a time (the JDK's AES on a single 16-byte block); CbcCipher chains the blocks. */
class AesEngine
{
    private final int keyBits;
    private byte[] key;
    private Cipher enc;
    private Cipher dec;

    public AesEngine(int keyBits) throws InvalidKeyException
    {
        // Only the three AES sizes pass, e.g. 192 later requires a 24-byte key.
        if (keyBits != 128 && keyBits != 192 && keyBits != 256)
            throw new InvalidKeyException("key size =" + keyBits);
        this.keyBits = keyBits;
    }

    public void init(byte[] key) throws InvalidKeyException
    {
        if (key == null || key.length * 8 != keyBits)
            throw new InvalidKeyException("key length does not match " + keyBits + " bits");
        // Cloned so that changes the caller makes to its array after init do not alter the key
        // that expandKeys uses.
        this.key = key.clone();
    }

    public void expandKeys() throws InvalidKeyException
    {
        try
        {
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            // ECB with NoPadding makes each doFinal a single independent block transform, so any
            // chaining is left to the caller.
            enc = Cipher.getInstance("AES/ECB/NoPadding");
            enc.init(Cipher.ENCRYPT_MODE, spec);
            dec = Cipher.getInstance("AES/ECB/NoPadding");
            dec.init(Cipher.DECRYPT_MODE, spec);
        }
        catch (GeneralSecurityException e)
        {
            throw new InvalidKeyException(e);
        }
    }

    public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws InvalidKeyException
    {
        run(enc, in, inOff, out, outOff);
    }

    public void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) throws InvalidKeyException
    {
        run(dec, in, inOff, out, outOff);
    }

    private static void run(Cipher c, byte[] in, int inOff, byte[] out, int outOff) throws InvalidKeyException
    {
        if (c == null)
            throw new InvalidKeyException("keys not expanded");
        try
        {
            // Reads 16 bytes from inOff and writes 16 from outOff. doFinal resets the cipher, so
            // one call never affects the next.
            c.doFinal(in, inOff, 16, out, outOff);
        }
        catch (GeneralSecurityException e)
        {
            // Cipher failures, such as fewer than 16 output bytes after outOff, surface as the one
            // checked type callers already handle.
            throw new InvalidKeyException(e);
        }
    }
}
