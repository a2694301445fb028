/*
 * Shows a GIF file full screen from a path passed in the launching intent and closes when the
 * image is tapped.
 */
package com.syteza.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.HideApiUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifPlayerActivity extends BaseActivity {

    private String mFilePath;
    private GifImageView mGifView;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches that arrive while the activity is not resumed are consumed and dropped.
        if (!HideApiUtils.isResumed(this)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info("GifPlayerActivity", "onCreate :: ");
        // Window features are requested before super.onCreate and setContentView, because the
        // framework rejects feature requests once content is set.
        requestWindowFeature(1);
        getWindow().addFlags(1024);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_player_layout);

        Intent intent = getIntent();
        mFilePath = intent.getStringExtra("com.syteza.filemanager.gif_file_path");
        AppLogger.debug("GifPlayerActivity", "onCreate :: mFilePath = " + mFilePath);

        mGifView = findViewById(R.id.gif_viewer);
        mGifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // If the file cannot be read as a GIF, the exception is printed and the view stays empty.
        try {
            GifDrawable gifDrawable = new GifDrawable(mFilePath);
            mGifView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
    }
}
