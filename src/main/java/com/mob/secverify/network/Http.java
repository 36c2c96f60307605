/*
 * Carries every request the SDK makes to its servers and to operator gateways. post builds a JSON
 * body with the app key, the device's ANDROID_ID and any extra fields, sends it and parses the
 * reply. An answer with an "error" member is turned into a VerifyException. error() maps any
 * failure to one VerifyException, so callers hand it straight to onFailure.
 */
package com.mob.secverify.network;

import android.provider.Settings;

import com.mob.MobSDK;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the SDK's servers with the app key and the device, and reads their JSON answer
 */
public class Http {

    /** @param fields names and values to send */
    public static JSONObject post(String url, String... fields) throws Exception {
        // Reading ANDROID_ID uses MobSDK's context, so MobSDK.init must have run before any post.
        JSONObject body = new JSONObject().put("appKey", MobSDK.getAppkey())
                .put("device", Settings.Secure.getString(MobSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        // Fields come in name and value pairs: post(url, "operator", "CMCC") adds operator=CMCC,
        // and an odd count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            body.put(fields[i], fields[i + 1]);
        }
        HttpURLConnection connection = open(url);
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an error HTTP status, getInputStream throws an IOException, which error() later
            // reports as C_NETWORK_ERR.
            JSONObject answer = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            if (answer.has("error")) {
                // The server's own code and message are kept, not one of the VerifyErr codes.
                throw new VerifyException(answer.optInt("code"), answer.optString("error"));
            }
            return answer;
        } finally {
            // The connection is released on every path, including a thrown error answer.
            connection.disconnect();
        }
    }

    static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take at most 5 s and each read at most 10 s; a timeout throws, and
        // error() reports it as a network error.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection;
    }

    /** The server's own error, else the SDK's error for a failed request */
    public static VerifyException error(Exception e) {
        // An error the server sent is passed on unchanged.
        if (e instanceof VerifyException) {
            return (VerifyException) e;
        }
        // The message gets the cause appended, as in "Request to the server failed:
        // java.net.ConnectException: ..." and initCause keeps the original exception for its stack
        // trace.
        VerifyException error = new VerifyException(VerifyErr.C_NETWORK_ERR.getCode(), VerifyErr.C_NETWORK_ERR.getMessage() + ": " + e);
        error.initCause(e);
        return error;
    }
}
