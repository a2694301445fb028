/*
 * Shows a two-state preference as a radio-button row and styles it through a shared PreferenceBase
 * helper. Each constructor builds the helper with a callback that rebinds this preference, then
 * init sets the radio layout and passes the attributes on. Each bind syncs the button with the
 * checked state, remembers the row view, adjusts its padding and reapplies any stored background.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

import zui.platform.R;
import zui.util.PreferenceBase;

public class RadioButtonPreference extends TwoStatePreference {

    private View mRootView;
    private PreferenceBase mBase;
    private Drawable mBgDrawable;

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Must exist before init, which forwards the attributes to it.
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, defStyleAttr, 0);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, 0, 0);
    }

    public RadioButtonPreference(Context context) {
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
        setLayoutResource(R.layout.preference_appcompat_radiobutton_zui);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The button is found by android.R.id.button1 and set from isChecked() on every bind, so
        // the drawn state follows each checked-state change once it is rebound; a view that isn't
        // Checkable is left alone.
        if (holder != null) {
            mRootView = holder.itemView;
            if (mRootView != null) {
                View radioButton = mRootView.findViewById(android.R.id.button1);
                if (radioButton != null && radioButton instanceof Checkable) {
                    ((Checkable) radioButton).setChecked(isChecked());
                }
            }
        }
        // Padding and background go to the row from the latest bind; a stored background is
        // reapplied because the row view may be reused.
        mBase.adjustPaddings(mRootView);
        if (mBgDrawable != null && mRootView != null) {
            mRootView.setBackground(mBgDrawable);
        }
    }

    /**
     * Card style applies only when the parent PreferenceCategory reports it; the helper receives
     * the last bound row, or null before any bind.
     */
    public void setActivated(boolean activated) {
        boolean isCardStyle = false;
        if (getParent() instanceof PreferenceCategory) {
            isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated, isCardStyle);
    }

    /**
     * Stored for later binds, and applied at once only if a row is already bound and the drawable
     * is non-null.
     */
    public void setBackGround(Drawable background) {
        mBgDrawable = background;
        if (mRootView != null && background != null) {
            mRootView.setBackground(mBgDrawable);
        }
    }

    public void setPreferencePadding(int paddingLeft, int paddingRight) {
        mBase.setPreferencePadding(paddingLeft, paddingRight);
    }
}
