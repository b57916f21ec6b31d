/*
 * Parses one field spec such as "code|6|stock code" into a name, a byte length and a comment.
 */
package semaphore.stocktrade.hankook.common;

import java.io.IOException;

public class DataRowInfo {

    public String name;
    public int length;
    public String comment;

    public static DataRowInfo parse(String str) throws IOException {
        String[] sps = str.split("\\|");
        if (sps.length < 2) {
            // sps.length =1 means key only.
            throw new IOException("Data format invalid exp name|len, but" + str);
        }
        DataRowInfo dr = new DataRowInfo();
        dr.name = sps[0];
        // A non-numeric length makes parseInt throw NumberFormatException.
        dr.length = Integer.parseInt(sps[1]);
        // The comment falls back to the name when it is absent or empty.
        dr.comment = dr.name;
        if (sps.length > 2 && sps[2].length() > 0) {
            dr.comment = sps[2];
        }
        return dr;
    }
}
