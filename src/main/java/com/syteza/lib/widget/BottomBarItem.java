/*
 * A tab entry that inflates a layout with an icon and a label, reads its icon, text, text color,
 * text size and initial tab focus from XML attributes, and shows each part only when it is set. An
 * enclosing bar feeds touches through handleTouch: a down shows the pressed drawable state, and an
 * up that was neither cancelled nor moved outside makes the item focused, scales the icon and
 * notifies the OnSelectedListener. The focused, pressed, cancelled and pressStartedDisabled flags
 * carry state across the events of one gesture.
 */
package com.syteza.lib.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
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
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.lib.R;

/**
 * The inner container uses this class as its touch listener, but onTouch returns false, so presses
 * are driven through handleTouch instead.
 */
public class BottomBarItem extends LinearLayout implements View.OnTouchListener {

    private LinearLayout container;
    private TextView text;
    private ImageView image;
    private ColorStateList textColor;
    private int textDisabledColor;
    /**
     * Tab focus, separate from the framework's input focus; it picks the focused text color and
     * keeps the pressed look after a press ends or is cancelled.
     */
    private boolean focused;
    private boolean pressed;
    /**
     * Set on down when interactive is false; the following up then cannot focus the item, and a
     * cancel or a move outside leaves the drawable state alone.
     */
    private boolean pressStartedDisabled;
    /**
     * Set by cancelPress or by moving out of bounds, and cleared only by the next down, so the up
     * of this gesture does not focus the item.
     */
    private boolean cancelled;
    private boolean interactive = true;
    private final Rect globalRect = new Rect();
    // The label text
    private String label;
    // Icon image
    private Drawable imageDrawable;
    // Listener notified when an item changes focus.
    private OnSelectedListener selectedListener;

    private Context context;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Walks getIndex so only attributes present in attrs are read and unset ones keep their field
     * defaults; textSize stays 0 when none is given. Reading comes before initViews so textColor,
     * focused, label and imageDrawable are known while the views are built.
     */
    public BottomBarItem(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        final int indexCount = a.getIndexCount();
        int textSize = 0;
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BottomBarItem_android_src) {
                imageDrawable = a.getDrawable(attr);
            } else if (attr == R.styleable.BottomBarItem_android_text) {
                label = a.getString(attr);
            } else if (attr == R.styleable.BottomBarItem_android_textColor) {
                textColor = a.getColorStateList(attr);
            } else if (attr == R.styleable.BottomBarItem_android_textSize) {
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.BottomBarItem_android_state_focused) {
                focused = a.getBoolean(attr, false);
            }
        }
        a.recycle();

        initViews(context);

        applyTextSize(textSize);

        if (null != label) {
            setText(label);
        }
        if (null != imageDrawable) {
            image.setImageDrawable(imageDrawable);
            applyPressedState(focused);
        }

        // Runs last, so an empty label, which setText above would show, ends up hidden, and a
        // missing drawable hides the icon.
        updateVisibility();
    }

    /**
     * Set icon image
     *
     * @param drawable
     */
    public void setImageResource(Drawable drawable) {
        // A null drawable only hides the icon; imageDrawable keeps the previous value, which
        // getImageResource returns and the pressed and enabled logic keep updating.
        if (null != drawable) {
            imageDrawable = drawable;
            image.setImageDrawable(imageDrawable);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    public Drawable getImageResource() {
        return imageDrawable;
    }

    /**
     * Set text content
     *
     * @param label
     */
    public void setText(String label) {
        this.label = label;
        if (null != label) {
            text.setText(label);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    public void setText(int label) {
        // Takes a string resource id, with 0 hiding the label; the label field is left as it was,
        // so recoloring in applyPressedState still depends on the last String label.
        if (0 != label) {
            text.setText(label);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    public CharSequence getText() {
        return text.getText();
    }

    /**
     * Set text color
     *
     * @param textColor
     */
    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        text.setTextColor(resolveTextColor(focused, text.isEnabled()));
    }

    public void setTextDisabledColor(int disabledTextColor) {
        this.textDisabledColor = disabledTextColor;
    }

    public ColorStateList getTextColor() {
        return this.textColor;
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is kept on the image view so the icon can draw a selected state; isSelected
        // reports false while image is unassigned.
        if (null != image) {
            image.setSelected(selected);
            invalidate();
        }
    }

    @Override
    public boolean isSelected() {
        return null != image ? image.isSelected() : false;
    }

    /**
     * Focus changes between each item.
     */
    public void setFocused(boolean focused) {
        // The pressed look is applied before focus is recorded, animated and reported; both steps
        // do nothing while the view is disabled.
        applyPressedState(focused);
        setFocuseState(focused);
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (null != image) {
            image.setEnabled(enabled);
            // Copies the image view's enabled or disabled drawable state into imageDrawable and
            // shows its current frame, so a state-list icon switches image.
            if (null != imageDrawable) {
                imageDrawable.setState(image.getDrawableState());
                image.setImageDrawable(imageDrawable.getCurrent());
            }
        }
        if (null != text) {
            text.setTextColor(resolveTextColor(focused, enabled));
            text.setEnabled(enabled);
        }
        invalidate();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Set {@code OnSelectedListener} for BottomBarItem, this listener will be
     * notified when a item focus changes.
     *
     * @param l
     */
    public void setOnSelectedListener(OnSelectedListener l) {
        this.selectedListener = l;
    }

    /**
     * Press state canceled
     */
    void cancelPress() {
        // A focused item keeps its pressed look and only an unfocused one is reset; cancelled
        // stays set so the coming up does not focus it.
        cancelled = true;
        if (!focused) {
            applyPressedState(false);
        }
    }

    // Handle user touch action.
    boolean handleTouch(View v, MotionEvent event, Rect parentRect) {
        // Returns true for the listed actions and false for others. Example: down clears
        // cancelled, sets pressed and shows the pressed state; an up with cancelled, focused and
        // pressStartedDisabled all false then calls setFocuseState(true).
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                cancelled = false;
                pressed = true;
                pressStartedDisabled = !interactive;
                applyPressedState(true);
                v.playSoundEffect(SoundEffectConstants.CLICK);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // An item that is already focused is not focused again, so a second tap neither
                // animates nor notifies.
                if (!cancelled && !focused && pressed && !pressStartedDisabled) {
                    setFocuseState(true);
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                pressed = false;
                if (!focused && !pressStartedDisabled) {
                    applyPressedState(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean stillPressed = false;
                // Without parentRect, raw screen coordinates are tested against this view's
                // visible screen bounds; with it, the event's own coordinates are tested, so
                // parentRect must be in that same space. stillPressed is true when the point lies
                // outside.
                if (parentRect == null) {
                    getGlobalVisibleRect(globalRect);
                    stillPressed = !globalRect.contains((int) event.getRawX(), (int) event.getRawY());
                } else {
                    stillPressed = !parentRect.contains((int) event.getX(), (int) event.getY());
                }
                if (stillPressed) {
                    // Leaving the bounds cancels for the rest of the gesture: moving back in does
                    // not clear cancelled, so the up will not focus the item.
                    cancelled = true;
                    pressed = false;
                    if (!focused && !pressStartedDisabled) {
                        applyPressedState(false);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * initializing views
     *
     * @param context
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zuikit_bottom_bar_item, this, true);
        image = (ImageView) findViewById(R.id.zuikit_bottombar_item_image);
        text = (TextView) findViewById(R.id.zuikit_bottombar_item_text);

        if (textColor == null) {
            textColor = text.getTextColors();
        }
        textDisabledColor = getResources().getColor(R.color.zuikit_bottom_tabbar_item_text_disabled);

        container = (LinearLayout) findViewById(R.id.zuikit_bottombar_item_container);
        container.setOnTouchListener(this);

        applyPressedState(focused);
    }

    private void setFocuseState(boolean on) {
        // Each accepted call animates and notifies, even when on equals the current value, so
        // BottomTabBar unfocusing an item also sends a callback with false.
        if (!isEnabled() || !interactive) {
            return;
        }
        focused = on;
        playScaleAnimation();
        if (selectedListener != null) {
            selectedListener.onSelectedChanged(this, focused);
        }
    }

    private void playScaleAnimation() {
        /* scale animation */
        AnimatorSet scaleSet = new AnimatorSet();
        // Scales the icon from 0.8 to 1.0 on both axes together over 300 ms; the overshoot
        // interpolator carries it briefly past 1.0 before it settles.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, View.SCALE_X, 0.8f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, View.SCALE_Y, 0.8f, 1.0f);
        scaleSet.setDuration(300);
        scaleSet.setInterpolator(new OvershootInterpolator());
        scaleSet.play(scaleX).with(scaleY);
        scaleSet.start();
    }

    /**
     * On gives the drawable a state set of only state_pressed and off only state_enabled, then
     * shows getCurrent, which for a state-list drawable is the matching entry's image. The text
     * takes the focused color when on is true.
     */
    private void applyPressedState(boolean on) {
        if (!isEnabled() || !interactive) {
            return;
        }
        if (imageDrawable != null) {
            if (on) {
                imageDrawable.setState(new int[]{android.R.attr.state_pressed});
            } else {
                imageDrawable.setState(new int[]{android.R.attr.state_enabled});
            }
            image.setImageDrawable(imageDrawable.getCurrent());
        }
        // Checks the label, from attributes or setText; an item without one keeps its color here.
        if (label != null) {
            text.setTextColor(resolveTextColor(on, true));
        }
        invalidate();
    }

    private void applyTextSize(int textSize) {
        // 0 means no textSize attribute: an item without an icon gets the large size and one with
        // an icon the normal size; the value is applied in pixels.
        if (textSize == 0) {
            if (imageDrawable == null) {
                textSize = getResources().getDimensionPixelSize(R.dimen.zuikit_bottom_bar_item_text_size_large);
            } else {
                textSize = getResources().getDimensionPixelSize(R.dimen.zuikit_bottom_bar_item_text_size);
            }
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void updateVisibility() {
        if (label == null || label.length() == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setVisibility(View.VISIBLE);
        }

        if (imageDrawable == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
        }
    }

    private int resolveTextColor(boolean focused, boolean enabled) {
        // Disabled wins over focus. Focused asks the list for a state set holding only
        // state_focused, with 0 when no entry matches; unfocused takes the default color. Example:
        // a list with a blue focused entry and a grey default gives blue for (true, true), grey
        // for (false, true) and textDisabledColor for (true, false).
        if (!enabled) {
            return textDisabledColor;
        } else if (textColor != null) {
            if (focused) {
                return textColor.getColorForState(new int[]{android.R.attr.state_focused}, 0);
            } else {
                return textColor.getDefaultColor();
            }
        } else {
            Log.e("BottomBarItem", "mTextColor is null!");
            return context.getResources().getColor(android.R.color.white);
        }
    }

    /**
     * Interface definition for a callback to be invoked when a view that has
     * been selected.
     */
    public interface OnSelectedListener {
        public void onSelectedChanged(BottomBarItem item, boolean selected);
    }

}
