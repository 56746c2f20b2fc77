/*
 * Wraps android.util.Log so debug, info, verbose and warning output passes only while DEBUG is
 * true, while errors are always logged. startProfile records a start time that stopProfile
 * subtracts, so the two must be called in that order and share one static timer.
 */
package com.htc.lib1.duallens;

class Log {

    static String TAG = "Matrix";
    static boolean DEBUG = true;
    static long startTime = 0l;

    public static void d(String tag, String msg) {

        if (DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {

        if (DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {

        if (DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {

        if (DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }

    /**
     * Both profile messages go out at error level.
     */
    public static void startProfile(String TAG, String msg) {

        if (DEBUG) {
            startTime = System.currentTimeMillis();
            android.util.Log.e(TAG, msg);
        }
    }

    public static void stopProfile(String TAG, String msg) {

        if (DEBUG) {
            android.util.Log.e(TAG, msg + (System.currentTimeMillis() - startTime));
        }
    }
}
