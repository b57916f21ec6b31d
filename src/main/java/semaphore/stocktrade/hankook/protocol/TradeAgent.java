/*
 * Frames and unframes the text-headed packets exchanged with the agent. The layout is "SEMA", then
 * a 6-digit total length, then a 4-character command, then the body. parse reads incoming packets,
 * which also carry a 4-digit sequence, into a PacketInfo. The get*Data methods build outgoing
 * packets through toAgentPacket. init has to set uid and agentIDHash before getOpenData or
 * getClosData use them.
 */
package semaphore.stocktrade.hankook.protocol;

import com.wise.net.PacketDecoder;

import java.io.IOException;

import semaphore.stocktrade.hankook.common.MyHelper;
import semaphore.stocktrade.hankook.common.Mylog;
import semaphore.stocktrade.hankook.common.PacketInfo;

public class TradeAgent {
    String uid;
    String agentIDHash;
    String cmdOpen = "open";
    String cmdReopen = "reop";
    String cmdClos = "clos";
    String cmdData = "data";
    String cmdDat2 = "dat2";

    public void init(String uid, String agentIDHash) {
        this.uid = uid;
        this.agentIDHash = agentIDHash;
    }

    public PacketInfo parse(PacketDecoder pd) throws IOException {
        Mylog.i("TradeAgent parse.. ");
        // The initial type is always replaced by one of the branches below.
        int type = 4;
        String header = pd.readByteString(4);
        String sizeText = pd.readByteString(6);
        int size = Integer.parseInt(sizeText);
        // header(4) + size(6) + cmd(4) + seq(4) is the smallest valid packet
        if( size < 18 ) {
            Mylog.e("revePacket invalid packet size "+ sizeText);
            return null;
        }
        // remaining bytes after the 4-byte header and 6-byte size field
        pd.setPacketSize(size-6-4);
        String cmd = pd.readByteString(4);
        if( !header.equals("SEMA")) {
            Mylog.e("revePacket packet header exp SEMA, but "+ header);
            return null;
        }
        int seq = Integer.parseInt(pd.readByteString(4));
        // Subtracts header, size, command and sequence (4+6+4+4) from the total. For example, a
        // size of 30 leaves 12 data bytes.
        int data_size = size-14-4;
        byte[] data = pd.readBytes(data_size);

        // The command is matched exactly. Any other command, including "dat2", is reported as
        // tradeUnknown.
        if( cmd.equals(cmdOpen)) type = PacketInfo.tradeOpen;
        else if( cmd.equals(cmdReopen)) type = PacketInfo.tradeReopen;
        else if( cmd.equals(cmdClos)) type = PacketInfo.tradeClose;
        else if( cmd.equals(cmdData)) type = PacketInfo.tradePacket;
        else type = PacketInfo.tradeUnknown;
        return new PacketInfo(type, seq, data);
    }

    /**
     * The length counts the 14 header bytes plus the body, which is the text's bytes followed by
     * raw when raw is given. No sequence field is written. For example, a 148-byte body gives a
     * total of 162, encoded as "000162".
     */
    byte [] toAgentPacket(String cmd, String data, byte [] raw) {
        byte [] bytes = data.getBytes();
        if( raw != null ) {
            bytes = MyHelper.combine(bytes, raw);
        }
        int total = bytes.length + 14;
        String size = String.format("%06d", total);
        byte [] header = ("SEMA"+size+cmd).getBytes();
        return MyHelper.combine(header, bytes);
    }
    public byte [] getOpenData() {
        Mylog.i("open.."+uid);
        // Pads uid to at least 128 characters and agentIDHash to at least 20. Longer values are
        // not cut, so the body can grow past 148 bytes.
        String uidHash = String.format("%-128s%-20s", uid, agentIDHash);
        return toAgentPacket(cmdOpen, uidHash, null);
    }
    public byte [] getReopenData(String newID) {
        Mylog.i("reop.."+newID);
        String paddedId = String.format("%-20s", newID);
        return toAgentPacket(cmdReopen, paddedId, null);
    }
    public byte [] getClosData() {
        Mylog.i("clos.."+uid);
        return toAgentPacket(cmdClos, "", null);
    }
    /**
     * Prefixes the payload with uid padded to at least 12 characters.
     */
    public byte [] getPacketData(String uid, byte [] data) {
        String strUID = String.format("%-12s", uid);
        return toAgentPacket(cmdDat2, strUID, data);
    }
    /**
     * Sends the payload with no uid prefix, under the same "dat2" command.
     */
    public byte [] getPacketDataRealTime(String uid, byte [] data)  {
        return toAgentPacket(cmdDat2, "", data);
    }
}
