package semaphore.stocktrade.sise;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A request to the quote server: little-endian int body length, int fid (the channel), then the body.
 * Channels 13/15 open/close sise, 20/21 normal hoga, 23/24 extra hoga; the body is the int stock code.
 */
public class SisePacket {
	public static final int FAVOR_LIST = 0x24;
	public static final int USER_ID_LEN = 20;
	private final byte[] data;

	/** The favour list to add: the user's id and the int stock codes. */
	public static class FavorListInfo {
		public String userId;
		public int[] codes;

		public FavorListInfo(String userId, int[] codes) {
			this.userId = userId;
			this.codes = codes;
		}
	}

	public SisePacket(int channel, int iStockCode) {
		data = frame(channel, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(iStockCode).array());
	}

	public SisePacket(FavorListInfo info) {
		ByteBuffer b = ByteBuffer.allocate(USER_ID_LEN + 4 + 4 * info.codes.length).order(ByteOrder.LITTLE_ENDIAN);
		byte[] id = info.userId == null ? new byte[0] : info.userId.getBytes(StandardCharsets.UTF_8);
		byte[] field = new byte[USER_ID_LEN];
		java.util.Arrays.fill(field, (byte) ' ');
		System.arraycopy(id, 0, field, 0, Math.min(id.length, USER_ID_LEN));
		b.put(field).putInt(info.codes.length);
		for (int c : info.codes)
			b.putInt(c);
		data = frame(FAVOR_LIST, b.array());
	}

	public static byte[] frame(int fid, byte[] body) {
		return ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(body.length).putInt(fid).put(body).array();
	}

	public byte[] getBytes() {
		return data;
	}
}
