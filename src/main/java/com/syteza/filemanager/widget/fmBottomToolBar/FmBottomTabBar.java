/*
 * Hosts a row of FmBottomBarItem children, lays them out in equal-width columns and draws a
 * divider along the top edge. Each child has a cell rect in itemBounds. dispatchTouchEvent
 * hit-tests those rects and hands the event straight to the item underneath, so the bar itself
 * decides which item is pressed. Selection is a single view id held in focusedId. Item callbacks,
 * setSelection and inflation all funnel through setFocusedId, which notifies the
 * OnSelectionChangeListener. The hierarchy delegate adds one rect per added child and drops one
 * per removed child, which keeps itemBounds the same length as the child list that onLayout
 * indexes.
 */
package com.syteza.filemanager.widget.fmBottomToolBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.lenovo.leos.cloud.lcp.R;

import java.util.ArrayList;
import java.util.List;

public class FmBottomTabBar extends LinearLayout {
    /**
     * Id of the selected item, or -1 when nothing is selected.
     */
    private int focusedId = -1;
    private HierarchyChangeDelegate hierarchyListener;
    private FmBottomBarItem.SelectListener itemSelectListener;
    protected List<Rect> itemBounds;
    protected OnSelectionChangeListener selectionListener;
    /**
     * Re-entry guard: while true, item selection callbacks are ignored, so un-focusing the old
     * item does not feed back into the selection logic.
     */
    private boolean updatingSelection = false;
    /**
     * Child index of the item that last received a touch, or -1 before any touch; used to cancel
     * its press when the finger moves to another cell.
     */
    private int pressedIndex = -1;
    /**
     * Scratch rect refilled on every touch event by shouldCancelTouch.
     */
    protected final Rect visibleRect;
    private int horizontalInset = 0;
    private boolean animationEnabled = true;
    /**
     * Both paddings are zeroed at the start of every measure pass and then added into the layout
     * offsets.
     */
    protected int startPadding;
    protected int endPadding;
    protected int dividerHeight = 0;
    /**
     * Reused scratch rects for onLayout, so laying out allocates no new objects.
     */
    protected final Rect cellRect;
    protected final Rect slotRect;
    private Drawable topDivider;
    private ColorStateList textColor;
    private int touchPadding;
    /**
     * Height in pixels from a dimension resource; when positive, it replaces the measured height
     * in onMeasure.
     */
    private int fixedHeight ;
    private int disabledTextColor  ;


    private class ItemSelectionListener implements FmBottomBarItem.SelectListener {
        private ItemSelectionListener() {
        }

        public void onSelected(FmBottomBarItem item, boolean selected) {
            // Ignores callbacks raised while the bar is itself changing focus, such as the call to
            // setItemFocused just below.
            if (!FmBottomTabBar.this.updatingSelection) {
                FmBottomTabBar.this.updatingSelection = true;
                int oldFocusId = FmBottomTabBar.this.focusedId;
                // Un-focuses the previously selected item unless it is the same item, with the
                // guard still set so its own callback returns early.
                if (oldFocusId != -1 && oldFocusId != item.getId()) {
                    FmBottomTabBar.this.setItemFocused(oldFocusId, false);
                }
                // The guard is cleared before setFocusedId, so the selection listener may call
                // back into the bar normally. A deselect (selected false) leaves focusedId
                // unchanged.
                FmBottomTabBar.this.updatingSelection = false;
                int itemId = item.getId();
                if (selected) {
                    FmBottomTabBar.this.setFocusedId(itemId);
                }
            }
        }
    }

    // Wires added items to the bar and keeps one bounds rect per child
    private class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Outside listener that receives every add and remove after the bar's own handling; set
         * through the overridden setOnHierarchyChangeListener.
         */
        private ViewGroup.OnHierarchyChangeListener listener;

        private HierarchyChangeDelegate() {
        }

        public void onChildViewAdded(View parent, View child) {
            if (parent == FmBottomTabBar.this && (child instanceof FmBottomBarItem)) {
                int id = child.getId();
                // Items without an id (-1, View.NO_ID) get a generated one, because selection,
                // getItemById and removeItemById all look items up by id.
                if (id == -1) {
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((FmBottomBarItem) child).setOnSelectedListener(FmBottomTabBar.this.itemSelectListener);
                if (child.isFocused()) {
                    FmBottomTabBar.this.setFocusedId(id);
                }
            }
            ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.listener;
            if (onHierarchyChangeListener != null) {
                onHierarchyChangeListener.onChildViewAdded(parent, child);
            }
            // One rect is added for every child, item or not, because onLayout and
            // dispatchTouchEvent index itemBounds by child index.
            FmBottomTabBar.this.itemBounds.add(new Rect());
        }

        public void onChildViewRemoved(View parent, View child) {
            if (parent == FmBottomTabBar.this && (child instanceof FmBottomBarItem)) {
                ((FmBottomBarItem) child).setOnSelectedListener(null);
            }
            ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.listener;
            if (onHierarchyChangeListener != null) {
                onHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
            // Drops the last rect rather than the removed child's rect; this is harmless because
            // onLayout rewrites every rect from the current children.
            if (FmBottomTabBar.this.itemBounds.size() > 0) {
                List<Rect> bounds = FmBottomTabBar.this.itemBounds;
                bounds.remove(bounds.size() - 1);
            }
        }
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged(FmBottomTabBar bar, int selectionId);
    }

    public FmBottomTabBar(Context context) {
        this(context, null);
    }

    public FmBottomTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FmBottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.itemBounds = new ArrayList();
        this.visibleRect = new Rect();
        this.cellRect = new Rect();
        this.slotRect = new Rect();
        // The styleable indices read below are 0 for the background color, 1 for the text colors,
        // 2 for the horizontal inset and 3 for the divider drawable; each has a resource fallback
        // except the inset, which defaults to 0.
        TypedArray params = context.obtainStyledAttributes(attrs, com.syteza.filemanager.R.styleable.BottomTabBar, defStyleAttr, 0);
        setBackgroundColor(params.getColor(0, getResources().getColor(R.color.bottom_tab_bar_default_background_color)));
        this.topDivider = params.getDrawable(3);
        Drawable drawable = this.topDivider;
        if (drawable != null) {
            // Goes through setTopDivider so that dividerHeight is derived from the drawable and
            // not left at 0.
            setTopDivider(drawable);
        } else {
            setTopDivider(context.getDrawable(R.drawable.bottom_toolbar_divider));
        }
        this.textColor = params.getColorStateList(1);
        if (this.textColor == null) {
            this.textColor = getResources().getColorStateList(R.color.bottom_tabbar_text_color);
        }
        this.fixedHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_default_height);
        this.touchPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_horizontal_touchPadding);
        this.horizontalInset = params.getDimensionPixelSize(2, 0);
        // Recycled only after every attribute index has been read.
        params.recycle();
        this.disabledTextColor = getResources().getColor(R.color.bottom_tabbar_item_text_disabled);
        init2();
    }

    private void init2() {
        // 0 is LinearLayout.HORIZONTAL.
        setOrientation(0);
        this.hierarchyListener = new HierarchyChangeDelegate();
        this.itemSelectListener = new ItemSelectionListener();
        // Calls super directly because this class overrides setOnHierarchyChangeListener to store
        // outside listeners in the delegate instead.
        super.setOnHierarchyChangeListener(this.hierarchyListener);
    }

    private static void setItemEnabled(boolean enabled, FmBottomBarItem item) {
        item.setEnabled(enabled);
    }

    private void animateVisibility(boolean visible) {
        if (this.animationEnabled) {
            // Stops any running show or hide animation before starting the next one. The fixed 200
            // ms overrides whatever duration the animation resource declares.
            clearAnimation();
            Animation anim = visible ? AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in) : AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out);
            anim.setDuration(200);
            startAnimation(anim);
        }
    }

    private void cancelPressedItem() {
        if (this.pressedIndex != -1) {
            View cancelType = getChildAt(this.pressedIndex);
            if (cancelType != null && (cancelType instanceof FmBottomBarItem)) {
                ((FmBottomBarItem) cancelType).cancelPress();
            }
        }
    }

    /**
     * Looks the view up by id anywhere in the subtree and only changes it if it is an
     * FmBottomBarItem.
     */
    private void setItemFocused(int viewId, boolean focused) {
        View child = findViewById(viewId);
        if (child != null && (child instanceof FmBottomBarItem)) {
            ((FmBottomBarItem) child).setFocused(focused);
        }
    }

    private void setFocusedId(int focusedId) {
        this.focusedId = focusedId;
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionChanged(this, focusedId);
        }
    }

    private void applyItemColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FmBottomBarItem) {
                FmBottomBarItem childItem = (FmBottomBarItem) child;
                childItem.setTextColor(this.textColor);
                childItem.setTextDisabledColor(this.disabledTextColor);
            }
        }
    }

    private void drawDivider(Canvas canvas) {
        if (this.topDivider != null) {
            // Spans from getLeft to getRight at the top of the canvas, dividerHeight pixels tall;
            // this is the same strip that onLayout pushes cells down by.
            this.topDivider.setBounds(getLeft(), 0, getRight(), this.dividerHeight);
            this.topDivider.draw(canvas);
        }
    }

    protected boolean shouldCancelTouch(MotionEvent event) {
        int action = event.getAction();
        // Action 2 is ACTION_MOVE. A move cancels the press when the finger leaves the visible
        // area or enters the dead band of touchPadding plus horizontalInset at either side. For
        // example, with a visible width of 1080, touchPadding 16 and inset 24, only x from 40 to
        // 1040 stays active.
        if (action == 2) {
            getLocalVisibleRect(this.visibleRect);
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (this.visibleRect.contains(x, y) && x >= this.visibleRect.left + this.touchPadding + this.horizontalInset && x <= (this.visibleRect.right - this.touchPadding) - this.horizontalInset) {
                return false;
            }
            return true;
        } else if (action == 3 || action == 4) {
            return true;
        } else {
            return false;
        }
    }

    private int itemIndexAt(float x, float y) {
        // Returns the first cell containing the point. Cells of GONE children are zeroed by
        // onLayout and are empty, so they never match.
        for (int i = 0; i < this.itemBounds.size(); i++) {
            if (this.itemBounds.get(i).contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;

    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (shouldCancelTouch(event)) {
            cancelPressedItem();
            // A cancelled event is consumed and not passed on to the children.
            return true;
        }
        int hitIndex = itemIndexAt(event.getX(), event.getY());
        View hitView = hitIndex != -1 ? getChildAt(hitIndex) : null;
        if (!(hitView instanceof FmBottomBarItem)) {
            // Touches outside every item cell fall back to normal LinearLayout dispatch.
            return super.dispatchTouchEvent(event);
        }
        // If the finger has moved into a different item's cell, the previous item's press is
        // cancelled before the new one is handled.
        if (hitIndex != this.pressedIndex) {
            cancelPressedItem();
        }
        ((FmBottomBarItem) hitView).handleTouch(hitView, event, this.itemBounds.get(hitIndex));
        this.pressedIndex = hitIndex;
        return true;
    }

    public int getSelectedItemId() {
        return this.focusedId;
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    public void setVisibility(int visibility) {
        // Does nothing when the visibility is unchanged, so repeated calls do not restart the
        // animation. 0 is View.VISIBLE; any other value plays the push-down animation.
        if (getVisibility() != visibility) {
            if (visibility == 0) {
                animateVisibility(true);
            } else {
                animateVisibility(false);
            }
            super.setVisibility(visibility);
        }
    }

    public List<FmBottomBarItem> getItems() {
        // A fresh list on each call, holding only FmBottomBarItem children in child order.
        List<FmBottomBarItem> items = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof FmBottomBarItem) {
                items.add((FmBottomBarItem) childView);
            }
        }
        return items;
    }

    /**
     * Shows or hides the text label of every item in the bar; the icons stay as they are.
     */
    public void setLabelVisible(boolean visible) {
        for (FmBottomBarItem item : getItems()) {
            View label = item.findViewById(R.id.bottombar_item_text);
            if (label != null) {
                label.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public FmBottomBarItem getItemById(int itemId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Returns the first match; non-item children with the same id are skipped.
            if ((child instanceof FmBottomBarItem) && child.getId() == itemId) {
                return (FmBottomBarItem) child;
            }
        }
        return null;
    }

    protected void onDraw(Canvas canvas) {
        // Draws only the divider; the items draw themselves as child views.
        drawDivider(canvas);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Text colors are pushed to the items that exist at the end of inflation.
        applyItemColors();
        // focusedId is set here only if a child was already focused when it was added during
        // inflation. The guard keeps that item's callback from re-entering before the listener is
        // notified.
        if (this.focusedId != -1) {
            this.updatingSelection = true;
            setItemFocused(this.focusedId, true);
            this.updatingSelection = false;
            setFocusedId(this.focusedId);
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int col;
        int i;
        int count = getChildCount();
        int parentLeft = getPaddingLeft();
        int parentRight = (r - l) - getPaddingRight();
        // The usable span is the padded width minus start/end padding and horizontalInset on each
        // side.
        int offsetLeft = parentLeft + this.startPadding;
        offsetLeft += this.horizontalInset;
        int offsetRight = parentRight - this.endPadding;
        offsetRight -= this.horizontalInset;
        int itemColumns = 0;
        for (i = 0; i < count; i++) {
            // 8 is View.GONE; gone children take no column.
            if (getChildAt(i).getVisibility() != 8) {
                itemColumns++;
            }
        }
        // width of one equal column
        i = 0;
        if (itemColumns > 0) {
            // Integer division, so any remainder is left unused at the right end. Example: width
            // 1080, no padding and an inset of 24 give offsets of 24 and 1056; with 4 visible
            // children each column is 258 pixels wide.
            i = (offsetRight - offsetLeft) / itemColumns;
        }
        int cellTop = (getPaddingTop() + 0) + this.dividerHeight;
        // Both edges are shifted down by dividerHeight, so cells start below the divider strip.
        int cellBottom = ((b - t) - getPaddingBottom()) + this.dividerHeight;
        int column = 0;
        // col walks all children and indexes itemBounds, while column counts only visible
        // children. In the 4-column example, the third visible child spans from 24+516=540 to
        // 24+774=798, minus its margins.
        for (col = 0; col < count; col++) {
            View child = getChildAt(col);
            Rect slot = this.itemBounds.get(col);
            slot.set(0, 0, 0, 0);
            if (child.getVisibility() != 8) {
                LayoutParams childLayoutParams = (LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                Rect cell = this.cellRect;
                cell.left = offsetLeft + (i * column) + childLayoutParams.leftMargin;
                column++;
                cell.right = (offsetLeft + (i * column)) - childLayoutParams.rightMargin;
                cell.top = cellTop + childLayoutParams.topMargin;
                cell.bottom = cellBottom - childLayoutParams.bottomMargin;
                Rect newBounds = this.slotRect;
                // 17 is Gravity.CENTER: the child keeps its measured size and is centered in its
                // cell, while itemBounds stores the whole cell as its touch area.
                Gravity.apply(17, width, height, cell, newBounds);
                child.layout(newBounds.left, newBounds.top, newBounds.right, newBounds.bottom);
                slot.set(cell.left, cell.top, cell.right, cell.bottom);
            }
        }
    }




    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childrenCount = getChildCount();
        this.startPadding = 0;
        this.endPadding = 0;
        int childrenMaxWidth = 0;
        int childrenMaxHeight = 0;
        int childState = 0;
        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != 8) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                LayoutParams childLayoutParams = (LayoutParams) child.getLayoutParams();
                childrenMaxWidth = Math.max(childrenMaxWidth, (child.getMeasuredWidth() + childLayoutParams.leftMargin) + childLayoutParams.rightMargin);
                // Height and width are taken from the largest visible child including margins; the
                // child states are merged so that "too small" flags reach the parent.
                childrenMaxHeight = Math.max(childrenMaxHeight, (child.getMeasuredHeight() + childLayoutParams.topMargin) + childLayoutParams.bottomMargin) + this.dividerHeight;
                childState = View.combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        int leadPadPlusTailPad = this.startPadding + this.endPadding;
        childrenMaxWidth += leadPadPlusTailPad;
        childrenMaxHeight = Math.max(childrenMaxHeight, getSuggestedMinimumHeight());
        if (this.fixedHeight > 0) {
            // A positive fixedHeight overrides the computed height entirely, though the height
            // spec can still constrain it.
            childrenMaxHeight = this.fixedHeight;
        }
        // Shifting childState by 16 moves the height bits into position, as resolveSizeAndState
        // expects for the height dimension.
        setMeasuredDimension(View.resolveSizeAndState(Math.max(childrenMaxWidth, getSuggestedMinimumWidth()), widthMeasureSpec, childState), View.resolveSizeAndState(childrenMaxHeight, heightMeasureSpec, childState << 16));
    }

    public void removeItemById(int itemId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((child instanceof FmBottomBarItem) && child.getId() == itemId) {
                // Removes only the first matching item; the removal triggers onChildViewRemoved,
                // which unhooks its listener and drops one bounds rect.
                removeViewAt(i);
                return;
            }
        }
    }

    protected void setChildOnSelectedChangeListener(FmBottomBarItem.SelectListener l) {
        this.itemSelectListener = l;
    }

    public void setEnableForAllItems(boolean enable) {
        // Non-item children are not touched.
        getItems().forEach(item -> setItemEnabled(enable, item));
    }

    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // Stored in the delegate, so the bar's own bookkeeping still runs before the outside
        // listener is called.
        this.hierarchyListener.listener = listener;
    }

    public void setOnSelectoinChangeListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelection(int selectionId) {
        // Re-selecting the current id does nothing. Passing -1 always clears the selection and
        // notifies the listener, even when nothing was selected.
        if (selectionId == -1 || selectionId != this.focusedId) {
            int oldSelectionId = this.focusedId;
            if (oldSelectionId != -1) {
                setItemFocused(oldSelectionId, false);
            }
            if (selectionId != -1) {
                setItemFocused(selectionId, true);
            }
            setFocusedId(selectionId);
        }
    }

    public void setTopDivider(Drawable topDivider) {
        this.topDivider = topDivider;
        if (topDivider != null) {
            // The divider's intrinsic height becomes the offset used in measure, layout and
            // drawing; a null divider sets it to 0.
            this.dividerHeight = topDivider.getIntrinsicHeight();
        } else {
            this.dividerHeight = 0;
        }
    }
}
