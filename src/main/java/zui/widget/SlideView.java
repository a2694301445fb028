package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container whose content can be dragged sideways and springs back on release; while fixed it
 * does not slide and leaves touches to its children.
 */
public class SlideView extends FrameLayout {
    private static final int SPRING_BACK_MS = 200;

    private boolean mViewFixed;
    private boolean mSliding;
    private float mDownX;
    private float mDownY;
    private final int mTouchSlop;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViewFixed(boolean fixed) {
        mViewFixed = fixed;
        if (fixed && mSliding) {
            springBack();
        }
    }

    public boolean isViewFixed() {
        return mViewFixed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mViewFixed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                float dy = Math.abs(event.getY() - mDownY);
                if (dx > mTouchSlop && dx > dy) {
                    mSliding = true;
                }
                break;
            default:
                break;
        }
        return mSliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mViewFixed) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mSliding = true;
                setTranslationX(getTranslationX() + event.getX() - mDownX);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                springBack();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void springBack() {
        mSliding = false;
        animate().translationX(0f).setDuration(SPRING_BACK_MS).start();
    }
}
