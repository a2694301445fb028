/*
 * Lays out BottomBarItem children in a horizontal bar of equal-width slots between side insets,
 * and keeps a single selected item id. Items report selection changes through
 * SelectedStateTracker, which deselects the previous item, records the new id and notifies the
 * OnSelectionChangeListener. setSelection and key presses take the same path from outside. The
 * hierarchy listener gives each new item an id and a selection listener, and it keeps one hit rect
 * per child in mChildrenRectList. onLayout fills those rects, and dispatchTouchEvent uses them to
 * route touches to the item under the finger. The bar also draws a top divider and animates
 * visibility changes.
 */
package zui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import zui.platform.R;
import zui.util.CommonUtils;

/**
 * 此控件为tabbar容器，实际内容提供者为Zui自定义的BottomBarItem(在此之前请阅读该类注释)<br/>
 */
public class BottomTabBar extends LinearLayout {
    private static final String TAG = "BottomTabBar";
    private static final boolean DEBUG = false;

    /**
     * Marks that no item is selected; passing it to setSelection clears the selection.
     */
    public static final int INVALID_ID = -1;

    /**
     * Marks that no child is under the current touch.
     */
    private static final int INVALID_INDEX = -1;



    /**
     * Id of the selected item, or INVALID_ID when none is selected.
     */
    private int mFocusedId = INVALID_ID;

    /**
     * Set while this bar changes an item's focused state itself, so that any onSelected callback
     * raised meanwhile returns early in SelectedStateTracker.
     */
    private boolean mProtectFromSelectedChange = false;

    /**
     * Width reserved at the left edge. It is reset to zero at the start of each measure pass, and
     * onLayout moves the slot area right by this amount.
     */
    protected int mLeftWidth;

    /**
     * Width reserved at the right edge; onLayout ends the slot area this far before the right
     * edge.
     */
    protected int mRightWidth;

    protected OnSelectionChangeListener mOnSelectionChangeListener;

    /**
     * Holds one hit rect per child, matched to children by index. onLayout refills every rect, and
     * a rect stays empty for a GONE child, so that child gets no touch area.
     */
    protected List<Rect> mChildrenRectList = new ArrayList<Rect>();

    /**
     * Listener given to each item when it is added; replacing it later only affects items added
     * afterwards.
     */
    private BottomBarItem.OnSelectedListener mChildOnSelectedChangeListener;

    private PassThroughHierarchyChangeListener mPassThroughListener;

    /**
     * Index of the child that last received a touch, so its touch can be cancelled when the finger
     * moves to another item or leaves the bar.
     */
    private int mTouchedChildIndex = INVALID_INDEX;

    protected final Rect mBorderRect = new Rect();

    /**
     * Fixed bar height from android:height; -1 when unset, in which case the measured height is
     * used.
     */
    private int mBarHeight;

    /**
     * Extra inset at each horizontal edge; a move inside it counts as leaving the touch area.
     */
    private int mHorizontalTouchPadding;

    /**
     * Horizontal inset on each side of the slot area. init replaces the styled value with a
     * dimension chosen by mIsHorizontal, and orientation changes replace it again.
     */
    private int mBarHPadding = 0;

    private boolean mIsHorizontal;

    private boolean mEnabledAnim = true;

    private Drawable mDivider;

    private Drawable mPadDivider;

    /**
     * Intrinsic height of the top divider, or 0 without one; children are laid out below it.
     */
    protected int mDividerHeight = 0;

    protected final Rect mTmpContainerRect = new Rect();

    protected final Rect mTmpChildRect = new Rect();

    private ColorStateList mItemTextColor;

    private int mItemTextDisabledColor;


    public BottomTabBar(Context context) {
        this(context,null);
    }

    /**
     * Uses the theme's bottomTabBarStyle attribute as the default style.
     */
    public BottomTabBar(Context context, AttributeSet attrs) {

        this(context, attrs, R.attr.bottomTabBarStyle);
    }

    public BottomTabBar(Context context, AttributeSet attrs, int defStyle) {
        this(context,attrs,defStyle,0);
    }


    public BottomTabBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomTabBar, defStyle, defStyleRes);

        // Background comes from android:colorBackground, falling back to the bar's own background
        // color resource.
        setBackgroundColor(a.getColor(R.styleable.BottomTabBar_android_colorBackground, getResources().getColor(R.color.bottom_tabbar_background)));

        mDivider = a.getDrawable(R.styleable.BottomTabBar_android_divider);
        mPadDivider = getResources().getDrawable(R.drawable.bottom_toolbar_divider);
        // The divider comes from the style; failing that, pad products get the pad divider, and
        // other products get none.
        if (mDivider != null) {
            setTopDivider(mDivider);
        } else if(CommonUtils.isPadProduct()){
            setTopDivider(mPadDivider);
        }

        mItemTextColor = a.getColorStateList(R.styleable.BottomTabBar_android_textColor);
        if (mItemTextColor == null) {
            mItemTextColor = getResources().getColorStateList(R.color.bottom_tabbar_text_color);
        }

        // The default of -1 means no fixed height, because onMeasure only applies positive values.
        mBarHeight = a.getDimensionPixelSize(R.styleable.BottomTabBar_android_height, -1);

        mHorizontalTouchPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_horizontal_touchPadding);
        mBarHPadding = a.getDimensionPixelSize(R.styleable.BottomTabBar_android_layout_margin,0);

        a.recycle();

        // isHorizontal is read from the Zui theme attributes, not from the bar's own styleable.
        a = context.obtainStyledAttributes(attrs, R.styleable.Theme_Zui, defStyle, 0);
        mIsHorizontal = a.getBoolean(R.styleable.Theme_Zui_isHorizontal, false);
        a.recycle();

        mItemTextDisabledColor = getResources().getColor(R.color.bottom_tabbar_item_text_disabled);

        // Must run after the attributes are read, because initBarHPadding depends on
        // mIsHorizontal.
        init();
    }

    private void init(){
        initBarHPadding();
        setOrientation(HORIZONTAL);
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        mChildOnSelectedChangeListener = new SelectedStateTracker();
        // Calls the super method because this class's own override only stores a caller's listener
        // inside the wrapper.
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }

    private void initBarHPadding(){
        if(mIsHorizontal){
            mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        }else{
            mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }

    }

    /***
     * 处理子节点焦点改变的监听，当子节点中某一选项焦点改变，其余选项则失去焦点
     */
    private class SelectedStateTracker implements BottomBarItem.OnSelectedListener {

        /**
         * A previously selected item with a different id is deselected under the guard. Only a
         * selection (isSelected true) records the new id and notifies, so deselecting the current
         * item leaves mFocusedId unchanged. Example: item 7 is selected and item 9 reports
         * selected; item 7 gets setFocused(false), mFocusedId becomes 9, and the listener receives
         * 9.
         */
        @Override
        public void onSelected(BottomBarItem child, boolean isSelected) {
            // Ignores callbacks caused by this bar's own setFocused calls, which would otherwise
            // re-enter this method.
            if (mProtectFromSelectedChange) {
                return;
            }

            mProtectFromSelectedChange = true;
            if (mFocusedId != INVALID_ID && mFocusedId != child.getId()) {
                setFocusedStateForView(mFocusedId, false);
            }
            mProtectFromSelectedChange = false;

            int id = child.getId();
            if (isSelected) {
                setFocusedId(id);
            }
        }

    }


    /**
     * Notifies on every call, even when the id has not changed; onFinishInflate relies on this to
     * report the restored selection.
     */
    private void setFocusedId(int id) {
        mFocusedId = id;
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChanged(this, id);
        }
    }

    private void setFocusedStateForView(int id, boolean isFocused) {
        // findViewById searches the whole subtree, not only direct children; an id that does not
        // belong to a BottomBarItem is ignored.
        View view = findViewById(id);
        if (view != null && view instanceof BottomBarItem) {
            ((BottomBarItem) view).setFocused(isFocused);
        }
    }

    /**
     * Does the bar's own bookkeeping for each added or removed child, then forwards the event to
     * the listener set through setOnHierarchyChangeListener.
     */
    private class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct BottomBarItem children get an id and the selection listener; the id is
            // needed because selection is tracked by id.
            if (parent == BottomTabBar.this && child instanceof BottomBarItem) {
                int id = child.getId();
                if (id == View.NO_ID) {
                    id = View.generateViewId();
                    child.setId(id);
                }

                ((BottomBarItem) child).setOnSelectedListener(mChildOnSelectedChangeListener);

                // A child that is already focused when added becomes the current selection.
                if (child.isFocused()) {
                    setFocusedId(id);
                }
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }

            // A rect is appended for every added child of any type, so the list length matches
            // getChildAt indices; the contents do not matter because onLayout rewrites every rect.
            Rect rect = new Rect();
            mChildrenRectList.add(rect);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == BottomTabBar.this && child instanceof BottomBarItem) {
                ((BottomBarItem) child).setOnSelectedListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }

            // Drops the last rect rather than the removed child's; this is enough because only the
            // count has to match, and the next layout refills the rects by index.
            if(mChildrenRectList.size() > 0){
                mChildrenRectList.remove(mChildrenRectList.size()-1);
            }

        }


    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Colors reach only the items present at this point; items added later keep their own
        // colors.
        updateItemsTextColor();

        // Restore the focused state of the selected child, if any
        if (mFocusedId != INVALID_ID) {
            mProtectFromSelectedChange = true;
            setFocusedStateForView(mFocusedId, true);
            mProtectFromSelectedChange = false;
            setFocusedId(mFocusedId);
        }
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Children handle the event first, and their result is returned; the selection step below
        // is extra.
        boolean handled = super.dispatchKeyEvent(e);
        if (e.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||keyCode == KeyEvent.KEYCODE_SPACE ||
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                View v = findFocus();
                if (v != null) {
                    int id = v.getId();
                    //焦点在item容器上时，取其所属item的id用于setSelection
                    if(id == R.id.bottombar_item_container){
                        id = ((View)v.getParent()).getId();
                    }
                    setSelection(id);
                }
            }
        }
        return handled;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The bar routes touches itself, using the hit rects instead of child bounds. A cancel, an
        // outside event, or a move out of the touch area cancels the last item's touch and
        // consumes the event.
        if (isMovingOutTouchArea(ev)) {
            cancelLastItemTouch();
            return true;
        }
        // Touch coordinates are local to the bar, the same space the hit rects are stored in.
        int i = getTouchedChildIndex(ev.getX(),ev.getY());
        View view = null;
        if(i != INVALID_INDEX){
            view = getChildAt(i);
        }

        if(view != null && view instanceof BottomBarItem){
            // When the finger slides to a different item, the previous item's touch is cancelled
            // before the new item sees the event.
            if(i != mTouchedChildIndex){
                cancelLastItemTouch();
            }
            ((BottomBarItem)view).handleTouchEvent(view, ev, mChildrenRectList.get(i));

            mTouchedChildIndex = i;
            return true;
        }
        // Points that fall in no rect, or on a child that is not an item, get normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A move counts as leaving when it falls outside the visible rect or within
     * mHorizontalTouchPadding + mBarHPadding of either side. Example: with a visible span of 0 to
     * 1080, a padding of 20 and an inset of 40, a move at x 50 is out because 50 < 60. Down and up
     * events never count.
     */
    protected boolean isMovingOutTouchArea(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            getLocalVisibleRect(mBorderRect);
            int curMovingX = (int) ev.getX();
            if (!mBorderRect.contains(curMovingX, (int) ev.getY())
                    || (curMovingX < mBorderRect.left + mHorizontalTouchPadding + mBarHPadding)
                    || (curMovingX > mBorderRect.right - mHorizontalTouchPadding - mBarHPadding)) {
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }

        return false;
    }



    /**
     * Returns the first rect containing the point after truncating the floats; an empty rect for a
     * GONE child contains nothing.
     */
    private int getTouchedChildIndex(float x ,float y){
        int i = 0;
        for(i = 0;i < mChildrenRectList.size() ; i++){
            if(mChildrenRectList.get(i).contains((int)x,(int)y)){

                return i;
            }
        }
        return INVALID_INDEX;
    }

    private void cancelLastItemTouch() {
        if (mTouchedChildIndex != INVALID_INDEX) {
            // The stored index can point past the current children; getChildAt then returns null,
            // which the check below skips.
            View view = getChildAt(mTouchedChildIndex);
            if (view != null && view instanceof BottomBarItem) {
                ((BottomBarItem) view).cancelTouch();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses the tab bar margin and other orientations use the toolbar margin. Only
        // invalidate is called, so slots and hit rects take the new inset at the next layout pass.
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tab_bar_margin_horizontal);
        }else{
            mBarHPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_tool_bar_horizontal_margin);
        }
        invalidate();
    }


    /**
     * Set a listener that will be invoked when the bottombar selection changes.
     * @param listener the listener to notify
     */
    public void setOnSelectoinChangeListener(OnSelectionChangeListener listener) {
        // Holds a single listener; a new call replaces it, and null removes it.
        mOnSelectionChangeListener = listener;
    }

    public interface OnSelectionChangeListener {

        /**
         * id is INVALID_ID when the selection has been cleared.
         */
        void onSelectionChanged(BottomTabBar bottomTabBar,int id);
    }


    /**
     * Sets the currently selected item to the specified selection.
     * @param id the ID of the item to select
     */
    public void setSelection(int id) {
        // Reselecting the current id returns without notifying. INVALID_ID always passes this
        // check, so each clear notifies again.
        if (id != INVALID_ID && id == mFocusedId) {
            return;
        }

        if(mFocusedId != INVALID_ID){
            setFocusedStateForView(mFocusedId, false);
        }

        if(id != INVALID_ID)
            setFocusedStateForView(id, true);

        // Notifies even if no item with this id exists.
        setFocusedId(id);

    }

    public void clearSelection() {
        // Deselects the current item and reports INVALID_ID to the listener.
        setSelection(INVALID_ID);
    }


    public int getSelectedItemId() {
        return mFocusedId;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Replaces LinearLayout's drawing, so only the top divider is drawn here.
        drawDivider(canvas);
    }

    private void drawDivider(Canvas canvas) {
        if (mDivider != null) {
            // Bounds use getLeft and getRight, the bar's position in its parent, with the divider
            // across the top mDividerHeight pixels.
            mDivider.setBounds(this.getLeft(), 0, this.getRight(), mDividerHeight);
            mDivider.draw(canvas);
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int count = getChildCount();

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int width = r - l;
        final int realWidth = width - paddingRight;
        final int layoutLeft = paddingLeft + mLeftWidth + mBarHPadding;
        final int layoutRight = realWidth - mRightWidth - mBarHPadding;
        int viewLength = layoutRight - layoutLeft;

        int itemTempLeft = layoutLeft;

        int visibleCount = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                ++visibleCount;
            }
        }

        int childWidthInterval = 0;
        if (visibleCount > 0) {
            // Integer division leaves any remainder unused at the right end of the span.
            childWidthInterval = viewLength / visibleCount;
        }

        int rectInterval = 0;
        if (visibleCount > 0) {
            rectInterval = (width - 2 * mBarHPadding) / visibleCount;
        }

        int childIndex = 0;
        int rectIndex = 0;

        // Both the top and the bottom are moved down by the divider height, so children sit below
        // the divider.
        final int childTop = mDividerHeight + getPaddingTop();
        final int childBottom = mDividerHeight + b - t - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Requires a rect for every child index; resetting it first leaves GONE children with
            // an empty rect.
            final Rect childRect = mChildrenRectList.get(i);
            childRect.set(0, 0, 0, 0);
            if (child.getVisibility() != GONE) {
                ++childIndex;

                final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                mTmpContainerRect.left = itemTempLeft + childWidthInterval * (childIndex - 1) + lp.leftMargin;
                mTmpContainerRect.right = itemTempLeft + childWidthInterval * childIndex - lp.rightMargin;
                mTmpContainerRect.top = childTop + lp.topMargin;
                mTmpContainerRect.bottom = childBottom - lp.bottomMargin;

                // Hit rects split the full width minus the bar padding on both sides evenly,
                // ignoring mLeftWidth, mRightWidth and margins, so touch areas can be wider than
                // the laid-out slots. Example: width 1080, mBarHPadding 40, 4 visible children
                // gives rectInterval 250, and the second rect spans 290 to 540, in the bar's own
                // coordinates as the touches are.
                childRect.set(mBarHPadding + rectIndex * rectInterval, 0, mBarHPadding + rectInterval * (rectIndex + 1),
                        b - t);
                // Centers the measured child in its slot; a child wider than the slot extends
                // equally past both sides.
                Gravity.apply(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, childWidth, childHeight, mTmpContainerRect,
                        mTmpChildRect);
                child.layout(mTmpChildRect.left, mTmpChildRect.top, mTmpChildRect.right, mTmpChildRect.bottom);
                ++rectIndex;
            }
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int count = getChildCount();
        int measuredHeight = 0;
        int measuredWidth = 0;

        int childState = 0;

        mLeftWidth = 0;
        mRightWidth = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                measuredWidth = Math.max(measuredWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin      );
                measuredHeight += mDividerHeight;
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        // Both widths were reset to zero above, so this adds nothing unless they change during the
        // loop.
        measuredWidth += mLeftWidth + mRightWidth;

        measuredHeight = Math.max(measuredHeight, getSuggestedMinimumHeight());
        if(mBarHeight > 0){
            measuredHeight = mBarHeight;
        }

        measuredWidth = Math.max(measuredWidth, getSuggestedMinimumWidth());

        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, childState),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

    }

    /**
     * 更新bottombaritem的文本颜色
     */
    private void updateItemsTextColor() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof BottomBarItem) {
                BottomBarItem tabItem = ((BottomBarItem) view);
                tabItem.setTextColor(mItemTextColor);
                tabItem.setTextDisabledColor(mItemTextDisabledColor);
            }
        }
    }

    /**
     * Only items added after this call use the new listener; those items then no longer get the
     * default tracker's deselection of the previous item.
     */
    protected void setChildOnSelectedChangeListener(BottomBarItem.OnSelectedListener listener) {
        mChildOnSelectedChangeListener = listener;
    }

    //addview的时候传入tabbar的item，进行相应操作
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so an item that arrives selected takes the selection before
        // the hierarchy listener sees it. Its id is generated early so it can be stored, and any
        // earlier item is deselected under the guard.
        if (child instanceof BottomBarItem) {
            BottomBarItem tabItem = (BottomBarItem) child;
            if (tabItem.isSelected()) {
                if (tabItem.getId() == View.NO_ID) {
                    tabItem.setId(View.generateViewId());
                }
                mProtectFromSelectedChange = true;
                if (mFocusedId != INVALID_ID) {
                    setFocusedStateForView(mFocusedId, false);
                }
                mProtectFromSelectedChange = false;

                setFocusedId(tabItem.getId());
            }
        }

        super.addView(child, index, params);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // Stores the caller's listener inside the wrapper so the bar's own bookkeeping keeps
        // running; null removes only the caller's listener.
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    /**
     * 锁定或解锁bottom bar。
     *
     */
    public void lockTabBar(boolean lock) {
        // Locking calls enableSelect(false) on every direct BottomBarItem child; other children
        // are left alone.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof BottomBarItem) {
                ((BottomBarItem) view).enableSelect(!lock);
            }
        }
    }

    public BottomBarItem findItemById(int id) {
        // Searches only direct children, unlike findViewById; returns null when no item has the
        // id.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof BottomBarItem && view.getId() == id) {
                return (BottomBarItem) view;
            }
        }
        return null;
    }

    public void removeItemById(int id) {
        // Removes only the first matching direct child; the hierarchy listener then drops one hit
        // rect.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view != null && view instanceof BottomBarItem && view.getId() == id) {
                removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public void setVisibility(int v){
        // Animates only on a real change, and starts the animation before the visibility changes;
        // INVISIBLE and GONE both play the push-down animation.
        if(getVisibility() != v){
            if(v == VISIBLE){
                activateAnimation(true);
            } else {
                activateAnimation(false);
            }

            super.setVisibility(v);
        }
    }

    private void activateAnimation(boolean show){
        if(!mEnabledAnim) return;

        // Clears any running animation first; the platform's medium animation time replaces the
        // duration from the animation resource.
        clearAnimation();
        Animation anim = null;
        if(show){
            anim = AnimationUtils.loadAnimation(getContext(),R.anim.push_up_in);
        }else{
            anim = AnimationUtils.loadAnimation(getContext(),R.anim.push_down_out);
        }
        anim.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
        startAnimation(anim);
    }

    public void enablePushAnimation(boolean enable){
        // When disabled, visibility changes take effect with no animation.
        this.mEnabledAnim = enable;
    }

    public void setTopDivider(Drawable divider) {
        mDivider = divider;
        if (mDivider != null) {
            // The divider height changes here but no layout is requested; the new height is used
            // at the next measure and layout.
            mDividerHeight = mDivider.getIntrinsicHeight();
        } else {
            mDividerHeight = 0;
        }
    }
}
