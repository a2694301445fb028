/*
 * Shows the translucent_activity layout with its photoview image, reads a settings object from the
 * launching intent, hides the action bar and makes the status bar fully transparent, with the
 * layout drawn beneath it.
 */
package com.syteza.filemanager;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syteza.filemanager.base.BaseObserverActivity;
import com.syteza.filemanager.latest.sampler.AppsettingInfo;
import com.syteza.filemanager.utils.AppLogger;

public class TranslucentActivity extends BaseObserverActivity {

    private static final String TAG = "TranslucentActivity";

    private ImageView imageView;


    /**
     * The extra is cast to AppsettingInfo, so an object of another type under this key throws
     * ClassCastException; a missing extra gives null.
     */
    private void readAppsettingsExtra() {
        getIntent();
        AppsettingInfo info = (AppsettingInfo) getIntent().getSerializableExtra("com.syteza.filemanager.photoview.cloud");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translucent_activity);


        imageView = findViewById(R.id.photoview);
        readAppsettingsExtra();


        setActionBar();
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        applyWindowFlags();
    }




    @Override
    protected void onDestroy() {
        AppLogger.debug(TAG, "onDestroy ::  ");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLogger.debug(TAG, "onPause::  ");
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLogger.debug(TAG, "onStop::");
        super.onStop();
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
     */
    protected void applyWindowFlags() {
        final Window win = getWindow();

        // 清除状态栏半透明
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // A color value of zero has zero alpha, so the content beneath shows through the bar.
        win.setStatusBarColor(0x0);

    }
}
