package com.mob.secverify.core;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server's address, the config last fetched for each app key and the SDK's executor
 */
public class SdkConfig {
    /** When on, a config already fetched is used without asking the server */
    public static boolean prefetchEnabled = false;
    private static final SdkConfig instance = new SdkConfig();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, HashMap<String, Object>> configs = new ConcurrentHashMap<>();
    private volatile String serverUrl;

    public static SdkConfig getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public HashMap<String, Object> getConfig() {
        return configs.get(MobSDK.getAppkey());
    }

    public void setConfig(HashMap<String, Object> config) {
        configs.put(MobSDK.getAppkey(), config);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
