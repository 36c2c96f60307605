package com.velmerex;

import android.app.Activity;
import android.content.Intent;

/** An activity that keeps what it is asked to start, to tell which activity a plug-in uses. */
public class RecordingActivity extends Activity {
    public Intent started;

    @Override
    public void startActivity(Intent intent) {
        started = intent;
    }
}
