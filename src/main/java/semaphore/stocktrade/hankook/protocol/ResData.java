/*
 * Collects split-response frames by appending each one to a growing byte array. getData returns
 * the joined bytes, or null if nothing was added.
 */
package semaphore.stocktrade.hankook.protocol;

public class ResData {
    public byte[] rcvData;
    public byte[] rcvDataTrash;

    public void allResData(byte[] recData) {
        rcvData = combine(rcvData, recData);
    }

    public void allResDataTrash(byte[] recData) {
        rcvDataTrash = combine(rcvDataTrash, recData);
    }

    public byte[] getData() {
        return rcvData;
    }

    public static byte[] combine(byte[] a, byte[] b) {
        // When a is null, b is returned as is, so the first frame becomes the buffer without being
        // copied.
        if (a == null)
            return b;

        int length = a.length + b.length;
        byte[] result = new byte[length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
