/*
 * Adds haptic feedback to the platform SeekBar. The bar registers itself as its own change
 * listener and keeps the caller's listener apart, so each change is first checked for vibration
 * and then forwarded. It vibrates on every touch down and, while the bar is pressed, whenever
 * progress reaches the minimum, the maximum or one of the custom points.
 */
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.util.VibrationHelper;

public class SeekBar extends android.widget.SeekBar implements
        android.widget.SeekBar.OnSeekBarChangeListener {

    private OnSeekBarChangeListener mListener;

    private VibrationHelper mVibHelper;

    private int[] mVibProgressPoint;

    private void init(Context context) {
        if (CommonUtils.isLegionStyleProduct()) {
            setThumb(context.getDrawable(R.drawable.scrubber_control_zui_anim_legion));
        }
        mVibHelper =  new VibrationHelper(context);
        // The overridden setter below only stores the client's listener, so only this super call
        // installs the bar itself with the platform.
        super.setOnSeekBarChangeListener(this);
    }

    private void vibrate() {
        if (mVibHelper != null) {
            mVibHelper.startVibrationOrFail(2,
                    31, 31, 11, 11, 70, 70, -1, true);
        }
    }

    private void vibrateCommon() {
        // Progress changes while the bar is not pressed, such as those set from code, never
        // vibrate.
        if (isPressed()) {
            vibrate();
        }
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // With a range of 0..100 and custom points {25, 50}, pressing and dragging onto 0, 50 or
        // 100 vibrates, and 30 does not; the loop stops at the first matching point.
        if (progress == getMin() || progress == getMax()) {
            vibrateCommon();
        } else if (mVibProgressPoint != null && mVibProgressPoint.length > 0) {
            for (int i = 0; i < mVibProgressPoint.length; i++) {
                if (mVibProgressPoint[i] == progress) {
                    vibrateCommon();
                    break;
                }
            }
        }
        if (mListener != null)
            mListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        if (mListener != null)
            mListener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        if (mListener != null)
            mListener.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            vibrate();
        }
        return super.onTouchEvent(event);
    }

    /**
     * set customized vib point, give an int array
     * @param pointArray int[]
     */
    public void setCustomizedVibPoint(int [] pointArray){
        // The array is kept as passed, and null or an empty array limits vibration to the range
        // ends.
        mVibProgressPoint = pointArray;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Only the caller's listener is stored, so passing null stops forwarding while the
        // vibration checks keep working.
        mListener = listener;
    }

    public SeekBar(Context context) {
        super(context);
        init(context);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

}
