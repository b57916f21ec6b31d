/*
 * Drives a full login on LoginForm's widgets against a TradeServer on a local port, then opens the
 * first order row. setUp writes a certificate and starts the server. The test types the user ID
 * and trade password, picks the certificate through CertListForm, enters its password and presses
 * login. It then waits for TradeMain to be started, builds TradeMain from that intent, and checks
 * that the order form shows the host stock.
 */
package semaphore.stocktrade.hankook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.security.cert.CertListForm;
import semaphore.stocktrade.ui.BaseTradeForm;
import semaphore.stocktrade.ui.TradeMain;
import standin.relay.MakeCert;
import standin.trade.TradeServer;

/**
 * The login job on LoginForm's own widgets, as README's user demo does it against the trade stand-in. LoginForm
 * is created without onStart, so the run begins behind the use-period check.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormLoginTest {
	TradeServer server;

	@Before
	public void setUp() throws Exception {
		// Writes a test certificate with password "certpw" under the app's files directory, where
		// CertListForm finds it as its first entry.
		MakeCert.make(new File(RuntimeEnvironment.getApplication().getFilesDir(), "NPKI/0"), "CN=demo,O=Test,C=KR", "certpw");
		// Port 0 lets the system choose a free port; the test passes the actual port to the form
		// through the "serverPort" extra.
		server = new TradeServer(0, new File("stubs/standin/trade/users.txt")).start();
	}

	@After
	public void tearDown() throws Exception {
		// The session is closed before the server, so the server does not shut down under an open
		// connection.
		TradeSession.getInstance().disconnect();
		server.close();
	}

	static void typeInPasswordDialog(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		// The positive button confirms the dialog, and idling runs its callbacks before the next
		// step.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginOnTheFormOpensTradeMainWithTheHostStock() throws Exception {
		LoginForm form = Robolectric.buildActivity(LoginForm.class,
				LoginFormStartTest.hostIntent(true).putExtra("serverPort", server.getPort())).create().get();
		TextView version = form.findViewById(R.id.tvVersionName);
		// Waits up to 200 × 50 ms, about 10 s, until the form has filled in its version text.
		LoginFormStartTest.idleUntil(200, () -> version.getText().length() > 0);

		((TextView) form.findViewById(R.id.edtUserId)).setText("demo");
		form.findViewById(R.id.pwdTrade).performClick();
		typeInPasswordDialog("demo1234");
		form.findViewById(R.id.pwdCert).performClick();
		// The form asks for a certificate with startActivityForResult; the test runs CertListForm
		// from that intent, clicks the first entry and hands its result code back.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		CertListForm certs = Robolectric.buildActivity(CertListForm.class, pick.intent).setup().get();
		shadowOf((ListView) certs.findViewById(R.id.lstCerts)).performItemClick(0);
		shadowOf(form).receiveResult(pick.intent, shadowOf(certs).getResultCode(), null);
		typeInPasswordDialog("certpw");
		form.findViewById(R.id.btnLogin).performClick();

		Intent[] started = { null };
		// Takes started activities one at a time until TradeMain appears, skipping any other
		// screen started along the way.
		LoginFormStartTest.idleUntil(200, () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(TradeMain.class.getName()))
				started[0] = next;
			return started[0] != null;
		});
		assertNotNull("TradeMain started", started[0]);
		TradeMain main = Robolectric.buildActivity(TradeMain.class, started[0]).setup().get();
		// Row 0 of the default tab, the first tab, opens BaseTradeForm.
		shadowOf((ListView) main.findViewById(R.id.lstHandlers)).performItemClick(0);
		BaseTradeForm order = Robolectric.buildActivity(BaseTradeForm.class, shadowOf(main).getNextStartedActivity()).setup().get();
		System.out.println("== 현금매수 after login");
		LoginFormStartTest.print(order.getWindow().getDecorView(), "");
		// The host's stockCode 5930 is padded to "005930" by TradeMain.setSelectedStock before it
		// is shown with the name.
		assertEquals("삼성전자(005930)", ((TextView) order.findViewById(R.id.txtStock)).getText().toString());
	}
}
