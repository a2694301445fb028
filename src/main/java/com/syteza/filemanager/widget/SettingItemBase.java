/*
 * Builds a settings row from XML attributes and acts as a Checkable that forwards its checked
 * state to an inner Switch. The constructor reads every attribute into fields through
 * loadAttributes, then inflates the layout returned by getItemLayout into itself. It then finds
 * the child views by id and pushes the stored text, colors, sizes, icon and minimum height onto
 * them. The setters update both the stored field and the matching view, so they need the views
 * found in the constructor. computeScroll uses the Scroller to set the row's horizontal offset.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Switch;
import android.widget.TextView;

import com.syteza.filemanager.R;

public class SettingItemBase extends RelativeLayout implements Checkable {
    /**
     * Read by computeScroll, which scrolls only on the x axis.
     */
    private Scroller scroller;

    /**
     * Starts as the attribute at index 4, or setting_item_height when that is absent. The
     * constructor lowers it once for each divider shown and applies it to the inner container, not
     * to this view.
     */
    private int minHeight;

    /**
     * 如果没有leftIcon部分不显示控件，如果有显示控件并且改变状态,如果leftIcon为null使用这个值来显示控件
     **/
    private boolean showSwitch;
    private Drawable leftIconDrawable;// 左侧按钮
    private Drawable iconDrawable;// 右侧按钮
    private boolean showTopDivider;
    private boolean showBottomDivider;

    private Drawable backgroundDrawable;// 背景图

    private CharSequence contentText;// 内容文本
    private CharSequence noteText;// 备注文本
    private CharSequence tipText; // 提示文本

    private int contentTextColor;
    private int noteTextColor;
    private float contentTextSize;
    private float noteTextSize;

    protected ImageView iconImg;
    private TextView noteView;
    private TextView contentView;
    private TextView tipView;
    /** 左侧按钮 **/
    private Switch toggleSwitch;
    private RelativeLayout container;

    public SettingItemBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        // This must run first, because every branch below reads the fields it fills.
        this.loadAttributes(context, attrs);
        if (backgroundDrawable != null) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackgroundResource(R.drawable.setting_item_top_bottom_single_selector);
        }

        // Inflating with this view as root attaches the children directly. A subclass override of
        // getItemLayout runs while this constructor is still executing, before the subclass's own
        // field initializers, so it must return a constant.
        View.inflate(getContext(), this.getItemLayout(), this);

        iconImg = (ImageView) findViewById(R.id.setting_item_iconloader);
        toggleSwitch = (Switch) this.findViewById(R.id.setting_item_btn);
        contentView = (TextView) this.findViewById(R.id.setting_item_content);
        tipView = (TextView) this.findViewById(R.id.setting_item_tip);
        noteView = (TextView) this.findViewById(R.id.setting_item_note);

        container = (RelativeLayout) this
                .findViewById(R.id.setting_item_container);

        this.setGravity(Gravity.CENTER_VERTICAL);
        // The switch is made visible when either a left icon or showSwitch is set. Otherwise it
        // keeps whatever visibility the inflated layout gives it.
        if (leftIconDrawable != null) {
            toggleSwitch.setVisibility(View.VISIBLE);
        } else if (showSwitch) {
            toggleSwitch.setVisibility(View.VISIBLE);
        }

        setContentText(contentText);
        // Zero stands for "not set", so a color attribute of fully transparent black is ignored
        // and the layout's color stays.
        if (contentTextColor != 0) {
            contentView.setTextColor(contentTextColor);

        }
        // getDimension already returns pixels, so the size is applied with the pixel unit to avoid
        // scaling it twice.
        if (contentTextSize > 0) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        }
        setNoteText(noteText);
        if (noteTextColor != 0) {
            noteView.setTextColor(noteTextColor);
        }

        if (noteTextSize != 0) {
            noteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, noteTextSize);
        }

        setTipText(tipText);

        // 右侧item icon
        if (iconDrawable != null) {
            iconImg.setImageDrawable(iconDrawable);
            iconImg.setVisibility(View.VISIBLE);
            findViewById(R.id.setting_item_right_placeholder).setVisibility(
                    View.VISIBLE);

        } else {
            iconImg.setVisibility(View.GONE);
            findViewById(R.id.setting_item_right_placeholder).setVisibility(
                    View.GONE);
        }

        // Example: with a 56px item height and a 1px divider offset, the default (top divider
        // only) gives 55px, and both dividers give 54px.
        if (this.showTopDivider) {
            minHeight = minHeight
                    - getResources().
                    getDimensionPixelSize(R.dimen.setting_divider_offset);
        }
        if (this.showBottomDivider) {
            minHeight = minHeight
                    - getResources().
                    getDimensionPixelSize(R.dimen.setting_divider_offset);
        }

        container.setMinimumHeight(minHeight);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs,
                    R.styleable.SettingItem);

            // Each getter falls back to its second argument when the attribute is absent.
            this.showSwitch = a.getBoolean(9, false);
            this.leftIconDrawable = a.getDrawable(2);
            this.iconDrawable = a.getDrawable(3);
            this.backgroundDrawable = a.getDrawable(0);

            this.contentText = a.getString(11);
            this.noteText = a.getString(14);
            this.tipText = a.getString(20);

            // The top divider defaults to shown and the bottom one to hidden, so a plain row loses
            // one divider offset from its height.
            this.showTopDivider = a.getBoolean(7, true);
            this.showBottomDivider = a.getBoolean(8, false);

            this.contentTextColor = a.getColor(12, 0);
            this.noteTextColor = a.getColor(15, 0);

            this.contentTextSize = a.getDimension(13, 0);
            this.noteTextSize = a.getDimension(16, 0);

            // The dimension is truncated to whole pixels.
            this.minHeight = (int) a.getDimension(4, (int) getResources().getDimension(R.dimen
                    .setting_item_height));

        } finally {
            // Recycling sits in finally so the TypedArray is returned even if a read throws.
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller is animating, the x offset follows it. Once it stops, the row snaps
        // back to 0. Every call requests another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
        } else {
            scrollTo(0, 0);
        }
        postInvalidate();
    }

    public ImageView getIconImg() {
        return iconImg;
    }

    /**
     * Subclasses override this to inflate a different layout. That layout must still contain every
     * id the constructor looks up, or the casts and later calls will fail.
     */
    protected int getItemLayout() {
        return R.layout.setting_item_base;
    }

    /**
     * This returns the stored text, never null. setNoteText stores an empty string when it hides
     * the note.
     */
    public String getNoteText() {
        if (noteText != null) {
            return noteText.toString();
        } else {
            return "";
        }
    }

    @Override
    public boolean isChecked() {
        return toggleSwitch.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // The switch is written only when the value actually differs.
        if (checked != toggleSwitch.isChecked()) {
            toggleSwitch.setChecked(checked);
        }
    }

    /**
     * Null is ignored, so the previous content text stays. An empty string is shown as empty text.
     */
    public void setContentText(CharSequence text) {
        if (text != null) {
            this.contentText = text;
            contentView.setText(contentText);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When enabled, a custom content color wins over the blue_06 default. When disabled,
        // dark_white_06 is always used, and the custom color comes back on re-enable.
        if (enabled) {
            if (contentTextColor != 0) {
                contentView.setTextColor(contentTextColor);
            } else {
                contentView.setTextColor(getResources().getColor(R.color.blue_06));
            }

        } else {
            contentView.setTextColor(getResources().getColor(R.color.dark_white_06));
        }

    }

    /**
     * Null and empty text are handled the same way: an empty string is stored and the view is
     * hidden, so the note takes no space.
     */
    public void setNoteText(CharSequence text) {
        if (text != null && text.length() != 0) {
            this.noteText = text;
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(noteText);
        } else {
            this.noteText = "";
            noteView.setVisibility(View.GONE);
        }
    }

    /**
     * This follows the same rule as setNoteText: the tip is shown only for non-empty text.
     */
    public void setTipText(CharSequence text) {
        if (text != null && text.length() != 0) {
            this.tipText = text;
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tipText);
        } else {
            this.tipText = "";
            tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggle() {
        toggleSwitch.toggle();
    }
}
