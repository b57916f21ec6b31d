/*
 * Tests SiseAgent's quote and order-book reception against a local SiseServer. connectTo records
 * the server, sets the sise.port property and reopens the default SiseConnection so the singleton
 * agent uses the new port. Each test waits for the connection, subscribes with
 * startSiseHogaReceive, and polls SiseAgent's static caches or the messages the handler has
 * collected. tearDown stops reception, closes the connection, clears the property and closes the
 * server, in that order.
 */
package semaphore.stocktrade.sise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.sise.SiseServer;

@RunWith(RobolectricTestRunner.class)
public class SiseAgentTest {
	private SiseServer server;
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message, because the looper recycles the original once
			// handleMessage returns.
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		connectTo(new SiseServer(0, 0));
	}

	/** Points the app's SiseAgent at the server and connects it afresh. */
	private void connectTo(SiseServer s) {
		server = s;
		System.setProperty("sise.port", String.valueOf(server.getPort()));
		// Closing first makes openDefault connect afresh to the port just set rather than keep an
		// earlier connection.
		SiseConnection.closeDefault();
		SiseConnection.openDefault();
	}

	@After
	public void tearDown() throws Exception {
		SiseAgent.getInstance().stopSiseHogaReceive();
		SiseConnection.closeDefault();
		System.clearProperty("sise.port");
		server.close();
	}

	/**
	 * Polls up to 250 × 20 ms = 5 s while idling the main looper, then asserts, so a timeout fails
	 * the test.
	 */
	private static void await(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 250 && !cond.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	@Test
	public void subscribesDecodesAndResetsOnStockSwitch() throws Exception {
		SiseAgent agent = SiseAgent.getInstance();
		await(() -> agent.isConnected());
		agent.startSiseHogaReceive("005930", handler, handler);
		// The code "005930" is held as the int 5930, without its leading zeros.
		await(() -> SiseAgent.getCurrentIntStockCode() == 5930 && SiseAgent.getCurrentPrice() > 0
				&& SiseAgent.getLastHogaPacket().nCode == 5930 && SiseAgent.getSanghangPrice() > 0);
		int price = SiseAgent.getCurrentPrice();
		HogaInfoList hoga = SiseAgent.getLastHogaPacket();
		assertTrue(SiseAgent.getHahanPrice() < price && price < SiseAgent.getSanghangPrice());
		// The best bid is at the current price and the best ask above it.
		assertEquals(price, hoga.buy[0].getPrice());
		assertTrue(hoga.sell[0].getPrice() > price);
		assertTrue(SiseAgent.getCapitalStockCount() > 0);

		// Switching stocks resets the cached data to the new code at once, then the new quotes arrive.
		agent.startSiseHogaReceive("000660", handler, handler);
		// The cached code changes at the call itself, before any new quote is received.
		assertEquals(660, SiseAgent.getCurrentIntStockCode());
		await(() -> SiseAgent.getCurrentPrice() > 0 && SiseAgent.getLastHogaPacket().nCode == 660
				&& SiseAgent.getSanghangPrice() > 0);

		// Extra hoga switches to ten levels.
		agent.enableExtraHoga(true, 1);
		// Ten buy levels instead of the five of normal reception.
		await(() -> SiseAgent.getLastHogaPacket().buy.length == 10);
	}

	@Test
	public void siseOnlyReceptionReachesSiseHandler() throws Exception {
		SiseAgent agent = SiseAgent.getInstance();
		await(() -> agent.isConnected());
		// A null hoga handler; sise data still reaches the sise handler.
		agent.startSiseHogaReceive("005930", handler, null);
		await(() -> got.stream().anyMatch(m -> m.what == SiseAgent.MSG_SISE_DATA));
	}

	@Test
	public void stopInExtraHogaModeClosesTheExtraChannel() throws Exception {
		server.close();
		connectTo(new SiseServer(0, 10)); // pushes every subscribed channel every 10 ms
		SiseAgent agent = SiseAgent.getInstance();
		await(() -> agent.isConnected());
		agent.startSiseHogaReceive("005930", handler, handler);
		await(() -> got.stream().anyMatch(m -> m.what == SiseAgent.MSG_HOGA_DATA)); // onConnected has subscribed
		// Extra-hoga mode is switched on only after a first hoga message shows the subscription is
		// in place.
		agent.enableExtraHoga(true, 1);
		await(() -> SiseAgent.getLastHogaPacket().buy.length == 10);
		agent.stopSiseHogaReceive();
		agent.startSiseHogaReceive("005930", handler, handler);
		// After stop and restart the book is back to five levels.
		await(() -> SiseAgent.getLastHogaPacket().buy.length == 5);
		Thread.sleep(50); // past a push that was under way at the switch
		// 30 checks 10 ms apart confirm no ten-level packet arrives after the switch.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			assertEquals(5, SiseAgent.getLastHogaPacket().buy.length);
		}
	}

	@Test
	public void favorListReplyReachesHandler() throws Exception {
		SiseAgent agent = SiseAgent.getInstance();
		await(() -> agent.isConnected());
		agent.sendFavorList(new SisePacket.FavorListInfo("tester", new int[] { 5930, 660 }), handler);
		await(() -> !got.isEmpty());
		Message m = got.get(0);
		assertEquals(SiseAgent.MSG_ADDFAVORLIST_RES, m.what);
		// arg1 0 and a reply text beginning with "2" are what the server returns for this list.
		assertEquals(0, m.arg1);
		assertTrue(((String) m.obj).startsWith("2"));
	}
}
