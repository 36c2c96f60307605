/*
 * Single eagerly created VerifyLog instance, built with the name SecPure.
 */
package com.mob.secverify.pure.log;

import com.mob.secverify.log.VerifyLog;

public class PureLog extends VerifyLog {
    private static final PureLog instance = new PureLog();

    private PureLog() {
        super("SecPure");
    }

    public static PureLog getInstance() {
        return instance;
    }
}
