// Stand-in for the card-store SDK (a sign-in and shop service that can't be had here):
// it keeps the app key and the logged-in user, refuses what it is not given and opens
// the card store as an Intent that carries them.
package com.android.sdklibrary.admin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class KDFInterface {
    public static final String CARD_STORE = "com.android.sdklibrary.admin.CARD_STORE";
    private static final KDFInterface instance = new KDFInterface();
    private String appKey;
    private JSONObject user;

    public static KDFInterface getInstance() {
        return instance;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey;
        this.user = null;
    }

    public void login(Context context, String encrypt, String bonusRate, String showType, String isShare,
                      String shareRate, OnComplete onComplete) {
        if (TextUtils.isEmpty(appKey)) {
            onComplete.onError("SDK not initialised: no app key");
        } else if (TextUtils.isEmpty(encrypt)) {
            onComplete.onError("Empty user credential");
        } else {
            try {
                user = new JSONObject().put("app_key", appKey).put("encrypt", encrypt).put("bonus_rate", bonusRate)
                        .put("show_type", showType).put("is_share", isShare).put("share_rate", shareRate);
            } catch (JSONException e) {
                onComplete.onError(e.getMessage());
                return;
            }
            onComplete.onSuccess(user);
        }
    }

    public void toCardStoreActivity(Context context, OnComplete onComplete) {
        if (user == null) {
            onComplete.onError("Not logged in");
            return;
        }
        context.startActivity(new Intent(CARD_STORE).putExtra("user", user.toString()));
        onComplete.onSuccess(user);
    }
}
