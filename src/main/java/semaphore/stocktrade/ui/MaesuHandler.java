package semaphore.stocktrade.ui;

import semaphore.stocktrade.core.OrderType;

/**
 * 매수 tab orders. The stock is the one the host app passed, so there is no stock picker page;
 * the first argument is the picker page number, which buy orders leave at 0.
 */
public class MaesuHandler extends TradeHandler
{
	public MaesuHandler(int pickerPage, OrderType orderType)
	{
		super(null, orderType);
	}

	@Override
	public void processOrder(BaseTradeForm form)
	{
		sendOrderRequest(form, null);
	}
}
