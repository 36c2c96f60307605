/*
 * Lists each error the SDK itself raises, with its numeric code and an English message.
 * VerifyException copies both into each exception it builds. Server errors carry their own codes
 * instead.
 */
package com.mob.secverify.common.exception;

public enum VerifyErr {
    C_SDK_NOT_INIT(6119100, "SDK not started: call MobSDK.init with the app key"),
    C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR(6119102, "Failed to obtain the operator configuration"),
    C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR(6119103, "Failed to obtain the operator access token"),
    C_NO_NETWORK(6119104, "No network connected"),
    C_VERIFY_DISABLED(6119105, "Verification is not allowed by the configuration"),
    C_TIMEOUT(6119106, "Timed out"),
    C_UNSUPPORTED_OPERATOR(6119107, "No SIM of a supported operator"),
    C_NETWORK_ERR(6119108, "Request to the server failed"),
    C_TOKEN_ERR(6119109, "Failed to obtain the token");

    private final int code;
    private final String message;

    /**
     * The code and message are fixed per constant and read only through the getters.
     */
    VerifyErr(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
