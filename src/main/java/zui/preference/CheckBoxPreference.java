/*
 * Wraps the platform check-box preference so that shared PreferenceBase logic styles it. Each
 * constructor hands PreferenceBase a callback and the style arguments, onCreateView keeps the
 * inflated row in mRootView and lets PreferenceBase pad it, and onBindView reapplies any
 * background given through setBackGround. PreferenceBase asks for a redraw through refreshSelf,
 * which calls notifyChanged.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import zui.util.PreferenceBase;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {
	private PreferenceBase mBase;
	private Drawable mBgDrawable;
	private View mRootView;

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		// Field initialisers run once super() returns, so callback is already assigned when it is
		// passed here.
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyle, defStyleRes);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyleAttr, 0);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, 0, 0);
	}

	public CheckBoxPreference(Context context) {
		super(context);
		mBase = new PreferenceBase(callback);
		mBase.init(context, null, 0, 0);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		mBase.onBindView(view);

		// Applied last, so it replaces whatever background the earlier binding steps left on the
		// row.
		if (mBgDrawable != null && view != null)
			view.setBackground(mBgDrawable);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		mRootView = super.onCreateView(parent);
		mBase.onCreateView(mRootView);
		mBase.adjustPaddings(mRootView);
		return mRootView;
	}

	public void setActivated(boolean isActive) {
		boolean isCardStyle = false;
		if (getParent() instanceof PreferenceCategory)
			isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
		mBase.setActivated(mRootView, isActive, isCardStyle);
	}

	public void setBackGround(Drawable d) {
		mBgDrawable = d;
		// Before the row is created mRootView is null; the drawable is then only stored and
		// applied on the next bind.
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
