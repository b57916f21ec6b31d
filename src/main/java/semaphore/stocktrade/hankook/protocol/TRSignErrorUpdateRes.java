/*
 * Decodes a short response holding a customer ID, a media type, a terminal IP, counters and a
 * flag. Its size and field layout come from the static fields table, which parse uses through
 * TRResBase.parseAttrEx.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.IOException;

import semaphore.stocktrade.hankook.common.DataRow;

public class TRSignErrorUpdateRes extends TRResBase {
    static boolean hasAttr = true;
    static String [] fields = {
        "USID|"+12+"|고객ID",
        "CGB|"+1+"|매체구분",
        "IP|"+15+"|단말IP",
        "CNT|"+2+"|COUNT",
        "TCNT|"+2+"|TCOUNT",
        "FLAG|"+1+"|FLAG"
    };

    public static int getOutputSize() throws IOException {
        return DataRow.getFieldsSize(fields, hasAttr);
    }

    public static TRSignErrorUpdateRes parse(byte [] data) throws IOException {
        TRSignErrorUpdateRes res = new TRSignErrorUpdateRes();
        res.parseAttrEx(fields, data);
        return res;
    }

    /**
     * Parses CNT as decimal text and returns -1 if the field lookup fails.
     */
    int get_CNT() {
        return getInt32("CNT");
    }

}
