/*
 * Runs phone-number pre-verification and verification without a UI. Each public entry checks the
 * SDK state and the network, warms up the network, and wraps the caller's callback in an internal
 * one tied to a CallbackTask. It then starts a LoginTask that loads, parses and checks the config.
 * Pre-verification comes either from the carrier through OperatorAuth or from the
 * CacheOAuthManager access-code cache, and the cache mode, read at each step, decides the order
 * and the fallbacks. A successful verification always ends in attachToken, and the task fields and
 * the preVerifySucceeded flag are shared between the background callbacks and the UIHandler
 * messages that deliver results.
 */
package com.mob.secverify.pure.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.util.AccessCodeChecker;
import com.mob.secverify.util.CallbackTask;
import com.mob.secverify.util.ConfigCache;
import com.mob.secverify.util.StatusRecorder;
import com.mob.secverify.common.ErrorChecker;
import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.core.AccessCodeStore;
import com.mob.secverify.core.SdkConfig;
import com.mob.secverify.core.TokenProvider;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.log.LogScene;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.login.LoginType;
import com.mob.secverify.login.LoginTask;
import com.mob.secverify.login.impl.cache.CacheOAuthManager;
import com.mob.secverify.network.NetworkWarmup;
import com.mob.secverify.pure.util.ErrorWrapper;
import com.mob.secverify.pure.util.PreVerifyCache;
import com.mob.secverify.pure.core.ope.OperatorAuth;
import com.mob.secverify.pure.core.ope.cache.store.CacheWriter;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.log.PureLog;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs pre-verification and verification without a UI
 *
 */
public class PureVerifier {
    /**
     * Created once in the constructor and used by attachToken to request the token that is set on
     * every successful VerifyResult.
     */
    private final TokenProvider tokenProvider;
    /**
     * Set true when carrier pre-verification succeeds and false when it fails. After a timeout,
     * the public preVerify failure handler reads it inside a UIHandler message to decide whether a
     * cached result can still be delivered. It is volatile because it is written on callback
     * threads and read in that message.
     */
    private volatile boolean preVerifySucceeded = false;
    /**
     * Starts true and is overwritten from MobSDK.isMob() on a background thread that each
     * constructor call starts. Because it is static, every new PureVerifier refreshes it for all
     * instances.
     */
    public static boolean isMob = true;

    /**
     * Tracks the pending public preVerify call and is replaced by each call. It is cleared once an
     * outcome is posted, so a later completion finds it null and delivers nothing.
     */
    private CallbackTask preVerifyTask;
    private CallbackTask verifyTask;
    private Object lock = new Object();

    public PureVerifier() {
        // Prepares logging before the rest of the constructor or any flow can log.
        VerifyLog.prepare();

        tokenProvider = new TokenProvider();

        // MobSDK.isMob() runs off the calling thread, so isMob keeps its previous value until the
        // call returns. Any Throwable is logged and leaves the value unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isMob = MobSDK.isMob();
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s", "PureImpl", "isMob", "isMob exception" + t.getMessage());
                }
            }
        }).start();
    }


    /**
     * Runs on a LoginTask: it loads the config, parses it into an OperatorAuth, then either
     * returns a cached pre-verify result that is valid for more than 30 more seconds or runs
     * preVerifyWithFallback. Every failure goes to callback.onFailure and ends the task body.
     */
    private void preVerify(final InternalCallback<PreVerifyResult> callback) {
        LoginTask loginTask = new LoginTask("NoUI-Preverify") {
            @Override
            protected void execute() {
                StatusRecorder.getInstance().onPreVerifyStart();
                //fetch config from cache or remote
                OperatorResult result = loadConfig(LogScene.PREVERIFY);
                // loadConfig returns null only when the config fetcher's future itself yielded
                // null; that case is reported as an operator-config error.
                if (result == null) {
                    callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR));
                    return;
                }

                if (result.getConfig() != null) {
                    //parse config
                    ConfigParser.init(result.getConfig());
                    Object[] parseResult = ConfigParser.parse(result.getConfig());
                    if (parseResult[0] != null) {
                        callback.onFailure((VerifyException) parseResult[0]);
                        return;
                    }
                    if (parseResult[1] == null) {
                        callback.onFailure(new VerifyException(6119101, "Server did not send configuration"));
                        return;
                    }

                    // Checked only after parsing succeeds, so a parse error or a missing
                    // OperatorAuth is reported ahead of any config-check error.
                    VerifyException e = ErrorChecker.checkConfig();
                    if (e != null) {
                        callback.onFailure(e);
                        return;
                    }

                    OperatorAuth operatorAuth = (OperatorAuth) parseResult[1];
                    PreVerifyResult cachedResult = PreVerifyCache.getInstance().getPreVerifyResult();
                    // The cached result is reused only when its expiry is more than 30 000 ms
                    // away. For example, with expireAt at now + 40 s the cache is used and the
                    // carrier is not asked; at now + 20 s a fresh pre-verification runs.
                    if(null != cachedResult &&  (cachedResult.getExpireAt() - 30*1000) > System.currentTimeMillis()){
                        CacheWriter.getInstance(MobSDK.getContext()).write();
                        callback.onSuccess(cachedResult);
                    } else {
                        preVerifyWithFallback(operatorAuth, callback, LogScene.PREVERIFY);
                    }
                } else {
                    // No config map: the fetch error is surfaced if one was recorded, otherwise a
                    // generic missing-config error.
                    if (result.getError() != null) {
                        callback.onFailure(result.getError());
                    } else {
                        callback.onFailure(new VerifyException(6119101, "Server did not send configuration"));
                    }
                }

            }
        };
        loginTask.start();
    }

    /**
     * Public entry, and a null callback makes it a no-op. SDK-state and network errors are posted
     * through UIHandler rather than delivered on the calling thread. Otherwise the caller's thread
     * is held for about 500 ms after the network warm-up, then the private preVerify takes over on
     * a LoginTask.
     */
    public void preVerify(final OperationCallback<PreVerifyResult> callback) {
        if (callback == null) {
            return;
        }
        final VerifyException error = ErrorChecker.checkSdkState();
        if (error != null) {
            UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    callback.onFailure(error);
                    return false;
                }
            });
            return;
        }
        final VerifyException networkError = ErrorChecker.checkNetwork();
        if (networkError != null) {
            UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    callback.onFailure(networkError);
                    return false;
                }
            });
            return;
        }
        try {
            NetworkWarmup.getInstance().warmUp();
            // The fixed 500 ms sleep runs on the caller's thread and gives the warm-up time before
            // config loading starts. Any exception, including interruption, is ignored and the
            // flow continues.
            Thread.sleep(500L);
        } catch (Throwable ignored) {
        }

        // Adapts internal outcomes to the caller's OperationCallback through preVerifyTask.
        // Whichever path finishes the task first clears it, and later calls that find it null
        // deliver nothing.
        final InternalCallback<PreVerifyResult> internalCallback = new InternalCallback<PreVerifyResult>() {
            public void onSuccess(PreVerifyResult result) {
                onPreVerified(result);
            }

            public void onPreVerified(final PreVerifyResult result) {
                // A success that arrives after the task has timed out posts nothing and leaves
                // preVerifyTask set, so only onFailure can finish a timed-out task.
                if (preVerifyTask != null && !preVerifyTask.isTimedOut()) {
                    preVerifyTask.finish();
                    preVerifyTask = null;
                    UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            callback.onComplete(result);
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onFailure(final VerifyException e) {
                if (preVerifyTask != null) {
                    // After a timeout, the caller receives the cached result if the carrier
                    // pre-verification had succeeded and a cached result exists. Both the cached
                    // access code and the cached result are then cleared so they are not reused.
                    if (preVerifyTask.isTimedOut()) {
                        preVerifyTask.finish();
                        preVerifyTask = null;
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (preVerifySucceeded) {
                                    PreVerifyResult cachedResult = PreVerifyCache.getInstance().getPreVerifyResult();
                                    if (cachedResult != null) {
                                        callback.onComplete(cachedResult);
                                    } else {
                                        callback.onFailure(e);
                                    }
                                    // 清空缓存
                                    PreVerifyCache.getInstance().setAccessCode(null);
                                    PreVerifyCache.getInstance().setPreVerifyResult(null);
                                } else {
                                    callback.onFailure(e);
                                }
                                return false;
                            }
                        });
                    } else {
                        // A failure before the timeout is passed straight to the caller.
                        preVerifyTask.finish();
                        preVerifyTask = null;
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                callback.onFailure(e);
                                return false;
                            }
                        });
                    }


                }
            }


        };
        // Must be assigned before the private preVerify starts, because the internal callback
        // delivers nothing unless preVerifyTask is set.
        preVerifyTask = new CallbackTask(internalCallback, LoginType.PRELOGIN);
        preVerify(internalCallback);
    }


    /**
     * Uses the same config loading, parsing and checking as pre-verification, then picks a path by
     * cache mode. Modes -1 and 0 request the operator token directly; any other mode tries to
     * reuse the cached pre-verify result and access code, falling back to a fresh pre-verification
     * through fetchVerifyResult.
     */
    private void verify(final InternalCallback<VerifyResult> callback) {
        LoginTask loginTask = new LoginTask("NoUI-Verify") {
            @Override
            protected void execute() {
                StatusRecorder.getInstance().onVerifyStart();
                //fetch config from cache or remote
                OperatorResult config = loadConfig(LogScene.VERIFY);
                if (config == null) {
                    callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR));
                    return;
                }
                //parse config
                if (config.getConfig() != null) {
                    ConfigParser.init(config.getConfig());
                    Object[] parseResult = ConfigParser.parse(config.getConfig());

                    if (parseResult[0] != null) {
                        callback.onFailure((VerifyException) parseResult[0]);
                        return;
                    }
                    if (parseResult[1] == null) {
                        callback.onFailure(new VerifyException(6119101, "Server did not send configuration"));
                        return;
                    }

                    VerifyException e = ErrorChecker.checkConfig();
                    if (e != null) {
                        callback.onFailure(e);
                        return;
                    }
                    final OperatorAuth operatorAuth = (OperatorAuth) parseResult[1];

                    int cacheState = CacheOAuthManager.getInstance().getCacheMode();
                    if (!(cacheState == -1 || cacheState == 0)) {

                        VerifyLog.getInstance().d("[SecVerify] ==>%s", "====> fk verify");

                        PreVerifyResult cachedResult = PreVerifyCache.getInstance().getPreVerifyResult();
                        AccessCode cachedAccessCode = AccessCodeStore.getInstance().getAccessCode();

                        // Uses the same 30 000 ms margin as pre-verification; a missing or nearly
                        // expired cached result forces fetchVerifyResult.
                        if(null != cachedResult &&  (cachedResult.getExpireAt() - 30*1000 > System.currentTimeMillis())){
                            if (cachedAccessCode != null) {
                                boolean hasOpToken = cachedAccessCode.hasOpToken();
                                boolean needCleanAccessCodeCache = AccessCodeChecker.needClean(cachedAccessCode);
                                VerifyLog.getInstance().d("[SecVerify] ==>%s", "Has cached access code. che: " + hasOpToken + ", chg: " + needCleanAccessCodeCache);
                                // There are three cases. An op token with an access code that
                                // needs no cleaning is answered from the cache. An op token with a
                                // code that must be cleaned clears both caches and re-runs
                                // pre-verification. No op token goes straight to the operator
                                // token request.
                                if (hasOpToken && !needCleanAccessCodeCache) {
                                    VerifyLog.getInstance().d("[SecVerify] ==>%s", "to fk page");
                                    // Built from the cached code's phone, the token held by
                                    // CacheOAuthManager and PreVerifyCache's operator type, with
                                    // no carrier call before attachToken.
                                    VerifyResult result = new VerifyResult(cachedAccessCode.getSecurityPhone(), CacheOAuthManager.getInstance().getOpToken(), PreVerifyCache.getInstance().getOperatorType());
                                    attachToken(result, callback);
                                } else if (hasOpToken && needCleanAccessCodeCache) {
                                    AccessCodeStore.getInstance().setAccessCode(null);
                                    PreVerifyCache.getInstance().setPreVerifyResult(null);
                                    fetchVerifyResult(operatorAuth, callback);
                                } else {
                                    VerifyLog.getInstance().d("[SecVerify] ==>%s", "to op page");
                                    fetchOperatorToken(callback, operatorAuth);
                                }
                            } else {
                                // A valid cached result with no stored access code still re-runs
                                // pre-verification before the token request.
                                fetchVerifyResult(operatorAuth, callback);
                            }

                        } else {
                            VerifyLog.getInstance().d("[SecVerify] ==>%s", "No cached access code, do pre verify");
                            fetchVerifyResult(operatorAuth, callback);
                        }
                    } else {
                        fetchOperatorToken(callback, operatorAuth);
                    }
                } else {
                    // Mirrors the missing-config handling of pre-verification.
                    if (config.getError() != null) {
                        callback.onFailure(config.getError());
                    } else {
                        callback.onFailure(new VerifyException(6119101, "Server did not send configuration"));
                    }

                }
            }
        };
        loginTask.start();
    }

    /**
     * Runs pre-verification under the verify log scene and, only on success, requests the operator
     * token with the same OperatorAuth. The pre-verify result itself is discarded, and a failure
     * goes straight to the verify callback.
     */
    private void fetchVerifyResult(final OperatorAuth operatorAuth, final InternalCallback<VerifyResult> callback) {
        preVerifyWithFallback(operatorAuth, new InternalCallback<PreVerifyResult>() {
            public void onSuccess(PreVerifyResult result) {
                onPreVerified(result);
            }

            public void onPreVerified(PreVerifyResult result) {
                VerifyLog.getInstance().d("[SecVerify] ==>%s", "to op page");
                fetchOperatorToken(callback, operatorAuth);
            }

            @Override
            public void onFailure(VerifyException e) {
                VerifyLog.getInstance().d("[SecVerify] ==>%s", "pre fail, end!");
                callback.onFailure(e);
            }
        }, LogScene.VERIFY);
    }

    /**
     * Mode 1 tries the access-code cache first, and preVerifyFromCache falls back to the carrier;
     * every other mode starts with the carrier.
     */
    private void preVerifyWithFallback(final OperatorAuth operatorAuth, final InternalCallback<PreVerifyResult> callback,
                                       final LogScene scene) {

        int cacheState = CacheOAuthManager.getInstance().getCacheMode();
        if (cacheState == 1) {
            preVerifyFromCache(callback, operatorAuth, null, null, scene, null);
        } else {
            preVerifyByCarrier(callback, operatorAuth, scene);
        }

    }

    /**
     * Asks the carrier through OperatorAuth, then acts on the cache mode read when the callback
     * arrives: it either stores and returns the result or consults the cache. With a null
     * OperatorAuth, nothing is requested and the callback is not called.
     */
    private void preVerifyByCarrier(final InternalCallback<PreVerifyResult> callback, final OperatorAuth operatorAuth,
                                    final LogScene scene) {
        StatusRecorder.getInstance().onCarrierStart(scene);
        if (operatorAuth != null) {
            operatorAuth.preVerify(new InternalCallback<PreVerifyResult>() {
                public void onSuccess(final PreVerifyResult result) {
                    onCarrierResult(result);
                }

                public void onCarrierResult(final PreVerifyResult result) {
                    preVerifySucceeded = true;
                    StatusRecorder.getInstance().onCarrierEnd(scene, null);
                    int cacheState = CacheOAuthManager.getInstance().getCacheMode();
                    // Modes -1, 0, 1 and 3 store the carrier result in PreVerifyCache and report
                    // success with it.
                    if (cacheState == -1 || cacheState == 0) {
                        PreVerifyCache.getInstance().setPreVerifyResult(result);
                        callback.onSuccess(result);
                        return;
                    }
                    if (cacheState == 1 || cacheState == 3) {
                        PreVerifyCache.getInstance().setPreVerifyResult(result);
                        callback.onSuccess(result);
                        return;
                    }

                    // Modes 2 and 4 still query the cache. They pass the carrier's phone or, when
                    // the result is null or its phone is empty, the phone held by
                    // CacheOAuthManager, and the carrier result goes along as the fallback if the
                    // cache fails.
                    if (cacheState == 2 || cacheState == 4) {
                        String carrierPhone = result != null ? result.getSecurityPhone() : "";
                        String securityPhone = TextUtils.isEmpty(carrierPhone) ? CacheOAuthManager.getInstance().getSecurityPhone() : carrierPhone;

                        preVerifyFromCache(callback, operatorAuth, securityPhone, result, scene, null);
                    }

                }

                @Override
                public void onFailure(VerifyException e) {
                    preVerifySucceeded = false;
                    StatusRecorder.getInstance().onCarrierEnd(scene, e);
                    int cacheState = CacheOAuthManager.getInstance().getCacheMode();
                    // Modes -1, 0, 1 and 2 report the carrier failure. Modes 3 and 4 try the cache
                    // and pass the error along so it can be reported if the cache also fails.
                    if (cacheState == -1 || cacheState == 0 || cacheState == 1 || cacheState == 2) {
                        callback.onFailure(e);
                        return;
                    }
                    if (cacheState == 3 || cacheState == 4) {
                        preVerifyFromCache(callback, operatorAuth, null, null, scene, e);
                    }
                }
            });
        }
    }

    /**
     * Fetches an access code from CacheOAuthManager for the given phone, which is null when no
     * phone is known. The code is turned into a PreVerifyResult using the operator type already
     * held by PreVerifyCache.
     */
    private void preVerifyFromCache(final InternalCallback<PreVerifyResult> callback, final OperatorAuth operatorAuth,
                                    final String securityPhone, final PreVerifyResult carrierResult, final LogScene scene,
                                    final VerifyException carrierError) {
        StatusRecorder.getInstance().onCacheStart(scene);
        CacheOAuthManager.getInstance().fetchAccessCode(securityPhone, new InternalCallback<AccessCode>() {
            public void onSuccess(AccessCode code) {
                onAccessCode(code);
            }

            public void onAccessCode(AccessCode code) {
                final PreVerifyResult cacheResult = new PreVerifyResult(code.getSecurityPhone(), PreVerifyCache.getInstance().getOperatorType());
                // Both the result and the code are stored before the caller is notified, so code
                // run from onSuccess already finds them in PreVerifyCache.
                PreVerifyCache.getInstance().setPreVerifyResult(cacheResult);
                PreVerifyCache.getInstance().setAccessCode(code);
                callback.onSuccess(cacheResult);
                // The cache end is recorded only after the caller's onSuccess returns.
                StatusRecorder.getInstance().onCacheEnd(scene, null);
            }

            @Override
            public void onFailure(VerifyException e) {
                VerifyLog.getInstance().d("[SecVerify] ==>%s", "preverify from cache failed:  " + e.getMessage());

                // In mode 1 the cache was tried first, so the carrier is asked next. This cannot
                // loop, because a carrier failure in mode 1 is reported without another cache
                // attempt.
                if (CacheOAuthManager.getInstance().getCacheMode() == 1) {
                    preVerifyByCarrier(callback, operatorAuth, scene);
                    StatusRecorder.getInstance().onCacheEnd(scene, e);
                } else if (CacheOAuthManager.getInstance().getCacheMode() == 2
                        || CacheOAuthManager.getInstance().getCacheMode() == 3
                        || CacheOAuthManager.getInstance().getCacheMode() == 4) {
                    // For modes 2, 3 and 4 the cache was the second attempt, so the earlier
                    // carrier result is preferred, then the carrier error, then the cache error.
                    // For example, in mode 3 after a carrier failure, carrierError is what the
                    // caller receives.
                    if (null != carrierResult) {
                        callback.onSuccess(carrierResult);
                    } else {
                        VerifyLog.getInstance().d("[SecVerify] ==>%s", "get preVerify from carrier success,but the code is null");
                        if (null != carrierError) {
                            callback.onFailure(carrierError);
                        } else {
                            callback.onFailure(e);
                        }
                    }
                    StatusRecorder.getInstance().onCacheEnd(scene, e);
                }
            }
        });
    }

    /**
     * Requests the operator token through OperatorAuth. A non-null VerifyResult gets a token
     * attached before success is reported, while a null result or a failure is passed through
     * ErrorWrapper. A null OperatorAuth leaves the callback uncalled.
     */
    private void fetchOperatorToken(final InternalCallback<VerifyResult> callback, final OperatorAuth operatorAuth) {
        if (operatorAuth != null) {
            StatusRecorder.getInstance().onTokenStart();
            operatorAuth.verify(new InternalCallback<VerifyResult>() {
                public void onSuccess(VerifyResult result) {
                    onOperatorResult(result);
                }

                public void onOperatorResult(VerifyResult result) {
                    StatusRecorder.getInstance().onTokenEnd(null);
                    if (result != null) {
                        attachToken(result, callback);
                    } else {
                        VerifyException exception = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR);
                        callback.onFailure(ErrorWrapper.wrap(exception));
                    }

                }

                @Override
                public void onFailure(VerifyException e) {
                    StatusRecorder.getInstance().onTokenEnd(e);
                    callback.onFailure(ErrorWrapper.wrap(e));
                }
            });
        }

    }


    /**
     * Public entry that mirrors preVerify: a null callback is ignored, SDK and network errors are
     * posted through UIHandler, and a 500 ms warm-up holds the caller's thread before the
     * LoginTask flow starts.
     */
    public void verify(final OperationCallback<VerifyResult> callback) {
        if (callback == null) {
            return;
        }
        final VerifyException error = ErrorChecker.checkSdkState();
        if (error != null) {
            UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    callback.onFailure(error);
                    return false;
                }
            });
            return;
        }
        final VerifyException networkError = ErrorChecker.checkNetwork();
        if (networkError != null) {
            UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    callback.onFailure(networkError);
                    return false;
                }
            });
            return;
        }

        try {
            NetworkWarmup.getInstance().warmUp();
            Thread.sleep(500L);
        } catch (Throwable ignored) {
        }

        final InternalCallback<VerifyResult> internalCallback = new InternalCallback<VerifyResult>() {
            public void onSuccess(VerifyResult result) {
                onResult(result);
            }

            public void onResult(final VerifyResult result) {
                // A success that arrives after the timeout finishes and clears the task, but the
                // caller receives nothing on this path.
                if (verifyTask != null) {
                    if (verifyTask.isTimedOut()) {
                        verifyTask.finish();
                        verifyTask = null;
                        return;
                    } else {
                        verifyTask.finish();
                        verifyTask = null;
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                callback.onComplete(result);
                                return false;
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(final VerifyException e) {
                if (verifyTask != null) {

                    // Timed out or not, a failure finishes and clears verifyTask and is posted to
                    // the caller unchanged.
                    if (verifyTask.isTimedOut()) {
                        verifyTask.finish();
                        verifyTask = null;
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                callback.onFailure(e);
                                return false;
                            }
                        });
                    } else {
                        verifyTask.finish();
                        verifyTask = null;
                        UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                callback.onFailure(e);
                                return false;
                            }
                        });
                    }
                }
            }

        };

        // Assigned before the private verify starts its LoginTask, so the internal callback finds
        // it set.
        verifyTask = new CallbackTask(internalCallback, LoginType.LOGIN);
        verify(internalCallback);
    }


    /**
     * Requests a token from TokenProvider, passing true, sets it on the given result and reports
     * success. A token failure is reported instead of the result.
     */
    private void attachToken(final VerifyResult result, final InternalCallback<VerifyResult> callback) {
        tokenProvider.requestToken(true, new InternalCallback<String>() {
            public void onSuccess(String token) {
                onToken(token);
            }

            public void onToken(String token) {
                result.setToken(token);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(VerifyException e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Without prefetch, the config is always fetched synchronously. With prefetch, the map already
     * loaded in SdkConfig is used first, then ConfigCache, and only then a synchronous fetch. The
     * end of config loading is recorded with any error unless the fetch returned null.
     */
    private OperatorResult loadConfig(LogScene logScene) {
        OperatorResult ret;
        StatusRecorder.getInstance().onConfigStart(logScene);
        // Returned when the fetch future throws, so fetchConfigSync yields null only if the
        // fetcher itself produced null.
        OperatorResult emptyResult = new OperatorResult();


        if (!SdkConfig.prefetchEnabled) {
            ret = fetchConfigSync(emptyResult);
        } else {
            HashMap<String, Object> fetchConfig = SdkConfig.getInstance().getConfig();
            if (fetchConfig != null) {
                ret = new OperatorResult(fetchConfig, null);
            } else {
                // 尝试从缓存中获取
                HashMap<String, Object> cache = ConfigCache.getCachedConfig();
                if (cache != null) {
                    ret = new OperatorResult(cache, null);
                } else {
                    ret = fetchConfigSync(emptyResult);
                }
            }
        }

        if (null != ret) {
            StatusRecorder.getInstance().onConfigEnd(logScene, ret.getError());
        }
        return ret;
    }

    private OperatorResult fetchConfigSync(OperatorResult defaultResult) {
        // Blocks the LoginTask thread until ConfigFetcher completes on the SdkConfig executor.
        // Execution and interruption errors are logged, and the empty default result is kept.
        Future<OperatorResult> future = SdkConfig.getInstance().getExecutor().submit(new ConfigFetcher());
        try {
            defaultResult = future.get();
        } catch (ExecutionException e) {
            PureLog.getInstance().d(e, "[SecPure][%s][%s] ==>%s", "getInitResult ExecutionException");
        } catch (InterruptedException e) {
            PureLog.getInstance().d(e, "[SecPure][%s][%s] ==>%s", "getInitResult InterruptedException");
        }
        if (defaultResult != null) {
            // If the fetch produced no map, it is filled from SdkConfig and then from ConfigCache.
            // Both can be null, in which case the caller sees no config and reports getError() or
            // the missing-config error.
            if (defaultResult.getConfig() == null) {
                HashMap<String, Object> fetchConfig = SdkConfig.getInstance().getConfig();
                if (fetchConfig == null) {
                    fetchConfig = ConfigCache.getCachedConfig();
                }
                defaultResult.setConfig(fetchConfig);
            }
        }
        return defaultResult;
    }

}
