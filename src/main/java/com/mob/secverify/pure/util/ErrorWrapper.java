/*
 * Builds a C_TOKEN_ERR exception whose message appends the operator failure's code and message.
 */
package com.mob.secverify.pure.util;

import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;

public class ErrorWrapper {

    /** Turns an operator failure into the SDK's token error */
    public static VerifyException wrap(VerifyException e) {
        VerifyException error = new VerifyException(VerifyErr.C_TOKEN_ERR.getCode(),
                VerifyErr.C_TOKEN_ERR.getMessage() + ": " + e.getCode() + " " + e.getMessage());
        // Keeps the operator failure reachable through getCause.
        error.initCause(e);
        return error;
    }
}
