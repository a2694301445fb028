/*
 * Extends the platform preference so that shared PreferenceBase logic pads its row, and so that an
 * enclosing card-style category can give it a background. onCreateView keeps the row in mRootView
 * for later setActivated and setBackGround calls. onBindView reapplies the stored background after
 * the platform binding. PreferenceBase requests redraws through the callback, which calls
 * notifyChanged.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import zui.util.PreferenceBase;

public class Preference extends android.preference.Preference {
	private PreferenceBase mBase;
	private Drawable mBgDrawable;
	private View mRootView;

	public Preference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyle, defStyleRes);
	}

	public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyleAttr, 0);
	}

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, 0, 0);
	}

	public Preference(Context context) {
		super(context);
		mBase = new PreferenceBase(callback);
		mBase.init(context, null, 0, 0);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		mRootView = super.onCreateView(parent);
		mBase.adjustPaddings(mRootView);
		return mRootView;
	}

	protected boolean autoAdjustHeight() {
		return false;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (mBgDrawable != null && view != null)
			view.setBackground(mBgDrawable);
	}

	public void setActivated(boolean isActive) {
		boolean isCardStyle = false;
		// Card style is read from the parent only when the parent is this package's
		// PreferenceCategory; any other parent, or none, counts as non-card.
		if (getParent() instanceof PreferenceCategory)
			isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
		mBase.setActivated(mRootView, isActive, isCardStyle);
	}

	public void setBackGround(Drawable d) {
		mBgDrawable = d;
		// Without a created row the drawable is only stored and waits for the next bind.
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
