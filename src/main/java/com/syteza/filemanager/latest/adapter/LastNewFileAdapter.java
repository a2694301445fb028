/*
 * Backs an expandable list of recent files, where each group is a date-labelled LastFileInfoGroup
 * and each child is one FileInfoBucket row. A child row is drawn as a grid row of up to COLUMN
 * image cells (child type 0) or as a single list item (type 1). setFileGroups converts the
 * incoming groups and sends analytics, and getGroupView and getChildView then inflate views and
 * bind them through view holders. Selection state lives in per-group LastItemGroupChooser objects
 * kept in the choosers map; click listeners toggle them, tell mCheckClickListener and redraw. A
 * three-thread pool and a main-thread Handler load APK icons, and the header-view and
 * flat-position methods let a sticky group header track the list.
 */
package com.syteza.filemanager.latest.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.ImagePre.ExpandableListViewLocation;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.LastFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfoBucket;
import com.syteza.filemanager.cloud.cta.BackgroundDataTools;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.cloud.view.LastTopContainer;
import com.syteza.filemanager.controller.FileIcon;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.LastItemGroupChooser;
import com.syteza.filemanager.latest.util.LatestUtils;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ThumbUtils;
import com.syteza.filemanager.utils.TrackerEx;
import com.syteza.filemanager.widget.FileStatusView;
import com.syteza.filemanager.widget.ImageViewWithBorder;
import com.syteza.filemanager.widget.progressbar.RoundProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Also serves as the spinner header adapter: createHeaderView builds the header, bindHeaderView
 * fills it for a group, and the flat-position helpers tell which group owns a list position.
 */
public class LastNewFileAdapter extends LenovoExpandableListAdapter implements LastTopContainer.SpinnerGroupAdapter {
    private static final String TAG = "LastUpdateFileAdapter";

    /**
     * Starts at 1 and is replaced in the constructor by the last_image_count integer resource. It
     * sets the cells per grid row, the cell width and the "+N" threshold, so it must not change
     * once grid rows have been inflated.
     */
    protected int COLUMN = 1;
    protected View.OnTouchListener mTouchListener;

    /**
     * setFileGroups replaces this list as a whole, while removeItems edits it in place;
     * getGroupCount and getGroup read it directly.
     */
    protected List<LastFileInfoGroup> fileGroups = new ArrayList<>();

    /**
     * These static paddings are shared by every adapter instance; only the top and bottom values
     * are used, and only when a list item view is first inflated.
     */
    static int childGroupPaddingLeft = 0;
    static int childGroupPaddingTop = 0;
    static int childGroupPaddingRight = 0;
    static int childGroupPaddingBottom = 0;
    /**
     * When true, a click toggles the item's selection in its chooser instead of opening it, and
     * checkboxes are shown.
     */
    private Boolean showCheck = false;
    /**
     * Choosers are keyed by app name, group name and type concatenated, so they outlive
     * setFileGroups and keep selections across reloads for groups with the same key.
     */
    private Map<String, LastItemGroupChooser> choosers = new HashMap<>();
    private OnCheckNumberChangeListener mCheckClickListener;
    private OnCheckClickListener mGroupCheckClickListener;
    private OnChildExpnadChangeListener mChildExpandChnageListener;
    /**
     * Runs APK icon decoding off the main thread; after releaseExecutorService shuts it down,
     * updateFileIcon starts no new APK loads.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper so that icons decoded on the pool are applied on the UI thread.
     */
    private Handler mHandler;
    private OnFixLastImageLongClickListener onFixLastImageLongClickListener;
    private OnLastFixImageClickListener onLastFixImageClickListener;
    private OnMorePicClickListener onMorePicClickListener;
    private LastFragment lastFragment;
    private CloudViewModel viewModel;
    private int spacing;
    private ImageView changeBtn;
    private OnLastHeaderClickListener onLastHeaderClickListener;
    private View headerActionMaskView;
    private ImageView headArrow;
    private TextView headText;
    /**
     * Ids of items currently locked. Remote items use "localfileid,deRegId" and others use
     * getBaseId. A locked item ignores clicks and shows its lock view. notifyLockState sets the
     * list and removeItems prunes it.
     */
    private List<String> mDelLockIdStr;

    /**
     * Side length in pixels of each square grid cell, computed once in the constructor.
     */
    private int itemWidth;

    /**
     * The context must be a MainActivity, because it is cast to one to read the window metrics.
     */
    public LastNewFileAdapter(Context context, LastFragment fragment) {
        super(context);
        lastFragment = fragment;
        // COLUMN must be loaded before itemWidth is computed below, since itemWidth divides by it.
        initNumColumns(context, fragment);
        executorService = Executors.newFixedThreadPool(3);
        mHandler = new Handler(Looper.getMainLooper());
        spacing = mContext.getResources().getDimensionPixelSize(R.dimen.pic_grid_space_view_width);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((MainActivity) context).getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int windowWidth = dm.widthPixels;
        // On the pad layout the left pane takes part of the width, so it is subtracted before the
        // cell width is derived.
        if (Devices.layoutPad(context)) {
            windowWidth = windowWidth - MainActivity.leftPaneWidth;
        }
        windowWidth -= mContext.getResources().getDimensionPixelOffset(R.dimen.page_padding) * 2;
        // For example, a width of 1080 with page_padding 24 leaves 1032; with COLUMN 4 and spacing
        // 8 this gives (1032 - 24) / 4 = 252 px. Integer division drops any remainder.
        itemWidth = (windowWidth - spacing * (COLUMN - 1)) / COLUMN;

    }

    public List<LastFileInfoGroup> getFileGroups() {
        return fileGroups;
    }

    public void setCloudViewModel(CloudViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Reads the column count from the integer resource, stores it in COLUMN and returns it.
     */
    public int initNumColumns(Context content, Fragment fragment) {
        COLUMN = content.getResources().getInteger(R.integer.last_image_count);
        return COLUMN;
    }

    /**
     * A null or empty input yields an empty group list. Each source group is copied into a new
     * LastFileInfoGroup via convert, so later edits act on the copies. No redraw is triggered
     * here; callers must notify the list themselves.
     */
    public void setFileGroups(List<BaseFileInfoGroup> pfileGroups) {
        List<LastFileInfoGroup> tempFileGroups = new ArrayList<>();
        if (pfileGroups != null && pfileGroups.size() > 0) {
            for (BaseFileInfoGroup fileInfoGroup : pfileGroups) {
                LastFileInfoGroup tempFileInfoGroup = new LastFileInfoGroup();
                tempFileInfoGroup.convert(fileInfoGroup);
                tempFileGroups.add(tempFileInfoGroup);
            }
        }
        this.fileGroups = tempFileGroups;
        if (this.fileGroups.size() > 0) {
            for (int i = 0; i < fileGroups.size(); i++) {
                LastFileInfoGroup fileGroup = fileGroups.get(i);
                if (null == fileGroup) {
                    continue;
                }
                // Sends one analytics event per group, with its file count and type breakdown.
                CheckReportFileGroup(fileGroup);
            }
        }
    }

    /**
     * Null arguments are ignored, so once a listener is set it cannot be cleared through this
     * setter.
     */
    public void setOnLastFixImageClickListener(OnLastFixImageClickListener listener) {
        if (null == listener) {
            return;
        }
        this.onLastFixImageClickListener = listener;
    }

    public void setOnFixLastImageLongClickListener(OnFixLastImageLongClickListener listener) {
        if (null == listener) {
            return;
        }
        this.onFixLastImageLongClickListener = listener;
    }

    public void setOnMorePicClickListener(OnMorePicClickListener listener) {
        if (null == listener) {
            return;
        }
        this.onMorePicClickListener = listener;
    }

    public void setOnLastHeaderClickListener(OnLastHeaderClickListener listener) {
        if (null == listener) {
            return;
        }
        this.onLastHeaderClickListener = listener;
    }

    /**
     * Inflates the group row once, caches its holder in the view tag, and rebinds it on every
     * call.
     */
    @Override
    protected View getGroupView(int groupPosition, boolean isExpanded, View convertView) {
        GroupViewHolder viewHolder ;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lastupdate_group_item, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        updateGroup(viewHolder, groupPosition);
        return convertView;
    }

    /**
     * shutdownNow also interrupts icon decodes that are already running. Results that were posted
     * earlier may still reach the Handler.
     */
    public void releaseExecutorService(){
        if(executorService != null && !executorService.isShutdown()){
            executorService.shutdownNow();
        }
    }


    /**
     * Subclass hook; the base adapter always shows the expand arrow.
     */
    protected boolean needHideArrow(int groupPosition) {
        return false;
    }

    /**
     * Labels the group "today" or "yesterday" when DateUtils recognises its name as such a date,
     * and otherwise shows the raw name. The count is the total number of files across all buckets:
     * buckets holding 4, 1 and 2 files show 7, not the 3 child rows.
     */
    protected void updateGroup(GroupViewHolder viewHolder, int groupPosition) {
        LastFileInfoGroup fileGroup = getGroup(groupPosition);
        if (fileGroup == null) {
            AppLogger.e(TAG, "updateGroup getGroup(groupPosition) is null");
            return;
        }
        viewHolder.fileGroup = fileGroup;
        StringBuffer groupNameTv = new StringBuffer();
        if (DateUtils.isToday(fileGroup.getGroupName())) {
            groupNameTv.append(mContext.getString(R.string.today));
        } else if (DateUtils.isYesterday(fileGroup.getGroupName())) {
            groupNameTv.append(mContext.getString(R.string.yesterday));
        } else {
            groupNameTv.append(fileGroup.getGroupName());
        }
        viewHolder.appName.setText(groupNameTv);
        int countNumber = 0;
        for(FileInfoBucket lastFileItem : fileGroup.getFileInfos()){
            countNumber += lastFileItem.getItems().size();
        }
        String countText = mContext.getString(R.string.latest_group_file_num, countNumber);
        viewHolder.tvCount.setText(countText);

        // The arrow icon follows the group's own expand flag, not the list view's state.
        if(needHideArrow(groupPosition)){
            viewHolder.groupArrow.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.groupArrow.setVisibility(View.VISIBLE);
            int iconId = isGroupExpanded(groupPosition) ? R.drawable.ic_group_collapse_up : R.drawable.ic_group_expand_right;
            viewHolder.groupArrow.setImageResource(iconId);
        }
    }

    /**
     * Reads the expand flag stored on the group object. A position out of range gives false.
     */
    public boolean isGroupExpanded(int groupPosition) {
        LastFileInfoGroup group = getGroup(groupPosition);
        return group != null ? group.isExpand() : false;
    }

    @Override
    public int getGroupCount() {
        if (fileGroups == null) {
            return 0;
        } else {
            return fileGroups.size();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An out-of-range position or a null group yields 0 children, so the list never asks for
        // rows that do not exist.
        if (fileGroups != null && groupPosition >= 0 && groupPosition < fileGroups.size()) {
            LastFileInfoGroup group = fileGroups.get(groupPosition);
            if (group != null) {
                // Children are FileInfoBucket rows, not single files. A grid row can hold several
                // files.
                return group.getFileCount();
            } else {
                return 0;
            }

        } else {
            return 0;
        }
    }


    /**
     * Same as getChildrenCount, except that a collapsed group counts as 0 rows. The flat-position
     * helpers use it because collapsed rows take no list positions.
     */
    public int getChildrenCountInSight(int groupPosition) {
        if (fileGroups != null && groupPosition >= 0 && groupPosition < fileGroups.size()) {
            LastFileInfoGroup group = fileGroups.get(groupPosition);
            if (group != null) {
                if (group.isExpand()) {
                    return group.getFileCount();
                } else {
                    return 0;
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }
    }

    /**
     * Rounds up so that a partial row still counts: 7 files with COLUMN 4 gives ceil(1.75) = 2
     * rows.
     */
    private int computeChildCount(int groupChildCount) {
        return (int) Math.ceil((double) groupChildCount / (double) COLUMN);
    }

    /**
     * Returns null for any position outside the list; every caller checks for this.
     */
    @Override
    public LastFileInfoGroup getGroup(int groupPosition) {
        if (fileGroups != null && groupPosition >= 0 && groupPosition < fileGroups.size()) {
            return fileGroups.get(groupPosition);
        } else {
            return null;
        }
    }

    public void showCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    /**
     * Drops every chooser; getChooser later creates fresh, empty ones on demand, so all selections
     * are lost.
     */
    public void clearAllCheck() {
        choosers.clear();
    }

    /**
     * Finds the object by identity (==), not equals, and returns its flat list position and
     * column. The index starts at -1. Each group header adds 1, and an expanded group that does
     * not hold the file adds its row count. Collapsed groups are skipped, so a file inside one is
     * not found. List header views are not counted.
     */
    public ExpandableListViewLocation getLocationByFileInfo(BaseFileInfo baseFileInfo) {
        Integer groupIndex = -1;
        Integer fileInfoIndexInGroup = -1;
        Integer columnIndexInRow = -1;
        Integer currentIndexInListView = -1;
        for (int i = 0; i < fileGroups.size(); i++) {
            LastFileInfoGroup group = fileGroups.get(i);
            List<FileInfoBucket> fileInfos = group.getFileInfos();
            // Counts this group's header row.
            currentIndexInListView += 1;
            if (isGroupExpanded(i)) {
                for (int j = 0; j < fileInfos.size(); j++) {
                    FileInfoBucket fileRow = fileInfos.get(j);
                    int columnInRow = 0;
                    for (BaseFileInfo fileInfo : fileRow.getItems()) {
                        if (baseFileInfo == fileInfo) {
                            groupIndex = i;
                            fileInfoIndexInGroup = j;
                            columnIndexInRow = columnInRow;
                            break;
                        }
                        columnInRow++;
                    }
                }
                if (groupIndex != -1) {
                    break;
                } else {
                    currentIndexInListView += group.getFileCount();
                }
            }
        }

        // Returns null when the file is in no expanded group.
        if (groupIndex == -1) {
            return null;
        }

        // Either branch steps past the group header to the row. Example: group 0 is expanded with
        // 3 non-matching rows (index -1 to 0 to 3), group 1's header brings it to 4, and a file in
        // row 1 of group 1 ends at 4 + 1 + 1 = 6.
        if (COLUMN == 1) {
            currentIndexInListView += fileInfoIndexInGroup + 1;
        } else {
            currentIndexInListView += fileInfoIndexInGroup + 1;
        }

        // Column within the grid row. Files hidden behind the "+N" cover map to the last cell.
        Integer positionInRow = Math.min(columnIndexInRow, COLUMN - 1);
        return new ExpandableListViewLocation(currentIndexInListView, positionInRow);
    }

    /**
     * Rounds the file count up to whole rows: 7 files with COLUMN 3 gives floor(2.33) = 2, plus 1
     * for the remainder, so 3. With COLUMN 1 each file is its own row.
     */
    private Integer getRowNumber(Integer fileCount) {
        if (COLUMN == 1) {
            return fileCount;
        }

        Integer number = (int) Math.floor((double) fileCount / (double) COLUMN);
        if (fileCount % COLUMN != 0) number += 1;

        return number;
    }


    /**
     * Each call returns a new FileRow wrapper. For a valid group it is never null, but its bucket
     * is null when the row index is out of range.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LastFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return null;
        } else {
            return new FileRow(group, childPosition);
        }
    }

    /**
     * Unwraps the bucket from getChild; it is null when the group or the row does not exist.
     */
    private FileInfoBucket getChildFile(int groupPosition, int rowIndex) {
        FileRow fileRow = (FileRow) getChild(groupPosition, rowIndex);
        if (fileRow == null) {
            return null;
        } else {
            return fileRow.fileRow;
        }
    }

    /**
     * Returns null when the position is past the group's last row or the group holds no bucket
     * list.
     */
    private FileInfoBucket getFile(LastFileInfoGroup group, int position) {
        if (group == null) {
            return null;
        } else if (group.getFileCount() - 1 < position) {
            return null;
        } else if (group.getFileInfos() != null) {
            return group.getFileInfos().get(position);
        }
        return null;
    }

    /**
     * The result is rowIndex + columnIndex and does not use the first argument; setListener passes
     * COLUMN there, so row 2, column 1 gives 3.
     */
    private int getFilePosition(int groupPosition, int rowIndex, int columnIndex) {
        return rowIndex + columnIndex;
    }

    /**
     * Holder for one child row; fileRow is null when the row index is outside the group.
     */
    private class FileRow {
        private FileInfoBucket fileRow;
        private int groupPosition;

        public FileRow(LastFileInfoGroup group, int rowIndex) {
            this.fileRow = getFile(group, rowIndex);
        }
    }

    /**
     * Static, so it affects every adapter instance. The values only reach list item views inflated
     * after this call.
     */
    public static void setChildPadding(int left, int top, int right, int bottom) {
        childGroupPaddingLeft = left;
        childGroupPaddingTop = top;
        childGroupPaddingRight = right;
        childGroupPaddingBottom = bottom;
    }

    /**
     * Image-list rows become type 0 (grid) and all other rows type 1 (list). Because the list
     * recycles views per type, a grid layout is never handed to the list binder or the other way
     * round.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if(getGroup(groupPosition) != null && getGroup(groupPosition).isImageList(childPosition)){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Sends each row to the grid or list binder according to its child type.
     */
    @Override
    public View getChildView(int groupPosition, int rowIndex, boolean isLastChild, View convertView, ViewGroup parent) {
        int type = getChildType(groupPosition, rowIndex);
        if(type == 0) {
            return getGridItemView(groupPosition, rowIndex, convertView);
        }else {
            return getListItemView(groupPosition, rowIndex, convertView);
        }
    }

    /**
     * A fresh holder is built and tagged on every call, even for a reused view, so the tag always
     * matches this view. The padding is set only when the view is inflated.
     */
    private View getListItemView(int groupPosition, int rowIndex, View convertView) {
        ChildFileViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_cloud_scan_list_item, null);
            convertView.setPadding(0, childGroupPaddingTop, 0, childGroupPaddingBottom);
        }
        holder = new ChildFileViewHolder(convertView);
        convertView.setTag(holder);

        if (groupPosition >= 0 && groupPosition < fileGroups.size()) {
            updateListChildView(groupPosition, rowIndex, convertView);
        }
        return convertView;
    }

    /**
     * A list row binds only the first file of its bucket, and its listener always uses column 0. A
     * missing bucket shows the default photo.
     */
    private void updateListChildView(int groupPosition, int rowIndex, View convertView) {
        FileInfoBucket fileInfo = getChildFile(groupPosition, rowIndex);
        if (fileInfo == null || fileInfo.getItems() == null) {
            ImageViewWithBorder imageView = (ImageViewWithBorder) convertView.findViewById(R.id.file_icon);
            if (imageView != null) {
                imageView.setBordered(false);
                imageView.setImageResource(R.drawable.default_photo);
            }
        } else {
            ChildFileViewHolder holder = (ChildFileViewHolder) convertView.getTag();
            // Any exception while wiring listeners is logged and binding continues, so one bad
            // item does not stop the row from drawing.
            try {
                setListener(groupPosition, rowIndex,0, convertView, holder.checkBox, fileInfo.getItems().get(0),0,true);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("SetTEST", "Exception:" + e);
            }
            // Analytics for a displayed file fire only while the list is not scrolling, so items
            // flung past are not reported.
            if(!isOnScroll()){
                checkReportFile(fileInfo, getGroup(groupPosition));
            }
            holder.bindFileInfo(groupPosition, fileInfo.getItems().get(0), false);
            holder.imageMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * On first inflation, adds COLUMN square cells of itemWidth to the row, with spacing after
     * each cell but the last. A recycled row keeps its cells, which assumes COLUMN has not changed
     * since.
     */
    private View getGridItemView(int groupPosition, int rowIndex, View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lastupdate_media_list_grid, null);
            LinearLayout linelayout = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);
            for (int i = 0; i < COLUMN; i++) {
                View view = mInflater.inflate(R.layout.last_pic_grid_item, null);
                PicGridViewHolder holder = new PicGridViewHolder(view);
                holder.fileStatusView.setCloudIcon(R.drawable.cloud_icon_for_grid_image);
                int width = convertView.getResources().getDimensionPixelSize(R.dimen.file_status_width_for_small_grid_image);
                holder.fileStatusView.setIconSize(width);
                view.setTag(holder);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,itemWidth);
                if(i != COLUMN - 1){
                    layoutParams.setMarginEnd(spacing);
                }
                linelayout.addView(view, layoutParams);
            }
        }
        if (groupPosition >= 0 && groupPosition < fileGroups.size()) {
            updateGridChildView(groupPosition, rowIndex, convertView);
        }
        return convertView;
    }

    /**
     * Binds one grid row. Cells past min(items, COLUMN) are hidden. The left corner overlays go on
     * the first cell and the right corner overlays on the last visible cell, so the row reads as
     * one rounded strip. When a bucket holds more files than columns, the last cell is covered by
     * a "+N" badge.
     */
    private void updateGridChildView(int groupPosition, int rowIndex, View convertView){
        LinearLayout linelayout = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);
        if(getGroup(groupPosition) == null){
            AppLogger.e(TAG, "updateGridChildView getGroup(groupPosition) is null");
            return;
        }
        // This is the number of files in the row's bucket, which can exceed COLUMN; only the first
        // COLUMN files get cells.
        int size = getGroup(groupPosition).getFileInfos().get(rowIndex).getItems().size();
        for (int i = 0; i < COLUMN; i++) {
            View recycledItem = linelayout.getChildAt(i);
            boolean isClick = true;
            // A hidden cell is INVISIBLE rather than GONE, so the visible cells keep their column
            // widths.
            if (isOutOfFileBounds(groupPosition, rowIndex, i)) {
                recycledItem.setVisibility(View.INVISIBLE);
            } else {
                recycledItem.setVisibility(View.VISIBLE);
                FileInfoBucket fileInfo = getChildFile(groupPosition, rowIndex);
                if (fileInfo == null || fileInfo.getItems() == null) {
                    ImageView imageView = (ImageView) recycledItem.findViewById(R.id.file_icon);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.default_photo);
                    }
                } else {
                    PicGridViewHolder holder = (PicGridViewHolder) recycledItem.getTag();
                    isOnScroll();
                    holder.bindFileInfo(groupPosition, fileInfo.getItems().get(i), true);

                    // A single-item row gets all four corners on its only cell.
                    if (i == 0) {
                        holder.topLeft.setVisibility(View.VISIBLE);
                        holder.bottomLeft.setVisibility(View.VISIBLE);
                        if (size == 1) {
                            holder.topRight.setVisibility(View.VISIBLE);
                            holder.bottomRight.setVisibility(View.VISIBLE);
                        } else {
                            holder.topRight.setVisibility(View.GONE);
                            holder.bottomRight.setVisibility(View.GONE);
                        }
                    } else if (i == COLUMN - 1 || i == size - 1) {
                        holder.topLeft.setVisibility(View.GONE);
                        holder.bottomLeft.setVisibility(View.GONE);
                        holder.topRight.setVisibility(View.VISIBLE);
                        holder.bottomRight.setVisibility(View.VISIBLE);
                        // Here the badge counts the covered cell as well: 6 files with COLUMN 4
                        // shows "+3" on cell 3. That cell is not a normal click target, so its
                        // click opens the more-pictures view, it gets no long click, and its
                        // checkbox is hidden.
                        if (size > COLUMN) {
                            holder.textCover.setVisibility(View.VISIBLE);
                            holder.textCover.setText("+" + (size - COLUMN + 1));
                            holder.fileIconCover.setVisibility(View.VISIBLE);
                            isClick = false;
                            holder.checkBox.setVisibility(View.GONE);
                        } else {
                            holder.textCover.setVisibility(View.GONE);
                            holder.fileIconCover.setVisibility(View.GONE);
                        }
                    } else {
                        holder.topLeft.setVisibility(View.GONE);
                        holder.bottomLeft.setVisibility(View.GONE);
                        holder.topRight.setVisibility(View.GONE);
                        holder.bottomRight.setVisibility(View.GONE);
                    }

                    // Listeners are reattached on every bind, so they capture this row's current
                    // positions and file.
                    setListener(groupPosition, rowIndex, i, recycledItem, holder.checkBox, fileInfo.getItems().get(i),i,isClick);
                    holder.imageMaskView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Toggles the file's selection after a handled long press, refreshes the checkbox, and
     * notifies. mCheckClickListener must be set before this runs.
     */
    private void checkRelayoutClick(BaseFileInfo info, CheckBox check, int groupPosition) {
        LastFileInfoGroup fileGroup = getGroup(groupPosition);
        if (null == fileGroup) {
            return;
        }
        LastItemGroupChooser chooser = getChooser(fileGroup);
        if (chooser.isChoseImage(info)) {
            chooser.unChooseImage(info);
        } else {
            chooser.chooseImage(info);
        }
        updateCheckState(groupPosition, info, check);
        mCheckClickListener.onChange();
        notifyDataSetChanged();
    }
    /**
     * Returns the holder stored on the cell at the given index of the grid row.
     */
    public ChildFileViewHolder getChildViewHolder(int rowIndex, View convertView){
        LinearLayout linelayout = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);
        View recycledItem = linelayout.getChildAt(rowIndex);
        return (ChildFileViewHolder) recycledItem.getTag();
    }

    /**
     * Wires the click handling for one item. A locked item ignores clicks. In selection mode a
     * normal cell toggles its chooser entry. Otherwise a normal cell opens the image and the
     * covered "+N" cell opens the more-pictures view. A long click is attached only to normal
     * cells that have a listener.
     */
    protected void setListener(int groupPosition, int rowIndex, int childIndex, View recycledItem, CheckBox check, BaseFileInfo info, int columnIndex, boolean isClick) {

        if(null != mTouchListener){
            recycledItem.setOnTouchListener(mTouchListener);
        }


        recycledItem.setOnClickListener(v -> {
            if(isLockState(info)){
                return;
            }
            // In selection mode, clicks on the covered "+N" cell do nothing, so hidden files
            // cannot be toggled through it.
            if (showCheck) {
               if(isClick){
                   LastFileInfoGroup fileGroup = getGroup(groupPosition);
                   if (null == fileGroup) {
                       return ;
                   }
                   LastItemGroupChooser chooser = getChooser(fileGroup);
                   if (chooser.isChoseImage(info)) {
                       chooser.unChooseImage(info);
                   } else {
                       chooser.chooseImage(info);
                   }
                   updateCheckState(groupPosition, info, check);
                   mCheckClickListener.onChange();
                   notifyDataSetChanged();
               }

            } else if(onLastFixImageClickListener != null ) {
                LastFileInfoGroup fileGroup = getGroup(groupPosition);
                if (null == fileGroup) {
                    return ;
                }
                if(isClick){
                    onLastFixImageClickListener.onImageClick(fileGroup, rowIndex, columnIndex);
                }else {
                    // onMorePicClickListener must be set whenever a row has more files than COLUMN
                    // and selection mode is off.
                    onMorePicClickListener.onMorePicCLick(fileGroup, rowIndex, columnIndex);
                }

            }
        });
        if(isClick && onFixLastImageLongClickListener != null){
            recycledItem.setOnLongClickListener(v -> {
                if(isLockState(info)){
                    return true;
                }
                LastFileInfoGroup fileGroup = getGroup(groupPosition);
                if(fileGroup == null){
                    return true;
                }
                // When the listener returns true the long press also toggles the item's selection,
                // which for example selects the pressed item as selection mode begins.
                boolean handled = onFixLastImageLongClickListener.onLastFixImageLongClick(v, fileGroup, info, getFilePosition(COLUMN, rowIndex, childIndex));
                if (handled) {
                    checkRelayoutClick(info, check, groupPosition);
                }
                return true;
            });
        } else {
            // Clearing the listener matters because a recycled cell could otherwise keep a long
            // click from an item it no longer shows.
            recycledItem.setOnLongClickListener(null);
        }
    }

    /**
     * The key is appName + groupName + type, for example "App" + "G" + 1 giving "AppG1". An
     * existing chooser is handed the current group object, because setFileGroups replaces group
     * instances on every load.
     */
    protected LastItemGroupChooser getChooser(LastFileInfoGroup fileInfoGroup) {
        String key = fileInfoGroup.getAppName() + fileInfoGroup.getGroupName()+fileInfoGroup.getType();
        LastItemGroupChooser chooser = choosers.get(key);
        if (chooser == null) {
            chooser = new LastItemGroupChooser(fileInfoGroup);
            choosers.put(fileInfoGroup.getAppName()+fileInfoGroup.getGroupName()+fileInfoGroup.getType(), chooser);
        } else {
            chooser.updateGroup(fileInfoGroup);
        }
        return chooser;
    }

    /**
     * Sets the checkbox from the chooser. A null file or a missing group leaves it unchecked or
     * untouched.
     */
    protected void updateCheckState(int groupPosition, BaseFileInfo fileInfo, CheckBox checkImage) {
        LastFileInfoGroup fileInfoGroup = getGroup(groupPosition);
        if(fileInfoGroup == null){
            return ;
        }
        LastItemGroupChooser chooser = null;
        if (groupPosition >= 0) {
            chooser = getChooser(fileInfoGroup);
        }
        if (fileInfo != null && chooser != null && chooser.isChoseImage(fileInfo)) {
            checkImage.setChecked(true);
        } else {
            checkImage.setChecked(false);
        }
    }

    /**
     * For an image row, a column is out of bounds once it passes min(items, COLUMN): with 2 items
     * and COLUMN 4, columns 2 and 3 are out. For other rows, the row index is compared with the
     * group's row count.
     */
    protected boolean isOutOfFileBounds(int groupPosition, int rowIndex, int columnIndex) {
        LastFileInfoGroup group = getGroup(groupPosition);
        if(group == null) return true;

        int groupSize = group.getFileCount();
        if(group.isImageList(rowIndex)){
            return columnIndex + 1 > Math.min(group.getFileInfos().get(rowIndex).getItems().size(), COLUMN);
        }else {
            return rowIndex + 1 > groupSize;
        }
    }

    /**
     * Null is ignored, so an installed touch listener stays until it is replaced.
     */
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if(null == onTouchListener){
            return;
        }
        mTouchListener = onTouchListener;
    }

    /**
     * Subclass hook for the bottom padding that both holders apply to their item views.
     */
    protected  int getChildViewBottomPadding(){
        return  0;
    }
    /**
     * Builds the same id format used in mDelLockIdStr and removeItems. A null or empty lock list
     * means nothing is locked.
     */
    protected boolean isLockState(BaseFileInfo baseFileInfo){
        if(mDelLockIdStr == null || mDelLockIdStr.isEmpty()){
            return false;
        }

        String baseId ="";
        if(baseFileInfo.getDeviceType() == DeviceType.REMOTE){
            RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) baseFileInfo.getFile();
            baseId = remoteEntry.getLocalfileid() + "," + remoteEntry.getDeRegId();
        }else {
            baseId = baseFileInfo.getBaseId();
        }

        return mDelLockIdStr.contains(baseId);
    }

    /**
     * The lock view follows isLockState on every bind, so a recycled view never keeps another
     * item's lock state.
     */
    protected  void updateDelLockState(View view, BaseFileInfo baseFileInfo){
        if(isLockState(baseFileInfo)){
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }

    }
    /**
     * Keeps the left, right and bottom padding and sets the top to 4 dp.
     */
    protected void updateFileInfoGridPadding(LinearLayout fileInfoGridPadding){
        if(fileInfoGridPadding != null){
            fileInfoGridPadding.setPadding(fileInfoGridPadding.getPaddingLeft(),
                    ConversionUtils.dp2px(mContext,4)
                    ,fileInfoGridPadding.getPaddingRight(),fileInfoGridPadding.getPaddingBottom());
        }
    }
    /**
     * Outside selection mode the box is unchecked and hidden; inside it, the box reflects the
     * group chooser's state.
     */
    protected void updateFileCheckbox(int groupPosition, BaseFileInfo fileInfo, CheckBox checkImage) {
        if(checkImage != null){
            if (showCheck) {
                checkImage.setVisibility(View.VISIBLE);
                LastItemGroupChooser chooser = null;
                LastFileInfoGroup fileInfoGroup = getGroup(groupPosition);
                if(fileInfoGroup == null){
                    return;
                }
                if (groupPosition >= 0) {
                    chooser = getChooser(fileInfoGroup);
                }
                if (fileInfo != null && chooser != null && chooser.isChoseImage(fileInfo)) {
                    checkImage.setChecked(true);
                } else {
                    checkImage.setChecked(false);
                }
            } else {
                checkImage.setChecked(false);
                checkImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the grid thumbnail with Glide for local, remote and cloud files, using ic_image as the
     * placeholder. Local loads are skipped once the activity is finishing or destroyed, so no load
     * starts for a dead activity.
     */
    private void updatePicFileIcon(ImageView fileIcon, BaseFileInfo fileInfo){
        int defaultResID = R.drawable.ic_image;
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo localEntry = (FileInfo)fileInfo.getFile();
            if (fileIcon != null) {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }
                // A local path is turned into a content or file Uri that Glide can load.
                Uri uri = AndroidDataAccess.toUri(localEntry.filePath);
                if (mContext != null) {
                    Glide.with(mContext)
                            .load(uri)
                            .placeholder(defaultResID)
                            .into(fileIcon);
                }
            }
        }else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel)fileInfo.getFile();
            remoteEntry.getDeRegId();
            if (mContext != null) {
                // Remote files show their thumbnail when allowed; otherwise they show a type icon
                // chosen by file name, with transformations turned off.
                if (remoteEntry.isShowThumbnail()) {
                    Glide.with(mContext)
                            .load(remoteEntry.getThumbnail())
                            .placeholder(defaultResID)
                            .into(fileIcon);
                } else {
                    Glide.with(mContext)
                            .load(FileIcon.getIconIdByFileName(remoteEntry.getName()))
                            .dontTransform()
                            .placeholder(defaultResID)
                            .into(fileIcon);
                }
            }

        }else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            // Cloud files use their thumbnail URL when it is non-empty; otherwise they fall back
            // to the type icon chosen by name.
            LcgFile lcgFile = (LcgFile) fileInfo.getFile();
            String thumbUrl = lcgFile.getThumbUrl();
            if (mContext != null) {
                if (!TextUtils.isEmpty(thumbUrl)) {
                    Glide.with(mContext).load(thumbUrl).placeholder(defaultResID).into(fileIcon);
                } else {
                    Glide.with(mContext).load(FileIcon.getIconIdByFileName(lcgFile.getName())).dontTransform()
                            .placeholder(defaultResID)
                            .into(fileIcon);
                }
            }
        }
    }
    /**
     * Drives the list icon. Clearing the tag first means any APK icon still decoding for a
     * previous file in this view fails its path check and is dropped.
     */
    protected void updateFileIcon(ImageViewWithBorder fileIcon, BaseFileInfo fileInfo) {
        if (fileIcon != null) {
            fileIcon.setTag(R.id.file_icon, null);
        }
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo localEntry = (FileInfo) fileInfo.getFile();
            int defaultResID = R.drawable.ic_image;
            if (fileIcon != null) {
                fileIcon.setBordered(false);
                // Folders always show the folder icon, and no image is loaded for them.
                if (localEntry.isDir) {
                    fileIcon.setImageResource(R.drawable.ic_file_dir);
                } else {
                    // Only flagged local files load real thumbnails; unflagged ones get a static
                    // icon from getDefaultIcon.
                    if (localEntry.flagged) {
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return ;
                            }
                        }
                        // The regex needs a subtype of letters, digits or hyphens, so "video/mp4" and
                        // "video/x-msvideo" match. Camera paths get the border either way.
                        if (localEntry.mimeType != null && Pattern.matches("^video/[A-Za-z0-9-]+", localEntry.mimeType) || FileUtils.isCamera(localEntry.filePath)) {
                            fileIcon.setBordered(true);
                        } else {
                            fileIcon.setBordered(false);
                        }

                        // APK icons come from the package rather than Glide, so they use the pool
                        // and the Handler.
                        if (FileUtils.isApk(localEntry.filePath)) {
                            if(mHandler != null){
                                if(executorService != null && !executorService.isShutdown()){
                                    // APK icons are read on the 3-thread pool and applied on the
                                    // main thread through mHandler. Once releaseExecutorService
                                    // has run, APK icons are no longer loaded and the view keeps
                                    // whatever it showed before. A result is set only if fileIcon
                                    // still shows the same file when it arrives.
                                    fileIcon.setTag(R.id.file_icon, localEntry.filePath);
                                    executorService.execute(() -> {
                                        Drawable drawable = ThumbUtils.getApkIcon(mContext,localEntry.filePath);
                                        mHandler.post(() -> {
                                            // The view may have been rebound to another file
                                            // during the decode; the tag holds the path it shows
                                            // now.
                                            if (!localEntry.filePath.equals(fileIcon.getTag(R.id.file_icon))) {
                                                return;
                                            }
                                            if(null != drawable){
                                                fileIcon.setImageDrawable(drawable);
                                            }else{
                                                fileIcon.setImageResource(R.drawable.ic_file_apk);
                                            }
                                        });
                                    });
                                }
                            }

                        } else {
                            // Non-APK flagged files load through Glide with ic_image as the
                            // placeholder.
                            Uri uri = AndroidDataAccess.toUri(localEntry.filePath);
                            if (mContext != null) {
                                Glide.with(mContext)
                                    .load(uri)
                                    .placeholder(defaultResID)
                                    .into(fileIcon);
                            }
                        }
                    } else {
                        fileIcon.setImageResource(getDefaultIcon(localEntry.isDir, localEntry.filePath));
                    }
                }
            }
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfo.getFile();
            remoteEntry.getDeRegId();
            // Remote items get a border only when a thumbnail is shown.
            if (remoteEntry.isShowThumbnail()) {
                fileIcon.setBordered(true);
            } else {
                fileIcon.setBordered(false);
            }
            if (mContext != null) {
                if (remoteEntry.isShowThumbnail()) {
                    Glide.with(mContext).load(remoteEntry.getThumbnail()).into(fileIcon);
                } else {
                    Glide.with(mContext).load(FileIcon.getIconIdByFileName(remoteEntry.getName())).dontTransform().into(fileIcon);
                }
            }
        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile lcgFile = (LcgFile) fileInfo.getFile();
            // Cloud items are bordered only when they are an image or video and also have a
            // thumbnail URL.
            if ((lcgFile.getFileType() == LcgFileType.IMAGE || lcgFile.getFileType() == LcgFileType.VIDEO)
                    && !TextUtils.isEmpty(lcgFile.getThumbUrl())) {
                fileIcon.setBordered(true);
            } else {
                fileIcon.setBordered(false);
            }
            String thumbUrl = lcgFile.getThumbUrl();
            if (mContext != null) {
                if (!TextUtils.isEmpty(thumbUrl)) {
                    Glide.with(mContext).load(thumbUrl).into(fileIcon);
                } else {
                    Glide.with(mContext).load(FileIcon.getIconIdByFileName(lcgFile.getName())).dontTransform().into(fileIcon);
                }
            }
        }
    }

    /**
     * Folders get the folder icon; files get an icon picked from their File by FileIcon.
     */
    protected int getDefaultIcon(boolean isDir, String filePath) {
        if (isDir) {
            return R.drawable.ic_file_dir;
        } else {
            return FileIcon.getIconId(new File(filePath));
        }
    }
    /**
     * Looks up a remote device by registration id and returns its report device type, or an empty
     * string when the device is unknown.
     */
    protected String getDeviceName(String regId){
        if(RemoteModel.INSTANCE.getDeviceInfo(regId)!=null){
            return RemoteModel.INSTANCE.getDeviceInfo(regId).getReportDeviceType();
        }else{
            return "";
        }
    }

    /**
     * Sets the round progress ring and cloud tag on list items. Local files never show the cloud
     * tag, and they show the ring only while waiting to upload or uploading. Cloud and remote
     * files show the tag by default and the ring for uploads or downloads; folders return after
     * the tag is set.
     */
    private void updateGridFileStatus(RoundProgress mRoundProgress ,ImageView cloudTag, BaseFileInfo fileInfo){
        if(null == mRoundProgress){
            return;
        }
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo localEntry = (FileInfo) fileInfo.getFile();
            if(cloudTag != null){
                cloudTag.setVisibility(View.GONE);
            }
            if(localEntry.isDir){
                return;
            }
            if(localEntry.getStatus() == LcgFile.FileStatus.WAIT_UP
                    || localEntry.getStatus() == LcgFile.FileStatus.UPLOADING){
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_upload);
                mRoundProgress.setProgress(localEntry.getProgress());
            }else {
                mRoundProgress.setVisibility(View.GONE);
            }

        }else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile lcgFile = (LcgFile) fileInfo.getFile();
            if(cloudTag != null){
                cloudTag.setVisibility(View.VISIBLE);
            }

            if(lcgFile.isDirectory()){
                return;
            }
            if(lcgFile.getStatus() == LcgFile.FileStatus.WAIT_UP
                    || lcgFile.getStatus() == LcgFile.FileStatus.UPLOADING){

                mRoundProgress.setVisibility(View.VISIBLE);

                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_upload);
                mRoundProgress.setProgress(lcgFile.getProgress());
            }else if(lcgFile.getStatus() == LcgFile.FileStatus.WAIT_DOWN
                    || lcgFile.getStatus() == LcgFile.FileStatus.DOWNLOADING){

                mRoundProgress.setVisibility(View.VISIBLE);

                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_download);
                mRoundProgress.setProgress(lcgFile.getProgress());
            }else {
                // viewModel must have been set through setCloudViewModel before cloud items are
                // bound. A conflicting file hides its cloud tag.
                if(viewModel.checkConflict(lcgFile)){
                    if(cloudTag != null){
                        cloudTag.setVisibility(View.GONE);
                    }
                }

                mRoundProgress.setVisibility(View.GONE);
            }
        }else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfo.getFile();
            if(cloudTag != null){
                cloudTag.setVisibility(View.VISIBLE);
            }
            if(remoteEntry.isDir()){
                return;
            }


            if(remoteEntry.getStatus() == LcgFile.FileStatus.WAIT_UP
                    || remoteEntry.getStatus() == LcgFile.FileStatus.UPLOADING){
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_upload);
                mRoundProgress.setProgress(remoteEntry.getProgress());
            }else if(remoteEntry.getStatus() == LcgFile.FileStatus.WAIT_DOWN
                    || remoteEntry.getStatus() == LcgFile.FileStatus.DOWNLOADING){
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_download);
                mRoundProgress.setProgress(remoteEntry.getProgress());
            }else {
                // When RemoteTaskUtil finds a non-empty local path for the remote file, its cloud
                // tag is hidden.
                String fileName = RemoteTaskUtil.INSTANCE.getLocalPath(remoteEntry.getDeRegId(), remoteEntry.getLocalfileid(),
                        remoteEntry.getName(), remoteEntry.getSize(), remoteEntry.getModifyTime());
                if(!TextUtils.isEmpty(fileName)){
                    if(cloudTag != null){
                        cloudTag.setVisibility(View.GONE);
                    }
                }

                mRoundProgress.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Maps file state to FileStatusView codes: -1 idle, 0 WAIT_UP, 1 WAIT_DOWN, 3 UPLOADING, 4
     * DOWNLOADING, 5 ON_SERVER or any other status. Code 2 is set in selection mode. Folders show
     * the directory arrow instead of a status.
     */
    private void updateListFileStatus(FileStatusView fileStatusView, BaseFileInfo fileInfo, ImageView ivDirArrow){
        if (fileStatusView != null) {
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo localEntry = (FileInfo) fileInfo.getFile();
                fileStatusView.setCloudVisible(false);
                if (showCheck) {
                    if(ivDirArrow != null){
                        ivDirArrow.setVisibility(View.GONE);
                    }
                    fileStatusView.setVisibility(View.GONE);
                    // Local files are hidden in selection mode, but their status is still set to 2
                    // so that a later bind starts from a known state.
                    fileStatusView.setFileStatus(2);
                } else {
                    fileStatusView.setVisibility(View.VISIBLE);
                    // 如果图片是文件夹，右侧title为箭头，不显示上云状态
                    if (localEntry.isDir) {
                        if(ivDirArrow != null){
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if(ivDirArrow != null){
                            ivDirArrow.setVisibility(View.GONE);
                        }
                        // Local files only ever upload, so any status other than WAIT_UP or
                        // UPLOADING maps to -1.
                        if (localEntry.getStatus() == LcgFile.FileStatus.WAIT_UP) {
                            fileStatusView.setFileStatus(0);
                        } else if (localEntry.getStatus() == LcgFile.FileStatus.UPLOADING) {
                            fileStatusView.setFileStatus(3);
                        }else {
                            fileStatusView.setFileStatus(-1);
                        }
                        if(fileStatusView.getProgressView() != null) {
                            fileStatusView.getProgressView().setProgress(localEntry.getProgress());
                        }
                    }
                }
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfo.getFile();
                // The cloud icon on a remote item stays visible only while no local path is known
                // for it.
                String fileName = RemoteTaskUtil.INSTANCE.getLocalPath(remoteEntry.getDeRegId(),
                        remoteEntry.getLocalfileid(), remoteEntry.getName(), remoteEntry.getSize(), remoteEntry.getModifyTime());
                if(!TextUtils.isEmpty(fileName)){
                    fileStatusView.setCloudVisible(false);
                }else {
                    fileStatusView.setCloudVisible(true);
                }

                if(showCheck){
                    fileStatusView.setFileStatus(2);
                }else {
                    if(remoteEntry.isDir()){
                        if(ivDirArrow != null){
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if(ivDirArrow != null){
                            ivDirArrow.setVisibility(View.GONE);
                        }
                        if(remoteEntry.getProgress() != null){
                            if(fileStatusView.getProgressView()!=null) {
                                fileStatusView.getProgressView().setProgress(remoteEntry.getProgress());
                            }
                        }
                        LcgFile.FileStatus status = remoteEntry.getStatus();
                        // A switch on an enum throws NullPointerException on null, so the remote
                        // status must be set before binding.
                        switch (status) {
                            case IDLE:
                                fileStatusView.setFileStatus(-1);
                                break;
                            case WAIT_UP:
                                fileStatusView.setFileStatus(0);
                                break;
                            case WAIT_DOWN:
                                fileStatusView.setFileStatus(1);
                                break;
                            case UPLOADING:
                                fileStatusView.setFileStatus(3);
                                break;
                            case DOWNLOADING:
                                fileStatusView.setFileStatus(4);
                                break;
                            case ON_SERVER:
                                fileStatusView.setFileStatus(5);
                                break;
                            default:
                                fileStatusView.setFileStatus(5);
                                break;
                        }
                    }
                }
            } else if(fileInfo.getDeviceType() == DeviceType.CLOUD){
                LcgFile cloudEntry = (LcgFile) fileInfo.getFile();
                // A cloud file in conflict hides the cloud icon, matching the grid tag logic.
                if (viewModel.checkConflict(cloudEntry)) {
                    fileStatusView.setCloudVisible(false);
                } else {
                    fileStatusView.setCloudVisible(true);
                }
                if(showCheck){
                    if(ivDirArrow != null){
                        ivDirArrow.setVisibility(View.GONE);
                    }
                    fileStatusView.setFileStatus(2);
                }else {
                    if(cloudEntry.isDirectory()){
                        if(ivDirArrow != null){
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if(ivDirArrow != null){
                            ivDirArrow.setVisibility(View.GONE);
                        }
                        if(fileStatusView.getProgressView() != null){
                            fileStatusView.getProgressView().setProgress(cloudEntry.getProgress());
                        }
                        LcgFile.FileStatus status = cloudEntry.getStatus();
                        switch (status) {
                            case IDLE:
                                fileStatusView.setFileStatus(-1);
                                break;
                            case WAIT_UP:
                                fileStatusView.setFileStatus(0);
                                break;
                            case WAIT_DOWN:
                                fileStatusView.setFileStatus(1);
                                break;
                            case UPLOADING:
                                fileStatusView.setFileStatus(3);
                                break;
                            case DOWNLOADING:
                                fileStatusView.setFileStatus(4);
                                break;
                            case ON_SERVER:
                                fileStatusView.setFileStatus(5);
                                break;
                            default:
                                fileStatusView.setFileStatus(5);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Grid names are cut to the grid icon width by TextFormatUtils; list names are shown in full.
     */
    protected void updateFileName(TextView fileName, BaseFileInfo fileInfo, boolean isGrid) {
        if(fileName != null){
            String name = "";
            if (!isGrid) {
                name = fileInfo.getName();
            } else {
                // 大图标显示见面需要做name的截断处理
                name = TextFormatUtils.ellipsizeText(fileName, fileInfo.getName(), (int) mContext.getResources().getDimension(R.dimen.list_grid_icon_width));
            }
            fileName.setText(name);
        }
    }

    /**
     * The source line is hidden by default. It appears only for local list items with a non-null
     * sourceName, so a recycled view never keeps an older source.
     */
    protected void updateFileSource(TextView tvSource, BaseFileInfo fileInfo, boolean isGrid) {
        if(tvSource != null){
            if (isGrid) {
                // 大图标不显示来源
                tvSource.setVisibility(View.GONE);
            } else {
                tvSource.setVisibility(View.GONE);
                if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo localEntry = (FileInfo) fileInfo.getFile();
                    tvSource.setText(localEntry.sourceName);
                    if (localEntry.sourceName != null) {
                        tvSource.setText(localEntry.sourceName);
                        tvSource.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * For a local folder, mediaType is used as its file count: exactly 1 uses the singular string,
     * and any other value is formatted into the plural one. Files and remote or cloud items show a
     * formatted size instead.
     */
    protected void updateFileInfo(TextView fileInfo, BaseFileInfo fileInfoEntry) {
        if (fileInfo != null) {
            if (fileInfoEntry.getDeviceType() == DeviceType.LOCAL) {
                FileInfo localEntry  = (FileInfo) fileInfoEntry.getFile();
                if (localEntry.isDir) {
                    if (localEntry.mediaType == 1) {
                        fileInfo.setText(mContext.getString(R.string.contains_file));
                    } else {
                        fileInfo.setText(mContext.getString(R.string.contains_files, localEntry.mediaType));
                    }
                } else {
                    fileInfo.setText(ConversionUtils.formatFileSize(mContext, localEntry.fileSize, 1));
                }
            } else if (fileInfoEntry.getDeviceType() == DeviceType.REMOTE) {
                fileInfo.setVisibility(View.VISIBLE);
                RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfoEntry.getFile();
                fileInfo.setText(ConversionUtils.formatFileSize(mContext, remoteEntry.getSize(), 1));
            } else if(fileInfoEntry.getDeviceType() == DeviceType.CLOUD){
                fileInfo.setVisibility(View.VISIBLE);
                LcgFile cloudEntry = (LcgFile) fileInfoEntry.getFile();
                fileInfo.setText(ConversionUtils.formatFileSize(mContext, cloudEntry.getSize(), 1));
            }

        }
    }

    /**
     * The modified time is shown as a UTC date string built from milliseconds.
     */
    protected void updateFileModifiedTime(TextView modifiedTime, BaseFileInfo fileInfo) {
        if(modifiedTime != null){
            String formatModifiedTime = ConversionUtils.millisToUTCDate(fileInfo.getModifiedTime());
            modifiedTime.setText(formatModifiedTime);
        }
    }

    /**
     * Only choosers in choice mode 0 contribute their paths. Because getChooser is called for
     * every group, it also creates empty choosers for groups not yet touched.
     */
    public ArrayList<String> getSelected() {
        ArrayList<String> paths = new ArrayList<>();
        for (LastFileInfoGroup group : this.fileGroups) {
            LastItemGroupChooser chooser = getChooser(group);
            if (chooser != null && chooser.getChoiceMode() == 0) {
                if (chooser.getChoiceFilepaths() != null)
                    paths.addAll(chooser.getChoiceFilepaths());
            }
        }
        return paths;
    }

    /**
     * Walks every item in display order and keeps the ones the group chooser marks as chosen, so
     * the result follows the list order.
     */
    public List<BaseFileInfo> getSelectedFileInfo() {
        List<BaseFileInfo> paths = new ArrayList<>();
        for (LastFileInfoGroup group : this.fileGroups) {
            LastItemGroupChooser chooser = getChooser(group);
            if ((null == chooser) ||
                    (null == group.getFileInfos()) ||
                    (group.getFileInfos().size() <= 0)) {
                continue;
            }
            for (FileInfoBucket lastFileItem : group.getFileInfos()) {
                for (BaseFileInfo fileInfo : lastFileItem.getItems()) {
                    if (chooser.isChoseImage(fileInfo)) {
                        paths.add(fileInfo);
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Sums each chooser's own count, so the figure follows the chooser state rather than a rescan
     * of the items.
     */
    public int getSelectedCount() {
        int count = 0;
        for (LastFileInfoGroup group : this.fileGroups) {
            LastItemGroupChooser chooser = getChooser(group);
            if (chooser != null) {
                count += chooser.getChoiceCount();
            }
        }
        return count;
    }

    /**
     * An empty group list counts as fully selected, so this returns true.
     */
    public boolean isSelectedAll() {
        for (LastFileInfoGroup group : this.fileGroups) {
            LastItemGroupChooser chooser = getChooser(group);
            if (chooser != null && !chooser.isCheckedAll()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts every group's chooser into mode 0 and redraws. The mode set does not depend on
     * isSelectAll.
     */
    public void setCheckAll(boolean isSelectAll) {
        if (this.fileGroups != null) {
            for (int index = 0; index < this.fileGroups.size(); index++) {
                LastFileInfoGroup group = this.fileGroups.get(index);
                LastItemGroupChooser chooser = getChooser(group);
                chooser.setChooserMode(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Matches local files by path, cloud files by file id and remote files by id, all ignoring
     * case, and selects each match. The list is not redrawn here.
     */
    public void setCheckFile(String filePath) {
        for (LastFileInfoGroup fileGroup : this.fileGroups) {
            for (FileInfoBucket lastFileItem : fileGroup.getFileInfos()) {
                for (BaseFileInfo fileInfo : lastFileItem.getItems()) {
                    if ((fileInfo.getDeviceType() == DeviceType.LOCAL)&& ((FileInfo) fileInfo.getFile()).filePath.equalsIgnoreCase(filePath)) {
                        getChooser(fileGroup).chooseImage(fileInfo);
                    } else if((fileInfo.getDeviceType() == DeviceType.CLOUD) && ((LcgFile) fileInfo.getFile()).getFileId().equalsIgnoreCase(filePath)) {
                        getChooser(fileGroup).chooseImage(fileInfo);
                    } else if((fileInfo.getDeviceType() == DeviceType.REMOTE) && ((RemoteDeviceFileListModel) fileInfo.getFile()).getId().equalsIgnoreCase(filePath)) {
                        getChooser(fileGroup).chooseImage(fileInfo);
                    }
                }
            }
        }
    }

    /**
     * Used both for group rows and for the sticky header, so updateGroup can fill either one.
     */
    protected static class GroupViewHolder {
        private LastFileInfoGroup fileGroup;
        private TextView appName;
        private TextView tvCount;
        private ImageView groupArrow;

        public GroupViewHolder(View convertView) {
            appName = (TextView) convertView.findViewById(R.id.app_name);
            tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            groupArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Holder for one grid cell: the thumbnail, the "+N" cover, the four corner overlays and the
     * checkbox.
     */
    public class PicGridViewHolder {
        public ShapeableImageView fileIcon;
        public TextView textCover;
        public ImageView fileIconCover;
        FileStatusView fileStatusView;
        CheckBox checkBox;
        LinearLayout fileInfoLayout;
        ImageView topLeft;
        ImageView topRight;
        ImageView bottomLeft;
        ImageView bottomRight;
        public View imageMaskView;
        ImageView ivDirArrow;
        View rootView;
        View llItem;

        PicGridViewHolder(View view) {
            llItem = view.findViewById(R.id.ll_item);
            fileIcon = (ShapeableImageView) view.findViewById(R.id.file_icon);
            textCover = (TextView) view.findViewById(R.id.text_cover);
            fileIconCover = (ImageView) view.findViewById(R.id.image_cover);
            fileStatusView = (FileStatusView) view.findViewById(R.id.file_status);
            checkBox = (CheckBox) view.findViewById(R.id.file_checkbox);
            fileInfoLayout = (LinearLayout) view.findViewById(R.id.file_info_ll);
            imageMaskView = view.findViewById(R.id.image_mask_view);
            bottomLeft = (ImageView) view.findViewById(R.id.bottom_left_cover);
            bottomRight = (ImageView) view.findViewById(R.id.bottom_right_cover);
            topLeft = (ImageView) view.findViewById(R.id.top_left_cover);
            topRight = (ImageView) view.findViewById(R.id.top_right_cover);
            rootView = view.findViewById(R.id.root_view);
            ivDirArrow = view.findViewById(R.id.file_list_arrow);
            view.setPadding(0, 0, 0, getChildViewBottomPadding());
        }

        /**
         * Binds lock state, thumbnail, checkbox and status for one grid cell; the grid padding is
         * applied only when isGrid is true.
         */
        protected void bindFileInfo(int groupPosition, BaseFileInfo fileInfo, boolean isGrid) {
            updateDelLockState(llItem, fileInfo);
            updatePicFileIcon(fileIcon, fileInfo);
            if(isGrid){
                updateFileInfoGridPadding(fileInfoLayout);
            }
            updateFileCheckbox(groupPosition, fileInfo, checkBox);
            updateListFileStatus(fileStatusView, fileInfo,ivDirArrow);
        }
    }
    /**
     * Holder for a list row, with name, size, time, source, status, progress ring and video tag
     * views.
     */
    public class ChildFileViewHolder {
        public ImageViewWithBorder fileIcon;
        FileStatusView fileStatusView;
        ImageView ivVideoTag;
        CheckBox checkBox;
        LinearLayout fileInfoLayout;
        public View imageMaskView;
        TextView fileName;
        TextView modifiedTime;
        TextView fileComment;
        TextView fileInfo;
        TextView installedStatus;
        RoundProgress mRoundProgress;
        ImageView cloudTag;
        ImageView ivDirArrow;
        View llItem;

        ChildFileViewHolder(View view) {
            llItem = view.findViewById(R.id.ll_item);
            fileIcon = (ImageViewWithBorder) view.findViewById(R.id.file_icon);
            fileStatusView = (FileStatusView) view.findViewById(R.id.file_list_status);
            checkBox = (CheckBox) view.findViewById(R.id.file_checkbox);
            ivVideoTag = (ImageView) view.findViewById(R.id.iv_file_video);
            cloudTag =(ImageView)view.findViewById(R.id.cloud_tag);
            fileInfoLayout = (LinearLayout) view.findViewById(R.id.file_info_ll);
            mRoundProgress = (RoundProgress) view.findViewById(R.id.file_grid_progress);
            imageMaskView = view.findViewById(R.id.image_mask_view);
            view.setPadding(0, 0, 0, getChildViewBottomPadding());
            fileName = (TextView) view.findViewById(R.id.file_name);
            fileComment = (TextView) view.findViewById(R.id.file_comment);
            modifiedTime = (TextView) view.findViewById(R.id.file_modified_time);
            fileInfo = (TextView) view.findViewById(R.id.file_info);
            ivDirArrow = view.findViewById(R.id.file_list_arrow);
            installedStatus = (TextView) view.findViewById(R.id.file_installed_status);

        }

        /**
         * Binds lock state, icon, texts, checkbox and both status widgets. Grid mode hides the
         * time view and clears the source view's compound drawables.
         */
        protected void bindFileInfo(int groupPosition, BaseFileInfo file, boolean isGrid) {
            updateDelLockState(llItem, file);
            updateFileIcon(fileIcon, file);
            updateFileName(fileName, file, isGrid);
            if (isGrid) {
                fileComment.setCompoundDrawables(null, null, null, null);
                if (file.getDeviceType() == DeviceType.LOCAL) {
                   if (cloudTag != null) {
                       cloudTag.setVisibility(View.GONE);
                   }
                   updateFileInfo(fileInfo, file);
                } else {
                    updateFileInfo(fileInfo, file);

                }
                modifiedTime.setVisibility(View.GONE);
                updateFileInfoGridPadding(fileInfoLayout);
            } else {
                updateFileInfo(fileInfo, file);
            }
            updateFileCheckbox(groupPosition, file, checkBox);
            updateFileModifiedTime(modifiedTime, file);
            updateFileSource(fileComment, file, isGrid);

            updateGridFileStatus(mRoundProgress, cloudTag,file);
            updateListFileStatus(fileStatusView, file,ivDirArrow);
            if (file.getDeviceType() ==  DeviceType.LOCAL) {
                FileInfo fileinfo = ((FileInfo) file.getFile());
                if (fileinfo.mimeType != null && Pattern.matches("^video/[A-Za-z0-9-]+", fileinfo.mimeType) || FileUtils.isCamera(fileinfo.filePath)) {
                    ivVideoTag.setVisibility(View.VISIBLE);
                } else {
                    ivVideoTag.setVisibility(View.GONE);
                }
            } else if (file.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) file.getFile();
                Object type = remoteEntry.getType();
                if (type != null) {
                    if ((Integer)(type) == 2) {
                        ivVideoTag.setVisibility(View.VISIBLE);
                    } else {
                        ivVideoTag.setVisibility(View.GONE);
                    }
                }
            }else if(file.getDeviceType() == DeviceType.CLOUD){
                LcgFile lcgFile = (LcgFile) file.getFile();
                if(lcgFile.getFileType() == LcgFileType.VIDEO){
                    ivVideoTag.setVisibility(View.VISIBLE);
                }else {
                    ivVideoTag.setVisibility(View.GONE);
                }
            } else{
                ivVideoTag.setVisibility(View.GONE);
            }

        }
    }

    public interface OnCheckNumberChangeListener {
        public void onChange();
    }

    public interface OnCheckClickListener {
        public void onCheckClick(BaseFileInfoGroup fileInfoGroup);
    }

    public interface OnChildExpnadChangeListener {
        public void childExpand(String mUUID, boolean isExpand, int groupPosition);
    }

    public void setOnCheckNumberChangeListener(OnCheckNumberChangeListener mChangedListener) {
        this.mCheckClickListener = mChangedListener;
    }

    public void setOnGroupCheckClickListener(OnCheckClickListener listener) {
        this.mGroupCheckClickListener = listener;
    }

    public void setOnChildExpnadListener(OnChildExpnadChangeListener listener) {
        this.mChildExpandChnageListener = listener;
    }

    /**
     * Synchronized on the adapter. Matches local files by the string of Uri.fromFile on their
     * path, remote files by local file id plus registration id, and cloud files by base id. Only
     * the first match is updated. progress must not be null, because it is unboxed in the checks.
     */
    public synchronized void updateFileTransferProgress(String uuid, String regid,Double progress) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        if (fileGroups == null) {
            return;
        }
        LogUtil.d(TAG, "progress is:" + progress + "uuid is:" + uuid+"regid is:"+regid);
        for (int i = 0; i < fileGroups.size(); i++) {
            if(fileGroups.get(i) == null){
                continue;
            }
            if (null == fileGroups.get(i).getFileInfos() || fileGroups.get(i).getFileInfos().size() <= 0)
                continue;
            List<FileInfoBucket> fileInfos = fileGroups.get(i).getFileInfos();
            for (int j = 0; j < fileInfos.size(); j++) {
                FileInfoBucket lastFileItem = fileInfos.get(j);
                for (BaseFileInfo baseFileInfo : lastFileItem.getItems()) {
                    if (baseFileInfo.getDeviceType() ==  DeviceType.LOCAL) {
                        FileInfo fileinfo = (FileInfo) baseFileInfo.getFile();
                        String fileString = String.valueOf(Uri.fromFile(new File(fileinfo.filePath)));
                        if (fileString.equals(uuid)) {
                            fileinfo.setProgress(progress);
                            // A progress of 0 or at least 100 marks the file idle; anything in
                            // between, such as 42.5, marks it as transferring. The list is not
                            // redrawn here.
                            if (progress >= 100 || progress == 0) {
                                fileinfo.setStatus(LcgFile.FileStatus.IDLE);
                            } else {
                                fileinfo.setStatus(LcgFile.FileStatus.UPLOADING);
                            }
                            return;
                        }
                    } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                        RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                        if (remoteFile.getLocalfileid().equals(uuid) && remoteFile.getDeRegId().equals(regid)) {
                            remoteFile.setProgress(progress);
                            if (progress >= 100 || progress == 0) {
                                remoteFile.setStatus(LcgFile.FileStatus.IDLE);
                            } else {
                                remoteFile.setStatus(LcgFile.FileStatus.DOWNLOADING);
                            }
                            return;
                        }
                    } else if (baseFileInfo.getDeviceType() ==  DeviceType.CLOUD) {
                        LcgFile cloudFile = (LcgFile) baseFileInfo.getFile();
                        String fileString = baseFileInfo.getBaseId();
                        if (fileString.equals(uuid)) {
                            cloudFile.setProgress(progress);
                            if (progress >= 100 || progress == 0) {
                                cloudFile.setStatus(LcgFile.FileStatus.IDLE);
                            } else {
                                cloudFile.setStatus(LcgFile.FileStatus.DOWNLOADING);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a displayed row's first file only while the fragment is visible to the user. The
     * flag is "T" for group type 1 and "F" for any other type.
     */
    protected void  checkReportFile(FileInfoBucket fileInfo, LastFileInfoGroup fileGroup){
        if(fileInfo == null
                || fileGroup == null
                || lastFragment == null
                || !lastFragment.getUserVisibleHint()){

            return;
        }
        if(fileGroup.getType() == 1){
            TrackerEx.INSTANCE.pageContentEvent("Rencent",
                    "Rencent_File",String.valueOf(fileInfo.getItems().get(0).getBaseId()),
                    fileGroup.getAppName()+fileGroup.getGroupName(), "T","",null);
        }else {
            TrackerEx.INSTANCE.pageContentEvent("Rencent",
                    "Rencent_File",String.valueOf(fileInfo.getItems().get(0).getBaseId()),
                    fileGroup.getAppName()+fileGroup.getGroupName(), "F","",null);
        }
    }
    /**
     * Skips groups without buckets or without a type breakdown; otherwise it reports the group's
     * row count and type breakdown.
     */
    protected void  CheckReportFileGroup(LastFileInfoGroup fileGroup){
        if(fileGroup == null
                || fileGroup.getFileInfos() == null
                || FileCategoryStats.countFileTypesInGroups(fileGroup.getFileInfos()) == null){

            return;
        }
        if(fileGroup.getType() == 1){
            TrackerEx.INSTANCE.pageContentEventR("Rencent",
                    "Rencent_File",
                    fileGroup.getAppName() + fileGroup.getGroupName(),
                    "T",
                    String.valueOf(fileGroup.getFileCount()),
                    FileCategoryStats.countFileTypesInGroups(fileGroup.getFileInfos()).toString());
        }else {
            TrackerEx.INSTANCE.pageContentEventR("Rencent",
                    "Rencent_File",
                    fileGroup.getAppName() + fileGroup.getGroupName(),
                    "F",
                    String.valueOf(fileGroup.getFileCount()),
                    FileCategoryStats.countFileTypesInGroups(fileGroup.getFileInfos()).toString());
        }
    }
    /**
     * The header's views are stored in fields by initHeadView, so creating another header replaces
     * the views the getters return.
     */
    public View createHeaderView(ViewGroup parent, int spinnerType) {
        View convertView = mInflater.inflate(R.layout.last_top_head_view, parent, false);
        initHeadView(convertView);
        GroupViewHolder viewHolder = new GroupViewHolder(convertView);
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * The header uses the same view type as group 0.
     */
    public int getGroupViewType() {
        return getGroupType(0);
    }

    /**
     * Ignores views that do not carry a GroupViewHolder tag.
     */
    public void bindHeaderView(View convertView, int groupPosition) {
        Object tag = convertView.getTag();
        if (tag instanceof GroupViewHolder){
            GroupViewHolder viewHolder = (GroupViewHolder) tag;
            updateGroup(viewHolder, groupPosition);
        }
    }
    /**
     * Walks the groups, with each one spanning its header plus its visible rows. Example: 1 list
     * header, group 0 expanded with 3 rows (positions 1 to 4) and group 1 collapsed (position 5);
     * position 3 gives 0, position 5 gives 1, and any later position gives -1.
     */
    public int getGroupForFlatPosition(int position){
        int firstPositionforPosition;
        if (null == mParent) {
            firstPositionforPosition = 0;
        } else {
            firstPositionforPosition = mParent.getHeaderViewsCount();
        }
        for (int index = 0; index < getGroupCount(); index++) {
            int childrencount = getChildrenCountInSight(index);
            if (position >= firstPositionforPosition && position <= firstPositionforPosition + childrencount) {
                return index;
            }
            firstPositionforPosition += childrencount + 1;
        }
        return -1;
    }
    /**
     * Uses the same walk but returns the first flat position of the owning group, which is its
     * header row, or -1 when no group owns the position.
     */
    public int getFlatPositionForGroup(int position){
        int firstPositionforPosition;
        if (null == mParent) {
            firstPositionforPosition = 0;
        } else {
            firstPositionforPosition = mParent.getHeaderViewsCount();
        }
        for (int index = 0; index < getGroupCount(); index++) {
            int childrencount = getChildrenCountInSight(index);
            if (position >= firstPositionforPosition && position <= firstPositionforPosition + childrencount) {
                return firstPositionforPosition;
            }
            firstPositionforPosition += childrencount + 1;
        }
        return -1;
    }
    public void setChangeBtnViSible(boolean show){
        if(changeBtn != null){
            changeBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    public TextView getHeadText(){
        return headText;
    }
    public ImageView getHeadArrow(){
        return headArrow;
    }
    public ImageView getChangeBtn(){
        return changeBtn;
    }
    public View getHeaderActionMaskView(){
        return headerActionMaskView;
    }
    /**
     * Shows the device header only when BackgroundDataTools does not require the system prompt,
     * then wires the view toggle and the storage picker.
     */
    private void initHeadView(View convertView){
        View headerView = convertView.findViewById(R.id.device_header);
        if(BackgroundDataTools.isSysNeedCta()){
            headerView.setVisibility(View.GONE);
        }else {
            headerView.setVisibility(View.VISIBLE);
        }
        View divider = convertView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        headText = (TextView) convertView.findViewById(R.id.last_head_text);
        headArrow = (ImageView) convertView.findViewById(R.id.last_head_arrow);
        changeBtn = (ImageView) convertView.findViewById(R.id.change_item_btn);
        View headSelectLay = convertView.findViewById(R.id.last_file_select_layout);
        headerActionMaskView = convertView.findViewById(R.id.head_action_mode_mask);
        // The empty listener consumes clicks so that the mask blocks the header controls behind
        // it.
        headerActionMaskView.setOnClickListener(v -> {
        });
        headText.setText(lastFragment.storageNameText.getText());

        changeBtn.setVisibility(View.VISIBLE);
        // The initial icon follows the stored "last_show_data" setting, which defaults to true.
        boolean showLastData = SettingTools.readBoolean("last_show_data",true);
        if(showLastData){
            changeBtn.setImageResource(R.drawable.last_show_icon);
        }else {
            changeBtn.setImageResource(R.drawable.last_hide_icon);
        }

        // The icon is flipped from the fragment's current showRecent before the listener runs.
        // onLastHeaderClickListener must be set.
        changeBtn.setOnClickListener(v -> {
            if(lastFragment.showRecent){
                changeBtn.setImageResource(R.drawable.last_hide_icon);
                onLastHeaderClickListener.onChangeBtnClick();
            }else{
                changeBtn.setImageResource(R.drawable.last_show_icon);
                onLastHeaderClickListener.onChangeBtnClick();
            }
        });

        headSelectLay.setOnClickListener(v -> {
            lastFragment.showStoragePopup(v, headText, headArrow);
        });
    }
    /**
     * paths must not be null. It uses the same id format as isLockState. Matching items are
     * removed, then emptied rows, then groups left with no rows, and removed ids are also dropped
     * from the lock list.
     */
    public void removeItems(List<String> paths){
        if (paths.isEmpty()) {
            return;
        }
        if (fileGroups != null) {
            Iterator<LastFileInfoGroup> groupIterator = fileGroups.iterator();
            while (groupIterator.hasNext()) {
                LastFileInfoGroup group = groupIterator.next();
                Iterator<FileInfoBucket> rowIterator = group.getFileInfos().iterator();
                while (rowIterator.hasNext()) {
                    FileInfoBucket row = rowIterator.next();
                    Iterator<BaseFileInfo> iterator = row.getItems().iterator();
                    while (iterator.hasNext()) {
                        BaseFileInfo baseFileInfo = iterator.next();
                        String baseId = "";
                        if (baseFileInfo.getDeviceType() ==  DeviceType.REMOTE) {
                            RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                            baseId = remoteEntry.getLocalfileid() + "," + remoteEntry.getDeRegId();
                        } else {
                            baseId = baseFileInfo.getBaseId();
                        }

                        if (paths.contains(baseId)) {
                            iterator.remove();
                            if (mDelLockIdStr != null) {
                                // This removes entries from the list passed to notifyLockState, so
                                // the caller's list changes too.
                                mDelLockIdStr.removeIf(e->paths.contains(e));
                            }
                        }

                    }
                    if (row.getItems().size() == 0) {
                        rowIterator.remove();
                    }
                }
            }
            fileGroups.removeIf(e -> e.getFileInfos().isEmpty());
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the caller's list itself, not a copy. Pass notify as false to batch the change with a
     * later redraw.
     */
    public void notifyLockState(List<String> items,boolean notify) {
        mDelLockIdStr = items;
        if(notify){
            notifyDataSetChanged();
        }
    }

    /**
     * Returning true also toggles the pressed item's selection, through checkRelayoutClick.
     */
    public interface OnFixLastImageLongClickListener {
        public boolean onLastFixImageLongClick(View v, LastFileInfoGroup fileGroup, BaseFileInfo fileinfo, int position);
    }

    /**
     * Receives the group, row and column of a normal cell clicked outside selection mode.
     */
    public interface OnLastFixImageClickListener {
        public void onImageClick(LastFileInfoGroup fileGroup, int rowIndex, int columnIndex);
    }

    /**
     * Called when the covered "+N" cell is clicked; setListener does not use the returned value.
     */
    public interface OnMorePicClickListener {
        public boolean onMorePicCLick(LastFileInfoGroup fileGroup, int rowIndex, int columnIndex);
    }
    public interface OnLastHeaderClickListener {
        public void onChangeBtnClick();
    }

}
