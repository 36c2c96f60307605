package com.mob.secverify.pure.entity;

/**
 * What the app's back end needs to confirm the number: the operator's token and the SDK's token
 */
public class VerifyResult {
    private final String phone;
    private final String opToken;
    private final String operator;
    private String token;

    public VerifyResult(String phone, String opToken, String operator) {
        this.phone = phone;
        this.opToken = opToken;
        this.operator = operator;
    }

    public String getPhone() {
        return phone;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getOperator() {
        return operator;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
