/*
 * A mutable set of order fields. All three constructors go through the seven-argument option
 * constructor. The date form then sets date$, and the amend/cancel form sets orderInfo and leaves
 * option null.
 */
package semaphore.stocktrade.core;

import java.util.HashMap;

import semaphore.stocktrade.ui.TradeHandler;

/** Everything one order request carries. orderInfo is the original order for amend/cancel. */
public class OrderArgs {
	public TradeAccount account;
	public String stockNo;
	public String stockName;
	public int amount;
	public int price;
	public String date$;
	public StockData orderInfo;
	public HashMap<String, String> ext;
	public TradeHandler tradeHandler;
	/**
	 * Set only by a constructor; read through getOption.
	 */
	private OrderOption option;

	public OrderArgs(TradeAccount account, OrderOption option, String stockNo, String stockName, int amount, int price, String date, HashMap<String, String> ext) {
		this(account, option, stockNo, stockName, amount, price, ext);
		this.date$ = date;
	}
	public OrderArgs(TradeAccount account, OrderOption option, String stockNo, String stockName, int amount, int price, HashMap<String, String> ext) {
		this.account = account;
		this.option = option;
		this.stockNo = stockNo;
		this.stockName = stockName;
		this.amount = amount;
		this.price = price;
		this.ext = ext;
	}
	public OrderArgs(TradeAccount account, StockData orderInfo, String stockNo, String stockName, int amount, int price, HashMap<String, String> ext) {
		// The cast selects the OrderOption constructor, because a bare null would match both
		// seven-argument constructors.
		this(account, (OrderOption) null, stockNo, stockName, amount, price, ext);
		this.orderInfo = orderInfo;
	}
	public OrderOption getOption() { return option; }
}
