/*
 * Contacts the configured server once in the background, ahead of the first real request, and
 * ignores the outcome.
 */
package com.mob.secverify.network;

import com.mob.secverify.core.SdkConfig;

import java.net.HttpURLConnection;

/**
 * Opens a connection to the server ahead of the first request
 */
public class NetworkWarmup {
    private static final NetworkWarmup instance = new NetworkWarmup();

    public static NetworkWarmup getInstance() {
        return instance;
    }

    public void warmUp() {
        // A new thread runs on each call, and warmUp returns at once without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = Http.open(SdkConfig.getInstance().getServerUrl());
                    // getResponseCode forces the connection to actually open and a response to be
                    // read; any failure, including a null server URL, ends up in the empty catch.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }, "SecVerify-Warmup").start();
    }
}
