/*
 * Tests, under Robolectric, how TradeApp shows alerts, confirmations and custom dialogs and calls
 * their listeners. It also tests that a message is dropped when there is no top activity, that
 * ZCrypto round-trips a text, and that swi starts at 0. Each dialog test idles the main looper
 * after the call, so that the posted dialog work runs before the test looks for the dialog.
 */
package semaphore.stocktrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.ZCrypto;

@RunWith(RobolectricTestRunner.class)
public class TradeAppTest {
	@Test
	public void alertReachesTopActivity() {
		// A plain activity is set up first so that a window exists for the alert to appear in.
		Robolectric.buildActivity(Activity.class).setup();
		TradeApp.showAlert("주문", "주문수량을 입력하세요");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("주문수량을 입력하세요", shadowOf(d).getMessage().toString());
	}

	@Test
	public void customConfirmShowsSectionsAndCallsListener() {
		Robolectric.buildActivity(Activity.class).setup();
		final int[] clicked = { 0 };
		TradeApp.showConfirmCustom(new SpannableStringBuilder("주문 확인"), null, new SpannableStringBuilder("금액이 큽니다"),
				null, new SpannableStringBuilder("수량 10주"), new TradeApp.ConfirmListener() {
					public void onClick(DialogInterface dialog, int which) { clicked[0]++; }
				});
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("주문 확인", ((TextView) d.findViewById(R.id.txtDialogTitle)).getText().toString());
		// The confirmation was given null for its second argument, and its top-message view is
		// expected to be hidden.
		assertEquals(View.GONE, d.findViewById(R.id.txtDialogTopMsg).getVisibility());
		assertEquals("수량 10주", ((TextView) d.findViewById(R.id.txtDialogSubMsg)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked[0]);
	}

	@Test
	public void customAlertButtonsCallTheirOwnListeners() {
		Robolectric.buildActivity(Activity.class).setup();
		final StringBuilder clicked = new StringBuilder();
		DialogInterface.OnClickListener cancel = (dialog, which) -> clicked.append("cancel ");
		DialogInterface.OnClickListener ok = (dialog, which) -> clicked.append("ok ");
		// The array holds the cancel listener before the ok listener, and a positive-button press
		// must reach only the ok listener.
		TradeApp.post(11, new Object[] { "인증서", null, null, cancel, ok, "확인", "취소" });
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ok ", clicked.toString());
	}

	@Test
	public void noActivityDropsMessage() {
		// Clearing the top activity means showNotify has nowhere to show, so no dialog may exist
		// afterwards.
		TradeApp.setTop(null);
		TradeApp.showNotify("x");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cryptoRoundTripsOnlyWithItsKey() {
		ZCrypto a = new ZCrypto("k1");
		String enc = a.encrypt("비밀1234");
		assertNotEquals("비밀1234", enc);
		assertEquals("비밀1234", a.decrypt(enc));
		// A key made from different text must not decrypt the text and gives "".
		assertEquals("", new ZCrypto("k2").decrypt(enc));
		assertEquals("", a.decrypt(""));
	}

	@Test
	public void swiIsUnset() {
		assertEquals(0, TradeApp.swi);
	}
}
