/*
 * Binds the shared Application to this broker's login form and session. initAppInfo hands the
 * launch server to XSession. requestConnections opens the default SiseConnection and asks an
 * existing XSession to reconnect. closeConnections closes SiseConnection and logs out and
 * disconnects whatever session exists.
 */
package semaphore.stocktrade.hankook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.SiseConnection;

/**
 * The broker module's Application. The trade server is the one the host app names in the launch
 * extras serverAddr/serverPort.
 */
public class XApp extends TradeApp {
	public static String INU_UID = "";
	public static boolean finishedStockClient = false;
	public static boolean isLoginFormRequired = false;
	public static boolean isStageServerMode = false;
	public static Context loginFormContext;
	public static String macAddress = "000000000000";
	public static String macAddress_myMq = "020000000000";
	// test login (debug builds only); null keeps the normal login path
	public static String testUserID = null;
	public static String testUserPass = null;
	public static String testUserDN = null;
	public static String testCertPass = null;

	@Override
	public Class<?> getLoginActivity() {
		return LoginForm.class;
	}

	@Override
	public boolean initAppInfo(Activity a) {
		if (!super.initAppInfo(a))
			return false;
		Intent it = a.getIntent();
		// The server changes only when serverAddr is present. A missing serverPort arrives as 0,
		// which XSession.connect rejects.
		if (it != null && it.getStringExtra("serverAddr") != null)
			XSession.setServer(it.getStringExtra("serverAddr"), it.getIntExtra("serverPort", 0));
		return true;
	}

	@Override
	public void requestConnections() {
		SiseConnection.openDefault();
		TradeSession s = TradeSession.getInstance();
		// instanceof also skips the case where no session has been created yet.
		if (s instanceof XSession)
			((XSession) s).reconnect();
	}

	@Override
	public void closeConnections() {
		SiseConnection.closeDefault();
		TradeSession s = TradeSession.getInstance();
		if (s != null) {
			// false leaves the socket to the disconnect call that follows.
			s.doLogout(false);
			s.disconnect();
		}
	}
}
