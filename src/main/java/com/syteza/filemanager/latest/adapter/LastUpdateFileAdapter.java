/*
 * Adapts grouped files for an expandable list: each group becomes a header row, and its files are
 * packed COLUMN per child row, so a child is a FileRow slice of a group, not a single file. COLUMN
 * is set at construction from a per-storage list-view setting or a grid-column resource, and it
 * drives row counts, cell layout, file indexing and whether list or grid item layouts are
 * inflated. Selection lives in per-group BaseFileGroupChooser objects cached in a map; click
 * handlers, select-all and the getSelected queries all go through that map. Files come in local,
 * remote and cloud kinds, and each binding and progress method branches on the kind to cast the
 * wrapped file. APK icons are decoded on a small thread pool and posted back to the main thread;
 * after releaseExecutorService that branch is skipped.
 */
package com.syteza.filemanager.latest.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.ImagePre.ExpandableListViewLocation;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.cloud.view.SpinnerGroupRecyclerViewContainer;
import com.syteza.filemanager.controller.FileIcon;
import com.syteza.filemanager.controller.PicFragment;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.util.BaseFileGroupChooser;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.LatestUtils;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.SettingUtils;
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
 * Inherits mInflater, mContext, mParent, isOnScroll and the fix-image click listeners from its
 * base class; implementing GroupAdapter lets a sticky-header container create and bind header
 * views by flat position.
 */
public class LastUpdateFileAdapter extends LenovoExpandableListAdapter implements SpinnerGroupRecyclerViewContainer.GroupAdapter {
    private static final String TAG = "LastUpdateFileAdapter";
    /**
     * Host fragment: its type and storage name decide the column count, and its user-visible hint
     * gates per-file tracking in checkReportFile.
     */
    private Fragment lastFragment;
    /**
     * Pool of three threads used only for reading APK icons off the main thread; once shut down,
     * updateFileIcon skips the APK icon load.
     */
    private ExecutorService executorService;
    /**
     * Bound to the main looper so APK icon results computed on the pool are applied to views on
     * the UI thread.
     */
    private Handler mHandler;

    /**
     * Child-row padding is static, so it is shared by every instance; setChildPadding writes it,
     * only rows inflated or rebuilt afterwards use it, and single-column rows ignore left and
     * right.
     */
    static int childGroupPaddingLeft = 0;
    static int childGroupPaddingTop = 0;
    static int childGroupPaddingRight = 0;
    static int childGroupPaddingBottom = 0;

    /**
     * Returns the same list object the adapter renders, so changes made through it show after the
     * next notifyDataSetChanged.
     */
    public List<BaseFileInfoGroup> getFileGroups() {
        return fileGroups;
    }

    /**
     * Files per child row: 1 means list layout, larger means grid. Row counts, file indexes,
     * FileRow width and the number of inflated cells all derive from it, so after changing it rows
     * must be rebuilt; refreshChildViewIfNeed rebuilds recycled rows whose cell count differs.
     */
    protected int COLUMN = 6;
    /**
     * Null until setFileGroups; the count and lookup methods guard for null, while
     * getSelectedCount, isSelectedAll, setCheckFile and the getSelected methods iterate it
     * directly and need it set.
     */
    protected List<BaseFileInfoGroup> fileGroups;
    protected View.OnTouchListener mTouchListener;
    /**
     * When true, taps toggle selection and checkboxes are shown; when false, taps go to
     * onFixImageClickListener and checkboxes are hidden.
     */
    private Boolean showCheck = false;
    /**
     * Selection state per group, keyed by app name + group name + type concatenated; clearAllCheck
     * empties it and getChooser refills it lazily.
     */
    private Map<String, BaseFileGroupChooser> choosers = new HashMap<String, BaseFileGroupChooser>();
    private OnCheckNumberChangeListener mCheckClickListener;
    private OnCheckClickListener mGroupCheckClickListener;
    private OnChildExpnadChangeListener mChildExpandChnageListener;
    /**
     * Cloud items call checkConflict on this during binding, so it must be set before cloud files
     * are shown.
     */
    private CloudViewModel viewModel;
    /**
     * IDs of files in a delete or lock state, set by notifyLockState. Remote files match as
     * localfileid + "," + deRegId, others by base ID; matching items show the lock overlay and
     * ignore taps and long presses.
     */
    private List<String> mDelLockIdStr;

    public void setCloudViewModel(CloudViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The column count is fixed here from the fragment; if the list-view option changes,
     * initNumColumns can be called again and recycled rows are rebuilt by refreshChildViewIfNeed.
     */
    public LastUpdateFileAdapter(Context context, Fragment lastFragment) {
        super(context);
        this.lastFragment = lastFragment;
        initNumColumns(context, lastFragment);
        // The pool lives until releaseExecutorService; up to three APK icons decode at once.
        executorService = Executors.newFixedThreadPool(3);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns 1 when the host is a LastFragment or PicFragment whose storage has the list-view
     * option set, otherwise the grid resource value; the result is also stored in COLUMN. With a
     * null context and no list option, COLUMN keeps its previous value, 6 on a fresh adapter.
     */
    public int initNumColumns(Context context, Fragment lastFragment) {
        if (lastFragment instanceof LastFragment && SettingUtils
                .getListViewOption(((LastFragment) lastFragment).getLatestStorageName().name())) {
            COLUMN = 1;
            return COLUMN;
        }
        if (lastFragment instanceof PicFragment && SettingUtils
                .getListViewOption(((PicFragment) lastFragment).getStorageName().name())) {
            COLUMN = 1;
            return COLUMN;
        }
        if (context != null)
            COLUMN = context.getResources().getInteger(R.integer.file_grid_column_num);
        return COLUMN;
    }

    /**
     * Keeps the list by reference and sends one tracker report for each non-null group on every
     * call; it does not notify the view, so callers refresh afterwards.
     */
    public void setFileGroups(List<BaseFileInfoGroup> fileGroups) {
        this.fileGroups = fileGroups;
        if (fileGroups != null && fileGroups.size() > 0) {
            for (int i = 0; i < this.fileGroups.size(); i++) {
                BaseFileInfoGroup group = this.fileGroups.get(i);
                if (group != null) {
                    CheckReportFileGroup(group);
                }
            }
        }
    }

    @Override
    protected View getGroupView(int groupPosition, boolean isExpanded, View convertView) {
        GroupViewHolder viewHolder;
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
     * shutdownNow interrupts icon loads in progress; later binds of APK files see isShutdown and
     * skip the icon load.
     */
    public void releaseExecutorService() {
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    /**
     * Hook for subclasses; true hides the arrow with INVISIBLE, so the header keeps its space.
     */
    protected boolean needHideArrow(int groupPosition) {
        return false;
    }

    /**
     * Group names that DateUtils reports as today or yesterday are replaced by localized words,
     * others are shown as-is; the count text uses getFileCount, and the arrow follows the group
     * model's isExpand flag rather than the list view's state. A null group is logged and leaves
     * the holder unchanged.
     */
    protected void updateGroup(GroupViewHolder viewHolder, final int groupPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            AppLogger.e(TAG, "updateGroup getGroup(groupPosition) is null");
            return;
        }
        viewHolder.fileGroup = group;
        StringBuffer name = new StringBuffer();
        if (DateUtils.isToday(group.getGroupName())) {
            name.append(mContext.getString(R.string.today));
        } else if (DateUtils.isYesterday(group.getGroupName())) {
            name.append(mContext.getString(R.string.yesterday));
        } else {
            name.append(group.getGroupName());
        }
        viewHolder.appName.setText(name);
        viewHolder.tvCount.setText(mContext.getString(R.string.latest_group_file_num, group.getFileCount()));
        if (needHideArrow(groupPosition)) {
            viewHolder.groupArrow.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.groupArrow.setVisibility(View.VISIBLE);
            viewHolder.groupArrow.setImageResource(isGroupExpanded(groupPosition) ? R.drawable.ic_group_collapse_up : R.drawable.ic_group_expand_right);
        }
    }

    /**
     * Expansion is read from the group model, so it survives rebinds; positions outside the list
     * count as collapsed.
     */
    public boolean isGroupExpanded(int groupPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        return group != null ? group.isExpand() : false;
    }

    private void onCheckClick(BaseFileInfoGroup group, CheckBox checkBox) {
        BaseFileGroupChooser chooser = getChooser(group);
        if (chooser.isCheckedAll()) {
            chooser.setChooserMode(0);
        } else {
            chooser.setChooserMode(1);
        }
        updateGroupCheckState(group, checkBox);
        if (mGroupCheckClickListener != null)
            mGroupCheckClickListener.onCheckClick(group);
        notifyDataSetChanged();
    }

    private void updateGroupCheckState(BaseFileInfoGroup group, CheckBox checkBox) {
        BaseFileGroupChooser chooser = getChooser(group);
        checkBox.setChecked(chooser.isCheckedAll() && (chooser.getChoiceCount() > 0));
    }

    @Override
    public int getGroupCount() {
        if (fileGroups == null) return 0;
        return fileGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (fileGroups != null && groupPosition >= 0 && groupPosition < fileGroups.size()) {
            BaseFileInfoGroup fileGroup = fileGroups.get(groupPosition);
            if (fileGroup != null) return computeChildCount(fileGroup.getFileCount());
        }
        return 0;
    }

    /**
     * Same as getChildrenCount but 0 while the group model is collapsed; getGroupPosition and
     * getItemPosition use it to walk flat positions.
     */
    public int getChildrenCountInSight(int groupPosition) {
        if (fileGroups != null && groupPosition >= 0 && groupPosition < fileGroups.size()) {
            BaseFileInfoGroup fileGroup = fileGroups.get(groupPosition);
            if (fileGroup != null) {
                if (fileGroup.isExpand()) {
                    return computeChildCount(fileGroup.getFileCount());
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Double division then ceil rounds a partial last row up: 7 files at COLUMN 3 give ceil(2.33)
     * = 3 rows, and 0 files give 0 rows.
     */
    private int computeChildCount(int fileCount) {
        return (int) Math.ceil((double) fileCount / COLUMN);
    }

    @Override
    public BaseFileInfoGroup getGroup(int groupPosition) {
        if (fileGroups != null && groupPosition >= 0 && groupPosition < fileGroups.size())
            return fileGroups.get(groupPosition);
        return null;
    }

    /**
     * Takes effect on the next bind, since it does not notify the view.
     */
    public void showCheck(boolean check) {
        showCheck = check;
    }

    /**
     * Drops all choosers; getChooser builds new ones lazily on the next access.
     */
    public void clearAllCheck() {
        choosers.clear();
    }

    /**
     * Finds a file's flat list position and column. preHeader walks headers and visible rows of
     * expanded groups before it; collapsed groups add only their header. Files are compared by
     * reference, so an equal but distinct object is not found. Returns null if the file is in no
     * expanded group.
     */
    public ExpandableListViewLocation getLocationByFileInfo(BaseFileInfo baseFileInfo) {
        Integer indexPostion = -1;
        Integer headPosition = -1;
        Integer preHeader = -1;
        for (int m = 0; m < this.fileGroups.size(); m++) {
            BaseFileInfoGroup group = this.fileGroups.get(m);
            List<BaseFileInfo> baseFileInfos = group.getFileInfos();
            // Starting from -1, this makes preHeader the flat position of the current group's
            // header.
            preHeader = preHeader + 1;
            if (isGroupExpanded(m)) {
                for (int n = 0; n < baseFileInfos.size(); n++) {
                    BaseFileInfo fileInfo = baseFileInfos.get(n);
                    if (baseFileInfo == fileInfo) {
                        headPosition = m;
                        indexPostion = n;
                        break;
                    }
                }

                if (headPosition != -1) {
                    break;
                }

                //没得到就加上本组的数量
                preHeader = preHeader + getRowNumber(group.getFileCount());
            }
        }
        if (headPosition == -1) return null;
        Integer flatPosition;
        // In list mode each file is its own row, so its row sits index + 1 after the header.
        if (COLUMN == 1) {
            flatPosition = preHeader + indexPostion + 1;
        } else {
            // Example at COLUMN 3: group 0 expanded with 5 files, target at index 4 of group 1.
            // preHeader goes 0, then 0+2 = 2, then 3 at group 1's header; flat = 3 +
            // getRowNumber(5) = 3 + 2 = 5.
            flatPosition = preHeader + getRowNumber(indexPostion + 1);
        }
        // Column within the row: index 4 at COLUMN 3 gives 1; always 0 when COLUMN is 1.
        Integer itemPosition = indexPostion % COLUMN;

        return new ExpandableListViewLocation(flatPosition, itemPosition);
    }

    /**
     * Rows needed to hold index files, ceil(index / COLUMN) done with floor plus a remainder
     * check: 7 at COLUMN 3 gives floor 2, remainder 1, so 3. With COLUMN 1 it returns the index
     * itself.
     */
    private Integer getRowNumber(Integer index) {
        if (COLUMN == 1) {
            return index;
        }
        Integer flatPosition = (int) Math.floor((double) index / (double) COLUMN);
        if (index % COLUMN != 0) {
            flatPosition = flatPosition + 1;
        }
        return flatPosition;
    }

    /**
     * Maps an object from getChild back to its group by the position captured when the row was
     * built; any other object gives null.
     */
    public BaseFileInfoGroup getGroupByChildFile(Object file) {
        if (file instanceof FileRow) {
            return fileGroups.get(((FileRow) file).groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null)
            return null;
        return new FileRow(group, childPosition, groupPosition);
    }

    /**
     * fileIndexInRow must be below the row's width; slots past the group's last file hold null.
     */
    private BaseFileInfo getChildFile(int groupPosition, int childPosition, int fileIndexInRow) {
        FileRow fileRow = (FileRow) getChild(groupPosition, childPosition);
        if (fileRow == null)
            return null;
        return fileRow.fileRow[fileIndexInRow];
    }

    /**
     * Null when the position reaches getFileCount or the group has no file list; getFileCount is
     * used as the bound, so it must not exceed the list's size.
     */
    private BaseFileInfo getFile(BaseFileInfoGroup group, int filePosition) {
        if (group == null)
            return null;
        if (group.getFileCount() - 1 < filePosition)
            return null;
        if (group.getFileInfos() != null)
            return group.getFileInfos().get(filePosition);
        return null;
    }

    /**
     * Flat file index inside the group: row 2, cell 1 at COLUMN 6 gives 6 * 2 + 1 = 13.
     */
    private int getFilePosition(int childPosition, int fileIndexInRow) {
        return COLUMN * childPosition + fileIndexInRow;
    }

    /**
     * Affects rows of every adapter instance, but only rows inflated or rebuilt after this call.
     */
    public static void setChildPadding(int left, int top, int right, int bottom) {
        childGroupPaddingLeft = left;
        childGroupPaddingTop = top;
        childGroupPaddingRight = right;
        childGroupPaddingBottom = bottom;
    }

    // One list row: the files of a group shown side by side, COLUMN per row
    private class FileRow {
        /**
         * Sized by COLUMN when the row is built; a later COLUMN change does not resize existing
         * rows.
         */
        private BaseFileInfo[] fileRow = new BaseFileInfo[COLUMN];
        /**
         * Kept so getGroupByChildFile can find the group again from this row.
         */
        private int groupPosition;

        public FileRow(BaseFileInfoGroup group, int childPosition, int groupPosition) {
            this.groupPosition = groupPosition;
            // A short last row gets null slots: 8 files at COLUMN 6, row 1 fills positions 6 and
            // 7, and 8 to 11 stay null.
            for (int i = 0; i < COLUMN; i++) {
                int filePosition = getFilePosition(childPosition, i);
                fileRow[i] = getFile(group, filePosition);
            }
        }
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lastupdate_media_list_grid, null);
            initChildView(convertView);
        } else {
            refreshChildViewIfNeed(convertView);
        }
        if (groupPosition >= fileGroups.size() || groupPosition < 0) return convertView;
        updateChildView(groupPosition, childPosition, convertView);

        return convertView;
    }

    /**
     * List mode inflates one full-width list item with only top and bottom padding; grid mode
     * inflates COLUMN cells with padding on all sides. Each cell's ChildFileViewHolder is stored
     * as its tag for updateChildView and getChildViewHolder.
     */
    private void initChildView(View convertView) {
        LinearLayout photoLine = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);

        if (COLUMN == 1) {
            convertView.setPadding(0, childGroupPaddingTop, 0, childGroupPaddingBottom);
            View folderView = mInflater.inflate(R.layout.fragment_cloud_scan_list_item, null);
            ChildFileViewHolder childFileViewHolder = new ChildFileViewHolder(folderView);
            folderView.setTag(childFileViewHolder);
            LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            photoLine.addView(folderView, cameraParams);
        } else {
            convertView.setPadding(childGroupPaddingLeft, childGroupPaddingTop, childGroupPaddingRight, childGroupPaddingBottom);
            for (int i = 0; i < COLUMN; i++) {
                View folderView = mInflater.inflate(R.layout.fragment_grid_file_item_last, null);
                ChildFileViewHolder childFileViewHolder = new ChildFileViewHolder(folderView);
                folderView.setTag(childFileViewHolder);
                // Equal weights of 1 split the row width evenly between the COLUMN cells.
                LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                photoLine.addView(folderView, cameraParams);
            }
        }
    }

    /**
     * Only rebuilds when the recycled row's cell count differs from COLUMN, as after switching
     * between list and grid; removeAllViews drops the old cells and their holders before new ones
     * are inflated.
     */
    private void refreshChildViewIfNeed(View convertView) {
        LinearLayout photoLine = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);
        final int imageNumber = photoLine.getChildCount();
        if (imageNumber == COLUMN) return;
        photoLine.removeAllViews();
        if (COLUMN == 1) {
            convertView.setPadding(0, childGroupPaddingTop, 0, childGroupPaddingBottom);
            View folderView = mInflater.inflate(R.layout.fragment_cloud_scan_list_item, null);
            ChildFileViewHolder childFileViewHolder = new ChildFileViewHolder(folderView);
            folderView.setTag(childFileViewHolder);
            LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            photoLine.addView(folderView, cameraParams);
        } else {
            convertView.setPadding(childGroupPaddingLeft, childGroupPaddingTop, childGroupPaddingRight, childGroupPaddingBottom);
            for (int i = 0; i < COLUMN; i++) {
                View folderView = mInflater.inflate(R.layout.fragment_grid_file_item, null);
                ChildFileViewHolder childFileViewHolder = new ChildFileViewHolder(folderView);
                folderView.setTag(childFileViewHolder);
                LinearLayout.LayoutParams cameraParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                photoLine.addView(folderView, cameraParams);
            }
        }
    }

    /**
     * Toggles one file in its group chooser, refreshes the checkbox, calls the count listener and
     * redraws; mCheckClickListener must be set before this runs.
     */
    private void checkRelayoutClick(BaseFileInfo fileInfo, CheckBox checkbox, int groupPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) return;

        BaseFileGroupChooser chooser = getChooser(group);

        if (chooser.isChoseImage(fileInfo)) {
            chooser.unChooseImage(fileInfo);
        } else {
            chooser.chooseImage(fileInfo);
        }

        updateCheckState(groupPosition, fileInfo, checkbox);
        mCheckClickListener.onChange();
        notifyDataSetChanged();
    }

    /**
     * Binds each cell of a row. Cells past the group's last file are made INVISIBLE; an in-range
     * cell with no file, as when the group has no file list, gets a placeholder image. Tracking
     * runs only when the list is not scrolling.
     */
    protected void updateChildView(final int groupPosition, final int childPosition, View convertView) {
        LinearLayout photoLine = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);
        for (int i = 0; i < COLUMN; i++) {
            View photoView = photoLine.getChildAt(i);

            // INVISIBLE rather than GONE keeps the remaining cells at their width in a short last
            // row.
            if (isOutOfFileBounds(groupPosition, childPosition, i)) {
                photoView.setVisibility(View.INVISIBLE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                final BaseFileInfo fileInfo = getChildFile(groupPosition, childPosition, i);
                final int imagePosition = i;
                // Only the icon is reset here; listeners and other views of this cell keep what
                // they had.
                if (fileInfo == null) {
                    ImageViewWithBorder photoImageView = (ImageViewWithBorder) photoView.findViewById(R.id.file_icon);
                    if (photoImageView != null) {
                        photoImageView.setBordered(false);
                        photoImageView.setImageResource(R.drawable.default_photo);
                    }
                    continue;
                }
                ChildFileViewHolder childFileViewHolder = (ChildFileViewHolder) photoView.getTag();
                final ChildFileViewHolder holder = childFileViewHolder;
                final View v = photoView;
                setListener(groupPosition, childPosition, imagePosition, v, holder, fileInfo);

                // Tracking is skipped while the list is scrolling, so rows bound during a fling
                // are not reported.
                if (!isOnScroll()) {
                    checkReportFile(fileInfo, getGroup(groupPosition));
                }
                // COLUMN != 1 tells the holder to use grid formatting.
                holder.bindFileInfo(groupPosition, fileInfo, COLUMN != 1);
                // The mask is hidden on each bind so a recycled cell does not keep it.
                holder.imageMaskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * index is the cell within the row, from 0 to COLUMN - 1.
     */
    public ChildFileViewHolder getChildViewHolder(int index, View convertView) {
        LinearLayout photoLine = (LinearLayout) convertView.findViewById(R.id.lastupdate_photo_line);
        View photoView = photoLine.getChildAt(index);
        return (ChildFileViewHolder) photoView.getTag();
    }

    /**
     * Hook for subclasses; each cell gets this bottom padding when its holder is built.
     */
    protected int getChildViewBottomPadding() {
        return 0;
    }

    /**
     * Views of one cell, shared by list and grid layouts; findViewById gives null for views a
     * layout lacks, so several update methods null-check their view before use.
     */
    public class ChildFileViewHolder {
        View llItem;
        public ImageViewWithBorder fileIcon;
        TextView fileName;
        TextView fileInfo;
        TextView fileComment;
        TextView modifiedTime;
        FileStatusView fileStatusView;
        CheckBox checkBox;
        TextView installedStatus;
        ImageView ivVideoTag;
        public ImageView ivDirArrow;
        ImageView cloudTag;
        LinearLayout fileInfoLayout;
        private RoundProgress mRoundProgress;
        public View imageMaskView;

        ChildFileViewHolder(View convertView) {
            llItem = convertView.findViewById(R.id.ll_item);
            fileIcon = (ImageViewWithBorder) convertView.findViewById(R.id.file_icon);
            fileName = (TextView) convertView.findViewById(R.id.file_name);
            fileComment = (TextView) convertView.findViewById(R.id.file_comment);
            modifiedTime = (TextView) convertView.findViewById(R.id.file_modified_time);
            fileInfo = (TextView) convertView.findViewById(R.id.file_info);
            fileStatusView = (FileStatusView) convertView.findViewById(R.id.file_list_status);
            checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            installedStatus = (TextView) convertView.findViewById(R.id.file_installed_status);
            ivVideoTag = (ImageView) convertView.findViewById(R.id.iv_file_video);
            cloudTag = (ImageView) convertView.findViewById(R.id.cloud_tag);
            fileInfoLayout = (LinearLayout) convertView.findViewById(R.id.file_info_ll);
            mRoundProgress = (RoundProgress) convertView.findViewById(R.id.file_grid_progress);
            imageMaskView = convertView.findViewById(R.id.image_mask_view);
            ivDirArrow = (ImageView) convertView.findViewById(R.id.file_list_arrow);
            // setPadding replaces all four sides, so the cell keeps only this bottom padding.
            convertView.setPadding(0, 0, 0, getChildViewBottomPadding());
        }

        /**
         * Runs the per-view updaters, then sets the video badge by file kind: local files by a
         * video MIME type or FileUtils.isCamera on the path, remote by a type value equal to 2,
         * cloud by LcgFileType.VIDEO. Other cloud types and unknown kinds hide it.
         */
        public void bindFileInfo(int groupPosition, BaseFileInfo file, boolean isGrid) {
            updateDelLockState(llItem, file);

            updateFileIcon(fileIcon, file);
            updateFileName(fileName, file);

            // Grid cells drop the source drawable, hide the modified time and set the info padding
            // to the grid value.
            if (isGrid) {
                fileComment.setCompoundDrawables(null, null, null, null);
                if (file.getDeviceType() == DeviceType.LOCAL) {
                    cloudTag.setVisibility(View.GONE);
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
            updateGridFileStatus(mRoundProgress, cloudTag, file);
            updateListFileStatus(fileStatusView, file, ivDirArrow);
            if (file.getDeviceType() == DeviceType.LOCAL) {
                FileInfo fileinfo = (FileInfo) file.getFile();
                // Pattern.matches needs the whole MIME string to fit, with a subtype after
                // "video/": "video/mp4" matches, while "video/" alone or a type with parameters
                // does not.
                if ((fileinfo.mimeType != null && Pattern.matches("^video/[A-Za-z0-9-]+", fileinfo.mimeType)) || FileUtils.isCamera(fileinfo.filePath)) {
                    ivVideoTag.setVisibility(View.VISIBLE);
                } else {
                    ivVideoTag.setVisibility(View.GONE);
                }
            } else if (file.getDeviceType() == DeviceType.REMOTE) {
                Object cloudItemType = ((RemoteDeviceFileListModel) file.getFile()).getType();
                if (cloudItemType != null) {
                    if ((Integer) cloudItemType == 2) {
                        ivVideoTag.setVisibility(View.VISIBLE);
                    } else {
                        ivVideoTag.setVisibility(View.GONE);
                    }
                }
            } else if (file.getDeviceType() == DeviceType.CLOUD && ((LcgFile) file.getFile()).getFileType() == LcgFileType.VIDEO) {
                ivVideoTag.setVisibility(View.VISIBLE);
            } else {
                ivVideoTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds listeners on every bind, capturing this cell's positions, holder and file. A tap is
     * ignored while the file is locked; in check mode it toggles selection, otherwise it reports
     * the group and the file's index. A long press is always consumed, and if the listener returns
     * true the file's selection is toggled too.
     */
    protected void setListener(final int groupPosition, final int childPosition, final int imagePosition, final View v, final ChildFileViewHolder holder, final BaseFileInfo fileInfo) {
        // A null touch listener attaches nothing here.
        if (mTouchListener != null) {
            v.setOnTouchListener(mTouchListener);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLockState(fileInfo))
                    return;
                if (showCheck) {
                    BaseFileInfoGroup group = getGroup(groupPosition);
                    if (group == null) return;

                    BaseFileGroupChooser chooser = getChooser(group);

                    if (chooser.isChoseImage(fileInfo)) {
                        chooser.unChooseImage(fileInfo);
                    } else {
                        chooser.chooseImage(fileInfo);
                    }

                    updateCheckState(groupPosition, fileInfo, holder.checkBox);
                    mCheckClickListener.onChange();
                    notifyDataSetChanged();
                } else if (onFixImageClickListener != null) {
                    BaseFileInfoGroup group = getGroup(groupPosition);
                    if (group == null) return;

                    // Passes the file's index within the group: row 1, cell 2 at COLUMN 6 gives 8.
                    onFixImageClickListener.onImageClick(group, getFilePosition(childPosition, imagePosition));
                }

            }
        });
        // With no long-click listener, no long-click handler is attached here.
        if (onFixImageLongClickListener != null) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isLockState(fileInfo)) {
                        return true;
                    }
                    BaseFileInfoGroup group = getGroup(groupPosition);
                    if (group != null && onFixImageLongClickListener.onFixImageLongClick(v, group, fileInfo, getFilePosition(childPosition, imagePosition))) {

                        checkRelayoutClick(fileInfo, holder.checkBox, groupPosition);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Returns the cached chooser for a group, creating and storing one on first use; on a hit,
     * updateGroup hands the chooser the current group object, such as one replaced by
     * setFileGroups. Groups whose app name, group name and type join to the same string share one
     * chooser.
     */
    protected BaseFileGroupChooser getChooser(BaseFileInfoGroup group) {
        String hashKey = group.getAppName() + group.getGroupName() + group.getType();
        BaseFileGroupChooser chooser = choosers.get(hashKey);
        if (chooser == null) {
            chooser = new BaseFileGroupChooser(group);
            choosers.put(group.getAppName() + group.getGroupName() + group.getType(), chooser);
        } else {
            chooser.updateGroup(group);
        }
        return chooser;
    }


    /**
     * Checks the box when the group's chooser has the file chosen, unchecks it for a null file,
     * and leaves it untouched when the group is missing.
     */
    protected void updateCheckState(int groupPosition, BaseFileInfo fileInfo, CheckBox checkImage) {
        BaseFileGroupChooser chooser = null;
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) return;

        if (groupPosition >= 0) {
            chooser = getChooser(group);
        }
        if (fileInfo != null && chooser != null && chooser.isChoseImage(fileInfo)) {
            checkImage.setChecked(true);
        } else {
            checkImage.setChecked(false);
        }
    }

    /**
     * Compares the 1-based file number with getFileCount: at COLUMN 6, row 2, cell 3 gives 6 * 2 +
     * 3 + 1 = 16, out of bounds for 15 files. A missing group counts as out of bounds.
     */
    protected boolean isOutOfFileBounds(int groupPosition, int childPosition, int imagePosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) return true;
        int fileCount = group.getFileCount();
        int fileMaxIndex = COLUMN * childPosition + imagePosition + 1;
        return fileMaxIndex > fileCount;
    }


    /**
     * Null is ignored, so an attached touch listener cannot be cleared through this method.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (listener != null)
            mTouchListener = listener;
    }

    //是否是删除或者锁定状态中
    protected boolean isLockState(BaseFileInfo fileInfo) {
        // An empty or unset list means nothing is locked. The remote ID form matches the one built
        // in removeItems, so the same ID list serves both.
        if (mDelLockIdStr != null && !mDelLockIdStr.isEmpty()) {
            String id;
            if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel remote = (RemoteDeviceFileListModel) fileInfo.getFile();
                id = remote.getLocalfileid() + "," + remote.getDeRegId();
            } else {
                id = fileInfo.getBaseId();
            }

            return mDelLockIdStr.contains(id);
        }
        return false;
    }

    /**
     * The item overlay is visible while the file is in the lock list and gone otherwise.
     */
    protected void updateDelLockState(View llItem, BaseFileInfo fileInfo) {
        llItem.setVisibility(isLockState(fileInfo) ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the top padding to 4dp for grid cells; the other sides keep their current values.
     */
    protected void updateFileInfoGridPadding(LinearLayout infoLayout) {
        if (infoLayout != null) {
            infoLayout.setPadding(infoLayout.getPaddingLeft(), ConversionUtils.dp2px(mContext, 4), infoLayout.getPaddingRight(), infoLayout.getPaddingBottom());
        }
    }

    /**
     * In check mode shows the box and checks it from the group chooser; otherwise unchecks and
     * hides it, so recycled cells carry no stale tick.
     */
    protected void updateFileCheckbox(int groupPosition, BaseFileInfo fileInfo, CheckBox checkbox) {
        if (checkbox != null) {
            if (showCheck) {
                checkbox.setVisibility(View.VISIBLE);
                BaseFileGroupChooser chooser = null;
                BaseFileInfoGroup group = getGroup(groupPosition);
                if (group == null)
                    return;

                if (groupPosition >= 0) {
                    chooser = getChooser(group);
                }
                checkbox.setChecked(fileInfo != null && chooser != null && chooser.isChoseImage(fileInfo));
            } else {
                checkbox.setChecked(false);
                checkbox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the file_icon tag first, so a pending APK icon for the previous file is dropped when
     * it arrives. Local directories get the folder icon; flagged local files get an async APK icon
     * or a Glide load of their URI; other local files get a static type icon. Remote and cloud
     * files load a thumbnail when one exists, otherwise the icon for their file name.
     */
    protected void updateFileIcon(ImageViewWithBorder fileIcon, BaseFileInfo fileInfo) {
        if (fileIcon != null) {
            fileIcon.setTag(R.id.file_icon, null);
        }
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo file = (FileInfo) fileInfo.getFile();
            int defaultRecourceId = R.drawable.ic_image;
            if (fileIcon != null) {
                fileIcon.setBordered(false);
                if (file.isDir) {
                	fileIcon.setImageResource(R.drawable.ic_file_dir);
                } else {
                    if (file.flagged) {
                        // Glide rejects loads for a destroyed activity, so a finishing or
                        // destroyed host returns before any request starts.
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                        }
                        fileIcon.setBordered(true);
                        if (FileUtils.isApk(file.filePath)) {
                            // for apk file, replace apk icon
                            fileIcon.setBordered(false);
                            if (mHandler != null && executorService != null && !executorService.isShutdown()) {
                                // APK icons are read off the main thread. The result is set
                                // only if fileIcon still shows the same file when it arrives.
                                if (mContext != null) {
                                    // Clearing cancels any Glide request on this view, so a late
                                    // image load cannot replace the APK icon.
                                    Glide.with(mContext).clear(fileIcon);
                                }
                                // Records which file this view now expects; the posted result
                                // compares against it before setting the icon.
                                fileIcon.setTag(R.id.file_icon, file.filePath);
                                executorService.execute(() -> {
                                    // Runs on a pool thread; only the view update is posted to the
                                    // main thread.
                                    Drawable drawable = ThumbUtils.getApkIcon(mContext, file.filePath);
                                    mHandler.post(() -> {
                                        if (!file.filePath.equals(fileIcon.getTag(R.id.file_icon))) {
                                            return;
                                        }
                                        if (drawable != null) {
                                            fileIcon.setImageDrawable(drawable);
                                        } else {
                                            // Generic APK icon when the file's own icon could not
                                            // be read.
                                            fileIcon.setImageResource(R.drawable.ic_file_apk);
                                        }
                                    });
                                });
                            }
                        } else {
                            // The path is turned into a URI through AndroidDataAccess for Glide,
                            // with the generic image as placeholder while loading.
                            Uri uri = AndroidDataAccess.toUri(file.filePath);
                            if (mContext != null) {
                                RequestBuilder request = Glide.with(mContext).load(uri)
                                        .placeholder(defaultRecourceId);
                                request.into(fileIcon);
                            }
                        }
                    } else {
                        // Unflagged local files get no thumbnail, only a static icon chosen by
                        // type.
                        fileIcon.setImageResource(getDefaultIcon(file.isDir, file.filePath));
                    }
                }
            }
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfo.getFile();
            String regid = remoteEntry.getDeRegId();
            // The border is drawn only around real thumbnails, not around type icons.
            if (remoteEntry.isShowThumbnail()) {
                fileIcon.setBordered(true);
            } else {
                fileIcon.setBordered(false);
            }
            if (mContext != null) {
                if (remoteEntry.isShowThumbnail()) {
                    Glide.with(mContext)
                            .load(remoteEntry.getThumbnail())
                            .into(fileIcon);
                } else {
                    RequestBuilder request = Glide.with(mContext)
                            .load(FileIcon.getIconIdByFileName(remoteEntry.getName()))
                            .dontTransform();
                    request.into(fileIcon);
                }
            }
            getDeviceName(regid);
        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile lcgFile = (LcgFile) fileInfo.getFile();
            // The border applies only to images and videos with a thumbnail URL, while any file
            // with a URL has it loaded.
            if ((lcgFile.getFileType() == LcgFileType.IMAGE || lcgFile.getFileType() == LcgFileType.VIDEO) && !TextUtils.isEmpty(lcgFile.getThumbUrl())) {
                fileIcon.setBordered(true);
            } else {
                fileIcon.setBordered(false);
            }
            String url = lcgFile.getThumbUrl();
            if (mContext != null) {
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(mContext)
                            .load(url)
                            .into(fileIcon);
                } else {
                    RequestBuilder request = Glide.with(mContext)
                            .load(FileIcon.getIconIdByFileName(lcgFile.getName()))
                            .dontTransform();
                    request.into(fileIcon);
                }
            }
        }
    }

    /**
     * Directories get the folder icon; other paths are resolved by FileIcon from the File.
     */
    protected int getDefaultIcon(boolean isDir, String filePath) {
        if (isDir) {
            return R.drawable.ic_file_dir;
        } else {
            return FileIcon.getIconId(new File(filePath));
        }
    }

    /**
     * Returns the reported device type for a registered device ID, or an empty string when
     * RemoteModel knows no such device.
     */
    protected String getDeviceName(String deId) {
        if (RemoteModel.INSTANCE.getDeviceInfo(deId) != null)
            return RemoteModel.INSTANCE.getDeviceInfo(deId).getReportDeviceType();
        else
            return "";
    }

    /**
     * 初始化grid模式下投影文件的状态
     */
    private void updateGridFileStatus(RoundProgress mRoundProgress, ImageView cloudTag, final BaseFileInfo fileInfo) {
        // Returns when the cell has no progress view.
        if (mRoundProgress == null) {
            return;
        }
        // Local files never show the cloud tag; the ring appears only while waiting to upload or
        // uploading.
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo file = (FileInfo) fileInfo.getFile();
            cloudTag.setVisibility(View.GONE);
            // Directories show no transfer state.
            if (file.isDir) {
                return;
            }
            if (file.getStatus() == LcgFile.FileStatus.WAIT_UP || file.getStatus() == LcgFile.FileStatus.UPLOADING) {
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_upload);
                mRoundProgress.setProgress(file.getProgress());
            } else {
                mRoundProgress.setVisibility(View.GONE);
            }
        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile file = (LcgFile) fileInfo.getFile();
            // Cloud and remote files show the cloud tag by default; the idle branches below may
            // hide it.
            cloudTag.setVisibility(View.VISIBLE);
            if (file.isDirectory()) {
                return;
            }
            if (file.getStatus() == LcgFile.FileStatus.WAIT_UP || file.getStatus() == LcgFile.FileStatus.UPLOADING) {
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_upload);
                mRoundProgress.setProgress(file.getProgress());
            } else if (file.getStatus() == LcgFile.FileStatus.WAIT_DOWN || file.getStatus() == LcgFile.FileStatus.DOWNLOADING) {
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_download);
                mRoundProgress.setProgress(file.getProgress());
            } else {
                // For an idle cloud file, checkConflict returning true hides the cloud tag.
                if (viewModel.checkConflict(file)) {
                    cloudTag.setVisibility(View.GONE);
                }
                mRoundProgress.setVisibility(View.GONE);
            }
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel file = (RemoteDeviceFileListModel) fileInfo.getFile();
            cloudTag.setVisibility(View.VISIBLE);
            if (file.isDir()) {
                return;
            }
            if (file.getStatus() == LcgFile.FileStatus.WAIT_UP || file.getStatus() == LcgFile.FileStatus.UPLOADING) {
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_upload);
                mRoundProgress.setProgress(file.getProgress());
            } else if (file.getStatus() == LcgFile.FileStatus.WAIT_DOWN || file.getStatus() == LcgFile.FileStatus.DOWNLOADING) {
                mRoundProgress.setVisibility(View.VISIBLE);
                mRoundProgress.setMidDrawable(R.drawable.item_icon_progress_mid_download);
                mRoundProgress.setProgress(file.getProgress());
            } else {
                // For an idle remote file, a non-empty local path from RemoteTaskUtil hides the
                // cloud tag.
                String localFilePath = RemoteTaskUtil.INSTANCE.getLocalPath(file.getDeRegId(), file.getLocalfileid(), file.getName(), file.getSize(), file.getModifyTime());
                if (!TextUtils.isEmpty(localFilePath)) {
                    cloudTag.setVisibility(View.GONE);
                }
                mRoundProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化list模式下投影文件的状态
     */
    private void updateListFileStatus(FileStatusView fileStatusView, final BaseFileInfo fileInfo, ImageView ivDirArrow) {
        if (fileStatusView != null) {
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                final FileInfo file = (FileInfo) fileInfo.getFile();
                // Local files never show the cloud mark.
                fileStatusView.setCloudVisible(false);
                if (showCheck) {
                    fileStatusView.setVisibility(View.GONE);
                    fileStatusView.setFileStatus(2);
                } else {
                    fileStatusView.setVisibility(View.VISIBLE);
                    if (file.isDir) {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.GONE);
                        }
                    }
                    // Local files map only upload states; anything else gets -1, the same code
                    // IDLE gets for remote and cloud.
                    if (file.getStatus() == LcgFile.FileStatus.WAIT_UP) {
                        fileStatusView.setFileStatus(0);
                    } else if (file.getStatus() == LcgFile.FileStatus.UPLOADING) {
                        fileStatusView.setFileStatus(3);
                    } else {
                        fileStatusView.setFileStatus(-1);
                    }
                    if (fileStatusView.getProgressView() != null)
                        fileStatusView.getProgressView().setProgress(file.getProgress());
                }
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                final RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfo.getFile();
                // The cloud mark is hidden once RemoteTaskUtil returns a local path for this
                // remote file.
                String localFilePath = RemoteTaskUtil.INSTANCE.getLocalPath(remoteEntry.getDeRegId(), remoteEntry.getLocalfileid(),
                        remoteEntry.getName(), remoteEntry.getSize(), remoteEntry.getModifyTime());
                if (!TextUtils.isEmpty(localFilePath)) {
                    fileStatusView.setCloudVisible(false);
                } else {
                    fileStatusView.setCloudVisible(true);
                }
                if (showCheck) {
                    fileStatusView.setFileStatus(2);
                } else {
                    if (remoteEntry.isDir()) {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.GONE);
                        }
                    }
                    // Progress is applied only when it is non-null and the view has a progress
                    // bar.
                    if (remoteEntry.getProgress() != null && fileStatusView.getProgressView() != null)
                        fileStatusView.getProgressView().setProgress(remoteEntry.getProgress());
                    switch (remoteEntry.getStatus()) {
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
                        // Statuses outside the listed ones get code 5, as ON_SERVER does.
                        default:
                            fileStatusView.setFileStatus(5);
                            break;
                    }
                }
            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                final LcgFile lcgFile = (LcgFile) fileInfo.getFile();
                // checkConflict true hides the cloud mark.
                if (viewModel.checkConflict(lcgFile)) {
                    fileStatusView.setCloudVisible(false);
                } else {
                    fileStatusView.setCloudVisible(true);
                }
                if (showCheck) {
                    fileStatusView.setFileStatus(2);
                } else {
                    if (lcgFile.isDirectory()) {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.GONE);
                        }
                    }
                    if (fileStatusView.getProgressView() != null) {
                        fileStatusView.getProgressView().setProgress(lcgFile.getProgress());
                    }
                    switch (lcgFile.getStatus()) {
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

    /**
     * Grid names are ellipsized by TextFormatUtils to the grid icon width; list names are set in
     * full and left to the TextView.
     */
    protected void updateFileName(TextView fileName, BaseFileInfo fileInfo) {
        if (fileName != null) {
            String fileNameStr;
            if (COLUMN == 1) {
                fileNameStr = fileInfo.getName();
            } else {
                fileNameStr = TextFormatUtils.ellipsizeText(fileName, fileInfo.getName(), (int) mContext.getResources().getDimension(R.dimen.list_grid_icon_width));
            }
            fileName.setText(fileNameStr);
        }
    }

    /**
     * Source text shows only in list mode for local files with a non-null sourceName; every other
     * case hides it.
     */
    protected void updateFileSource(TextView fileSource, BaseFileInfo fileInfo, boolean isGrid) {
        if (fileSource != null) {
            if (isGrid) {
                fileSource.setVisibility(View.GONE);
            } else {
                fileSource.setVisibility(View.GONE);
                if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo file = (FileInfo) fileInfo.getFile();
                    fileSource.setText(file.sourceName);
                    if (file.sourceName != null) {
                        fileSource.setText(file.sourceName);
                        fileSource.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Local directories show a contained-file count, local files and remote and cloud entries
     * their size formatted by ConversionUtils.formatFileSize; other device kinds leave the text as
     * it was.
     */
    protected void updateFileInfo(TextView fileInfoTextView, BaseFileInfo fileInfo) {
        if (fileInfoTextView != null) {
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo file = (FileInfo) fileInfo.getFile();
                if (file.isDir) {
                    // mediaType is used as the count in the plural string; a value of 1 selects
                    // the singular string instead.
                    if (file.mediaType == 1) {
                        fileInfoTextView.setText(mContext.getString(R.string.contains_file));
                    } else {
                        fileInfoTextView.setText(mContext.getString(R.string.contains_files, file.mediaType));
                    }
                } else {
                    fileInfoTextView.setText(ConversionUtils.formatFileSize(mContext, file.fileSize, 1));
                }
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                fileInfoTextView.setVisibility(View.VISIBLE);
                RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) fileInfo.getFile();
                fileInfoTextView.setText(ConversionUtils.formatFileSize(mContext, remoteEntry.getSize(), 1));
            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                fileInfoTextView.setVisibility(View.VISIBLE);
                LcgFile lcgFile = (LcgFile) fileInfo.getFile();
                fileInfoTextView.setText(ConversionUtils.formatFileSize(mContext, lcgFile.getSize(), 1));
            }
        }
    }

    protected void updateFileModifiedTime(TextView fileModifiedTime, BaseFileInfo fileInfo) {
        if (fileModifiedTime != null) {
            // The file's modified time in milliseconds is formatted by
            // ConversionUtils.millisToUTCDate.
            fileModifiedTime.setText(ConversionUtils.millisToUTCDate(fileInfo.getModifiedTime()));
        }
    }

    /**
     * Called on every single-file selection toggle, so it must be set before check mode is used.
     */
    public void setOnCheckNumberChangeListener(OnCheckNumberChangeListener listener) {
        mCheckClickListener = listener;
    }

    public void setOnGroupCheckClickListener(OnCheckClickListener listener) {
        mGroupCheckClickListener = listener;
    }

    public void setOnChildExpnadListener(OnChildExpnadChangeListener listener) {
        mChildExpandChnageListener = listener;
    }

    /**
     * Sums choice counts over all groups; getChooser also creates choosers for groups not yet
     * seen.
     */
    public int getSelectedCount() {
        int count = 0;
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) continue;
            count += chooser.getChoiceCount();
        }
        return count;
    }

    /**
     * True only if each group's chooser reports all checked; an empty group list gives true.
     */
    public boolean isSelectedAll() {
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) continue;
            if (!chooser.isCheckedAll()) return false;
        }
        return true;
    }

    /**
     * Puts each group's chooser in mode 1 or mode 0, the modes getSelected reads, then redraws.
     */
    public void setCheckAll(boolean isCheckAll) {
        if (fileGroups == null) return;

        for (int i = 0; i < fileGroups.size(); i++) {
            BaseFileInfoGroup group = fileGroups.get(i);
            BaseFileGroupChooser chooser = getChooser(group);
            chooser.setChooserMode(isCheckAll ? 1 : 0);
        }
        notifyDataSetChanged();
    }

    /**
     * Chooses every file whose ID equals path, ignoring case: local files by path, cloud by file
     * ID, remote by ID. It keeps scanning after a match, so matches in several groups are all
     * chosen, and it does not redraw.
     */
    public void setCheckFile(String path) {
        for (BaseFileInfoGroup group : fileGroups) {
            for (BaseFileInfo fileInfo : group.getFileInfos()) {
                if (fileInfo.getDeviceType() == DeviceType.LOCAL && ((FileInfo) fileInfo.getFile()).filePath.equalsIgnoreCase(path)) {
                    getChooser(group).chooseImage(fileInfo);
                } else if (fileInfo.getDeviceType() == DeviceType.CLOUD && ((LcgFile) fileInfo.getFile()).getFileId().equalsIgnoreCase(path)) {
                    getChooser(group).chooseImage(fileInfo);
                } else if (fileInfo.getDeviceType() == DeviceType.REMOTE && ((RemoteDeviceFileListModel) fileInfo.getFile()).getId().equalsIgnoreCase(path)) {
                    getChooser(group).chooseImage(fileInfo);
                }
            }
        }
    }

    /**
     * Collects selected IDs per group by chooser mode: mode 0 adds the chooser's chosen paths,
     * mode 1 adds the base ID of each file not in the unchosen list, compared ignoring case. Files
     * A, B and C in mode 1 with B unchosen yield A and C.
     */
    public ArrayList<String> getSelected() {
        ArrayList<String> list = new ArrayList<String>();
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) continue;
            if (chooser.getChoiceMode() == 0) {
                if (chooser.getChoiceFilepaths() != null)
                    list.addAll(chooser.getChoiceFilepaths());
            } else if (chooser.getChoiceMode() == 1) {
                List<String> unchooseStrings = chooser.getUnchoiceFilePaths();
                if (unchooseStrings == null || group.getFileInfos() == null || group.getFileInfos().size() <= 0)
                    continue;
                for (BaseFileInfo fileInfo : group.getFileInfos()) {
                    boolean need = false;
                    for (String target : unchooseStrings) {
                        if (target.equalsIgnoreCase(fileInfo.getBaseId())) {
                            need = true;
                        }
                    }
                    if (!need) list.add(fileInfo.getBaseId());
                }
            }
        }
        return list;
    }

    /**
     * Returns the name of the first group holding a file with exactly this base ID, or null.
     */
    public String getSelectedGroupName(String baseId) {
        for (BaseFileInfoGroup group : this.fileGroups) {
            List<BaseFileInfo> fileInfos = group.getFileInfos();
            for (BaseFileInfo fileInfo : fileInfos) {
                String id = fileInfo.getBaseId();
                if (id.equals(baseId)) {
                    return group.getGroupName();
                }
            }
        }
        return null;
    }

    /**
     * Unlike getSelected, asks the chooser about each file, so it returns the file objects in
     * group order whatever the chooser's mode.
     */
    public List<BaseFileInfo> getSelectedFileInfo() {
        List<BaseFileInfo> list = new ArrayList<>();
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) continue;
            if (group.getFileInfos() == null || group.getFileInfos().size() <= 0) {
                continue;
            }
            for (BaseFileInfo fileInfo : group.getFileInfos()) {
                if (chooser.isChoseImage(fileInfo)) {
                    list.add(fileInfo);
                }
            }
        }
        return list;
    }

    /**
     * Updates the first matching file's progress and status in place, without redrawing. Local
     * files match by their file URI string, remote by localfileid plus regid, cloud by base ID.
     * Synchronized on the adapter, so concurrent calls run one at a time.
     */
    public synchronized void updateFileTransferProgress(String uri, String regid, Double progress) {

        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (fileGroups == null) {
            return;
        }
        LogUtil.d(TAG, "progress is:" + progress + "uuid is:" + uri + "regid is:" + regid);
        for (int i = 0; i < fileGroups.size(); i++) {
            if (fileGroups.get(i) == null || fileGroups.get(i).getFileInfos() == null || fileGroups.get(i).getFileInfos().size() <= 0) {
                continue;
            }
            List<BaseFileInfo> fileInfos = fileGroups.get(i).getFileInfos();
            for (int j = 0; j < fileInfos.size(); j++) {
                BaseFileInfo baseFileInfo = fileInfos.get(j);
                if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo fileInfo = (FileInfo) fileInfos.get(j).getFile();
                    // Uri.fromFile builds a file-scheme URI, so callers must pass that same string
                    // form.
                    String fileUri = String.valueOf(Uri.fromFile(new File(fileInfo.filePath)));
                    if (fileUri.equals(uri)) {
                        fileInfo.setProgress(progress);
                        // 45.0 sets UPLOADING; 100.0 and 0 both set IDLE.
                        if (progress >= 100 || progress == 0) {
                            fileInfo.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            fileInfo.setStatus(LcgFile.FileStatus.UPLOADING);
                        }
                        // Stops at the first match, so later duplicates are not updated.
                        return;
                    }
                } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                    RemoteDeviceFileListModel remoteEntry = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                    if (remoteEntry.getLocalfileid().equals(uri) && remoteEntry.getDeRegId().equals(regid)) {
                        remoteEntry.setProgress(progress);
                        if (progress >= 100 || progress == 0) {
                            remoteEntry.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            remoteEntry.setStatus(LcgFile.FileStatus.DOWNLOADING);
                        }
                        return;
                    }
                } else if (baseFileInfo.getDeviceType() == DeviceType.CLOUD) {
                    LcgFile lcgFile = (LcgFile) baseFileInfo.getFile();
                    if (baseFileInfo.getBaseId().equals(uri)) {
                        lcgFile.setProgress(progress);
                        if (progress >= 100 || progress == 0) {
                            lcgFile.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            lcgFile.setStatus(LcgFile.FileStatus.DOWNLOADING);
                        }
                        return;
                    }
                }
            }
        }
    }

    public interface OnCheckNumberChangeListener {
        public void onChange();
    }

    public interface OnCheckClickListener {
        public void onCheckClick(BaseFileInfoGroup group);
    }

    public interface OnChildExpnadChangeListener {
        public void childExpand(String groupName, boolean childClick, int groupPosition);
    }

    /**
     * Views of one header row; fileGroup records the group last bound to it.
     */
    public static class GroupViewHolder {
        private BaseFileInfoGroup fileGroup;
        private TextView appName;
        private TextView tvCount;
        private ImageView groupArrow;

        public GroupViewHolder(View convertView) {
            this.appName = (TextView) convertView.findViewById(R.id.app_name);
            this.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            this.groupArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * 上报每个item的文件信息
     */
    protected void checkReportFile(BaseFileInfo fileInfo, BaseFileInfoGroup group) {
        if (fileInfo == null || group == null) return;
        // Reports only while the host fragment's user-visible hint is set; group type 1 sends "T",
        // any other type "F".
        if (lastFragment != null && lastFragment.getUserVisibleHint()) {
            if (group.getType() == 1) {
                TrackerEx.INSTANCE.pageContentEvent("Rencent", "Rencent_File", String.valueOf(fileInfo.getBaseId()), group.getAppName() + group.getGroupName(), "T", "", null);
            } else {
                TrackerEx.INSTANCE.pageContentEvent("Rencent", "Rencent_File", String.valueOf(fileInfo.getBaseId()), group.getAppName() + group.getGroupName(), "F", "", null);
            }
        }
    }

    /**
     * 上报同组有多少文件
     */
    protected void CheckReportFileGroup(BaseFileInfoGroup group) {
        // Skips groups for which getFileGroupFileTypeAndSize returns null; it is called again to
        // build the report string, so it runs twice per reported group.
        if (group == null || group.getFileInfos() == null || LatestUtils.getFileGroupFileTypeAndSize(group.getFileInfos()) == null) {
            return;
        }
        if (group.getType() == 1) {
            TrackerEx.INSTANCE.pageContentEventR("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "T", String.valueOf(group.getFileCount()), LatestUtils.getFileGroupFileTypeAndSize(group.getFileInfos()).toString());
        } else {
            TrackerEx.INSTANCE.pageContentEventR("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "F", String.valueOf(group.getFileCount()), LatestUtils.getFileGroupFileTypeAndSize(group.getFileInfos()).toString());
        }

    }

    @Override
    public int getGroupViewType() {
        return getGroupType(0); // 0 is a starting index of flat position.
    }

    @Override
    public void bindGroupView(View view, final int flatPosition) {
        Object object = view.getTag();
        if (object instanceof GroupViewHolder) {
            updateGroup((GroupViewHolder) object, flatPosition);
        }
    }

    @Override
    public View createGroupView(final ViewGroup parent, final int viewType) {
        View groupView = mInflater.inflate(R.layout.lastupdate_group_item, parent, false);
        groupView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        GroupViewHolder holder = new GroupViewHolder(groupView);
        groupView.setTag(holder);
        return groupView;
    }

    /**
     * Starts at the list's header-view count and gives each group one header plus its visible
     * rows; returns the group whose span contains flatPosition, or -1. With no headers, group 0
     * expanded with 2 rows, then group 1: positions 0 to 2 give 0, position 3 gives 1.
     */
    public int getGroupPosition(int flatPosition) {
        int position = 0;
        if (mParent == null)
            position = 0;
        else
            position = mParent.getHeaderViewsCount();
        for (int i = 0; i < getGroupCount(); i++) {
            int count = getChildrenCountInSight(i);
            if (flatPosition >= position && flatPosition <= position + count) {
                return i;
            }
            position += count;
            position += 1;
        }
        return -1;
    }

    /**
     * Same walk as getGroupPosition, but returns the flat position of the containing group's
     * header: in that example flat 2 gives 0, and flat 4 gives 3 if group 1 shows a row.
     */
    public int getItemPosition(int flatPosition) {
        int position = 0;
        if (mParent == null)
            position = 0;
        else
            position = mParent.getHeaderViewsCount();
        for (int i = 0; i < getGroupCount(); i++) {
            int count = getChildrenCountInSight(i);
            if (flatPosition >= position && flatPosition <= position + count) {
                return position;
            }
            position += count;
            position += 1;
        }
        return -1;
    }

    /**
     * 删除数据
     */
    public void removeItems(List<String> idList) {
        // idList must be non-null; an empty list returns at once.
        if (idList.isEmpty()) {
            return;
        }
        if (fileGroups != null) {
            Iterator<BaseFileInfoGroup> itGroups = fileGroups.iterator();
            while (itGroups.hasNext()) {
                BaseFileInfoGroup group = itGroups.next();
                Iterator<BaseFileInfo> itFiles =  group.getFileInfos().iterator();
                while (itFiles.hasNext()) {
                    BaseFileInfo fileInfo = itFiles.next();
                    String fileId;
                    // IDs use the same scheme as isLockState, so a list given to notifyLockState
                    // can be passed here.
                    if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                        RemoteDeviceFileListModel remote = (RemoteDeviceFileListModel) fileInfo.getFile();
                        fileId = remote.getLocalfileid() + "," + remote.getDeRegId();
                    } else {
                        fileId = fileInfo.getBaseId();
                    }

                    if (idList.contains(fileId)) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while looping.
                        itFiles.remove();
                        // Removed IDs are also dropped from the lock list.
                        mDelLockIdStr.removeIf(str -> idList.contains(str));
                    }
                }
            }

            // 删除文件列表为空的group
            fileGroups.removeIf(group -> group.getFileInfos().isEmpty());
            // One redraw after all removals and the pruning of groups left empty.
            notifyDataSetChanged();
        }
    }

    /**
     * 显示远程删除和锁文件状态
     */
    public void notifyLockState(List<String> idList, Boolean isNotifyChange) {
        // Keeps the caller's list by reference, so later changes to it, including removals made in
        // removeItems, are shared. The redraw is optional, so several updates can share one
        // refresh.
        mDelLockIdStr = idList;
        if (isNotifyChange) {
            notifyDataSetChanged();
        }
    }
}
