/*
 * Holds one process-wide AccessCode, null until set. The field is volatile, so a code stored on
 * one thread is seen by others.
 */
package com.mob.secverify.core;

import com.mob.secverify.datatype.AccessCode;

public class AccessCodeStore {
    private static final AccessCodeStore instance = new AccessCodeStore();
    private volatile AccessCode accessCode;

    public static AccessCodeStore getInstance() {
        return instance;
    }

    public AccessCode getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(AccessCode accessCode) {
        this.accessCode = accessCode;
    }
}
