/*
 * Builds a clickable preference row that shows a forward arrow in its widget area and lets callers
 * place the summary to the right of or below the title. Every constructor creates a PreferenceBase
 * helper whose refresh callback rebinds this preference, then calls init to choose layouts and
 * load title width limits. Each bind reapplies the chosen layout, the stored arrow visibility, the
 * title width limit and the saved background. It also keeps the row and widget views so later
 * setter calls can update them without waiting for a rebind.
 */
package zui.appcompat.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceViewHolder;

import zui.platform.R;
import zui.util.PreferenceBase;

/**
 * Preference with an appended arrow widget to indicate a sub-screen.
 */
public class PreferenceWithArrow extends Preference {
    /**
     * Summary placements: LOCATION_RIGHT, which is also the default of mSummaryLocation, uses the
     * label layout, and any other value uses the stacked layout.
     */
    public static int LOCATION_RIGHT = 0;
    public static int LOCATION_BOTTOM = 1;

    /**
     * Static, so they are shared by all instances and rewritten by every init from that instance's
     * context resources.
     */
    private static int TITLE_MAX_LENGTH;
    private static int TITLE_WITH_ICON_MAX_LENGHT;

    /**
     * Defaults to 0, which is View.VISIBLE, so the arrow shows unless it is hidden.
     */
    private int mWidgetVisibility;
    private int mSummaryLocation;
    private PreferenceBase mBase;
    private View mRootView;
    private View mWidgetFrame;
    private Drawable mBgDrawable;

    public PreferenceWithArrow(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The helper must exist before init, which forwards the attributes to it.
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, defStyleAttr, 0);
    }

    public PreferenceWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, attrs, 0, 0);
    }

    public PreferenceWithArrow(Context context) {
        super(context);
        mBase = new PreferenceBase(new PreferenceBase.PreferenceCallback() {
            @Override
            public void refreshSelf() {
                notifyChanged();
            }
        });
        init(context, null, 0, 0);
    }

    public int getSummaryLocation() {
        return mSummaryLocation;
    }

    public int getWidgetVisibility() {
        return mWidgetVisibility;
    }

    /**
     * Sets the label layout whatever mSummaryLocation holds; the next bind restores the layout
     * that matches the summary location.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TITLE_MAX_LENGTH = context.getResources()
                .getDimensionPixelSize(R.dimen.preference_title_maxWidth);
        TITLE_WITH_ICON_MAX_LENGHT = context.getResources()
                .getDimensionPixelSize(R.dimen.preference_title_maxWidth_with_icon);
        setLayoutResource(R.layout.zui_preference_label);
        setWidgetLayoutResource(R.layout.preference_widget_forward);
        mBase.init(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        // setSummaryLocation already swapped the layout and asked for a rebind; the bind keeps the
        // layout matching the summary location.
        if (mSummaryLocation == LOCATION_RIGHT) {
            setLayoutResource(R.layout.zui_preference_label);
        } else {
            setLayoutResource(R.layout.preference_zui);
        }
        setWidgetLayoutResource(R.layout.preference_widget_forward);
        mWidgetFrame = view.findViewById(android.R.id.widget_frame);
        if (mWidgetFrame != null) {
            mWidgetFrame.setVisibility(mWidgetVisibility);
        }
        // The title width limit is smaller when a visible icon shares the row.
        final View titleView = view.findViewById(android.R.id.title);
        if (titleView != null) {
            final View icon = view.findViewById(android.R.id.icon);
            final boolean hasIcon = icon != null && icon.getVisibility() == View.VISIBLE;
            final int maxTextLength = hasIcon ? TITLE_WITH_ICON_MAX_LENGHT : TITLE_MAX_LENGTH;
            if (titleView instanceof AppCompatTextView) {
                ((AppCompatTextView) titleView).setMaxWidth(maxTextLength);
            } else if (titleView instanceof TextView) {
                ((TextView) titleView).setMaxWidth(maxTextLength);
            }
        }

        // Kept for setActivated and setBackGround, which act on the last bound row.
        mRootView = view.itemView;
        mBase.adjustPaddings(mRootView);
        // Reapplied on every bind, since a new or reused row view would otherwise show its
        // layout's default background.
        if (mBgDrawable != null && mRootView != null) {
            mRootView.setBackground(mBgDrawable);
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Card style applies only under a PreferenceCategory that reports it. Before the first
        // bind, mRootView is still null when it is handed to the helper.
        boolean isCardStyle = false;
        if (getParent() instanceof PreferenceCategory) {
            isCardStyle = ((PreferenceCategory) getParent()).isCardStyle();
        }
        mBase.setActivated(mRootView, activated, isCardStyle);
    }

    @Override
    public void setBackGround(Drawable background) {
        // A null background is stored but leaves the current view background unchanged, both now
        // and on later binds.
        mBgDrawable = background;
        if (mRootView != null && background != null) {
            mRootView.setBackground(mBgDrawable);
        }
    }

    @Override
    public void setPreferencePadding(int paddingLeft, int paddingRight) {
        mBase.setPreferencePadding(paddingLeft, paddingRight);
    }

    public void setSummaryLocation(int summaryLocation) {
        mSummaryLocation = summaryLocation;
        if (mSummaryLocation == LOCATION_RIGHT) {
            setLayoutResource(R.layout.zui_preference_label);
        } else {
            setLayoutResource(R.layout.preference_zui);
        }
        notifyChanged();
    }

    public void setWidgetVisibility(int visibility) {
        // The value is stored, applied through the saved widget frame, and reapplied on each bind.
        mWidgetVisibility = visibility;
        if (mWidgetFrame != null) {
            mWidgetFrame.setVisibility(visibility);
        }

    }
}
