// Stand-in for the card-store SDK (a sign-in and shop service that can't be had here):
// the action under which the SDK broadcasts its events to the app.
package com.android.sdklibrary.admin;

public class KDFBuilder {
    public static final String action = "com.android.sdklibrary.admin.KDF_ACTION";
}
