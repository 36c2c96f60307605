/*
 * Interprets a config map. init records whether verification is allowed and passes the cache mode
 * to CacheOAuthManager. parse works out the SIM's operator from its MCC and MNC, records it in
 * PreVerifyCache, and builds a GatewayAuth from the config's credentials for that operator. The
 * result is a two-element array: error first, OperatorAuth second.
 */
package com.mob.secverify.pure.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.login.impl.cache.CacheOAuthManager;
import com.mob.secverify.pure.core.ope.GatewayAuth;
import com.mob.secverify.pure.util.PreVerifyCache;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the config: whether verification is allowed, the cache mode, and the credentials of the SIM's operator
 */
public class ConfigParser {
    /**
     * Starts false, so ErrorChecker.checkConfig reports verification as disabled until init has
     * run once.
     */
    private static volatile boolean verifyEnabled;

    public static void init(HashMap<String, Object> config) {
        // Only an explicit Boolean false disables verification; a missing key or the string
        // "false" leaves it enabled.
        verifyEnabled = !Boolean.FALSE.equals(config.get("verify"));
        Object cacheMode = config.get("cacheMode");
        // A missing or non-numeric cacheMode becomes 0; a number is cut to an int, so 2.7 becomes
        // 2.
        CacheOAuthManager.getInstance().setCacheMode(cacheMode instanceof Number ? ((Number) cacheMode).intValue() : 0);
    }

    public static boolean isVerifyEnabled() {
        return verifyEnabled;
    }

    /** @return the error, or null, and the OperatorAuth of the SIM's operator, or null when the config has none */
    public static Object[] parse(HashMap<String, Object> config) {
        TelephonyManager telephony = (TelephonyManager) MobSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC and MNC as digits, such as 46000, which operatorOf maps to
        // CMCC.
        String operator = operatorOf(telephony.getSimOperator());
        if (operator == null) {
            return new Object[]{new VerifyException(VerifyErr.C_UNSUPPORTED_OPERATOR), null};
        }
        // The operator type is recorded even when the config holds no credentials for it.
        PreVerifyCache.getInstance().setOperatorType(operator);
        Object operators = config.get("operators");
        // Credentials are read only when "operators" is a JSONObject; any other value counts as
        // having none for this operator.
        JSONObject credentials = operators instanceof JSONObject ? ((JSONObject) operators).optJSONObject(operator) : null;
        if (credentials == null) {
            // No error and no auth: the SIM's operator is supported, but the config gives it no
            // credentials.
            return new Object[]{null, null};
        }
        // The gateway base URL is the config's "gateway" value turned into a string; GatewayAuth
        // appends /preVerify or /verify to it.
        return new Object[]{null, new GatewayAuth(operator, credentials.optString("appId"),
                credentials.optString("appSecret"), String.valueOf(config.get("gateway")))};
    }

    /** The operator of a SIM's MCC and MNC */
    private static String operatorOf(String simOperator) {
        if (simOperator == null) {
            return null;
        }
        // Only these MCC and MNC values are recognised; any other, including an empty string,
        // gives null, which parse reports as C_UNSUPPORTED_OPERATOR.
        switch (simOperator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return null;
        }
    }
}
