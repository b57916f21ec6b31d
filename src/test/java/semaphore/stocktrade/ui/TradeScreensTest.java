/*
 * Robolectric tests of the trade screens on NoServerSession, a session that needs no server and
 * records the last order it is asked to send. Each test constructs the session before building
 * TradeMain or BaseTradeForm, and the screens use the session constructed last, which is why
 * restoreSession constructs an XSession afterwards. order() sets up one account and a selected
 * stock, types the amount and price, presses the order button and leaves the confirmation dialog
 * for the test to accept. The sent OrderArgs then show how the form turned the host's stock and
 * the typed price into code and price.
 */
package semaphore.stocktrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.core.TradePassport;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.hankook.LoginForm;
import semaphore.stocktrade.hankook.XSession;
import semaphore.stocktrade.tradecore.R;

@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest
{
	/** A session with no server: no accounts, empty pages. */
	static class NoServerSession extends TradeSession
	{
		public void doLogin(TradePassport p) {}
		public void doLogout(boolean fire) {}
		public void disconnect() {}
		public boolean isLogedin() { return true; }
		OrderArgs sent;
		OrderType sentType;
		/**
		 * Records instead of sending, so tests can read back what a confirmed order carried.
		 */
		public void sendOrderRequest(OrderArgs args, OrderType type) { sent = args; sentType = type; }
		public TradePassport getPassport() { return null; }
		public List<StockData> search(SearchIntent si, TradeAccount acc) { return new ArrayList<StockData>(); }
		public long queryMaxAmount(OrderArgs args, OrderType type) { return 0; }
		public List<TradeAccount> getAccounts() { return accounts; }
		final List<TradeAccount> accounts = new ArrayList<TradeAccount>();
	}

	/** Puts back the module's own session, which LoginForm takes, in place of the test's. */
	@After
	public void restoreSession()
	{
		new XSession();
	}

	@Test
	public void tradeMainOpensWithTabsAndPages()
	{
		new NoServerSession();
		TradeMain m = Robolectric.buildActivity(TradeMain.class).setup().get();
		ListView handlers = (ListView) m.findViewById(R.id.lstHandlers);
		assertEquals("현금매수", handlers.getAdapter().getItem(0).toString());
		// Each tab click swaps the handler list: 현금매도 heads the sell tab, and the 정정 tab has 3
		// handlers.
		m.findViewById(R.id.tabMaedo).performClick();
		assertEquals("현금매도", handlers.getAdapter().getItem(0).toString());
		m.findViewById(R.id.tabJungjung).performClick();
		assertEquals(3, handlers.getAdapter().getCount());
		// Six search pages are listed.
		assertEquals(6, ((ListView) m.findViewById(R.id.lstPages)).getAdapter().getCount());
	}

	@Test
	public void orderWithEmptyAmountAsksForTheAmount()
	{
		new NoServerSession();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BaseTradeForm.class).putExtra("tab", 0).putExtra("handler", 0);
		BaseTradeForm f = Robolectric.buildActivity(BaseTradeForm.class, it).setup().get();
		// Ordering with the amount field left empty shows a prompt for the amount instead of a
		// confirmation.
		f.findViewById(R.id.btnOrder).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("주문수량을 입력하세요", shadowOf(d).getMessage().toString());
	}

	/** A 현금매수 of the host's stock (as the host passes it: int code and price, or the typed price if not null) on a session with one account. */
	static NoServerSession order(String amount, String price)
	{
		// Points risk.url at port 1 so that the buy's risk lookup does not reach a RiskServer.
		System.setProperty("risk.url", "http://127.0.0.1:1/risk");
		NoServerSession s = new NoServerSession();
		s.accounts.add(new TradeAccount("12345678", "1234567801"));
		s.accounts.get(0).setPlainPassword("0000");
		// The host passes the code as the int 5930 and the price as the int 70000.
		TradeMain.setSelectedStock(new Intent().putExtra("stockCode", 5930).putExtra("companyName", "삼성전자").putExtra("price", 70000));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BaseTradeForm.class).putExtra("tab", 0).putExtra("handler", 0);
		BaseTradeForm f = Robolectric.buildActivity(BaseTradeForm.class, it).setup().get();
		f.edtAmount.setText(amount);
		if (price != null)
			f.edtPrice.setText(price);
		f.findViewById(R.id.btnOrder).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return s;
	}

	@Test
	public void confirmedOrderIsSent()
	{
		NoServerSession s = order("10", null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the confirmation is what calls sendOrderRequest.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("현금매수", s.sentType.getLabel());
		assertEquals(10, s.sent.amount);
		assertEquals(70000, s.sent.price);
		// The int code 5930 arrives padded to six digits.
		assertEquals("005930", s.sent.stockNo);
	}

	@Test
	public void decimalPriceIsSentInHundredths()
	{
		NoServerSession s = order("10", "12.3");
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog shows the typed 12.3 with two decimals, 12.30.
		assertTrue(((TextView) d.findViewById(R.id.txtDialogMsg)).getText().toString().contains("가격: 12.30"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 12.30 is sent in hundredths: 12.30 × 100 = 1230.
		assertEquals(1230, s.sent.price);
	}

	@Test
	public void flaggedOrderIsLoggedAndSentFromLoginMenu()
	{
		// A 2000-share buy is checked before sending, and the result of that check is written to
		// the log under the title 주문 확인.
		order("2000", null);
		// The XSession is put back first, since LoginForm takes the module's own session.
		restoreSession();
		LoginForm login = Robolectric.buildActivity(LoginForm.class,
				new Intent().putExtra("", "host").putExtra("userId", "demo")).create().get();
		// The sendLog menu item shares the log through a chooser wrapping a send intent, with the
		// form's class name as subject.
		shadowOf(login).clickMenuItem(semaphore.stocktrade.hankook.R.id.sendLog);
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(LoginForm.class.getName(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("[WarningChecker] 주문오류체크 결과. title=주문 확인"));
	}
}
