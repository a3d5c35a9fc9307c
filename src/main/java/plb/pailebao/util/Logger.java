/*
 * Sends messages to the platform log under one fixed tag; String.valueOf turns a null message into
 * the text null.
 */
package plb.pailebao.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "pailebao";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
