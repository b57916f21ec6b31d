package semaphore.stocktrade.core;

/** One order kind of a tab (buy, sell, amend, cancel ...). */
public interface OrderType {
	String getLabel();
	int getTrCode();
	int getCreditType();
	/** Fixed price text shown instead of the price, or null. */
	String getPriceType();
	String getOrderConfirmQuestion();
	boolean isPriceEditable();
	boolean isAmountEditable();
	boolean isCredit();
}
