/*
 * Supplies a non-selectable preference row that always inflates the fixed
 * preference_placeholder_zui layout, ignoring any layout set on the preference. Every constructor
 * chains down to the four-argument one, which turns selection off.
 */
package zui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zui.platform.R;

public class PlaceHolderPreference extends android.preference.Preference {
	private Context mContext;

	public PlaceHolderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		setSelectable(false);
	}

	public PlaceHolderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public PlaceHolderPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PlaceHolderPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// mContext is set in the four-argument constructor, which every other constructor reaches,
		// so it is set before any view is created.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId = R.layout.preference_placeholder_zui;
		return inflater.inflate(layoutId, parent, false);
	}
}
