/*
 * Shows an on/off switch preference using the platform's own layouts and Switch widget, styled
 * through a shared PreferenceBase helper. Constructors build the helper with a rebind callback
 * before init selects the row and switch layouts. Each bind removes the end margin of a hidden
 * icon and keeps the bound Switch so setChecked can ask it to force vibration. It then adjusts the
 * padding and reapplies any stored background.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceViewHolder;

import zui.platform.R;
import zui.util.PreferenceBase;
import zui.widget.Switch;

/**
 * The preference widget with an ON/OFF switch to toggle an item.
 */
public class SwitchPreference extends androidx.preference.SwitchPreference {
    private PreferenceBase mBase;
    private View mRootView;
    private Drawable mBgDrawable;
    private Switch mSwitch;

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, 0, 0);
    }

    public SwitchPreference(Context context) {
        super(context);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, null, 0, 0);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setLayoutResource(R.layout.preference_appcompat_zui);
        setWidgetLayoutResource(R.layout.preference_widget_switch_zui);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Drops the end margin of an icon that isn't visible. The cast means the icon's layout
        // params must be LinearLayout.LayoutParams, or the bind throws ClassCastException.
        View v = holder.findViewById(android.R.id.icon);
        if (v != null && v.getVisibility() != View.VISIBLE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.setMarginEnd(0);
            v.setLayoutParams(lp);
        }

        mRootView = holder.itemView;
        // Only a zui.widget.Switch is kept, since setChecked needs its setForceVibration; if none
        // is found, the field keeps the switch from an earlier bind.
        if (mRootView != null) {
            View switchWidget = mRootView.findViewById(android.R.id.switch_widget);
            if (switchWidget != null && switchWidget instanceof Switch) {
                mSwitch = (Switch) switchWidget;
            }
        }
        mBase.adjustPaddings(mRootView);
        if (mBgDrawable != null && mRootView != null) {
            mRootView.setBackground(mBgDrawable);
        }
    }

    /**
     * Card style applies only when the parent PreferenceCategory reports it; the helper gets the
     * last bound row, or null before any bind.
     */
    public void setActivated(boolean activated) {
        boolean isCardStyle = false;
        if (getParent() instanceof PreferenceCategory) {
            isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated, isCardStyle);
    }

    public void setBackGround(Drawable background) {
        mBgDrawable = background;
        if (mRootView != null && background != null) {
            mRootView.setBackground(mBgDrawable);
        }
    }

    /**
     * Sets the checked state of the switch, forcing the switch to vibrate
     * when {@code forceVibration} is true.
     * 
     * @param checked the checked state of switch
     * @param forceVibration whether the switch should be forced to vibrate
     */
    public void setChecked(boolean checked, boolean forceVibration) {
        // Before the first bind mSwitch is null, so only the checked state changes. Unlike the
        // one-argument form, forced vibration is requested only when forceVibration is true, and
        // false does not turn it off.
        if (mSwitch != null && forceVibration) {
            mSwitch.setForceVibration(true);
        }
        super.setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Requests forced vibration on every call once a switch is bound, including taps, since
        // the base class's click handling toggles the state through this method.
        if (mSwitch != null) {
            mSwitch.setForceVibration(true);
        }
        super.setChecked(checked);
    }

    public void setPreferencePadding(int paddingLeft, int paddingRight) {
        mBase.setPreferencePadding(paddingLeft, paddingRight);
    }
}
