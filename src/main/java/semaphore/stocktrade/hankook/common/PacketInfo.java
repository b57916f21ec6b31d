/*
 * Holds a packet's type, result code and payload bytes, alongside integer constants for packet
 * type values.
 */
package semaphore.stocktrade.hankook.common;

public class PacketInfo {

    public static final int tradePacket = 0x02;
    public static final int clientIP = 99;
    public static final int registPacketType = 99;
    public static final int tradeOpen = 0x01;
    public static final int tradeClose = 0x03;
    public static final int tradeReopen = 0x04;
    public static final int tradeUnknown = 0x05;

    byte[] data;
    public int packetType;
    public int result;

    public PacketInfo(int type, int result, byte[] data) {
        this.packetType = type;
        this.result = result;
        // The payload array is stored and returned by reference, not copied.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isFail() {
        // Any nonzero result counts as failure; only 0 is success.
        return result == 0 ? false : true;
    }
}
