/*
 * Plain preference row on the shared custom layout, with a PreferenceBase helper for paddings,
 * activation styling and refreshes, matching the other custom preference types. Every constructor
 * ends in init, which sets the layout before the helper reads the attributes. Each bind records
 * the row view, lets the helper adjust paddings and reapplies any stored background, so
 * setActivated and setBackGround work on the row from the latest bind.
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

public class Preference extends androidx.preference.Preference {

    /**
     * Null until the first bind, then the row from the latest bind.
     */
    private View mRootView;
    private Drawable mBgDrawable;
    /**
     * The helper asks for a refresh through refreshSelf, which calls notifyChanged and so leads to
     * a rebind.
     */
    private PreferenceBase mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public Preference(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setLayoutResource(R.layout.preference_appcompat_zui);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View view = holder.findViewById(android.R.id.icon);
        if (view != null && view.getVisibility() != View.VISIBLE){//如果icon不可见，则将图标空间去掉
            // The cast assumes the icon's parent is a LinearLayout; any other parent would throw a
            // ClassCastException.
            LinearLayout.LayoutParams lll = (LinearLayout.LayoutParams) view.getLayoutParams();
            lll.setMarginEnd(0);
            view.setLayoutParams(lll);
        }

        mRootView = holder.itemView;
        mBase.adjustPaddings(mRootView);

        // Reapplied on every bind so the stored drawable survives a rebind.
        if (mBgDrawable != null && mRootView != null){
            mRootView.setBackground(mBgDrawable);
        }
    }

    public void setActivated(boolean activated){
        boolean isCardStyle = false;
        // Card style comes from a parent PreferenceCategory; any other parent, or none, counts as
        // not card style. Before any bind the helper receives a null row.
        if (getParent() instanceof PreferenceCategory){
            isCardStyle = ((PreferenceCategory)getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated, isCardStyle);
    }

    public void setBackGround(Drawable drawable){
        mBgDrawable = drawable;
        // A null drawable is stored but does not clear the current background.
        if (mRootView != null && mBgDrawable != null){
            mRootView.setBackground(mBgDrawable);
        }
    }

    public void setPreferencePadding(int paddingLeft, int paddingRight){
        mBase.setPreferencePadding(paddingLeft, paddingRight);
    }
}
