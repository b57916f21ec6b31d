package com.melronex;

import java.util.Base64;

/**
 * Text form of the KSI values. Despite the name it is Base64: MelroNexKSI expects a 32-byte hash
 * to encode to 44 characters and the 48-byte payload to 64, as XPacket.getEncPassword documents.
 */
class HexCodec
{
    public static String encode(byte[] data)
    {
        if (data == null)
            return null;
        return Base64.getEncoder().encodeToString(data);
    }

    /** Returns null when the text is not valid Base64. */
    public static byte[] decode(String text)
    {
        try
        {
            return Base64.getDecoder().decode(text);
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
