/*
 * Places BottomBarItem children in equal-width slots across the bar below a top divider, tracks
 * the selected item id and reports changes through OnSelectionChangeListener. Touches skip the
 * normal child dispatch: dispatchTouchEvent finds the slot under the pointer in itemBounds,
 * cancels the previous item's press when the slot changes, and calls that item's handleTouch. An
 * item that focuses itself notifies ItemSelectedRelay, which unfocuses the old item and records
 * the new id, while suppressSelection mutes the nested callbacks. HierarchyChangeRelay wires added
 * items to that relay and keeps one rectangle per child in itemBounds for onLayout to fill.
 */
package com.syteza.lib.widget;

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

import com.syteza.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code BottomTabBar} is a menu-like row of {@link BottomBarItem}s without any content switching.
 */
public class BottomTabBar extends LinearLayout {

    public static interface OnSelectionChangeListener {

        /**
         * An item is selected
         *
         * @param tabBar
         * @param tabId
         */
        public void onSelectionChanged(BottomTabBar tabBar, int tabId);
    }

    /**
     * Installed on the superclass once in init2; listeners set later become its delegate instead
     * of replacing it.
     */
    private HierarchyChangeRelay hierarchyListener;
    private BottomBarItem.OnSelectedListener itemSelectedListener;
    /**
     * Currently selected tab Id.
     */
    private int selectedId = -1;
    /**
     * True while this bar itself focuses or unfocuses an item, so the relay ignores the callbacks
     * those calls fire.
     */
    private boolean suppressSelection = false;
    private boolean animateVisibility = true;
    /**
     * The tab bar bounds.
     */
    protected final Rect visibleRect = new Rect();
    /**
     * Touch bounds of each child.
     */
    protected List<Rect> itemBounds = new ArrayList<Rect>();
    /**
     * Scratch rectangles for onLayout: tabRect is a child's slot minus margins, gravityRect the
     * child centered inside it.
     */
    protected final Rect tabRect = new Rect();
    protected final Rect gravityRect = new Rect();
    private int barHeight;
    protected int leftSpace;
    protected int rightSpace;

    /**
     * Strips this wide at the left and right edges count as outside in shouldCancelTouch, so a
     * move into them cancels the press.
     */
    private int touchPadding;
    /**
     * Child index of the item that got the last event, -1 before any; used to cancel that item's
     * press when the pointer reaches another slot.
     */
    private int lastTouchedIndex = -1;
    /**
     * Drawable displayed on the top of tab bar.
     */
    private Drawable divider;
    private ColorStateList textColor;
    private int disabledTextColor;
    /**
     * Height of the top divider.
     */
    protected int dividerHeight = 0;

    protected OnSelectionChangeListener selectionListener;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.bottomTabBarStyle);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Each attribute falls back to a resource default when missing. The divider height here always
     * comes from a dimension, even for a divider from attributes, while setTopDivider uses the
     * drawable's intrinsic height.
     */
    public BottomTabBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomTabBar, defStyle, defStyleRes);

        setBackgroundColor(a.getColor(R.styleable.BottomTabBar_android_colorBackground, getResources().getColor(R.color.zuikit_bottom_tabbar_background)));

        divider = a.getDrawable(R.styleable.BottomTabBar_android_divider);
        if (divider == null) {
            divider = getResources().getDrawable(R.drawable.zuikit_bottom_bar_divider);
        }
        dividerHeight = getResources().getDimensionPixelSize(R.dimen.zuikit_bottom_bar_divider_height);

        textColor = a.getColorStateList(R.styleable.BottomTabBar_android_textColor);
        if (textColor == null) {
            textColor = getResources().getColorStateList(R.color.zuikit_bottom_tabbar_text_color);
        }
        barHeight = a.getDimensionPixelSize(R.styleable.BottomTabBar_android_height, getResources().getDimensionPixelSize(R.dimen.zuikit_bottom_bar_height));
        touchPadding = getResources().getDimensionPixelSize(R.dimen.zuikit_bottom_bar_tab_bar_horizontal_touchPadding);

        a.recycle();
        disabledTextColor = getResources().getColor(R.color.zuikit_bottom_tabbar_item_text_disabled);

        init2();
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // Stores the listener as a delegate so the internal relay stays installed and keeps
        // tracking itemBounds and item listeners.
        hierarchyListener.delegate = listener;
    }

    /**
     * Set selection to the specified id
     *
     * @param resId
     */
    public void setSelection(int resId) {
        // Passing -1 always runs, clearing the selection and reporting -1 even when nothing was
        // selected; another id runs only when it differs. Example: with 3 selected,
        // setSelection(5) unfocuses item 3, focuses item 5 and leaves selectedId at 5; a second
        // setSelection(5) does nothing.
        if (resId == -1 || resId != selectedId) {
            if (selectedId != -1) {
                setItemFocused(selectedId, false);
            }

            if (resId != -1) {
                setItemFocused(resId, true);
            }

            setFocusedId(resId);
        }
    }

    /**
     * Item id of the focused tab item.
     */
    public int getSelectedItemId() {
        return selectedId;
    }

    /**
     * Set {@link OnSelectionChangeListener}, which will notify when a tab item is focused.
     *
     * @param l
     */
    public void setOnSelectoinChangeListener(OnSelectionChangeListener l) {
        this.selectionListener = l;
    }

    @Override
    public void setVisibility(int visibility) {
        // Animates only on an actual change, starting the animation before the superclass applies
        // the new visibility.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                animateVisibility(true);
            } else {
                // invisible
                animateVisibility(false);
            }

            super.setVisibility(visibility);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Selected here means the item's image selected state. Such an item takes over the
        // selection before it joins the bar: the old item is unfocused with the relay muted, a
        // missing id is generated so NO_ID is never recorded, and the new id is stored and
        // reported.
        if (child instanceof BottomBarItem) {
            final BottomBarItem item = (BottomBarItem) child;
            if (item.isSelected()) {
                suppressSelection = true;
                if (selectedId != -1) {
                    setItemFocused(selectedId, false);
                }
                suppressSelection = false;
                if (item.getId() == NO_ID) {
                    item.setId(View.generateViewId());
                }
                setFocusedId(item.getId());
            }
        }

        super.addView(child, index, params);
    }

    public BottomBarItem getItemById(int id) {
        BottomBarItem item = null;

        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null && v instanceof BottomBarItem && v.getId() == id) {
                item = (BottomBarItem) v;
                break;
            }
        }

        return item;
    }

    public void removeItemById(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v != null && v instanceof BottomBarItem && v.getId() == id) {
                removeViewAt(i);
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest visible child with margins, plus the side insets, at least the
        // suggested minimum; height is barHeight whatever the children measure. Example: children
        // 120 and 90 px wide with 8 px margins each side give 136 before insets.
        final int count = getChildCount();

        leftSpace = 0;
        rightSpace = 0;

        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                int childWidth = child.getMeasuredWidth() + lp.leftMargin;

                maxWidth = Math.max(maxWidth, childWidth + lp.rightMargin);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }

        maxWidth += leftSpace + rightSpace;
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        maxWidth = resolveSizeAndState(maxWidth, widthMeasureSpec, childState);
        maxHeight = resolveSizeAndState(barHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT);

        setMeasuredDimension(maxWidth, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Splits the width between paddings and insets evenly among visible children and centers
        // each child in its slot minus margins. Example: 1080 px wide, no padding or insets and 4
        // visible children give 270 px slots, so the third visible child's slot runs from 540 to
        // 810.
        final int count = getChildCount();

        // Get the available width of the whole layout.
        final int startX = getPaddingLeft() + leftSpace;
        final int endX = r - l - getPaddingRight() - rightSpace;

        int visibleChildCount = 0;
        for (int i = 0; i < count; i++) {
            final View v = getChildAt(i);
            if (v.getVisibility() != View.GONE) {
                visibleChildCount++;
            }
        }

        // Calculate width for one item.
        int itemWidth = 0;
        if (visibleChildCount > 0) {
            // Integer division drops the remainder, leaving fewer than visibleChildCount pixels
            // unused at the right.
            itemWidth = (endX - startX) / visibleChildCount;
        }

        int currWidth = 0;
        if (visibleChildCount > 0) {
            // Touch slots split the full width, ignoring padding and insets, so with padding they
            // differ slightly from the drawn slots.
            currWidth = (r - l) / visibleChildCount;
        }

        final int childTop = getPaddingTop() + dividerHeight;
        final int childHeight = b - t - getPaddingBottom() + dividerHeight;

        int j = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Each rectangle is reset first so a GONE child keeps an empty one that contains no
            // point and is never hit in indexAt.
            Rect bounds = itemBounds.get(i);
            bounds.set(0, 0, 0, 0);

            if (child.getVisibility() != View.GONE) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                tabRect.left = startX + j * itemWidth + lp.leftMargin;
                tabRect.right = startX + (j + 1) * itemWidth - lp.rightMargin;
                tabRect.top = childTop + lp.topMargin;
                tabRect.bottom = childHeight - lp.bottomMargin;

                // Bounds are local to the bar, matching the coordinates indexAt tests.
                bounds.set(j * currWidth, 0, (j + 1) * currWidth, b - t);

                Gravity.apply(Gravity.CENTER, width, height, tabRect, gravityRect);

                child.layout(gravityRect.left, gravityRect.top, gravityRect.right, gravityRect.bottom);

                j++;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the divider is drawn here, over the background and beneath the children.
        drawDivider(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Once XML children are in place, every item gets the bar's color lists, replacing ones
        // from item attributes; an item selected during inflation is then refocused with the relay
        // muted and reported again.
        applyItemStyles();

        if (selectedId != -1) {
            suppressSelection = true;
            setItemFocused(selectedId, true);
            suppressSelection = false;
            setFocusedId(selectedId);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events over an item slot go only to that item's handleTouch with its bounds and always
        // return true; other points fall back to the superclass. A cancel, outside, or move
        // leaving the bar or entering the edge padding cancels the last press and reaches no
        // child.
        boolean dispatched = true;

        if (shouldCancelTouch(ev)) {
            cancelLastPress();
        } else {
            int index = indexAt(ev.getX(), ev.getY());

            View child = null;
            if (index != -1) {
                child = getChildAt(index);
            }

            if (child != null && child instanceof BottomBarItem) {
                // Sliding into another slot, or starting a new gesture on a different slot,
                // cancels the previous item's press so its up cannot focus it.
                if (index != lastTouchedIndex) {
                    cancelLastPress();
                }

                BottomBarItem item = (BottomBarItem) child;
                item.handleTouch(item, ev, itemBounds.get(index));

                lastTouchedIndex = index;
            } else {
                dispatched = super.dispatchTouchEvent(ev);
            }
        }
        return dispatched;
    }

    /**
     * Divider set on the top of tab bar
     *
     * @param drawable
     */
    public void setTopDivider(Drawable drawable) {
        // The new height moves where children sit and where the divider is drawn, taking effect at
        // the next layout and draw.
        this.divider = drawable;
        if (divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerHeight = 0;
        }
    }

    public void setAnimateVisibilityEnabled(boolean animateVisibility) {
        this.animateVisibility = animateVisibility;
    }

    /**
     * Applies to items added afterwards; items already added keep the listener they got in
     * onChildViewAdded.
     */
    protected void setChildOnSelectedChangeListener(BottomBarItem.OnSelectedListener l) {
        this.itemSelectedListener = l;
    }

    /**
     * Whether the click action should be canceled.
     *
     * @return
     */
    protected boolean shouldCancelTouch(MotionEvent ev) {
        // Only move, cancel and outside can cancel. A move cancels when it leaves the visible
        // rectangle or comes within touchPadding of either side. Example: 1080 px visible with
        // touchPadding 16, moves at x 10 or x 1070 cancel, x 500 does not.
        boolean cancelled = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                getLocalVisibleRect(visibleRect);

                int x = (int) ev.getX();
                int y = (int) ev.getY();

                if (!visibleRect.contains(x, y) ||
                        x < visibleRect.left + touchPadding || x > visibleRect.right - touchPadding) {
                    cancelled = true;
                } else {
                    cancelled = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                cancelled = true;
                break;
            default:
                cancelled = false;
                break;
        }
        return cancelled;
    }

    private void init2() {
        // The relay goes through super because this class's override only stores a delegate.
        setOrientation(LinearLayout.HORIZONTAL);

        hierarchyListener = new HierarchyChangeRelay();
        itemSelectedListener = new ItemSelectedRelay();

        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    private void setFocusedId(int resId) {
        selectedId = resId;
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(this, selectedId);
        }
    }

    private void setItemFocused(int resId, boolean focused) {
        View v = findViewById(resId);
        if (null != v && v instanceof BottomBarItem) {
            ((BottomBarItem) v).setFocused(focused);
        }
    }

    /**
     * The animation effect when tab bar is shown or hidden.
     *
     * @param visible
     */
    private void animateVisibility(final boolean visible) {
        // With the flag off, visibility changes apply at once; clearAnimation stops a running show
        // or hide first, and the platform medium duration replaces the resource's own.
        if (animateVisibility) {
            clearAnimation();
            Animation animation = null;
            if (visible) {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.zuikit_push_up_in);
            } else {
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.zuikit_push_down_out);
            }
            animation.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            startAnimation(animation);
        }
    }

    private void drawDivider(Canvas canvas) {
        if (divider != null) {
            divider.setBounds(getLeft(), 0, getRight(), dividerHeight);
            divider.draw(canvas);
        }
    }

    private void applyItemStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof BottomBarItem) {
                ((BottomBarItem) v).setTextColor(textColor);
                ((BottomBarItem) v).setTextDisabledColor(disabledTextColor);
            }
        }
    }

    /**
     * Get index of the child when the location happended on
     *
     * @param x the x position, relative to this view left edge
     * @param y the y position, relative to this view top edge
     * @return the index of the child, or -1 if out of range
     */
    private int indexAt(float x, float y) {
        // Returns the first slot holding the point; the index counts every child, so it can go
        // straight to getChildAt.
        int index = -1;
        for (int i = 0; i < itemBounds.size(); i++) {
            Rect bounds = itemBounds.get(i);
            if (bounds.contains((int) x, (int) y)) {
                index = i;
                break;
            }
        }
        return index;
    }

    // Cancels the press state of the last touched item.
    private void cancelLastPress() {
        if (lastTouchedIndex != -1) {
            View child = getChildAt(lastTouchedIndex);
            if (child != null && child instanceof BottomBarItem) {
                ((BottomBarItem) child).cancelPress();
            }
        }
    }

    /**
     * Reacts only while suppressSelection is false. A newly focused item makes it unfocus the old
     * one with the flag set, so that item's false callback is ignored, and then record the new id;
     * a false callback never changes selectedId.
     */
    private class ItemSelectedRelay implements BottomBarItem.OnSelectedListener {

        @Override
        public void onSelectedChanged(BottomBarItem item, boolean focused) {
            if (!suppressSelection) {
                suppressSelection = true;
                if (selectedId != -1 && selectedId != item.getId()) {
                    setItemFocused(selectedId, false);
                }

                suppressSelection = false;

                int resId = item.getId();
                if (focused) {
                    setFocusedId(resId);
                }
            }
        }
    }

    private class HierarchyChangeRelay implements ViewGroup.OnHierarchyChangeListener {

        /**
         * Delegation of hierarchy change event.
         */
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == BottomTabBar.this && child instanceof BottomBarItem) {
                int childId = child.getId();
                if (childId == NO_ID) {
                    childId = View.generateViewId();
                    child.setId(childId);
                }

                ((BottomBarItem) child).setOnSelectedListener(itemSelectedListener);

                // An item with the focused attribute becomes the selection; when several have it,
                // the last one added wins.
                if (child.isFocused()) {
                    setFocusedId(childId);
                }
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }

            // Added for every child, of any type, so itemBounds indexes line up with child
            // indexes.
            Rect bounds = new Rect();
            itemBounds.add(bounds);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == BottomTabBar.this && child instanceof BottomBarItem) {
                ((BottomBarItem) child).setOnSelectedListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }

            // Drops the last rectangle whichever child left; onLayout resets and refills every
            // rectangle by child index, so only the list length has to match.
            if (itemBounds.size() > 0) {
                itemBounds.remove(itemBounds.size() - 1);
            }
        }

    }
}
