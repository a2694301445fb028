/*
 * Lays out a row of bar items in one of three horizontal spacing modes. Once the number of visible
 * children reaches a configured limit, it inserts a "more" item at that slot, and selecting it
 * opens a bottom dialog listing the remaining visible children. updateMoreItem is the hub: it
 * removes any previous more item, finds the overflow slot through getMoreItemPosition, inserts a
 * freshly inflated more item and rebuilds the menuItems maps that MenuAdapter reads.
 * getMoreItemPosition also recomputes visibleItemCount, which each layout method reads, so every
 * layout pass calls it first. Selections from the bar and from the dialog list both reach the base
 * class's selectionListener as the chosen child's id.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.cloud.lcp.R;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.DeviceModes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every toolbar has a maximum number of items that can be packed. For the extra items, they will be
 * shown in a popup dialog.
 */
public class FmBottomToolBar extends FmBottomTabBar {

    private static final String TAG = "BottomToolBar";

    /**
     * Spacing modes compared against stretchMode, which initAttributes reads from styled attribute
     * index 4; onLayout treats any other value like STRETCH_EVENLY.
     */
    private static final int STRETCH_SPACE_BETWEEN = 1;
    private static final int STRETCH_EVENLY = 2;
    private static final int STRETCH_SPACE_AROUND = 3;

    /**
     * Created lazily by showMoreDialog and set back to null on dismiss, so each opening after a
     * dismissal builds a new dialog and list.
     */
    private BottomDialog moreDialog;
    private ListView menuListView;
    /**
     * True while updateMoreItem has inserted a more item; layout then reserves maxItemCount slots
     * instead of visibleItemCount.
     */
    private boolean moreShown;
    /**
     * One map per overflowed child with keys "text", "itemIndex" (child index after the more item
     * was inserted) and "itemId" (a Long view id); the same list object backs every MenuAdapter.
     */
    private ArrayList<Map<String, Object>> menuItems;
    private int menuLayoutId;
    private int itemPadding;
    /**
     * Count of non-GONE children, rewritten by each getMoreItemPosition call, including the more
     * item once it is inserted.
     */
    private int visibleItemCount;
    /*
     *  distribute of children space.
     *  Value is either STRETCH_SPACE_BETWEEN, STRETCH_EVENLY, or STRETCH_SPACE_AROUND.
     *  Default value is STRETCH_EVENLY.
     */
    private int stretchMode = STRETCH_EVENLY;
    /**
     * Disabled text color that applyItemColors hands to each item.
     */
    private int itemDisabledTextColor;
    private ColorStateList itemTextColor;
    private LinearLayout.LayoutParams moreItemLayoutParams;
    private View moreItemView;
    private Drawable moreIcon;
    private String moreText;
    private FmBottomBarItem.ItemSelectedListener moreItemSelectListener;
    /**
     * One more than the attribute value: the default of 5 gives 6, meaning five regular items plus
     * the more item share the bar.
     */
    private int maxItemCount;
    /**
     * Only read when updateMoreItem builds the more item, so a change waits for the next rebuild.
     */
    private boolean moreItemEnabled = true;
    /**
     * Display width in pixels, used as an offset that pushes overflowed children past the visible
     * bar.
     */
    private int screenWidth;


    /**
     * Registers one listener for child selection changes and caches the default display width once
     * at construction.
     */
    private void initMoreItem(Context context, AttributeSet attrs) {
        LogUtil.d(TAG, "enter init()");
        this.moreItemSelectListener = new MoreItemSelectListener();
        this.setChildOnSelectedChangeListener(this.moreItemSelectListener);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    public FmBottomToolBar(Context context) {
        this(context, null);
    }

    public FmBottomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; defStyleRes is passed as 0, so only the theme attribute and the
     * XML attrs supply values.
     */
    public FmBottomToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs, defStyle, 0);
    }

    /**
     * Returns null for children that are not FmBottomBarItem or have no text; the menu row then
     * shows no label.
     */
    private String getItemText(View child) {
        if (child instanceof FmBottomBarItem) {
            CharSequence text = ((FmBottomBarItem) child).getText();
            if (text != null) {
                return text.toString();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * For a MOVE, the touch counts as outside when it leaves the local visible rect or comes
     * within itemPadding of either side edge. Example: a 1080-wide bar with itemPadding 24 treats
     * x=10 or x=1070 as outside. A CANCEL always counts as outside; other actions never do.
     */
    @Override
    protected boolean isTouchOutside(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            getLocalVisibleRect(visibleRect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (!visibleRect.contains(x, y)
                    || x < (visibleRect.left + itemPadding) || x > (visibleRect.right - itemPadding)) {
                return true;
            }
            return false;
        }
        return action == MotionEvent.ACTION_CANCEL;
    }

    /**
     * Removing a child can change where the overflow starts, so the more item and menu are
     * rebuilt.
     */
    @Override
    public void removeItemById(int id) {
        super.removeItemById(id);
        this.updateMoreItem();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismisses the popup so it is not left showing once the bar leaves the window.
        this.dismissMoreDialog();
        super.onDetachedFromWindow();
    }

    /**
     * The list row id is the child's view id from the "itemId" entry, narrowed back to int. A
     * disabled target keeps the dialog open and does nothing. A missing target closes the dialog
     * without notifying anyone. Otherwise the dialog closes and the listener gets the target's id.
     */
    private void onMoreItemClick(AdapterView<?> parent, final View view, int position, long id) {
        int viewId = (int) id;
        LogUtil.i(TAG, "onItemClick:id is " + viewId);
        View targetView = this.findViewById(viewId);
        if (targetView == null || targetView.isEnabled()) {
            this.dismissMoreDialog();
            if (null != selectionListener && null != targetView) {
                selectionListener.onSelectionChanged(FmBottomToolBar.this, targetView.getId());
            }
        }
    }

    /**
     * Binds the overflow maps to dialog rows; getItemId supplies the view id that onMoreItemClick
     * looks up.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ArrayList<Map<String, Object>> items;

        public MenuAdapter(ArrayList<Map<String, Object>> items) {
            this.items = items;
        }

        /**
         * Looks the child up again by its recorded index so a row's enabled state follows the live
         * child; a missing child counts as enabled.
         */
        private boolean isItemEnabled(int position) {
            View view = FmBottomToolBar.this.getChildAt(getItemIndex(position));
            return view == null || view.isEnabled();
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Rows carry no item object; callers must use getItemId.
         */
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return (Long) items.get(position).get("itemId");
        }

        /**
         * Reuses the row view and its holder when the list passes one back. The first row uses a
         * separate background resource from all later rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(getContext(), R.layout.select_dialog_item_option_zui, null);
                holder = new ItemViewHolder();
                holder.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            if (position == 0) {
                convertView.setBackgroundResource(2131231655);
            } else {
                convertView.setBackgroundResource(2131231524);
            }
            holder.label.setText((String) (items.get(position).get("text")));
            holder.label.setEnabled(isItemEnabled(position));
            return convertView;
        }

        private class ItemViewHolder {
            TextView label;
        }
    }

    /**
     * Only acts on selection, not deselection, and clears the source's focus. The more item opens
     * the dialog; any other item is forwarded to selectionListener by id.
     */
    private class MoreItemSelectListener implements FmBottomBarItem.ItemSelectedListener {
        @Override
        public void onItemSelected(FmBottomBarItem source, boolean selected) {
            if (selected) {
                source.setFocused(false);
                if (FmBottomToolBar.this.moreItemView != null &&
                        source.getId() == FmBottomToolBar.this.moreItemView.getId()) {
                    FmBottomToolBar.this.showMoreDialog();
                } else if (null != selectionListener) {
                    selectionListener.onSelectionChanged(FmBottomToolBar.this, source.getId());
                }
            }
        }
    }

    /**
     * Reads the BottomToolBar styleable by index: 0 background color, 1 text colors, 2 menu
     * layout, 3 item padding, 4 stretch mode, 7 item limit, 8 more icon, 9 more text. The array is
     * recycled before the more listener and screen width are set up.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this.itemPadding = 0;
        this.moreShown = false;
        this.menuItems = new ArrayList<>();
        this.menuListView = null;
        this.moreItemView = null;
        this.moreItemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                .LayoutParams.WRAP_CONTENT);
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.syteza.filemanager.R.styleable.BottomToolBar, defStyle, defStyleRes);
        setBackgroundColor(a.getColor(0,
                getResources().getColor(2131100436)));
        // Read as a float and truncated, so a value of 4.7 gives 4 and maxItemCount 5.
        int total = (int) a.getFloat(7, 5f);
        this.maxItemCount = total + 1;
        LogUtil.d(TAG, "mItemMaxCount=" + maxItemCount);
        this.itemTextColor = a.getColorStateList(1);
        // Falls back to a color-state resource when the attribute is absent.
        if (null == this.itemTextColor) {
            this.itemTextColor = getResources().getColorStateList(2131099867);
        }
        this.menuLayoutId = a.getResourceId(2, R.layout.bottom_toolbar_menu_popup);
        this.itemPadding = a.getDimensionPixelSize(3, 0);
        this.moreIcon = a.getDrawable(8);
        this.moreText = a.getString(9);
        this.stretchMode = a.getInt(4, STRETCH_EVENLY);
        a.recycle();
        this.itemDisabledTextColor = getResources().getColor(2131099868);
        this.initMoreItem(context, attrs);
    }

    /**
     * Splits the inner width into equal cells and centers each child in its cell. Example: width
     * 1080, no padding or insets, itemPadding 24 and 6 slots give cells 172 wide starting at x=24,
     * so the second cell spans 196 to 368.
     */
    private void layoutItemsEvenly(int l, int t, int r, int b) {
        final int childCount = this.getChildCount();
        final int childLeft = this.getPaddingLeft();
        final int childRight = (r - l) - getPaddingRight();
        // appendLeft and appendRight are leftInset and rightInset as an additional part
        int appendLeft = this.leftInset + itemPadding;
        int appendRight = this.rightInset + itemPadding;

        int layoutLeft = childLeft + appendLeft;
        int layoutRight = childRight - appendRight;
        int childTop = this.getPaddingTop() + this.dividerHeight;
        // Both top and bottom are shifted down by dividerHeight, keeping the cell height equal to
        // the padded height.
        int childBottom = (b - t) - this.getPaddingBottom() + this.dividerHeight;

        int itemWidth = 0;
        int itemSpace = 0;
        int itemTotalCount = 0;
        int childAvailableWidth = 0;
        // Called for its side effect of refreshing visibleItemCount before the slot count is
        // chosen.
        getMoreItemPosition();
        if (this.moreShown) {
            itemTotalCount = this.maxItemCount;
        } else {
            itemTotalCount = this.visibleItemCount;
        }
        childAvailableWidth = (layoutRight - layoutLeft);
        if (itemTotalCount > 0) {
            itemWidth = childAvailableWidth / itemTotalCount;
        }
        if (itemTotalCount > 0) {
            itemSpace = ((r - l) - (itemPadding * 2)) / itemTotalCount;
        }
        int childIndex = 0;
        // itemBounds must hold a Rect for each child index; GONE children keep an empty rect, the
        // others record their full cell.
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            Rect childRect = itemBounds.get(i);
            childRect.set(0, 0, 0, 0);
            if (child.getVisibility() != GONE) {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                // items beyond the visible count are pushed off screen
                if (childIndex >= itemTotalCount) {
                    // Once the slots are used up, the cell width becomes the screen width, so
                    // later children land at least one screen width right of the bar.
                    itemWidth = screenWidth;
                }
                cellRect.left = layoutLeft + itemWidth * childIndex + lp.leftMargin;
                childIndex++;
                cellRect.right = (layoutLeft + itemWidth * childIndex) - lp.rightMargin;
                cellRect.top = childTop + lp.topMargin;
                cellRect.bottom = childBottom - lp.bottomMargin;
                Gravity.apply(Gravity.CENTER, childWidth, childHeight, cellRect, gravityRect);
                child.layout(gravityRect.left, gravityRect.top, gravityRect.right, gravityRect.bottom);
                childRect.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
            }
        }
    }

    /**
     * Places the first child at the left edge and spreads the leftover width equally into the gaps
     * between slots. Example: 1032 inner pixels, children summing to 600 and 5 slots give gaps of
     * (1032 - 600) / 4 = 108.
     */
    private void layoutItemsSpaceBetween(int l, int t, int r, int b) {
        int itemTotalCount = 0;
        getMoreItemPosition();

        if (this.moreShown) {
            itemTotalCount = this.maxItemCount;
        } else {
            itemTotalCount = this.visibleItemCount;
        }
        // total horizon space : choose spare or additional part space (leftInset and rightInset)
        int childLeft = this.getPaddingLeft() + leftInset + this.itemPadding;
        // Despite its name this is the inner width, the span the children and gaps must fill.
        int childRight = (r - l) - getPaddingLeft() - getPaddingRight() - this.itemPadding * 2 - this.leftInset
                - this.rightInset;
        int childTop = this.getPaddingTop() + this.dividerHeight;
        int childBottom = (b - t) - this.getPaddingBottom() + this.dividerHeight;
        int childSpace = 0;
        int childTotalWidth = this.getUserSpaceByChildren();
        // With zero or one slot there are no gaps, so the spacing stays 0 and children sit side by
        // side from the left.
        if (itemTotalCount > 1) {
            childSpace = (childRight - childTotalWidth) / (itemTotalCount - 1);
        }
        int childIndex = 0;
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            Rect childRect = itemBounds.get(i);
            childRect.set(0, 0, 0, 0);
            if (child.getVisibility() != GONE) {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                if (childIndex >= itemTotalCount) {
                    // Overflowed children restart at screenWidth and keep advancing from there,
                    // staying off the visible bar.
                    childLeft = this.screenWidth;
                }
                childIndex++;
                cellRect.left = childLeft + lp.leftMargin;
                cellRect.right = childLeft + childWidth;
                cellRect.top = childTop + lp.topMargin;
                cellRect.bottom = childBottom - lp.bottomMargin;
                Gravity.apply(Gravity.CENTER, childWidth, childHeight, cellRect, gravityRect);
                child.layout(gravityRect.left, gravityRect.top, gravityRect.right, gravityRect.bottom);
                // Advances past this child's margins and width plus one gap to reach the next
                // child's left.
                childLeft += lp.leftMargin + childSpace + lp.rightMargin + childWidth;
                childRect.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
            }
        }
    }

    /**
     * Like the space-between mode, but the leftover width is split into one more gap than there
     * are slots, with a gap before the first child. Example: 432 spare pixels and 5 slots give
     * 72-pixel gaps, the first child starting 72 pixels in.
     */
    private void layoutItemsSpaceAround(int l, int t, int r, int b) {
        int itemTotalCount = 0;
        getMoreItemPosition();
        if (this.moreShown) {
            itemTotalCount = this.maxItemCount;
        } else {
            itemTotalCount = this.visibleItemCount;
        }
        int childLeft = this.getPaddingLeft() + leftInset + this.itemPadding;
        int childRight = (r - l) - getPaddingLeft() - getPaddingRight() - this.itemPadding * 2 - this.leftInset
                - this.rightInset;
        int childTop = this.getPaddingTop() + this.dividerHeight;
        int childBottom = (b - t) - this.getPaddingBottom() + this.dividerHeight;
        int childSpace = 0;
        int childTotalWidth = this.getUserSpaceByChildren();
        if (itemTotalCount > 0) {
            childSpace = (childRight - childTotalWidth) / (itemTotalCount + 1);
        }
        // Restarts from the left edge with one gap added, replacing the start computed above.
        childLeft = this.getPaddingLeft() + leftInset + this.itemPadding + childSpace;
        int childIndex = 0;
        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = this.getChildAt(i);
            Rect childRect = itemBounds.get(i);
            childRect.set(0, 0, 0, 0);
            if (child.getVisibility() != GONE) {
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                if (childIndex >= itemTotalCount) {
                    childLeft = this.screenWidth;
                }
                childIndex++;
                cellRect.left = childLeft + lp.leftMargin;
                cellRect.right = childLeft + childWidth;
                cellRect.top = childTop + lp.topMargin;
                cellRect.bottom = childBottom - lp.bottomMargin;
                Gravity.apply(Gravity.CENTER, childWidth, childHeight, cellRect, gravityRect);
                child.layout(gravityRect.left, gravityRect.top, gravityRect.right, gravityRect.bottom);
                childLeft += lp.leftMargin + childSpace + lp.rightMargin + childWidth;
                childRect.set(cellRect.left, cellRect.top, cellRect.right, cellRect.bottom);
            }
        }
    }

    /**
     * Finds the more item by id rather than by a stored index, since children may have been added
     * or removed since it was inserted. The field is cleared only when a match is found.
     */
    private void removeMoreItemView() {
        if (this.moreItemView != null) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if (child != null && child.getId() == this.moreItemView.getId()) {
                    this.removeViewAt(i);
                    this.moreItemView = null;
                    return;
                }
            }
        }
    }

    /**
     * The dialog's cancel button only closes the popup; no selection is reported.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismissMoreDialog();
    }

    /**
     * Builds the dialog on first use. After show(), small screens get extra bottom padding on the
     * decor view from a dimension resource, and the window width is set from another dimension
     * resource.
     */
    private void showMoreDialog() {
        if (null == this.moreDialog) {
            this.createMoreDialog();
        }
        this.moreDialog.show();
        if (!DeviceModes.isLargeScreen(getContext())) {
            View contentView = moreDialog.getWindow().getDecorView();
            contentView.setPadding(contentView.getPaddingLeft(),
                    contentView.getPaddingTop(),
                    contentView.getPaddingRight(),
                    this.getResources()
                            .getDimensionPixelSize(2131165595));
        }
        Window window = moreDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            param.width = getResources().getDimensionPixelOffset(2131165599);
            window.setAttributes(param);
        }
    }

    /**
     * Dismiss the popup dialog if opened.
     */
    public void dismissMoreDialog() {
        // Clearing the reference makes the next showMoreDialog create a fresh dialog and list.
        if (null != this.moreDialog && this.moreDialog.isShowing()) {
            this.moreDialog.dismiss();
            this.moreDialog = null;
        }
    }

    /*
     * The function can be public for refreshing:<br>
     * Change the visibility of some items, such as invisible and so on. Here to
     * update the more item while the data have changed.
     */
    public void refreshMoreItem() {
        // Rebuilds the overflow, re-applies text colors to every item including the new more item,
        // and redraws.
        this.updateMoreItem();
        this.applyItemColors();
        this.invalidate();
    }

    /**
     * Runs on inflate, removal and refresh. Any old more item goes first so getMoreItemPosition
     * counts only real items.
     */
    private void updateMoreItem() {
        this.removeMoreItemView();
        int itemPosition = this.getMoreItemPosition();
        if (itemPosition > -1) {
            this.moreShown = true;
            // The layout root must be an FmBottomBarItem, since it is cast to one below; moreIcon
            // and moreText override its defaults only when set.
            this.moreItemView = LayoutInflater.from(this.getContext()).inflate(
                    2131493025, this, false);
            FmBottomBarItem moreItem = (FmBottomBarItem) moreItemView.findViewById(zui.platform.R.id.more);
            if (null != this.moreIcon) {
                moreItem.setImageResource(this.moreIcon);
            }
            if (!TextUtils.isEmpty(this.moreText)) {
                moreItem.setText(this.moreText);
            }
            ((FmBottomBarItem) this.moreItemView).setOnSelectedListener(this.moreItemSelectListener);
            // Uses addViewInLayout, which does not itself request a new layout. The child that
            // held this index moves to itemPosition + 1, which is why the loop below starts there.
            this.addViewInLayout(this.moreItemView, itemPosition, this.moreItemLayoutParams);
            // collect the items shown in the popup.
            this.menuItems.clear();
            // Example: with maxItemCount 6 and eight visible children, the more item goes at the
            // sixth visible slot and the last three real items become menu rows.
            for (int i = itemPosition + 1; i < this.getChildCount(); i++) {
                View child = this.getChildAt(i);
                if (child == null) {
                    continue;
                }
                if (child.getVisibility() != View.GONE) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("text", this.getItemText(child));
                    // The recorded index counts the more item, matching what MenuAdapter later
                    // passes to getChildAt.
                    item.put("itemIndex", i);
                    item.put("itemId", Long.valueOf(child.getId()));
                    this.menuItems.add(item);
                }
            }

            // Only needed when a list already exists; a dialog built later reads the same
            // menuItems list directly.
            if (null != this.menuListView) {
                ((MenuAdapter) this.menuListView.getAdapter()).notifyDataSetInvalidated();
            }
            ((FmBottomBarItem) this.moreItemView).setEnabled(this.moreItemEnabled);
        } else {
            this.moreShown = false;
            this.menuItems.clear();
            // With nothing left to overflow, any open popup closes and the next one is rebuilt
            // from scratch.
            if (null != this.moreDialog && this.moreDialog.isShowing()) {
                this.moreDialog.dismiss();
            }
            this.moreDialog = null;
        }
    }

    /**
     * Returns the index of the child that is the maxItemCount-th visible one, or -1 if there are
     * fewer visible children. Example: visibilities V,V,GONE,V,V,V,V,V with a limit of 6 give 6,
     * and visibleItemCount ends at 7.
     */
    private int getMoreItemPosition() {
        int firstMoreIndex = -1;
        this.visibleItemCount = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                this.visibleItemCount++;
                if (this.visibleItemCount == this.maxItemCount) {
                    firstMoreIndex = i;
                }
            }
        }
        return firstMoreIndex;
    }

    /**
     * Sums width plus horizontal margins of the first itemTotalCount visible children, so
     * overflowed children take no share of the spacing.
     */
    private int getUserSpaceByChildren() {
        int totalSpace = 0;
        int itemTotalCount = 0;
        this.getMoreItemPosition();
        if (this.moreShown) {
            itemTotalCount = this.maxItemCount;
        } else {
            itemTotalCount = this.visibleItemCount;
        }
        int childCount = this.getChildCount();
        for (int i = 0; (0 < itemTotalCount) && (i < childCount); i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                itemTotalCount--;
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                totalSpace = totalSpace + lp.leftMargin + lp.rightMargin + childWidth;
            }
        }
        return totalSpace;
    }

    /**
     * Every FmBottomBarItem child, the more item included, gets the same enabled and disabled text
     * colors.
     */
    private void applyItemColors() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child instanceof FmBottomBarItem) {
                FmBottomBarItem item = (FmBottomBarItem) child;
                item.setTextColor(this.itemTextColor);
                item.setTextDisabledColor(this.itemDisabledTextColor);
            }
        }
    }

    /**
     * The root view of menuLayoutId must be a ListView. Its adapter wraps the shared menuItems
     * list, so rebuilds show after a data-set notification.
     */
    private void initMoreList(View listContainer) {
        this.menuListView = (ListView) listContainer;
        this.menuListView.setFocusable(true);
        this.menuListView.setFocusableInTouchMode(true);
        this.menuListView.setSelector(2131100447);
        this.menuListView.setAdapter(new MenuAdapter(this.menuItems));
        this.menuListView.setOnItemClickListener(this::onMoreItemClick);
    }

    private int getItemIndex(int position) {
        return (Integer) this.menuItems.get(position).get("itemIndex");
    }

    /**
     * Children declared in XML exist only from here on, so this is the first point where the
     * overflow can be computed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.updateMoreItem();
        this.applyItemColors();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (stretchMode) {
            case STRETCH_SPACE_BETWEEN:
                layoutItemsSpaceBetween(l, t, r, b);
                break;
            case STRETCH_SPACE_AROUND:
                layoutItemsSpaceAround(l, t, r, b);
                break;
            case STRETCH_EVENLY:
            default:
                layoutItemsEvenly(l, t, r, b);
                break;
        }

    }

    /**
     * Ignored when no more item exists. The drawable is not stored, so a later rebuild in
     * updateMoreItem shows moreIcon again.
     */
    public void setMoreImageResource(Drawable drawable) {
        if (null != drawable && null != this.moreItemView) {
            FmBottomBarItem item = (FmBottomBarItem) moreItemView.findViewById(zui.platform.R.id.more);
            ((FmBottomBarItem) this.moreItemView).setImageResource(drawable);
        }
    }

    /**
     * Accepts any value; only a real change triggers a new layout pass.
     */
    public void setStretchMode(int mode) {
        if (mode != stretchMode) {
            stretchMode = mode;
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility call, even to VISIBLE, closes an open popup.
        dismissMoreDialog();
        super.setVisibility(visibility);
    }

    /**
     * The menu layout is inflated against this bar's layout params without being attached. The
     * dialog is centered on large screens and anchored to the bottom otherwise, and its cancel
     * button routes to onCancelClicked.
     */
    private void createMoreDialog() {
        View view = LayoutInflater.from(this.getContext()).inflate(this.menuLayoutId, this, false);
        BottomDialog bottomDialog = new BottomDialog(getContext());
        if (DeviceModes.isLargeScreen(getContext())) {
            bottomDialog.setDialogGravity(Gravity.CENTER);
        } else {
            bottomDialog.setDialogGravity(Gravity.BOTTOM);
        }
        bottomDialog.setBottomButton(getContext().getString(android.R.string.cancel), this::onCancelClicked, -1, 2131099708);
        bottomDialog.setCustomView(view);
        this.moreDialog = bottomDialog;
        this.initMoreList(view);
    }

    /**
     * Stored only; the more item picks it up the next time updateMoreItem runs.
     */
    public void setMoreItemEnable(boolean enable) {
        this.moreItemEnabled = enable;
    }

}
