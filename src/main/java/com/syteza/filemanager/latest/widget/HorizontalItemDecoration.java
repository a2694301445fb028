package com.syteza.filemanager.latest.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts a gap of the given width between the items of a horizontal list (none before the first
 * item), on the side that follows the layout direction of the context.
 */
public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean rtl;

    public HorizontalItemDecoration(int spacing, Context context) {
        this.spacing = spacing;
        this.rtl = context != null
                && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position <= 0) {
            return;
        }
        if (rtl) {
            outRect.right = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
