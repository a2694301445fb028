/*
 * A tab-style item for a bottom bar: a LinearLayout that inflates an image and a label, and keeps
 * its own selected flag (mSelected). The constructor reads styled attributes and caps the system
 * font scale in a derived context. It then inflates the layout and applies the text, image and
 * size. Touch input reaches the item through handleTouchEvent, which follows a down/move/up
 * gesture and, on a valid release, calls setFocuseState to store the flag and notify the
 * OnSelectedListener. updateFocusUI moves the drawable between its pressed and enabled states and
 * recolours the text to match the flag.
 */
package zui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zui.platform.R;
import zui.util.CommonUtils;

public class BottomBarItem extends LinearLayout implements OnTouchListener {

    private static final String TAG = "BottomBarItem";
    private static final boolean DEBUG = false;
    /**
     * Default cap on the font scale when the fontMaxScale attribute is absent; for example, a
     * system scale of 2.0 is lowered to 1.5.
     */
    private static final float MAX_FONT_SCALE = 1.5f;

    public static final int BOTTOM_BAR_ITEM_STATUS_NOT_SELECTED = 0;
    public static final int BOTTOM_BAR_ITEM_STATUS_PRE_SELECT = 1;
    public static final int BOTTOM_BAR_ITEM_STATUS_SELECTED = 2;

    private Context mContext;
    /**
     * The flag returned by isFocused and passed to the listener; it is separate from the image
     * view's selected state, which isSelected reports.
     */
    private boolean mSelected;
    private ColorStateList mTextColor;

    private int mTextDisabledColor;
    private float mFontMaxScale;
    private boolean mHorizontalLayout;

    private LinearLayout mContainer;
    private ImageView mImageView;
    /**
     * Gesture state: mDropNextTouchEvent is set on down when selection is disabled, so the rest of
     * that gesture changes nothing. mReceivedTouchDown requires an up to follow a down, and
     * mOutofBorder records that the pointer left the bounds or the touch was cancelled.
     */
    private boolean mDropNextTouchEvent;
    private boolean mReceivedTouchDown;
    private boolean mOutofBorder;

    private Drawable mImage;
    private String mText;
    private TextView mTextView;
    private OnSelectedListener mOnSelectedListener;
    /**
     * Reused buffer for the global visible rect during ACTION_MOVE, so no Rect is allocated per
     * move event.
     */
    private final Rect mBorderRect = new Rect();
    /**
     * While false, setFocuseState and updateFocusUI return at once, so neither the flag nor the
     * visuals change.
     */
    private boolean mSelectEnabled = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public interface OnSelectedListener {
        void onSelected(BottomBarItem item, boolean isSelected);
    }

    /**
     * Disabled uses mTextDisabledColor; enabled and focused uses the focused-state colour from
     * mTextColor (0 if the list has no match); otherwise the list's default colour; with no list
     * it falls back to white.
     */
    private int getTextColorAccordingState(boolean isFocused, boolean isEnabled){
        int color;
        if(!isEnabled){
            color = mTextDisabledColor;
        } else{
            if(null != mTextColor){
                if(isFocused){
                    int[] focusStateSet = new int[1];
                    focusStateSet[0] = android.R.attr.state_focused;
                    color = mTextColor.getColorForState(focusStateSet, 0);
                } else{
                    color = mTextColor.getDefaultColor();
                }
            } else{
                Log.e(TAG, "mTextColor is null!");
                color = mContext.getResources().getColor(android.R.color.white);
            }
        }
        return color;
    }

    /**
     * Must run before anything that touches mImageView, mTextView or mContainer. The horizontal
     * layout is used when the isHorizontal attribute is set or on pad products.
     */
    private void init(Context context) {
        if(!mHorizontalLayout && !CommonUtils.isPadProduct()){
            LayoutInflater.from(context).inflate(R.layout.bottom_bar_item, this, true);
        } else{
            LayoutInflater.from(context).inflate(
                    R.layout.bottom_bar_item_horizontal, this, true);
        }

        mImageView = (ImageView) findViewById(R.id.bottombar_item_image);
        TextView textView = mTextView = (TextView) findViewById(R.id.bottombar_item_text);

        // Only an unset textColor attribute falls back to the inflated TextView's colours.
        if(null == mTextColor){
            mTextColor = textView.getTextColors();
        }
        Resources res = getResources();
        mTextDisabledColor = res.getColor(R.color.bottom_tabbar_item_text_disabled);
        mContainer = (LinearLayout)findViewById(R.id.bottombar_item_container);
        mContainer.setOnTouchListener(this);
        // Applies the initial look from the state_focused attribute, using the drawable already
        // read from attributes.
        updateFocusUI(mSelected);
    }

    /**
     * The listener is called even when the value does not change, for example a second
     * setFocused(true).
     */
    private void setFocuseState(boolean selected){
        if (!isEnabled() || !mSelectEnabled) {
            return;
        }
        mSelected = selected;
        if(mOnSelectedListener != null){
            mOnSelectedListener.onSelected(this, selected);
        }
    }

    private void startItemAnimation(){
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(mImageView,View.SCALE_X,
                0.8f,1.0f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(mImageView,View.SCALE_Y,
                0.8f,1.0f);
        animSet.setDuration(300);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.play(scaleAnimX).with(scaleAnimY);
        animSet.start();
    }

    private void updateContentVisibility() {
        if(mText != null && mText.length() != 0){
            mTextView.setVisibility(View.VISIBLE);
        } else{
            mTextView.setVisibility(View.GONE);
        }

        if (mImage == null) {
            mImageView.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A StateListDrawable in mImage is moved to the pressed state when focused and the enabled
     * state otherwise; its current child is then shown.
     */
    private void updateFocusUI(boolean isFocused) {
        if (!isEnabled() || !mSelectEnabled) {
            // keep styles for enabled, when this item is disabled
            return;
        }

        int[] pressedStateSet;
        int[] enableStateSet;

        if (CommonUtils.isNewerThanVersion("12")) {
            if (mImage != null) {
            }
        }

        if (mImage != null) {
            pressedStateSet = new int[1];
            pressedStateSet[0] = android.R.attr.state_pressed;
            enableStateSet = new int[1];
            enableStateSet[0] = android.R.attr.state_enabled;

            if (isFocused) {
                mImage.setState(pressedStateSet);
            } else {
                mImage.setState(enableStateSet);
            }
            mImageView.setImageDrawable(mImage.getCurrent());
        }
        // Text is recoloured only when mText is set; setText(int) leaves mText untouched.
        if (mText != null) {
            mTextView.setTextColor(getTextColorAccordingState(isFocused, true));
        }
        invalidate();
    }

    /**
     * A size of 0 means use the default: the large dimension when there is no image, the normal
     * one when there is. Any other value is applied as pixels. The dimensions come from mContext,
     * whose font scale is capped.
     */
    private void updateTextSizeIfNoImage(int size) {
        if (size == 0) {
            Resources res = mContext.getResources();
            if (null == mImage) {
                size = res.getDimensionPixelSize(R.dimen.bottom_bar_item_text_size_large);
            } else {
                size = res.getDimensionPixelSize(R.dimen.bottom_bar_item_text_size);
            }
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        } else {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Marks the gesture as out of bounds so a later up cannot select. The pressed look is cleared
     * unless the item is already selected.
     */
    void cancelTouch() {
        mOutofBorder = true;
        if (!mSelected) {
            updateFocusUI(false);
        }
    }

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        // Falls back to Theme_Zui as the default style resource.
        this(context, attrs, defStyleAttr, R.style.Theme_Zui);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem,
                defStyleAttr, defStyleRes);
        mImage = a.getDrawable(R.styleable.BottomBarItem_android_src);
        mText = a.getString(R.styleable.BottomBarItem_android_text);
        mTextColor = a.getColorStateList(R.styleable.BottomBarItem_android_textColor);
        // 0 when the attribute is absent, which updateTextSizeIfNoImage treats as use the default
        // size.
        int textSize = a.getDimensionPixelSize(R.styleable.BottomBarItem_android_textSize, 0);
        // Fetch out the mSelected state flag
        mSelected = a.getBoolean(R.styleable.BottomBarItem_android_state_focused, false);
        mFontMaxScale = a.getFloat(R.styleable.BottomBarItem_fontMaxScale, MAX_FONT_SCALE);
        a.recycle();
        // Read a second time against Theme_Zui, with no default style resource, only to get the
        // horizontal-layout flag.
        a = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        mHorizontalLayout = a.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        a.recycle();

        // Clamp the system font scale so the item text does not grow beyond mFontMaxScale
        Configuration config = new Configuration(getResources().getConfiguration());
        if(config.fontScale > mFontMaxScale){
            config.fontScale = mFontMaxScale;
        }
        // The layout is inflated from this context, so its resources resolve with the capped scale
        // rather than the caller's.
        mContext = context.createConfigurationContext(config);
        init(mContext);
        updateTextSizeIfNoImage(textSize);
        if(mText != null){
            setText(mText);
        }
        if(mImage != null){
            mImageView.setImageDrawable(mImage);
        }
        // Runs last so visibility reflects both the text and the image; an empty string hides the
        // label here.
        updateContentVisibility();
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public Drawable getImageResource(){
        return mImage;
    }

    public ColorStateList getTextColor(){
        return mTextColor;
    }

    /**
     * Unlike updateContentVisibility, an empty non-null string leaves the label visible; only null
     * hides it.
     */
    public void setText(String text) {
        mText = text;
        if(null != text ){
            mTextView.setText(text);
            mTextView.setVisibility(View.VISIBLE);
        } else{
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A resId of 0 hides the label; mText is not changed.
     */
    public void setText(int resId) {
        if(resId != 0 ){
            mTextView.setText(resId);
            mTextView.setVisibility(View.VISIBLE);
        } else{
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Null only hides the view; mImage keeps its previous drawable, and updateFocusUI still sets
     * states on it.
     */
    public void setImageResource(Drawable drawable) {
        if(null != drawable ){
        	mImage=drawable;
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setImageDrawable(mImage);
        } else{
            mImageView.setVisibility(View.GONE);
        }
    }

    public void setTextSize(int size) {
        updateTextSizeIfNoImage(size);
    }

    public void setTextColor(ColorStateList cl){
        mTextColor = cl;
        // Applied at once, using the current flag and the label's enabled state.
        mTextView.setTextColor(getTextColorAccordingState(mSelected, mTextView.isEnabled()));
    }

    @Override
    public boolean isSelected(){
        if(null != mImageView){
            return mImageView.isSelected();
        } else{
            return false;
        }
    }

    @Override
    public void setSelected(boolean selected){
        if(null != mImageView){
            mImageView.setSelected(selected);
            invalidate();
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener){
        mOnSelectedListener = listener;
    }

    /**
     * Returns true for the actions it handles and false for any other action. Example: a down
     * followed by an up inside bounds on an unselected item selects it. If the pointer moves
     * outside in between, the pressed look is cleared and the up does nothing.
     */
    boolean handleTouchEvent(View v, MotionEvent event, Rect borderRect){
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                mOutofBorder = false;
                mReceivedTouchDown = true;
                // If selection is disabled at down, the whole gesture is ignored; updateFocusUI
                // also returns early in that case.
                mDropNextTouchEvent = !mSelectEnabled;
                updateFocusUI(true);
                v.playSoundEffect(SoundEffectConstants.CLICK);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // All four checks must pass; an already selected item does not re-fire the
                // listener on a tap.
                if(!mOutofBorder && !mSelected && mReceivedTouchDown && !mDropNextTouchEvent){
                    setFocuseState(true);
                }
                mReceivedTouchDown = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mReceivedTouchDown = false;
                if (!mSelected && !mDropNextTouchEvent) {
                    updateFocusUI(false);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                boolean isWithInBounds = false;
                // With no rect given, screen coordinates are tested against the global visible
                // rect. For example, a view at (0,1800)-(270,1920) contains raw (100,1850) but not
                // (100,1700). With a rect given, view-local coordinates are tested against it.
                if(borderRect == null){
                    this.getGlobalVisibleRect(mBorderRect);
                    isWithInBounds = mBorderRect.contains((int)event.getRawX(),(int)event.getRawY());
                }else{
                    isWithInBounds = borderRect.contains((int)event.getX(),(int)event.getY());
                }

                if (!isWithInBounds) {
                    mOutofBorder = true;
                    mReceivedTouchDown = false;
                    if (!mSelected && !mDropNextTouchEvent) {
                        updateFocusUI(false);
                    }
                }
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mImageView != null) {
            mImageView.setEnabled(enabled);
            if (mImage != null) {
                mImage.setState(mImageView.getDrawableState());
                mImageView.setImageDrawable(mImage.getCurrent());
            }

        }

        if (mTextView != null) {
            mTextView.setTextColor(getTextColorAccordingState(mSelected, enabled));
            mTextView.setEnabled(enabled);
        }

        invalidate();
    }

    /**
     * Updates the visuals first, then the flag and listener; both steps do nothing while disabled
     * or while selection is disabled.
     */
    public void setFocused(boolean focused) {
        updateFocusUI(focused);
        setFocuseState(focused);
    }

    @Override
    public boolean isFocused() {
        // Returns the selection flag rather than the view's input focus.
        return mSelected;
    }

    public void enableSelect(boolean isSelectEnabled) {
        // Does not refresh the current look; it only governs later selection and visual updates.
        mSelectEnabled = isSelectEnabled;
    }

    public void setTextDisabledColor(int textDisabledColor) {
        // Not applied at once; it is used the next time the label colour is computed while
        // disabled.
        mTextDisabledColor  = textDisabledColor;
    }
}
