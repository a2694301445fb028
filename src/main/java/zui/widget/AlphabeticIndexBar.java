/*
 * Draws a vertical column of index labels (letters, or dots that each stand for the letters
 * between their neighbours) and lets a drag, D-pad keys, letter keys or a caller choose one
 * focused entry. Focus is held as a row (mFocusIndex) plus a letter (mFocusedAlphabet); the two
 * differ only on dot rows, where the letter is worked out from the fractional touch position.
 * Every focus change redraws the bar with a filled circle behind the focused row, may vibrate,
 * shows a popup with the letter and notifies the listener; the popup is hidden after a delay.
 * onMeasure must run before drawing or touch handling, because it fills the two rectangles they
 * both read.
 */
package zui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.util.VibrationHelper;

/**
 * Only rows whose letter is in mValidAlphabetList can take focus through touch or keys;
 * setFocusAlphabet does not check that list.
 */
public class AlphabeticIndexBar extends View {
    private static final String TAG = "IndexBar";
    private static final boolean DEBUG = false;

    /**
     * A row with this label is drawn as a small circle, not as text, and its focus resolves to one
     * of the letters strictly between its neighbours.
     */
    private static final String DOT = "•";
    /**
     * Milliseconds, as passed to Handler.postDelayed.
     */
    private static final int AUTO_HIDE_TIME_INTERVAL = 2000;
    /**
     * Pixels added on both the left and the right of the padded bar to widen the area where
     * ACTION_DOWN is accepted.
     */
    private static final int TOUCH_PADDING = 20;

    private Context mContext;

    private int mTextSize;
    private int mTextColor;
    private int mBgColor;
    private int mPaddingStart;
    private int mPaddingTop;
    private int mPaddingEnd;
    private int mPaddingBottom;
    private int mBarWidth;
    private int mBarHeight;
    /**
     * Height of one row; the row under a touch is found by dividing the y offset from the bar top
     * by this.
     */
    private int mItemHeight;
    private int mDotRadius;

    /**
     * Focused row, or -1 for none, in which case drawFocus draws nothing; it may be preset from
     * android:defaultValue.
     */
    private int mFocusIndex;
    /**
     * Row under the latest touch, clamped to 0..size-1 even when the finger is above or below the
     * bar.
     */
    private int mCurrentFocusIndex;
    private int mFocusedTextColor;
    private int mFocusedBgColor;
    private int mFocusedCircleRadius;

    private int mHintTextColor;
    private int mHintTextSize;
    private int mHintCircleRadius;
    /**
     * Y offset passed to showAtLocation; it is computed once, when the popup is first created.
     */
    private int mHintCircleY;

    /**
     * Labels drawn one per row, top to bottom. Labels next to a dot, and any label scanned by
     * setFocusAlphabet, need at least one character, because charAt(0) is read.
     */
    private List<String> mAlphabetList;
    /**
     * Letters allowed to take focus. When no entryValues are given, the same default array as
     * mAlphabetList is loaded.
     */
    private List<String> mValidAlphabetList;

    private boolean mIsHorizontal;

    /**
     * Direction used to search for a valid row during a drag when the touched row is not valid; it
     * defaults to true (upward).
     */
    private boolean mFallbackUpward;

    private Paint mPaint;
    private TextPaint mTextPaint;

    private RectF mIndexBarRect = new RectF();
    private RectF mTouchRect = new RectF();

    private Handler mHandler = new Handler();

    /**
     * Letter shown in the hint and passed to the listener. On a dot row it holds the resolved
     * letter, never the dot itself.
     */
    private String mFocusedAlphabet;

    private OnFocusedAlphabetChangeListener mChangeListener;

    private VibrationHelper mVibHelper;

    /**
     * Created lazily by the first showHintWindow call.
     */
    private PopupWindow mHintWindow;
    private TextView mHintTextView;

    public interface OnFocusedAlphabetChangeListener {
        /**
         * previousAlphabet is null for the first change when no letter has been focused yet.
         */
        void OnFocusedAlphabetChanged(String previousAlphabet, String currentAlphabet);
    }

    public AlphabeticIndexBar(Context context) {
        this(context, null);
    }

    public AlphabeticIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.alphabeticIndexBarStyle);
    }

    public AlphabeticIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * mContext and mIsHorizontal must be set before initAttributes, because the default lists and
     * the default sizes it loads depend on both.
     */
    public AlphabeticIndexBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        setFocusable(true);
        mIsHorizontal = isHorzontal(context);

        initAttributes(context, attrs, defStyleAttr, defStyleRes);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        mVibHelper = new VibrationHelper(context);
    }

    /**
     * Landscape counts as horizontal unless the context is an Activity in multi-window mode; a
     * context that is not an Activity in landscape gives true.
     */
    private boolean isHorzontal(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!(context instanceof Activity) || !((Activity)context).isInMultiWindowMode()) {
                return true;
            }
        }
        return false;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlphabeticIndexBar, defStyleAttr, defStyleRes);
        mBgColor = typedArray.getColor(R.styleable.AlphabeticIndexBar_android_color, context.getResources().getColor(R.color.alphabetic_index_bar_background));
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_textSize, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_text_size));
        mDotRadius = context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_dot_radius);
        mTextColor = typedArray.getColor(R.styleable.AlphabeticIndexBar_android_textColor, context.getResources().getColor(R.color.alphabetic_index_bar_text_color, context.getTheme()));

        mFocusedCircleRadius = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_focusedCircleRadius, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_focused_circle_radius));
        mFocusedTextColor = typedArray.getColor(R.styleable.AlphabeticIndexBar_focusedTextColor, context.getResources().getColor(R.color.alphabetic_index_bar_focused_text_color));
        mFocusedBgColor = typedArray.getColor(R.styleable.AlphabeticIndexBar_focusedBackgroundColor, context.getResources().getColor(R.color.alphabetic_index_bar_focused_background));

        mHintTextColor = typedArray.getColor(R.styleable.AlphabeticIndexBar_hintTextColor, context.getResources().getColor(R.color.alphabetic_index_bar_hint_text_color));
        mHintTextSize = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_hintTextSize, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_hint_text_size));
        mHintCircleRadius = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_hintCircleRadius, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_hint_circle_radius));

        // A missing or empty entries attribute falls back to the default label array for the
        // current orientation.
        mAlphabetList = getListFromCharsWithDefaultValue(typedArray.getTextArray(R.styleable.AlphabeticIndexBar_android_entries));
        mValidAlphabetList = getListFromCharsWithDefaultValue(typedArray.getTextArray(R.styleable.AlphabeticIndexBar_android_entryValues));

        int itemHeightDefaultValue = (mIsHorizontal
                ? context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_item_height_horizontal)
                : context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_item_height));

        mItemHeight = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_itemHeight, itemHeightDefaultValue);
        mBarWidth = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_itemWidth, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_width));
        // The bar height is fixed here from the label count; for example 27 labels at 20px give
        // 540px.
        mBarHeight = mItemHeight * mAlphabetList.size();

        int paddingDefaultValue = mIsHorizontal
                ? context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_horizontal_padding_horizontal)
                : context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_horizontal_padding);
        // -1 marks a missing paddingStart, so the code falls back to paddingLeft and then to the
        // orientation default; paddingEnd below works the same way.
        mPaddingStart = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingStart, -1);
        if (mPaddingStart == -1) {
            mPaddingStart = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingLeft, paddingDefaultValue);
        }
        mPaddingEnd = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingEnd, -1);
        if (mPaddingEnd == -1) {
            mPaddingEnd = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingRight, paddingDefaultValue);
        }
        mPaddingTop = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingTop, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_vertical_padding));
        mPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.AlphabeticIndexBar_android_paddingBottom, context.getResources().getDimensionPixelSize(R.dimen.alphabetic_index_bar_vertical_padding));

        // Only the row is preset here; mFocusedAlphabet stays null until the first focus change.
        mFocusIndex = typedArray.getInt(R.styleable.AlphabeticIndexBar_android_defaultValue,  -1);

        mFallbackUpward = typedArray.getBoolean(R.styleable.AlphabeticIndexBar_fallbackUpward, true);

        typedArray.recycle();
    }

    /**
     * Null and zero-length input both give the resource default, which Arrays.asList makes a
     * fixed-size list; given entries are copied into a new ArrayList.
     */
    private List<String> getListFromCharsWithDefaultValue(CharSequence[] entries) {
        List<String> stringList;
        if (entries == null || entries.length == 0) {
            if (mIsHorizontal) {
                stringList = Arrays.asList(mContext.getResources().getStringArray(R.array.alphabetic_index_bar_horizontal_values));
            } else {
                stringList = Arrays.asList(mContext.getResources().getStringArray(R.array.alphabetic_index_bar_values));
            }
        } else {
            stringList = new ArrayList<String>();
            for (int i = 0; i < entries.length; ++i) {
                stringList.add(String.valueOf(entries[i]));
            }
        }
        return stringList;
    }

    /**
     * The measure specs are ignored. The size is always the bar plus its padding, for example 24 +
     * 8 + 8 = 40px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBarWidth + mPaddingStart + mPaddingEnd,
                mBarHeight + mPaddingTop + mPaddingBottom);

        mIndexBarRect.set(mPaddingStart, mPaddingTop,
                mBarWidth + mPaddingStart,
                mBarHeight + mPaddingTop);

        // The touch rectangle covers the whole measured height, and reaches from -TOUCH_PADDING to
        // the measured width plus TOUCH_PADDING horizontally.
        mTouchRect.set(mIndexBarRect.left - mPaddingStart - TOUCH_PADDING, mIndexBarRect.top - mPaddingTop,
                mIndexBarRect.right + mPaddingEnd + TOUCH_PADDING, mIndexBarRect.bottom + mPaddingBottom);
    }

    /**
     * These getters return the values read from attributes or from setPaddings, not the padding
     * stored by View.
     */
    @Override
    public int getPaddingStart() {
        return mPaddingStart;
    }

    @Override
    public int getPaddingTop() {
        return mPaddingTop;
    }

    @Override
    public int getPaddingEnd() {
        return mPaddingEnd;
    }

    @Override
    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The focus is drawn after the bar so that its circle, and the label redrawn in the
        // focused colour, sit on top.
        drawIndexBar(canvas);
        drawFocus(canvas);
    }

    private void drawIndexBar(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        canvas.drawRect(mIndexBarRect, mPaint);

        mTextPaint.setColor(mTextColor);
        // drawFocus reuses this alignment and text size without setting them again, so
        // drawIndexBar must run first.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);

        for(int i = 0; i < mAlphabetList.size(); ++i) {
            float itemCenterX = mIndexBarRect.left + (mIndexBarRect.right - mIndexBarRect.left) / 2;
            drawAlphaBet(canvas, i, itemCenterX, mTextPaint);
        }
    }

    /**
     * Row centre example: bar top 10, row 3, height 20 gives 10 + 60 + 10 = 80.
     */
    private void drawFocus(Canvas canvas) {
        if (mFocusIndex == -1) {
            return;
        }

        float itemCenterX = mIndexBarRect.left + (mIndexBarRect.right - mIndexBarRect.left) / 2;
        float focusFromTop = mIndexBarRect.top + mFocusIndex*mItemHeight;

        float focusCircleCenterY = focusFromTop + mItemHeight / 2;

        mPaint.setColor(mFocusedBgColor);
        canvas.drawCircle(itemCenterX, focusCircleCenterY, mFocusedCircleRadius, mPaint);
        mTextPaint.setColor(mFocusedTextColor);
        drawAlphaBet(canvas, mFocusIndex, itemCenterX, mTextPaint);
    }

    /**
     * Dots are filled with the given paint, so a focused dot takes the focused text colour. The
     * baseline is always measured with mTextPaint.
     */
    private void drawAlphaBet(Canvas canvas, int index, float itemCenterX, TextPaint textPaint) {
        String alphabet = mAlphabetList.get(index);
        if (DOT.equals(alphabet)) {
            canvas.drawCircle(itemCenterX, mIndexBarRect.top + index*mItemHeight+mItemHeight/2, mDotRadius, textPaint);
        } else {
            canvas.drawText(alphabet, itemCenterX, getTextBaseline(mTextPaint, index), textPaint);
        }
    }

    /**
     * Row centre plus half the font box height, minus its bottom, centres the glyph box
     * vertically. For example, with top -28 and bottom 7: 80 + 17.5 - 7 = 90.5, and the box then
     * spans 62.5 to 97.5 around 80.
     */
    private float getTextBaseline(TextPaint textPaint, int index) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textBaselineY = mIndexBarRect.top + index*mItemHeight + (mItemHeight / 2) + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        return textBaselineY;
    }

    /**
     * Overriding dispatch handles every touch here directly. Returning false for a DOWN outside
     * mTouchRect means the rest of that gesture is not delivered; MOVE events are not checked
     * against the rectangle.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int actionId = event.getAction();
        float currentY = event.getY();
        float currentX = event.getX();

        // Fractional row, for example (75 - 10) / 20 = 3.25 gives row 3. It is left unclamped; the
        // fraction is what picks the letter inside a dot row.
        float fPosition = (currentY - mIndexBarRect.top) / mItemHeight;
        mCurrentFocusIndex = (int) Math.floor(fPosition);

        if (mCurrentFocusIndex < 0) {
            mCurrentFocusIndex = 0;
        } else if (mCurrentFocusIndex >= mAlphabetList.size()) {
            mCurrentFocusIndex = mAlphabetList.size() - 1;
        }

        switch (actionId) {
            case MotionEvent.ACTION_DOWN:
                if (!mTouchRect.contains(currentX, currentY)) {
                    return false;
                }
                checkFocusChange(mCurrentFocusIndex, fPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                checkFocusChange(mCurrentFocusIndex, fPosition);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only starts the delayed hide; the focus stays where it is after the finger
                // lifts.
                hideHintWindowWithDelay();
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_UP is acted on, so key-down events always go to super.
        boolean consumed = false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    moveFocusWithKey(true);
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    moveFocusWithKey(false);
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_POUND:
                    setFocusAlphabet("#", false);
                    consumed = true;
                    break;
                case KeyEvent.KEYCODE_3:
                    if (event.isShiftPressed()) {
                        setFocusAlphabet("#", false);
                        consumed = true;
                    }
                    break;
                default:
                    // When keyCode = 29 --> Key "A", keyCode = 54 --> Key "Z"
                    if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
                        // The letter key offset maps to an uppercase letter: KEYCODE_C gives 'A' +
                        // 2 = 'C'.
                        char alphabet = (char) ('A' + (keyCode - KeyEvent.KEYCODE_A));
                        setFocusAlphabet(String.valueOf(alphabet), false);
                        consumed = true;
                    }
                    break;
            }
        }

        if (consumed) {
            return true;
        }

        // Keys that are not handled, and every non-UP action, keep their default dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Change is detected by comparing rows only, so nothing is signalled if no valid row exists in
     * that direction. With no focus (-1), Down tries row 0 and Up does nothing.
     */
    private void moveFocusWithKey(boolean upward) {
        int previousIndex = mFocusIndex;
        String previousAlphabet = mFocusedAlphabet;
        if (upward) {
            if (previousIndex - 1 >= 0) {
                // The fPosition passed in is previousIndex, one row below the target. If the
                // target is a dot, (fPosition - index) is 1, so the search starts from the letter
                // just before the right neighbour.
                setFocusIndex(previousIndex - 1, previousIndex, true);
            }
        } else {
            if (previousIndex + 1 < mAlphabetList.size()) {
                // fPosition equals the target row, so the fractional offset inside a dot target is
                // zero.
                setFocusIndex(mFocusIndex + 1, mFocusIndex + 1, false);
            }
        }

        if (previousIndex != mFocusIndex) {
            invalidate();
            vibration();
            showHintWindow();
            if (mChangeListener != null) {
                mChangeListener.OnFocusedAlphabetChanged(previousAlphabet, mFocusedAlphabet);
            }
            hideHintWindowWithDelay();
        }
    }

    /**
     * Called for DOWN and MOVE. It acts when the row changes, or when the finger stays on a
     * focused dot row but over a different hidden letter; vibration happens only when the row
     * changes.
     */
    private void checkFocusChange(int currentFocusIndex, float fPosition) {
        // The or short-circuits, so the same-index check runs only when the touched row equals
        // mFocusIndex, which is then a valid row.
        if (currentFocusIndex != mFocusIndex || isAlphabetChangedInSameIndex(currentFocusIndex, fPosition)) {
            int previousIndex = mFocusIndex;
            String previousAlphabet = mFocusedAlphabet;
            setFocusIndex(currentFocusIndex, fPosition, mFallbackUpward);
            invalidate();
            showHintWindow();
            if (previousIndex != mFocusIndex) {
                vibration();
            }
            if (mChangeListener != null) {
                mChangeListener.OnFocusedAlphabetChanged(previousAlphabet, mFocusedAlphabet);
            }
        }
    }

    /**
     * Uses the same formula as findIndex, on the raw candidate before the validity scan. For
     * example, with left 'H' and right 'M' there are 4 hidden letters; a fraction of 0.3 gives
     * ceil(1.2) = 2, so 'J'. A dot at either end never reports a change.
     */
    private boolean isAlphabetChangedInSameIndex(int index, float fPosition) {
        boolean changed = false;
        if (DOT.equals(mAlphabetList.get(mFocusIndex)) && index == mFocusIndex
                && index - 1 >= 0 && index + 1 < mAlphabetList.size()) {
            char left = mAlphabetList.get(index-1).charAt(0);
            char right = mAlphabetList.get(index+1).charAt(0);
            int up = (int)Math.ceil((right - left - 1) * (fPosition - index));
            char ret = (char)(left + up);
            if (ret != mFocusedAlphabet.charAt(0)) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Out-of-range rows are ignored. Otherwise rows are scanned from the given one in the chosen
     * direction until findIndex accepts one; if none is accepted, mFocusIndex keeps its old value.
     */
    private void setFocusIndex(int currentFocusIndex, float fPosition, boolean upward) {
        if (currentFocusIndex < 0 || currentFocusIndex >= mAlphabetList.size()) {
            return;
        }

        int index = currentFocusIndex;
        if (upward) {
            while (index >= 0) {
                if (findIndex(index, fPosition, upward)) {
                    mFocusIndex = index;
                    break;
                }
                index--;
            }
        } else {
            while (index < mAlphabetList.size()) {
                if (findIndex(index, fPosition, upward)) {
                    mFocusIndex = index;
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Accepts a row and, as a side effect, stores the letter it resolves to in mFocusedAlphabet. A
     * letter row is accepted only if it is in the valid list. A dot row is accepted only if it has
     * both neighbours and one of its hidden letters is valid.
     */
    private boolean findIndex(int index, float fPosition, boolean upward){
        String alphabet = mAlphabetList.get(index);
        boolean found;
        if (DOT.equals(alphabet)) {
            found = true;
            if (upward) {
                if (index + 1 < mAlphabetList.size()) {
                    char right = mAlphabetList.get(index + 1).charAt(0);
                    char left = index - 1 >= 0 ? mAlphabetList.get(index - 1).charAt(0) : Character.MIN_VALUE;
                    if (left != Character.MIN_VALUE) {
                        // Letter from the fraction inside the dot: with 'H' and 'M' and 0.3 this
                        // gives 'J', and the scan tries J and then I, stopping before H. When the
                        // offset is 0 the loop does not run.
                        int up = (int) Math.ceil((right - left - 1) * (fPosition - index));
                        for (char ret = (char) (left + up); ret != left; ret--) {
                            if (mValidAlphabetList.contains(String.valueOf(ret))) {
                                mFocusedAlphabet = String.valueOf(ret);
                                return found;
                            }
                        }
                    }
                }
                found = false;
            } else {
                if (index - 1 >= 0) {
                    char left = mAlphabetList.get(index - 1).charAt(0);
                    char right = index + 1 < mAlphabetList.size() ? mAlphabetList.get(index + 1).charAt(0) : Character.MIN_VALUE;
                    if (right != Character.MIN_VALUE) {
                        int up = (int) Math.ceil((right - left - 1) * (fPosition - index));
                        // The downward scan runs from the candidate toward the right neighbour,
                        // excluding it; from 'J' it tries J, K and L.
                        for (char ret = (char) (left + up); ret != right; ret++) {
                            if (mValidAlphabetList.contains(String.valueOf(ret))) {
                                mFocusedAlphabet = String.valueOf(ret);
                                return found;
                            }
                        }
                    }
                }
                found = false;
            }
        } else {
            if (mValidAlphabetList.contains(alphabet)) {
                found = true;
                mFocusedAlphabet = alphabet;
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * Overscroll mode updates the focus and notifies the listener, but does not vibrate or show
     * the hint.
     */
    public void setFocusAlphabet(String alphabet) {
        setFocusAlphabet(alphabet, true);
    }

    /**
     * An exact label match wins. Otherwise the row before the first non-dot label whose first
     * character is larger is used. For example, with labels A, •, F, the letter "C" gives row 1
     * (the dot), while a letter below the first label or above the last one changes nothing. The
     * valid list is not consulted.
     */
    public void setFocusAlphabet(String alphabet, boolean overscroll) {
        if (alphabet == null) {
            return;
        }

        int index;
        if (!mAlphabetList.contains(alphabet)) {
            index = -1;
            for (int i = 0; i < mAlphabetList.size(); ++i) {
                char c = mAlphabetList.get(i).charAt(0);
                if (c == DOT.charAt(0)) {
                    continue;
                }
                if (c > alphabet.charAt(0)) {
                    index = i - 1;
                    break;
                }
            }
        } else {
            index = mAlphabetList.indexOf(alphabet);
        }

        if (index != -1) {
            String previousAlphabet = mFocusedAlphabet;
            int previousIndex = mFocusIndex;
            mFocusIndex = index;
            // The letter is updated even when the row stays the same, but notification and redraw
            // happen only on a row change.
            mFocusedAlphabet = alphabet;

            if (previousIndex != mFocusIndex) {
                invalidate();

                if (!overscroll) {
                    vibration();

                    showHintWindow();
                }

                if (mChangeListener != null) {
                    mChangeListener.OnFocusedAlphabetChanged(previousAlphabet, mFocusedAlphabet);
                }

                if (!overscroll) {
                    hideHintWindowWithDelay();
                }
            }
        }
    }

    /**
     * Called only when the focused row changes, and not from setFocusAlphabet with overscroll set
     * to true.
     */
    private void vibration() {
        mVibHelper.startVibrationOrFail(2, 29, 29, 10, 10, 50, 50, -1, true);
    }

    /**
     * Replaces the list reference without redrawing. It affects later touch and key navigation
     * only, and must not be null by then, because contains is called on it.
     */
    public void setValidAlphabetList(List<String> validAlphabetList) {
        mValidAlphabetList = validAlphabetList;
    }

    /**
     * The values are read by the next onMeasure and by createHintWindow; this method does not
     * request a new layout itself.
     */
    public void setPaddings(int paddingStart,
                            int paddingTop,
                            int paddingEnd,
                            int paddingBottom) {
        mPaddingStart = paddingStart;
        mPaddingTop = paddingTop;
        mPaddingEnd = paddingEnd;
        mPaddingBottom = paddingBottom;
    }

    private void createHintWindow() {
        mHintWindow = new PopupWindow(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getLayout(R.layout.alphabetic_index_bar_hint), null);
        // The label view is optional; without it the popup still shows, but no letter is set.
        mHintTextView = (TextView) contentView.findViewById(android.R.id.text1);
        if (mHintTextView != null) {
            mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHintTextSize);
            mHintTextView.setTextColor(mHintTextColor);
        }
        mHintWindow.setContentView(contentView);
        mHintWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is sized square at mHintCircleRadius on each side.
        mHintWindow.setHeight(mHintCircleRadius);
        mHintWindow.setWidth(mHintCircleRadius);
        // A popup that is neither touchable nor focusable lets drags and key events keep reaching
        // the bar.
        mHintWindow.setTouchable(false);
        mHintWindow.setFocusable(false);
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        // Vertical centre of the bar minus the radius. For example, 200 + 10 + 270 - 60 = 420.
        // Because it is computed only once, later moves of the view do not change it.
        mHintCircleY = rect.top + mPaddingTop + mBarHeight / 2 - mHintCircleRadius;

        int statusBarHeight = (mIsHorizontal
                ? CommonUtils.getAndroidInternalResDimision("status_bar_height_landscape", -1)
                : CommonUtils.getAndroidInternalResDimision("status_bar_height_portrait", -1));
        // -1 means the status bar height was not found, and then no offset is added.
        if (statusBarHeight != -1) {
            mHintCircleY += statusBarHeight;
        }
    }

    /**
     * Called on every focus change while the popup may already be showing; it only updates the
     * text and the position.
     */
    private void showHintWindow() {
        if (mHintWindow == null) {
            createHintWindow();
        }
        if (mHintTextView != null) {
            mHintTextView.setText(mFocusedAlphabet);
        }
        mHintWindow.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, mHintCircleY);
    }

    /**
     * Posts the hide only if the popup is showing.
     */
    private void hideHintWindowWithDelay() {
        if (mHintWindow != null && mHintWindow.isShowing()) {
            mHandler.postDelayed(mHintRunnable, AUTO_HIDE_TIME_INTERVAL);
        }
    }

    private Runnable mHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (mHintWindow != null) {
                mHintWindow.dismiss();
            }
        }
    };

    public void setOnFocusedAlphabetChangeListener(OnFocusedAlphabetChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * Removes any pending hide and dismisses the popup, so it does not outlive the view's window.
     */
    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mHintRunnable);
        if (mHintWindow != null && mHintWindow.isShowing()) {
            mHintWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
