/*
 * Stores each config JSON as a string under the current app key in the private "secverify_config"
 * preferences. It reads the config back as a flat map of its top-level keys.
 */
package com.mob.secverify.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the last fetched config of each app key on disk
 */
public class ConfigCache {

    private static SharedPreferences preferences() {
        return MobSDK.getContext().getSharedPreferences("secverify_config", Context.MODE_PRIVATE);
    }

    public static void save(JSONObject config) {
        preferences().edit().putString(MobSDK.getAppkey(), config.toString()).apply();
    }

    public static HashMap<String, Object> getCachedConfig() {
        String config = preferences().getString(MobSDK.getAppkey(), null);
        try {
            // Returns null both when nothing is stored and when the stored text does not parse as
            // a JSON object.
            return config == null ? null : toMap(new JSONObject(config));
        } catch (JSONException e) {
            return null;
        }
    }

    public static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns the raw value, so nested objects and arrays stay JSONObject and
            // JSONArray inside the map.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
