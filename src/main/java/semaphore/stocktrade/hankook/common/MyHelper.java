/*
 * Byte and string helpers for a fixed-width EUC-KR format. They cover hex and printable dumps for
 * logs, space padding, slicing and joining arrays, and big-endian int conversion. They also
 * inflate zlib data and log errors through Mylog with full stack traces.
 */
package semaphore.stocktrade.hankook.common;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.zip.Inflater;

public class MyHelper {
    public static String toHex(byte[] data) {
        return toHex(data, data.length);
    }

    /**
     * Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF ". The
     * range is clipped to the array end, and null gives "".
     */
    public static String toHex(byte[] data, int offset, int legnth) {
        if (data == null) {
            return "";
        }
        int size = offset + legnth;
        if (size > data.length) {
            size = data.length;
        }
        StringBuffer sb = new StringBuffer(legnth * 3);
        for (int i = offset; i < size; i++) {
            int v = data[i] & 0xFF;
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
            sb.append(' ');
        }
        return sb.toString().toUpperCase();
    }

    public static String toHex(byte[] data, int legnth) {
        return toHex(data, 0, legnth);
    }

    public static String toBin(byte[] data, int offset, int len) {
        return toBin(MyHelper.copyByte(data, offset, len));
    }

    /**
     * Bytes are signed, so control bytes and every byte from 0x80 up print as '.'. Inputs over 128
     * bytes use a StringBuilder but give the same text.
     */
    public static String toBin(byte[] data) {
        String str = "";
        if (data == null || data.length == 0) return str;

        if (data.length > 128) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++)
                if (data[i] < 32) {
                    sb.append(".");
                } else {
                    sb.append((char) data[i]);
                }
            return sb.toString();
        }
        for (int i = 0; i < data.length; i++)
            if (data[i] < 32) {
                str += ".";
            } else {
                str += (char) data[i];
            }
        return str;
    }

    /**
     * Encodes as EUC-KR and pads with spaces to outLen, so "AB", 4 gives 41 42 20 20. Text that
     * encodes longer than outLen gives null.
     */
    public static byte[] ToBytes(String str, int outLen) {
        try {
            byte[] encoded = str.getBytes("euc-kr");
            if (encoded.length > outLen) {
                return null;
            }
            byte[] b = new byte[outLen];
            System.arraycopy(encoded, 0, b, 0, encoded.length);
            for (int i = encoded.length; i < outLen; i++) {
                b[i] = ' ';
            }
            return b;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] combine(byte[] a, byte[] b) {
        // A null second array yields a copy of the first.
        if (b == null) return copyByte(a, 0, a.length);
        int length = a.length + b.length;
        byte[] result = new byte[length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Logs consecutive slices of data: blocks {2,3} on "ABCDE" log "AB" and "CDE". substring
     * throws if the widths exceed the string.
     */
    public static void dumpTR(String data, int[] blocks) {
        int offset = 0;
        for (int j = 0; j < blocks.length; j++) {
            Mylog.dd("idx len data", j + "," + (blocks[j]) + ",[" + data.substring(offset, offset + blocks[j]) + "]");
            offset += blocks[j];
        }
    }

    /**
     * Unlike DataHelper.copyByte there is no bounds check, so an overrun surfaces as arraycopy's
     * IndexOutOfBoundsException.
     */
    public static byte[] copyByte(byte[] src, int offset, int len) {
        byte[] newByte = new byte[len];
        System.arraycopy(src, offset, newByte, 0, len);
        return newByte;
    }

    public static int toInt32(byte[] src) {
        return (0xFF & src[0]) << 24
                | (0xFF & src[1]) << 16
                | (0xFF & src[2]) << 8
                | (0xFF & src[3]);
    }

    public static String getStackTrace(Throwable t) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        return result.toString();
    }

    public static final byte[] decompress(byte[] data) {
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int count = decompresser.inflate(buffer);
                // Zero output before the stream is finished means the inflater needs more input or
                // a dictionary, and that is treated as corrupt data.
                if (count == 0 && decompresser.finished()) {
                    break;
                } else if (count == 0) {
                    throw new RuntimeException("bad zip data, size:" + data.length);
                } else {
                    outputStream.write(buffer, 0, count);
                }
            }

        } catch (Throwable e) {
            // Every failure, the bad-data case included, is rethrown as a RuntimeException, and
            // end() frees the inflater's native memory either way.
            throw new RuntimeException(e);
        } finally {
            decompresser.end();
        }
        return outputStream.toByteArray();
    }

    public static String fillSpace(String str, int len) {
        // Left-justifies to len characters, so "AB", 4 gives "AB  "; longer strings are not cut.
        String f = String.format("%%-%ds", len);
        return String.format(f, str);
    }

    public static byte[] getByteWithFill(int len, byte b) {
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = b;
        }
        return buf;
    }

    public static byte[] getSpaceByte(int length) {
        return getByteWithFill(length, (byte) 0x20);
    }

    public static byte[] getBytes(byte[] src, int len) {
        byte[] b = new byte[len];
        // The tail past src stays zero, and a src longer than len makes arraycopy throw.
        System.arraycopy(src, 0, b, 0, src.length);
        return b;
    }

    // 부분복사
    public static byte[] getBytes(byte[] b, int offset, int len) {
        if (b == null || b.length <= 0 || len <= 0
                || offset < 0 || offset >= b.length) {
            return new byte[0];
        }
        byte[] newByte;
        // Requests past the end are clipped: 5 bytes, offset 3, len 10 gives 2 bytes. Invalid
        // input gives an empty array.
        if (b.length < offset + len) {
            len = b.length - offset;
        }
        newByte = new byte[len];
        System.arraycopy(b, offset, newByte, 0, len);
        return newByte;
    }

    public static void error(Throwable e) {
        Mylog.e(e.toString()
                + "\n" + MyHelper.getStackTrace(e));
    }

    public static void error(String s, Throwable e) {
        Mylog.e(s + "\n" + e.toString()
                + "\n" + MyHelper.getStackTrace(e));
    }

    public static String getAssertErrorMsg(int exp, int val, String methodName) {
        return String.format("error exp=%d, but %d in %s", exp, val, methodName);
    }

    public static int byteToUnsigned(byte b) {
        // -1 becomes 255.
        return (int) b & 0xff;
    }

    public static final byte[] intToByteArray(int value) {
        // Big-endian, the inverse of toInt32: 258 gives 00 00 01 02.
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

}
