package semaphore.stocktrade.core;

import semaphore.stocktrade.util.Util;

public class StockCodeMng {
	/** "005930" or "A005930" -> 5930; -1 when the code has no number. */
	public static int convertIntStockCode(String code) {
		String n = Util.getOnlyNumberString(code);
		return Util.isEmpty(n) ? -1 : Util.tryParseInt(n, -1);
	}
}
