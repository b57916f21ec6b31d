package semaphore.stocktrade.core;

/** A trading account; the plain password is the one the user typed for it. */
public class TradeAccount {
	private final String accountNo;
	private final String accNo10;
	private String plainPassword = "";

	public TradeAccount(String accountNo, String accNo10) {
		this.accountNo = accountNo;
		this.accNo10 = accNo10;
	}
	public String getAccountNo() { return accountNo; }
	public String getAccNo10() { return accNo10; }
	public String getPlainPassword() { return plainPassword; }
	public void setPlainPassword(String p) { plainPassword = p == null ? "" : p; }
	@Override
	public String toString() { return accNo10 == null ? accountNo : accNo10; }
}
