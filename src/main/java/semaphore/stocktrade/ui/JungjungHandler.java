package semaphore.stocktrade.ui;

import android.content.Intent;

import semaphore.stocktrade.core.OrderType;
import semaphore.stocktrade.core.StockData;

/** Modify and cancel orders: they act on the open order picked from the order list page. */
public class JungjungHandler extends TradeHandler
{
	public JungjungHandler(Intent stockPicker, OrderType orderType)
	{
		super(stockPicker, orderType);
	}

	@Override
	public void processOrder(BaseTradeForm form)
	{
		StockData order = TradeMain.getSelectedStockData();
		if (order == null) {
			selectStock(form);
			return;
		}
		sendOrderRequest(form, order);
	}
}
