package com.mob.secverify.datatype;

/**
 * The number cache's code for this device's number
 */
public class AccessCode {
    /**
     * Set once in the constructor. The class has no setters, so a code past expireAt has to be
     * replaced by a new AccessCode.
     */
    private final String securityPhone;
    private final boolean hasOpToken;
    private final long expireAt;

    /**
     * @param hasOpToken whether the cache holds an operator token for the number, so that verify can use it
     */
    public AccessCode(String securityPhone, boolean hasOpToken, long expireAt) {
        this.securityPhone = securityPhone;
        this.hasOpToken = hasOpToken;
        this.expireAt = expireAt;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public boolean hasOpToken() {
        return hasOpToken;
    }

    public long getExpireAt() {
        return expireAt;
    }
}
