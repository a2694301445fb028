/*
 * Shows a two-state preference as a radio-button row, with its own row layout and the shared
 * PreferenceBase styling. The radio button's checked mark is copied from the preference state on
 * each bind, and a background given to setBackGround is kept so each bind can restore it on a
 * recreated or recycled row.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.TwoStatePreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import zui.platform.R;
import zui.util.PreferenceBase;

public class RadioButtonPreference extends TwoStatePreference {

    private Drawable mBgDrawable;
    private View mRootView;


    private PreferenceBase mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });

    public RadioButtonPreference(Context context) {
        // All constructors funnel into the four-argument one, defaulting to the platform
        // preferenceStyle attribute and no style resource.
        this(context, null);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        // Set after super so it replaces any layout the style supplied.
        setLayoutResource(R.layout.preference_radiobutton_zui);
        mBase.init(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View button = view.findViewById(android.R.id.button1);

        // Only a Checkable view can show the state; any other view under button1 is left as it is.
        if (button != null && button instanceof Checkable) {
            ((Checkable) button).setChecked(isChecked());
        }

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
        // Rounded corners are requested only when the parent category uses card style; any other
        // parent gives a square activated look.
        boolean needRound = false;
        if (getParent() instanceof PreferenceCategory) {
            needRound = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated ,needRound);
    }

    public void setBackGround(Drawable backGround) {
        mBgDrawable = backGround;
        if (mRootView != null && backGround != null) {
            mRootView.setBackground(backGround);
        }
    }

    public void setPreferencePadding(int left, int right){
        mBase.setPreferencePadding(left, right);
    }
}
