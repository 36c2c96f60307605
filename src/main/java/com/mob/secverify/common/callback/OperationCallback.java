package com.mob.secverify.common.callback;

import com.mob.secverify.common.exception.VerifyException;

/**
 * The app's callback, called on the main thread
 */
public interface OperationCallback<T> {
    void onComplete(T result);

    void onFailure(VerifyException e);
}
