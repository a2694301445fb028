/*
 * Wraps a single child and, when that child is a RecyclerView already at its top or bottom, takes
 * over a mostly vertical drag. It shifts its own content with resistance and animates back on
 * release. onInterceptTouchEvent records the down point and decides when to take the gesture, and
 * onTouchEvent turns the drag into scrollY. On release a Scroller starts, and computeScroll steps
 * it until scrollY returns to 0. Both handlers share downY, and setCanOverScroll switches
 * interception off.
 */
package com.syteza.lib.widget.listview;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.syteza.filemanager.utils.AppLogger;

/**
 * Layout with exactly one child that lets a RecyclerView child be over-scrolled.
 */

public class OverScrollLayout extends LinearLayout {

    private View contentView;
    private int downX;
    private int downY;
    private Scroller scroller;
    private boolean canOverScroll = true;
    private int touchSlop;


    public OverScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 1) {
            throw new RuntimeException(OverScrollLayout.class.getSimpleName() + " have and only have one child");
        }
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canOverScroll) {
                    return false;
                }
                if (contentView instanceof RecyclerView) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Angle of the drag from horizontal: dx 10 and dy 30 give atan(3) ≈ 71.6°,
                    // above 60, so the drag counts as vertical; dx 0 gives 90°, and no movement
                    // gives NaN, which never passes the test.
                    float diff = (float) Math.toDegrees(Math.atan(Math.abs(dy / dx)));
                    if (diff > 60) {
                        if (ev.getY() - downY > touchSlop && ScrollHelper.isScrolledToTop(((RecyclerView) contentView))) {
                            AppLogger.d("OverScrollLayout", "recyclerview scroll to top");
                            // downY is reset to the intercept point, so the over-scroll distance
                            // in onTouchEvent starts from zero.
                            downY = (int) ev.getY();
                            return true;
                        }
                        if (ev.getY() - downY < -touchSlop && ScrollHelper.isScrolledToBottom(this, ((RecyclerView) contentView))) {
                            AppLogger.d("OverScrollLayout", "recyclerView scroll to bottom");
                            downY = (int) ev.getY();
                            return true;
                        }
                    }
                }
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCanOverScroll(boolean canOverScroll) {
        this.canOverScroll = canOverScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                int currentScroll = getScrollY();
                // Animates scrollY back to 0 at one millisecond per pixel; for example, an offset
                // of 40 px returns in 40 ms.
                scroller.startScroll(0, currentScroll, 0, -currentScroll, Math.abs(currentScroll));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Dragging down 100 px gives a distance of -100 and a scrollY of -40, so the
                // content moves 40% of the finger travel.
                float distance = downY - event.getY();
                scrollTo(0, (int) (distance * 0.4f));
                break;

        }
        postInvalidate();
        // Every event is consumed, so once this layout intercepts a gesture, the rest of it stays
        // here.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}
