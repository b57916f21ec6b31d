package semaphore.stocktrade.core;

import android.text.SpannableStringBuilder;

import semaphore.stocktrade.ui.BaseTradeForm;
import semaphore.stocktrade.util.Util;

/**
 * Checks an order for an unusually large value before it is sent. An order worth at least
 * WARN_VALUE asks for confirmation (log type 5); one worth at least SUSPEND_VALUE, or for more
 * than MAX_AMOUNT shares, is stopped (log type 6, forced suspension). The result stays in the
 * static fields until the next check.
 */
public class WarningChecker {
	public static final String LOGPRE = "[WarningChecker] ";
	public static long WARN_VALUE = 100000000L;
	public static long SUSPEND_VALUE = 5000000000L;
	public static int MAX_AMOUNT = 5000000;
	private static boolean enabled = true;

	public static SpannableStringBuilder title, msg, ref;
	public static int logType;
	private static boolean forceSuspend;

	public static boolean isEnabled() { return enabled; }
	public static boolean isForceSuspend() { return forceSuspend; }

	/** side: 0 buy, 1 sell. A market-price order (price not editable) is checked on its amount only. True when a warning applies. */
	public static boolean check(int amount, int price, int side, boolean priceEditable) {
		long value = priceEditable ? (long) amount * price : 0;
		String what = side == 0 ? "매수" : "매도";
		forceSuspend = value >= SUSPEND_VALUE || amount > MAX_AMOUNT;
		if (forceSuspend) {
			logType = 6;
			set("주문 제한", what + " 주문금액(수량)이 한도를 넘어 주문할 수 없습니다.", value, amount);
			return true;
		}
		if (value >= WARN_VALUE) {
			logType = 5;
			set("주문 확인", what + " 주문금액이 큽니다. 그대로 주문하시겠습니까?", value, amount);
			return true;
		}
		logType = 0;
		title = msg = ref = null;
		return false;
	}

	private static void set(String t, String m, long value, int amount) {
		title = new SpannableStringBuilder(t);
		msg = new SpannableStringBuilder(m);
		ref = new SpannableStringBuilder("수량 " + amount + "주" + (value > 0 ? ", 금액 " + value + "원" : ""));
	}

	/** The order waiting for the user's answer to the warning. */
	public static class Order {
		public static BaseTradeForm form;
		public static OrderArgs orderArgs;
		public static String orderOption;
		public static int amount, price;
		public static boolean isFloatPrice;

		public static void set(BaseTradeForm f, OrderArgs args, String option, int a, int p, boolean floatPrice) {
			form = f;
			orderArgs = args;
			orderOption = Util.guardNull(option);
			amount = a;
			price = p;
			isFloatPrice = floatPrice;
		}
	}
}
