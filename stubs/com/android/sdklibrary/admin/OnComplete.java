// Stand-in for the card-store SDK (a sign-in and shop service that can't be had here):
// the answer of a call to the SDK.
package com.android.sdklibrary.admin;

import org.json.JSONObject;

public interface OnComplete {
    void onSuccess(JSONObject object);

    void onError(String errorMsg);
}
