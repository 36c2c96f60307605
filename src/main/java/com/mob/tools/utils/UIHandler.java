package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback on the main thread
 */
public class UIHandler {

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        // Each call makes a new Handler, and the callback runs later on the main looper, never
        // inside this call.
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
