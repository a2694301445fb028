/*
 * Extends an expandable list so that a vertical pull past either end can stretch the edge item
 * views, and a release eases them back. onScroll records the first and end visible positions and
 * clears pendingDirection. onTouchEvent follows the active pointer across multi-touch and passes
 * each move to a pluggable TouchHandler. When an over-scroll direction is pending or set, each
 * move calls performOverScroll with the distance dragged since startY plus the offset carried over
 * from earlier pointers. On up or cancel, recoverOverScroll animates the children back to
 * itemHeight, which is the first child's height captured at the first touch.
 */
package com.syteza.filemanager.latest.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;

public class LcgExpandListView extends ExpandableListView implements AbsListView.OnScrollListener{

    /**
     * Keeps the result of the last vertical drag seen; track returns whether the event was usable
     * as one.
     */
    protected abstract static class ScrollTracker {

        /**
         * The view's translationY at the time of the last accepted drag.
         */
        public float translationY;

        /**
         * Vertical pixels moved between the oldest batched sample and the current position of
         * pointer 0.
         */
        public float deltaY;

        public boolean draggingDown;

        protected abstract boolean track(View view, MotionEvent event);
    }

    protected static class Lock2 {

    }

    /**
     * Compares pointer 0 with the oldest historical sample in a batched move. Example: y going
     * from 100 to 112 while x goes from 50 to 53 gives dragY 12 and dragX 3, so it records deltaY
     * 12 and draggingDown true.
     */
    protected static class VerticalScrollTracker extends ScrollTracker {

        @Override
        public boolean track(View view, MotionEvent event) {
            // An event with no batched history, such as ACTION_DOWN, has no earlier sample to
            // subtract, and the fields keep their old values.
            if (event.getHistorySize() == 0) {
                return false;
            }

            var dragY = event.getY(0) - event.getHistoricalY(0, 0);
            var dragX = event.getX(0) - event.getHistoricalX(0, 0);

            // Mostly horizontal drags are rejected and leave the fields untouched; a tie counts as
            // vertical because the test is strict.
            if (Math.abs(dragX) > Math.abs(dragY)) {
                return false;
            }

            translationY = view.getTranslationY();
            deltaY = dragY;
            draggingDown = (dragY > 0);
            return true;
        }
    }

    /**
     * onTouchEvent calls handle on each move and intercept on up or cancel, and it ignores both
     * return values.
     */
    protected interface TouchHandler {

        boolean intercept(MotionEvent event);

        boolean handle(MotionEvent event);
    }

    /**
     * Non-static, so its constructor calls the list's createTracker and a subclass can supply its
     * own tracker.
     */
    protected class DefaultTouchHandler implements TouchHandler {

        final ScrollTracker tracker;

        public DefaultTouchHandler() {
            tracker = createTracker();
        }

        @Override
        public boolean intercept(MotionEvent event) {
            return false;
        }

        @Override
        public boolean handle(MotionEvent event) {
            var view = getView();
            // The result of track is dropped; the tracker fields change only for drags it accepts
            // as vertical.
            tracker.track(view, event);
            return false;
        }
    }

    protected final Lock2 lock = new Lock2();

    /**
     * Adapter position under the finger, -1 when the finger is not over an item.
     */
    private int touchedPosition;

    private boolean overScrolling;

    private boolean touchMoved;

    /**
     * Distance in pixels the finger must move from the down point before touchMoved turns true.
     */
    private int touchSlop;

    private boolean editMode = false;

    private boolean enabled;

    private int firstVisibleItem;

    /**
     * Down point of the current gesture, reset to -1 when the gesture ends.
     */
    private int downX = -1;

    private int downY = -1;

    private int lastX = -1;

    private int lastY = -1;

    /**
     * First visible position plus the visible count from the last onScroll, which is one past the
     * last visible item.
     */
    private int lastVisibleEnd;

    /**
     * Direction bitmask copied into overScrollDirection on the next move; bit 1 means top and bit
     * 2 means bottom, matching the masks in performOverScroll.
     */
    private int pendingDirection = 0;

    /**
     * Base height for stretching and recovery, -1 until the first touch finds a child.
     */
    private int itemHeight = -1;

    /**
     * Y baseline of the current over-scroll drag; the delta passed to performOverScroll is
     * measured from here.
     */
    private int startY = -1;

    /**
     * Last y that triggered performOverScroll, used both to skip repeated moves at the same y and
     * to carry distance across pointer changes.
     */
    private int prevY = -1;

    private int overScrollDirection = 0;

    /**
     * Distance dragged by earlier pointers in this gesture, added to the current delta so a finger
     * switch does not make the heights jump.
     */
    private int overScrollOffset = 0;


    private int activePointerId = -1;

    /**
     * True while a stretch is in effect, which makes the release start recoverOverScroll.
     */
    private boolean overScrollActive = false;

    /**
     * Number of consecutive onScroll calls that reported the same first visible item
     * (sameFirstCount) or the same end (sameEndCount).
     */
    private int sameFirstCount = 1;

    private int sameEndCount = 1;

    private int scrollState;

    private ValueAnimator recoverAnimator = null;


    private ArrayList<View> topItems = new ArrayList<View>();

    private ArrayList<View> bottomItems = new ArrayList<View>();

    protected TouchHandler touchHandler;

    protected DefaultTouchHandler defaultTouchHandler;

    /**
     * Extra height of each child above itemHeight, captured when recovery starts and read by the
     * animator on each frame.
     */
    final ArrayList<Integer> savedHeights = new ArrayList<Integer>();


    /**
     * Called from every constructor. AbsListView keeps only one scroll listener, so setting
     * another one elsewhere replaces this one and stops the onScroll bookkeeping.
     */
    private void init(Context context) {
        this.touchedPosition = -1;
        this.enabled = true;
        this.overScrolling = false;
        this.touchMoved = false;
        var configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        setOnScrollListener(this);
        initHandlers();
    }

    private void initHandlers() {
        touchHandler = defaultTouchHandler = new DefaultTouchHandler();
    }


    /**
     * Used on ACTION_POINTER_UP. If the lifted pointer is the active one, control passes to the
     * other of the first two indices; for example, lifting index 0 hands over to the pointer at
     * index 1.
     */
    private void updateActivePointer(MotionEvent ev) {
        // The masked and shifted action gives the index of the pointer that went up.
        final int actionIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(actionIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    // Stretches the edge items with a damped (atan) height while the list is pulled past its ends.
    private boolean performOverScroll(int deltaY) {
        AppLogger.info("LastExpandListView", "performOverScroll :: deltaY = " + deltaY
                + ", mOverScrollDirection = " + overScrollDirection);

        // With no children there is nothing to stretch, and the direction state is left unchanged.
        if (getChildCount() <= 0) {
            return false;
        }

        boolean changed = false;
        int numItems = getAdapter().getCount();
        AppLogger.debug("LastExpandListView", "performOverScroll :: numItems = " + numItems);
        int topDirection = overScrollDirection & 1;
        int bottomDirection = overScrollDirection & 2;
        AppLogger.debug("LastExpandListView", "performOverScroll :: deltaY = " + deltaY);
        AppLogger.debug("LastExpandListView", "performOverScroll :: topDirection = " + topDirection);
        AppLogger.debug("LastExpandListView", "performOverScroll :: bottomDirection = " + bottomDirection);

        // A top over-scroll pulled downward. Example: for deltaY 300, extraOffset is
        // atan(0.15)*8000, about 1191. The first item divides by 80 and grows 14 px, and the
        // second divides by 160 and grows 7 px. atan caps the first item's growth near 157 px.
        if ((topDirection > 0) && (deltaY > 0)) {
            AppLogger.debug("LastExpandListView", "performOverScroll :: setSelection first item");
            changed = true;
            int idx = 1;
            for (var c : topItems) {
                int extraOffset = (int) (Math.atan(deltaY / 2000.0) * 8000.0);
                int factor = (1 << (idx / 1)) * 40;
                int newHeight = itemHeight + extraOffset / factor;
                c.setLayoutParams(new AbsListView.LayoutParams(c.getWidth(), newHeight));
                idx++;
            }

            // Keeps the list pinned to the top while the heights grow.
            this.setSelection(0);
        }

        if ((bottomDirection > 0) && (deltaY < 0)) {
            AppLogger.debug("LastExpandListView", "performOverScroll :: setSelection last item");
            changed = true;

            int idx = 1;
            int remain = numItems % 1;
            if (remain > 0) {
                idx = 1 - remain + 1;
            }

            // Bottom items are stretched only when the adapter has more than five entries, but the
            // list is pinned to the last position either way.
            if (numItems > 5) {
                for (var c : bottomItems) {
                    int extraOffset = (int) (Math.atan(-deltaY / 2000.0) * 8000.0);
                    int factor = (1 << (idx / 1)) * 40;
                    int newHeight = itemHeight + extraOffset / factor;
                    c.setLayoutParams(new AbsListView.LayoutParams(c.getWidth(), newHeight));
                    idx++;
                }
            }

            this.setSelection(numItems - 1);
        }

        // Pushing back against the active edge ends the over-scroll: direction, offset and the
        // active flag are cleared, so the release does not animate. Otherwise the stretch is
        // marked active for recovery.
        if (((topDirection != 0) && (deltaY < 0)) || ((bottomDirection != 0) && (deltaY > 0))) {
            AppLogger.debug("LastExpandListView", "3 mOverScrollDirection = 0; " + overScrollDirection + "  " + deltaY);
            overScrollDirection = 0;
            overScrollActive = false;
            overScrollOffset = 0;
        } else {
            overScrollActive = true;
        }

        return changed;
    }

    /**
     * The argument is the whole direction mask; any nonzero value starts recovery.
     */
    private void recoverOverScroll(int topDirection) {
        AppLogger.info("LastExpandListView", "recoverOverScroll :: direction = " + topDirection);

        if (getChildCount() <= 0) {
            return;
        }

        if (topDirection == 0) {
            return;
        }

        overScrollActive = false;

        // Example: a child 180 px tall with itemHeight 150 saves 30. At animated value 0.5 it is
        // 165 px, and at the end it is 150 px.
        savedHeights.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int diff = c.getHeight() - itemHeight;
            savedHeights.add(diff);
        }

        // The animator is built once and reused. Cancelling a running one fires onAnimationCancel,
        // which clears savedHeights just filled above, so the restarted run reads a savedDiff of 0
        // for each child.
        if (recoverAnimator != null) {
            if (recoverAnimator.isRunning()) {
                recoverAnimator.cancel();
            }
        } else {

            recoverAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            recoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    for (int i = 0; i < getChildCount(); i++) {
                        View c = getChildAt(i);
                        int savedDiff;
                        // Children laid out after the heights were saved fall back to a diff of 0,
                        // which means plain itemHeight.
                        if (i < savedHeights.size()) {
                            savedDiff = savedHeights.get(i);
                        } else {
                            savedDiff = 0;
                        }
                        // The animated value runs from 1 down to 0 over 200 ms, shrinking each
                        // saved extra to nothing.
                        int newHeight = itemHeight + (int)(savedDiff * value);
                        c.setLayoutParams(new AbsListView.LayoutParams(c.getWidth(), newHeight));
                    }
                }
            });
            recoverAnimator.setDuration(200);
            recoverAnimator.setInterpolator(new DecelerateInterpolator());
            recoverAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                    // Only a cancel empties these lists; a normal finish leaves topItems and
                    // bottomItems holding their views.
                    savedHeights.clear();
                    topItems.clear();
                    bottomItems.clear();
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
        }
        recoverAnimator.start();
    }

    /**
     * Overridable factory. It runs during the list's constructor through init, so an override sees
     * its own subclass fields still uninitialized.
     */
    protected ScrollTracker createTracker() {
        return new VerticalScrollTracker();
    }

    /**
     * The tracker reads translationY from this view.
     */
    public View getView() {
        return this;
    }


    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount) {
        // An empty adapter leaves the counters and end position at their previous values.
        if ((totalItemCount <= 0)) {
            return;
        }

        // A change of first visible item resets the run count to 1; each repeat of the same value
        // adds one.
        if (firstVisibleItem != this.firstVisibleItem) {
            sameFirstCount = 1;
            this.firstVisibleItem = firstVisibleItem;
        } else {
            sameFirstCount++;
        }

        int lastVisibleEnd = firstVisibleItem + visibleItemCount;
        if (lastVisibleEnd != this.lastVisibleEnd) {
            sameEndCount = 1;
            this.lastVisibleEnd = lastVisibleEnd;
        } else {
            sameEndCount++;
        }

        // Every scroll callback cancels a pending over-scroll direction.
        pendingDirection = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // These coordinates are for pointer 0 and only decide touchedPosition; moves use the
        // active pointer's coordinates below.
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        lastX = x;
        lastY = y;

        int position = pointToPosition(x, y);
        if (position == -1) {
            position = -1;
        }

        // itemHeight is captured once, from the first visible child, and serves as the base height
        // for every child in the stretch and recovery math.
        if ((itemHeight == -1) && (getChildAt(0) != null)) {
            itemHeight = getChildAt(0).getHeight();
            AppLogger.debug("LastExpandListView", "onTouchEvent :: mItemOriginalHeight = " + itemHeight);
        }

        boolean ret = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                touchedPosition = position;
                downX = x;
                downY = y;
                startY = y;
                AppLogger.debug("LastExpandListView", "onTouchEvent :: ACTION_DOWN :: mActivePointerId = " + activePointerId);
                break;

            // The new finger becomes active. Example: with startY 200 and prevY 320, the offset
            // grows by 120. The new finger at 500 becomes startY, so a move to 510 passes 130 to
            // performOverScroll.
            case MotionEvent.ACTION_POINTER_DOWN:
                final int actionIndexTemp = ev.getActionIndex();
                activePointerId = ev.getPointerId(actionIndexTemp);
                lastX = (int)ev.getX(actionIndexTemp);
                lastY = (int)ev.getY(actionIndexTemp);
                if (overScrollActive) {
                    overScrollOffset += prevY - startY;
                } else {
                    overScrollOffset = 0;
                }
                startY = (int)ev.getY(actionIndexTemp);
                AppLogger.debug("LastExpandListView", "onTouchEvent :: ACTION_POINTER_DOWN :: mOverScrollOffset = " + overScrollOffset);
                break;

            case MotionEvent.ACTION_MOVE:
                // In edit mode the touch handler is skipped, but the over-scroll handling below
                // still runs.
                if (!editMode) {
                    this.touchHandler.handle(ev);
                }

                // The active pointer may be missing from this event, and index 0 then takes over.
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    pointerIndex = 0;
                    activePointerId = ev.getPointerId(pointerIndex);
                }

                int x2 = (int)ev.getX(pointerIndex);
                int y2 = (int)ev.getY(pointerIndex);
                lastX = x2;
                lastY = y2;
                // Euclidean distance from the down point compared with the system touch slop.
                if (Math.sqrt((x2 - downX) * (x2 - downX) + (y2 - downY) * (y2 - downY)) > touchSlop) {
                    touchMoved = true;
                }

                // touchedPosition follows the item under pointer 0 as the finger moves.
                if (touchedPosition != position) {
                    touchedPosition = position;
                }

                if (!overScrolling) {
                    // A pending direction replaces the current one; with neither set, the baseline
                    // follows the finger so a later over-scroll starts from a delta of 0.
                    if ((pendingDirection != 0) || (overScrollDirection != 0)) {
                        if (pendingDirection != 0) {
                            overScrollDirection = pendingDirection;
                        }

                        int deltaY = y2 - startY;
                        // Moves that leave y unchanged since the last stretch do not recompute the
                        // heights.
                        if (y2 - prevY != 0) {
                            prevY = y2;
                            performOverScroll(deltaY + overScrollOffset);
                        }
                    } else {
                        startY = y2;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                updateActivePointer(ev);
                int pointerIndex3 = ev.findPointerIndex(activePointerId);
                // Falls back to index 0 when the active pointer is absent or its index is out of
                // range for this event.
                if (pointerIndex3 < 0 || ev.getPointerCount() <= pointerIndex3) {
                    pointerIndex3 = 0;
                    activePointerId = ev.getPointerId(pointerIndex3);
                }
                lastX = (int) ev.getX(pointerIndex3);
                lastY = (int) ev.getY(pointerIndex3);
                // Same carry-over as ACTION_POINTER_DOWN, with the remaining pointer becoming the
                // new baseline.
                if (overScrollActive) {
                    overScrollOffset += prevY - startY;
                } else {
                    overScrollOffset = 0;
                }
                startY = (int) ev.getY(pointerIndex3);
                AppLogger.debug("LastExpandListView", "onTouchEvent :: ACTION_POINTER_UP :: mActivePointerId = " + activePointerId);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!editMode) {
                    this.touchHandler.intercept(ev);
                }

                // An active stretch is eased back before the gesture state below is cleared.
                if (!overScrolling && overScrollActive) {
                    recoverOverScroll(overScrollDirection);
                }

                ret = overScrolling && touchMoved;
                // Clears all per-gesture state so the next ACTION_DOWN starts without a direction,
                // offset or active pointer.
                downX = -1;
                downY = -1;
                touchMoved = false;
                overScrolling = false;
                startY = -1;
                prevY = -1;
                overScrollDirection = 0;
                pendingDirection = 0;
                activePointerId = -1;
                overScrollOffset = 0;
                if (ret) {
                    return true;
                }
                break;
        }

        if (overScrolling) {
            return true;
        }

        // Events that stretched items still reach the normal expandable-list handling for
        // scrolling and clicks.
        return super.onTouchEvent(ev);
    }
    /**
     * Only gates the touch handler calls; over-scroll handling ignores this flag.
     */
    public void setmInEditMode(boolean inEditMode) {
        this.editMode = inEditMode;
    }

    public LcgExpandListView(Context context) {
        super(context);
        init(context);
    }

    public LcgExpandListView(Context context, AttributeSet attribute) {
        super(context, attribute);
        init(context);
    }

    public LcgExpandListView(Context context, AttributeSet attribute, int defStyle) {
        // Passes 0 as the default style resource.
        super(context, attribute, defStyle, 0);
        init(context);
    }
}
