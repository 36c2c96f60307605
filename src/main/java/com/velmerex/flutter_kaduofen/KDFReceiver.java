/*
 * Handles broadcasts sent under the SDK action: it toasts the raw "data" extra, then, if that
 * extra is JSON whose "action" is "share", toasts its "param" value too. Malformed JSON and
 * missing keys are caught and only printed.
 */
package com.velmerex.flutter_kaduofen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class KDFReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra("data");
        // Concatenating with "" turns a missing extra into the text "null" instead of throwing.
        Toast.makeText(context, "" + extra, Toast.LENGTH_SHORT).show();
        try {
            if (!TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = new JSONObject(extra);
                // getString throws JSONException when "action" or "param" is absent, which the
                // catch below absorbs.
                String action = jsonObject.getString("action");
                if ("share".equals(action)) {
                    Toast.makeText(context, jsonObject.getString("param"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
