/*
 * Logs at debug and warning levels under one tag and never lets a bad format string throw. The
 * single instance is created by prepare(); getInstance returns null until prepare() has run.
 */
package com.mob.secverify.log;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logs through android.util.Log
 */
public class VerifyLog {
    private static VerifyLog instance;
    private final String tag;

    protected VerifyLog(String tag) {
        this.tag = tag;
    }

    /**
     * Synchronized, so two threads that call prepare together still create only one instance.
     */
    public static synchronized void prepare() {
        if (instance == null) {
            instance = new VerifyLog("SecVerify");
        }
    }

    public static VerifyLog getInstance() {
        return instance;
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void d(Throwable t, String format, Object... args) {
        Log.d(tag, format(format, args), t);
    }

    public void w(Throwable t, String format, Object... args) {
        Log.w(tag, format(format, args), t);
    }

    /** A format with more placeholders than arguments is logged with its arguments beside it */
    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format + " " + Arrays.toString(args);
        }
    }
}
