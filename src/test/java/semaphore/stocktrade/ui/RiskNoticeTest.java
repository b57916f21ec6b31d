/*
 * Tests the cash-buy handler's risk lookup against a local RiskServer loaded with
 * RiskServer.DEFAULT_DATA, reached through the risk.url property. setUp builds an activity, takes
 * the handler labelled 현금매수 from the buy tab and clears earlier dialogs. lookUp sets the handler's
 * private RiskCode by reflection, runs the inner getRiskCode task's doInBackground directly on the
 * test thread, idles the main looper so any dialog it posts is shown, and returns the latest
 * dialog or null.
 */
package semaphore.stocktrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import semaphore.stocktrade.hankook.XOrderType;
import standin.risk.RiskServer;

/** The cash-buy handler's risk lookup against the risk stand-in, set through risk.url. */
@RunWith(RobolectricTestRunner.class)
public class RiskNoticeTest {
	private RiskServer server;
	private TradeHandler cashBuy;

	@Before
	public void setUp() throws Exception {
		server = new RiskServer(0, Paths.get(RiskServer.DEFAULT_DATA));
		System.setProperty("risk.url", "http://127.0.0.1:" + server.getPort() + "/risk");
		Robolectric.buildActivity(Activity.class).setup();
		for (TradeHandler h : XOrderType.getTradeHandlers(TradeMain.getTabIndex_매수()))
			if (h.toString().equals("현금매수"))
				cashBuy = h;
		// Reset so that the latest dialog is null unless the lookup itself shows one, as the
		// unflagged test relies on.
		ShadowAlertDialog.reset();
	}

	@After
	public void tearDown() {
		System.clearProperty("risk.url");
		server.close();
	}

	/** Runs the handler's own lookup task for the code, as _sendOrderRequest sets it for a buy. */
	private AlertDialog lookUp(String code) throws Exception {
		Field f = TradeHandler.class.getDeclaredField("RiskCode");
		f.setAccessible(true);
		f.set(cashBuy, code);
		Class<?> task = Class.forName("semaphore.stocktrade.ui.TradeHandler$getRiskCode");
		Constructor<?> c = task.getDeclaredConstructor(TradeHandler.class);
		c.setAccessible(true);
		Method run = task.getDeclaredMethod("doInBackground", Object[].class);
		run.setAccessible(true);
		// The empty array is cast to Object so that it is passed as the single varargs argument
		// instead of being spread into no arguments.
		run.invoke(c.newInstance(cashBuy), (Object) new Object[0]);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void flaggedStockShowsItsDesignations() throws Exception {
		// The code is given without leading zeros, in the int form; the data file flags it with
		// two designations joined by a comma.
		AlertDialog d = lookUp("35720");
		assertEquals("관리종목, 시장경보종목(투자경고)\n(으)로 지정된 종목입니다. 투자에 유의하시기 바랍니다.",
				shadowOf(d).getMessage().toString());
		assertEquals("투자위험고지", shadowOf(d).getTitle().toString());
	}

	@Test
	public void unflaggedStockShowsNoAlert() throws Exception {
		assertNull(lookUp("5930"));
		// Both an unflagged listed code and an unknown one show no dialog.
		assertNull(lookUp("999"));
	}
}
