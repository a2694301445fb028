/*
 * Lays out a row of bottom toolbar items in equal-width slots. When more visible children exist
 * than the configured column count, it inserts an inflated "more" item at the overflow point and
 * lists every later visible child in a dialog menu. rebuildMoreItem runs after inflation, after an
 * item is removed and from init2; it recomputes the overflow position, replaces the "more" view
 * and refills the menuItems list that MenuAdapter shares by reference. onLayout gives the first
 * maxItemCount visible children on-screen slots and pushes the rest a screen width apart.
 * Selections from bar items and from menu rows both end in selectionListener, and applyItemStyles
 * dismisses and discards the dialog so the next showMenu builds a fresh one.
 */
package com.syteza.lib.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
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
import android.widget.TextView;

import com.syteza.lib.R;
import com.syteza.lib.app.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BottomToolBar extends BottomTabBar {
    private ColorStateList textColor2;
    private int disabledTextColor2;
    private BottomBarItem.OnSelectedListener itemSelectedListener2;
    /**
     * Visible slots including the "more" item: the styled column count plus one, so a column count
     * of 4 gives 5.
     */
    private int maxItemCount;
    /**
     * Visible children counted by the last getMoreItemPosition call; onLayout divides the width by
     * this when no "more" item is shown.
     */
    private int visibleItemCount;
    private int horizontalMargin = 0;
    private boolean isMoreMode = false;
    /**
     * Overflow menu rows, each holding "text", "itemIndex" (child index) and "itemId" (child id);
     * the same list object is handed to MenuAdapter, so it is refilled in place rather than
     * replaced.
     */
    private final ArrayList<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
    private ListView menuListView = null;
    private int menuLayoutRes;
    /**
     * Current "more" child, or null when every visible item fits.
     */
    private View moreItemView = null;
    /**
     * Created lazily by showMenu and set back to null when applyItemStyles dismisses it or the bar
     * leaves more mode.
     */
    private Dialog moreMenuDialog;
    private final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    /**
     * Display width in pixels, used as the per-item step that moves overflow items beyond the
     * visible area.
     */
    private int screenWidth;

    public BottomToolBar(Context context) {
        this(context, null);
    }

    public BottomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomToolBarStyle);
    }

    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BottomToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomToolBar, defStyleAttr, defStyleRes);
        this.setBackgroundColor(a.getColor(R.styleable.BottomToolBar_android_colorBackground, this.getResources().getColor(R.color.zuikit_bottom_toolbar_background)));
        int defaultMaxCount = this.getResources().getInteger(R.integer.zuikit_bottom_bar_tool_bar_item_max_count);
        // The column count is read as a float and truncated; the added 1 reserves a slot for the
        // "more" item.
        this.maxItemCount = (int) a.getFloat(R.styleable.BottomToolBar_android_columnCount, defaultMaxCount) + 1;
        Log.d("BottomToolBar", "mItemMaxCount=" + this.maxItemCount);
        this.textColor2 = a.getColorStateList(R.styleable.BottomToolBar_android_textColor);
        if (this.textColor2 == null) {
            this.textColor2 = this.getResources().getColorStateList(R.color.zuikit_bottom_toolbar_text_color);
        }

        // The root view of this layout must be a ListView, because setupMenuList casts it.
        this.menuLayoutRes = a.getResourceId(R.styleable.BottomToolBar_android_layout, R.layout.zuikit_bottom_toolbar_menu_popup);
        a.recycle();
        this.disabledTextColor2 = this.getResources().getColor(R.color.zuikit_bottom_toolbar_item_text_disabled);
        // Installs the shared selection listener and reads the horizontal margin and screen width
        // that onLayout and shouldCancelTouch depend on.
        this.init3(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // Dismisses any open overflow menu before the visibility changes, so it does not stay up
        // over a hidden bar.
        this.applyItemStyles();
        super.setVisibility(visibility);
    }

    @Override
    public void removeItemById(int id) {
        super.removeItemById(id);
        // A removal can shift which child overflows, so the "more" item and menu rows are rebuilt.
        this.rebuildMoreItem();
    }

    /**
     * Recomputes the "more" item after children change, reapplies the text colours (including to a
     * newly inflated "more" item) and redraws.
     */
    public void init2() {
        this.rebuildMoreItem();
        this.cancelLastPress();
        this.invalidate();
    }

    /**
     * Dismisses the overflow dialog only if it is showing and then drops the reference, so the
     * next showMenu builds a new one; a dialog that exists but is hidden is kept.
     */
    public void applyItemStyles() {
        if (this.moreMenuDialog != null && this.moreMenuDialog.isShowing()) {
            this.moreMenuDialog.dismiss();
            this.moreMenuDialog = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int mChildCount = this.getChildCount();
        int layoutLeft = this.getPaddingLeft();
        int layoutRight = r - l - this.getPaddingRight();
        // Content runs between inner edges that exclude the padding, the inherited side spaces and
        // horizontalMargin on each side.
        int left = layoutLeft + this.leftSpace + this.horizontalMargin;
        layoutRight = layoutRight - this.rightSpace - this.horizontalMargin;
        // Both edges are offset by dividerHeight, which keeps the item height equal to the padded
        // height.
        int top = this.getPaddingTop() + this.dividerHeight;
        int bottom = b - t - this.getPaddingBottom() + this.dividerHeight;
        // Called to refresh visibleItemCount, which can now include the "more" child.
        this.getMoreItemPosition();
        int count = this.isMoreMode ? this.maxItemCount : this.visibleItemCount;
        int itemWidth = 0;
        if (count > 0) {
            // Example: 1080 px wide, no padding or side spaces, horizontalMargin 20 and count 5
            // give (1060 - 20) / 5 = 208 px per slot.
            itemWidth = (layoutRight - left) / count;
        }

        int boundsWidth = 0;
        if (count > 0) {
            // Bounds span the full height and the width less both margins, ignoring padding and
            // side spaces; itemBounds must hold at least one Rect per child.
            boundsWidth = (r - l - this.horizontalMargin * 2) / count;
        }

        int visibleIndex = 0;

        for (int i = 0; i < mChildCount; ++i) {
            View child = this.getChildAt(i);
            Rect bounds = this.itemBounds.get(i);
            // Gone children keep empty bounds and take no slot.
            bounds.set(0, 0, 0, 0);
            if (child.getVisibility() != 8) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                // Items beyond the visible slots are pushed off screen
                if (visibleIndex >= count) {
                    itemWidth = this.screenWidth;
                }

                this.tabRect.left = left + itemWidth * visibleIndex + lp.leftMargin;
                this.tabRect.right = left + itemWidth * (visibleIndex + 1) - lp.rightMargin;
                this.tabRect.top = top + lp.topMargin;
                this.tabRect.bottom = bottom - lp.bottomMargin;
                bounds.set(this.horizontalMargin + l + boundsWidth * visibleIndex, 0, this.horizontalMargin + l + boundsWidth * (visibleIndex + 1), b - t);
                // Gravity 17 is Gravity.CENTER: the measured child is centred inside tabRect, and
                // the result is written to gravityRect.
                Gravity.apply(17, width, height, this.tabRect, this.gravityRect);
                child.layout(this.gravityRect.left, this.gravityRect.top, this.gravityRect.right, this.gravityRect.bottom);
                ++visibleIndex;
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.rebuildMoreItem();
        this.cancelLastPress();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.applyItemStyles();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean shouldCancelTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                return true;
            case MotionEvent.ACTION_MOVE:
                this.getLocalVisibleRect(this.visibleRect);
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // A move stays live only while it is inside the visible rectangle and outside the
                // horizontal margin band at either end.
                if (this.visibleRect.contains(x, y) && x >= this.visibleRect.left + this.horizontalMargin && x <= this.visibleRect.right - this.horizontalMargin) {
                    return false;
                }

                return true;
            default:
                return false;
        }
    }

    private void init3(Context context, AttributeSet attrs) {
        Log.d("BottomToolBar", "enter init()");
        this.itemSelectedListener2 = new ItemSelectedListener();
        this.setChildOnSelectedChangeListener(this.itemSelectedListener2);
        this.horizontalMargin = this.getResources().getDimensionPixelSize(R.dimen.zuikit_bottom_bar_tool_bar_horizontal_margin);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
    }

    private void cancelLastPress() {
        // Applies the configured text and disabled colours to every BottomBarItem child, including
        // the "more" item after a rebuild.
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child instanceof BottomBarItem) {
                ((BottomBarItem) child).setTextColor(this.textColor2);
                ((BottomBarItem) child).setTextDisabledColor(this.disabledTextColor2);
            }
        }

    }

    private String getItemText(View item) {
        String text = null;
        if (item instanceof BottomBarItem) {
            CharSequence cs = ((BottomBarItem) item).getText();
            if (cs != null) {
                text = cs.toString();
            }
        }

        return text;
    }

    private void setupMenuList(View menuView) {
        this.menuListView = (ListView) menuView;
        this.menuListView.setFocusable(true);
        this.menuListView.setFocusableInTouchMode(true);
        this.menuListView.setAdapter(new MenuAdapter(this.menuItems));
        this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("BottomToolBar", "onItemClick:id is " + (int) id);
                View item = BottomToolBar.this.findViewById((int) id);
                // If no view has this id, the menu still closes; a disabled item leaves the menu
                // open and notifies nothing.
                if (item == null || item.isEnabled()) {
                    BottomToolBar.this.applyItemStyles();
                    if (BottomToolBar.this.selectionListener != null && item != null) {
                        BottomToolBar.this.selectionListener.onItemSelected(BottomToolBar.this, item.getId());
                    }
                }

            }
        });
    }

    private void showMenu() {
        if (this.moreMenuDialog == null) {
            this.createMenu();
        }

        this.moreMenuDialog.show();
    }

    private void createMenu() {
        View menuView = LayoutInflater.from(this.getContext()).inflate(this.menuLayoutRes, this, false);
        Dialog.Builder dialogBuilder = new Dialog.Builder(this.getContext());
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BottomToolBar.this.applyItemStyles();
            }
        });
        // Each new dialog gets its own ListView and adapter, both over the shared menuItems list.
        this.moreMenuDialog = dialogBuilder.setView(menuView).create();
        this.setupMenuList(menuView);
    }

    private void removeMoreItem() {
        if (this.moreItemView != null) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                // Matches by id, so the first child that shares the "more" item's id is removed.
                if (child != null && child.getId() == this.moreItemView.getId()) {
                    this.removeViewAt(i);
                    this.moreItemView = null;
                    break;
                }
            }

        }
    }

    private void rebuildMoreItem() {
        // The old "more" item is removed first so that getMoreItemPosition counts only real items.
        this.removeMoreItem();
        int moreItemPosition = this.getMoreItemPosition();
        if (moreItemPosition > -1) {
            this.isMoreMode = true;
            this.moreItemView = LayoutInflater.from(this.getContext()).inflate(R.layout.zuikit_bottom_bar_menu_item, this, false);
            ((BottomBarItem) this.moreItemView).setOnSelectedListener(this.itemSelectedListener2);
            // addViewInLayout adds the view without requesting a new layout pass.
            this.addViewInLayout(this.moreItemView, moreItemPosition, this.itemLayoutParams);
            this.menuItems.clear();

            // Only children after the "more" item are listed: with 6 visible children and
            // maxItemCount 5, the "more" item takes the fifth child's old index, and the fifth and
            // sixth children become menu rows.
            for (int i = moreItemPosition + 1; i < this.getChildCount(); ++i) {
                View child = this.getChildAt(i);
                if (child != null && child.getVisibility() != 8) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("text", this.getItemText(child));
                    // Child index at rebuild time; MenuAdapter.isItemEnabled uses it to grey out
                    // rows.
                    item.put("itemIndex", i);
                    item.put("itemId", (long) child.getId());
                    this.menuItems.add(item);
                }
            }

            if (this.menuListView != null) {
                ((MenuAdapter) this.menuListView.getAdapter()).notifyDataSetInvalidated();
            }
        } else {
            this.isMoreMode = false;
            this.menuItems.clear();
            if (this.moreMenuDialog != null && this.moreMenuDialog.isShowing()) {
                this.moreMenuDialog.dismiss();
            }

            this.moreMenuDialog = null;
        }

    }

    // Counts the visible children and returns the index where the "more" item goes, or -1
    private int getMoreItemPosition() {
        int result = -1;
        this.visibleItemCount = 0;

        for (int i = 0; i < this.getChildCount(); ++i) {
            if (this.getChildAt(i).getVisibility() != 8) {
                ++this.visibleItemCount;
                // Records the index of the visible child whose count reaches maxItemCount; with
                // maxItemCount 5 and children visible at indices 0, 1, 3, 4, 5 and 6, the result
                // is 5.
                if (this.visibleItemCount == this.maxItemCount) {
                    result = i;
                }
            }
        }

        return result;
    }

    private int getItemIndex(int position) {
        return (Integer) this.menuItems.get(position).get("itemIndex");
    }

    private class MenuHolder {
        TextView label;
    }

    private class MenuAdapter extends BaseAdapter {
        private final ArrayList<Map<String, Object>> items;

        public MenuAdapter(ArrayList<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the child view id, which the menu click handler passes to
            // findViewById.
            return (Long) this.items.get(position).get("itemId");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(BottomToolBar.this.getContext(), R.layout.zuikit_select_dialog_item_center_alignment, null);
                viewHolder = new MenuHolder();
                viewHolder.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MenuHolder) convertView.getTag();
            }

            viewHolder.label.setText((String) this.items.get(position).get("text"));
            // Rows for disabled children are shown disabled.
            viewHolder.label.setEnabled(this.isItemEnabled(position));
            return convertView;
        }

        private boolean isItemEnabled(int position) {
            View child = BottomToolBar.this.getChildAt(BottomToolBar.this.getItemIndex(position));
            // An index with no child is treated as enabled.
            return child != null ? child.isEnabled() : true;
        }
    }

    private class ItemSelectedListener implements BottomBarItem.OnSelectedListener {
        @Override
        public void onSelectedChanged(BottomBarItem item, boolean selected) {
            if (selected) {
                // Focus is cleared on selection; the "more" item opens the menu instead of being
                // reported to selectionListener.
                item.setFocused(false);
                if (BottomToolBar.this.moreItemView != null && item.getId() == BottomToolBar.this.moreItemView.getId()) {
                    BottomToolBar.this.showMenu();
                } else if (BottomToolBar.this.selectionListener != null) {
                    BottomToolBar.this.selectionListener.onItemSelected(BottomToolBar.this, item.getId());
                }
            }

        }
    }
}
