/*
 * Builds a bottom-bar item with an icon and a label, and tracks a logical focused (selected) state
 * apart from system focus. Construction flows through loadAttributes: attributes are read, the
 * font scale is capped, views are inflated with that capped context, then size, text, icon and
 * visibility are applied. updateState draws the focused or normal look. setFocuseState stores the
 * logical state and notifies the SelectListener. handleTouch runs a press state machine with
 * pressing, cancelled and ignoreTouch, and selects the item on a clean release inside its bounds.
 */
package com.syteza.filemanager.widget.fmBottomToolBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syteza.filemanager.utils.AppLogger;

import zui.platform.R;

/**
 * View to be used to add Items
 *
 */
public class FmBottomBarItem extends RelativeLayout implements View.OnTouchListener {

    // icon and text
    private ImageView iconView;
    private TextView textView;
    private Drawable imageDrawable;
    private ColorStateList textColor;
    private int textDisabledColor;
    private String text;

    /**
     * This is the logical selection returned by the overridden isFocused. It is separate from the
     * view's real focus.
     */
    private boolean focused;
    /**
     * Set when a press leaves the bounds or is cancelled. It stops the release from selecting the
     * item.
     */
    private boolean cancelled;
    private boolean pressing;
    /**
     * Captured on press from !initialized. initialized is set true at the start of loadAttributes,
     * so this is false once construction is done.
     */
    private boolean ignoreTouch;
    private LinearLayout container;
    private Rect touchRect;
    private boolean initialized;

    private Context context;
    private SelectListener onSelectedListener;

    private boolean vertical;

    /**
     * This is the largest font scale the item's context may use. It defaults to 1.5.
     */
    private float maxFontScale;

    public FmBottomBarItem(Context context) {
        this(context, null);
    }

    public FmBottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FmBottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Disabled always wins. Otherwise the focused color comes from the state_focused entry, which
     * yields 0 if there is no match, and the default color is used when not focused. A null color
     * list logs an error and falls back to a platform resource.
     */
    private int getTextColorFor(boolean focusedState, boolean enabledState) {
        if (!enabledState) {
            return textDisabledColor;
        }
        if (textColor != null) {
            return focusedState ? textColor.getColorForState(new int[]{android.R.attr.state_focused}, 0) : textColor.getDefaultColor();
        }
        AppLogger.error("BottomBarItem", "mTextColor is null!");
        return context.getResources().getColor(R.color.text_title_zui);
    }

    private void initViews(Context context) {
        if (vertical) {
            LayoutInflater.from(context).inflate(com.lenovo.leos.cloud.lcp.R.layout.bottom_bar_item, this, true);
        } else {
            LayoutInflater.from(context).inflate(com.lenovo.leos.cloud.lcp.R.layout.bottom_bar_item_horizontal, this, true);
        }

        iconView = (ImageView) findViewById(com.lenovo.leos.cloud.lcp.R.id.bottombar_item_image);
        textView = (TextView) findViewById(com.lenovo.leos.cloud.lcp.R.id.bottombar_item_text);

        // A color from the attribute takes priority, and the inflated label's own colors are used
        // only when none was given.
        if (textColor == null) {
            textColor = textView.getTextColors();
        }

        textDisabledColor = getResources().getColor(com.lenovo.leos.cloud.lcp.R.color.bottom_tabbar_item_text_disabled);

        container = (LinearLayout) findViewById(com.lenovo.leos.cloud.lcp.R.id.bottombar_item_container);
        container.setOnTouchListener(this);

        RelativeLayout.LayoutParams lp;
        if (container.getLayoutParams() != null) {
            lp = (LayoutParams) container.getLayoutParams();
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // -1 is RelativeLayout.TRUE, which turns on centering of the container within the item.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        container.setLayoutParams(lp);

        // Applies the starting look from the focused attribute. This works only because
        // initialized was already set before initViews ran.
        updateState(focused);
    }

    private void loadAttributes(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        touchRect = new Rect();
        // This is set before the views exist so the updateState call inside initViews is not
        // skipped.
        initialized = true;
        TypedArray a = ctx.obtainStyledAttributes(attrs, com.syteza.filemanager.R.styleable.BottomBarItem, defStyleAttr, defStyleRes);

        imageDrawable = a.getDrawable(3);
        text = a.getString(4);
        textColor = a.getColorStateList(1);

        // Zero means the size was not given. applyTextSize then picks a default.
        int textSize = a.getDimensionPixelSize(0, 0);
        focused = a.getBoolean(2, false);

        maxFontScale = a.getFloat(5, 1.5f);
        vertical = a.getBoolean(6, true);

        a.recycle();

        // Example: with a system font scale of 2.0 and the default cap, the copied configuration
        // uses 1.5. A scale of 1.2 is left unchanged.
        Configuration configuration = new Configuration(getResources().getConfiguration());

        if (configuration.fontScale > maxFontScale) {
            configuration.fontScale = maxFontScale;
        }

        context = ctx;
        // The capped context is used for inflation and dimension lookups, so the label never
        // scales past the cap.
        context = context.createConfigurationContext(configuration);

        initViews(context);

        applyTextSize(textSize);

        if (text != null) {
            setText(text);
        }
        if (imageDrawable != null) {
            iconView.setImageDrawable(imageDrawable);
        }

        // This runs after setText, so a label that is null or empty at construction is hidden even
        // though setText alone would show an empty string.
        updateVisibility();
    }

    private void updateVisibility() {
        if (text == null || text.length() == 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        if (imageDrawable == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing happens while disabled or before initialization. The state only changes how the item
     * is drawn, not the focused field.
     */
    private void updateState(boolean focusedState) {
        if (isEnabled() && initialized) {
            // Updating image with current state
            if (imageDrawable != null) {
                if (focusedState) {
                    // sets the state to "pressed"
                    imageDrawable.setState(new int[]{android.R.attr.state_pressed});
                } else {
                    imageDrawable.setState(new int[]{android.R.attr.state_enabled});
                }
                // getCurrent picks the child drawable that matches the state just set, for
                // state-list drawables.
                iconView.setImageDrawable(imageDrawable.getCurrent());
            }

            // Updating text with current state
            if (text != null) {
                textView.setTextColor(getTextColorFor(focusedState, true));
            }

            invalidate();
        }
    }

    /**
     * For the 0 default, a label without an icon gets the large size and a label with an icon gets
     * the normal size. Both branches apply the result in pixels.
     */
    private void applyTextSize(int mTextSize) {
        if (mTextSize == 0) {
            if (imageDrawable == null) {
                mTextSize = context.getResources().getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size_large);
            } else {
                mTextSize = context.getResources().getDimensionPixelSize(com.lenovo.leos.cloud.lcp.R.dimen.bottom_bar_item_text_size);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The logical selection, pressing or system focus draws the focused look; isFocused is
        // overridden to return the logical selection, so the super call reads system focus.
        updateState(focused || super.isFocused() || super.isPressed());
    }

    /**
     * Only the logical state is stored here, without redrawing. The listener is told the new value
     * even if it equals the old one.
     */
    private void setFocuseState(boolean focusedState) {
        if (!isEnabled()) {
            return;
        }
        if (!initialized) {
            return;
        }
        focused = focusedState;

        if (onSelectedListener != null) {
            onSelectedListener.onSelected(this, focusedState);
        }
    }

    /**
     * The look resets only when the item is not logically focused, so a selected item keeps its
     * focused look.
     */
    void cancelPress() {
        cancelled = true;
        if (!focused) {
            updateState(false);
        }
    }

    /**
     * Returns true for the press, move, release and cancel families and false for other actions.
     * The caller decides what that return value means.
     */
    boolean handleTouch(View v, MotionEvent event, Rect userRect) {
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                cancelled = false;
                pressing = true;
                ignoreTouch = !initialized;
                updateState(true);
                v.playSoundEffect(SoundEffectConstants.CLICK);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                final boolean isInside;
                if (userRect == null) {
                    // With no user rect, bounds are checked in screen coordinates against the
                    // global visible rect. A user rect is checked in the view's local coordinates.
                    getGlobalVisibleRect(touchRect);
                    // get the button bounds
                    isInside = touchRect.contains((int) event.getRawX(), (int) event.getRawY());
                } else {
                    isInside = userRect.contains((int) event.getX(), (int) event.getY());
                }

                if (!isInside) {
                    cancelled = true;
                    pressing = false;
                    if (!focused && !ignoreTouch) {
                        updateState(false);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Selection happens only on a release that was never cancelled, while still
                // pressing, and only when the item is not already focused. A release never
                // deselects.
                if (!cancelled && !focused && pressing && !ignoreTouch) {
                    setFocuseState(true);
                }
                pressing = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                pressing = false;
                if (!focused && !ignoreTouch) {
                    updateState(false);
                }
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This always returns false, so touches on the container go on to normal handling.
        // handleTouch is not called from here.
        return false;
    }

    public Drawable getImageResource() {
        return imageDrawable;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public ColorStateList getTextColor() {
        return textColor;
    }

    /**
     * This returns the logical selection, which is why drawableStateChanged uses super.isFocused
     * for real focus.
     */
    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isSelected() {
        // Selection is kept on the icon view. Before inflation, this reports false.
        return iconView != null && iconView.isSelected();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The container is forced to the item's full width and height.
        container.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (iconView != null) {
            iconView.setEnabled(enabled);
            if (imageDrawable != null) {
                // The drawable takes the icon view's new drawable state so its enabled or disabled
                // look matches.
                imageDrawable.setState(iconView.getDrawableState());
                iconView.setImageDrawable(imageDrawable.getCurrent());
            }
        }
        if (textView != null) {
            textView.setTextColor(getTextColorFor(focused, enabled));
            textView.setEnabled(enabled);
        }
        invalidate();
    }

    /**
     * The look is updated before the stored state and the listener, so a listener sees the item
     * already redrawn.
     */
    public void setFocused(boolean focusedState) {
        updateState(focusedState);
        setFocuseState(focusedState);
    }

    /**
     * Null hides the icon but keeps the previous drawable, and updateState still uses it.
     */
    public void setImageResource(Drawable drawable) {
        if (drawable != null) {
            imageDrawable = drawable;
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setOnSelectedListener(SelectListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    @Override
    public void setSelected(boolean selected) {
        if (iconView != null) {
            iconView.setSelected(selected);
            invalidate();
        }
    }

    /**
     * Null hides the label. An empty string is still shown, unlike at construction.
     */
    public void setText(String text) {
        this.text = text;
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * The text field is not updated here, so updateState still decides on text color from the last
     * string set.
     */
    public void setText(int resid) {
        if (resid != 0) {
            textView.setText(resid);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        textView.setTextColor(getTextColorFor(focused, textView.isEnabled()));
    }

    public void setTextDisabledColor(int textDisabledColor) {
        this.textDisabledColor = textDisabledColor;
    }

    /**
     * The value is in pixels. Passing 0 restores the default size chosen by applyTextSize.
     */
    public void setTextSize(int unitSize) {
        applyTextSize(unitSize);
    }

    public interface SelectListener {
        public void onSelected(FmBottomBarItem item, boolean focused);
    }
}
