/*
 * Maps a fixed-width record over a byte array. Each "name|len|comment" spec becomes a DataRowInfo,
 * and the fields lie end to end in spec order; with attributes, one extra byte follows each field.
 * A field's offset is found on every lookup by summing the lengths of the fields before it.
 * getData, getString and toDump all read the shared rawData through that offset.
 */
package semaphore.stocktrade.hankook.common;

import java.io.IOException;
import java.util.HashMap;

public class DataRow {

    Object[] fields;
    /**
     * When true, each field is followed by one attribute byte that offsets count but getData never
     * returns.
     */
    boolean hasAttr = false;

    /**
     * Total layout size in bytes, attribute bytes included; it is not compared with rawData's
     * length.
     */
    public int length;
    public byte[] rawData;

    public static DataRow parseAttr(String[] names, byte[] rawData) throws IOException {
        return parseEx(names, rawData, true);
    }

    public static DataRow parse(String[] names, byte[] rawData) throws IOException {
        return parseEx(names, rawData, false);
    }

    /**
     * Example: ["A|4","B|2"] with attributes gives 5 + 3 = 8.
     */
    public static int getFieldsSize(String[] names, boolean hasAttr) throws IOException {
        int size = 0;
        for (int i = 0; i < names.length; i++) {
            DataRowInfo dr = DataRowInfo.parse(names[i]);
            int len = dr.length;
            if (hasAttr) {
                len += 1; // attr
            }
            size += len;
        }
        return size;
    }

    public static DataRow parseEx(String[] names, byte[] rawData, boolean hasAttr) throws IOException {
        DataRow dt = new DataRow();
        dt.hasAttr = hasAttr;
        dt.fields = new Object[names.length];
        dt.length = 0;
        String dupStr = "";

        HashMap hs = new HashMap();

        for (int i = 0; i < names.length; i++) {
            DataRowInfo dr = DataRowInfo.parse(names[i]);
            // All specs are parsed before the duplicate check throws, so the message lists every
            // repeat; A,B,A gives "Duplicate key A,".
            if (hs.containsKey(dr.name)) {
                dupStr += dr.name + ",";
            }
            hs.put(dr.name, "1");
            dt.fields[i] = dr;

            dt.length += dr.length;
            if (hasAttr) dt.length += 1; // attr
        }

        // The array is kept by reference, not copied.
        dt.rawData = rawData;

        if (dupStr.length() > 0) {
            throw new IOException("Duplicate key " + dupStr);
        }
        return dt;
    }

    /**
     * With ["A|4","B|2"] and attributes, B starts at 5; without them it starts at 4. Returns -1
     * when no field matches.
     */
    int getOffset(String name) {
        int offset = 0;
        for (Object item : fields) {
            DataRowInfo dr = (DataRowInfo) item;
            if (dr.name.equals(name)) {
                return offset;
            }
            offset += dr.length;
            if (hasAttr) {
                offset += 1;
            }
        }
        return -1;
    }

    DataRowInfo findKey(String name) {
        for (Object item : fields) {
            DataRowInfo dr = (DataRowInfo) item;
            if (dr.name.equals(name)) {
                return dr;
            }
        }
        return null;
    }

    public byte[] getData(String name) throws IOException {
        DataRowInfo field = findKey(name);
        // A name that is not in the layout yields null rather than an exception.
        if (field == null) {
            return null;
        }
        int offset = getOffset(name);
        if (offset == -1 || field == null) {
            throw new IOException("DataRow key not found : " + name);
        }
        int end = offset + field.length;

        // A field running past the end of rawData is logged and read as an empty array.
        if (end > rawData.length) {
            Mylog.ee("getData overflow legnth,off,size", this.rawData.length + "," + offset + "," + field.length);
            return new byte[0];
        }
        return MyHelper.copyByte(rawData, offset, field.length);
    }

    public String getString(String name) throws IOException {
        byte[] b = getData(name);
        // A name not in the row reads as "".
        return b == null ? "" : DataHelper.getString(b);
    }

    public String toDump() throws IOException {
        if (this.rawData == null || this.rawData.length == 0) {
            return "empty";
        }
        // Each field becomes a line "name,comment=[value]" with the value decoded as EUC-KR.
        KeyValueBuilder sb = new KeyValueBuilder();
        for (Object item : fields) {
            DataRowInfo field = (DataRowInfo) item;
            byte[] b = getData(field.name);
            sb.add(field.name + "," + field.comment, DataHelper.getString(b));
        }
        return sb.toString();
    }
}
