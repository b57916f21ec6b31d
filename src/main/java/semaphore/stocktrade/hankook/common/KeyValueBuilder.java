/*
 * Accumulates text as CRLF-terminated lines, writing each key-value pair as key=[value] and each
 * single value as is.
 */
package semaphore.stocktrade.hankook.common;

public class KeyValueBuilder {
    String text = "";

    // [], 로 감싸서 key,value 출력한다.
    public void add(Object key, Object value) {
        text += String.format("%s=[%s]\r\n", key.toString(), value.toString());
    }

    public void add(Object v) {
        text += v.toString() + "\r\n";
    }

    public String toString() {
        return text;
    }
}
