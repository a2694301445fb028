/*
 * Groups preferences and, when the cardStyle attribute is set, gives its children card
 * backgrounds. The constructor reads cardStyle, layout and selectable from styled attributes;
 * onCreateView inflates mLayoutId and pads it through PreferenceBase. onBindView shows the summary
 * or the title, or, when neither is visible, a divider or a shortened row. On pad products,
 * onAttachedToActivity assigns whole, top, middle or bottom backgrounds to the children, and
 * children read isCardStyle in their setActivated.
 */
package zui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.util.PreferenceBase;

public class PreferenceCategory extends android.preference.PreferenceCategory {
	private PreferenceBase mBase;
	private Context mContext;
	//是否有分组卡片背景
	private boolean mIsCardStyle = false;
	private int mLayoutId;
	private View mRootView;

	public PreferenceCategory(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mContext = context;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCategoryX, defStyle, defStyleRes);
		mIsCardStyle = a.getBoolean(R.styleable.PreferenceCategoryX_cardStyle, false);
		// Falls back to preference_category_x when no android:layout is given; selectable defaults
		// to false unless the attribute sets it.
		mLayoutId = a.getResourceId(R.styleable.PreferenceCategoryX_android_layout, R.layout.preference_category_x);
		setSelectable(a.getBoolean(R.styleable.PreferenceCategoryX_android_selectable, false));
		a.recycle();
		mBase = new PreferenceBase(callback);
		mBase.init(context, attrs, defStyle, defStyleRes);
	}

	public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public PreferenceCategory(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.preferenceCategoryXStyle);
	}

	public PreferenceCategory(Context context) {
		this(context, null);
	}

	public boolean isCardStyle() {
		return mIsCardStyle;
	}

	@Override
	public int getLayoutResource() {
		return mLayoutId;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mLayoutId, parent, false);
		mRootView = view;
		mBase.adjustPaddings(view);
		return view;
	}

	@Override
	public void setLayoutResource(int layoutResId) {
		// Only the local mLayoutId changes; onCreateView inflates it directly and
		// getLayoutResource reports it.
		mLayoutId = layoutResId;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		View divider = view.findViewById(R.id.divider);

		boolean isSummary = (summary != null) && (summary.getVisibility() == View.VISIBLE);
		boolean isTitle = (title != null) && (title.getVisibility() == View.VISIBLE);

		// Summary takes precedence: a category with both a visible title and a visible summary
		// shows only the summary.
		if (isSummary) {
			if (title != null) title.setVisibility(View.GONE);
			if (divider != null) divider.setVisibility(View.GONE);
		} else if (isTitle) {
			if (summary != null) summary.setVisibility(View.GONE);
			if (divider != null) divider.setVisibility(View.GONE);
		} else if (divider != null) {
			if (mIsCardStyle) {
				divider.setVisibility(View.VISIBLE);
			} else {
				// With neither text visible and no card style, the row height becomes
				// preference_card_top_padding and the divider is hidden.
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.preference_card_top_padding);
				view.setLayoutParams(lp);
				divider.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
		int count = getPreferenceCount();

		// Backgrounds are assigned only for card-style categories that have children and run on
		// pad products; otherwise the children keep their own backgrounds.
		if (!mIsCardStyle || count <= 0 || !CommonUtils.isPadProduct())
			return;

		if (count == 1) {
			Drawable bg = mContext.getDrawable(R.drawable.preference_item_card_whole_bg);
			updatePreference(getPreference(0), bg);
			return;
		}

		// Positions include null children. For 3 children, index 0 gets the top background, 1 the
		// middle and 2 the bottom; a null at index 2 means no child gets the bottom piece.
		for (int i = 0; i < count; i++) {
			if (getPreference(i) == null)
				continue;

			Drawable bg = null;
			if (i == 0)
				bg = mContext.getDrawable(R.drawable.preference_item_card_top_bg);
			else if (i == count - 1)
				bg = mContext.getDrawable(R.drawable.preference_item_card_bottom_bg);
			else
				bg = mContext.getDrawable(R.drawable.preference_item_card_middle_bg);
			updatePreference(getPreference(i), bg);
		}
	}

	public void setPreferencePadding(int start, int end) {
		mBase.setPreferencePadding(start, end);
	}

	/**
	 * Each known preference type has its own setBackGround; a preference of any other type is left
	 * unchanged.
	 */
	private void updatePreference(android.preference.Preference pref, Drawable bg) {
		if (pref instanceof Preference)
			((Preference) pref).setBackGround(bg);
		else if (pref instanceof PreferenceWithArrow)
			((PreferenceWithArrow) pref).setBackGround(bg);
		else if (pref instanceof SwitchPreference)
			((SwitchPreference) pref).setBackGround(bg);
		else if (pref instanceof SwitchPreferenceX)
			((SwitchPreferenceX) pref).setBackGround(bg);
		else if (pref instanceof CheckBoxPreference)
			((CheckBoxPreference) pref).setBackGround(bg);
		else if (pref instanceof RadioButtonPreference)
			((RadioButtonPreference) pref).setBackGround(bg);
		else if (pref instanceof InLineEditTextPreference)
			((InLineEditTextPreference) pref).setBackGround(bg);
		else if (pref instanceof DialogPreference)
			((DialogPreference) pref).setBackGround(bg);
	}

	public void setActivated(boolean isActive) {
		// Passes false for card style regardless of mIsCardStyle.
		mBase.setActivated(mRootView, isActive, false);
	}

	private PreferenceBase.PreferenceCallback callback = new PreferenceBase.PreferenceCallback() {
		@Override
		public void refreshSelf() {
			notifyChanged();
		}
	};
}
