package semaphore.stocktrade.hankook.protocol;

public class McaAccountInfo {
    private McaAccountInfo() {
    }
    public static McaAccountInfo create(String userId, String 계좌번호) {
        McaAccountInfo mca = new McaAccountInfo();
        mca.userID = userId;
        mca.accountNo10 = 계좌번호;
        return mca;
    }
    /**
     * Without an account, accountNo10 is a single space, the same as the field default.
     */
    public static McaAccountInfo create(String userId) {
        return create(userId, " ");
    }
    public String userID;
    public String accountNo10 = " ";
}
