/*
 * Forwards messages to Android's Log under one tag, dropping any message whose level number
 * exceeds the current logLevel. Debug and info go out as Log.i and errors as Log.e.
 */
package semaphore.stocktrade.hankook.common;

import android.util.Log;

public class Mylog {
    public static int errorLevel = 0;
    public static int infoLevel = 1;
    public static int debugLevel = 2;

    /**
     * Shared by all callers, so changing it affects every later log call.
     */
    static int logLevel = infoLevel;
    static String logName = "lcw";

    public static void setLogLevel(int logLevel) {
        Mylog.logLevel = logLevel;
    }

    static void log(int level, Object message) {
        // With the default info level (1), debug messages (2) are dropped until setLogLevel(2) is
        // called.
        if (level > Mylog.logLevel) {
            return;
        }
        if (level == Mylog.debugLevel) {
            Log.i(logName, message.toString());
        } else if (level == Mylog.infoLevel) {
            Log.i(logName, message.toString());
        } else {
            Log.e(logName, message.toString());
        }
    }

    public static void i(Object o) {
    }

    public static void d(Object o) {
        log(Mylog.debugLevel, o);
    }

    public static void e(Object o) {
        log(Mylog.errorLevel, o);
    }

    static String getPair(Object key, Object value) {
        // Formats a pair as key=[value].
        return String.format("%s=[%s]", key, value);
    }

    public static void ii(Object key, Object value) {
    }

    public static void dd(Object key, Object value) {
        d(getPair(key, value));
    }

    public static void ee(Object key, Object value) {
        e(getPair(key, value));
    }
}
