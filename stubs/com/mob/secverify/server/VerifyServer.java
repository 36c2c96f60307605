// Stand-in for the verification SDK's servers (its configuration, token and number-cache service)
// and for the mobile operator's gateway: a sign-in service that can't be had here. It runs on
// 127.0.0.1 at a free port, and answers from what it is given: the app keys with their config, and
// the phone number that the operator's gateway sees for this device. The SDK reaches it through
// SdkConfig.setServerUrl(getUrl()).
package com.mob.secverify.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VerifyServer {
    /** How long a pre-verify result of the gateway stays valid */
    private static final long PRE_VERIFY_VALIDITY = 2 * 60 * 1000L;
    private final HttpServer server;
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    /** The number cache: each device's masked number, with the operator token of its last verify */
    private final Map<String, JSONObject> numbers = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private volatile String phone;

    public VerifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * @param config "verify" (false refuses verification), "cacheMode", "cacheTtl" (how long an access code
     *               stays valid, in ms) and "operators": {"CMCC": {"appId": ..., "appSecret": ...}, ...}
     */
    public void addApp(String appKey, JSONObject config) {
        apps.put(appKey, config);
    }

    /** The number the operator's gateway sees for this device, or null for none */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** Whether this server made the token, an SDK token or an operator token */
    public boolean issued(String token) {
        return tokens.contains(token);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(),
                    new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            answer = error(6119200, "Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        JSONObject app = apps.get(request.optString("appKey"));
        if (app == null) {
            return error(6119201, "Unknown app key");
        }
        String device = request.optString("device");
        long now = System.currentTimeMillis();
        switch (path) {
            case "/config":
                return new JSONObject(app.toString()).put("gateway", getUrl() + "/gateway");
            case "/token":
                return new JSONObject().put("token", issue());
            case "/cache":
                JSONObject cached = numbers.get(device);
                String wanted = request.optString("securityPhone", null);
                if (cached == null || (wanted != null && !wanted.equals(cached.getString("securityPhone")))) {
                    return error(6119202, "No cached number for this device");
                }
                return new JSONObject(cached.toString()).put("expireAt", now + app.optLong("cacheTtl", 10 * 60 * 1000L));
            case "/gateway/preVerify":
            case "/gateway/verify":
                JSONObject operator = app.getJSONObject("operators").optJSONObject(request.optString("operator"));
                if (operator == null || !operator.optString("appId").equals(request.optString("appId"))
                        || !operator.optString("appSecret").equals(request.optString("appSecret"))) {
                    return error(6119203, "The operator refused the credentials");
                }
                if (phone == null) {
                    return error(6119204, "The operator's gateway sees no number for this device");
                }
                String masked = phone.substring(0, 3) + "****" + phone.substring(7);
                JSONObject number = new JSONObject().put("securityPhone", masked);
                JSONObject known = numbers.get(device);
                if (path.endsWith("/verify")) {
                    numbers.put(device, number.put("opToken", issue()));
                } else if (known == null || !masked.equals(known.getString("securityPhone"))) {
                    numbers.put(device, number);
                }
                return new JSONObject(number.toString()).put("expireAt", now + PRE_VERIFY_VALIDITY);
            default:
                return error(404, "No such service: " + path);
        }
    }

    private String issue() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject(Map.of("code", code, "error", message));
    }
}
