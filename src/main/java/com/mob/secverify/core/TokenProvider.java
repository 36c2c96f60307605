/*
 * Gets the SDK's own token from the server and keeps it for later calls. The request runs on the
 * caller's thread, and the callback fires before requestToken returns.
 */
package com.mob.secverify.core;

import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.network.Http;

/**
 * Gets the SDK's own token from the server
 */
public class TokenProvider {
    private volatile String token;

    /**
     * Passing refresh false with a token already held answers at once. Otherwise the method posts
     * to /token, and if that fails the token held before stays.
     */
    public void requestToken(boolean refresh, InternalCallback<String> callback) {
        if (!refresh && token != null) {
            callback.onSuccess(token);
            return;
        }
        try {
            token = Http.post(SdkConfig.getInstance().getServerUrl() + "/token").getString("token");
        } catch (Exception e) {
            callback.onFailure(Http.error(e));
            return;
        }
        callback.onSuccess(token);
    }
}
