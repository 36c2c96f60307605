/*
 * The SDK's internal callback for one result or one VerifyException, called on whichever thread
 * did the work.
 */
package com.mob.secverify.common.callback;

import com.mob.secverify.common.exception.VerifyException;

public interface InternalCallback<T> {
    void onSuccess(T result);

    void onFailure(VerifyException e);
}
