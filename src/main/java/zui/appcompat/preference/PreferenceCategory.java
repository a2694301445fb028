/*
 * A preference category that picks which of its title, summary and divider to show, and on pads in
 * card style gives its child preferences rounded-card backgrounds by position. The constructor
 * reads the card-style flag, layout and selectable state from the PreferenceCategoryX attributes
 * and passes the same attributes to a PreferenceBase helper. onAttached runs updateContent, which
 * hands each child a top, middle, bottom or whole-card drawable. onBindViewHolder adjusts the
 * row's views, then caches the row view so setActivated and the padding helper can act on it.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import zui.platform.R;
import zui.util.CommonUtils;
import zui.util.PreferenceBase;

public class PreferenceCategory extends androidx.preference.PreferenceCategory{

    private Context mContext;
    /**
     * Set once from the cardStyle attribute; when true, updateContent gives children card
     * backgrounds and a row with neither text visible is shrunk to the card top padding.
     */
    private boolean mIsCardStyle;
    private int mLayoutId;
    private View mRootView;

    /**
     * Helper for padding and activation; its callback calls notifyChanged so a change it makes
     * leads to a rebind of this row.
     */
    private PreferenceBase mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });

    /**
     * Only the eight listed preference types get the drawable; any other child, or null, is left
     * unchanged.
     */
    private void setPreferenceBackground(androidx.preference.Preference preference,Drawable bg){
        if (preference instanceof zui.appcompat.preference.Preference){
            ((zui.appcompat.preference.Preference) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.PreferenceWithArrow){
            ((zui.appcompat.preference.PreferenceWithArrow) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.SwitchPreference){
            ((zui.appcompat.preference.SwitchPreference) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.CheckBoxPreference){
            ((zui.appcompat.preference.CheckBoxPreference) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.RadioButtonPreference){
            ((zui.appcompat.preference.RadioButtonPreference) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.EditTextPreference){
            ((zui.appcompat.preference.EditTextPreference) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.ListPreference){
            ((zui.appcompat.preference.ListPreference) preference).setBackGround(bg);
        }else if (preference instanceof zui.appcompat.preference.MultiSelectListPreference){
            ((zui.appcompat.preference.MultiSelectListPreference) preference).setBackGround(bg);
        }
    }

    public boolean isCardStyle(){
        return mIsCardStyle;
    }

    public PreferenceCategory(Context context) {
        this(context,null);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        // Uses preferenceCategoryXStyle as the default style, so themes can style this category
        // apart from the stock category.
        this(context, attrs, R.attr.preferenceCategoryXStyle);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceCategoryX, defStyleAttr, defStyleRes);
        // Card style is off and the row is not selectable unless the attributes say otherwise; the
        // layout falls back to preference_category_x.
        mIsCardStyle = ta.getBoolean(R.styleable.PreferenceCategoryX_cardStyle, false);
        mLayoutId = ta.getResourceId(R.styleable.PreferenceCategoryX_android_layout, R.layout.preference_category_x);
        setSelectable(ta.getBoolean(R.styleable.PreferenceCategoryX_android_selectable, false));
        ta.recycle();

        // Calls the parent directly because mLayoutId was just set from the attribute.
        super.setLayoutResource(mLayoutId);

        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // Children are styled when the category is attached; a child added later gets no card
        // background unless updateContent is called again.
        updateContent();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView summaryText = (TextView) holder.findViewById(android.R.id.summary);
        TextView titleText = (TextView) holder.findViewById(android.R.id.title);
        // Category rows never let the list draw item dividers next to them; the layout's own
        // divider view is used instead.
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);

        View divider = holder.findViewById(R.id.divider);
        // A visible summary wins: the title and divider are hidden, so the row shows the summary
        // only.
        if (summaryText != null && summaryText.getVisibility() == View.VISIBLE) {
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            //no summary
        } else if (titleText != null && titleText.getVisibility() == View.VISIBLE) {
            if (summaryText != null) {
                summaryText.setVisibility(View.GONE);
            }
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else {
            if (divider != null) {
                if (mIsCardStyle) {
                    // Writes the height into the row's existing layout params, so it stays in
                    // force until the next bind changes it.
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.preference_card_top_padding);
                    holder.itemView.setLayoutParams(lp);
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        // Cached for setActivated; it stays null until the first bind.
        mRootView = holder.itemView;
        mBase.adjustPaddings(mRootView);
    }

    public void setActivated(boolean active){
        mBase.setActivated(mRootView,active,false);
    }

    /**
     * Keeps mLayoutId in step with any layout set after construction.
     */
    @Override
    public void setLayoutResource(int layoutResId) {
        mLayoutId = layoutResId;
        super.setLayoutResource(layoutResId);
    }

    public void setPreferencePadding(int leftPadding, int rightPadding) {
        mBase.setPreferencePadding(leftPadding, rightPadding);
    }

    /**
     * Card backgrounds apply only on pads, in card style, and with at least one child. With three
     * children, index 0 gets the top drawable, 1 the middle and 2 the bottom; a lone child gets
     * the whole-card drawable.
     */
    public void updateContent(){
        int prefCount = getPreferenceCount();
        if (mIsCardStyle && prefCount > 0 && CommonUtils.isPadProduct()){
            if (prefCount == 1){
                Drawable bg = mContext.getDrawable(R.drawable.preference_item_card_whole_bg);
                setPreferenceBackground(getPreference(0),bg);
            }else{
                for (int i=0;i<prefCount;i++){
                    // Null children are skipped, but indexes still count them when choosing top or
                    // bottom.
                    if (getPreference(i) != null){
                        Drawable bg = null;
                        if (i == 0){
                            bg = mContext.getDrawable(R.drawable.preference_item_card_top_bg);
                        }else if (i == prefCount -1){
                            bg = mContext.getDrawable(R.drawable.preference_item_card_bottom_bg);
                        }else{
                            bg = mContext.getDrawable(R.drawable.preference_item_card_middle_bg);
                        }
                        setPreferenceBackground(getPreference(i),bg);
                    }
                }
            }
        }
    }
}
