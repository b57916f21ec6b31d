package semaphore.stocktrade.hankook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ksign.securedb.api.SDBCryptoSHA;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import semaphore.stocktrade.core.OrderArgs;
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
		MakeCert.make(new File(ctx.getFilesDir(), "NPKI/0"), "CN=tester,O=Test,C=KR", "certpw");
		StringBuffer h = new StringBuffer();
		MelroNexKSI.CoMakePlnTo84("0000", h);
		File users = File.createTempFile("users", ".txt");
		Files.write(users.toPath(), Arrays.asList("user|tester|" + SDBCryptoSHA.DigestSha256("pw1234") + "|CN=tester,O=Test,C=KR|테스터|N",
				"account|tester|1111111101|" + h + "|1000000", "holding|1111111101|005930|현금|10|70000", "stock|005930|삼성전자"), StandardCharsets.UTF_8);
		server = new TradeServer(0, users).start();
		XSession.setServer("127.0.0.1", server.getPort());
		session = new XSession();
		session.jktDeviceID = "tester";
		passport = new XPassport();
		passport.setUserId("tester", null);
		passport.setUserCert((com.lumensoft.ks.KSCertificate) KSCertificateLoader.getUserCertificateList(ctx).get(0));
		passport.setCertPassword("certpw", "certpw");
	}

	@After
	public void tearDown() throws Exception {
		session.disconnect();
		server.close();
	}

	String login(String pwd) throws Exception {
		passport.setUserPassword(pwd, pwd);
		session.doLogin(passport);
		return session.login();
	}

	@Test
	public void loginWithGoodPasswordListsAccounts() throws Exception {
		passport.setUserPassword("pw1234", "pw1234");
		assertNull(session.login());
		assertTrue(session.isLogedin());
		assertEquals("1111111101", session.getAccounts().get(0).getAccNo10());
	}

	@Test
	public void wrongPasswordGivesServerMessage() throws Exception {
		passport.setUserPassword("bad", "bad");
		assertEquals("비밀번호가 일치하지 않습니다. (1회 오류)", session.login());
		assertFalse(session.isLogedin());
	}
}
