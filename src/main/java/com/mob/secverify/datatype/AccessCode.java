package com.mob.secverify.datatype;

/**
 * The number cache's code for this device's number
 */
public class AccessCode {
    private final String securityPhone;
    private final boolean ch;
    private final long expireAt;

    /**
     * @param ch whether the cache holds an operator token for the number, so that verify can use it
     */
    public AccessCode(String securityPhone, boolean ch, long expireAt) {
        this.securityPhone = securityPhone;
        this.ch = ch;
        this.expireAt = expireAt;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public boolean isCh() {
        return ch;
    }

    public long getExpireAt() {
        return expireAt;
    }
}
