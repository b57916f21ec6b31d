/*
 * Base class for response records. A subclass fills dataRow through parseAttrEx or parseEx, and
 * all the typed getters then look fields up by name in that DataRow. The getters differ in how
 * they handle failure: some rethrow IOException, while others log it and return "" or -1.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import semaphore.stocktrade.hankook.common.DataHelper;
import semaphore.stocktrade.hankook.common.DataRow;
import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.Mylog;

public abstract class TRResBase {
    public DataRow dataRow;
    protected void parseAttrEx(String[] fields, byte [] response) throws IOException {
        dataRow = DataRow.parseAttr(fields, response);
    }
    /**
     * Logs the response length before parsing. Unlike parseAttrEx, this path calls DataRow.parse.
     */
    protected void parseEx(String [] fields, byte [] response) throws IOException {
        Mylog.dd("TRResBase.parseEx data=", response.length);
        dataRow = DataRow.parse(fields, response);
    }
    public String toDump() throws IOException {
        return dataRow.toDump();
    }
    /**
     * Returns "" when the field lookup throws IOException, so callers cannot tell a failed lookup
     * from an empty value.
     */
    public String getString(String fieldName) {
        try {
            return DataHelper.getString(dataRow.getData(fieldName));
        } catch (IOException e) {
            Mylog.e(MyHelper.getStackTrace(e));
            return "";
        }
    }
    protected byte [] getBytes(String fieldName) throws IOException {
        return dataRow.getData(fieldName);
    }
    protected byte getByte(String fieldName) throws IOException {
        return dataRow.getData(fieldName)[0];
    }
    /**
     * Parses the field as decimal text. Only IOException is mapped to -1; text that is not a
     * number makes Integer.parseInt throw NumberFormatException.
     */
    protected int getInt32(String fieldName) {
        try {
            return Integer.parseInt(DataHelper.getString(dataRow.getData(fieldName)));
        } catch (IOException e) {
            Mylog.e(MyHelper.getStackTrace(e));
            return -1;
        }
    }

    public static long batol(byte [] bytes) {
        return batol(bytes, false);
    }
    /**
     * ByteBuffer reads the first 8 bytes, big-endian unless littleEndian is set. Arrays shorter
     * than 8 bytes throw BufferUnderflowException. For example, the big-endian bytes 00 00 00 00
     * 00 00 01 00 give 256.
     */
    public static long batol(byte [] bytes, boolean littleEndian) {
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        if( littleEndian ) {
            buf.order(ByteOrder.LITTLE_ENDIAN);
        }
        return buf.getLong();
    }

    protected long getInt64(String fieldName) throws IOException {
        return batol(dataRow.getData(fieldName));
    }

    /**
     * Returns "" when the record has no CTS_AREA data.
     */
    public String getCtsArea() throws IOException {
        Mylog.d("getCtsArea..");
        byte [] bytes = dataRow.getData("CTS_AREA");
        if( bytes == null ) {
            Mylog.d("getCtsArea is null");
            return "";
        }
        return DataHelper.getString(bytes);
    }
    public byte [] getData() {
        return dataRow.rawData;
    }

    /**
     * Reads the first 4 bytes big-endian and returns -1 when the lookup throws IOException.
     */
    protected int getBinInt32(String fieldName) {
        try {
            byte [] bytes = getBytes(fieldName);
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            return buf.getInt();
        } catch (IOException e) {
            Mylog.e(MyHelper.getStackTrace(e));
            return -1;
        }
    }

    /**
     * Produces the same value as getInt64, but logs the failure and returns -1 instead of
     * throwing.
     */
    protected long getBinInt64(String fieldName) {
        try {
            byte [] bytes = getBytes(fieldName);
            ByteBuffer buf = ByteBuffer.wrap(bytes);
            return buf.getLong();
        } catch (IOException e) {
            Mylog.e(MyHelper.getStackTrace(e));
            return -1;
        }
    }
}
