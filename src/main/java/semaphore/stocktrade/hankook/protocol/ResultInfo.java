/*
 * Pairs a success flag with a message; isScc reports the flag and isFail its negation.
 */
package semaphore.stocktrade.hankook.protocol;

public class ResultInfo {
    boolean result;
    String message;


    public ResultInfo(boolean result, String message) {
        this.result = result;
        this.message = message;
    }


    public boolean isScc() {
        return result;
    }

    public boolean isFail() {
        return !result;
    }

    public String getMsg() {
        return message;
    }
}
