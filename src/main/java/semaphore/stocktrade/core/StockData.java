package semaphore.stocktrade.core;

import java.util.HashMap;

import semaphore.stocktrade.util.Util;

/** One decoded result row: the stock number, the TR it came from, its name and its columns. */
public class StockData {
	private final String stockNo;
	private final String trCode;
	private final String name;
	private final HashMap<String, String> values;

	public StockData(String stockNo, String trCode, String name, HashMap<String, String> values) {
		this.stockNo = stockNo;
		this.trCode = trCode;
		this.name = name;
		this.values = values == null ? new HashMap<String, String>() : values;
	}
	public String getStockNo() { return stockNo; }
	public String getTrCode() { return trCode; }
	public String getValue(String key) { return values.get(key); }
	/** The column as an int (commas ignored), or def when missing or not a number. */
	public int getIntValue(String key, int def) {
		String v = values.get(key);
		return v == null ? def : Util.tryParseInt(v.replace(",", "").trim(), def);
	}
	@Override
	public String toString() { return name; }
}
