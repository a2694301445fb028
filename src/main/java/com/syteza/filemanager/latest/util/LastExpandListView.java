/*
 * Adds rubber-band over-scroll to an ExpandableListView: rows near an edge are stretched while a
 * drag continues past that edge, and on release they animate back to their base height. onScroll,
 * registered on the list itself, counts how many times the first and last visible positions repeat
 * and clears pendingDirection. onTouchEvent follows the active pointer across multi-touch changes
 * and enables the SwipeRefreshLayout only at the very top. While an over-scroll direction is set,
 * it passes the drag distance to performOverScroll, and on release recoverOverScroll animates the
 * heights back. Unless edit mode is on, a pluggable TouchHandler also sees every move and release.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syteza.filemanager.cloud.view.SpinnerGroupRecyclerViewContainer;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;

public class LastExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private SpinnerGroupRecyclerViewContainer.ExtendScrollListener extendScrollListener;
    private int scrollState;
    /**
     * The first visible position from the latest onScroll with a non-empty adapter.
     */
    private int firstVisibleItem;
    /**
     * Despite its name, this holds firstVisibleItem plus visibleItemCount, the position just past
     * the last visible row.
     */
    private int lastFirstVisibleItem;
    /**
     * Distance in pixels a pointer must travel from its down point before the gesture counts as
     * moved.
     */
    private int touchSlop;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean inEditMode = false;
    /**
     * Counts consecutive onScroll callbacks that report the same first position (sameLastCount
     * does the same for the end position). Each starts at 1 and resets to 1 when its position
     * changes.
     */
    private int sameFirstCount = 1;
    private int sameLastCount = 1;

    /**
     * Adapter position under the pointer, or -1 when the pointer is not over a row.
     */
    private int touchedPosition = -1;
    /**
     * While true, onTouchEvent consumes every event without passing it to the list. It is cleared
     * on up or cancel.
     */
    private boolean overScrolling = false;
    private boolean moved = false;
    private boolean scrollable = true;

    // for swipe gesture, the starting position
    private int downX = -1;
    private int downY = -1;
    // for swipe gesture, the last moving position
    private int lastX = -1;
    private int lastY = -1;

    /**
     * Edge bits for the next move: 1 is the top edge and 2 is the bottom edge. The next move
     * copies a non-zero value into overScrollDirection, and every onScroll clears it.
     */
    private int pendingDirection = 0;
    /**
     * Height of the first child, read once on the first touch that finds a child. It is the base
     * for stretching and the target for recovery.
     */
    private int itemHeight = -1;
    /**
     * Y coordinate from which the current pointer's over-scroll distance is measured. It follows
     * the finger until over-scroll starts and is moved when pointers change.
     */
    private int overScrollAnchorY = -1;
    /**
     * Y coordinate of the last move that drove performOverScroll, so moves with no vertical change
     * are skipped.
     */
    private int lastOverScrollY = -1;
    private int overScrollDirection = 0;
    /**
     * Drag distance carried over from earlier pointers, so switching fingers continues the stretch
     * instead of restarting it.
     */
    private int overScrollOffset = 0;
    /**
     * Id of the pointer whose coordinates drive the gesture, or -1 when no gesture is in progress.
     */
    private int activePointerId = -1;
    /**
     * True while rows are stretched and need recovery on release.
     */
    private boolean overScrollActive = false;

    /**
     * Created on the first recovery and reused afterwards.
     */
    private ValueAnimator overScrollAnimator = null;
    private ArrayList<View> topChildViews = new ArrayList<View>();
    private ArrayList<View> bottomChildViews = new ArrayList<View>();

    private static final String TAG = "LastExpandListView";

    /**
     * Extra height of each visible child when recovery starts, index-aligned with getChildAt.
     */
    final ArrayList<Integer> childHeightOffsets = new ArrayList<Integer>();

    protected final EmptyState emptyState = new EmptyState();

    public LastExpandListView(Context context) {
        super(context);
        init(context);
    }

    public LastExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LastExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init(context);
    }

    public SpinnerGroupRecyclerViewContainer.ExtendScrollListener getExtendScrollListener() {
        return extendScrollListener;
    }

    public void setExtendScrollListener(
            SpinnerGroupRecyclerViewContainer.ExtendScrollListener extendScrollListener) {
        this.extendScrollListener = extendScrollListener;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setmInEditMode(boolean submitEdit) {
        this.inEditMode = submitEdit;
    }

    /**
     * Base gesture handler interface
     */
    protected interface TouchHandler {
        boolean onTouchUp(MotionEvent event);

        boolean onTouchMove(MotionEvent event);
    }

    /**
     * Default touch handler
     */
    protected class DefaultTouchHandler implements TouchHandler {

        final OverScrollHandler overScrollHandler;

        public DefaultTouchHandler() {
            overScrollHandler = createOverScrollHandler();
        }

        @Override
        public boolean onTouchUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            // Passes this list and the event to the over-scroll handler. The values the handler
            // records are not read elsewhere in this class.
            View target = getView();
            overScrollHandler.onOverScroll(target, event);
            return false;
        }
    }

    /**
     * Abstract over scroll handler class
     */
    protected abstract static class OverScrollHandler {
        public float startTranslation;
        public float offset;
        public boolean scrollingDown;

        protected abstract boolean onOverScroll(View view, MotionEvent event);
    }

    /**
     * Simple over scroll translation handler
     */
    protected static class TranslationOverScrollHandler extends OverScrollHandler {

        /**
         * Compares pointer 0's current position with the oldest historical sample in this batched
         * event, not with the previous event. For example, y moving from 100 to 130 while x moves
         * from 50 to 60 gives offsetY 30 and offsetX 10, so it records offset 30 with
         * scrollingDown true. With no history, or with mostly horizontal motion, it returns false
         * and leaves the fields unchanged.
         */
        @Override
        public boolean onOverScroll(View view, MotionEvent event) {
            if (event.getHistorySize() == 0) {
                return false;
            }
            float offsetY = event.getY(0) - event.getHistoricalY(0, 0);
            float offsetX = event.getX(0) - event.getHistoricalX(0, 0);
            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                return false;
            }
            this.startTranslation = view.getTranslationY();
            this.offset = offsetY;
            this.scrollingDown = offsetY > 0;
            return true;
        }
    }

    /**
     * Subclasses can override this to supply another handler. It runs from init during this
     * class's constructor, so an override runs before the subclass's own fields are initialised.
     */
    protected OverScrollHandler createOverScrollHandler() {
        return new TranslationOverScrollHandler();
    }

    protected static class EmptyState {
    }

    protected TouchHandler touchHandler;

    protected DefaultTouchHandler gestureHandler;

    private void init(Context context) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // setup default scroll listener
        setOnScrollListener(this);
        createDefaultHandler();
    }

    private void createDefaultHandler() {
        // Both fields refer to the same handler instance.
        touchHandler = gestureHandler = new DefaultTouchHandler();
    }

    public View getView() {
        return this;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // An empty adapter leaves the counters and pendingDirection unchanged.
        if (totalItemCount <= 0){
            return;
        }
        if (firstVisibleItem != this.firstVisibleItem) {
            sameFirstCount = 1;
            this.firstVisibleItem = firstVisibleItem;
        } else {
            sameFirstCount++;
        }

        // For example, first 3 with 5 visible gives 8, one past the last visible position 7.
        int lastItem = firstVisibleItem + visibleItemCount;

        if (lastItem != lastFirstVisibleItem) {
            sameLastCount = 1;
            this.lastFirstVisibleItem = lastItem;
        } else {
            sameLastCount++;
        }
        // reset pending direction of scroll
        pendingDirection = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.scrollState = scrollState;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer 0's coordinates are used for the position lookup. The multi-touch branches
        // overwrite lastX and lastY with the coordinates of the pointer they track.
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        lastX = x;
        lastY = y;
        int dY = 0;
        int position = pointToPosition(x, y);
        position = (position == INVALID_POSITION ? -1 : position);
        if (itemHeight == -1 && getChildAt(0) != null) {
            itemHeight = getChildAt(0).getHeight();
            AppLogger.debug(TAG, "onTouchEvent :: mItemOriginalHeight = " + itemHeight);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                touchedPosition = position;
                downX = x;
                downY = y;
                overScrollAnchorY = downY;
                AppLogger.debug(TAG, "onTouchEvent :: ACTION_DOWN :: mActivePointerId = " + activePointerId);
                break;
            // A new finger becomes the active pointer. If rows are stretched, the distance the old
            // finger covered is folded into the offset and the anchor moves to the new finger. For
            // example, anchor 200, last 260 and offset 0 give offset 60, so the stretch continues
            // from 60.
            case MotionEvent.ACTION_POINTER_DOWN:
                final int pointerIndexDow = event.getActionIndex();
                activePointerId = event.getPointerId(pointerIndexDow);
                lastX = (int) event.getX(pointerIndexDow);
                lastY = (int) event.getY(pointerIndexDow);
                if (overScrollActive) {
                    overScrollOffset += (lastOverScrollY - overScrollAnchorY);
                }else{
                    overScrollOffset = 0;
                }
                overScrollAnchorY = lastY;
                AppLogger.debug(TAG, "onTouchEvent :: ACTION_POINTER_DOWN :: mOverScrollOffset = " + overScrollOffset);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If the lifting pointer was the active one, its id is handed to another pointer.
                // Here dY holds a pointer index, not a distance, with pointer 0 used when the
                // index is not valid.
                removeActivePointer(event);
                final int pointerIndexUp = event.findPointerIndex(activePointerId);
                if (pointerIndexUp < 0 || event.getPointerCount() <= pointerIndexUp) {
                    activePointerId = event.getPointerId(0);
                    dY = 0;
                } else {
                    dY = pointerIndexUp;
                }
                lastX = (int) event.getX(dY);
                lastY = (int) event.getY(dY);
                if (overScrollActive) {
                    overScrollOffset += (lastOverScrollY - overScrollAnchorY);
                }else{
                    overScrollOffset = 0;
                }
                overScrollAnchorY = (int) event.getY(dY);
                AppLogger.debug(TAG, "onTouchEvent :: ACTION_POINTER_UP :: mActivePointerId = " + activePointerId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // release gesture handler
                if (!inEditMode) {
                    touchHandler.onTouchUp(event);
                }

                // Recovery runs only when rows were stretched. The direction is passed before the
                // reset below clears it.
                if (!overScrolling && overScrollActive) {
                    recoverOverScroll(overScrollDirection);
                }

                // do not propagate
                boolean cancel = overScrolling && moved;

                // reset the data
                downX = -1;
                downY = -1;
                moved = false;
                overScrolling = false;
                overScrollAnchorY = -1;
                lastOverScrollY = -1;
                overScrollDirection = 0;
                pendingDirection = 0;
                activePointerId = -1;
                overScrollOffset = 0;

                if (cancel) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pull-to-refresh is enabled only while position 0 is first and its top edge sits
                // at the list's top. Otherwise the drag scrolls the list. The flag is set only
                // when it needs to change.
                if (swipeRefreshLayout != null) {
                    if (getFirstVisiblePosition() == 0 &&
                            getChildAt(0) != null && getChildAt(0).getTop() == 0) {
                        if (!swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                    } else {
                        if (swipeRefreshLayout.isEnabled()) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                    }
                }
                // intercept gesture handling
                if (!inEditMode) {
                    touchHandler.onTouchMove(event);
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                // -1 means the active pointer is no longer in the event, so pointer 0 is adopted
                // along with its id.
                if (pointerIndex == -1) {
                    activePointerId = event.getPointerId(0);
                    dY = 0;
                } else {
                    dY = pointerIndex;
                }
                final int currentX = (int) event.getX(dY);
                final int currentY = (int) event.getY(dY);
                lastX = currentX;
                lastY = currentY;

                // mark as moved if it is not
                if (Math.sqrt((currentX - downX) *
                        (currentX - downX) +
                        (currentY - downY) *
                                (currentY - downY)) > touchSlop) {
                    moved = true;
                }

                if (touchedPosition != position) {
                    touchedPosition = position;
                }

                // do nothing when it is over scrolling
                if (overScrolling) {
                    return true;
                }

                // The stretch amount is the distance from the anchor plus the carried offset. For
                // example, anchor 300, current 360 and offset 40 pass 100 to performOverScroll.
                if (pendingDirection != 0 || overScrollDirection != 0) {
                    if (pendingDirection != 0) {
                        overScrollDirection = pendingDirection;
                    }

                    final int dy = (currentY - lastOverScrollY);
                    if (dy != 0) {
                        lastOverScrollY = currentY;
                        performOverScroll(currentY - overScrollAnchorY + overScrollOffset );
                    }
                }else{
                    // With no direction set, the anchor follows the finger, so later over-scroll
                    // is measured from where it starts rather than from the down point.
                    overScrollAnchorY = currentY;
                }
                break;
        }

        if (overScrolling) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Remove active pointer in touch event
     * @param event the motion event
     */
    private void removeActivePointer(MotionEvent event) {
        // The action bits give the index of the pointer going up. If that pointer was active, the
        // gesture switches to pointer 0, or to pointer 1 when the lifting one is index 0.
        // POINTER_UP guarantees at least two pointers are present.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            activePointerId = event.getPointerId(pointerIndex == 0 ? 1 : 0);
        }
    }

    private boolean performOverScroll(int dY) {
        // check if it can be over scrolled
        AppLogger.info(TAG, "performOverScroll :: deltaY = " + dY + ", mOverScrollDirection = " + overScrollDirection);
        if (getChildCount() <= 0) {
            return false;
        }

        // ExpandableListView's adapter counts the flattened group and child rows currently listed.
        int numItems = getAdapter().getCount();
        AppLogger.debug(TAG, "performOverScroll :: numItems = " + numItems);
        int firstItemDirection = 0;
        int lastItemDirection = 0;

        // Bit 1 marks the top edge and bit 2 the bottom, so firstItemDirection is 0 or 1 and
        // lastItemDirection is 0 or 2.
        firstItemDirection = overScrollDirection & 1;
        lastItemDirection = overScrollDirection & 2;
        AppLogger.debug(TAG, "performOverScroll :: deltaY = " + dY);
        AppLogger.debug(TAG, "performOverScroll :: topDirection = " + firstItemDirection);
        AppLogger.debug(TAG, "performOverScroll :: bottomDirection = " + lastItemDirection);
        boolean changedLayout = false;
        int startChildIndex = 0;
        int numInvisibleRows = 0;
        boolean numItemsEnoughToScroll = numItems > 5;

        // A downward drag with the top bit set stretches each view in topChildViews. The
        // arctangent caps the raw offset below 8000 times pi over 2, and each deeper view gets
        // half the added height of the one before. For example, dY 400 gives atan(0.2) of about
        // 0.197 and an offset of 1579. The first view (level 1) gains 1579/80 = 19 px and the
        // second gains 1579/160 = 9 px. Selecting row 0 keeps the top in view.
        if (firstItemDirection > 0 && dY > 0) {
            AppLogger.debug(TAG, "performOverScroll :: setSelection first item");

            startChildIndex = 1;
            for (View view : topChildViews) {
                int baseHeight = itemHeight;
                int offset = (int) (Math.atan(dY / 2000.0) * 8000);
                int level = startChildIndex / 1;
                int added = offset / ((1 << level) * 40);
                int height = baseHeight + added;
                view.setLayoutParams(new AbsListView.LayoutParams(view.getWidth(), height));
                startChildIndex++;
            }
            setSelection(0);
            changedLayout = true;
        }

        // Any upward drag with either edge bit set enters this branch and selects the last row.
        // The bottom views are resized with the same formula on -dY, but only when more than five
        // rows exist.
        if ((lastItemDirection > 0 && dY < 0) || (firstItemDirection > 0 && dY < 0)) {
            AppLogger.debug(TAG, "performOverScroll :: setSelection last item");
            if (numItems % 1 > 0) {
                numInvisibleRows = numItems % 1;
            }
            startChildIndex = numInvisibleRows > 0 ? 1  - numInvisibleRows + 1 : 1;

            if (numItemsEnoughToScroll) {
                for (View view : bottomChildViews) {
                    int baseHeight = itemHeight;
                    int offset = (int) (Math.atan(-dY / 2000.0) * 8000);
                    int level = startChildIndex++ / 1;
                    int added = offset / ((1 << level) * 40);
                    int height = baseHeight + added;;
                    view.setLayoutParams(new AbsListView.LayoutParams(view.getWidth(), height));
                }
            }

            setSelection(numItems - 1);
            changedLayout = true;
        }

        // A drag against the edge's own direction (up for the top edge, down for the bottom) ends
        // the over-scroll and clears its direction, offset and active flag. Any other drag marks
        // the rows as stretched so that release triggers recovery.
        if (firstItemDirection != 0 && dY < 0 || lastItemDirection != 0 && dY > 0) {
            AppLogger.debug(TAG, "3 mOverScrollDirection = 0; " + overScrollDirection + "  " + dY);
            overScrollDirection = 0;
            overScrollActive = false;
            overScrollOffset = 0;
        } else {
            overScrollActive = true;
        }

        return changedLayout;
    }

    private void recoverOverScroll(int whichEnd) {
        AppLogger.info(TAG, "recoverOverScroll :: direction = " + whichEnd);

        // Nothing happens with no children or with whichEnd 0. Otherwise each visible child's
        // height above itemHeight is captured as its offset.
        if (getChildCount() > 0 && whichEnd != 0) {

            overScrollActive = false;
            childHeightOffsets.clear();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                final int offset = child.getHeight() - itemHeight;
                childHeightOffsets.add(offset);
            }

            if (overScrollAnimator != null) {
                if (overScrollAnimator.isRunning()) {
                    overScrollAnimator.cancel();
                }
            } else {
                // Fraction runs from 1 to 0 over 200 ms with deceleration. Each frame sets every
                // child to itemHeight plus its offset times the fraction. For example, a 139 px
                // child with itemHeight 120 has offset 19, is 129 px at fraction 0.5, and ends at
                // 120.
                overScrollAnimator = ValueAnimator.ofFloat(1f, 0f);
                overScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float fraction = (Float) valueAnimator.getAnimatedValue();
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            // Children beyond the captured list get offset 0, so they go straight
                            // to itemHeight.
                            final int offset = i < childHeightOffsets.size() ? childHeightOffsets.get(i) : 0;
                            child.setLayoutParams(new AbsListView.LayoutParams(child.getWidth(),
                                    itemHeight + (int) (offset * fraction)));
                        }
                    }
                });
                overScrollAnimator.setDuration(200);
                overScrollAnimator.setInterpolator(new DecelerateInterpolator());
                overScrollAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Cancelling the animator empties the offset list and both edge-view
                        // lists.
                        childHeightOffsets.clear();
                        topChildViews.clear();
                        bottomChildViews.clear();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
            overScrollAnimator.start();
        }
    }

}
