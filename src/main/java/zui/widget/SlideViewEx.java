/*
 * Stacks a fixed view and a sliding view in a vertical LinearLayout and decides, per touch event,
 * whether the SlideView may slide. addFixedView and addSlideView each swap out the view they held
 * before and append the new one, so on-screen order follows the order of calls. checkForFixedView
 * and isTouchEventValid both test the event's raw screen point against the fixed view's global
 * visible rectangle, reusing mRect. checkForFixedView also pushes its result into the SlideView
 * through setViewFixed. Until the views are added, checkForFixedView returns VIEW_STATE_NO_CHANGE
 * and isTouchEventValid returns true.
 */
package zui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class SlideViewEx extends LinearLayout {
    private static final String TAG = "SlideViewEx";

    private View mFixedView;
    private SlideView mSlideView;
    private View mSourceView;

    /**
     * Scratch rectangle refilled by each touch check, so no Rect is allocated per event.
     */
    private Rect mRect = new Rect();

    /**
     * Results of checkForFixedView: NO_CHANGE leaves the SlideView as it is, FIXED means it was
     * just pinned, and ALLOW_SLIDE means it was just released.
     */
    public static final int VIEW_STATE_NO_CHANGE = 0;
    public static final int VIEW_STATE_FIXED = 1;
    public static final int VIEW_STATE_ALLOW_SLIDE = 2;

    public SlideViewEx(Context context) {
        this(context, null);
    }

    public SlideViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideViewEx(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SlideViewEx(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public View getSourceView() {
        return mSourceView;
    }

    public void setSourceView(View view) {
        mSourceView = view;
    }

    public SlideView getSlideView() {
        return mSlideView;
    }
    
    public View getFixedView() {
        return mFixedView;
    }

    /**
     * view must be a SlideView. Example: addFixedView(f) then addSlideView(s) gives children [f,
     * s]; a later addFixedView(g) removes f and appends g, giving [s, g].
     */
    public void addSlideView(View view) {
        addViewInternal(view, mSlideView, false);
        mSlideView = (SlideView)view;
    }
    
    public void addFixedView(View view) {
        Log.d(TAG, "addFixedView:view=" + view);
        addViewInternal(view, mFixedView, false);
        mFixedView = view;
    }
    
    /**
     * Returns early when target is already the held view, so re-adding it keeps its place.
     * first=true would insert at index 0, but both callers pass false.
     */
    private void addViewInternal(View target, View oldTarget, boolean first) {
        if (oldTarget == target) { 
            return; 
        }
        if (oldTarget != null) {
            removeView(oldTarget);
        }
        
        // The target keeps its own layout params; only a view without them gets MATCH_PARENT in
        // both directions.
        ViewGroup.LayoutParams lp = (target != null ? 
                target.getLayoutParams() : null);
        if(lp == null) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        
        // A view can have only one parent and addView rejects a view that still has one, so it is
        // detached first.
        if(target.getParent()!=null){
            ViewGroup parent = (ViewGroup)target.getParent();
            parent.removeView(target);
        }
        
        if(first) {
            addView(target, 0, lp);
        } else {
            addView(target, lp);
        }
    }

    public int checkForFixedView(MotionEvent event) {
        if (mSlideView == null || mFixedView == null) {
            return VIEW_STATE_NO_CHANGE;
        }
        
        // Raw coordinates are screen-relative, matching the global rect, so the test holds
        // whichever view received the event. Rect.contains includes the left and top edges but not
        // the right and bottom.
        mFixedView.getGlobalVisibleRect(mRect);
        boolean shouldBeFixed = mRect.contains((int)event.getRawX(), (int)event.getRawY());
        // Actions other than the four below, such as ACTION_POINTER_DOWN, fall through to
        // VIEW_STATE_NO_CHANGE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the fixed view breaks out and returns NO_CHANGE, leaving the
                // SlideView's state untouched.
                if(shouldBeFixed) {
                    Log.d(TAG, "checkForFixedView:view is set to fixed view");
                    mSlideView.setViewFixed(true);
                    return VIEW_STATE_FIXED;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling always unpins, wherever the finger is.
                Log.d(TAG, "checkForFixedView:view is set to slide view");
                mSlideView.setViewFixed(false);
                return VIEW_STATE_ALLOW_SLIDE;
                
            case MotionEvent.ACTION_MOVE:
                // Moving inside the fixed view keeps whatever state DOWN set; moving outside it
                // unpins the SlideView even if the gesture began inside.
                if(shouldBeFixed) {
                    return VIEW_STATE_NO_CHANGE;
                }
                Log.d(TAG, "checkForFixedView:view is set to slide view");
                mSlideView.setViewFixed(false);
                return VIEW_STATE_ALLOW_SLIDE;
        }

        return VIEW_STATE_NO_CHANGE;
    }

    /**
     * Returns false exactly when the raw point falls inside the fixed view's visible rect.
     * Example: with rect (0,0)-(1080,200), a touch at (500,100) gives false, and one at (500,200)
     * gives true because the bottom edge is excluded.
     */
    public boolean isTouchEventValid(MotionEvent event) {
        if (mFixedView == null) return true;

        mFixedView.getGlobalVisibleRect(mRect);
        boolean shouldBeFixed = mRect.contains((int)event.getRawX(), (int)event.getRawY());
        return shouldBeFixed ? false : true;
    }
}
