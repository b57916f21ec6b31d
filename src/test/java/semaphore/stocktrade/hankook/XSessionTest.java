/*
 * Robolectric tests that drive XSession against a local TradeServer seeded from a temporary user
 * file, covering failed logins, placing and cancelling orders, and the search pages. setUp writes
 * a certificate under NPKI/0, writes the user file, starts the server on a free port, points
 * XSession at it and fills the passport with that certificate and its password. tearDown
 * disconnects the session before closing the server. Tests log in through logInWithAccountPassword
 * or doLogin, then use page() and type() to pick search pages and order types by position.
 */
package semaphore.stocktrade.hankook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ksign.securedb.api.SDBCryptoSHA;
import com.lumensoft.ks.KSCertificate;
import com.lumensoft.ks.KSCertificateLoader;
import com.melronex.MelroNexKSI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import semaphore.stocktrade.core.OrderArgs;
import semaphore.stocktrade.core.OrderOption;
import semaphore.stocktrade.core.StockData;
import semaphore.stocktrade.core.TradeAccount;
import semaphore.stocktrade.hankook.protocol.MCAInfo;
import semaphore.stocktrade.ui.TradeMain;
import standin.relay.MakeCert;
import standin.trade.TradeServer;

@RunWith(RobolectricTestRunner.class)
public class XSessionTest {
	TradeServer server;
	XSession session;
	XPassport passport;

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Written to NPKI/0 so that KSCertificateLoader lists it first, which is the entry taken
		// at index 0 below; its subject DN matches the one in the user record.
		MakeCert.make(new File(ctx.getFilesDir(), "NPKI/0"), "CN=tester,O=Test,C=KR", "certpw");
		StringBuffer h = new StringBuffer();
		// h receives the form of account password "0000" produced by CoMakePlnTo84, which goes
		// into the account record; logging in with "0000" matches it and "9999" does not.
		MelroNexKSI.CoMakePlnTo84("0000", h);
		File users = File.createTempFile("users", ".txt");
		// Pipe-separated records: the user (with the SDBCryptoSHA digest of "pw1234" and the
		// certificate DN), one account with 1000000 deposit, and three holdings of 10, 1 and 5
		// shares with their stock names.
		Files.write(users.toPath(), Arrays.asList("user|tester|" + SDBCryptoSHA.DigestSha256("pw1234") + "|CN=tester,O=Test,C=KR|테스터|N",
				"account|tester|1111111101|" + h + "|1000000", "holding|1111111101|005930|현금|10|70000", "stock|005930|삼성전자",
				"holding|1111111101|Q50001|현금|1|5000", "stock|Q50001|비상장주식", "holding|1111111101|000660|현금|5|100000", "stock|000660|SK하이닉스"), StandardCharsets.UTF_8);
		// Port 0 lets the server take a free port, which is read back through getPort.
		server = new TradeServer(0, users).start();
		XSession.setServer("127.0.0.1", server.getPort());
		session = new XSession();
		session.jktDeviceID = "tester";
		passport = new XPassport();
		passport.setUserId("tester", null);
		passport.setUserCert((KSCertificate) KSCertificateLoader.getUserCertificateList(ctx).get(0));
		passport.setCertPassword("certpw", "certpw");
	}

	@After
	public void tearDown() throws Exception {
		session.disconnect();
		server.close();
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		Activity top = Robolectric.buildActivity(Activity.class).setup().get();
		passport.setUserPassword("bad", "bad");
		session.doLogin(passport);
		// doLogin reports through the main looper, so it is idled before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(session.isLogedin());
		// No activity was started, so the failed login stays on the current screen.
		assertNull(shadowOf(top).getNextStartedActivity());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("비밀번호가 일치하지 않습니다. (1회 오류)"));
	}

	@Test
	public void unregisteredCertificateStopsLogin() throws Exception {
		// A second certificate in NPKI/1 whose DN appears in no user record, picked out of the
		// list by its CN.
		MakeCert.make(new File(RuntimeEnvironment.getApplication().getFilesDir(), "NPKI/1"), "CN=other,O=Test,C=KR", "certpw");
		for (Object c : KSCertificateLoader.getUserCertificateList(RuntimeEnvironment.getApplication()))
			if (((KSCertificate) c).getSubjectDn().startsWith("CN=other")) passport.setUserCert((KSCertificate) c);
		passport.setUserPassword("pw1234", "pw1234");
		assertEquals("등록된 공인인증서가 아닙니다.", session.login(passport));
		assertFalse(session.isLogedin());
	}

	/**
	 * Looks up the search page whose table name matches; null if none does.
	 */
	XSearchIntent page(String name) {
		for (XSearchIntent x : XSearchIntent.getSearchItems(RuntimeEnvironment.getApplication(), StockData.class, StockData.class))
			if (x.getTableName().equals(name)) return x;
		return null;
	}

	/**
	 * The order type of handler i in the given tab's handler list.
	 */
	XOrderType type(int tab, int i) {
		return (XOrderType) XOrderType.getTradeHandlers(tab).get(i).getOrderType();
	}

	/** Logs in as tester and returns the first account, with the given account password entered. */
	TradeAccount logInWithAccountPassword(String accountPassword) throws Exception {
		passport.setUserPassword("pw1234", "pw1234");
		assertNull(session.login(passport));
		TradeAccount acc = session.getAccounts().get(0);
		acc.setPlainPassword(accountPassword);
		return acc;
	}

	@Test
	public void ordersRoundTripThroughListsAndDeposit() throws Exception {
		TradeAccount acc = logInWithAccountPassword("0000");
		OrderOption limit = XOrderOption.getOptionList().get(0), market = XOrderOption.getOptionList().get(1);
		// A limit buy of 3 shares at 71000 stays open, so it shows up in the unfilled list with 3
		// remaining.
		MCAInfo r = session.order(new OrderArgs(acc, limit, "005930", "삼성전자", 3, 71000, null), type(TradeMain.getTabIndex_매수(), 0));
		assertTrue(r.msg1, r.msg1.startsWith("주문이 접수되었습니다."));
		List<StockData> open = session.search(page(XSearchIntent.STR_미체결목록), acc);
		assertEquals(1, open.size());
		assertEquals("3", open.get(0).getValue("잔여수량"));

		OrderArgs cancel = new OrderArgs(acc, limit, "005930", "삼성전자", 3, 71000, null);
		// The cancel refers to the open order through orderInfo; it goes through handler 1 of the
		// 정정 tab.
		cancel.orderInfo = open.get(0);
		assertTrue(session.order(cancel, type(TradeMain.getTabIndex_정정(), 1)).isSucc());
		assertEquals(0, session.search(page(XSearchIntent.STR_미체결목록), acc).size());

		r = session.order(new OrderArgs(acc, market, "005930", "삼성전자", 20, 0, null), type(TradeMain.getTabIndex_매도(), 0));
		// 20 shares exceeds the 10 held, and the server reports the 10 in its message.
		assertEquals("주문가능수량을 초과했습니다. (주문가능수량 10주)", r.msg1);
		assertTrue(session.order(new OrderArgs(acc, market, "005930", "삼성전자", 2, 0, null), type(TradeMain.getTabIndex_매도(), 0)).isSucc());
		assertEquals("8", session.search(page(XSearchIntent.STR_보유잔고), acc).get(0).getValue(XSearchIntent.STR_보유수량));
		assertEquals(1, session.search(page(XSearchIntent.STR_체결목록), acc).size());
		// 1000000 + 2 × 70000 from the market sale = 1140000; the cancelled buy leaves the deposit
		// untouched.
		assertEquals(1140000L, Long.parseLong(session.search(page(XSearchIntent.STR_예수금조회), acc).get(0).getValue("01|예수금총액").trim()));
		assertEquals(1, session.search(page(XSearchIntent.STR_거래내역), acc).size());
	}

	@Test
	public void pagesStayAndAnUnlistedHoldingKeepsTheRest() throws Exception {
		// page() must hand back the same object each time.
		assertSame(page(XSearchIntent.STR_보유잔고), page(XSearchIntent.STR_보유잔고));
		List<StockData> rows = session.search(page(XSearchIntent.STR_보유잔고), logInWithAccountPassword("0000"));
		// Holdings come back in file order: 005930, Q50001, 000660.
		assertEquals(3, rows.size());
		// The unlisted Q50001 row carries a message in the order-type column, and the row after it
		// is still returned.
		assertEquals("증권통에서 거래할 수 없는 종목입니다.", rows.get(1).getValue(TradeMain.orderType));
		assertEquals("000660", rows.get(2).getStockNo());
	}

	@Test
	public void wrongAccountPasswordIsRefused() throws Exception {
		// "9999" does not match the "0000" stored for the account, so the order is refused.
		TradeAccount acc = logInWithAccountPassword("9999");
		MCAInfo r = session.order(new OrderArgs(acc, XOrderOption.getOptionList().get(0), "005930", "삼성전자", 1, 70000, null), type(TradeMain.getTabIndex_매수(), 0));
		assertEquals("계좌 비밀번호가 일치하지 않습니다.", r.msg1);
	}
}
