/*
 * Builds a fixed-width text body: each write appends a string left-aligned in a space-padded
 * field, and toBody returns everything written so far as one string.
 */
package semaphore.stocktrade.hankook.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import semaphore.stocktrade.hankook.common.DataHelper;

public class AttrWriter {
    private ByteArrayOutputStream byteStream;
    private DataOutputStream dataStream;

    public AttrWriter() {
        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);
    }

    /**
     * Rejects strings longer than len. DataOutputStream.writeBytes emits one byte per char, so
     * write("AB", 5) produces "AB" plus four spaces, six bytes in all.
     */
    public void write(String s, int len) throws IOException {
        int fill = len - s.length();
        if (fill < 0)
            throw new IOException(String.format("exp %d, but %d %s", s.length(), len, "AttrWriter Write wrong size"));
        dataStream.writeBytes(s);
        // pad to the field width plus one separating space
        fill(fill + 1);
    }

    void fill(int size) throws IOException {
        for (int i = 0; i < size; i++) {
            dataStream.writeByte(' ');
        }
    }

    public String toBody() {
        return DataHelper.getString(byteStream.toByteArray());
    }
}
