/*
 * Tests that SearchIntent.readColumns decodes one fixed-layout row into column values. The test
 * builds the row bytes one column after another, in COLS order. It also checks that a row cut
 * short, or digits mixed with letters, raise IOException.
 */
package semaphore.stocktrade.core;

import static org.junit.Assert.*;

import android.app.Activity;

import org.robolectric.RuntimeEnvironment;

import com.wise.net.PacketDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class SearchIntentTest {
	/**
	 * The third argument picks how a column is decoded, as the expected values show: none means
	 * trimmed MS949 text, 1 digit text ("  0012" to "12"), 18 decimal text ("  100.500000" to
	 * "100.5"), 7 a 4-byte int read unsigned (-1 to "4294967295"), 8 a long, 11 a double, 4 a date
	 * ("20261217" to "2026/12/17").
	 */
	static final SearchIntent.ColumnInfo[] COLS = {
			new SearchIntent.ColumnInfo("종목명", 10),
			new SearchIntent.ColumnInfo("수량", 6, 1),
			new SearchIntent.ColumnInfo("거래수량", 12, 18),
			new SearchIntent.ColumnInfo("주문수량", 4, 7),
			new SearchIntent.ColumnInfo("손익", 8, 8, true),
			new SearchIntent.ColumnInfo("율", 8, 11, true),
			new SearchIntent.ColumnInfo("대출일", 8, 4),
	};

	SearchIntent page() {
		return new SearchIntent("잔고", "TTC8431R", RuntimeEnvironment.getApplication(),
				Activity.class, new String[] { "수량" }, COLS);
	}

	/**
	 * Encodes s in MS949 and pads it with spaces to n bytes; "삼성전자" takes 8 of the 10 bytes, two
	 * per syllable.
	 */
	static byte[] text(String s, int n) throws IOException {
		byte[] b = s.getBytes("MS949"), out = new byte[n];
		java.util.Arrays.fill(out, (byte) ' ');
		System.arraycopy(b, 0, out, 0, b.length);
		return out;
	}

	@Test
	public void readsEachColumnKind() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(text("삼성전자", 10));
		o.write(text("  0012", 6));
		o.write(text("  100.500000", 12));
		// ByteBuffer writes big-endian by default, so these binary columns are laid out most
		// significant byte first.
		o.write(ByteBuffer.allocate(4).putInt(-1).array());
		o.write(ByteBuffer.allocate(8).putLong(-2500).array());
		o.write(ByteBuffer.allocate(8).putDouble(3.25).array());
		o.write(text("20261217", 8));
		HashMap<String, String> r = page().readColumns(new PacketDecoder(new ByteArrayInputStream(o.toByteArray())));
		assertEquals("삼성전자", r.get("종목명"));
		assertEquals("12", r.get("수량"));
		assertEquals("100.5", r.get("거래수량"));
		assertEquals("4294967295", r.get("주문수량"));
		assertEquals("-2500", r.get("손익"));
		assertEquals("3.25", r.get("율"));
		assertEquals("2026/12/17", r.get("대출일"));
		assertEquals(12, new StockData("005930", "TTC8431R", "삼성전자", r).getIntValue("수량", 0));
	}

	@Test(expected = IOException.class)
	public void shortRowFails() throws Exception {
		// Only the first column's 10 bytes are present, so reading the next column runs out of
		// data.
		PacketDecoder d = new PacketDecoder(new ByteArrayInputStream(text("삼성전자", 10)));
		page().readColumns(d);
	}

	@Test(expected = IOException.class)
	public void nonNumericDigitsFail() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(text("x", 10));
		o.write(text("12a", 6));
		page().readColumns(new PacketDecoder(new ByteArrayInputStream(o.toByteArray())));
	}
}
