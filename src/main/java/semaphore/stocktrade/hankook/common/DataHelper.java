/*
 * Decodes fixed-width fields into big-endian integers or EUC-KR strings cut at the first NUL
 * character. Fields are looked up by name in a DataRow or by offset in a raw byte array, and the
 * DataRow variants take their bytes from DataRow.getData.
 */
package semaphore.stocktrade.hankook.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class DataHelper {
    public static int toInt32(String name, DataRow dr) throws IOException {
        byte[] bb = dr.getData(name);
        // Only the first four bytes are read, most significant first, so 00 00 01 02 gives 258.
        return (0xFF & bb[0]) << 24 | (0xFF & bb[1]) << 16 | (0xFF & bb[2]) << 8 | (0xFF & bb[3]);
    }

    public static String toString(String name, DataRow dr) throws IOException {
        byte[] bb = dr.getData(name);

        String text = new String(bb, "euc-kr");
        // A NUL ends the value and the part before it is returned untrimmed, so "AB\0CD" gives
        // "AB"; only NUL-free text is trimmed.
        int nulIndex = text.indexOf(0);
        if (nulIndex == -1) {
            return text.trim();
        }
        return text.substring(0, nulIndex);
    }

    public static byte toByte(String name, DataRow dr) throws IOException {
        byte[] bb = dr.getData(name);
        return bb[0];
    }

    public static byte[] toBytes(String name, DataRow dr) throws IOException {
        return dr.getData(name);
    }

    public static int toInt32(byte[] data, int offset) {
        // ByteBuffer reads big-endian by default, and wrap throws when fewer than four bytes
        // remain after offset.
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }

    public static long toInt64(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 8).getLong();
    }

    public static String getString(byte[] strByte, int offset, int len) {
        String text = "";
        // Failures are logged rather than thrown, and the result is then "".
        try {
            byte[] bb = copyByte(strByte, offset, len);
            text = new String(bb, "euc-kr");

            int nulIndex = text.indexOf(0);
            if (nulIndex == -1) {
                return text;
            }
            text = text.substring(0, nulIndex);
        } catch (UnsupportedEncodingException e) {
            MyHelper.error(e);
        } catch (Exception e) {
            Mylog.e(e.getMessage());
        }
        return text;
    }

    public static String getString(byte[] strByte) {
        return getString(strByte, 0, strByte.length);
    }

    static byte[] copyByte(byte[] src, int offset, int len) throws Exception {
        // The bounds check turns an overrun into a checked exception, which getString catches and
        // logs.
        if (src.length < offset + len) {
            throw new Exception(String.format("copyByte overflow len,offset,size=%d,%d,%d", src.length, offset, len));
        }
        byte[] newByte = new byte[len];
        System.arraycopy(src, offset, newByte, 0, len);
        return newByte;
    }
}
