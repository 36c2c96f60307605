/*
 * Returns the VerifyException that should stop a verification call, or null to let it proceed.
 * checkSdkState must come before checkNetwork, because checkNetwork uses MobSDK's context without
 * a null check. checkConfig reads the flag that ConfigParser.init sets from the last config
 * parsed.
 */
package com.mob.secverify.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.pure.core.ConfigParser;

/**
 * Each check gives the error that stops a call, or null
 */
public class ErrorChecker {

    public static VerifyException checkSdkState() {
        // TextUtils.isEmpty treats both a null and an empty app key as not initialised.
        if (MobSDK.getContext() == null || TextUtils.isEmpty(MobSDK.getAppkey())) {
            return new VerifyException(VerifyErr.C_SDK_NOT_INIT);
        }
        return null;
    }

    public static VerifyException checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) MobSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // An active network that is still connecting counts as no network.
        return network != null && network.isConnected() ? null : new VerifyException(VerifyErr.C_NO_NETWORK);
    }

    public static VerifyException checkConfig() {
        return ConfigParser.isVerifyEnabled() ? null : new VerifyException(VerifyErr.C_VERIFY_DISABLED);
    }
}
