/*
 * A switch preference that adds key-driven focus between its row and its embedded switch, and
 * hands layout, padding and activation styling to a PreferenceBase helper. onCreateView finds the
 * framework switch widget, makes it clickable and seeds the cached checked state. onBindView finds
 * it again, registers this object as its listener and reapplies any stored background. Switch
 * changes pass through onCheckedChanged, which asks the change listener before storing the value
 * and then forwards to an optional client listener. onKey runs only when a caller passes key
 * events to it.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.util.PreferenceBase;

public class SwitchPreferenceX extends android.preference.SwitchPreference
        implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = SwitchPreferenceX.class.getSimpleName();

    private Drawable mBgDrawable;
    private Drawable mSwitchBg;
    private View mRootView;
    private CompoundButton.OnCheckedChangeListener mClientListener;
    /**
     * Last checked value reported by the switch; onCheckedChanged compares against it to skip
     * repeated callbacks with the same value, and onKey flips it to choose the new state.
     */
    private boolean mSwitchChecked;
    /**
     * Written only by setSwitchFocus; in onKey it decides whether a confirm key toggles the switch
     * or fires the preference click listener.
     */
    private boolean mSwitchFocused;
    private Switch mSwitch;

    /**
     * When the helper asks for a refresh, notifyChanged makes the preference rebind its view.
     */
    private PreferenceBase mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });

    public SwitchPreferenceX(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public SwitchPreferenceX(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public SwitchPreferenceX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public SwitchPreferenceX(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mBase.init(context, attrs, defStyleAttr, defStyleRes);

        // Loaded once and shared by every setSwitchFocus call, which changes only its drawable
        // state.
        mSwitchBg = context.getDrawable(R.drawable.button_focus_not_press_background_zui);
    }

    /**
     * Does nothing, including leaving mSwitchFocused unchanged, until a view has supplied mSwitch.
     * getCurrent returns the layer matching the state just set, so the switch background shows
     * either the focused look or the plain window-focused look.
     */
    private void setSwitchFocus(boolean focus) {
        if (mSwitch != null) {
            if (focus) {
                mSwitchBg.setState(new int[]{
                        android.R.attr.state_window_focused,
                        android.R.attr.state_focused,
                        android.R.attr.state_enabled,
                        android.R.attr.state_accelerated
                });
            } else {
                mSwitchBg.setState(new int[]{
                        android.R.attr.state_window_focused,
                });
            }

            mSwitch.setBackground(mSwitchBg.getCurrent());
            mSwitch.invalidate();
            mSwitchFocused = focus;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View switchView = view.findViewById(
                CommonUtils.getAndroidInternalResId("switch_widget"));
        // If the bound layout has no Switch, mSwitch keeps whatever an earlier create or bind
        // stored.
        if (switchView instanceof Switch) {
            mSwitch = (Switch) switchView;
            mSwitch.setOnCheckedChangeListener(this);
        }

        if (mBgDrawable != null && view != null) {
            view.setBackground(mBgDrawable);
        }

        mBase.onBindView(view);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (mSwitchChecked != b) {
            mSwitchChecked = b;
            // The value is stored only when the change listener accepts it, but the cached value
            // is updated either way.
            if (callChangeListener(b)) {
                setChecked(b);
            }
        }
        // The client listener hears every callback, including ones where the value did not change.
        if (mClientListener != null) {
            mClientListener.onCheckedChanged(compoundButton, b);
        }
    }

    /**
     * Replaces the base behaviour, so tapping the row only logs and never toggles; toggling comes
     * from the clickable switch itself or from onKey.
     */
    @Override
    protected void onClick() {
        Log.d(TAG, "onClick is called");
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        mRootView = super.onCreateView(parent);
        View switchView = mRootView.findViewById(
                CommonUtils.getAndroidInternalResId("switch_widget"));
        mSwitch = (Switch) switchView;
        if (mSwitch != null) {
            mSwitch.setClickable(true);
            // Seeds the cache from the stored value so the first switch callback is compared
            // against it.
            mSwitchChecked = isChecked();
            mSwitch.setChecked(mSwitchChecked);
        }
        mBase.onCreateView(mRootView);
        mBase.adjustPaddings(mRootView);
        return mRootView;
    }

    public void onKey(KeyEvent event) {
        // Every action except ACTION_UP is handled. For example, right then Enter while unchecked
        // sets focus and then calls setChecked(true), which reaches onCheckedChanged.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_SPACE:
                    if (mSwitchFocused) {
                        if (mSwitch != null) {
                            mSwitch.setChecked(!mSwitchChecked);
                        }
                    } else if (getOnPreferenceClickListener() != null) {
                        getOnPreferenceClickListener().onPreferenceClick(this);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    setSwitchFocus(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    setSwitchFocus(false);
                    break;
            }
        }
    }

    public void setActivated(boolean activated) {
        boolean needRound = false;
        // Corners are rounded only when the parent category uses card style.
        if (getParent() instanceof PreferenceCategory) {
            needRound = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated, needRound);
    }

    public void setBackGround(Drawable backGround) {
        // Kept so onBindView can apply it to later views; a null argument is stored but does not
        // clear the current background.
        mBgDrawable = backGround;
        if (mRootView != null && backGround != null) {
            mRootView.setBackground(backGround);
        }
    }

    public void setPreferencePadding(int left, int right){
        mBase.setPreferencePadding(left, right);
    }

    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        mClientListener = listener;
    }
}
