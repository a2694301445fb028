/*
 * Shows a horizontal strip of app-file items with a button that opens a full list. Each
 * constructor calls initView, which inflates the quick_entry layout into this LinearLayout, sets
 * up a horizontal RecyclerView with an AppFileAdapter, and adds spacing between items. A tap on
 * the more button stores files in LatestFileCache, starts ShowAllQuickEntryActivity and logs a
 * tracking event.
 */
package com.syteza.filemanager.latest.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.latest.LatestFileCache;
import com.syteza.filemanager.latest.ShowAllQuickEntryActivity;
import com.syteza.filemanager.latest.adapter.AppFileAdapter;
import com.syteza.filemanager.utils.TrackEvents;

import java.util.List;

public class QuickEntry extends LinearLayout implements View.OnClickListener{
    private TextView moreButton;
    private RecyclerView recyclerView;
    private List<AppFile> files;
    private Context context;
    private AppFileAdapter adapter;
    public QuickEntry(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view before
     * findViewById runs.
     */
    private void initView(Context context)
    {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quick_entry, this, true);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        moreButton = (TextView)findViewById(R.id.quick_view_more_btn);
        moreButton.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.last_item_margin_decoration);
        // The first item gets spacing only on its right, the last only on its left, and the others
        // on both sides. Example: with three items and spacing 8, the offsets are 0/8, 8/8 and
        // 8/0, giving 16 px gaps and no outer margin. A single item takes the first branch.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int postion = parent.getChildAdapterPosition(view);
                if(postion == 0)
                {
                    outRect.set(0, 0, spacing, 0);
                }
                else if(postion == adapter.getItemCount()-1)
                {
                    outRect.set(spacing, 0, 0, 0);
                }
                else
                {
                    outRect.set(spacing, 0,spacing, 0);
                }
            }
        });
        adapter = new AppFileAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    public QuickEntry(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public QuickEntry(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.quick_view_more_btn)
        {
            Intent intent = new Intent(context, ShowAllQuickEntryActivity.class);
            // The file list goes to the next screen through the static LatestFileCache, not
            // through intent extras.
            LatestFileCache.setFiles(files);
            context.startActivity(intent);
            TrackEvents.INSTANCE.logSixFields("Rencent","Quick_View","","","","");
        }
    }
}
