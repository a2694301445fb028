/*
 * Titled section with a right-hand text button above a grid of face group items. Construction
 * inflates the layout and reads the title, colours, column count, spacing and selectability from
 * XML attributes. It then builds a grid RecyclerView with a spacing decoration and a
 * FaceGridAdapter created with no data. Callers supply items with setImageData and listeners
 * through the setters. Spacing and column count can be changed later; this rebuilds the decoration
 * or span count and refreshes the adapter.
 */
package com.syteza.filemanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.faceCluster.PersonGroupItem;
import com.syteza.filemanager.facecover.FaceGridAdapter;
import com.syteza.filemanager.facecover.ItemSpacingDecoration;

import java.util.List;

import ui.callback.IntStringCallback;
import callback.RightClickListener;

import zui.platform.R;

public class CustomViewWithGridLayout extends FrameLayout {
    private TextView titleView;
    private TextView rightButton;
    private RecyclerView recyclerView;
    private List<PersonGroupItem> imageData;

    private int columnCount;
    private int itemSpacing;
    private int topMargin;
    private String title;
    private String subtitle;
    private float titleSize;
    private int titleColor;
    /**
     * Passed to the adapter only once, at construction.
     */
    private boolean selectable;

    private FaceGridAdapter adapter;

    private RightClickListener rightListener;
    private IntStringCallback itemListener;

    public CustomViewWithGridLayout(@NonNull Context context) {
        this(context, null);
    }

    public CustomViewWithGridLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomViewWithGridLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.custom_view_with_grid_layout, this, true);
        titleView = findViewById(R.id.left_text_view);
        rightButton = findViewById(R.id.right_text_view);

        recyclerView = findViewById(R.id.recycler_view);

        // Get attributes from XML
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.syteza.filemanager.R.styleable.CustomViewWithGridLayout);
        // Attribute values are read by index in the styleable array; the defaults are one column,
        // no spacing, no top margin, colour 0, size 0 and not selectable.
        title = typedArray.getString(2);
        subtitle = typedArray.getString(5);
        columnCount = typedArray.getInteger(0, 1);
        itemSpacing = typedArray.getDimensionPixelSize(1, 0);
        topMargin = typedArray.getDimensionPixelSize(7, 0);
        titleColor = typedArray.getColor(3, 0);
        // Read as whole pixels and applied below in px units, so no further scaling happens.
        titleSize = typedArray.getDimensionPixelSize(4, 0);
        selectable = typedArray.getBoolean(6, false);
        // The array must not be read after it is recycled.
        typedArray.recycle();

        titleView.setText(title);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        rightButton.setText(subtitle);

        // Set margin for RecyclerView
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        // The cast requires the recycler's parent in the inflated layout to be a LinearLayout;
        // only the top margin is set, and the other margins become 0.
        layoutParams.setMargins(0, topMargin, 0, 0);
        recyclerView.setLayoutParams(layoutParams);

        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        // This is the only decoration added here, which setItemSpacing relies on when it removes
        // index 0.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(itemSpacing, columnCount));

        // Always true here, because construction runs once; imageData is still null, so the
        // adapter is created with a null list until setImageData.
        if (this.adapter == null) {
            this.adapter = new FaceGridAdapter(this.imageData, this.selectable);
            recyclerView.setAdapter(this.adapter);
        }
    }

    public void setRightlistener(RightClickListener listener) {
        this.rightListener = listener;
        // The click lambda calls the passed listener directly, so it must be non-null.
        rightButton.setOnClickListener(view -> listener.onClick());
    }

    public void setItemListener(IntStringCallback listener){
        this.itemListener = listener;
        if (this.adapter!=null){
            this.adapter.setClickListener(listener);
        }
    }

    public void setItemSpacing(int space) {
        this.itemSpacing = space;

        if (recyclerView != null) {
            // Index 0 is the spacing decoration added in initViews; it is replaced here with one
            // that uses the new spacing.
            recyclerView.removeItemDecorationAt(0);
            recyclerView.addItemDecoration(new ItemSpacingDecoration(space, columnCount));
            adapter.notifyDataSetChanged();
        }
    }

    public void setColumnCount(int cols) {
        this.columnCount = cols;

        if (recyclerView != null) {
            GridLayoutManager layoutManager =
                    (GridLayoutManager)recyclerView.getLayoutManager();
            // Only the span count changes; items are then rebound so they fill the new grid.
            layoutManager.setSpanCount(cols);
            adapter.notifyDataSetChanged();
        }
    }

    public void setImageData(List<PersonGroupItem> imageData) {
        this.imageData = imageData;
        // The adapter exists from construction onward, so this can be called at any point after
        // it.
        this.adapter.setItems(imageData);
    }
}
