/*
 * Builds and checks three kinds of password tokens. The first is a HexCodec encoding of the
 * password's SHA-256. The second is a 48-byte payload: a random salt plus that digest, encrypted
 * under a key derived from the salt. The third is an 84-character salted hash, a 20-character salt
 * followed by 64 uppercase hex digits. The Make and Enc methods append their result to a caller's
 * StringBuffer; the Comp methods rebuild a salted hash from the stored one's salt prefix and
 * compare strings. Each method returning int gives one of the codes named by CoGetErrorStr.
 */
package com.melronex;

public class MelroNexKSI
{
    /**
     * These values are repeated as literals in CoGetErrorStr and in the strings decryptPayload
     * writes, so a change here must be made there too.
     */
    static int CO_ERROR_SUCCESS = 0;
    static int CO_ERROR_INVALID_INPUT = 1001;
    static int CO_ERROR_INVALID_FORMAT = 1002;
    static int CO_ERROR_FAIL_DECRYPT = 1003;
    static int CO_ERROR_INVALID_PASSWD = 1004;
    static String VERSION = "COKSI V1.3";
    static int flagOne = 1;

    private static byte[] DEFAULT_IV = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };


    public static int CoComp44To84(String ksi, String hash)
    {
        if (ksi == null || hash == null || hash.length() != 84 || ksi.length() != 44)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        // Passing the stored hash makes saltedHash reuse its first 20 characters as salt, so an
        // identical ksi reproduces the identical string.
        String newHash = saltedHash(ksi, hash);

        if (newHash.equals(hash))
        {
            return CO_ERROR_SUCCESS;
        }
        else
        {
            return CO_ERROR_INVALID_PASSWD;
        }
    }

    public static int CoComp64To84(String ksi, String hash)
    {
        if (ksi == null || hash == null || hash.length() != 84 || ksi.length() != 64)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        StringBuilder error = new StringBuilder();
        byte[] ksi_data = decryptPayload(ksi, error);

        // decryptPayload reports through the builder: "1002" for bad hex or length, "1003" for a
        // cipher failure, "0" for success.
        if (error.toString().equals("1002"))
            return CO_ERROR_INVALID_FORMAT;
        else if (error.toString().equals("1003"))
            return CO_ERROR_FAIL_DECRYPT;

        // The decrypted digest is re-encoded to hex before salting, as in CoMake64To84, so both
        // build the same data string.
        String ksi_hex = HexCodec.encode(ksi_data);
        if (ksi_hex == null)
            return CO_ERROR_INVALID_FORMAT;

        String salted_Hash = saltedHash(ksi_hex, hash);
        if (salted_Hash == null)
            return CO_ERROR_INVALID_FORMAT;

        if (salted_Hash.equals(hash))
        {
            return CO_ERROR_SUCCESS;
        }
        else
        {
            return CO_ERROR_INVALID_PASSWD;
        }
    }

    public static int CoComp84To84(String userhash, String deviceHash)
    {
        if (userhash == null || deviceHash == null || userhash.length() != 84 || deviceHash.length() != 84)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        // Plain string equality; no hashing is done.
        if (userhash.equals(deviceHash))
        {
            return CO_ERROR_SUCCESS;
        }

        return CO_ERROR_INVALID_PASSWD;
    }

    public static int CoCompPlnTo84(String plainTxt, String deviceHash)
    {
        if (plainTxt == null || deviceHash == null || deviceHash.length() != 84 || plainTxt.length() == 0)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        // The data string must be built the same way as in CoMakePlnTo84, SHA-256 then HexCodec,
        // or a correct password will not match.
        byte[] temp_hash = CryptoUtil.sha256(plainTxt);
        if (temp_hash == null)
            return CO_ERROR_INVALID_FORMAT;

        String hex_hash = HexCodec.encode(temp_hash);
        if (hex_hash == null)
            return CO_ERROR_INVALID_FORMAT;

        String newHash = saltedHash(hex_hash, deviceHash);
        if (newHash == null)
            return CO_ERROR_INVALID_FORMAT;

        if (newHash.equals(deviceHash))
        {
            return CO_ERROR_SUCCESS;
        }
        else
        {
            return CO_ERROR_INVALID_PASSWD;
        }
    }

    public static int CoEncPlnTo64(String plainTxt, StringBuffer ksi)
    {
        if (plainTxt == null || ksi == null || plainTxt.length() == 0)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        // The 16 random bytes are the salt for the one-iteration PBKDF2. They are stored in the
        // payload so decryptPayload can derive the same 16-byte key.
        byte[] rand_arr = RandomBytes.randomBytes(16);
        byte[] key = "KSI_KEY_PLACEHOLDER".getBytes();
        byte[] newKey = CryptoUtil.pbkdf2(key, rand_arr, 1, 16);
        // The 32-byte digest is exactly two AES blocks.
        byte[] data = CryptoUtil.sha256(plainTxt);
        CbcCipher cbcCipher = new CbcCipher("CBC/NoPadding");

        cbcCipher.setKey(newKey);
        cbcCipher.setIv(DEFAULT_IV);

        byte[] encrypted_data = cbcCipher.encrypt(data);

        if (encrypted_data == null)
            return CO_ERROR_FAIL_DECRYPT;

        // Layout: bytes 0..15 hold the salt and bytes 16..47 the first 32 ciphertext bytes;
        // decryptPayload expects exactly this 48-byte form.
        byte[] payload = new byte[48];

        System.arraycopy(rand_arr, 0, payload, 0, 16);
        System.arraycopy(encrypted_data, 0, payload, 16, 32);

        String hex_payload = HexCodec.encode(payload);

        if (hex_payload == null)
            return CO_ERROR_INVALID_FORMAT;

        // The result is appended, so any earlier buffer contents stay in front of it.
        ksi.append(hex_payload);

        return CO_ERROR_SUCCESS;
    }

    public static String CoGetErrorStr(int error)
    {
        // Codes not listed fall through to the generic text.
        switch (error)
        {
            case 0: return "CO_ERROR_SUCCESS";
            case 1001: return "CO_ERROR_INVALID_INPUT";
            case 1002: return "CO_ERROR_INVALID_FORMAT";
            case 1003: return "CO_ERROR_FAIL_DECRYPT";
            case 1004: return "CO_ERROR_INVALID_PASSWD";
        }
        return "Unknown Error";
    }

    public static String CoGetVersion()
    {
        return VERSION;
    }

    public static int CoMake44To84(String ksi, StringBuffer hash)
    {
        if (ksi == null || hash == null || ksi.length() != 44)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        // A null device hash makes saltedHash pick a fresh time-based salt, so two calls with the
        // same ksi give different results.
        String salted_Hash = saltedHash(ksi, null);
        if (salted_Hash == null)
            return CO_ERROR_INVALID_FORMAT;

        hash.append(salted_Hash);

        return CO_ERROR_SUCCESS;
    }

    public static int CoMake64To84(String ksi, StringBuffer hash)
    {
        if (ksi == null || hash == null || ksi.length() != 64)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        StringBuilder error = new StringBuilder();
        byte[] ksi_data = decryptPayload(ksi, error);

        if (error.toString().equals("1002"))
            return CO_ERROR_INVALID_FORMAT;
        else if (error.toString().equals("1003"))
            return CO_ERROR_FAIL_DECRYPT;


        String ksi_hex = HexCodec.encode(ksi_data);
        if (ksi_hex == null)
            return CO_ERROR_INVALID_FORMAT;

        String salted_Hash = saltedHash(ksi_hex, null);
        if (salted_Hash == null)
            return CO_ERROR_INVALID_FORMAT;

        hash.append(salted_Hash);

        return CO_ERROR_SUCCESS;
    }

    public static int CoMakePlnTo44(String plainTxt, StringBuffer ksi)
    {
        if (plainTxt == null || ksi == null || plainTxt.length() == 0)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        byte[] temp_hash = CryptoUtil.sha256(plainTxt);

        // No salt is added here, so the same password always yields the same string.
        String key = HexCodec.encode(temp_hash);
        if (key == null)
            return CO_ERROR_INVALID_FORMAT;

        ksi.append(key);

        return CO_ERROR_SUCCESS;
    }

    public static int CoMakePlnTo84(String plainTxt, StringBuffer hash)
    {
        if (plainTxt == null || hash == null || plainTxt.length() == 0)
        {
            return CO_ERROR_INVALID_INPUT;
        }

        byte[] temp_hash = CryptoUtil.sha256(plainTxt);

        String hex_hash = HexCodec.encode(temp_hash);
        if(hex_hash == null)
            return CO_ERROR_INVALID_FORMAT;

        String salted_hash = saltedHash(hex_hash, null);
        if(salted_hash == null)
            return CO_ERROR_INVALID_FORMAT;

        hash.append(salted_hash);

        return CO_ERROR_SUCCESS;
    }

    private static String saltedHash(String data, String deviceHash)
    {
        String saltSource = null;

        if (deviceHash == null)
        {
            // Fresh salt: the SHA-256 of the current nanoTime in decimal, hex-encoded, then cut to
            // 20 characters below.
            byte[] temp_hash = CryptoUtil.sha256(Long.toString(System.nanoTime()));
            if (temp_hash == null)
                return null;

            String temp_hash_hex = toHex(temp_hash);
            if (temp_hash_hex == null)
                return null;

            saltSource = temp_hash_hex;
        }
        else
            saltSource = deviceHash;

        // Both branches take the first 20 characters; a deviceHash shorter than 20 would throw
        // here, which the public callers prevent with their length-84 check.
        String saltStr = saltSource.substring(0, 20);
        String plainHash = data + saltStr;

        byte[] hash = CryptoUtil.sha256(plainHash);
        if (hash == null)
            return null;

        String hex_hash = toHex(hash);
        if (hex_hash == null)
            return null;

        // The result is 20 + 64 = 84 characters long, the length the Comp methods require.
        return saltStr + hex_hash;
    }

    private static String toHex(byte[] bytes)
    {
        StringBuffer buffer = new StringBuffer();
        int i;
        String result = null;


        try
        {
            for (i = 0; i < bytes.length; i++)
            {
                // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
                // 0. For example, byte 10 gives "a", then "0a", then "0A" after upper-casing.
                String t = Integer.toHexString(bytes[i] & 0xFF);
                if (t.length() == 1)
                {
                    buffer.append('0');
                }
                buffer.append(t);
            }
            result = buffer.toString().toUpperCase();
        }
        catch (Exception e)
        {
            // Any exception, such as reading the length of a null array, yields null.
            result = null;
        }
        return result;
    }

    private static byte[] decryptPayload(String ksi, StringBuilder error)
    {
        // A null decode and any length other than 48 both map to "1002".
        byte[] ksi_data = HexCodec.decode(ksi);
        // Verify that the KSI has a valid length
        byte[] rand = new byte[16];
        byte[] data = new byte[32];

        if (ksi_data == null)
        {
            error.append("1002");
            return null;
        }
        else if (ksi_data.length != 48)
        {
            error.append("1002");
            return null;
        }

        System.arraycopy(ksi_data, 0, rand, 0, 16);

        // The key is rederived from the stored salt with the same passphrase bytes, iteration
        // count and length as in CoEncPlnTo64, so the same 16-byte key results.
        byte[] key = "KSI_KEY_PLACEHOLDER".getBytes();
        byte[] newKey = CryptoUtil.pbkdf2(key, rand, 1, 16);
        CbcCipher cbcCipher = new CbcCipher("CBC/NoPadding");

        cbcCipher.setKey(newKey);
        cbcCipher.setIv(DEFAULT_IV);

        System.arraycopy(ksi_data, 16, data, 0, 32);


        byte[] decrypted_data = cbcCipher.decrypt(data);
        if (decrypted_data == null)
        {
            error.append("1003");
            return null;
        }

        // Exactly one code is appended per call, so the fresh builder each caller passes holds
        // only this one.
        error.append("0");
        return decrypted_data;
    }

}
