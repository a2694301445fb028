/*
 * Lays out a row of bar items and, when more items are visible than the configured slot count,
 * puts a "more" item in the last slot and lists the overflow items in a dialog. updateMoreItemList
 * rebuilds that split after inflation, removals and resets. It removes any old more item, inserts
 * a new one at the slot position, and records each overflow child's text, child index and id in a
 * shared list that the dialog's adapter reads. onLayout divides the content width evenly among the
 * shown slots and places later visible children a screen width apart, outside the bar. A tap on
 * the more item opens the dialog through the selection tracker. A tap in the dialog reports the
 * chosen child's id to the same selection listener as a tap on the bar.
 */
package zui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import zui.app.ActionDialog;
import zui.platform.R;

/**
 * Bottom toolbar that moves items beyond the maximum count into a "more" popup menu.
 */
public class BottomToolBar extends BottomTabBar {
    /**
     * Keys of each map in mMoreItemList; updateMoreItemList stores these values, and the adapter
     * and the click handler read them back.
     */
    private static final String INDEX = "itemIndex";
    private static final String ITEM_ID = "itemId";
    private static final String TAG = "BottomToolBar";
    private static final String TEXT = "text";

    /**
     * Handed to the base bar in init and set directly on each new more item, so a tap on the more
     * item opens the dialog instead of reaching the selection listener.
     */
    private BottomBarItem.OnSelectedListener mChildOnSelectedChangeListener;

    /**
     * Slot count including the more item: the configured column count plus one. With a column
     * count of 4, five visible items fit without a more item, while six or more show four items
     * plus the more item.
     */
    private int mItemMaxCount;
    private int mMenuLayoutId;

    /**
     * Created lazily by showMoreMenu and set to null when closePopMenu dismisses it or the
     * overflow disappears, so the next show builds a fresh dialog and list view.
     */
    private ActionDialog mPopDialog;
    private ColorStateList mItemTextColor;

    /**
     * Horizontal inset at both ends of the bar; it narrows the content area and touch slots in
     * onLayout, and isMovingOutTouchArea treats touches inside it as leaving the bar.
     */
    private int mBarHPadding = 0;
    /**
     * True while the last updateMoreItemList found an overflow; onLayout then caps the shown slots
     * at mItemMaxCount.
     */
    private boolean mShowMore = false;
    /**
     * Visible child count, recomputed by getMoreItemPosition; once a more item is inserted it
     * counts that item too.
     */
    private int mVisibleItemCount;
    /**
     * Cleared and refilled in place rather than replaced, because each MoreItemAdapter holds this
     * same list.
     */
    private final ArrayList<Map<String, Object>> mMoreItemList = new ArrayList<>();
    private ListView mMoreItemListView = null;
    private View mMoreView = null;
    private final LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Captured once in initBarHPadding; onLayout uses it as the stride that moves overflow
     * children out of view.
     */
    private int mScreenWidth;
    private boolean mIsHorizontal;
    private int mItemTextDisabledColor;

    /**
     * Instantiates a new BottomToolBar.
     *
     * @param context the context
     */
    public BottomToolBar(Context context) {
        this(context, null);
    }

    /**
     * The menu layout's root must be a ListView, since the inflated view is cast to one. The
     * adapter reads mMoreItemList by reference, and a click uses the item id stored there to find
     * the bar child again.
     */
    private void addList(View parent) {
        mMoreItemListView = (ListView) parent;
        mMoreItemListView.setFocusable(true);
        mMoreItemListView.setFocusableInTouchMode(true);

        MoreItemAdapter moreItemAdapter = new MoreItemAdapter(mMoreItemList);
        mMoreItemListView.setAdapter(moreItemAdapter);

        mMoreItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int childId = (int) id;
                Log.v(TAG, "onItemClick:id is " + childId);
                View childView = findViewById(childId);
                // A tap on a disabled entry leaves the dialog open and reports nothing.
                if (childView != null && !childView.isEnabled()) {
                    return;
                }
                // If no child has that id, the dialog still closes but no selection is reported.
                closePopMenu();

                if (mOnSelectionChangeListener != null && childView != null) {
                    mOnSelectionChangeListener.onSelectionChanged(BottomToolBar.this, childView.getId());
                }
            }
        });
    }

    /**
     * The menu view is inflated with the bar as parent only for layout parameters, not attached.
     * The cancel button goes through closePopMenu so the field is cleared too.
     */
    private void createMoreDialog() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View popViewAnchor = factory.inflate(mMenuLayoutId, this, false);
        ActionDialog.Builder builder = new ActionDialog.Builder(getContext());
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closePopMenu();
            }
        });
        mPopDialog = builder.setView(popViewAnchor).create();
        addList(popViewAnchor);
    }

    /**
     * Unboxes the bar child index recorded when the list was built; it matches the bar only until
     * its children change without another updateMoreItemList.
     */
    private int getChildIndex(int itemIndex) {
        return (int) mMoreItemList.get(itemIndex).get(INDEX);
    }

    /**
     * Non-item children and items without text give null, which the dialog row shows as an empty
     * title.
     */
    private String getChildText(View view) {
        if (view instanceof BottomBarItem) {
            BottomBarItem item = (BottomBarItem) view;
            CharSequence text = item.getText();
            return text != null ? text.toString() :  null;
        }
        return null;
    }

    /**
     * Counts visible children and remembers the child index where the count reaches mItemMaxCount.
     * That index is returned only if more visible children follow. With max 5 and visible children
     * at 0, 2, 3, 4, 5 and 6, the fifth visible one is index 5, and six visible exceed five, so 5
     * is returned. With exactly five visible it returns -1, because all fit.
     */
    private int getMoreItemPosition() {
        mVisibleItemCount = 0;
        int position = -1;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                mVisibleItemCount++;
                if (mVisibleItemCount == mItemMaxCount) {
                    position = i;
                }
            }
        }

        return mVisibleItemCount > mItemMaxCount ? position : -1;
    }

    /**
     * Called last in the constructor, after mIsHorizontal has been read, because initBarHPadding
     * depends on it.
     */
    private void init() {
        Log.d(TAG, "enter init()");
        mChildOnSelectedChangeListener = new SelectedStateTracker();
        setChildOnSelectedChangeListener(mChildOnSelectedChangeListener);

        initBarHPadding();
    }

    /**
     * The theme's horizontal flag picks between the two margin resources, replacing the padding
     * value set in the constructor.
     */
    private void initBarHPadding() {
        if (mIsHorizontal) {
            mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        } else {
            mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
    }

    /**
     * Matches by id rather than by reference and removes only the first child carrying the more
     * item's id.
     */
    private void removeMoreView() {
        if (mMoreView != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null && child.getId() == mMoreView.getId()) {
                    removeViewAt(i);
                    mMoreView = null;
                    break;
                }
            }
        }
    }

    private void showMoreMenu() {
        if (mPopDialog == null) {
            createMoreDialog();
        }

        mPopDialog.show();
    }

    /**
     * Both callers run this after updateMoreItemList, so a newly inserted more item gets the same
     * colors as the other items.
     */
    private void updateItemsTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof BottomBarItem) {
                BottomBarItem item = (BottomBarItem) child;
                item.setTextColor(mItemTextColor);
                item.setTextDisabledColor(mItemTextDisabledColor);
            }
        }
    }

    /**
     * The old more item is removed first so the slot position is counted over real items only. The
     * new one is then inserted at that position, shifting that item and every later one up one
     * index. Those shifted visible children are exactly the ones recorded for the dialog.
     */
    private void updateMoreItemList() {
        removeMoreView();

        int position = getMoreItemPosition();
        if (position > -1) {
            mShowMore = true;
            LayoutInflater factory = LayoutInflater.from(getContext());
            mMoreView = factory.inflate(R.layout.bottom_bar_menu_item, this, false);
            ((BottomBarItem) mMoreView).setOnSelectedListener(mChildOnSelectedChangeListener);
            // Unlike addView, addViewInLayout does not request a layout or redraw by itself.
            addViewInLayout(mMoreView, position, mLayoutParams);
            mMoreItemList.clear();

            // Example: with max 5 and seven visible children at 0 to 6, the more item goes to
            // index 4 and the old children 4 to 6 move to 5 to 7. Those three become dialog rows
            // with indices 5, 6 and 7.
            for (int i = position + 1; i < getChildCount(); i++) {
                View childView =  getChildAt(i);
                if (childView != null && childView.getVisibility() != GONE) {
                    Map<String, Object> stringObjectMap = new HashMap<>();
                    String text = getChildText(childView);
                    stringObjectMap.put(TEXT, text);
                    stringObjectMap.put(INDEX, i);
                    // Stored as a boxed Long because getItemId casts the value back to long; an
                    // Integer here would fail that cast.
                    stringObjectMap.put(ITEM_ID, (long) childView.getId());
                    mMoreItemList.add(stringObjectMap);
                }
            }

            if (mMoreItemListView != null) {
                MoreItemAdapter moreItemAdapter =
                        (MoreItemAdapter) mMoreItemListView.getAdapter();
                // A list view that already exists shares mMoreItemList, so it only needs to be
                // told to rebuild its rows.
                moreItemAdapter.notifyDataSetInvalidated();
            }
        } else {
            // Without an overflow the dialog is dismissed and dropped, so a later overflow builds
            // a new one.
            mShowMore = false;
            mMoreItemList.clear();
            if (mPopDialog != null) {
                if (mPopDialog.isShowing()) {
                    mPopDialog.dismiss();
                }
            }
            mPopDialog = null;
        }
    }

    /**
     * Close popup menu.
     */
    public void closePopMenu() {
        // The reference is cleared only when a showing dialog is dismissed here. A dialog closed
        // some other way stays cached, and showMoreMenu shows it again.
        if (mPopDialog != null) {
            if (mPopDialog.isShowing()) {
                mPopDialog.dismiss();
                mPopDialog = null;
            }
        }
    }

    /**
     * During a move, returns true when the touch leaves the visible rect or enters the padding
     * strip at either end. With padding 16 and a rect from 0 to 1080, x = 10 or x = 1070 counts as
     * out. A cancel always counts as out, and other actions never do.
     */
    @Override
    protected boolean isMovingOutTouchArea(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            getLocalVisibleRect(mBorderRect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            return !mBorderRect.contains(x, y) || (x < mBorderRect.left + mBarHPadding)
                    || (x > mBorderRect.right - mBarHPadding);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is the pop menu showing ?
     * @return true if the pop menu dialog is showing
     */
    public boolean isPopMenuShowing() {
        return mPopDialog != null && mPopDialog.isShowing();
    }

    /**
     * Here the padding follows the current orientation, while init chose it by the theme flag.
     * Only invalidate is called, so child positions pick up the new padding on the next layout
     * pass.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBarHPadding = getResources().getDimensionPixelSize(
                    R.dimen.bottom_bar_tab_bar_margin_horizontal);
        } else {
            mBarHPadding = getResources().getDimensionPixelSize(
                    R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }
        invalidate();
    }

    /**
     * The dialog is closed before detaching so it does not outlive the bar's window.
     */
    @Override
    protected void onDetachedFromWindow() {
        closePopMenu();
        super.onDetachedFromWindow();
    }

    /**
     * The overflow split needs every inflated child, so it is built here rather than in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateMoreItemList();
        updateItemsTextColor();
    }

    /**
     * Places visible children in equal slots across the content area between the side widths and
     * the padding. Example: a content width of 1000 and five slots give 200 pixels each, so the
     * third visible child is centered in 400 to 600 from contentLeft, less its margins. Gone
     * children keep an empty touch rect.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = r - l - getPaddingRight();
        int parentBottom = b - t - getPaddingBottom();
        int contentLeft = parentLeft + mLeftWidth + mBarHPadding;
        int contentRight = parentRight - mRightWidth - mBarHPadding;
        int contentTop = parentTop + mDividerHeight;
        // Top and bottom both shift down by the divider height, so the content height stays equal
        // to the padded height.
        int contentBottom = parentBottom + mDividerHeight;
        int contentAreaWidth = contentRight - contentLeft;

        final int screenWidth = mScreenWidth;
        final int parentHeight = b - t;

        // updates mVisibleItemCount
        getMoreItemPosition();
        // With an overflow the count from the call above includes the more item and the hidden
        // children, so the slots are capped at mItemMaxCount.
        int itemCount = mShowMore ? mItemMaxCount : mVisibleItemCount;
        int itemWidth = itemCount > 0 ? contentAreaWidth / itemCount : 0;
        int itemHWidth = itemCount > 0 ? (r - l - mBarHPadding * 2) / itemCount : 0;
        int j = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Rect rect = mChildrenRectList.get(i);
            rect.set(0, 0, 0, 0);

            if (child.getVisibility() != GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                // items beyond the visible count are pushed off screen
                if (j >= itemCount) {
                    // Stays set for all later children, so each one lands a further screen width
                    // to the right, outside the bar.
                    itemWidth = screenWidth;
                }

                mTmpContainerRect.left = contentLeft + itemWidth * j + lp.leftMargin;
                mTmpContainerRect.right = contentLeft + itemWidth * (j + 1) - lp.rightMargin;
                mTmpContainerRect.top = contentTop + lp.topMargin;
                mTmpContainerRect.bottom = contentBottom - lp.bottomMargin;
                // The touch rectangle uses the full bar width minus only the horizontal padding,
                // not the side widths or the child margins. So touch slots can be wider than the
                // drawn slots. It is in the bar's own coordinates, as the touches are.
                rect.set(mBarHPadding + j * itemHWidth, 0,
                        mBarHPadding + (j + 1) * itemHWidth, parentHeight);

                int gravity = Gravity.CENTER;
                Gravity.apply(gravity, width, height, mTmpContainerRect, mTmpChildRect);

                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
                j++;

            }
        }
    }

    /**
     * The overflow split is rebuilt after the base class removes the child.
     */
    @Override
    public void removeItemById(int itemId) {
        super.removeItemById(itemId);
        updateMoreItemList();
    }

    /**
     * Reset toolbar.
     */
    public void resetBar() {
        // Rebuilds the overflow split and item colors for children added or changed since
        // inflation.
        updateMoreItemList();
        updateItemsTextColor();
        invalidate();
    }

    /**
     * Set the dropdown image for the "more" button. If you don't set a drawable then the default
     * image will be used.
     * @param image the drawable for the "more" button; ignored if null
     */
    public void setMoreImageResource(Drawable image) {
        // Has no effect before an overflow has created the more item. A later updateMoreItemList
        // inflates a new more item with the default image.
        if (image != null && mMoreView != null) {
            ((BottomBarItem) mMoreView).setImageResource(image);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility change, including to VISIBLE, closes the dialog first.
        closePopMenu();
        super.setVisibility(visibility);
    }

    /**
     * Instantiates a new BottomToolBar.
     *
     * @param context  the context
     * @param attrs    the attrs
     */
    public BottomToolBar(Context context, AttributeSet attrs) {
        // Takes defaults from the theme's bottomToolBarStyle attribute.
        this(context, attrs, R.attr.bottomToolBarStyle);
    }

    /**
     * Instantiates a new BottomToolBar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // deliver default style value 0
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Instantiates a new BottomToolBar.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomToolBar,
                defStyleAttr, defStyleRes);
        int backgroundResId = a.getColor(R.styleable.BottomToolBar_android_colorBackground,
                getResources().getColor(R.color.bottom_toolbar_background));
        setBackgroundColor(backgroundResId);

        // The column count is read as a float and truncated, and one slot is added for the more
        // item.
        mItemMaxCount = (int) a.getFloat(R.styleable.BottomToolBar_android_columnCount,
                getResources().getInteger(R.integer.bottom_bar_tool_bar_item_max_count)) + 1;
        Log.d(TAG, "mItemMaxCount=" + mItemMaxCount);
        ColorStateList textColorStateList = a
                .getColorStateList(R.styleable.BottomToolBar_android_textColor);
        if (textColorStateList != null) {
            mItemTextColor = textColorStateList;
        }
        // Falls back to the default color list when the attribute is absent.
        if (mItemTextColor == null) {
            mItemTextColor = getResources().getColorStateList(R.color.bottom_toolbar_text_color);
        }
        mMenuLayoutId = a.getResourceId(R.styleable.BottomToolBar_android_layout,
                R.layout.bottom_toolbar_menu_popup);
        int itemMargin = a.getDimensionPixelSize(R.styleable.BottomToolBar_android_layout_margin, 0);
        mBarHPadding = itemMargin;

        a.recycle();

        // The horizontal flag comes from the platform theme attributes, read with the same style
        // attribute but no style resource.
        a = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyleAttr, 0);
        mIsHorizontal = a.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        a.recycle();

        mItemTextDisabledColor = getResources().getColor(R.color.bottom_toolbar_item_text_disabled);

        init();
    }

    /**
     * Reads the shared list by reference, so a rebuilt mMoreItemList shows up after a notify
     * without a new adapter.
     */
    private class MoreItemAdapter extends BaseAdapter {
        private final ArrayList<Map<String, Object>> mDataList;

        public MoreItemAdapter(ArrayList<Map<String, Object>> dataList) {
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Returns the bar child's view id, which the click handler passes to findViewById.
            return (long) mDataList.get(position).get(ITEM_ID);
        }

        /**
         * getChildAt here is the bar's, reached through the inner class, and is called with the
         * recorded index. A missing child counts as enabled.
         */
        private boolean getItemEnableState(int position) {
            View childView = getChildAt(getChildIndex(position));
            return childView != null ? childView.isEnabled() : true;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag and refreshes both text and enabled
         * state on each call, since a child's enabled state can change while the list exists.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.select_dialog_item_option_zui, null);
                holder = new ViewHolder();
                holder.mTitle = convertView.findViewById(android.R.id.text1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTitle.setText((String) mDataList.get(position).get(TEXT));
            holder.mTitle.setEnabled(getItemEnableState(position));
            return convertView;
        }
    }

    /**
     * Only selections are handled; deselection is ignored. Focus is cleared on the tapped item,
     * and a tap on the more item opens the dialog instead of being reported.
     */
    private class SelectedStateTracker implements BottomBarItem.OnSelectedListener {
        @Override
        public void onSelected(BottomBarItem child, boolean selected) {
            if (selected) {
                child.setFocused(false);

                if (mMoreView != null && child.getId() == mMoreView.getId()) {
                    showMoreMenu();
                } else if (mOnSelectionChangeListener != null) {
                    mOnSelectionChangeListener.onSelectionChanged(BottomToolBar.this,
                            child.getId());
                }
            }
        }
    }

    private class ViewHolder {
        public android.widget.TextView mTitle;
    }
}
