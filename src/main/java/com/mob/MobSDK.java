package com.mob;

import android.content.Context;
import android.text.TextUtils;

/**
 * Holds what the app starts the SDK with: its context and app key
 */
public class MobSDK {
    private static volatile Context context;
    private static volatile String appkey;

    public static void init(Context context, String appkey) {
        MobSDK.context = context.getApplicationContext();
        MobSDK.appkey = appkey;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppkey() {
        return appkey;
    }

    /** Whether the app started the SDK with a Mob app key */
    public static boolean isMob() {
        return context != null && !TextUtils.isEmpty(appkey);
    }
}
