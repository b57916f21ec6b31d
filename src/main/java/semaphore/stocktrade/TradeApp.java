/*
 * Lifecycle callbacks keep the current top activity and an AppHandler bound to it. The static
 * show*, goMain and sendLogFile calls turn into numbered messages for that handler, with their
 * arguments packed into arrays. The other static helpers use the instance stored in onCreate, so
 * they need onCreate to have run. Settings live in private preferences named "stocktrade", and log
 * lines are appended to a file in the files directory.
 */
package semaphore.stocktrade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import semaphore.stocktrade.util.ZCrypto;

/** The module's Application: tracks the top activity and turns show* calls into AppHandler messages. */
public class TradeApp extends Application {
	/** Click, cancel and dismiss listener of a confirm dialog; only onClick must be written. */
	public interface ConfirmListener extends DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
		/**
		 * With these defaults only onClick stays abstract, so a lambda can serve as the listener.
		 */
		default void onCancel(DialogInterface dialog) {}
		default void onDismiss(DialogInterface dialog) {}
	}

	public static boolean DEBUG = false;
	public static boolean DEBUG_DUMP = false;
	public static String AgentName = "hankook";
	public static String ClientIP = "";
	public static String PublicIP = "";
	public static String callerPackageName = "";
	/**
	 * Shared cipher; TradeSession.showSecureKeyboard uses it to encrypt each typed password.
	 */
	public static ZCrypto cr = new ZCrypto("semaphore.stocktrade");
	public static int swi;

	private static final String LOG_FILE = "stocktrade.log";
	private static TradeApp instance;
	private static Activity topActivity;
	private static AppHandler handler;

	public static TradeApp getInstance() { return instance; }
	public static Activity getTopActivity() { return topActivity; }

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Both created and resumed set the top, so the handler follows whichever activity came
		// forward last. Destroyed clears it only when that activity is the current top, so
		// destroying a background activity keeps the handler.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { setTop(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) { setTop(a); }
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) { if (a == topActivity) setTop(null); }
		});
	}

	static synchronized void setTop(Activity a) {
		// When the same activity resumes again, its handler is kept; a new AppHandler is built
		// only for a different activity or when none exists. Null clears both fields, and post
		// then drops messages.
		if (a == topActivity && handler != null) return;
		topActivity = a;
		handler = a == null ? null : new AppHandler(a);
	}

	public Class<?> getLoginActivity() { return null; }
	public void requestConnections() {}
	public void closeConnections() {}

	/** Reads the host's launch extras; true when the app can go on. */
	public boolean initAppInfo(Activity a) {
		String caller = a.getIntent().getStringExtra("whosecallme");
		if (caller != null) callerPackageName = caller;
		return true;
	}

	public static SharedPreferences getSharedPreferences() {
		return instance.getSharedPreferences("stocktrade", Context.MODE_PRIVATE);
	}

	/** Key for the stored secrets of one broker, bound to this install. */
	public static String getTK(String broker) {
		// The tk value is a random UUID made on first use and saved with commit, so every later
		// call returns the same suffix, e.g. broker "X" gives "X" plus that UUID text.
		SharedPreferences p = getSharedPreferences();
		String k = p.getString("tk", null);
		if (k == null) {
			k = java.util.UUID.randomUUID().toString();
			p.edit().putString("tk", k).commit();
		}
		return broker + k;
	}

	public static boolean isFinishedNoticeCheck() {
		return getSharedPreferences().getBoolean("noticeChecked", false);
	}

	/** Keeps the line, with the time, in the module's log file under the files directory, and in logcat. */
	public static void slog(String tag, String msg) {
		Log.i("stocktrade", tag + msg);
		// Tag and message are joined without a separator, so a tag such as WarningChecker.LOGPRE
		// carries its own trailing space.
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()) + " " + tag + msg + "\n";
		// MODE_APPEND adds to the file, which is opened and closed on each call; a write failure
		// is only reported to logcat.
		try (FileOutputStream out = instance.openFileOutput(LOG_FILE, MODE_APPEND)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Log.e("stocktrade", "slog", e);
		}
	}

	/** Hands the log file's text to the phone's mail/share apps, with from in the subject. */
	public static void sendLogFile(String from) {
		File f = new File(instance.getFilesDir(), LOG_FILE);
		// A missing file has length 0 and its open fails, so it ends in the same "no log" notice
		// as an empty file.
		byte[] text = new byte[(int) f.length()];
		try (FileInputStream in = new FileInputStream(f)) {
			new DataInputStream(in).readFully(text);
		} catch (IOException e) {
			text = new byte[0];
		}
		if (text.length == 0) {
			showNotify("보낼 로그가 없습니다.");
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, from).putExtra(Intent.EXTRA_TEXT, new String(text, StandardCharsets.UTF_8));
		post(9, Intent.createChooser(send, "로그 보내기"));
	}

	static boolean post(int what, Object obj) {
		// Copied into a local so that a concurrent setTop(null) cannot null it between the check
		// and the send. With no top activity the message is dropped, not queued, and false is
		// returned.
		AppHandler h = handler;
		if (h == null) {
			Log.e("stocktrade", "no activity for message " + what);
			return false;
		}
		return h.sendMessage(Message.obtain(h, what, obj));
	}

	/**
	 * Message codes are 0 alert, 1 notify, 2 progress, 3 main, 6 confirm, 9 share chooser, and
	 * 415/416 custom confirm. The handler must unpack each array in the order built here.
	 */
	public static void showAlert(String title, String msg) { post(0, new String[] { title, msg }); }
	public static void showNotify(String msg) { post(1, msg); }
	public static void showProgress(String title, String msg, DialogInterface.OnCancelListener cancel) {
		post(2, new Object[] { title, msg, cancel });
	}
	public static void goMain() { post(3, null); }
	public static void showConfirm(String title, String msg, ConfirmListener cl) {
		post(6, new Object[] { title, msg, cl, Boolean.FALSE });
	}
	public static void showConfirmCustom(SpannableStringBuilder title, SpannableStringBuilder topmsg, SpannableStringBuilder msg,
			SpannableStringBuilder tailmsg, SpannableStringBuilder bottommsg, ConfirmListener cl, boolean noCancel, int style) {
		post(415, new Object[] { title, topmsg, msg, tailmsg, bottommsg, cl, noCancel, style });
	}
	public static void showConfirmCustom(SpannableStringBuilder title, SpannableStringBuilder topmsg, SpannableStringBuilder msg,
			SpannableStringBuilder tailmsg, SpannableStringBuilder bottommsg, ConfirmListener cl) {
		// This short form allows cancelling and uses style 0.
		showConfirmCustom(title, topmsg, msg, tailmsg, bottommsg, cl, false, 0);
	}
	public static void showConfirmCustomAndBtnText(SpannableStringBuilder title, SpannableStringBuilder topmsg, SpannableStringBuilder msg,
			SpannableStringBuilder tailmsg, SpannableStringBuilder bottommsg, ConfirmListener cl, boolean noCancel, int style, String ok, String cancel) {
		post(416, new Object[] { title, topmsg, msg, tailmsg, bottommsg, cl, noCancel, style, ok, cancel });
	}
}
