package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import zui.util.PreferenceBase;

/**
 * Dialog-opening preference with the same card background, activation state and padding handling
 * as this package's Preference.
 */
public class DialogPreference extends android.preference.DialogPreference {
	private PreferenceBase mBase;
	private Drawable mBgDrawable;
	private View mRootView;

	public DialogPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyle, defStyleRes);
	}

	public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyleAttr, 0);
	}

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, 0, 0);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		mRootView = super.onCreateView(parent);
		mBase.adjustPaddings(mRootView);
		return mRootView;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (mBgDrawable != null && view != null)
			view.setBackground(mBgDrawable);
	}

	public void setActivated(boolean isActive) {
		boolean isCardStyle = false;
		if (getParent() instanceof PreferenceCategory)
			isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
		mBase.setActivated(mRootView, isActive, isCardStyle);
	}

	public void setBackGround(Drawable d) {
		mBgDrawable = d;
		if (mRootView != null && mBgDrawable != null)
			mRootView.setBackground(mBgDrawable);
	}

	public void setPreferencePadding(int start, int end) {
		mBase.setPreferencePadding(start, end);
	}

	private PreferenceBase.PreferenceCallback callback = new PreferenceBase.PreferenceCallback() {
		@Override
		public void refreshSelf() {
			notifyChanged();
		}
	};
}
