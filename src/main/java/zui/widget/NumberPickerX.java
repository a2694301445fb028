package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * NumberPicker whose value listener receives this class. Two-digit padding comes from the
 * platform picker's getTwoDigitFormatter; this class adds the three-digit one.
 */
public class NumberPickerX extends NumberPicker {

    /**
     * Hears each change of the picker's value.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerX picker, int oldVal, int newVal);
    }

    private static final Formatter THREE_DIGIT_FORMATTER = new PaddingFormatter(3);

    public NumberPickerX(Context context) {
        super(context);
    }

    public NumberPickerX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberPickerX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerX.this, oldVal, newVal);
            }
        });
    }

    /**
     * Formats 0..999 as "000".."999".
     */
    public static Formatter getThreeDigitFormatter() {
        return THREE_DIGIT_FORMATTER;
    }

    private static final class PaddingFormatter implements Formatter {
        private final String mPattern;

        PaddingFormatter(int digits) {
            mPattern = "%0" + digits + "d";
        }

        @Override
        public String format(int value) {
            return String.format(Locale.getDefault(), mPattern, value);
        }
    }
}
