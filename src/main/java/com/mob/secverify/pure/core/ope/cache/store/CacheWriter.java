/*
 * Persists the current pre-verify result from PreVerifyCache into the private "secverify_cache"
 * preferences and rebuilds it from there. PreVerifyCache's constructor calls read, so a stored
 * result becomes its starting value after a restart.
 */
package com.mob.secverify.pure.core.ope.cache.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.util.PreVerifyCache;

/**
 * Stores the pre-verify result on disk, so that a later start finds it
 */
public class CacheWriter {
    private static CacheWriter instance;
    private final SharedPreferences preferences;

    private CacheWriter(Context context) {
        preferences = context.getSharedPreferences("secverify_cache", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context opens the preferences; contexts passed later are ignored.
     */
    public static synchronized CacheWriter getInstance(Context context) {
        if (instance == null) {
            instance = new CacheWriter(context);
        }
        return instance;
    }

    public void write() {
        PreVerifyResult result = PreVerifyCache.getInstance().getPreVerifyResult();
        // With no current result nothing is written, so an entry stored earlier stays on disk.
        // apply saves asynchronously.
        if (result != null) {
            preferences.edit().putString("phone", result.getSecurityPhone()).putString("operator", result.getOperator())
                    .putLong("expireAt", result.getExpireAt()).apply();
        }
    }

    public PreVerifyResult read() {
        String phone = preferences.getString("phone", null);
        // Presence is decided by the phone key alone; a missing expireAt reads as 0.
        return phone == null ? null : new PreVerifyResult(phone, preferences.getString("operator", null), preferences.getLong("expireAt", 0));
    }
}
