/*
 * Shows a full-width, title-bar-high popup above a ListViewX while it is in edit mode, with a
 * cancel icon, a title counting the selected items and a select-all/unselect-all toggle. The
 * constructor inflates the layout, wires both buttons back to the list and builds the PopupWindow
 * sized by screenLayout. The list drives the bar through show, refresh, updateTitle and close.
 * updateTitle sets mAllSelectd, which decides both the label of the toggle and what onSelectAll
 * does on the next click.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import zui.platform.R;

public class ListViewXEditBar {
    private static final boolean DEBUG = false;
    private static final String TAG = "ListViewXEditBar";

    // UI begins
    private Context mContext = null;

    private ImageView mCancel = null;
    private TextView mSelectAll = null;
    private TextView mTitle = null;
    private View mDivider = null;
    private View mContainerView = null;

    private PopupWindow mPopWin = null;

    // UI ends
    private ListViewX mListView = null;
    /**
     * Recomputed by every updateTitle call, the first of which runs in the constructor, so the
     * initial value is replaced before any click can read it.
     */
    private boolean mAllSelectd = true;

    private final String SELECT_ALL;
    private final String UNSELECT_ALL;

    /**
     * Reused by show as the output buffer for the list's window position; only the y entry is
     * read.
     */
    private int[] mOffset = { 0, 0 };
    private int mTitlebarHeight = 0;
    private boolean mIsHorizon = false;

    /**
     * The ListView must really be a ListViewX, or the cast throws ClassCastException. Inflating
     * with the list as parent but attachToRoot false gives the root layout params without adding
     * it to the list; the root is later handed to the PopupWindow.
     */
    public ListViewXEditBar(ListView listView, int layout) {
        mListView = (ListViewX) listView;
        mContext = mListView.getContext();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(layout, mListView, false);

        mContainerView = v.findViewById(R.id.parentPanel);
        mCancel = (ImageView) v.findViewById(R.id.listviewx_cancel);
        setLeftTextColor(mListView.getCustomizedLeftTextColor());

        mSelectAll = (TextView) v.findViewById(R.id.listviewx_select_all);
        setRightTextColor(mListView.getCustomizedRightTextColor());

        mTitle = (TextView) v.findViewById(R.id.listviewx_edit_title);
        updateTitle(0);

        mDivider = v.findViewById(R.id.listviewx_edit_bar_divider);

        int startPad = mListView.getExtraTitlePaddingStartInEditMode();
        int endPad = mListView.getExtraTitlePaddingEndInEditMode();
        // Only a side with a positive extra padding is overridden, and the other keeps its layout
        // padding: startPad 24 and endPad 0 give a start padding of 24 and leave the end
        // unchanged.
        if(startPad > 0 || endPad > 0){
        	mContainerView.setPadding(startPad > 0 ? startPad : mContainerView.getPaddingStart(), 
        			mContainerView.getPaddingTop(), endPad > 0 ? endPad : mContainerView.getPaddingEnd(), mContainerView.getPaddingBottom());
        }

        SELECT_ALL = mContext.getResources().getString(R.string.listview_x_title_select_all);
        UNSELECT_ALL = mContext.getResources().getString(R.string.listview_x_title_unselect_all);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.closeEditScreen();
            }

        });
        mSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAll();

            }

        });

        mIsHorizon = mListView.isHorizonTheme();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // getDimension turns the theme's action bar size into pixels and the cast truncates it,
        // e.g. 56dp at density 3.0 gives 168. This height sizes the popup and is also the upward
        // shift used by show().
        mTitlebarHeight = (int) typedValue.getDimension(displayMetrics);

        mPopWin = new PopupWindow(v);
        screenLayout();
    }

    private void onSelectAll() {
        // mAllSelectd reflects the last count passed to updateTitle, so the click asks the list
        // for the opposite of the current state.
        if (mAllSelectd) {
            // click to unselect all.
            mListView.selectAllListItem(false);
        } else {
            // click to select all.
            mListView.selectAllListItem(true);
        }
    }

    /**
     * Runs again before every show, so the width follows the current display width, for example
     * after a rotation.
     */
    private void screenLayout() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        mPopWin.setWidth(metric.widthPixels);
        mPopWin.setHeight(mTitlebarHeight);

        if (mIsHorizon && mTitle != null) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().
                    getDimensionPixelSize(R.dimen.text_size_title_zui_toolbar_horizontal));
        }
    }

    private void updateSelectAllText() {
        if (mAllSelectd) {
            mSelectAll.setText(UNSELECT_ALL);
        } else {
            mSelectAll.setText(SELECT_ALL);
        }
    }

    public void close() {
        mPopWin.dismiss();
    }

    public View getView() {
        return mContainerView;
    }

    /**
     * Resizes the popup that is already on screen to the current display width, without moving it.
     */
    public void refresh() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        mPopWin.update(metric.widthPixels, mTitlebarHeight);
    }

    /**
     * The title, select-all text and cancel icon get their default zui resources before the
     * background is set; when there is no container view nothing changes.
     */
    public void setEditBarBackground(int resid) {
        if (mContainerView != null) {
            if (mTitle != null) {
                mTitle.setTextColor(mContext.getResources().getColor(R.color.primary_colorab_text_default_zui));
            }
            if (mSelectAll != null) {
                mSelectAll.setTextColor(mContext.getResources().getColorStateList(R.color.listview_x_color_edit_title_option_text_zui));
            }
            if (mCancel != null) {
                mCancel.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_color_clear_zui));
            }
            mContainerView.setBackgroundColor(resid);
        }
    }

    public void setLeftButtonEnabled(boolean enabled) {
        if (mCancel != null) {
            mCancel.setEnabled(enabled);
        }
    }

    public void setLeftTextColor(ColorStateList cl) {
    }

    public void setRightButtonEnabled(boolean enabled) {
        if (mSelectAll != null) {
            mSelectAll.setEnabled(enabled);
        }
    }

    public void setRightTextColor(ColorStateList cl) {
        if (mSelectAll != null && cl != null) {
            mSelectAll.setTextColor(cl);
        }
    }

    public void show() {
        mListView.getLocationInWindow(mOffset);
        screenLayout();
        // place the bar just above the list, taking the title bar height into account.
        mPopWin.showAtLocation(mListView, Gravity.TOP, 0, mOffset[1] - mTitlebarHeight);
    }

    public void showDivider(boolean show) {
        if (mDivider != null) {
            mDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A non-null title from the list takes priority. Otherwise 3 gives the plural string formatted
     * with 3, 1 gives the single-item string, and 0 or less gives the no-selection string.
     */
    public void updateTitle(int selectedItem) {
        String customizedTitle = mListView.getEditModeCustomizedTitle(selectedItem);
        if (customizedTitle == null) {
            if (selectedItem > 1) {
                customizedTitle = mContext.getResources().getString(
                        R.string.listview_x_title_items_selected, selectedItem);
            } else if (selectedItem > 0) {
                customizedTitle = mContext.getResources().getString(
                        R.string.listview_x_title_one_item_selected);
            } else {
                customizedTitle = mContext.getResources().getString(
                        R.string.listview_x_title_no_item_selected);
            }
        }
        mTitle.setText(customizedTitle);

        // Headers and footers are left out of the count: with getCount 12, one header and one
        // footer there are 10 selectable rows, so passing 10 marks everything as selected and the
        // toggle shows the unselect label.
        if (selectedItem == (mListView.getCount() - mListView.getHeaderViewsCount() - mListView
                .getFooterViewsCount())) {
            mAllSelectd = true;
        } else {
            mAllSelectd = false;
        }

        updateSelectAllText();

    }

    /**
     * Unlike show(), the caller gives the exact offset, and the list position is not read.
     */
    public void show(int x, int y) {
        screenLayout();
        mPopWin.showAtLocation(mListView, Gravity.TOP, x, y);
    }

}
