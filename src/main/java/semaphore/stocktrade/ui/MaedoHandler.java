package semaphore.stocktrade.ui;

import android.content.Intent;

import semaphore.stocktrade.core.OrderType;

/** Sell and repay orders: the stock is picked from a holdings page. */
public class MaedoHandler extends TradeHandler
{
	public MaedoHandler(Intent stockPicker, OrderType orderType)
	{
		super(stockPicker, orderType);
	}

	@Override
	public void processOrder(BaseTradeForm form)
	{
		sendOrderRequest(form, null);
	}
}
