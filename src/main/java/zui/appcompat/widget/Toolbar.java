/*
 * Restyles a support-library Toolbar through reflection by rewriting hidden fields for insets,
 * title margins, text appearances and padding, and by adjusting the navigation button and title
 * views read out of the toolbar. The wrapped toolbar lives on the single static instance, which
 * every wrapper of this class shares. setRealObject and setParentContext must both run before
 * updateZuiStyle, since the steps read resources from mContext. The menu view is wrapped later,
 * from a layout listener, and handed to ActionMenuView for its own styling.
 */
package zui.appcompat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import zui.platform.R;
import zui.util.ReflectClass;

public class Toolbar extends ReflectClass {
    private Context mContext = null;
    /**
     * Single shared instance; setRealObject writes the wrapped toolbar here, so the last call
     * decides which toolbar every wrapper of this class acts on.
     */
    private static Toolbar mInstance = null;

    static {
        mInstance = new Toolbar();
    }

    /**
     * Views and menu wrapper are cached after their first successful lookup, so later
     * updateZuiStyle calls reuse them.
     */
    private ImageButton mNavButonView = null;
    private TextView mTitleTextView = null;
    private TextView mSubTitleTextView = null;
    private ActionMenuView mMenuView = null;

    public Toolbar() {
        super("android.support.v7.widget.Toolbar");
    }

    /**
     * Yields null when the toolbar has no such field, the field is null, or it holds something
     * other than an ImageButton; the two text-view getters below follow the same pattern.
     */
    private ImageButton getNavButton() {
        ImageButton nv = null;
        if (mInstance != null && mInstance.hasHiddenField("mNavButtonView")) {
            Object v = mInstance.getHiddenConstObject("mNavButtonView");
            if (v != null && (v instanceof ImageButton)) {
                nv = (ImageButton) v;
            }
        }
        return nv;
    }

    private TextView getSubTitleTextView() {
        TextView tv = null;
        if (mInstance != null && mInstance.hasHiddenField("mSubtitleTextView")) {
            Object subText = mInstance.getHiddenConstObject("mSubtitleTextView");
            if (subText != null && (subText instanceof TextView)) {
                tv = (TextView) subText;
            }
        }
        return tv;
    }

    private TextView getTitleTextView() {
        TextView tv = null;
        if (mInstance != null && mInstance.hasHiddenField("mTitleTextView")) {
            Object title = mInstance.getHiddenConstObject("mTitleTextView");
            if (title != null && (title instanceof TextView)) {
                tv = (TextView) title;
            }
        }
        return tv;
    }

    /**
     * Writes one end-padding dimension into three inherited padding fields so all three agree.
     */
    private void setPaddingRight() {
        if (mInstance != null) {
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.tool_bar_padding_end_zui);
            mInstance.setSupperClassConstValue("mPaddingRight", padding);
            mInstance.setSupperClassConstValue("mUserPaddingRight", padding);
            mInstance.setSupperClassConstValue("mUserPaddingEnd", padding);
        }
    }

    /**
     * Only wraps the menu view once the field is non-null; while it is still null, the layout
     * listener tries again on the next layout pass.
     */
    private void updateActionMenuView() {
        if (mInstance != null && mInstance.hasHiddenField("mMenuView")) {
            Object title = mInstance.getHiddenConstObject("mMenuView");
            if (title != null) {
                mMenuView = new ActionMenuView();
                mMenuView.setRealObject(title);
                mMenuView.setParentContext(mContext);
                mMenuView.updateZuiStyle();
            }
        }
    }

    /**
     * Zeroes the extra inset used alongside a navigation button and gives both title margins the
     * start-margin dimension.
     */
    private void updateContentInsetStartWithNavigation() {
        if (mInstance != null) {
            mInstance.setHiddenConstValue("mContentInsetStartWithNavigation", 0);
            // getDimensionPixelSize returns an int, matching the hidden int field set through
            // the reflective setter.
            mInstance.setHiddenConstValue("mTitleMarginStart", mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_title_margin_start_zui));
            mInstance.setHiddenConstValue("mTitleMarginEnd", mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_title_margin_start_zui));
        }
    }

    /**
     * Resizes the navigation button to the ZUI icon size and makes its background transparent;
     * nothing happens while the toolbar has no navigation button.
     */
    private void updateNavButton() {
        if (mNavButonView == null) {
            mNavButonView = getNavButton();
        }
        if (mNavButonView != null) {
            ViewGroup.LayoutParams lp = mNavButonView.getLayoutParams();
            lp.width = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_icon_width_zui);
            lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.action_bar_icon_height_zui);
            mNavButonView.setLayoutParams(lp);
            mNavButonView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Writes the ZUI appearance ids into the toolbar's hidden appearance fields; updateTitleView
     * applies the same styles directly to title views already present.
     */
    private void updateTitleTextAppearance() {
        if (mInstance != null) {
            mInstance.setHiddenConstValue("mTitleTextAppearance", R.style.TextAppearance_Zui_Widget_Toolbar_Title);
            mInstance.setHiddenConstValue("mSubtitleTextAppearance", R.style.TextAppearance_Zui_Widget_Toolbar_Subtitle);
        }
    }

    private void updateTitleView() {
        if (mTitleTextView == null) {
            mTitleTextView = getTitleTextView();
        }
        if (mSubTitleTextView == null) {
            mSubTitleTextView = getSubTitleTextView();
        }
        if (mTitleTextView != null) {
            mTitleTextView.setTextAppearance(R.style.TextAppearance_Zui_Widget_Toolbar_Title);
        }
        if (mSubTitleTextView != null) {
            mSubTitleTextView.setTextAppearance(R.style.TextAppearance_Zui_Widget_Toolbar_Subtitle);
        }
    }

    public void setParentContext(Context mtx) {
        this.mContext = mtx;
    }

    @Override
    public void setRealObject(Object real_obj) {
        mInstance.mRealObject = real_obj;
    }

    /**
     * Each call registers another layout listener; the mMenuView check stops every listener from
     * wrapping the menu again after the first successful lookup.
     */
    public void updateZuiStyle() {
        updateNavButton();
        updateContentInsetStartWithNavigation();
        updateTitleTextAppearance();
        updateTitleView();
        setPaddingRight();
        if (mInstance.mRealObject != null && mInstance.mRealObject instanceof View) {
            // the menu view is looked up on layout, once it exists
            ((View) mInstance.mRealObject).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if (mMenuView == null) {
                        updateActionMenuView();
                    }
                }
            });
        }
    }
}
