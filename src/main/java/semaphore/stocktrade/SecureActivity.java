package semaphore.stocktrade;

import android.app.Activity;

/** An activity that receives what TradeSession.showSecureKeyboard collects. */
public class SecureActivity extends Activity {
	public void handleSecureDataInput(int reqCode, String pwd, String enc) {}
}
