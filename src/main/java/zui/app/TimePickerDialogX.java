package zui.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import zui.platform.R;
import zui.util.VibrationHelper;
import zui.widget.NumberPickerX;

/**
 * A dialog that prompts the user for the time of day using a {@link NumberPickerX}.
 */
public class TimePickerDialogX extends ActionDialog implements
		NumberPickerX.OnValueChangeListener {

	private static final String HOUR = "hour";

	private static final int HOURS_IN_HALF_DAY = 12;

	private static final String IS_24_HOUR = "is24hour";

	private static final String MINUTE = "minute";

	private static final String AM = "am";

	private String[] mAmPmStrings;

    private boolean mIsAm;

	private final Context mContext = getContext();

	private boolean mIs24HourView;

	private final int mInitialHourOfDay;

	private final int mInitialMinute;

	private Locale mLocale;

	private final NumberPickerX mHour;

	private final NumberPickerX mMinutes;

	private final NumberPickerX mAmPm;

	private final ImageView mAmPmDivider;

	private final Button mPositiveBtn;

	private final TextView mTitle;

	private final OnTimeSetListener mTimeSetCallback;

	private VibrationHelper mVibHelper;

	/**
	 * The callback interface used to indicate the user is done filling in the
	 * time (they clicked on the 'Set' button).
	 */
	public interface OnTimeSetListener {

		/**
		 * @param dialog
		 *            The dialog associated with this listener.
		 * @param hour
		 *            The hour that was set.
		 * @param minute
		 *            The minute that was set.
		 * @param am
		 *            Whether the time that was set is in AM.
		 */
		void onTimeSet(TimePickerDialogX dialog, int hour, int minute, boolean am);
	}

	/**
	 * @param context
	 *            Parent.
	 * @param callBack
	 *            How parent is notified.
	 * @param hourOfDay
	 *            The initial hour.
	 * @param minute
	 *            The initial minute.
	 * @param is24HourView
	 *            Whether this is a 24 hour view, or AM/PM.
	 */
	public TimePickerDialogX(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		// Theme 0 lets resolveDialogTheme fall back to the actionDialogTheme attribute or the
		// default ActionDialog style.
		this(context, 0, callBack, hourOfDay, minute, is24HourView);
	}

	/**
	 * @param context
	 *            Parent.
	 * @param theme
	 *            the theme to apply to this dialog
	 * @param timeSetListener
	 *            How parent is notified.
	 * @param hourOfDay
	 *            The initial hour.
	 * @param minute
	 *            The initial minute.
	 * @param is24HourView
	 *            Whether this is a 24 hour view, or AM/PM.
	 */
	public TimePickerDialogX(Context context, int theme,
			OnTimeSetListener timeSetListener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, resolveDialogTheme(context, theme,
				R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog), true, true);
		setParentContext(context);
		mTimeSetCallback = timeSetListener;
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
		mIs24HourView = is24HourView;
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		TypedValue tmpValue = new TypedValue();
		// The layout can be replaced by a theme attribute; an unresolved attribute leaves
		// resourceId at 0, so the built-in layout is used.
		mContext.getTheme().resolveAttribute(R.attr.timePickerDialogXLayout, tmpValue, true);
		int layoutId = tmpValue.resourceId;
		if(layoutId <= 0)
			layoutId = R.layout.time_picker_dialog_x;
		View view = inflater.inflate(layoutId, null);
		setView(view);
		mPositiveBtn = (Button) view.findViewById(android.R.id.button1);
		// button1 only cancels, so it never reports a time.
		mPositiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		((Button)view.findViewById(android.R.id.button2)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTimeSetCallback != null) {
					mTimeSetCallback.onTimeSet(TimePickerDialogX.this,
							mHour.getValue(), mMinutes.getValue(), isAm());
				}
				dismiss();
			}
		});

		/* Get the locale early to determine the title style */
		mLocale = mContext.getResources().getConfiguration().locale;

		mHour = (NumberPickerX) view.findViewById(R.id.hour);
		// Range and formatter must be set before setCurrentHour, because setting a value outside
		// the old range would be clamped.
		if (mIs24HourView) {
			mHour.setMaxValue(23);
			mHour.setMinValue(0);
			mHour.setFormatter(NumberPickerX.getTwoDigitFormatter());
		} else {
			mHour.setMaxValue(12);
			mHour.setMinValue(1);
		}
		// notify is false, so no listener fires while the dialog is still being built.
		setCurrentHour(mInitialHourOfDay, false);
		mHour.setWrapSelectorWheel(true);
		mHour.setOnValueChangedListener(this);

		mMinutes = (NumberPickerX) view.findViewById(R.id.minutes);
		mMinutes.setMaxValue(59);
		mMinutes.setMinValue(0);
		mMinutes.setFormatter(NumberPickerX.getTwoDigitFormatter());
		mMinutes.setValue(mInitialMinute);
		mMinutes.setWrapSelectorWheel(true);
		mMinutes.setOnValueChangedListener(this);

		mAmPm = (NumberPickerX) view.findViewById(R.id.ampm);
		getAmPmStrings();
		mAmPm.setMaxValue(1);
		mAmPm.setMinValue(0);
		mAmPm.setDisplayedValues(mAmPmStrings);
		// The hour of day is still 0-23 here, so hours below 12 select AM (index 0) and 12 or more
		// select PM (index 1).
		if (mInitialHourOfDay < HOURS_IN_HALF_DAY) {
			mAmPm.setValue(0);
		} else {
			mAmPm.setValue(1);
		}
		mAmPm.setVisibility(this.mIs24HourView ? View.GONE : View.VISIBLE);
		mAmPm.setOnValueChangedListener(this);
		mAmPmDivider = (ImageView) view.findViewById(R.id.ampm_divider);
		mAmPmDivider.setVisibility(this.mIs24HourView ? View.GONE : View.VISIBLE);

		mTitle = (TextView) view.findViewById(R.id.time_picker_dialog_title);
		mVibHelper = new VibrationHelper(context);
	}

	private void getAmPmStrings() {
		mAmPmStrings = new String[2];
		mAmPmStrings[0] = mContext.getResources().getString(
				R.string.time_picker_dialog_x_am);
		mAmPmStrings[1] = mContext.getResources().getString(
				R.string.time_picker_dialog_x_pm);
	}

	/**
	 * In 24 hour view there is no AM/PM picker, so AM is read from the hour itself: hours 0-11 are
	 * AM.
	 */
	private boolean isAm() {
		return mIs24HourView ? mHour.getValue() < HOURS_IN_HALF_DAY : mAmPm
				.getValue() == 0;
	}

	/**
	 * Only Chinese and English titles get the midnight/noon wording; a null or empty language
	 * keeps the plain AM/PM strings.
	 */
	private boolean needsFormatTitle() {
		if (mLocale == null)
			return false;
		String lang = mLocale.getLanguage();
		return !TextUtils.isEmpty(lang)
				&& (lang.equals("zh") || lang.equals("en"));

	}

	/**
	 * Takes an hour in 0-23. In 12 hour view, 0 shows as 12 AM, 13 as 1 PM and 12 as 12 PM, and
	 * mIsAm and the AM/PM picker are updated to match.
	 */
	private void setCurrentHour(int currentHour, boolean notify) {

		// An hour that already matches is skipped, so mIsAm and the AM/PM picker are left
		// untouched.
		if (currentHour == getCurrentHour())
			return;

		if (!is24HourView()) {
			// convert [0,23] ordinal to wall clock display
			if (currentHour >= 12) {
				mIsAm = false;
				if (currentHour > 12) {
					currentHour = currentHour - 12;
				}
			} else {
				mIsAm = true;
				if (currentHour == 0) {
					currentHour = 12;
				}
			}
			updateAmPmControl();
		}

		mHour.setValue(currentHour);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// DPAD_RIGHT from the minute picker moves focus to button1; the event is still passed on
		// to the superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (mMinutes.hasFocus()) {
				mPositiveBtn.requestFocus();
			}
		}

		return super.dispatchKeyEvent(event);

	}

	/**
	 * Return the ‘am’ state of the dialog.
	 * 
	 * @return true if is 'am'
	 */
	public boolean getAm() {
		return mIsAm;
	}

	/**
	 * Return the current hour; the picker value is interpreted according to
	 * the 12/24 hour view.
	 * 
	 * @return The current hour (0-23).
	 */
	public int getCurrentHour() {
		// In 12 hour view the % 12 maps 12 to 0, so 12 AM gives 0 and 12 PM gives 12; 7 PM gives
		// 19.
		int currentHour = mHour.getValue();
		if (is24HourView()) {
			return currentHour;
		} else if (mIsAm) {
			return currentHour % 12;
		} else {
			return (currentHour % 12) + 12;
		}
	}

	/**
	 * @return The current minute.
	 */
	public int getCurrentMinute() {
		return mMinutes.getValue();
	}

	/**
	 * @return true if this is in 24 hour view else false.
	 */
	public boolean is24HourView() {
		return mIs24HourView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title is filled here, once the dialog is created, from whatever values the
		// pickers hold at that point.
		updateTitle(mHour.getValue(), mMinutes.getValue(), isAm());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		// Hour, minute, the 24 hour flag and the AM/PM state are restored.
		final int hour = savedInstanceState.getInt(HOUR);
		final int minute = savedInstanceState.getInt(MINUTE);
		mIs24HourView = savedInstanceState.getBoolean(IS_24_HOUR);
		mIsAm = savedInstanceState.getBoolean(AM, mIsAm);
		mHour.setValue(hour);
		mMinutes.setValue(minute);
		updateAmPmControl();
		updateTitle(mHour.getValue(), mMinutes.getValue(), isAm());
	}

	@Override
	public Bundle onSaveInstanceState() {
		final Bundle state = super.onSaveInstanceState();
		state.putInt(HOUR, mHour.getValue());
		state.putInt(MINUTE, mMinutes.getValue());
		state.putBoolean(IS_24_HOUR, mIs24HourView);
		state.putBoolean(AM, mIsAm);
		return state;
	}

	private void updateAmPmControl() {
		if (is24HourView()) {
			if (mAmPm != null)
				mAmPm.setVisibility(View.GONE);
		} else {
			int index = mIsAm ? 0 : 1;
			if (mAmPm != null) {
				mAmPm.setValue(index);
				mAmPm.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * hour is the value shown on the picker, not the hour of day; in 12 hour view hour 12 with am
	 * true is titled as midnight and with am false as noon.
	 */
	private void updateTitle(int hour, int minute, boolean am) {
		String amPmString = "";
		if (!mIs24HourView) {
			if (needsFormatTitle()) {
				mContext.getResources();
				if (am)
					amPmString = (hour == 12 ? mContext.getResources()
							.getString(R.string.time_picker_dialog_x_midnight)
							: mContext.getResources().getString(
									R.string.time_picker_dialog_x_am));
				else
					amPmString = (hour == 12 ? mContext.getResources()
							.getString(R.string.time_picker_dialog_x_noon)
							: mContext.getResources().getString(
									R.string.time_picker_dialog_x_pm));
			} else {
				amPmString = (am ? mAmPmStrings[0] : mAmPmStrings[1]);
			}
		}
		// A 24 hour view pads the hour to two digits ("07"), a 12 hour view does not ("7");
		// minutes are always padded.
		String hourText = String.format(mIs24HourView ? "%02d" : "%d", hour);
		String minuteText = String.format("%02d", minute);
		String titleText = (mContext.getResources().getString(
				R.string.time_picker_dialog_x_title, hourText, minuteText,
				amPmString));
		mTitle.setText(titleText);
	}

	@Override
	public void onValueChange(NumberPickerX picker, int oldVal, int newVal) {
		// take action if an input picker (hour/minute) has changed
		if (picker == mHour) {
			// Crossing between 11 and 12 on the 12 hour wheel passes noon or midnight, so the
			// AM/PM half flips in either direction.
			if (!mIs24HourView
					&& ((oldVal == 11 && newVal == 12) || (oldVal == 12 && newVal == 11))) {
				mIsAm = !mIsAm;
				updateAmPmControl();
			}
			updateTitle(newVal, mMinutes.getValue(), isAm());
		} else if (picker == mMinutes) {
			updateTitle(mHour.getValue(), newVal, isAm());
		} else if (picker == mAmPm) {
			mIsAm = newVal == 0;
			updateTitle(mHour.getValue(), mMinutes.getValue(), isAm());
		}

		// Every picker change vibrates, including changes on the AM/PM picker.
		if (mVibHelper != null) {
			mVibHelper.startVibrationOrFail(2, 27, 27, 10, 10, 50, 50, -1, true);
		}
	}

	/**
	 * Set the current time.
	 * 
	 * @param hourOfDay
	 *            The current hour within the day.
	 * @param minutes
	 *            The current minute within the hour.
	 */
	public void updateTime(int hourOfDay, int minutes) {
		// The hour is converted for the 12 hour view and the AM/PM state and title are updated.
		setCurrentHour(hourOfDay, false);
		mMinutes.setValue(minutes);
		updateTitle(mHour.getValue(), mMinutes.getValue(), isAm());
	}
}
