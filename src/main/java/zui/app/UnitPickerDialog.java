/*
 * Shows two NumberPickerX wheels, each set up from a UnitItem that gives its range, start value,
 * digit format and unit label, and lets the user pick a pair of values. Every wheel change
 * rebuilds the title from both current values, vibrates and reports the pair to an optional change
 * listener. Button1 hands both values to the OnUnitSetListener and dismisses, while button2
 * cancels. Both wheel values go into the saved instance state and are put back on restore, where
 * the title is rebuilt.
 */
package zui.app;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zui.platform.R;
import zui.util.VibrationHelper;
import zui.widget.NumberPickerX;

public class UnitPickerDialog extends ActionDialog implements NumberPickerX.OnValueChangeListener {

    /**
     * The field initializer runs after the super constructor, so this is the dialog's own context,
     * which the constructor uses for inflating the layout.
     */
    private Context mContext = getContext();

    private OnUnitSetListener mUnitSetListener;
    private OnUnitValueChangeListenter mUnitValueChangeListener;

    private NumberPickerX mUnitValue1;
    private String mUnitName1;
    private NumberPickerX mUnitValue2;
    private String mUnitName2;

    private final Button mPositiveBtn;
    private TextView mTitle;

    private static final String UNIT_ONE = "unit1_value";
    private static final String UNIT_TWO = "unit2_value";

    private VibrationHelper mVibHelper;

    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_MAX_VALUE = 100;

    /**
     * Settings for one wheel. A negative minValue, maxValue or value means not given:
     * fillItemToSelector then uses 0, 100 or the wheel's own current value.
     */
    public static class UnitItem {
        public static final int DEFAULT_DIGIT_FORMAT = 0;
        public static final int TWO_DIGIT_FORMAT = 2;
        public static final int THREE_DIGIT_FORMAT = 3;
        public String unitName;
        public int value;
        public int minValue;
        public int maxValue;
        /**
         * Selects the wheel formatter; only TWO_DIGIT_FORMAT and THREE_DIGIT_FORMAT install one,
         * and any other number leaves the wheel unformatted.
         */
        private int formaterType;
        public UnitItem(String name, int val) {
            // Passing -1 for both bounds gives the 0 to 100 default range, e.g. new UnitItem("kg",
            // 5) yields a 0..100 wheel showing 5.
            this(name, val, -1, -1);
        }

        public int getFormaterType() {
            return formaterType;
        }

        public void setFormaterType(int type) {
            this.formaterType = type;
        }

        public UnitItem(String name, int val, int min, int max) {
            unitName = name;
            value = val;
            minValue = min;
            maxValue = max;
            formaterType = DEFAULT_DIGIT_FORMAT; // 0 means not set
        }
    }

    /**
     * The callback interface used to indicate the user is done filling in the
     * units (they clicked on the 'Set' button).
     */
    public interface OnUnitSetListener {

        /**
         * @param dialog
         *            The dialog associated with this listener.
         * @param val1
         *            The value one that was set.
         * @param val2
         *            The value two that was set
         */
        void onUnitSet(UnitPickerDialog dialog, int val1, int val2);
    }

    /**
     * Optional listener, set through setOnUnitValueChangeListenter, that hears every wheel change
     * and may supply the title text.
     */
    public interface OnUnitValueChangeListenter {
        void onUnitValueChange(UnitPickerDialog dialog, int val1, int val2);

        /**
         * Returning null makes the dialog fall back to its own concatenated title.
         */
        String getCustomizedTitle(UnitPickerDialog dialog, int val1, String unit1, int val2, String unit2);
    }

    /**
     * @param context Parent.
     *
     * @param listener How parent is notified.
     *
     * @param firstUnit The first unit item.
     *
     * @param secondUnit The second unit item.
     */
    public UnitPickerDialog(Context context, OnUnitSetListener listener,
            UnitItem firstUnit, UnitItem secondUnit) {
        this(context, 0, listener, firstUnit, secondUnit);
    }

    /**
     * Copies one UnitItem into a wheel and its label; a null item leaves both untouched.
     */
    private void fillItemToSelector(UnitItem unit, NumberPickerX selector, TextView unitTextView) {

        if(unit==null)
            return;

        // The minimum is set before the maximum, and each negative bound is swapped for its
        // default.
        if (unit.minValue >= 0) {
            selector.setMinValue(unit.minValue);
        } else {
            selector.setMinValue(DEFAULT_MIN_VALUE);
        }
        if (unit.maxValue >= 0) {
            selector.setMaxValue(unit.maxValue);
        } else {
            selector.setMaxValue(DEFAULT_MAX_VALUE);
        }
        // A negative value is skipped, so the wheel keeps whatever value it had after the range
        // was set.
        if (unit.value >= 0) {
            selector.setValue(unit.value);
        }

        int type = unit.getFormaterType();
        switch (type) {
            case UnitItem.TWO_DIGIT_FORMAT:
                selector.setFormatter(NumberPickerX.getTwoDigitFormatter());
                break;
            case UnitItem.THREE_DIGIT_FORMAT:
                selector.setFormatter(NumberPickerX.getThreeDigitFormatter());
                break;
            case UnitItem.DEFAULT_DIGIT_FORMAT:
            default:
                break;
        }
        unitTextView.setText(unit.unitName);
    }

    /**
     * Looks up both wheels and their labels in the inflated view, registers this dialog as change
     * listener, and keeps the unit names for building the title.
     */
    private void fillinSelectors(View view, UnitItem firstUnitItem, UnitItem secondUnitItem) {
        mUnitValue1 = (NumberPickerX) view.findViewById(R.id.value1);
        mUnitValue1.setOnValueChangedListener(this);
        TextView textView = (TextView) view.findViewById(R.id.unit1);
        mUnitName1 = firstUnitItem.unitName;
        fillItemToSelector(firstUnitItem, mUnitValue1, textView);

        mUnitValue2 = (NumberPickerX) view.findViewById(R.id.value2);
        mUnitValue2.setOnValueChangedListener(this);
        textView = (TextView) view.findViewById(R.id.unit2);
        mUnitName2 = secondUnitItem.unitName;
        fillItemToSelector(secondUnitItem, mUnitValue2, textView);
    }

    /**
     * @param context Parent.
     *
     * @param theme the theme to apply to this dialog
     *
     * @param listener How parent is notified.
     *
     * @param firstUnit The first unit item.
     *
     * @param secondUnit The second unit item.
     */
    public UnitPickerDialog(Context context, int theme, OnUnitSetListener listener,
            UnitItem firstUnit, UnitItem secondUnit) {
        // Whichever theme is given, including 0, goes to resolveDialogTheme along with the action
        // dialog theme attribute and the default style.
        super(context, resolveDialogTheme(context, theme,
                R.attr.actionDialogTheme, R.style.Theme_Zui_ActionDialog), true, true);
        setParentContext(context);
        mUnitSetListener = listener;
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.unit_picker_dialog, null);
        mPositiveBtn = (Button) view.findViewById(android.R.id.button1);
        mPositiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The values are read from the wheels at click time, so the listener gets exactly
                // what is shown.
                if (mUnitSetListener != null) {
                    mUnitSetListener.onUnitSet(UnitPickerDialog.this,
                            mUnitValue1.getValue(), mUnitValue2.getValue());
                }
                dismiss();
            }
        });
        ((Button) view.findViewById(android.R.id.button2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // The title view is looked up before fillinSelectors, but its text is first set in
        // onCreate, once a change listener may have been attached.
        mTitle = (TextView) view.findViewById(android.R.id.title);

        fillinSelectors(view, firstUnit, secondUnit);
        // The view is attached only after both wheels are configured.
        setView(view);
        mVibHelper = new VibrationHelper(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Moving right from the second wheel jumps focus to the positive button; the event is
        // still passed to the superclass either way.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mUnitValue2.hasFocus()) {
                mPositiveBtn.requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first title comes from whatever the wheels hold when the dialog is created.
        updateTitle(mUnitValue1.getValue(), mUnitValue2.getValue());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads as 0, as Bundle.getInt does by default.
        int val1 = savedInstanceState.getInt(UNIT_ONE);
        int val2 = savedInstanceState.getInt(UNIT_TWO);
        mUnitValue1.setValue(val1);
        mUnitValue2.setValue(val2);
        updateTitle(mUnitValue1.getValue(), mUnitValue2.getValue());
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        state.putInt(UNIT_ONE, mUnitValue1.getValue());
        state.putInt(UNIT_TWO, mUnitValue2.getValue());
        return state;
    }

    @Override
    public void onValueChange(NumberPickerX picker, int oldVal, int newVal) {
        // Stays false for any picker other than the two wheels, so such changes cause no title
        // update, vibration or callback.
        boolean triggerVibration = false;

        // The changed wheel's value is taken from newVal and the other one from its picker.
        int unit1 = mUnitValue1.getValue();
        int unit2 = mUnitValue2.getValue();
        if (picker == mUnitValue1) {
            unit1 = newVal;
            triggerVibration = true;
        } else if (picker == mUnitValue2) {
            unit2 = newVal;
            triggerVibration = true;
        }

        if (triggerVibration) {
            updateTitle(unit1, unit2);

            if (mVibHelper != null) {
                mVibHelper.startVibrationOrFail(2, 27, 27, 10, 10, 50, 50, -1, true);
            }

            if (mUnitValueChangeListener != null) {
                mUnitValueChangeListener.onUnitValueChange(UnitPickerDialog.this,
                        unit1, unit2);
            }
        }
    }

    /**
     * Without a listener, or when it returns null, the title is the two values and unit names
     * joined with no separators, e.g. 5, "kg", 30, "g" gives "5kg30g".
     */
    private void updateTitle(int unit1, int unit2) {
        String titleText = null;
        if (mUnitValueChangeListener != null) {
            titleText = mUnitValueChangeListener.getCustomizedTitle(UnitPickerDialog.this,
                    unit1, mUnitName1,
                    unit2, mUnitName2);
        }
        if (titleText == null) {
            titleText = unit1 + mUnitName1 + unit2 + mUnitName2;
        }
        mTitle.setText(titleText);
    }

    /**
     * Takes effect for the next wheel change and the next title update; passing null goes back to
     * the default title.
     */
    public void setOnUnitValueChangeListenter(OnUnitValueChangeListenter listener) {
        mUnitValueChangeListener = listener;
    }
}
