/*
 * A grid view that adds edit-mode "sliding check" and item check animations. In single-column edit
 * mode, a touch that starts within 180 pixels of the left edge sets `sliding`. From then on,
 * onTouchEvent hands every row the finger crosses to scrollToFocusedPosition, which checks or
 * unchecks that row, reports it to the MultiChoiceListener and scrolls when the row is near a
 * visible edge. In 4- or 6-column edit mode, item clicks and entering edit mode play a scale/alpha
 * animation that is cached on the item view. Outside edit mode, move events go to a TouchHandler
 * whose swipe handler records vertical deltas, and while the float menu is showing every touch is
 * swallowed.
 */
package com.syteza.filemanager.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * The FmGridView, which adds the scrollToFocusedPosition() when ListView is in
 * sliding check state.
 */
public class FmGridView extends GridViewWithHeaderAndFooter implements
		AbsListView.OnScrollListener {
	/**
	 * Set only by setInEditMode; gates sliding check in onTouchEvent and the grid animations in
	 * performItemClick.
	 */
	private boolean editMode = false;

	/**
	 * Adapter position under the pointer, updated on down and on every move; -1 or
	 * INVALID_POSITION when the pointer is over no item.
	 */
	private int focusedPosition = INVALID_POSITION;
	/**
	 * True from a qualifying single-column edit-mode down until up or cancel; while true,
	 * onTouchEvent consumes every event instead of passing it to the superclass.
	 */
	private boolean sliding = false;
	private boolean hasMoved = false;
	/**
	 * State applied to every row crossed in one slide: the opposite of the state the first touched
	 * row had at down, so a slide either checks all or unchecks all.
	 */
	private boolean checkTarget = true;
	/**
	 * Down coordinates used for the touch-slop distance test; reset to -1 when the gesture ends.
	 */
	private int downX = -1;
	private int downY = -1;
	/**
	 * Scaled touch slop read from ViewConfiguration in init.
	 */
	private int touchSlop;
	private boolean floatMenuShowing;
	/**
	 * Latest pointer coordinates, written on every event; setInEditMode uses them to find the item
	 * under the finger.
	 */
	private int lastX = -1;
	private int lastY = -1;
	private int scrollOffset = 0;
	private int prevFirstVisible;
	private int prevLastVisible;
	/**
	 * Height of the first child, measured lazily on the first touch with a child present; -1 means
	 * not yet measured.
	 */
	private int itemOriginalHeight = -1;
	private int overScrollLastY = -1;
	private int overScrollPrevY = -1;
	private int overScrollDelta = 0;
	private int overScrollOffset = 0;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private boolean overScrollEnabled = false;
	/**
	 * Number of consecutive onScroll callbacks with an unchanged first (or end) visible position;
	 * each restarts at 1 when its position changes.
	 */
	private int sameFirstCount = 1;
	private int sameLastCount = 1;
	private int scrollState;
	private ArrayList<View> recycledViews = new ArrayList<View>();
	private ArrayList<View> tempViews = new ArrayList<View>();
	final ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	protected final GestureState gestureState = new GestureState();
	/**
	 * Returns -1 instead of 0 when nothing is checked.
	 */
	@Override
	public int getCheckedItemCount() {
		int ret = super.getCheckedItemCount();
		if (ret == 0) {
			ret = -1;
		}
		return ret;
	}


	public FmGridView(Context context) {
		super(context);
		init(context);
	}

    /**
     * Applies checkTarget to the focused row, notifies the listener with the adapter's item id,
     * then scrolls. With one column: if the row is the first visible one (say 10), it scrolls
     * toward 9, bounded by 0. If it is within two of the last visible one (last 20, focused 19),
     * it scrolls toward 21. With four columns, the first or last visible row of four items
     * triggers the same kind of scroll.
     */
    private void scrollToFocusedPosition() {
        AppLogger.info("FmGridView", "editModeSlidingCheck :: mFocusedPosition = " + focusedPosition);
        if (focusedPosition >= 0 && focusedPosition < getCount()) {
            AppLogger.debug("FmGridView", "(before check)mFocusedPosition is " + focusedPosition);
            setItemChecked(focusedPosition, checkTarget);
            if (multiChoiceListener != null) {
                long id = getAdapter().getItemId(focusedPosition);
                multiChoiceListener.onItemChecked(focusedPosition, id,
                        checkTarget);
            }

            if (getNumColumns() == 1) {
                if (focusedPosition == getFirstVisiblePosition()) {
                    smoothScrollToPosition(focusedPosition - 1,0);
                } else if (getLastVisiblePosition() - focusedPosition < 2) {
                    smoothScrollToPosition(focusedPosition + 2,getCount());
                }
            } else if (getNumColumns() == 4) {
                if (focusedPosition >= getFirstVisiblePosition()
                        && focusedPosition <= getFirstVisiblePosition() + 3) {
                    smoothScrollToPosition(getFirstVisiblePosition() - 1,0);
                } else if (focusedPosition <= getLastVisiblePosition()
                        && focusedPosition >= getLastVisiblePosition() - 3) {
                    smoothScrollToPosition(getLastVisiblePosition() + 2,getCount());
                }
            }
        }
    }
	
	public FmGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FmGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Called by every constructor; registering this view as its own scroll listener is what feeds
	 * onScroll and onScrollStateChanged.
	 */
	private void init(Context context) {
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		this.setOnScrollListener(this);
		createTouchHandler();
	}

    private void createTouchHandler() {
        // Both fields refer to the same handler instance.
        touchHandler = defaultTouchHandler = new DefaultTouchHandler();
    }

    /**
     * On pointer up, if the lifted pointer was the active one, the other of the first two pointers
     * becomes active. For example, lifting index 0 makes the pointer at index 1 active, and
     * lifting any other index makes index 0 active.
     */
    private void updateActivePointer(MotionEvent ev) {
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }
	
    /**
     * Animates the item at an adapter position by mapping it to a child index (position minus
     * first visible). It returns quietly for -1 or for positions that are off screen.
     */
    private void playItemCheckAnimation(final int targetPos) {
        AppLogger.info("FmGridView", "performItemCheckAnimation :: position = " + targetPos);
        if (targetPos == -1) {
            return;
        }
        final View itemView = getChildAt(targetPos - getFirstVisiblePosition());
        AppLogger.debug("FmGridView", "performGridAnimation itemView = "
                + itemView);
        if (itemView == null) {
            return;
        }

        // The AnimatorSet is built once per item view and stored in its tag, so recycled views
        // reuse it; a set still running is reversed before being started again.
        AnimatorSet set = (AnimatorSet) itemView.getTag(R.id.list_item_anim);
        if (set != null) {
            if (set.isRunning()) {
                set.reverse();
            }
        } else {
            set = new AnimatorSet();

            ValueAnimator va = null;
            final View checkView = itemView.findViewById(R.id.check);
            if (checkView != null) {
                va = ValueAnimator.ofFloat(0f, 1f);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (Float) animation.getAnimatedValue();
                        // The check view's tag holds its checked state as a Boolean and is read on
                        // every frame; null counts as unchecked, which fades the check out rather
                        // than in.
                        Boolean checkState = (Boolean) checkView.getTag();
                        if (checkState == null) {
                            checkState = false;
                        }
                        if (checkState) {
                            checkView.setAlpha(currentValue);
                        } else {
                            checkView.setAlpha(1f - currentValue);
                        }
                    }
                });
                va.setDuration(550);
                va.setInterpolator(new LinearInterpolator());
            }

            ObjectAnimator oa1 = ObjectAnimator.ofFloat(itemView, "scaleX",
                    new float[] { 1f, 0.8f, 1f });
            oa1.setInterpolator(new OvershootInterpolator(1f));
            oa1.setDuration(550);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(itemView, "scaleY",
                    new float[] { 1f, 0.8f, 1f });
            oa2.setInterpolator(new OvershootInterpolator(1f));
            oa2.setDuration(550);

            // No ordering is set between the animators, so the alpha fade and both 1→0.8→1 scale
            // animations run together for 550 ms.
            if (va != null) {
                set.play(va);
            }
            set.play(oa1);
            set.play(oa2);
            itemView.setTag(R.id.list_item_anim, set);
        }
        set.start();
    }

    /**
     * While the float menu is showing, every event is consumed here before the grid or its
     * children see it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (floatMenuShowing) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public View getView() {
        return this;
    }
    
    /**
     * Passes a null event; DefaultTouchHandler.onTouchDown ignores its argument.
     */
    public void notifyTouchDown() {
        if(touchHandler != null) {
            touchHandler.onTouchDown(null);
        }
    }

    protected static class GestureState {
        public GestureState() {
        }
    }
    
    /**
     * Fields hold the results of the last accepted move so callers can read them after handleMove
     * returns true.
     */
    protected abstract static class SwipeHandler {
        public float translationY;
        public float deltaY;
        public boolean downward;

        protected abstract boolean handleMove(View view, MotionEvent event);
    }    
    
    public void resetTouchPosition() {
        lastX = -1;
        lastY = -1;
    }

	@Override
	public boolean isInEditMode() {
		return editMode;
	}

    protected SwipeHandler createSwipeHandler() {
        return new VerticalSwipeHandler();
    }
    
    protected static class VerticalSwipeHandler extends SwipeHandler {
        /**
         * Compares pointer 0's current position with the oldest batched sample in the event. It
         * rejects events with no history and moves where horizontal motion dominates. Example: dy
         * = 12, dx = 5 is accepted with downward = true.
         */
        @Override
        public boolean handleMove(View targetView, MotionEvent event) {
            if (event.getHistorySize() == 0) {
                return false;
            }
            float deltaY = event.getY(0) - event.getHistoricalY(0, 0);
            float deltaX = event.getX(0) - event.getHistoricalX(0, 0);
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                return false;
            }

            translationY = targetView.getTranslationY();
            this.deltaY = deltaY;
            downward = deltaY > 0;

            return true;
        }
    }
    
    protected interface TouchHandler {
        public boolean onTouchDown(MotionEvent event);
        public boolean onTouchMove(MotionEvent event);
    }
    
    /**
     * Records swipe data on every non-edit-mode move but always returns false, so it never
     * consumes the event.
     */
    protected class DefaultTouchHandler implements TouchHandler {
        /**
         * Built through the overridable createSwipeHandler, so a subclass can swap in a different
         * swipe strategy.
         */
        final SwipeHandler swipeHandler = createSwipeHandler();

        public DefaultTouchHandler() {
        }

        @Override
        public boolean onTouchDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            View targetView = getView();

            swipeHandler.handleMove(targetView, event);

            return false;
        }
    }

    public interface MultiChoiceListener {
        void onItemChecked(int position, long id, boolean checked);
    }

    private MultiChoiceListener multiChoiceListener = null;
    private DefaultTouchHandler defaultTouchHandler = null;
    private TouchHandler touchHandler = null;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
            int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);
    }

    /**
     * Ignores empty adapters. It tracks the first visible position and the exclusive end position
     * (first 5 plus 8 visible gives 13), counting repeated callbacks at the same spot, and clears
     * scrollOffset on every scroll.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (totalItemCount <= 0) {
            return;
        }
        if (firstVisibleItem != prevFirstVisible) {
            sameFirstCount = 1;
            prevFirstVisible = firstVisibleItem;
        } else {
            sameFirstCount++;
        }
        int lastVisible = firstVisibleItem + visibleItemCount;
        if (lastVisible != prevLastVisible) {
            sameLastCount = 1;
            prevLastVisible = lastVisible;
        } else {
            sameLastCount++;
        }

        scrollOffset = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		try {
			boolean ret = false;
			int newX = (int) ev.getX();
			int newY = (int) ev.getY();
			lastX = newX;
			lastY = newY;
			// Hit-tests with the first pointer's coordinates; empty space becomes -1.
			int position = pointToPosition(newX, newY);
			if (position == INVALID_POSITION) {
				position = -1;
			}

			if (itemOriginalHeight == -1 && getChildAt(0) != null) {
				itemOriginalHeight = getChildAt(0).getHeight();
				AppLogger.debug("FmGridView",
						"onTouchEvent :: mItemOriginalHeight = "
								+ itemOriginalHeight);
			}

			int action = ev.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = ev.getPointerId(0);
				focusedPosition = position;

				downX = newX;
				downY = newY;
				overScrollLastY = downY;
				AppLogger.debug("FmGridView",
						"onTouchEvent :: ACTION_DOWN :: mActivePointerId = "
								+ activePointerId);
				// Sliding check only starts in single-column edit mode with the down inside the
				// leftmost 180 pixels.
				if (getNumColumns() == 1 && editMode) {
					if (newX < 180) {
						if (!isItemChecked(focusedPosition)) {
							checkTarget = true;
						} else {
							checkTarget = false;
						}
						sliding = true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Outside edit mode, moves also go to the touch handler before the grid's own
				// handling.
				if (!editMode) {
					touchHandler.onTouchMove(ev);
				}

				// If the tracked pointer is no longer in this event, index 0 is adopted so the
				// coordinates below stay valid.
				int pointerIndex = ev.findPointerIndex(activePointerId);
				if (pointerIndex == -1) {
					// the active pointer is gone; fall back to the first pointer
					pointerIndex = 0;
					activePointerId = ev.getPointerId(pointerIndex);
				}

				newX = (int) ev.getX(pointerIndex);
				newY = (int) ev.getY(pointerIndex);
				lastX = newX;
				lastY = newY;

				// On the first move beyond touch slop, a slide checks the row where it began;
				// later rows are checked as the pointer enters them below.
				if (Math.sqrt((newX - downX) * (newX - downX)
						+ (newY - downY) * (newY - downY)) > touchSlop) {
					if (sliding && !hasMoved) {
						scrollToFocusedPosition();
					}
					hasMoved = true;

				}
				if (focusedPosition != position) {
					focusedPosition = position;
					if (sliding) {
						scrollToFocusedPosition();
					}
				}
				break;
			// A new finger becomes the active pointer; overScrollOffset accumulates only while
			// overscroll is enabled, otherwise it is cleared.
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerIndex = ev.getActionIndex();
				activePointerId = ev.getPointerId(pointerIndex);
				newX = (int) ev.getX(pointerIndex);
				newY = (int) ev.getY(pointerIndex);
				lastX = newX;
				lastY = newY;
				if (overScrollEnabled) {
					overScrollOffset += overScrollPrevY - overScrollLastY;
				} else {
					overScrollOffset = 0;
				}
				overScrollLastY = newY;
				AppLogger.debug("FmGridView",
						"onTouchEvent :: ACTION_POINTER_DOWN :: mOverScrollOffset = "
								+ overScrollOffset);

				break;
			case MotionEvent.ACTION_POINTER_UP:
				updateActivePointer(ev);
				newX = (int) ev.getX(ev.findPointerIndex(activePointerId));
				newY = (int) ev.getY(ev.findPointerIndex(activePointerId));
				lastX = newX;
				lastY = newY;
				if (overScrollEnabled) {
					overScrollOffset += overScrollPrevY - overScrollLastY;
				} else {
					overScrollOffset = 0;
				}
				overScrollLastY = (int) ev.getY(ev.findPointerIndex(activePointerId));
				AppLogger.debug("FmGridView",
						"onTouchEvent :: ACTION_POINTER_UP :: mActivePointerId = "
								+ activePointerId);
				break;
			// Ends the gesture and resets all per-gesture state. A slide that moved returns true
			// here, so the superclass never sees this up.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				LogUtil.d("FmGridView", "onTouchEventACTION_CANCEL or up");
				if (!editMode) {
					touchHandler.onTouchDown(ev);
				}
				if (sliding && hasMoved) {
					ret = true;
				}
				downX = -1;
				downY = -1;
				hasMoved = false;
				sliding = false;
				overScrollLastY = -1;
				overScrollPrevY = -1;
				overScrollDelta = 0;
				scrollOffset = 0;
				activePointerId = MotionEvent.INVALID_POINTER_ID;

				overScrollOffset = 0;

				if (ret) {
					return true;
				}
				break;
			}

		} catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FmGridView", "on touch Event exception:" + e.toString());
		}
		// During an active slide every event is consumed, so the grid neither scrolls nor clicks
		// underneath it.
		if (sliding) {
			return true;
		}
        return super.onTouchEvent(ev);
    }

    public void setFmMultiChoiceModeListener(MultiChoiceListener listener) {
        multiChoiceListener = listener;
    }

    public void setFloatMenuShowing(boolean showing) {
        floatMenuShowing = showing;
    }

    /**
     * Leaving edit mode ends any slide. Entering it in 4- or 6-column layouts animates the item
     * under the last touch; after resetTouchPosition the (-1, -1) lookup finds no item, so nothing
     * animates.
     */
    public void setInEditMode(boolean inEditMode) {
        editMode = inEditMode;
        if (!editMode) {
            sliding = false;
        } else {
            if (getNumColumns() == 4 || getNumColumns() == 6) {
                int position = pointToPosition(lastX, lastY);
                if (position != INVALID_POSITION) {
                    playItemCheckAnimation(position);
                }
            }
        }
    }

    /**
     * The animation runs after the superclass has handled the click, and only for 4- or 6-column
     * layouts in edit mode.
     */
    public boolean performItemClick(View view, int position, long id) {
        boolean ret = super.performItemClick(view, position, id);

        if (editMode && (getNumColumns() == 4 || getNumColumns() == 6)) {
            playItemCheckAnimation(position);
        }

        return ret;
    }

    /**
     * A column change alters item sizes, so the cached height is cleared and re-measured on the
     * next touch.
     */
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        itemOriginalHeight = -1;
    }
}
