package com.mob.secverify.pure.core.ope;

import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;

/**
 * Asks a mobile operator for the device's masked number and for its token
 */
public abstract class OperatorAuth {

    public abstract void preVerify(InternalCallback<PreVerifyResult> callback);

    public abstract void verify(InternalCallback<VerifyResult> callback);
}
