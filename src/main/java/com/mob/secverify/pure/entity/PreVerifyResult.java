/*
 * Immutable pre-verify outcome: the masked number, the operator and an expiry time in epoch
 * milliseconds.
 */
package com.mob.secverify.pure.entity;

public class PreVerifyResult {
    /** How long a result from the number cache stays valid */
    private static final long VALIDITY = 10 * 60 * 1000L;
    private final String securityPhone;
    private final String operator;
    private final long expireAt;

    public PreVerifyResult(String securityPhone, String operator) {
        // Expiry is now plus VALIDITY (600000 ms); a result created at 1000000 expires at 1600000.
        this(securityPhone, operator, System.currentTimeMillis() + VALIDITY);
    }

    /**
     * CacheWriter.read uses this to keep the stored expiry instead of restarting it.
     */
    public PreVerifyResult(String securityPhone, String operator, long expireAt) {
        this.securityPhone = securityPhone;
        this.operator = operator;
        this.expireAt = expireAt;
    }

    /** The masked number, such as 138****5678 */
    public String getSecurityPhone() {
        return securityPhone;
    }

    public String getOperator() {
        return operator;
    }

    public long getExpireAt() {
        return expireAt;
    }
}
