package com.syteza.lib.widget.listview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells whether a RecyclerView has reached an end of its content, for OverScrollLayout.
 */
public final class ScrollHelper {

    private ScrollHelper() {
    }

    /**
     * True when the list cannot scroll further up.
     */
    public static boolean isScrolledToTop(RecyclerView recyclerView) {
        return !recyclerView.canScrollVertically(-1);
    }

    /**
     * True when the list cannot scroll further down and its last shown item ends inside the
     * parent, so a short list that does not fill the parent counts as scrolled to the bottom.
     */
    public static boolean isScrolledToBottom(ViewGroup parent, RecyclerView recyclerView) {
        if (recyclerView.canScrollVertically(1)) {
            return false;
        }
        int count = recyclerView.getChildCount();
        if (count == 0) {
            return true;
        }
        View last = recyclerView.getChildAt(count - 1);
        return recyclerView.getTop() + last.getBottom() <= parent.getHeight();
    }
}
