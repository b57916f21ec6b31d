package semaphore.stocktrade.core;

/** A price/condition option of an order; toString() is its label. */
public interface OrderOption {
	boolean isPriceEditable();
	String getPriceTypeLabel();
}
