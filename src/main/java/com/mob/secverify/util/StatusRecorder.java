/*
 * Times phases by storing a start timestamp keyed by phase name plus scene. At the end of a phase
 * it removes that timestamp, computes the elapsed milliseconds and logs the outcome through
 * VerifyLog. An end pairs with the start of the same phase and scene. The map is concurrent, so
 * starts and ends may come from different threads.
 */
package com.mob.secverify.util;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.log.LogScene;
import com.mob.secverify.log.VerifyLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records when each phase starts and ends, and how it ended, and logs them
 */
public class StatusRecorder {
    private static final StatusRecorder instance = new StatusRecorder();
    /**
     * Keys are the phase concatenated with the scene; a null scene appends "null", giving
     * "tokennull".
     */
    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static StatusRecorder getInstance() {
        return instance;
    }

    public void onPreVerifyStart() {
        start("preVerify", null);
    }

    public void onVerifyStart() {
        start("verify", null);
    }

    public void onConfigStart(LogScene scene) {
        start("config", scene);
    }

    public void onConfigEnd(LogScene scene, VerifyException e) {
        end("config", scene, e);
    }

    public void onCarrierStart(LogScene scene) {
        start("carrier", scene);
    }

    public void onCarrierEnd(LogScene scene, VerifyException e) {
        end("carrier", scene, e);
    }

    public void onCacheStart(LogScene scene) {
        start("cache", scene);
    }

    public void onCacheEnd(LogScene scene, VerifyException e) {
        end("cache", scene, e);
    }

    public void onTokenStart() {
        start("token", null);
    }

    public void onTokenEnd(VerifyException e) {
        end("token", null, e);
    }

    private void start(String phase, LogScene scene) {
        // A second start before the end overwrites the first timestamp, so only the later start is
        // measured.
        starts.put(phase + scene, System.currentTimeMillis());
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>start", phase, scene);
    }

    private void end(String phase, LogScene scene, VerifyException e) {
        // remove lets each start serve one end only.
        Long start = starts.remove(phase + scene);
        // An end with no matching start logs -1; a start at 5000 and an end at 5230 logs 230.
        long took = start == null ? -1 : System.currentTimeMillis() - start;
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>end in %d ms: %s", phase, scene, took,
                e == null ? "ok" : e.getCode() + " " + e.getMessage());
    }
}
