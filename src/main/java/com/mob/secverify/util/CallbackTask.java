/*
 * Arms a main-looper timer on construction. After the LoginType's timeout the timer marks the task
 * timed out and reports C_TIMEOUT to the callback. finish cancels the timer if it has not fired
 * yet.
 */
package com.mob.secverify.util;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.login.LoginType;

/**
 * Reports a timeout failure to its callback when it is not finished within its LoginType's time
 */
public class CallbackTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout;
    /**
     * volatile because it is set on the main thread and may be read from any thread calling
     * isTimedOut.
     */
    private volatile boolean timedOut;

    public CallbackTask(final InternalCallback<?> callback, LoginType type) {
        timeout = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                // Runs on the main thread, whatever thread built the task.
                callback.onFailure(new VerifyException(VerifyErr.C_TIMEOUT));
            }
        };
        handler.postDelayed(timeout, type.getTimeout());
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public void finish() {
        // After the timer has fired this has no effect, and timedOut stays true.
        handler.removeCallbacks(timeout);
    }
}
