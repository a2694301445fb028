/*
 * Shows attachment paths as a horizontal row of thumbnails with an optional delete button on each.
 * The view inflates a layout holding a GestureRecyclerView and binds an AttachEntryAdapter, which
 * keeps the path list and guards its reads and writes with synchronized blocks on itself. A tap on
 * an item passes its path and the adapter's whole list to an AttachClickListener, and a delete
 * removes every equal path and refreshes the row. Whether delete buttons show depends on
 * showDelete at the time the adapter is built.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.imageview.ShapeableImageView;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class RemoteAttachEntry extends LinearLayout {
    private AttachEntryAdapter adapter;
    private Context context;
    private boolean showDelete;
    public RemoteAttachEntry(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context)
    {
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so rootView is this view and the inflated children hang under it.
        View rootView = inflater.inflate(R.layout.layout_attach_entry, this,true);
        // The cast requires the inflated view to be a GestureRecyclerView, or construction throws
        // ClassCastException.
        RecyclerView recyclerView = (GestureRecyclerView) rootView.findViewById(R.id.dateBodyLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AttachEntryAdapter(context);
        // Delete visibility is copied once here. With the one- or two-argument constructors
        // showDelete is still false, so their delete buttons start hidden.
        adapter.setDeleteVisible(showDelete);
        final int spacing = DataFormatUtils.dpToPx(ContextUtil.getContext(), 1.43f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Every item, including the last, gets a 1.43 dp gap on its right.
                outRect.right = spacing;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the adapter's own list, so it reflects later deletions.
     */
    public List<String> getFileInfos() {
        return adapter.getFiles();
    }


    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<String> files) {
        adapter.setFiles(files);
        adapter.notifyDataSetChanged();
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        adapter.setDataChangeListener(dataChangeListener);
    }

    public void setOnAttachClickListener(AttachClickListener attachClickListener) {
        if (adapter != null) {
            adapter.setClickListener(attachClickListener);
        }
    }

    static class AttachEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> files = new ArrayList<>();
        private AttachClickListener clickListener = null;
        private boolean deleteVisible = true;
        private final Context context;

        public AttachEntryAdapter(Context context) {
            this.context = context;
        }
        /**
         * Passes the adapter's live list to the listener; the clicked view is not forwarded.
         */
        private void notifyAttachClick(String file ,View v){
            if (clickListener != null) {
                clickListener.onAttachClick(file,files);
            }
        }


        @Override
        public synchronized int getItemCount() {
            return files.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Returns null outside the list bounds, for example when a bind arrives after a delete has
         * shrunk the list.
         */
        public String getItem(int position){
            synchronized (this){
                if (position < 0 || position >= files.size() ){
                    return null;
                }
                return files.get(position);

            }
        }

        public synchronized List<String> getFiles(){
            return files;
        }

        @SuppressLint("NotifyDataSetChanged")
        public synchronized void removeFile(String path){
            boolean flag = false;
            Iterator<String> iterator = files.iterator();
            while(iterator.hasNext()){
                if(Objects.equals(iterator.next(), path)){
                    iterator.remove();
                    flag = true;
                }
            }
            if(flag){
                notifyDataSetChanged();
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public synchronized void setFiles(ArrayList<String> files){
            this.files = files;
        }

        public void setDeleteVisible(boolean deleteVisible){
            this.deleteVisible = deleteVisible;
        }
        public void setClickListener(AttachClickListener clickListener)
        {
            this.clickListener = clickListener;
        }
        public void setDataChangeListener(DataChangeListener dataChangeListener)
        {

        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            String content = getItem(position);
            // The cast always holds because onCreateViewHolder only creates AttachViewHolder.
            AttachEntryAdapter.AttachViewHolder viewHolder = (AttachEntryAdapter.AttachViewHolder) holder;
            // When getItem returns null, a recycled holder keeps its previous path, thumbnail and
            // listeners.
            if (content != null) {
                // The click listener is set again on each bind, so a recycled holder reports its
                // current path.
                viewHolder.content.setOnClickListener(v-> notifyAttachClick(content,v));
                viewHolder.bind(content);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_message_attach_item, parent, false);
            return new AttachEntryAdapter.AttachViewHolder(itemView);
        }

        /**
         * Non-static, so it can read deleteVisible and call the adapter's removeFile.
         */
        public class AttachViewHolder extends RecyclerView.ViewHolder{
            View content;
            public ShapeableImageView thumbnail;
            View deleteButton;
            ImageView typeBadge;
            LinearLayout infoContainer;
            String path;

            public AttachViewHolder(@NonNull View itemView) {
                super(itemView);
                content = itemView.findViewById(R.id.attach_content);
                thumbnail = (ShapeableImageView)itemView.findViewById(R.id.attach_thumbnail);
                deleteButton = itemView.findViewById(R.id.btn_delete_attach);
                typeBadge = (ImageView) itemView.findViewById(R.id.image_attachtype);
                infoContainer = (LinearLayout) itemView.findViewById(R.id.attach_infodata);
            }

            /**
             * Deletes by path rather than by position, so duplicate paths go together.
             */
            private void onDeleteClicked(View v) {
                removeFile(path);
            }

            protected void bind(String content){
                path = content;
                loadThumbnail(thumbnail,path);

                if (deleteVisible) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE keeps the button's space, so the item size does not change with
                    // the setting.
                    deleteButton.setVisibility(View.INVISIBLE);
                }

                deleteButton.setOnClickListener(v -> onDeleteClicked(v));
            }

            protected  void loadThumbnail(ShapeableImageView thumbnail,String path){
                // Uses the context from ContextUtil rather than the item view's context, and skips
                // the Glide load when that is null.
                Context context = ContextUtil.getContext();
                if(thumbnail != null){
                    Uri loadUri = AndroidDataAccess.toUri(path);
                    if(context != null){
                        ((RequestBuilder) Glide.with(context).load(loadUri).placeholder(R.drawable.ic_default_img)).into(thumbnail);
                    }
                    // The type badge is shown only for paths that FileUtils treats as video.
                    if(FileUtils.isVideoFile(path)){
                        typeBadge.setVisibility(View.VISIBLE);
                    }
                    else {
                        typeBadge.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    public interface AttachClickListener {
         /**
          * Receives the tapped path together with the adapter's live list of all paths.
          */
         void onAttachClick(String file, List<String> files);
    }

    public interface DataChangeListener {
    }

    public RemoteAttachEntry(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RemoteAttachEntry(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only this constructor reads the RemoteAttachEntry attributes, and it must do so before
        // init because initViews copies showDelete into the adapter.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RemoteAttachEntry, defStyleAttr, 0);
        // Index 0 of the styleable array, defaulting to showing delete buttons when the attribute
        // is absent.
        showDelete = ta.getBoolean(0, true);
        init(context);
    }
}
