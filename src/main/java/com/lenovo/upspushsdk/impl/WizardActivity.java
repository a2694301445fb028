/*
 * Invisible trampoline activity that forwards the "bundle" extra it was launched with to
 * UpsSdkService under the message action, then finishes at once. If a plain startService throws,
 * it retries with startForegroundService and sets "startForeground" so the service promotes
 * itself.
 */
package com.lenovo.upspushsdk.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class WizardActivity extends Activity {
    private static final String TAG = "WizardActivity";

    @Override
    public void onCreate(Bundle bundle) {
        // The no-display theme must be set before super.onCreate, and such an activity must finish
        // before onResume completes, which happens here within onCreate.
        setTheme(android.R.style.Theme_NoDisplay);
        super.onCreate(bundle);
        Log.d(TAG, "onCreate");
        Intent i = getIntent();
        if (i != null) {
            Intent intent = new Intent("com.lenovo.upssdk.message");
            intent.setClassName(getPackageName(), "com.lenovo.upspushsdk.impl.UpsSdkService");
            Bundle bundleMessage = i.getBundleExtra("bundle");
            intent.putExtra("bundle", bundleMessage);
            try {
                Log.d(TAG, "startService");
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "start service failed #######################");
                Log.d(TAG, "startForegroundService");
                intent.putExtra("startForeground", true);
                startForegroundService(intent);
            }
        }
        Log.d(TAG, "finish");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
