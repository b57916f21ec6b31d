/*
 * Splits a framed message. It starts with a 4-byte big-endian length that must equal the number of
 * bytes after it, then has the pkti and func bytes, and the payload is taken from offset 14
 * onward.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.util.Util;

public class MyMQInfo {

    public byte func;
    public int length;
    public byte pkti;
    public  byte[] data;

    public static MyMQInfo parse(byte[] data) throws IOException {
        ByteArrayInputStream bais= new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bais);
        MyMQInfo ret = new MyMQInfo();
        ret.length = in.readInt();
        // For example, a 30-byte array must start with the length 26 to pass this size check.
        Util.sizeEqualAssert(ret.length+4, data.length, "MyMQ data mismatch");
        ret.pkti = in.readByte();
        ret.func = in.readByte();
        if (data.length < 14)
            throw new IOException("MyMQ data too short");
        // Bytes 6 through 13 are skipped; data holds only what follows them.
        ret.data = MyHelper.copyByte(data, 14, data.length - 14);
        return ret;
    }
    @Override
    public String toString() {
        return String.format("len=%d,pkti=%2x,func=%c, data=%s", length, pkti, (char)func, MyHelper.toHex(data, 14));
    }
}
