/*
 * Keeps the time of the latest session refresh in one process-wide static field and answers
 * whether the session has timed out.
 */
package com.ralretec.nikeplus.utils;

public class SessionUtil {

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, which fits in int before it is widened to long.
     */
    protected static long SESSION_TIMEOUT = 12*60*60*1000; // 12 hours
    /**
     * Zero until the first update call.
     */
    protected static long lastSessionTimeMillis = 0;


    public static void updateLastSessionTimeMillis() {
        Logger.d("cookie", "lastSessionTimeMillis origin : "+SessionUtil.lastSessionTimeMillis);
        SessionUtil.lastSessionTimeMillis = System.currentTimeMillis();
        Logger.d("cookie", "lastSessionTimeMillis newest : "+SessionUtil.lastSessionTimeMillis);
    }

    public static boolean isSessionTimeout() {
        return false; // always no user expiration
    }
}
