package semaphore.stocktrade.hankook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): LoginForm launched as the host stock app launches it (after the host's notice check),
 * printing what the screen shows.
 * onStart meets the module's use-period check (TradeApp.swi, message R.string.ew): it finishes and exits; the
 * exit is caught here so that the run can report it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFormStartTest {

	/** The host's part: its notice check, marked finished in the module's preferences, then the launch extras. */
	static Intent hostIntent(boolean withUser) {
		semaphore.stocktrade.TradeApp.getSharedPreferences().edit().putBoolean("noticeChecked", true).commit();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LoginForm.class);
		it.putExtra("", "host"); // the host's own extra, under the name the module computes
		if (withUser)
			it.putExtra("userId", "demo");
		it.putExtra("stockCode", 5930);
		it.putExtra("companyName", "삼성전자");
		it.putExtra("whosecallme", "semaphore.stocktrade");
		it.putExtra("serverAddr", System.getProperty("trade.host", "127.0.0.1"));
		it.putExtra("serverPort", Integer.getInteger("trade.port", 8001));
		return it;
	}

	static void print(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
				+ (((TextView) v).getHint() != null ? " hint=\"" + ((TextView) v).getHint() + "\"" : "") : "";
		if (v.getVisibility() == View.VISIBLE)
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	/** Runs the main looper every 50 ms, at most tries times, until done. */
	static void idleUntil(int tries, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		ActivityController<LoginForm> c = Robolectric.buildActivity(LoginForm.class, hostIntent(true)).create();
		LoginForm form = c.get();
		System.out.println("== host: notice check finished=" + semaphore.stocktrade.TradeApp.isFinishedNoticeCheck());
		TextView version = form.findViewById(R.id.tvVersionName);
		idleUntil(100, () -> version.getText().length() > 0);
		System.out.println("== " + form.getTitle());
		print(form.getWindow().getDecorView(), "");
		assertTrue(version.getText().toString().contains("한국투자증권"));
		assertFalse(form.isFinishing());

		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission p) { }
			@Override public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
		});
		try {
			c.start();
		} finally {
			System.setSecurityManager(null);
		}
		System.out.println("== onStart: use-period check (swi=" + semaphore.stocktrade.TradeApp.swi + "): finishing="
				+ form.isFinishing() + ", exit(" + exit[0] + ")");
		assertTrue(form.isFinishing());
		assertEquals(0, exit[0]);
	}

	@Test
	public void withoutUserIdShowsItsMessageAndCloses() {
		LoginForm form = Robolectric.buildActivity(LoginForm.class, hostIntent(false)).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("증권통에서만 연동됩니다"));
	}

	/** Launched, as Android launches it, without the host's own extra: it closes in onCreate, so onStart never runs. */
	@Test
	public void withoutHostExtraClosesBeforeStart() {
		Intent it = hostIntent(true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.removeExtra("");
		Activity form = ShadowInstrumentation.getInstrumentation().startActivitySync(it);
		assertTrue(form.isFinishing());
	}
}
