package com.mob.secverify.util;

import com.mob.secverify.datatype.AccessCode;

public class AccessCodeChecker {

    /** A cached access code past its expiry is stale */
    public static boolean needClean(AccessCode code) {
        return code.getExpireAt() <= System.currentTimeMillis();
    }
}
