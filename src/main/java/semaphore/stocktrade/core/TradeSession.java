package semaphore.stocktrade.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;

import java.util.List;

import semaphore.stocktrade.SecureActivity;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.util.Util;

/** The broker session; the instance created last is the one the module uses. */
public abstract class TradeSession {
	private static TradeSession instance;
	public String deviceID;
	private Intent currentSearchIntent;

	protected TradeSession() {
		instance = this;
	}

	public static TradeSession getInstance() { return instance; }

	public void setDeviceID(Context c) {
		deviceID = Util.guardNull(Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public abstract void doLogin(TradePassport p);
	public abstract void doLogout(boolean fire);
	public abstract void disconnect();
	public abstract boolean isLogedin();
	public abstract void sendOrderRequest(OrderArgs args, OrderType type);
	public abstract TradePassport getPassport();
	/** Runs the page's TR and returns its decoded rows (blocking). */
	public abstract List<StockData> search(SearchIntent si, TradeAccount acc) throws Exception;
	/** The largest amount the order can have (blocking). */
	public abstract long queryMaxAmount(OrderArgs args, OrderType type) throws Exception;
	public abstract List<TradeAccount> getAccounts();

	public void setCurrentSearchIntent(Intent si) { currentSearchIntent = si; }
	public Intent getCurrentSearchIntent() { return currentSearchIntent; }

	/** Asks for a password in a dialog and hands it to the activity under the small request code of viewId. */
	public void showSecureKeyboard(final Activity act, final int viewId, boolean numeric, String title) {
		final EditText edt = new EditText(act);
		edt.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(act).setTitle(title).setView(edt)
				.setNegativeButton("취소", null)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						String pwd = edt.getText().toString();
						((SecureActivity) act).handleSecureDataInput(Util.getSmallRequestCode(viewId), pwd, TradeApp.cr.encrypt(pwd));
					}
				}).show();
	}
}
