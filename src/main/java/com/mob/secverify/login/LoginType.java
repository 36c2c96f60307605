package com.mob.secverify.login;

/**
 * What a call does, and how long it may take
 */
public enum LoginType {
    PRELOGIN(5000), LOGIN(8000);

    private final long timeout;

    LoginType(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }
}
