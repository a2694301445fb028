/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which no registry serves: a video player view. It
 * plays a URL or file with the engine from PlayerFactory on a TextureView, and draws its own
 * controls (back button, title, play button, seek bar, times, full-screen button) over it; a cover
 * layer shows until the first frame. The controls hide after the dismiss time; a tap shows them,
 * a double tap pauses or resumes. Full screen opens a second player of the same class over the
 * activity's content and moves the playback to it.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.util.Locale;

public class GSYBaseVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = -1;
    protected String mUrl;
    protected String mTitle = "";
    protected int mDismissControlTime = 2500;
    protected float mSpeed = 1f;
    protected float mSeekRatio = 1f;
    protected boolean mIsTouchWiget = true;
    protected boolean mNeedOrientationUtils = true;

    protected MediaPlayer mMediaPlayer;
    protected Surface mSurface;
    protected boolean mPrepared;

    protected FrameLayout mTextureViewContainer;
    protected TextureView mTextureView;
    protected FrameLayout mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ImageView mBackButton;
    protected TextView mTitleTextView;
    protected ImageView mStartButton;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected ImageView mFullscreenButton;

    protected View.OnClickListener mBackFromFullScreenListener;
    /**
     * The player this full-screen player came from, or null.
     */
    protected GSYBaseVideoPlayer mSmallPlayer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GestureDetector mGestureDetector;
    private final Runnable mDismissControlTask = this::hideAllWidget;
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the views; subclasses add theirs after calling it.
     */
    protected void init(Context context) {
        setBackgroundColor(Color.BLACK);
        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mTopContainer = top;
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_media_previous);
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        top.addView(mTitleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mStartButton = new ImageView(context);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        mStartButton.setOnClickListener(v -> clickStartIcon());
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        mBottomContainer = bottom;
        mCurrentTimeTextView = new TextView(context);
        mCurrentTimeTextView.setTextColor(Color.WHITE);
        bottom.addView(mCurrentTimeTextView);
        mProgressBar = new SeekBar(context);
        mProgressBar.setMax(100);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mDismissControlTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToPercent(seekBar.getProgress());
                startDismissControlViewTimer();
            }
        });
        bottom.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mTotalTimeTextView = new TextView(context);
        mTotalTimeTextView.setTextColor(Color.WHITE);
        bottom.addView(mTotalTimeTextView);
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        bottom.addView(mFullscreenButton);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mIsTouchWiget) {
                    showAllWidget();
                    startDismissControlViewTimer();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchDoubleUp(e);
                return true;
            }
        });
        changeUiToNormal();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    // Playback

    /**
     * Sets the source and title; playback starts with startPlayLogic.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title != null ? title : "";
        mTitleTextView.setText(mTitle);
        mCurrentState = CURRENT_STATE_NORMAL;
        changeUiToNormal();
        return url != null;
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleTextView.setText(title);
    }

    public void startPlayLogic() {
        if (mUrl == null) {
            return;
        }
        releasePlayer();
        mCurrentState = CURRENT_STATE_PREPAREING;
        mPrepared = false;
        MediaPlayer player = PlayerFactory.newPlayer();
        mMediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            mPrepared = true;
            setSpeedPlaying(mSpeed, true);
            mp.start();
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToPlaying();
        });
        player.setOnCompletionListener(mp -> {
            mCurrentState = CURRENT_STATE_AUTO_COMPLETE;
            changeUiToNormal();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            mCurrentState = CURRENT_STATE_ERROR;
            changeUiToError();
            return true;
        });
        try {
            player.setDataSource(getContext(), Uri.parse(mUrl));
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            mCurrentState = CURRENT_STATE_ERROR;
            changeUiToError();
        }
    }

    protected void clickStartIcon() {
        if (mMediaPlayer == null || mCurrentState == CURRENT_STATE_ERROR || mCurrentState == CURRENT_STATE_NORMAL
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE) {
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = CURRENT_STATE_PAUSE;
            changeUiToPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            mMediaPlayer.start();
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToPlaying();
        }
    }

    /**
     * A double tap pauses or resumes.
     */
    protected void touchDoubleUp(MotionEvent e) {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
            clickStartIcon();
        }
    }

    public void setSpeedPlaying(float speed, boolean soundTouch) {
        mSpeed = speed;
        if (mMediaPlayer != null && mPrepared && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PlaybackParams params = mMediaPlayer.getPlaybackParams().setSpeed(speed);
                if (!soundTouch) {
                    params.setPitch(1f);
                }
                mMediaPlayer.setPlaybackParams(params);
            } catch (IllegalStateException | IllegalArgumentException ignored) {
            }
        }
    }

    private void seekToPercent(int percent) {
        if (mMediaPlayer != null && mPrepared) {
            int duration = mMediaPlayer.getDuration();
            int target = (int) (duration * Math.min(1f, percent / 100f * mSeekRatio));
            mMediaPlayer.seekTo(target);
        }
    }

    private void updateProgress() {
        if (mMediaPlayer == null || !mPrepared) {
            return;
        }
        int position = mMediaPlayer.getCurrentPosition();
        int duration = mMediaPlayer.getDuration();
        if (duration > 0) {
            mProgressBar.setProgress((int) (position * 100L / duration));
        }
        mCurrentTimeTextView.setText(formatTime(position));
        mTotalTimeTextView.setText(formatTime(duration));
    }

    private static String formatTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Pauses while the activity is paused; onVideoResume goes on.
     */
    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && mMediaPlayer != null) {
            mMediaPlayer.pause();
            mCurrentState = CURRENT_STATE_PAUSE;
            changeUiToPause();
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE && mMediaPlayer != null) {
            mMediaPlayer.start();
            mCurrentState = CURRENT_STATE_PLAYING;
            changeUiToPlaying();
        }
    }

    public void release() {
        releasePlayer();
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    private void releasePlayer() {
        mHandler.removeCallbacks(mProgressTask);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    // Surface

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        onSurfaceAvailable(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return onSurfaceDestroyed(mSurface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        onSurfaceUpdated(mSurface);
    }

    public void onSurfaceAvailable(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    /**
     * The player keeps playing without a picture; returns true, as the surface is released here.
     */
    public boolean onSurfaceDestroyed(Surface surface) {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setSurface(null);
            } catch (IllegalStateException ignored) {
            }
        }
        if (surface != null) {
            surface.release();
        }
        mSurface = null;
        return true;
    }

    /**
     * A frame was drawn.
     */
    public void onSurfaceUpdated(Surface surface) {
    }

    // Controls

    public void setDismissControlTime(int millis) {
        mDismissControlTime = millis;
    }

    public void setIsTouchWiget(boolean touchWiget) {
        mIsTouchWiget = touchWiget;
    }

    public void setSeekRatio(float ratio) {
        mSeekRatio = ratio;
    }

    public void setNeedOrientationUtils(boolean need) {
        mNeedOrientationUtils = need;
    }

    public boolean isNeedOrientationUtils() {
        return mNeedOrientationUtils;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public View.OnClickListener getBackFromFullScreenListener() {
        return mBackFromFullScreenListener;
    }

    /**
     * Called by the back button of the full-screen player.
     */
    public void setBackFromFullScreenListener(View.OnClickListener listener) {
        mBackFromFullScreenListener = listener;
    }

    protected void startDismissControlViewTimer() {
        mHandler.removeCallbacks(mDismissControlTask);
        mHandler.postDelayed(mDismissControlTask, mDismissControlTime);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void showAllWidget() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
    }

    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    protected void changeUiToNormal() {
        showAllWidget();
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
    }

    protected void changeUiToPlaying() {
        mStartButton.setImageResource(android.R.drawable.ic_media_pause);
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
        startDismissControlViewTimer();
    }

    protected void changeUiToPause() {
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
        showAllWidget();
        mHandler.removeCallbacks(mDismissControlTask);
    }

    protected void changeUiToError() {
        showAllWidget();
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        mStartButton.setImageResource(android.R.drawable.ic_media_play);
    }

    // Full screen

    /**
     * Opens a player of the same class over the activity's content and moves the playback to it.
     * Its back button returns to this player.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return null;
        }
        final GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        full.mSmallPlayer = this;
        full.mUrl = mUrl;
        full.setTitle(mTitle);
        full.mDismissControlTime = mDismissControlTime;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mSeekRatio = mSeekRatio;
        full.mSpeed = mSpeed;
        full.mBackFromFullScreenListener = mBackFromFullScreenListener;
        movePlaybackTo(full);
        full.mBackButton.setOnClickListener(v -> {
            if (full.mBackFromFullScreenListener != null) {
                full.mBackFromFullScreenListener.onClick(v);
            }
            full.backToSmall(activity, statusBar);
        });
        return full;
    }

    private void backToSmall(Activity activity, boolean statusBar) {
        GSYBaseVideoPlayer small = mSmallPlayer;
        if (small == null) {
            return;
        }
        movePlaybackTo(small);
        if (statusBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        mSmallPlayer = null;
    }

    private void movePlaybackTo(GSYBaseVideoPlayer other) {
        mHandler.removeCallbacks(mProgressTask);
        other.mMediaPlayer = mMediaPlayer;
        other.mPrepared = mPrepared;
        other.mCurrentState = mCurrentState;
        mMediaPlayer = null;
        mPrepared = false;
        mCurrentState = CURRENT_STATE_NORMAL;
        if (other.mMediaPlayer != null) {
            try {
                other.mMediaPlayer.setSurface(other.mSurface);
            } catch (IllegalStateException ignored) {
            }
        }
        if (other.mCurrentState == CURRENT_STATE_PLAYING) {
            other.changeUiToPlaying();
        } else if (other.mCurrentState == CURRENT_STATE_PAUSE) {
            other.changeUiToPause();
        }
        changeUiToNormal();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mDismissControlTask);
        mHandler.removeCallbacks(mProgressTask);
    }
}
