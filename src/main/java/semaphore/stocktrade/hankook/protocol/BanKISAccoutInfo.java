/*
 * Holds one account's identifiers. Both constructors store the account number, the product code
 * and their concatenation; the three-argument form also keeps 개설조직번호.
 */
package semaphore.stocktrade.hankook.protocol;

public class BanKISAccoutInfo {
    public BanKISAccoutInfo(String 계좌번호, String 상품코드) {
        this.accNo10 = 계좌번호 + 상품코드;
        this.accNo = 계좌번호;
        this.productNo = 상품코드;
    }
    public BanKISAccoutInfo(String 계좌번호, String 상품코드, String 개설조직번호) {
        this.accNo10 = 계좌번호 + 상품코드;
        this.accNo = 계좌번호;
        this.productNo = 상품코드;
        this.개설조직번호 = 개설조직번호;
    }
    // 계좌번호 + 상품코드
    private String accNo10;
    private String accNo;

    public String getAccountNo() {
        return accNo;
    }

    public String getAccountProductNo() {
        return productNo;
    }

    private String productNo;

    public String getAccNo10() {
        return accNo10;
    }

    /**
     * Set only by the three-argument constructor; with the two-argument one it stays null.
     */
    private String 개설조직번호;
    public String get개설조직번호() {
        return 개설조직번호;
    }
}
