package com.mob.secverify.login.impl.cache;

import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.core.SdkConfig;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.network.Http;

import org.json.JSONObject;

/**
 * Asks the SDK's number cache for this device's access code, and keeps its operator token and number.
 * The cache mode, from the config: -1 or 0 no cache; 1 cache, then operator; 2 operator, then cache;
 * 3 operator, cache when it fails; 4 operator, then cache, and cache when it fails
 */
public class CacheOAuthManager {
    private static final CacheOAuthManager instance = new CacheOAuthManager();
    private volatile int cacheMode;
    private volatile String opToken;
    private volatile String securityPhone;

    public static CacheOAuthManager getInstance() {
        return instance;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    /** @param securityPhone the masked number the cached one must match, or null for any */
    public void fetchAccessCode(String securityPhone, InternalCallback<AccessCode> callback) {
        JSONObject answer;
        try {
            answer = Http.post(SdkConfig.getInstance().getServerUrl() + "/cache", "securityPhone", securityPhone);
        } catch (Exception e) {
            callback.onFailure(Http.error(e));
            return;
        }
        opToken = answer.optString("opToken", null);
        this.securityPhone = answer.optString("securityPhone");
        callback.onSuccess(new AccessCode(this.securityPhone, opToken != null, answer.optLong("expireAt")));
    }
}
