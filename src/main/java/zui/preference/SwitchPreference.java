/*
 * Wraps the platform switch preference so it takes the shared PreferenceBase styling and, when the
 * row holds a zui Switch, asks that switch to vibrate on checked changes made through setChecked.
 * The switch is looked up on each bind, so mSwitch points at the switch of the row bound last and
 * stays null until the first bind.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import zui.util.PreferenceBase;
import zui.widget.Switch;

public class SwitchPreference extends android.preference.SwitchPreference {
    private View mRootView;
    private Drawable mBgDrawable;
    /**
     * Set only when the switch_widget view is a zui Switch; a platform switch leaves it unchanged.
     */
    private Switch mSwitch;


    private PreferenceBase mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });

    public SwitchPreference(Context context) {
        super(context);
        mBase.init(context, null, 0, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase.init(context, attrs, 0, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBase.init(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View switchView = view.findViewById(android.R.id.switch_widget);
        if (switchView != null && switchView instanceof Switch) {
            mSwitch = (Switch) switchView;
        }

        // Reapplies the stored background on each bind because the row view may be recreated after
        // setBackGround was called.
        if (mBgDrawable != null && view != null) {
            view.setBackground(mBgDrawable);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mRootView = super.onCreateView(parent);
        mBase.adjustPaddings(mRootView);
        return mRootView;
    }

    public void setActivated(boolean activated) {
        boolean needRound = false;
        if (getParent() instanceof PreferenceCategory) {
            needRound = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated, needRound);
    }

    public void setBackGround(Drawable backGround) {
        mBgDrawable = backGround;
        if (mRootView != null && backGround != null) {
            mRootView.setBackground(backGround);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The flag is raised before super changes the state, so it is already on the switch when
        // the new state reaches it; before the first bind nothing is flagged.
        if (mSwitch != null) {
            mSwitch.setForceVibration(true);
        }
        super.setChecked(checked);
    }

    public void setPreferencePadding(int left, int right){
        mBase.setPreferencePadding(left, right);
    }
}
