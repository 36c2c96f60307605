/*
 * Robolectric tests that drive PureVerifier's preVerify and verify against a local VerifyServer,
 * checking the masked number, operator and tokens they return and the error codes they refuse
 * with. Before each test, start() registers one app key with the server, points SdkConfig at the
 * server's URL, sets a SIM operator, starts MobSDK and empties the shared PreVerifyCache.
 * SdkConfig, MobSDK and PreVerifyCache keep static state across test instances, so a test that
 * changes the key, URL or server phone must reset what it needs. Calls go through await, which
 * pumps the main looper until the callback fires, because results are posted there from background
 * threads.
 */
package com.mob.secverify.pure.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mob.MobSDK;
import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.core.SdkConfig;
import com.mob.secverify.login.LoginType;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.util.PreVerifyCache;
import com.mob.secverify.server.VerifyServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PureVerifierTest {
    /**
     * The server reports this number for the SIM; every assertion expects it masked as the first
     * three digits, four stars and the last four, e.g. 138****5678.
     */
    private static final String PHONE = "13812345678";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance, and so a new verifier, per test, but SdkConfig's per-key config
     * map and PreVerifyCache are static singletons that outlive it.
     */
    private final PureVerifier verifier = new PureVerifier();
    private VerifyServer server;

    @Before
    public void start() throws Exception {
        server = new VerifyServer();
        server.setPhone(PHONE);
        // Mode 0 means no number cache, by CacheOAuthManager's list of modes, so each call goes to
        // the operator side only.
        server.addApp("app-0", config(0, 600000));
        // SdkConfig's singleton keeps the URL from earlier tests, each on its own server port, so
        // it must be set again before any call.
        SdkConfig.getInstance().setServerUrl(server.getUrl());
        // The verifier picks the operator from this SIM operator code; the tests expect it to map
        // to the "CMCC" entry in the config's operators.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        MobSDK.init(app, "app-0");
        // Without this a pre-verify result or access code left by an earlier test would be reused,
        // as aCachedPreVerifyResultIsReused shows it is.
        forgetPreVerify();
    }

    @After
    public void stop() {
        // Stops the server so its port is freed for the next test's server.
        server.stop();
    }

    /**
     * Builds the JSON config the server hands out for an app key: cacheMode picks whether and when
     * the number cache is asked; a cacheTtl of 0 makes a cached access code already stale in
     * verifyTakesACachedAccessCodeUnlessItIsStale.
     */
    private static JSONObject config(int cacheMode, long cacheTtl) throws JSONException {
        return new JSONObject().put("cacheMode", cacheMode).put("cacheTtl", cacheTtl)
                .put("operators", new JSONObject().put("CMCC", new JSONObject().put("appId", "cm-1").put("appSecret", "s-1")));
    }

    /**
     * Clears both halves of the singleton cache, forcing the next preVerify to ask the server
     * again.
     */
    private static void forgetPreVerify() {
        PreVerifyCache.getInstance().setPreVerifyResult(null);
        PreVerifyCache.getInstance().setAccessCode(null);
    }

    /** Calls as the app does, on the main thread, and gives what reached the callback: a result or a VerifyException */
    private <T> Object await(Consumer<OperationCallback<T>> call) throws InterruptedException {
        // Whichever callback runs last sets the value; the test reads it only after the loop.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new OperationCallback<T>() {
            @Override
            public void onComplete(T result) {
                answer.set(result);
            }

            @Override
            public void onFailure(VerifyException e) {
                answer.set(e);
            }
        });
        // At most 1500 rounds of idling the main looper and sleeping 10 ms, about 15 s:
        // Robolectric runs posted callbacks only when the looper is idled. If nothing arrives this
        // returns null, and the callers then fail on it.
        for (int i = 0; i < 1500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    private String preVerifiedPhone() throws InterruptedException {
        // The explicit type witness lets the method reference verifier::preVerify match
        // Consumer<OperationCallback<T>>.
        return ((PreVerifyResult) this.<PreVerifyResult>await(verifier::preVerify)).getSecurityPhone();
    }

    private VerifyResult verify() throws InterruptedException {
        return (VerifyResult) this.<VerifyResult>await(verifier::verify);
    }

    private int errorCode(Consumer<OperationCallback<PreVerifyResult>> call) throws InterruptedException {
        // A success instead of a failure makes this cast throw ClassCastException, which fails the
        // test.
        return ((VerifyException) await(call)).getCode();
    }

    @Test
    public void preVerifyGivesTheMaskedNumberOfTheSimsOperator() throws Exception {
        // With the SIM set in start(), pre-verify gives the masked number and the operator name.
        PreVerifyResult result = (PreVerifyResult) this.<PreVerifyResult>await(verifier::preVerify);
        assertEquals("138****5678", result.getSecurityPhone());
        assertEquals("CMCC", result.getOperator());
    }

    @Test
    public void verifyGivesTheNumberAndTheOperatorsAndTheSdksTokens() throws Exception {
        VerifyResult result = verify();
        assertEquals("138****5678", result.getPhone());
        assertEquals("CMCC", result.getOperator());
        // issued asks the server whether it handed out this token, for both the operator's token
        // and the SDK's token.
        assertTrue(server.issued(result.getOpToken()));
        assertTrue(server.issued(result.getToken()));
    }

    @Test
    public void isRefusedWhenNotStartedUnknownDisabledOrOffline() throws Exception {
        // An empty key makes MobSDK.isMob false, and the call is refused with 6119100 before any
        // request.
        MobSDK.init(app, "");
        assertEquals(6119100, errorCode(verifier::preVerify));
        MobSDK.init(app, "unknown-app");
        // A key the server has no config for gives 6119201.
        assertEquals(6119201, errorCode(verifier::preVerify));
        // An app whose config has verify set to false gives 6119105.
        server.addApp("app-off", config(0, 600000).put("verify", false));
        MobSDK.init(app, "app-off");
        assertEquals(6119105, errorCode(verifier::preVerify));
        // With no active network the code is 6119104, even though the key is still app-off.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(6119104, errorCode(verifier::preVerify));
    }

    @Test
    public void configFallsBackToTheLastFetchedWhenTheServerIsDown() throws Exception {
        // This call fetches app-0's config and SdkConfig stores it under the current key.
        assertEquals("138****5678", preVerifiedPhone());
        // Without clearing, the second call would just reuse the cached pre-verify result and
        // never need the config.
        forgetPreVerify();
        // A server started and stopped at once gives a URL nobody listens on, so fetching the
        // config fails and the stored one is used.
        VerifyServer down = new VerifyServer();
        down.stop();
        SdkConfig.getInstance().setServerUrl(down.getUrl());
        assertEquals("138****5678", preVerifiedPhone());
    }

    @Test
    public void timesOutWhenTheServerDoesNotAnswer() throws Exception {
        // The socket accepts connections, with a backlog of 10, but never answers, so the request
        // hangs instead of failing.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            SdkConfig.getInstance().setServerUrl("http://127.0.0.1:" + silent.getLocalPort());
            AtomicReference<VerifyException> error = new AtomicReference<>();
            verifier.preVerify(new OperationCallback<PreVerifyResult>() {
                @Override
                public void onComplete(PreVerifyResult result) {
                }

                @Override
                public void onFailure(VerifyException e) {
                    error.set(e);
                }
            });
            // Advances the main looper's clock by the 5000 ms pre-login timeout so the timeout
            // fires; the next idle runs the failure posted by it, with code 6119106.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoginType.PRELOGIN.getTimeout()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(6119106, error.get().getCode());
        }
    }

    @Test
    public void aCachedPreVerifyResultIsReused() throws Exception {
        assertEquals("138****5678", preVerifiedPhone());
        // The server now reports another number, yet the second call still gives the old one, so
        // it came from PreVerifyCache and not the server.
        server.setPhone("13900001111");
        assertEquals("138****5678", preVerifiedPhone());
    }

    @Test
    public void cacheModesTakeTheNumberCacheFirstOrWhenTheOperatorFails() throws Exception {
        // Mode 1 asks the number cache first; mode 3 asks the operator and the cache only when
        // that fails.
        server.addApp("app-1", config(1, 600000));
        server.addApp("app-3", config(3, 600000));
        MobSDK.init(app, "app-1");
        // Verifying first leaves this device's number in the server's number cache.
        verify();
        forgetPreVerify();
        // With no phone the operator side fails, so only the number cache can supply 138****5678.
        server.setPhone(null);
        assertEquals("138****5678", preVerifiedPhone());

        // Under mode 3 the failing operator falls back to the cache, giving the same number.
        MobSDK.init(app, "app-3");
        forgetPreVerify();
        assertEquals("138****5678", preVerifiedPhone());
    }

    @Test
    public void verifyTakesACachedAccessCodeUnlessItIsStale() throws Exception {
        server.addApp("app-1", config(1, 600000));
        server.addApp("app-stale", config(1, 0));
        MobSDK.init(app, "app-1");
        // Keeps the operator token from a real verify to compare with the one the cache hands
        // back.
        String cachedOpToken = verify().getOpToken();
        forgetPreVerify();
        // This pre-verify under mode 1 fetches the access code, with its operator token, into
        // PreVerifyCache.
        preVerifiedPhone();
        server.setPhone(null);
        // The operator now fails, so verify succeeding with the same operator token shows it used
        // the cached access code; the SDK token is still issued.
        VerifyResult cached = verify();
        assertEquals(cachedOpToken, cached.getOpToken());
        assertTrue(server.issued(cached.getToken()));

        server.setPhone(PHONE);
        // A TTL of 0 gives an access code whose expireAt is not after now, so
        // AccessCodeChecker.needClean marks it stale and verify asks the operator for a new token.
        MobSDK.init(app, "app-stale");
        forgetPreVerify();
        preVerifiedPhone();
        VerifyResult fresh = verify();
        assertNotEquals(cachedOpToken, fresh.getOpToken());
        assertTrue(server.issued(fresh.getOpToken()));
    }
}
