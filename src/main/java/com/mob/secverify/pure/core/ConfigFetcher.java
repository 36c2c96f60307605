/*
 * Fetches the current app key's config from /config. On success it stores the parsed map in
 * SdkConfig and saves the raw JSON through ConfigCache, then returns the map. On failure it
 * returns the error with no config, and nothing is stored.
 */
package com.mob.secverify.pure.core;

import com.mob.secverify.core.SdkConfig;
import com.mob.secverify.network.Http;
import com.mob.secverify.util.ConfigCache;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Asks the server for the app key's config, and keeps it in memory and on disk
 */
public class ConfigFetcher implements Callable<OperatorResult> {

    @Override
    public OperatorResult call() {
        JSONObject answer;
        try {
            answer = Http.post(SdkConfig.getInstance().getServerUrl() + "/config");
        } catch (Exception e) {
            return new OperatorResult(null, Http.error(e));
        }
        // The parsed map is stored in memory before the raw JSON is saved to disk, and the same
        // map object is returned to the caller.
        HashMap<String, Object> config = ConfigCache.toMap(answer);
        SdkConfig.getInstance().setConfig(config);
        ConfigCache.save(answer);
        return new OperatorResult(config, null);
    }
}
