/*
 * Process-wide holder of the latest pre-verify result and the operator type. The first getInstance
 * loads the result CacheWriter persisted. Setters change only memory, so CacheWriter.write has to
 * be called for a new result to reach disk. Access codes are passed on to AccessCodeStore and are
 * not kept here.
 */
package com.mob.secverify.pure.util;

import com.mob.MobSDK;
import com.mob.secverify.core.AccessCodeStore;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.pure.core.ope.cache.store.CacheWriter;
import com.mob.secverify.pure.entity.PreVerifyResult;

/**
 * The last pre-verify result, starting from the one CacheWriter stored, and the SIM's operator
 */
public class PreVerifyCache {
    private static PreVerifyCache instance;
    /**
     * volatile so a result set on one thread is seen by readers on another without locking.
     */
    private volatile PreVerifyResult preVerifyResult;
    private volatile String operatorType;

    private PreVerifyCache() {
        // MobSDK.getContext() must already return a context when the first getInstance runs.
        preVerifyResult = CacheWriter.getInstance(MobSDK.getContext()).read();
    }

    public static synchronized PreVerifyCache getInstance() {
        if (instance == null) {
            instance = new PreVerifyCache();
        }
        return instance;
    }

    public PreVerifyResult getPreVerifyResult() {
        return preVerifyResult;
    }

    /**
     * Null clears the in-memory result; a later CacheWriter.write then leaves the disk copy as it
     * is.
     */
    public void setPreVerifyResult(PreVerifyResult preVerifyResult) {
        this.preVerifyResult = preVerifyResult;
    }

    /** The access code is kept in AccessCodeStore, where verify reads it */
    public void setAccessCode(AccessCode accessCode) {
        AccessCodeStore.getInstance().setAccessCode(accessCode);
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }
}
