/*
 * Lays out a row of bottom bar items and, when more items are visible than the configured limit,
 * inserts a "more" item that opens a popup listing the overflow. Attributes read at construction
 * set the item limit, colors, padding and which of four layout routines is used. onFinishInflate
 * or refresh then call updateMoreItem to insert the more view. onLayout places the first slots on
 * screen and pushes the rest off screen by screen-width offsets. getMoreItemPosition is re-run
 * during layout and recounts visible children into visibleItemCount, which the layout and sizing
 * helpers share. Taps arrive through ItemSelectedListener: the more item opens BottomToolBarPopup,
 * while any other item or popup choice is reported to the inherited selectionListener with the
 * item's view id.
 */
package com.syteza.filemanager.widget.fmBottomToolBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lenovo.leos.cloud.lcp.R;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.DeviceDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * The layout methods write into the inherited cellRect, slotRect and itemBounds. Each pass zeroes
 * the bound at every child index, so GONE children keep an empty rect.
 */
public class FmBottomToolBar extends FmBottomTabBar {
    private static final String TAG = "BottomToolBar";

    /**
     * Inflated more view while the overflow exists, otherwise null. Its id is how
     * removeMoreItemView and ItemSelectedListener recognise it among the children.
     */
    private View moreItemView;
    /**
     * One shared listener instance, hooked to child selection changes in init3 and set on the more
     * view in updateMoreItem.
     */
    private FmBottomBarItem.SelectListener itemSelectedListener;
    /**
     * Wrap-content params used when inserting the more view, so it is measured at its own size.
     */
    private LinearLayout.LayoutParams moreLayoutParams;

    /**
     * Icon and label for the more item from attributes; when they are absent, the inflated
     * layout's own icon and text stay.
     */
    private Drawable moreIcon;
    private String moreText;

    // item count limited, without more popup item
    private int maxItemCount;

    // item count
    private int visibleItemCount;

    // tool bar stretch mode, 1:space between 3:space around 4:equal width with screen based padding, others:equal width
    private int stretchMode = 2;

    // more Popup layout
    private int popupLayoutRes;

    // whether more item enabled
    private boolean moreItemEnabled = true;

    // item text color
    private ColorStateList textColor2;

    // item disabled text color
    private int disabledTextColor2;

    // popup items
    private ArrayList<Map<String, Object>> popupItems;

    /**
     * Set to null in readAttributes. updateMoreItem invalidates its adapter only when it is
     * non-null, and casts that adapter to PopupAdapter.
     */
    private ListView popupListView;

    // horizontal gap at both ends of the items
    private int itemPadding = 0;

    /**
     * Popup currently open, or null; set by showMorePopup and cleared by the popup's dismiss
     * listener or by dismissPopup.
     */
    private BottomToolBarPopup morePopup;

    // width of screen
    private int screenWidth;

    // whether the more item is shown
    private boolean moreShown = false;

    public FmBottomToolBar(Context context) {
        this(context, null);
    }

    public FmBottomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes runs after the field initializers, so its values replace those defaults; for
     * example stretchMode's 2 becomes 4 unless the attribute says otherwise.
     */
    public FmBottomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Maps a popup row position to the toolbar child index stored under "itemIndex" by
     * updateMoreItem. The cast unboxes the Integer put there, and position must be within
     * popupItems.
     */
    private int getItemIndex(int position) {
        return (int) popupItems.get(position).get("itemIndex");
    }

    /**
     * Returns the label of an FmBottomBarItem, or null for other views or missing text; that null
     * goes into popup entries unchanged.
     */
    private String getItemText(View view) {
        if (view instanceof FmBottomBarItem) {
            CharSequence res = ((FmBottomBarItem) view).getText();
            if (res != null) {
                return res.toString();
            }
        }
        return null;
    }

    /**
     * Registers itemSelectedListener for child selection changes and caches the display width in
     * pixels. The layout methods use that width as the offset that pushes overflow items out of
     * view.
     */
    private void init3(Context context, AttributeSet attrs) {
        LogUtil.d(TAG, "enter init()");
        itemSelectedListener = new ItemSelectedListener();
        setChildOnSelectedChangeListener(itemSelectedListener);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * Resets per-instance state, then reads the BottomToolBar styleable by index: background with
     * the bar_bg fallback, text colors, popup layout, end padding, stretch mode, more icon and
     * text, and the item limit.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        itemPadding = 0;
        moreShown = false;
        popupItems = new ArrayList<>();
        popupListView = null;
        moreItemView = null;
        moreLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TypedArray tattrs = context.obtainStyledAttributes(attrs,
                com.syteza.filemanager.R.styleable.BottomToolBar, defStyleAttr, defStyleRes);
        int defaultBackground = getResources().getColor(R.color.bar_bg);
        int background = tattrs.getColor(0, defaultBackground);
        setBackgroundColor(background);
        float count = tattrs.getFloat(7, 5);
        // The limit is read as a float and truncated before adding one, so the default 5 gives 6
        // and 5.7 also gives 6. With the more item shown, the last of these slots belongs to it.
        maxItemCount = (int) count + 1;
        LogUtil.d(TAG, "mItemMaxCount=" + maxItemCount);

        textColor2 = tattrs.getColorStateList(1);
        if (textColor2 == null) {
            textColor2 = getResources().getColorStateList(R.color.bar_color);
        }
        popupLayoutRes = tattrs.getResourceId(2,
                R.layout.bottom_toolbar_menu_popup);
        itemPadding = tattrs.getDimensionPixelSize(
                        3,
                        0);
        moreIcon = tattrs.getDrawable(8);
        moreText = tattrs.getString(9);
        stretchMode = tattrs.getInt(4,
                4);
        tattrs.recycle();
        disabledTextColor2 = getResources().getColor(R.color.bar_color_disabled);
        init3(context, attrs);
    }

    /**
     * Forwards a popup choice's id to selectionListener exactly as a direct tap would, then
     * returns null in place of a Unit value so it fits the popup's function-typed listener.
     */
    private Unit dispatchItemClick(ItemModel item) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this, item.getItemId());
        }
        return null;
    }

    /**
     * Default mode: splits the inner width into count equal cells and centers each visible child
     * at its measured size inside its cell minus margins. The inner width excludes padding,
     * start/end padding and itemPadding. For example, a 1080 px bar with no padding and count 6
     * gives 180 px cells, and the third visible child takes 360 to 540.
     */
    private void layoutEqualWidth(int l, int t, int r, int b) {
        int childCount = getChildCount();
        int itemLeft = getPaddingLeft() + startPadding + itemPadding;
        int itemRight = r - l - getPaddingRight() - itemPadding - endPadding;
        int itemTop = getPaddingTop() + dividerHeight;
        int itemBottom = b - t - getPaddingBottom() + dividerHeight;
        // Called for its side effect of recounting visibleItemCount; the returned index is
        // discarded.
        getMoreItemPosition();
        int count = moreShown ? maxItemCount : visibleItemCount;
        int itemWidth = count > 0 ? (itemRight - itemLeft) / count : 0;
        int childWidth = 0;
        if (count > 0) {
            childWidth = (r - l - itemPadding * 2) / count;
        }
        int dataIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect itemBound = itemBounds.get(i);
            // itemBounds is indexed by child index, so it needs an entry for every child.
            itemBound.set(0, 0, 0, 0);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // items beyond the visible count are moved off screen
            if (dataIndex >= count) {
                // itemWidth stays screenWidth for the rest of the loop, so overflow child n starts
                // at itemLeft plus n times screenWidth. On a 1080 px screen the seventh child
                // starts at 6 × 1080.
                itemWidth = screenWidth;
            }
            cellRect.left = itemLeft + (itemWidth * dataIndex) + lp.leftMargin;
            ++dataIndex;
            cellRect.right = (itemWidth * dataIndex) + itemLeft - lp.rightMargin;
            cellRect.top = itemTop + lp.topMargin;
            cellRect.bottom = itemBottom - lp.bottomMargin;
            // slotRect receives the child's final frame, while itemBound below keeps the whole
            // cell.
            Gravity.apply(Gravity.CENTER, cw, ch, cellRect, slotRect);
            child.layout(slotRect.left, slotRect.top, slotRect.right, slotRect.bottom);
            itemBound.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
        }
    }

    /**
     * Mode 4: like equal width, but the horizontal padding is recomputed from resources on every
     * layout, the view's left padding is ignored, and each child gets the full cell width. A bar
     * within 10 px of the screen width, such as 1075 on a 1080 screen, gets the big padding;
     * narrower bars get the small one.
     */
    private void layoutEqualWidthCompact(int l, int t, int r, int b) {
        int itemWidth = this.getWidth();
        int displayWidth = DeviceDisplayUtils.getScreenWidth(getContext());
        if (displayWidth - itemWidth < 10) {
            // This overwrites the attribute value of itemPadding, which shouldCancelTouch also
            // reads, so touch cancellation follows the padding chosen here.
            itemPadding = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.screen_width_big_padding);
        } else {
            itemPadding = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.screen_width_small_padding);
        }
        int childCount = getChildCount();
        int itemLeft = 0 + startPadding + itemPadding;
        int itemRight = r - l - endPadding - itemPadding;
        int itemTop = getPaddingTop() + dividerHeight;
        int itemBottom = b - t - getPaddingBottom() + dividerHeight;
        getMoreItemPosition();
        int count = moreShown ? maxItemCount : visibleItemCount;
        int each = count > 0 ? (itemRight - itemLeft) / count : 0;
        int childWidth = 0;
        if (count > 0) {
            childWidth = (r - l - itemPadding * 2) / count;
        }
        int dataIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect itemBound = itemBounds.get(i);
            itemBound.set(0, 0, 0, 0);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (dataIndex >= count) {
                each = screenWidth;
            }
            cellRect.left = itemLeft + (each * dataIndex);
            ++dataIndex;
            cellRect.right = itemLeft + (each * dataIndex);
            cellRect.top = itemTop + lp.topMargin;
            cellRect.bottom = itemBottom - lp.bottomMargin;
            // Passing each instead of the measured width stretches the child horizontally across
            // its whole cell.
            Gravity.apply(Gravity.CENTER, each, ch, cellRect, slotRect);
            child.layout(slotRect.left, slotRect.top, slotRect.right, slotRect.bottom);
            itemBound.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
        }
    }

    /**
     * Mode 1: places children at their measured widths from the left with equal gaps between them.
     * The gap is the width left after getUserSpaceByChildren, divided by count minus one. With
     * 1000 px of content, 700 px of children and count 4, 300 remains and each gap is 100; a
     * single item gets no gap and sits at the left.
     */
    private void layoutSpaceBetween(int l, int t, int r, int b) {
        getMoreItemPosition();
        int count = moreShown ? maxItemCount : visibleItemCount;
        int itemLeft = getPaddingLeft() + startPadding + itemPadding;
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight()
                - itemPadding * 2 - startPadding - endPadding;
        int itemTop = getPaddingTop() + dividerHeight;
        int itemBottom = b - t - getPaddingBottom() + dividerHeight;

        // Negative when the children are wider than the content, which makes the gaps negative and
        // the children overlap.
        int marginSpace = contentWidth - getUserSpaceByChildren();
        int itemSpace = count > 1 ? marginSpace / (count - 1) : 0;

        int leftPos = getPaddingLeft();
        int itemSpaceLeft = itemSpace / 2;
        int childCount = getChildCount();

        int dataIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect itemBound = itemBounds.get(i);
            itemBound.set(0, 0, 0, 0);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            if (dataIndex >= count) {
                // Reassigned for each overflow child, so all overflow children stack at x equal to
                // screenWidth.
                itemLeft = screenWidth;
            }
            ++dataIndex;
            cellRect.left = itemLeft + lp.leftMargin;//+lp.leftMargin 强制留出左边位置
            cellRect.right = itemLeft + cw;  //左边开始的位置+view的宽度
            cellRect.top = itemTop + lp.topMargin;
            cellRect.bottom = itemBottom - lp.bottomMargin;

            Gravity.apply(Gravity.CENTER, cw, ch, cellRect, slotRect);
            child.layout(slotRect.left, slotRect.top, slotRect.right, slotRect.bottom);//真正放置View的位置

            itemLeft += lp.leftMargin + itemSpace + lp.rightMargin + cw;
            itemBound.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
        }
    }

    /**
     * Mode 3: same placement as layoutSpaceBetween, but the leftover width is split into count
     * plus one gaps and one gap is added before the first child. The same gap therefore also ends
     * up after the last child. With 300 px left over and count 2, each gap is 100.
     */
    private void layoutSpaceAround(int l, int t, int r, int b) {
        getMoreItemPosition();
        int count = moreShown ? maxItemCount : visibleItemCount;
        int itemLeft = getPaddingLeft() + startPadding + itemPadding;
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight()
                - itemPadding * 2 - startPadding - endPadding;
        int itemTop = getPaddingTop() + dividerHeight;
        int itemBottom = b - t - getPaddingBottom() + dividerHeight;

        int marginSpace = contentWidth - getUserSpaceByChildren();
        int itemSpace = count > 0 ? marginSpace / (count + 1) : 0;

        itemLeft += itemSpace;
        int leftPos = getPaddingLeft();
        int itemSpaceLeft = itemSpace / 2;
        int childCount = getChildCount();

        int dataIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            Rect itemBound = itemBounds.get(i);
            itemBound.set(0, 0, 0, 0);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();

            if (dataIndex >= count) {
                itemLeft = screenWidth;
            }
            ++dataIndex;
            cellRect.left = itemLeft + lp.leftMargin;//+lp.leftMargin 强制留出左边位置
            cellRect.right = itemLeft + cw;  //左边开始的位置+view的宽度
            cellRect.top = itemTop + lp.topMargin;
            cellRect.bottom = itemBottom - lp.bottomMargin;

            Gravity.apply(Gravity.CENTER, cw, ch, cellRect, slotRect);
            child.layout(slotRect.left, slotRect.top, slotRect.right, slotRect.bottom);

            itemLeft += lp.leftMargin + itemSpace + lp.rightMargin + cw;
            itemBound.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
        }
    }

    /**
     * Removes the first child whose id equals the more view's id and clears moreItemView. If no
     * child matches, moreItemView is kept. Running first in updateMoreItem lets
     * getMoreItemPosition count only regular items.
     */
    private void removeMoreItemView() {
        if (moreItemView != null) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child != null && child.getId() == moreItemView.getId()) {
                    removeViewAt(i);
                    moreItemView = null;
                    break;
                }
            }
        }
    }

    /**
     * Once the more view sits at the maxItemCount-th visible slot, getMoreItemPosition returns its
     * index again. Every visible child after it then becomes a popup entry with text, icon, child
     * index, id and enabled state. The anchor stays highlighted while the popup is open and turns
     * transparent on dismiss.
     */
    private void showMorePopup() {
        int pos = getMoreItemPosition();
        View moreView = getChildAt(pos);
        // This local ItemModel list shadows the popupItems field; the field's maps are not touched
        // here.
        ArrayList<ItemModel> popupItems = new ArrayList<>();
        for (int i = pos + 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                String cap = getItemText(child);
                int id = child.getId();
                Drawable icon = null;
                if (child instanceof FmBottomBarItem) {
                    icon = ((FmBottomBarItem) child).getImageResource();
                }
                boolean enabled = child.isEnabled();
                popupItems.add(new ItemModel(cap, icon, i, id, enabled));
            }
        }

        moreView.setBackgroundColor(getContext().getColor(R.color.more_item_selected_bg));
        BottomToolBarPopup popup = new BottomToolBarPopup(getContext(), popupItems);
        popup.setOnItemSelectedListener(this::dispatchItemClick);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreView.setBackgroundColor(0x00000000);
                morePopup = null;
            }
        });
        popup.showAboveAnchor(moreView);
        morePopup = popup;
    }


    /**
     * Rebuilds the more item after removing any old one, and inserts it only when visible regular
     * items exceed maxItemCount. For maxItemCount 6 and eight visible items at indexes 0 to 7, pos
     * is 5 and the more view goes in at 5. The shifted items, now 6 to 8, are listed in
     * popupItems. With exactly six items nothing is inserted and all six show.
     */
    private void updateMoreItem() {
        removeMoreItemView();
        int pos = getMoreItemPosition();
        if (pos > -1 && visibleItemCount > maxItemCount) {
            moreShown = true;
            moreItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.fm_bottom_more_menu_item, this, false);
            FmBottomBarItem item = (FmBottomBarItem) moreItemView.findViewById(zui.platform.R.id.more);
            if (moreIcon != null) {
                item.setImageResource(moreIcon);
            }
            if (!TextUtils.isEmpty(moreText)) {
                item.setText(moreText);
            }
            ((FmBottomBarItem) moreItemView).setOnSelectedListener(itemSelectedListener);
            // addViewInLayout skips requestLayout; the more view is placed on the next layout
            // pass.
            addViewInLayout(moreItemView, pos, moreLayoutParams);

            popupItems.clear();
            for (int i = pos + 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null && child.getVisibility() != View.GONE) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("text", getItemText(child));
                    // Indexes are read after the insertion, so they point at the shifted children.
                    map.put("itemIndex", i);
                    // Stored as a boxed Long because PopupAdapter.getItemId casts the value to
                    // Long.
                    map.put("itemId", (long) child.getId());
                    popupItems.add(map);
                }
            }
            if (popupListView != null) {
                ((PopupAdapter) popupListView.getAdapter()).notifyDataSetInvalidated();
            }
            ((FmBottomBarItem) moreItemView).setEnabled(moreItemEnabled);
        } else {
            // Clearing moreShown makes the layouts use the full visibleItemCount.
            moreShown = false;
            popupItems.clear();
        }
    }

    // counts the visible items and returns the index where the more item goes, or -1
    private int getMoreItemPosition() {
        // Recounts from scratch and writes the field on every call; the layout methods and
        // getUserSpaceByChildren read visibleItemCount right after.
        visibleItemCount = 0;
        int pos = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.GONE) continue;

            visibleItemCount++;
            // Matches only when the count equals maxItemCount exactly, so pos marks the
            // maxItemCount-th visible child. With maxItemCount 6 and child 2 GONE, pos is index 6.
            if (visibleItemCount == maxItemCount) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Sums measured width plus horizontal margins of the first count visible children, which are
     * the ones given on-screen positions; the result is zero when count is 0. Overflow children
     * are left out so they do not shrink the gaps.
     */
    private int getUserSpaceByChildren() {
        int itemWidth = 0;
        getMoreItemPosition();
        int count = moreShown ? maxItemCount : visibleItemCount;
        int childCount = getChildCount();
        for (int i = 0; count > 0 && i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) continue;

            count--;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            itemWidth += lp.leftMargin + lp.rightMargin + child.getMeasuredWidth();
        }
        return itemWidth;
    }

    /**
     * Applies the attribute text color and the fixed disabled color to every FmBottomBarItem
     * child, including an inserted more view; other view types are skipped.
     */
    private void applyItemColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FmBottomBarItem) {
                FmBottomBarItem item = (FmBottomBarItem) child;
                item.setTextColor(textColor2);
                item.setTextDisabledColor(disabledTextColor2);
            }
        }
    }

    /**
     * Call after changing children or their visibility. The more item is rebuilt first so that a
     * newly inflated more view also gets the colors.
     */
    public void refresh() {
        updateMoreItem();
        applyItemColors();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes any open popup anchored to this bar before the bar leaves the window.
        dismissPopup();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateMoreItem();
        applyItemColors();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // stretchMode is read on every pass, which is why setStretchMode only needs requestLayout.
        switch (stretchMode) {
            case 1:
                layoutSpaceBetween(l, t, r, b);
                break;
            case 3:
                layoutSpaceAround(l, t, r, b);
                break;
            case 4:
                layoutEqualWidthCompact(l, t, r, b);
                break;
            default:
                layoutEqualWidth(l, t, r, b);
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean shouldCancelTouch(MotionEvent ev) {
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_MOVE) {
            getLocalVisibleRect(visibleRect);
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            return !visibleRect.contains(x, y)
                    || x < (visibleRect.left + itemPadding) || x > (visibleRect.right - itemPadding);
        } else {
            return (action == MotionEvent.ACTION_CANCEL);
        }
    }

    @Override
    public void removeItemById(int id) {
        super.removeItemById(id);
        updateMoreItem();
    }

    @Override
    public void setEnableForAllItems(boolean enable) {
        // Pairs the base call with setMoreItemEnable so a rebuilt more item follows the same
        // state.
        super.setEnableForAllItems(enable);
        setMoreItemEnable(enable);
    }

    /**
     * Acts only on an existing more view and a non-null icon. The icon is not kept in moreIcon, so
     * a rebuild by updateMoreItem returns to the attribute icon.
     */
    public void setMoreImageResource(Drawable icon) {
        if (icon != null && moreItemView != null) {
            FmBottomBarItem item = (FmBottomBarItem) moreItemView.findViewById(zui.platform.R.id.more);
            ((FmBottomBarItem) moreItemView).setImageResource(icon);
        }
    }

    /**
     * Only stored; it takes effect when updateMoreItem next runs and calls setEnabled on the more
     * view.
     */
    public void setMoreItemEnable(boolean enable){
        moreItemEnabled = enable;
    }

    public void setStretchMode(int mode) {
        // Setting the same mode again does nothing.
        if (mode != stretchMode) {
            stretchMode = mode;
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding or showing the bar closes any open popup first.
        dismissPopup();
        super.setVisibility(visibility);
    }

    /**
     * Does nothing when no popup is open.
     */
    public void dismissPopup() {
        if ((morePopup != null) && morePopup.isShowing()) {
            morePopup.dismiss();
            morePopup = null;
        }
    }

    /**
     * List adapter over maps shaped like those updateMoreItem builds: "text" holds the label and
     * "itemId" a Long. The child index decides each row's enabled state.
     */
    private class PopupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read by position through items, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The unboxing cast throws if the stored value is not a Long.
            return (Long) items.get(position).get("itemId");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // A new row stores its label in a ViewHolder tag; a recycled row reuses that holder.
            if (convertView == null) {
                view = View.inflate(toolBar.getContext(), R.layout.select_dialog_item_option_zui, null);
                // ViewHolder is an inner class of the toolbar, so it is created through the
                // toolbar instance.
                holder = toolBar.new ViewHolder();
                holder.label = (TextView) view.findViewById(android.R.id.text1);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Only the first row gets the top background; every other row gets the middle one.
            if (position == 0) {
                view.setBackgroundResource(R.drawable.add_popu_up);
            } else {
                view.setBackgroundResource(R.drawable.add_popu_middle);
            }
            holder.label.setText((String) items.get(position).get("text"));
            holder.label.setEnabled(isItemEnabled(position));

            return view;
        }

        /**
         * Resolves the row to a toolbar child through getItemIndex, which reads the toolbar's
         * popupItems field rather than items; a missing child counts as enabled.
         */
        private boolean isItemEnabled(int position) {
            View view = toolBar.getChildAt(toolBar.getItemIndex(position));
            return view == null || view.isEnabled();
        }

        private ArrayList<Map<String, Object>> items;
        FmBottomToolBar toolBar;
    }

    private class ViewHolder {
        TextView label;
    }

    /**
     * Receives selection changes from the regular items and from the more view.
     */
    private class ItemSelectedListener implements FmBottomBarItem.SelectListener {
        @Override
        public void onSelected(FmBottomBarItem item, boolean value) {
            // Deselection is ignored, and focus is cleared before acting on a selection.
            if (!value) return;
            item.setFocused(false);
            // Matching is by id alone, so any item sharing the more view's id also opens the
            // popup.
            if (moreItemView != null && item.getId() == moreItemView.getId()) {
                showMorePopup();
            } else {
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(FmBottomToolBar.this, item.getId());
                }
            }
        }
    }
}
