package com.syteza.filemanager.videoplay;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.syteza.filemanager.R;

/**
 * The file manager's player controls on top of the base player: a speed label in the bottom bar
 * (R.id.speed_text), the cover image inside the cover layer (R.id.thumb) and an exit button in the
 * top bar.
 */
public class FMStandardGSYVideoPlayer extends GSYBaseVideoPlayer {
    protected ImageView exitProgram;

    public FMStandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public FMStandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ImageView thumb = new ImageView(context);
        thumb.setId(R.id.thumb);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mThumbImageViewLayout.addView(thumb, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView speed = new TextView(context);
        speed.setId(R.id.speed_text);
        speed.setTextColor(Color.WHITE);
        speed.setGravity(Gravity.CENTER);
        speed.setText("1.0X");
        // Placed before the full-screen button.
        mBottomContainer.addView(speed, mBottomContainer.getChildCount() - 1);

        exitProgram = new ImageView(context);
        exitProgram.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mTopContainer.addView(exitProgram);
    }

    public View getExitProgram() {
        return exitProgram;
    }
}
