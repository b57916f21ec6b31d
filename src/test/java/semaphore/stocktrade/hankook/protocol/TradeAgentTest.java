/*
 * Checks TradeAgent's frame parsing through a PacketDecoder and MCAInfo's message extraction. A
 * frame is "SEMA", a six-digit total length, "data", a four-digit field that becomes result, and
 * the payload. A frame whose declared length exceeds the bytes present must raise IOException.
 */
package semaphore.stocktrade.hankook.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wise.net.PacketDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import semaphore.stocktrade.hankook.common.PacketInfo;

@RunWith(RobolectricTestRunner.class)
public class TradeAgentTest {
	private static PacketDecoder decoder(String s) {
		return new PacketDecoder(new ByteArrayInputStream(s.getBytes()));
	}

	@Test
	public void parsesAgentFrameThroughDecoder() throws IOException {
		// The string is 25 characters long, matching the declared length; the "0007" field becomes
		// result 7 and "payload" the data.
		PacketInfo p = new TradeAgent().parse(decoder("SEMA000025data0007payload"));
		assertEquals(PacketInfo.tradePacket, p.packetType);
		assertEquals(7, p.result);
		assertArrayEquals("payload".getBytes(), p.getData());
	}

	@Test(expected = IOException.class)
	public void truncatedFrameFails() throws IOException {
		// The declared length is 30 but only 23 characters follow, so the read runs out.
		new TradeAgent().parse(decoder("SEMA000030data0007short"));
	}

	@Test
	public void nulPaddedMessageEndsAtItsText() throws Exception {
		// A 345-byte record, blank up to 263, with the EUC-KR message at 263 and NUL bytes after
		// it; msg1 must stop at the text rather than include the padding.
		byte[] bin = new byte[345], msg = "조회되었습니다.".getBytes("euc-kr");
		Arrays.fill(bin, 0, 263, (byte) ' ');
		bin[9] = 0; bin[10] = 'S'; bin[108] = '0';
		System.arraycopy(msg, 0, bin, 263, msg.length);
		assertEquals("조회되었습니다.", MCAInfo.ToMCAInfo(bin, null).msg1);
	}
}
