/*
 * Turns Message objects into on-screen feedback for one Activity: alerts, confirms, progress
 * dialogs, toasts, and screen changes such as going to the main or login screen. handleMessage is
 * the entry point. Code 4 only hides the progress dialog. Every other code first clears the
 * progress dialog and toast, then goes through processMsg, which casts msg.obj to the argument
 * layout that code expects and calls a show method. The fields hold the dialogs and toast
 * currently tracked, so later messages can dismiss or check them, and reset clears them after a
 * failed attempt.
 */
package semaphore.stocktrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.ui.TradeMain;
import semaphore.stocktrade.util.Util;

public class AppHandler extends Handler {
	/**
	 * All dialogs, toasts and intents are built against this Activity; it is set only by the
	 * constructor.
	 */
	private Activity topActivity;
	private ProgressDialog progressDlg;
	/**
	 * Last toast shown by code 1; dismisDialogues cancels it before each message other than 4, so
	 * a new message replaces it instead of queueing behind it.
	 */
	private Toast notify;
	/**
	 * Set only by showAlert; processMsg checks it so that a progress request (code 2) is ignored
	 * while this alert is still showing.
	 */
	private AlertDialog alert;
	/**
	 * Shared by every confirm variant, and each new confirm overwrites it; only the button-text
	 * and custom-alert variants dismiss the previous one first.
	 */
	private AlertDialog confirmAlert;

	protected AppHandler(Activity act) {
		topActivity = act;
	}

	public final Activity getActivity() {
		return topActivity;
	}

	// 다이얼로그를 취소하는 공통 리스너입니다.
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// cancel() rather than dismiss() so that the dialog's OnCancelListener runs; this is
			// how showProgress and the confirms pass a 취소 press to their cancel callbacks.
			dialog.cancel();
		}
	};

	@Override
	public void handleMessage(Message msg) {
		// Holding the handler's monitor is required for the wait() calls below, and it also lets
		// only one message at a time run through this block.
		synchronized (this) {
			// Code 4 returns without cancelling the toast, so it can follow a notification without
			// erasing it.
			if (msg.what == 4) { // hide progress
				if (progressDlg != null) {
					try {
						progressDlg.dismiss();
					} catch (Exception e) {
						Log.e("lcw", "AppHandler, progressDlg.dismiss fail=" + e.getMessage());
					}
				}
			} else {
				dismisDialogues(); // 나타나 있는 메세지를 다 지우고 시작합니다.
				if (topActivity == null) {
					try {
						// Waits 500 ms once for an Activity to be present and drops the message if
						// there is still none.
						wait(500);
						if (topActivity == null) {
							return;
						}
					} catch (Exception e) {
						return;
					}
				}
				// retry up to three times when showing the message fails
				for (int i = 0; i < 3; i++) {
					try {
						processMsg(msg);
					} catch (Exception e) {
						// On failure the references are dropped, not dismissed, and after 100 ms
						// the same message is tried again; two failures then a success show it on
						// the third pass, while three failures drop it.
						reset();
						Log.e("lcw", topActivity.toString(), e);
						try {
							wait(100);
							continue;
						} catch (Exception ex) {
							return;
						}
					}
					// Reached only when processMsg returned normally, so it ends the retries.
					break;
				}
			}
		}
	}

	/**
	 * Only the progress dialog and toast are closed here, while alert and confirmAlert stay on
	 * screen; any exception is swallowed so handleMessage always goes on to process the message.
	 */
	private void dismisDialogues() {
		try {
			if (progressDlg != null) {
				try {
					progressDlg.dismiss();
				} catch (Exception e) {
					Log.e("lcw", "AppHandler, dismisDialogues fail=" + e.getMessage());
				}
			}
			if (notify != null)
				notify.cancel();
		} catch (Exception ex) {
			return;
		}
	}

	private String stringOf(Object obj) {
		if (obj == null)
			return null;
		return obj.toString();
	}

	// 화면에 표시하는 모든 메세지의 수신처입니다.
	private void processMsg(Message message) {
		// A wrong obj type or a short array throws here, and handleMessage catches that and
		// retries; unknown codes, including 4, fall to default and do nothing.
		switch (message.what) {
		case 0: { // show alert
			// obj is a String array of {title, message}.
			String[] args = (String[]) message.obj;
			showAlert(args[0], args[1]);
			break;
		}
		case 2: { // show progress
			// skip while an alert is showing
			if (alert != null && alert.isShowing())
				return;
			Object[] args = (Object[]) message.obj;
			// obj is {title, message, cancel listener}, and the listener decides whether the
			// dialog gets a 취소 button.
			showProgress((String) args[0], (String) args[1], (DialogInterface.OnCancelListener) args[2]);
			break;
		}
		case 1: { // quick notification
			// Any object's toString is shown, so a null obj throws NullPointerException and goes
			// through the retry path.
			notify = Toast.makeText(topActivity, message.obj.toString(), Toast.LENGTH_LONG);
			notify.show();
			break;
		}
		case 6: { // show confirm
			Object[] args = (Object[]) message.obj;
			// args[3] is a Boolean unboxed into noCancel, so a null there throws
			// NullPointerException.
			showConfirm((String)args[0], (String) args[1], (TradeApp.ConfirmListener) args[2], (Boolean)args[3]);
			break;
		}
		case 401: { // show confirm with hyperlink
			Object[] args = (Object[]) message.obj;
			// args[4] is the link URL and args[5] is its display text.
			showConfirmWithHyperlink((String)args[0], (String) args[1], (TradeApp.ConfirmListener) args[2], (Boolean)args[3], (String)args[4], (String)args[5]);
			break;
		}
		case 413: { // show confirm with button text
			Object[] args = (Object[]) message.obj;
			// The order is title, message, positive listener, negative click listener, cancel
			// listener, positive label, negative label.
			showConfirmWidthBtnText((String)args[0], (String) args[1], (TradeApp.ConfirmListener) args[2], (DialogInterface.OnClickListener) args[3], (DialogInterface.OnCancelListener) args[4],
														  (String)args[5], (String)args[6]);
			break;
		}
		case 11: { // show custom alert dialog
			Object[] args = (Object[]) message.obj;
			// The order is title, view, confirm listener, cancel click, ok click, ok label, cancel
			// label.
			showCustomAlertDialog((String)args[0], (View) args[1], (TradeApp.ConfirmListener) args[2], (DialogInterface.OnClickListener) args[3], (DialogInterface.OnClickListener) args[4], (String)args[5], (String)args[6]);
			break;
		}
		
		case 415: { // show custom confirm
			Object[] args = (Object[]) message.obj;
			// Five spannable sections come first, then the listener, noCancel and style; code 416
			// adds two button labels at args[8] and args[9].
			showConfirmCustom((SpannableStringBuilder)args[0], (SpannableStringBuilder)args[1], (SpannableStringBuilder)args[2], (SpannableStringBuilder)args[3], (SpannableStringBuilder)args[4], (TradeApp.ConfirmListener)args[5], ((Boolean)args[6]).booleanValue(), ((Integer)args[7]).intValue());
			break;
		}
		case 416: { // show custom confirm with button texts
			Object[] args = (Object[]) message.obj;
			showConfirmCustom((SpannableStringBuilder)args[0], (SpannableStringBuilder)args[1], (SpannableStringBuilder)args[2], (SpannableStringBuilder)args[3], (SpannableStringBuilder)args[4], (TradeApp.ConfirmListener)args[5], ((Boolean)args[6]).booleanValue(), ((Integer)args[7]).intValue(), (String)args[8], (String)args[9]);
			break;
		}
		
		case 10: { // show confirm with custom view
			Object[] args = (Object[]) message.obj;
			// args[2] is a layout resource id that is inflated as the dialog body.
			showConfirmCustomView((String)args[0], (String)args[1], (Integer)args[2], (TradeApp.ConfirmListener)args[3], (Boolean)args[4]);
			break;
		}

		case 3: { // go to main
			Intent intent = new Intent(topActivity.getApplication(), TradeMain.class);
			topActivity.startActivity(intent);
			// The current Activity is finished after starting TradeMain only when it is an
			// instance of the login Activity class; any other Activity stays below the main
			// screen.
			if (TradeApp.getInstance().getLoginActivity().isInstance(topActivity)) {
				Log.d("lcw", "AppHandler, processMsg, finish LoginForm");
				topActivity.finish();
			}
			break;
		}
		case 7: { // show login
			Intent intent = new Intent(topActivity.getApplication(), TradeApp.getInstance().getLoginActivity());
			topActivity.startActivity(intent);
			Log.d("lcw", "AppHandler, processMsg, finish SHOW_LOGIN");
			// Unlike code 3, the current Activity is always finished after login is started.
			topActivity.finish();
			break;
		}
		case 9: { // start the given activity
			Intent intent = (Intent) message.obj;
			topActivity.startActivity(intent);
			break;
		}
		case 8: { // close application
			// This only closes connections through TradeApp, and no Activity is finished here.
			TradeApp.getInstance().closeConnections();
			break;
		}
		case 98: { // close activity
			topActivity.finish();
			break;
		}
		case 99: { // reopen connection
			// Connections are not requested again while the login Activity is the current one.
			if (!TradeApp.getInstance().getLoginActivity().isInstance(topActivity)) {
				TradeApp.getInstance().requestConnections();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A non-null cancel listener disables back-cancel and adds a 취소 button, whose cancelListener
	 * calls cancel() and so reaches that listener. With null, back cancels the dialog and there is
	 * no button.
	 */
	private void showProgress(String title, String msg, final DialogInterface.OnCancelListener cancel) {
		progressDlg = new ProgressDialog(topActivity);
		progressDlg.setCancelable(cancel == null);
		if (cancel != null) {
			progressDlg.setButton("취소", cancelListener);
		}
		progressDlg.setTitle(title);
		progressDlg.setMessage(msg);
		progressDlg.setOnCancelListener(cancel);
		progressDlg.show();
	}

	/**
	 * Drops the references without dismissing anything, so the next attempt creates fresh dialogs.
	 */
	private void reset() {
		progressDlg = null;
		notify = null;
		alert = null;
		confirmAlert = null;
	}
	
	/**
	 * cl is used as the click, cancel and dismiss listener. A cancel also dismisses, so cl can be
	 * told of one close twice. When noCancel is true there is no cancel button and back
	 * is disabled, so only "확인" closes it.
	 */
	private void showConfirm(String title, String msg, TradeApp.ConfirmListener cl, boolean noCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);

		if (noCancel == false) {
			// Its cancelListener calls cancel(), which reaches cl through the cancel listener set
			// below, and the dismiss that follows reaches cl a second time.
			builder.setMessage("").setCancelable(true).setNegativeButton("취소", cancelListener);
		}
		confirmAlert = builder.create();
		// The button and listeners are set on the created dialog, so cl is registered for click,
		// cancel and dismiss on one object.
		confirmAlert.setButton(AlertDialog.BUTTON_POSITIVE, "확인", cl);
		confirmAlert.setOnCancelListener(cl);
		confirmAlert.setOnDismissListener(cl);
		if (title != null) {
			confirmAlert.setTitle(title);
		}
		if(noCancel == true){
			confirmAlert.setCancelable(false);
		}
		confirmAlert.setMessage(msg);
		
		try {
			// If this handler already runs on the UI thread, the runnable executes at once and its
			// exceptions reach these catches; otherwise show() runs later, outside them.
			topActivity.runOnUiThread(new Runnable() {
				public void run() {
					confirmAlert.show();
				}
			});
		} catch (WindowManager.BadTokenException e) {
			Log.e("lcw", "WindowManager.BadTokenException e = " + e.getMessage());
		} catch (Exception e) {
			Log.e("lcw", "showConfirm Exception e = " + e.getMessage());
		}
	}
	
	/**
	 * An empty or null negative label leaves out the negative button. Any confirm still held in
	 * confirmAlert is dismissed before it is replaced. No dismiss listener is set, and a cancel
	 * listener is set only when one is given.
	 */
	private void showConfirmWidthBtnText(String title, String msg, TradeApp.ConfirmListener cl, DialogInterface.OnClickListener cancel, DialogInterface.OnCancelListener cancelCl, String positiveBtnText, String negativeBtnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);

		if (!TextUtils.isEmpty(negativeBtnText)) {
			builder.setMessage("").setCancelable(true).setNegativeButton(negativeBtnText, cancel);
		}
		if (confirmAlert != null) {
			confirmAlert.dismiss();
		}
		confirmAlert = builder.create();
		confirmAlert.setButton(AlertDialog.BUTTON_POSITIVE, positiveBtnText, cl);
		if (cancelCl != null) {
			confirmAlert.setOnCancelListener(cancelCl);
		}
		if (title != null) {
			confirmAlert.setTitle(title);
		}
		confirmAlert.setMessage(msg);
		
		try {
			topActivity.runOnUiThread(new Runnable() {
				public void run() {
					confirmAlert.show();
				}
			});
		} catch (WindowManager.BadTokenException e) {
			Log.e("lcw", "WindowManager.BadTokenException e = " + e.getMessage());
		} catch (Exception e) {
			Log.e("lcw", "showConfirm Exception e = " + e.getMessage());
		}
	}
	
	/**
	 * Both buttons are set on the builder with the given click listeners, and no cancel or dismiss
	 * listener is set. show() is called directly on the current thread, with no runOnUiThread as
	 * showConfirm uses.
	 */
	private void showCustomAlertDialog(String title, View view, TradeApp.ConfirmListener cl, DialogInterface.OnClickListener cancelCl, DialogInterface.OnClickListener okCl, String okBtnText, String cancelBtnText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);

		if (null != view) {
			builder.setView(view);
		}
		
		if (title != null) {
			builder.setTitle(title);
		}
		
		builder.setPositiveButton(okBtnText, okCl);
		builder.setNegativeButton(cancelBtnText, cancelCl);
		if (confirmAlert != null) {
			confirmAlert.dismiss();
		}
		confirmAlert = builder.create();
		
		try {
			confirmAlert.show();
		} catch (WindowManager.BadTokenException e) {
			Log.e("lcw", "WindowManager.BadTokenException e = " + e.getMessage());
		} catch (Exception e) {
			Log.e("lcw", "showCustomAlertDialog Exception e = " + e.getMessage());
		}
	}

	/**
	 * The 확인 button only dismisses, so nothing is reported back to the sender; the dialog is kept
	 * in alert so code 2 can see it is showing.
	 */
	private void showAlert(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		builder.setMessage("").setCancelable(true).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert = builder.create();
		if (title != null) {
			alert.setTitle(title);
		}
		alert.setMessage(msg);
		alert.show();
	}

	private void showConfirmCustomView(String title, String msg, int viewId, TradeApp.ConfirmListener cl, boolean noCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		LayoutInflater inflater = LayoutInflater.from(topActivity);
		View view = inflater.inflate(viewId, null);
		if (noCancel == false) {
			builder.setCancelable(true).setNegativeButton("취소", cancelListener);
		}
		builder.setView(view);
		
		confirmAlert = builder.create();
		// setView with zero spacing on the created dialog places the inflated layout with no
		// spacing around it.
		confirmAlert.setView(view, 0, 0, 0, 0);
		
		TradeApp.ConfirmListener cf = new TradeApp.ConfirmListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		// Without a caller listener, one that only dismisses on click is used, so 확인 still closes
		// the dialog.
		if (null == cl) {
			cl = cf;
		}
		confirmAlert.setButton(AlertDialog.BUTTON_POSITIVE, "확인", cl);
		confirmAlert.setOnCancelListener(cl);
		confirmAlert.setOnDismissListener(cl);
		
		confirmAlert.show();
	}

	/**
	 * Fills the customalert layout with up to five text sections. Each section is shown only when
	 * non-null and non-empty, and hidden with GONE otherwise, so empty sections take no space.
	 */
	private void showConfirmCustom(SpannableStringBuilder title, SpannableStringBuilder topmsg, SpannableStringBuilder msg, SpannableStringBuilder tailmsg, SpannableStringBuilder bottommsg, TradeApp.ConfirmListener cl, boolean noCancel, int Style) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		LayoutInflater inflater = LayoutInflater.from(topActivity);
		View view = inflater.inflate(R.layout.customalert, null);
		
		LinearLayout llDialogContents = (LinearLayout) view.findViewById(R.id.llDialogContents);
		
		// background color by dialog style
		if (Style == 5) {
			llDialogContents.setBackgroundColor(-3640286);
		} else if (Style == 6) {
			llDialogContents.setBackgroundColor(-6345684);
		} else {
			// Styles other than 5 and 6, including 0, use this third color.
			llDialogContents.setBackgroundColor(-16777216);
		}
		
		// title
		TextView tvTitle = ((TextView)view.findViewById(R.id.txtDialogTitle));
		if (null != title && !Util.isEmpty(title.toString())) {
			// append adds to any text the layout already gives the view rather than replacing it.
			tvTitle.append(title);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		
		// top msg
		TextView tvTopMsg = ((TextView)view.findViewById(R.id.txtDialogTopMsg));
		if (null != topmsg && !Util.isEmpty(topmsg.toString())) {
			tvTopMsg.append(topmsg);
			tvTopMsg.setVisibility(View.VISIBLE);
		} else {
			tvTopMsg.setVisibility(View.GONE);
		}
		
		
		
		// msg
		LinearLayout llMsg = ((LinearLayout)view.findViewById(R.id.llDialogMsg));
		TextView tvMsg = ((TextView)view.findViewById(R.id.txtDialogMsg));
		if (null != msg && !Util.isEmpty(msg.toString())) {
			tvMsg.append(msg);
			tvMsg.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
		} else {
			// When the main message is empty, its whole container is hidden, not only the text
			// view.
			llMsg.setVisibility(View.GONE);
		}
		
		// tail msg
		TextView tvTailMsg = ((TextView)view.findViewById(R.id.txtDialogTailMsg));
		if (null != tailmsg && !Util.isEmpty(tailmsg.toString())) {
			tvTailMsg.append(tailmsg);
			tvTailMsg.setVisibility(View.VISIBLE);
		} else {
			tvTailMsg.setVisibility(View.GONE);
		}
		
		// sub msg 
		LinearLayout llSubMsg = ((LinearLayout)view.findViewById(R.id.llSubMsg));
		if (null != bottommsg && !Util.isEmpty(bottommsg.toString())) {
			llSubMsg.setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.txtDialogSubMsg)).append(bottommsg);
		} else {
			llSubMsg.setVisibility(View.GONE);
		}
		
		// With noCancel true, only the positive button closes the dialog and back is
		// disabled.
		if (noCancel == false) {
			builder.setCancelable(true).setNegativeButton("취소", cancelListener);
		}
		
		builder.setView(view);
		
		confirmAlert = builder.create();
		confirmAlert.setView(view, 0, 0, 0, 0);
		
		TradeApp.ConfirmListener cf = new TradeApp.ConfirmListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		if (null == cl) {
			cl = cf;
		}
		
		confirmAlert.setButton(AlertDialog.BUTTON_POSITIVE, "확인", cl);
		confirmAlert.setOnCancelListener(cl);
		confirmAlert.setOnDismissListener(cl);
		
		confirmAlert.show();
	}
	
	/**
	 * This works like the other overload, except that btnOk and btnCancel label the buttons
	 * instead of 확인 and 취소.
	 */
	private void showConfirmCustom(SpannableStringBuilder title, SpannableStringBuilder topmsg, SpannableStringBuilder msg, SpannableStringBuilder tailmsg, SpannableStringBuilder bottommsg, TradeApp.ConfirmListener cl, boolean noCancel, int Style, String btnOk, String btnCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
		LayoutInflater inflater = LayoutInflater.from(topActivity);
		View view = inflater.inflate(R.layout.customalert, null);
		
		LinearLayout llDialogContents = (LinearLayout) view.findViewById(R.id.llDialogContents);
		
		// background color by dialog style
		if (Style == 5) {
			llDialogContents.setBackgroundColor(-3640286);
		} else if (Style == 6) {
			llDialogContents.setBackgroundColor(-6345684);
		} else {
			llDialogContents.setBackgroundColor(-16777216);
		}
		
		// title
		TextView tvTitle = ((TextView)view.findViewById(R.id.txtDialogTitle));
		if (null != title && !Util.isEmpty(title.toString())) {
			tvTitle.append(title);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}
		
		// top msg
		TextView tvTopMsg = ((TextView)view.findViewById(R.id.txtDialogTopMsg));
		if (null != topmsg && !Util.isEmpty(topmsg.toString())) {
			tvTopMsg.append(topmsg);
			tvTopMsg.setVisibility(View.VISIBLE);
		} else {
			tvTopMsg.setVisibility(View.GONE);
		}
		
		
		
		// msg
		LinearLayout llMsg = ((LinearLayout)view.findViewById(R.id.llDialogMsg));
		TextView tvMsg = ((TextView)view.findViewById(R.id.txtDialogMsg));
		if (null != msg && !Util.isEmpty(msg.toString())) {
			tvMsg.append(msg);
			tvMsg.setVisibility(View.VISIBLE);
			llMsg.setVisibility(View.VISIBLE);
		} else {
			llMsg.setVisibility(View.GONE);
		}
		
		// tail msg
		TextView tvTailMsg = ((TextView)view.findViewById(R.id.txtDialogTailMsg));
		if (null != tailmsg && !Util.isEmpty(tailmsg.toString())) {
			tvTailMsg.append(tailmsg);
			tvTailMsg.setVisibility(View.VISIBLE);
		} else {
			tvTailMsg.setVisibility(View.GONE);
		}
		
		// sub msg 
		LinearLayout llSubMsg = ((LinearLayout)view.findViewById(R.id.llSubMsg));
		if (null != bottommsg && !Util.isEmpty(bottommsg.toString())) {
			llSubMsg.setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.txtDialogSubMsg)).append(bottommsg);
		} else {
			llSubMsg.setVisibility(View.GONE);
		}
		
		if (noCancel == false) {
			// btnCancel is used only when noCancel is false.
			builder.setCancelable(true).setNegativeButton(btnCancel, cancelListener);
		}
		
		builder.setView(view);
		
		confirmAlert = builder.create();
		confirmAlert.setView(view, 0, 0, 0, 0);
		
		TradeApp.ConfirmListener cf = new TradeApp.ConfirmListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		
		if (null == cl) {
			cl = cf;
		}
		
		confirmAlert.setButton(AlertDialog.BUTTON_POSITIVE, btnOk, cl);
		confirmAlert.setOnCancelListener(cl);
		confirmAlert.setOnDismissListener(cl);
		
		confirmAlert.show();
	}

	/**
	 * An empty or null message shows nothing and leaves confirmAlert unchanged; show() is called
	 * on the current thread.
	 */
	public void showConfirmWithHyperlink(String title, String msg, TradeApp.ConfirmListener cl, boolean noCancel, String hyperlink, String linkDisplayMsg) {
		if (Util.isEmpty(msg)) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);

		if (noCancel == false) {
			builder.setMessage("").setCancelable(true).setNegativeButton("취소", cancelListener);
		}
		confirmAlert = builder.create();
		confirmAlert.setButton(AlertDialog.BUTTON_POSITIVE, "확인", cl);
		confirmAlert.setOnCancelListener(cl);
		confirmAlert.setOnDismissListener(cl);

		if (title != null) {
			confirmAlert.setTitle(title);
		}
		if (null != hyperlink) {
			// Messages are cut only when a link is shown; a 200-character message becomes its
			// first 160 characters plus "...", 163 in all.
			if (msg.length() > 160) { // show first 160 characters
				msg = Util.trySubstring(msg, 0 , 160) + "...";
			}

			// The display text falls back to the URL when linkDisplayMsg is empty; Html.fromHtml
			// turns the anchor into a link span, and LinkMovementMethod makes it tappable.
			String linkText = "<a href=\"" + hyperlink + "\">" + (Util.isEmpty(linkDisplayMsg) ? hyperlink : linkDisplayMsg) + "</a>";
			TextView openLinkTV = new TextView(topActivity);
			openLinkTV.setGravity(Gravity.CENTER);
			openLinkTV.setTextSize(20F);
			openLinkTV.setPadding(3, 0, 3, 10);
			openLinkTV.setText(Html.fromHtml(linkText));
			openLinkTV.setMovementMethod(LinkMovementMethod.getInstance());
			
			// The centred link view is added below the message as the dialog's custom view.
			confirmAlert.setView(openLinkTV);
		}
		// When noCancel is true, no cancel button is added and back is disabled.
		if(noCancel == true){
			confirmAlert.setCancelable(false);
		}
		confirmAlert.setMessage(msg);
		confirmAlert.show();
	}

}
