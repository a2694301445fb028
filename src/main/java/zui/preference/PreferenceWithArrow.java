/*
 * Renders a preference row with a forward-arrow widget and a summary placed either beside or below
 * the title, by picking one of two row layouts before the view is inflated. Visual state kept in
 * fields (widget visibility, background, summary location) is reapplied on every bind, because the
 * row view can be recreated or rebound at any time. Styling shared with the other row types
 * (attribute init, paddings, activated look) is handed to PreferenceBase, whose callback redraws
 * the row through notifyChanged.
 */
package zui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zui.platform.R;
import zui.util.PreferenceBase;

public class PreferenceWithArrow extends Preference {

    /**
     * Summary placement values for setSummaryLocation; a new instance holds 0, so it starts at
     * LOCATION_RIGHT.
     */
    public static int LOCATION_RIGHT = 0;
    public static int LOCATION_BOTTOM = 1;

    private int mSummaryLocation;
    private LinearLayout mWidgetFrame;
    private View mRootView;
    /**
     * Defaults to 0, which is View.VISIBLE, so the arrow shows until setWidgetVisibility says
     * otherwise.
     */
    private int mWidgetVisibility;
    private Drawable mBgDrawable;
    private PreferenceBase mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
        @Override
        public void refreshSelf() {
            notifyChanged();
        }
    });

    /**
     * Pixel caps for the title width, shared by all instances and re-read from resources by every
     * init.
     */
    private static int TITLE_MAX_LENGTH;
    private static int TITLE_WITH_ICON_MAX_LENGHT;

    public PreferenceWithArrow(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TITLE_MAX_LENGTH = context.getResources().getDimensionPixelSize(R.dimen.preference_title_maxWidth);
        TITLE_WITH_ICON_MAX_LENGHT = context.getResources().getDimensionPixelSize(R.dimen.preference_title_maxWidth_with_icon);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getSummaryLocation() {
        return mSummaryLocation;
    }

    public int getWidgetVisibility() {
        return mWidgetVisibility;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View title = view.findViewById(android.R.id.title);
        // Kept so setWidgetVisibility can change the frame of the row bound last without waiting
        // for a rebind.
        mWidgetFrame = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        if (mWidgetFrame != null) {
            mWidgetFrame.setVisibility(mWidgetVisibility);
        }
        if (title != null) {
            View icon = view.findViewById(android.R.id.icon);
            // A visible icon takes room from the row, so the title gets the narrower cap; a
            // missing or hidden icon gives the wider one.
            int maxWidth = (icon != null && icon.getVisibility() == View.VISIBLE) ?
                    TITLE_WITH_ICON_MAX_LENGHT : TITLE_MAX_LENGTH;
            if (title instanceof TextView) {
                ((TextView) title).setMaxWidth(maxWidth);
            }
        }

        if (mBgDrawable != null && view != null) {
            view.setBackground(mBgDrawable);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout must be set before super inflates it, so a summary placement chosen at any
        // time takes effect on the next created view.
        if (mSummaryLocation == LOCATION_RIGHT) {
            setLayoutResource(R.layout.zui_preference_label);
        } else {
            setLayoutResource(R.layout.preference_zui);
        }
        setWidgetLayoutResource(R.layout.preference_widget_forward);
        mRootView = super.onCreateView(parent);
        mBase.adjustPaddings(mRootView);
        return mRootView;
    }

    @Override
    public void setActivated(boolean activated) {
        boolean needRound = false;
        if (getParent() instanceof PreferenceCategory) {
            needRound = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated ,needRound);
    }

    @Override
    public void setBackGround(Drawable backGround) {
        // Stored even when null so later binds stop applying it; a null argument leaves the
        // current view's background unchanged.
        mBgDrawable = backGround;
        if (mRootView != null && backGround != null) {
            mRootView.setBackground(backGround);
        }
    }

    @Override
    public void setPreferencePadding(int left, int right){
        mBase.setPreferencePadding(left, right);
    }

    public void setSummaryLocation(int location) {
        mSummaryLocation = location;
        if (mSummaryLocation == LOCATION_RIGHT) {
            setLayoutResource(R.layout.zui_preference_label);
        } else {
            setLayoutResource(R.layout.preference_zui);
        }
        // Asks the list to rebuild the row, since the chosen layout only shows when a new view is
        // created.
        notifyChanged();
    }

    public void setWidgetVisibility(int visible) {
        mWidgetVisibility = visible;
        if (mWidgetFrame != null) {
            mWidgetFrame.setVisibility(visible);
        }
    }
}
