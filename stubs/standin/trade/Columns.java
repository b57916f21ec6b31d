// Stand-in for the broker's trade server: encodes one search-row column by the kind codes of XSearchIntent's ColumnInfo factories (as SearchIntent.readColumns decodes them).
package standin.trade;

import java.nio.ByteBuffer;
import java.util.Arrays;

final class Columns {
	/** 0 text, 4 date text, 1 digits, 18 digits (6 decimals), 7 binary int32, 8 binary int64, 11 binary double; binary values big-endian, then zero filled to size. */
	static byte[] encode(int kind, int size, Object v) {
		byte[] out = new byte[size];
		switch (kind) {
		case 7: case 8: case 11: {
			ByteBuffer b = ByteBuffer.wrap(out);
			if (kind == 7) b.putInt(v == null ? 0 : ((Number) v).intValue());
			else if (kind == 8) b.putLong(v == null ? 0 : ((Number) v).longValue());
			else b.putDouble(v == null ? 0 : ((Number) v).doubleValue());
			return out;
		}
		case 1: case 18:
			return text(v == null ? "" : String.format("%" + size + "s", v instanceof Double ? String.format("%.2f", v) : v), size);
		default:
			return text(v == null ? "" : v.toString(), size);
		}
	}

	static byte[] text(String s, int size) {
		byte[] out = new byte[size], b = s.getBytes(TradeServer.CS);
		Arrays.fill(out, (byte) ' ');
		System.arraycopy(b, 0, out, 0, Math.min(size, b.length));
		return out;
	}
}
