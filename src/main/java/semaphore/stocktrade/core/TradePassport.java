package semaphore.stocktrade.core;

/** The user's login credentials and certificate. */
public interface TradePassport {
	String getUserId();
	int getCertLevel();
	String getSerialNumberHex();
}
