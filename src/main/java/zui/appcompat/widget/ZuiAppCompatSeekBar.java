/*
 * A seek bar with ZUI drawables that vibrates when tracking starts and whenever progress lands on
 * its minimum or maximum. It listens to its own changes and forwards each callback to the listener
 * set by the caller.
 */
package zui.appcompat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import zui.platform.R;
import zui.util.VibrationHelper;

public class ZuiAppCompatSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener
{
	private VibrationHelper mVibHelper = null;
	private OnSeekBarChangeListener mListener = null;
	
	public ZuiAppCompatSeekBar(Context context)
	{
		this(context, null);
	}
	
	public ZuiAppCompatSeekBar(Context context, AttributeSet attr)
	{
		this(context, attr, R.attr.seekBarStyle);
	}
	
	public ZuiAppCompatSeekBar(Context context, AttributeSet attr, int defStyleAttr)
	{
		super(context, attr, defStyleAttr);
		Resources res = context.getResources();
		setBackground(res.getDrawable(R.drawable.item_background_borderless_zui));
		setThumb(res.getDrawable(R.drawable.scrubber_control_zui_anim));
		
		setProgressDrawable(res.getDrawable(R.drawable.seekbar_track_zui));
		setSplitTrack(false);
		mVibHelper = new VibrationHelper(context);
		// Calls the superclass setter because the override below only stores the caller's
		// listener; this keeps the vibration hook registered.
		super.setOnSeekBarChangeListener(this);
	}

	private void vibrateCommon()
	{
		if (mVibHelper != null)
			mVibHelper.startVibrationOrFail(2, 31, 31, 11, 11, 70, 70, -1, true);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Not limited to user input: with min 0 and max 100, a change to 100 vibrates and a change
		// to 50 does not, whether or not fromUser is set.
		if (progress == getMin() || progress == getMax())
		{
			vibrateCommon();
		}
		if (mListener != null)
			mListener.onProgressChanged(seekBar, progress, fromUser);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		vibrateCommon();
		if (mListener != null)
			mListener.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (mListener != null)
			mListener.onStopTrackingTouch(seekBar);
	}
	
	/**
	 * Replaces rather than adds the forwarding target; passing null stops forwarding, but the
	 * vibration feedback continues.
	 */
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
	{
		mListener = l;
	}
	
}
