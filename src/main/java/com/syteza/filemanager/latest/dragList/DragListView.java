package com.syteza.filemanager.latest.dragList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syteza.filemanager.utils.AppLogger;

import java.util.Collections;
import java.util.List;

public class DragListView<T> extends ListView {

  private DragListener dragListener;

  /** The speed of automatic scrolling */
  private int scrollSpeed = 30;

  /** The initial position of the elements to be dragged */
  private int startPosition;

  /** From position of drag operation */
  private int fromPosition;

  /** To position of drag operation */
  private int toPosition;

  /** X coordinate of the finger */
  private int touchX;

  /** y coordinate of finger */
  private int touchY;

  /** Difference between touch point x coordinate and left coordinate */
  private int dragOffsetX;

  /** Difference between touch point y coordinate and top coordinate */
  private int dragOffsetY;

  /** The height of the element being dragged */
  private int itemHeight;

  /** Dragged view */
  private ImageView dragView;

  /** Drag the bitmap of the view */
  private Bitmap dragBitmap;

  /** Window manager */
  private WindowManager windowManager;

  /** view parameters */
  private WindowManager.LayoutParams layoutParams;

  /** Minimum allowed Y value for dragging the floating window */
  private int minY;

  /** Maximum allowed Y value for dragging the floating window */
  private int maxY;

  /** The X coordinate of the touch point at the moment of finger down */
  private int downX;

  /** The Y coordinate of the touch point at the moment of finger down */
  private int downY;

  /** Difference between the raw screen x and the view x of the touch point */
  private int offsetX;

  /** Difference between the raw screen y and the view y of the touch point */
  private int offsetY;

  private List<T> dataList;

  public DragListView(Context context) {
    super(context);
  }

  public DragListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DragListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  protected BaseAdapter rawAdapter;
  protected boolean idle = true;
  private int lastPosition = 0;
  public Boolean isDragging = false;


  /**
   * Linearly interpolates between two values.
   *
   * @param startValue Start value
   * @param endValue End value
   * @param fraction Relative value position
   * @return Interpolation result
   */
  public static int lerp(int startValue, int endValue, float fraction) {
    // The result is truncated toward zero by the int cast. For example, lerp(0, -30, 0.75) = (int)
    // -22.5 = -22.
    return (int) (startValue + (fraction * (endValue - startValue)));
  }

  /**
   * Calculate the proportion of interpolation, the returned value is between 0-1.
   *
   * @param a From value
   * @param b to value
   * @param value Target value
   * @return ratio
   */
  public static float getFraction(float a, float b, float value) {
    if (a == b) {
      // Returns -1 both for an empty range and for a value outside [a, b]. Callers feed the result
      // straight into lerp, where -1 extrapolates rather than clamps.
      return -1;
    }

    if ((value < a && value < b) || (value > a && value > b)) {
      return -1;
    }

    return (value - a) / (b - a);
  }

  private int clampY(int y) {
    if (y < minY) {
      return minY;
    } else if (y > maxY) {
      return maxY;
    }
    return y;
  }

  private void showDragView() {
    windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

    layoutParams = new WindowManager.LayoutParams();
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.START | Gravity.TOP;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    // The floating copy is not touchable, so move and up events keep reaching this list rather
    // than the overlay window.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    layoutParams.windowAnimations = 0;
    layoutParams.alpha = 0.8f;

    // The touch point in view coordinates, plus the raw-minus-view offset, gives screen
    // coordinates. Subtracting the grab offset places the floating copy exactly over the original
    // row. This relies on the START|TOP gravity, so that x and y are measured from the screen
    // corner.
    layoutParams.x = downX + offsetX - dragOffsetX;
    layoutParams.y = clampY(downY + offsetY - dragOffsetY);

    dragView = new ImageView(getContext());
    dragView.setImageBitmap(dragBitmap);
    // Only attach the floating view while the hosting activity is alive
    if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()) {
      windowManager.addView(dragView, layoutParams);
    }
  }

  private boolean trySwap() {
    int size = rawAdapter.getCount();
    if (fromPosition < 0 || fromPosition >= size || toPosition < 0 || toPosition >= size) {
      return false;
    }

    swapItems(fromPosition, toPosition);
    return true;
  }

  private View getItemViewAt(int position) {
    if (position < 0 || position >= rawAdapter.getCount()) {
      return null;
    }

    // Child views exist only for visible rows, so positions outside the visible window give no
    // view.
    int index = position - getFirstVisiblePosition();
    return getChildAt(index);
  }

  private boolean isContentShorterThanView() {
    if (getChildCount() == 0) {
      return true;
    }

    View view = getChildAt(0);
    // Estimates the total content height from the first child's height plus the divider. This
    // assumes all rows are the same height.
    int h = view.getBottom() - view.getTop() + getDividerHeight();
    int contentLength = h * rawAdapter.getCount();
    int length = getHeight();

    return contentLength < length ? true : false;
  }

  /** Stop dragging */
  private void stopDrag() {
    try {
      AppLogger.d("DragListView", "stopDrag");
      View view = getItemViewAt(toPosition);

      if (view != null) {
        AppLogger.d("DragListView", "set visible: " + toPosition);
        view.setVisibility(View.VISIBLE);
      } else {
        AppLogger.d("DragListView", "to: " + toPosition);

      }

      if (dragView != null) {
        // The window is removed and the image cleared before the bitmap is recycled, so nothing
        // draws a recycled bitmap.
        if (dragView.getParent() != null) {
          windowManager.removeView(dragView);
        }
        dragView.setImageDrawable(null);
        dragBitmap.recycle();
        dragBitmap = null;

        dragView = null;
      }

      // These are reset even when no floating copy was shown, so the next down starts from the
      // idle state.
      isDragging = false;
      idle = true;

      if (dragListener != null) {
        dragListener.onDragEnd(toPosition);
      }
    } catch (Exception e) {
      AppLogger.d("DragListView", "stopDrag Exception");
      e.printStackTrace();
    }
  }

  /** Update drag view posture */
  private void updateDragView() {
    if (dragView != null) {
      AppLogger.d("DragListView", "updateDragView");
      layoutParams.y = clampY(touchY + offsetY - dragOffsetY);

      // Only update the floating view while the hosting activity is alive
      if (getContext() instanceof Activity && !((Activity) getContext()).isFinishing() && !((Activity) getContext()).isDestroyed()) {
        windowManager.updateViewLayout(dragView, layoutParams);
      }
    }
  }

  /** Update item view */
  private void updateItemView() {
    AppLogger.d("DragListView", "updateItemView");
    int position = pointToPosition(touchX, touchY);

      if (position != INVALID_POSITION) {
          toPosition = position;
      }

    AppLogger.d("DragListView", "from: " + fromPosition + " / to: " + toPosition);

    // A swap only happens when the finger is over a different row. An INVALID_POSITION keeps the
    // previous target.
    if (fromPosition != toPosition) {
      if (trySwap()) {
        View fromView = getItemViewAt(fromPosition);

        if (fromView != null) {
          AppLogger.d("DragListView", fromPosition + " is visible");
          fromView.setVisibility(View.VISIBLE);
        }

        View toView = getItemViewAt(toPosition);

        if (toView != null) {
          AppLogger.d("DragListView", toPosition + " is invisible");
          toView.setVisibility(View.INVISIBLE);
        }

        // fromPosition follows the dragged item after each swap, so the next swap moves it one
        // step further.
        fromPosition = toPosition;
      }
    }

    if (dragListener != null) {
      dragListener.onDragOver(position);
    }

    // The moving speed of translation-drag is related to the proportion of
    // visible drag views
    int top = touchY - dragOffsetY;

    if (top < itemHeight) {
      top = Math.max(0, top);
      // Inside the top band, top runs from 0 to itemHeight, so the fraction is 1 - top/itemHeight.
      // For example, with itemHeight 100 and top 25 the fraction is 0.75, and lerp(0, -30, 0.75)
      // gives a scroll of -22 px upward. The scroll gets faster the closer the dragged row is to
      // the top edge.
      float fraction = getFraction(itemHeight, 0, top);
      int move = lerp(0, -scrollSpeed, fraction);
      smoothScrollBy(move, 100);
    } else if (top > getHeight() - itemHeight * 2) {
      // The distance from the dragged row's bottom edge to the list's bottom edge, floored at 0.
      // For example, with a height of 1000, itemHeight 100 and top 850, bottom is 50, the fraction
      // is 0.5 and the scroll is +15 px downward.
      int bottom = Math.max(0, getHeight() - top - itemHeight);
      float fraction = getFraction(itemHeight, 0, bottom);
      int move = lerp(0, scrollSpeed, fraction);
      smoothScrollBy(move, 100);
    }
  }  

  /**
   * Set the adapter
   */
  @Override
  public void setAdapter(ListAdapter adapter) {
    // Only DragListAdapter is accepted, so the getAdapter cast below always holds.
    if (!(adapter instanceof DragListAdapter)) {
      throw new RuntimeException("请使用自带的Adapter");
    }

    dataList = ((DragListAdapter<T>) adapter).getDataList();
    super.setAdapter(adapter);
  }

  @Override
  public DragListAdapter getAdapter() {
    return (DragListAdapter) super.getAdapter();
  }

  /**
   * Set the raw adapter for drag-drop processing
   *
   * @param adapter raw adapter
   */
  protected void setRawAdapter(ListAdapter adapter) {
    rawAdapter = (BaseAdapter) adapter;
  }

  
   @Override
   public boolean onTouchEvent(MotionEvent ev) {
       // Masking strips the pointer index, so multi-touch down and up events are treated by their
       // base action.
       int action = ev.getAction() & MotionEvent.ACTION_MASK;
       switch (action) {
       case MotionEvent.ACTION_DOWN:
           AppLogger.d("liqi7", "curItem: " + fromPosition);
           lastPosition = fromPosition;
           downX = (int) ev.getX();
           downY = (int) ev.getY();
           offsetX = (int) (ev.getRawX() - downX);
           offsetY = (int) (ev.getRawY() - downY);
           return super.onTouchEvent(ev);
       case MotionEvent.ACTION_MOVE:
           touchX = (int) ev.getX();
           touchY = (int) ev.getY();
           // Before a drag starts, moves fall through to normal list scrolling.
           if (!isDragging) {
               return super.onTouchEvent(ev);
           }
           updateDragView();
           updateItemView();
           return true;
       case MotionEvent.ACTION_UP:
       case MotionEvent.ACTION_CANCEL:
           if (isDragging) {
               stopDrag();
               // Without any swap no data change was posted, so the list is refreshed here to
               // redraw the row that was hidden.
               if (fromPosition == toPosition) {
                   rawAdapter.notifyDataSetChanged();
               }
           }
           return super.onTouchEvent(ev);
       }
       return true;
   }

  protected boolean startDrag(int position, final boolean isLongPress) {
    AppLogger.d("DragListView", "startDrag");
    startPosition = position;
    fromPosition = position;
    toPosition = position;
    final View view = getItemViewAt(position);

    if (view == null) {
      return false;
    }

    AppLogger.d("liqi7", "mState 4: ");
    isDragging = true;
    idle = false;

    view.setDrawingCacheEnabled(true);
    // The cache is copied before it is disabled, because disabling it can release the cached
    // bitmap.
    dragBitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.setDrawingCacheEnabled(false);

    Animation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
    alphaAnimation.setDuration(50);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation paramAnimation) {

      }

      @Override
      public void onAnimationRepeat(Animation paramAnimation) {

      }

      @Override
      public void onAnimationEnd(Animation paramAnimation) {

        if (isDragging) {
                  // Hide the item only if it is still at its original position
                  if(toPosition == startPosition) {
                      AppLogger.d("DragListView", "onAnimationEnd, set item to invisible.");
                      view.setVisibility(View.INVISIBLE);
                  }
        }
      }
    });
    view.startAnimation(alphaAnimation);

    // These offsets use the coordinates stored on ACTION_DOWN, so startDrag must follow a down
    // event on this list.
    dragOffsetX = downX - view.getLeft();
    dragOffsetY = downY - view.getTop();
    itemHeight = view.getHeight();

    // minY is the list's top edge in screen coordinates.
    minY = offsetY;

    if (isContentShorterThanView()) {
      // Content shorter than the view means every row is a child. The last row's top is then the
      // lowest point the copy may reach, and getChildAt(count - 1) depends on that.
      maxY = offsetY + getChildAt(rawAdapter.getCount() - 1).getTop();
    } else {
      // maxY keeps the copy's top edge at least one row height above the list's bottom edge.
      maxY = offsetY + getHeight() - itemHeight;
    }

    showDragView();

    if (dragListener != null) {
      dragListener.onDragStart(position);
    }

    return true;
  }

  /**
   * Swap the data of the two positions
   *
   * @param positionA
   * @param positionB
   */
  public void swapItems(int positionA, int positionB) {
    // dataList must hold the adapter's items in display order, or the swap and the rows drawn will
    // disagree.
    Collections.swap(dataList, positionA, positionB);
    rawAdapter.notifyDataSetChanged();
  }

  public interface DragListener {
    /** Start dragging callback */
    public void onDragStart(int position);

    /** Drag over callback */
    public void onDragOver(int position);

    /** End dragging callback */
    public void onDragEnd(int position);
  }
}
