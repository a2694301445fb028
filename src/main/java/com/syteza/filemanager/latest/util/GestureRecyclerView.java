package com.syteza.filemanager.latest.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip that tells its listener while the user drags or flings it, so that a
 * surrounding pull-to-refresh can stand still meanwhile.
 */
public class GestureRecyclerView extends RecyclerView {
    private DeviceEntry.ScrollListener scrollListener;
    private boolean touching = false;
    private boolean scrolling = false;

    public GestureRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public GestureRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                update(touching, newState != SCROLL_STATE_IDLE);
            }
        });
    }

    public void setScrollListener(DeviceEntry.ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                update(true, scrolling);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                update(false, getScrollState() != SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void update(boolean touching, boolean scrolling) {
        boolean before = this.touching || this.scrolling;
        this.touching = touching;
        this.scrolling = scrolling;
        boolean now = touching || scrolling;
        if (before != now && scrollListener != null) {
            scrollListener.onScrollingChanged(now);
        }
    }
}
