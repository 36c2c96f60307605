/*
 * Reaches an operator's gateway with the credentials the config gives for the SIM's operator, and
 * turns its answers into PreVerifyResult and VerifyResult. Both calls post synchronously on the
 * caller's thread and report through the callback. The operator name comes from the config, not
 * from the gateway's answer.
 */
package com.mob.secverify.pure.core.ope;

import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.network.Http;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;

import org.json.JSONObject;

/**
 * The operator's gateway, reached with the credentials the config gives for the SIM's operator
 */
public class GatewayAuth extends OperatorAuth {
    private final String operator;
    private final String appId;
    private final String appSecret;
    private final String gateway;

    public GatewayAuth(String operator, String appId, String appSecret, String gateway) {
        this.operator = operator;
        this.appId = appId;
        this.appSecret = appSecret;
        this.gateway = gateway;
    }

    @Override
    public void preVerify(InternalCallback<PreVerifyResult> callback) {
        JSONObject answer;
        try {
            answer = request("/preVerify");
        } catch (Exception e) {
            callback.onFailure(Http.error(e));
            return;
        }
        // A missing securityPhone becomes an empty string and a missing expireAt becomes 0,
        // through optString and optLong.
        callback.onSuccess(new PreVerifyResult(answer.optString("securityPhone"), operator, answer.optLong("expireAt")));
    }

    @Override
    public void verify(InternalCallback<VerifyResult> callback) {
        JSONObject answer;
        try {
            answer = request("/verify");
        } catch (Exception e) {
            callback.onFailure(Http.error(e));
            return;
        }
        // VerifyResult gets the number, the operator token and the operator; the token is empty
        // when the gateway sends none.
        callback.onSuccess(new VerifyResult(answer.optString("securityPhone"), answer.optString("opToken"), operator));
    }

    /**
     * Every request sends the operator, appId and appSecret as fields, in addition to the app key
     * and device that Http.post adds.
     */
    private JSONObject request(String path) throws Exception {
        return Http.post(gateway + path, "operator", operator, "appId", appId, "appSecret", appSecret);
    }
}
