/*
 * Feeds an AdapterView one row per AppFile. It inflates all_entry_item rows, caches their child
 * views in an EntryViewHolder stored as the row's tag, and fills them from the file's key, type
 * and size. A drag flag switches every row between a drag handle and a right arrow. Building the
 * adapter reports one TrackerEx content event per file.
 */
package com.syteza.filemanager.latest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.TrackerEx;

import java.util.List;

public class AllEntryAdapter extends BaseAdapter {
    private Context mContext;

    private List<AppFile> appFiles;
    private LayoutInflater mInflater;
    private boolean inDrag = false;

    /**
     * pn is passed as both of the first two tracker arguments; nothing is reported when the list
     * is null or empty.
     */
    public AllEntryAdapter(Context context, String pn, List<AppFile> appFiles) {
        this.mContext = context;
        // The list is kept by reference, so the owner's later changes appear once the adapter is
        // notified.
        this.appFiles = appFiles;
        mInflater = LayoutInflater.from(context);
        if (appFiles!=null && appFiles.size()>0) {
            for (AppFile appFile : appFiles) {
                TrackerEx.INSTANCE.pageContentEvent(pn, pn,appFile.getKey(), "","","", null);
            }
        }
    }

    @Override
    public int getCount() {
        return appFiles.size();
    }

    @Override
    public AppFile getItem(int position) {
        return appFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    /**
     * Looks up the row's child views once per inflated row; dragView is public so code outside the
     * adapter can reach it.
     */
    static public class EntryViewHolder {
        private TextView fileName, fileTime, fileInfo;
        public View dragView;
        private LinearLayout itemLayout;
        private ImageView dragButton, rightArrow;

        public EntryViewHolder(View convertView) {
            fileName = convertView.findViewById(R.id.file_name);
            fileTime = convertView.findViewById(R.id.file_modified_time);
            fileInfo = convertView.findViewById(R.id.file_info);
            dragButton = convertView.findViewById(R.id.drag_button);
            dragView = convertView.findViewById(R.id.drag_view);
            rightArrow = convertView.findViewById(R.id.arrow_right);
            itemLayout = convertView.findViewById(R.id.zItemBg);
        }
    }

    /**
     * Only flips the flag; rows already on screen change only when getView binds them again, for
     * example after notifyDataSetChanged.
     */
    public void setDrag(boolean b) {
        //设置是否可拉拽
        inDrag = b;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout params declared in XML are not applied
            // to the row.
            convertView = mInflater.inflate( R.layout.all_entry_item, null);
            viewHolder = new EntryViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else viewHolder = (EntryViewHolder) convertView.getTag();
        AppFile appFile = appFiles.get(position);
        updateViewHolder(appFile, viewHolder);
        return convertView;
    }


    private void updateViewHolder(AppFile appFile, EntryViewHolder viewHolder) {
        viewHolder.fileName.setText(AppFile.getDisplayName(mContext, appFile.getKey()));
        viewHolder.fileInfo.setText(mContext.getString(R.string.contains_files, appFile.getType()));
        viewHolder.fileTime.setText(ConversionUtils.millisToUTCDate(appFile.getSize()));
        // Drag mode shows the handle and hides the arrow, and normal mode does the reverse. Both
        // views are set on every bind so a recycled row never keeps the old state.
        if (inDrag) {
            viewHolder.dragButton.setVisibility(View.VISIBLE);
            viewHolder.rightArrow.setVisibility(View.GONE);
        } else {
            viewHolder.rightArrow.setVisibility(View.VISIBLE);
            viewHolder.dragButton.setVisibility(View.GONE);
        }
    }
}
