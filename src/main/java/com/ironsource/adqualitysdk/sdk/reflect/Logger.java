/*
 * Static pass-through to Android's Log at error, debug and info levels, with tag and message
 * passed on unchanged.
 */
package com.ironsource.adqualitysdk.sdk.reflect;

import android.util.Log;

final class Logger {

    private Logger() {
    }

    static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
