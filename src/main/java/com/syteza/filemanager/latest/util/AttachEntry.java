/*
 * Shows a horizontal, scrollable strip of attachment tiles, one per FileInfo, each with a
 * thumbnail, a formatted size, a play badge for videos and an optional remove button. The outer
 * view inflates its layout, gives the GestureRecyclerView a horizontal LinearLayoutManager and a
 * single AttachEntryAdapter, and then its public methods only delegate to that adapter. The list
 * passed to setData is kept by reference. Removals made through a tile's remove button therefore
 * change the caller's list, and getFileInfos shows them. After each removal the registered
 * DataChangeListener receives the new item count.
 */
package com.syteza.filemanager.latest.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public class AttachEntry extends LinearLayout {

    public interface DataChangeListener {
        /**
         * Receives the number of items left after a tile's remove button takes a file out. setData
         * never triggers it.
         */
        void onDataChanged(int count);
    }
    private Context context;
    /**
     * Only the three-argument constructor reads this from the styled attribute, and it does so
     * before init so that setupViews can copy it into the adapter. The other constructors keep
     * true. Changing this field later does not reach the adapter.
     */
    private boolean removable = true;
    private GestureRecyclerView recyclerView;
    private AttachEntryAdapter adapter;

    static class AttachEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private DataChangeListener listener;
        /**
         * setItems replaces this by reference and removeItem edits it in place. The synchronized
         * methods guard it with the adapter's monitor.
         */
        private ArrayList<FileInfo> items = new ArrayList<>();
        private boolean removable = true;

        public AttachEntryAdapter(Context context) {
            this.context = context;
        }

        @SuppressLint("NotifyDataSetChanged")
        public synchronized void setItems(ArrayList<FileInfo> items) {
            // Stores the caller's list without copying it and without notifying.
            // AttachEntry.setData calls notifyDataSetChanged right after this.
            this.items = items;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        /**
         * Loads through Glide using the context from ContextUtil rather than the adapter's own
         * context. default_image is shown until the content Uri built from the file path resolves.
         * Nothing is loaded when that context is null.
         */
        protected void loadThumbnail(ShapeableImageView view, FileInfo fileInfo) {
            Context context = ContextUtil.getContext();
            if(view == null) {
                return;
            }
            Uri uri = AndroidDataAccess.toUri(fileInfo.filePath);
            if(context != null) {
                Glide.with(context).load(uri).placeholder(R.drawable.default_image).into(view);
            }
        }

        public class AttachViewHolder extends RecyclerView.ViewHolder {


            View container;
            public ShapeableImageView thumbnail;
            View removeButton;
            ImageView videoIcon;
            FileInfo fileInfo;
            LinearLayout infoLayout;
            TextView sizeText;

            public AttachViewHolder(@NonNull View itemView) {

                super(itemView);
                container = itemView.findViewById(R.id.attach_entry_item_container);
                thumbnail = (ShapeableImageView)itemView.findViewById(R.id.attach_entry_item_thumbnail);
                removeButton = itemView.findViewById(R.id.attach_entry_item_close);
                videoIcon = (ImageView) itemView.findViewById(R.id.attach_entry_item_play);
                infoLayout = (LinearLayout) itemView.findViewById(R.id.attach_entry_item_info);
                sizeText = (TextView) itemView.findViewById(R.id.attach_entry_item_size);
            }

            /**
             * removeItem runs first so the listener gets the count after removal. For example,
             * with 3 tiles one remove click reports 2.
             */
            private void onRemoveClick(View view) {
                removeItem(fileInfo);
                if(AttachEntryAdapter.this.listener != null) {
                    AttachEntryAdapter.this.listener.onDataChanged(AttachEntryAdapter.this.getItemCount());
                }
            }

            protected void bind(FileInfo fileInfo) {
                this.fileInfo = fileInfo;
                String size = DataFormatUtils.formatFileSize(ContextUtil.getContext(), fileInfo.fileSize,1);
                sizeText.setText(size);

                loadThumbnail(thumbnail, fileInfo);

                String mimeType = fileInfo.mimeType;
                // Pattern.matches needs the whole mime string to fit. "video/mp4" passes, but a
                // subtype containing other characters, such as a hyphen, does not and falls back
                // to the path-based check.
                if((mimeType != null && Pattern.matches("^video/[A-Za-z0-9]+",mimeType)) || FileUtils.isVideoFile(fileInfo.filePath)) {
                    videoIcon.setVisibility(VISIBLE);
                } else {
                    videoIcon.setVisibility(GONE);
                }

                if(removable) {
                    removeButton.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so tiles have the same
                    // layout whether or not removal is allowed.
                    removeButton.setVisibility(INVISIBLE);
                }

                // The listener is set again on every bind, so a recycled holder removes the file
                // it is currently showing.
                removeButton.setOnClickListener(AttachViewHolder.this::onRemoveClick);
            }
        }

        private static void onItemClicked(View view) {

        }


        @Override
        public synchronized int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public FileInfo getItem(int position) {
            synchronized(this) {
                // An out-of-range position returns null instead of throwing.
                return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
            }
        }

        /**
         * Returns the live list, not a copy, so later removals show up in what the caller holds.
         */
        public synchronized List<FileInfo> getItems() {
            return this.items;
        }

        @SuppressLint("NotifyDataSetChanged")
        public synchronized void removeItem(FileInfo item) {
            boolean changed = false;
            Iterator<FileInfo> iterator = this.items.iterator();

            while(iterator.hasNext()) {
                FileInfo next = iterator.next();
                if (Objects.equals(next.filePath, item.filePath)) {
                    iterator.remove();
                    changed = true;
                }
            }

            if (changed) {
                this.notifyDataSetChanged();
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // When getItem returns null, the holder keeps whatever it showed before and is not
            // rebound.
            FileInfo item = this.getItem(position);
            AttachViewHolder viewHolder = (AttachViewHolder)holder;
            if (item != null) {
                viewHolder.container.setOnClickListener((view) -> onItemClicked(view));
                viewHolder.bind(item);
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View root = LayoutInflater.from(context).inflate(R.layout.resume_attach_entry_item, parent, false);
            return new AttachViewHolder(root);
        }

        public void setDataChangeListener(DataChangeListener listener) {
            this.listener = listener;
        }
    }

    public AttachEntry(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.resume_attach_entry, this, true);
        recyclerView = (GestureRecyclerView) findViewById(R.id.attach_entry_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        adapter = new AttachEntryAdapter(context);
        adapter.setRemovable(removable);
        // 1.43 dp is converted to pixels once and added to the right of every tile, including the
        // last one.
        final int spacing = DataFormatUtils.dpToPx(ContextUtil.getContext(), 1.43f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.right = spacing;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public AttachEntry(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AttachEntry(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styleable index 0 is read as the removable flag, defaulting to true.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttachEntry, defStyleAttr, 0);
        removable = typedArray.getBoolean(0, true);
        init(context);
    }

    public List<FileInfo> getFileInfos() {
        return adapter.getItems();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<FileInfo> fileInfoList) {
        // setItems does not notify, so this full refresh is what redraws the strip.
        adapter.setItems(fileInfoList);
        adapter.notifyDataSetChanged();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        adapter.setDataChangeListener(listener);
    }
}
