/*
 * Shows one check box bound to the saveUserId flag in TradeApp's shared preferences. The box is
 * checked when the key is absent, and each change is written back as soon as it happens.
 */
package semaphore.stocktrade.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.tradecore.R;

/** Settings: whether LoginForm keeps the user id ("saveUserId" in TradeApp's preferences). */
public class Preferences extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		CheckBox chk = (CheckBox) findViewById(R.id.chkPrefSaveId);
		chk.setChecked(TradeApp.getSharedPreferences().getBoolean("saveUserId", true));
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton b, boolean checked) {
				// commit writes the change synchronously, so the new value is stored before this
				// listener returns.
				TradeApp.getSharedPreferences().edit().putBoolean("saveUserId", checked).commit();
			}
		});
	}
}
