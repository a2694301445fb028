/*
 * Backs an expandable list of file groups in which each child row holds up to columnCount cells,
 * so the same adapter shows files as a grid or, with one column, as a plain list. Rows are derived
 * from the group's file list by row and column index, and each cell's holder binds name, size,
 * date, path, status, video mark and thumbnail according to whether the file is local, remote or
 * cloud. Per-group FileGroupSelection objects are created on demand and cached under a key built
 * from the group. Clicks, select-all and the selection queries all read and write those cached
 * objects. APK icons load on a small thread pool and are posted back to the main thread, where
 * they are applied only if the view still shows the same file. updateProgress and removeFiles edit
 * the group models that later binds read.
 */
package app.lastlist.adapter;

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

import loader.TextTagLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.ImagePre.ImagePosition;
import com.syteza.filemanager.R;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.controller.FileIconResolver;
import com.syteza.filemanager.latest.util.FileGroupSelection;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.SettingUtils;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.GlideUtils;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ThumbUtils;
import com.syteza.filemanager.utils.ThumbnailKey;
import com.syteza.filemanager.widget.FileStatusView;
import com.syteza.filemanager.widget.ImageViewWithBorder;
import remotedevice.RemoteShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class LatestFileAdapter extends BaseGroupFileAdapter {
    /**
     * The caller's list, kept by reference: removeFiles deletes files and empty groups from it in
     * place, and the position lookups read it directly, so it is null until setGroups is called.
     */
    private List<BaseFileInfoGroup> groups;
    private OnCheckNumberChangeListener checkNumberListener;
    private OnChildExpandListener childExpandListener;
    private OnGroupCheckClickListener groupCheckListener;
    /**
     * Static, so every instance of this adapter shares one value, and initColumnCount on any
     * instance changes the row and cell arithmetic of all of them; a value of 1 switches layouts
     * and index rules to list form.
     */
    private static int columnCount = 4;
    private Fragment fragment;
    protected View.OnTouchListener touchListener;
    private CloudViewModel cloudViewModel;
    /**
     * Ids of files whose clicks are ignored and whose long clicks are swallowed. Local and cloud
     * files are matched by base id, remote files by local file id and device registration id
     * joined with a comma.
     */
    private List<String> excludedIds;
    private Handler handler;
    private ExecutorService executor;
    /**
     * Maps each thumbnail view to the file object it was last bound to; weak keys let views that
     * are no longer referenced drop out, and the async APK icon load checks this entry before
     * touching the view.
     */
    private final Map<ImageView, Object> boundThumbnails = new WeakHashMap<>();
    /**
     * Reads the column count before anything binds, then starts a pool of three threads for APK
     * icon extraction and a handler on the main looper that hands those results back to the UI
     * thread.
     */
    public LatestFileAdapter(Context context, Fragment fragment) {
        super(context);
        initColumnCount(context);
        this.fragment = fragment;
        executor = Executors.newFixedThreadPool(3);
        handler = new Handler(Looper.getMainLooper());
    }

    public void setCloudViewModel(CloudViewModel model){
        this.cloudViewModel = model;
    }

    /**
     * Stops the icon pool and interrupts running work; later binds see isShutdown and queue no APK
     * icon loads, so those thumbnails keep whatever image they showed before.
     */
    public void shutdownExecutor() {
        executor.shutdownNow();
    }

    /**
     * While true, a cell click toggles the file's selection instead of opening it, checkboxes are
     * shown, and status views are set to status 2.
     */
    private Boolean selectMode = false;
    /**
     * One selection per group, keyed by app name, group name and type concatenated; entries
     * survive setGroups and are only dropped by clearSelectionCache.
     */
    private Map<String, FileGroupSelection> selectionMap = new HashMap<>();
    /**
     * Returns null for an index past the group's last file, e.g. 10 files and index 10 gives 9 <
     * 10 and so null, or when the group has no file list.
     */
    private BaseFileInfo getFileInfoAt(BaseFileInfoGroup group, int index) {
        if (group == null) {
            return null;
        }
        if ((group.getFileCount() - 1) < index) {
            return null;
        }
        return group.getFileInfos() != null ? group.getFileInfos().get(index) : null;
    }
    /**
     * Turns a row and a column into the file's index within its group, e.g. row 2, column 1 with 4
     * columns gives 2*4+1 = 9.
     */
    private int flatIndex(int row, int col) {
        return row * columnCount + col;
    }
    // The files shown in one row of the grid
    private class ChildItems {
        private BaseFileInfo[] items;
        /**
         * Fills every column even on a short last row, so with 10 files and 4 columns row 2 holds
         * files 8 and 9 followed by two nulls.
         */
        public ChildItems(BaseFileInfoGroup group, int index) {
            items = new BaseFileInfo[columnCount];
            for (int i = 0; i < columnCount; i++) {
                items[i] = getFileInfoAt(group, flatIndex(index, i) );
            }
        }
    }
    /**
     * Row count for a group, rounded up so a partly filled last row counts, e.g. 10 files in 4
     * columns gives ceil(2.5) = 3; 0 files gives 0 rows.
     */
    private int rowsFor(int nFiles) {
        return (int) Math.ceil((double) nFiles / columnCount);
    }
    /**
     * Same rounded-up row count as rowsFor, computed as floor plus one when there is a remainder:
     * 10 files in 4 columns gives 2 + 1 = 3; with one column each file is its own row.
     */
    private Integer ceilRows(Integer nFiles) {
        if(columnCount == 1){
            return nFiles;
        }
        Integer rows = (int) Math.floor((double) nFiles / columnCount);
        if (nFiles % columnCount != 0) {
            rows += 1;
        }
        return rows;
    }
    /**
     * Builds the whole row through getChild just to read one cell; returns null when the group is
     * gone or the cell lies past the last file.
     */
    private BaseFileInfo getChildFile(int groupIndex, int index, int cellPos) {
        ChildItems childItems = (ChildItems) getChild(groupIndex, index);
        if (childItems == null) {
            return null;
        }
        return childItems.items[cellPos];
    }
    @Override
    protected View getGroupItemView(int groupIndex, boolean isExpanded, View convertView) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_expand_list_group_view, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        bindGroupHeader(groupHolder, groupIndex);
        return convertView;
    }
    @Override
    public BaseFileInfoGroup getGroup(int groupPosition) {
        // Positions outside the current list return null.
        if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
            return groups.get(groupPosition);
        }
        return null;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return null;
        }
        return new ChildItems(group, childPosition);
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.latest_child_row, null);
            addChildCells(convertView, groupPosition, childPosition);
        } else {
            resetChildCells(convertView);
        }
        if (groupPosition < groups.size() && groupPosition >= 0) {
            bindChildRow(groupPosition, childPosition, convertView);
        }
        return convertView;
    }
    /**
     * One column gives a single full-width list row; more columns give that many grid cells with
     * equal weight, splitting the row width evenly. Each cell carries its ChildHolder in its tag,
     * and the square flag tells the holder which status view to use.
     */
    private void addChildCells(View parent, int groupIndex, int childIndex) {
        LinearLayout wrapper = parent.findViewById(R.id.list_item_wrapper);
        if (columnCount == 1) {
            View row = inflater.inflate(R.layout.category_item_child_file_list_view, null);
            row.setTag(new ChildHolder(row,false));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            wrapper.addView(row, layoutParams);
        } else {
            for (int i = 0; i < columnCount; i++) {
                View cell = inflater.inflate(R.layout.category_item_child_file_grid_view, null);
                cell.setTag(new ChildHolder(cell,true));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                );
                wrapper.addView(cell, layoutParams);
            }
        }
    }
    // Rebuilds the cells of a recycled row when the column count has changed
    private void resetChildCells(View parent) {
        LinearLayout wrapper = parent.findViewById(R.id.list_item_wrapper);
        // Only the cell count is compared, so a recycled row that already has columnCount cells
        // keeps its views, holder tags and listeners untouched.
        if (wrapper.getChildCount() == columnCount) {
            return;
        }
        wrapper.removeAllViews();
        if (columnCount == 1) {
            View row = inflater.inflate(R.layout.category_item_child_file_list_view, null);
            row.setTag(new ChildHolder(row,false));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            wrapper.addView(row, layoutParams);
        } else {
            for (int i = 0; i < columnCount; i++) {
                View cell = inflater.inflate(R.layout.category_item_child_file_grid_view, null);
                cell.setTag(new ChildHolder(cell,true));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f
                );
                wrapper.addView(cell, layoutParams);
            }
        }
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // Same bounds as getGroup.
        if (groups == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }

        BaseFileInfoGroup group = groups.get(groupPosition);

        if (group != null) {
            return this.rowsFor(group.getFileCount());
        }
        return 0;
    }
    @Override
    public int getGroupCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }
    /**
     * Walks the row's columnCount cells: cells past the group's last file are made invisible, the
     * rest get click handlers and are bound through their holder, and the divider is hidden on
     * every bound cell.
     */
    protected void bindChildRow(
            final int groupIndex,
            int index,
            View parent
    ) {
        LinearLayout wrapper = parent.findViewById(R.id.list_item_wrapper);
        for (int i = 0; i < columnCount; i++) {
            View cell = wrapper.getChildAt(i);
            if (isEmptyCell(groupIndex, index, i)) {
                // INVISIBLE rather than GONE keeps the empty cell's weighted space, so the filled
                // cells of a short last row keep the same width as in full rows.
                cell.setVisibility(View.INVISIBLE);
            } else {
                cell.setVisibility(View.VISIBLE);
                BaseFileInfo childItem = getChildFile(groupIndex, index, i);
                // Reached when the cell lies within the group's file count but no file object is
                // found, such as a group without a file list; the cell then shows a placeholder
                // image and keeps the listeners it already had.
                if (childItem == null) {
                    ImageViewWithBorder thumbnail = cell.findViewById(R.id.category_icon_iv);
                    if (thumbnail != null) {
                        thumbnail.setBordered(false);
                        thumbnail.setImageResource(R.drawable.grid_cell_empty_placeholder);
                    }
                } else {
                    ChildHolder holder = (ChildHolder) cell.getTag();
                    bindChildClicks(groupIndex, index, i, cell, holder, childItem);
                    // The last argument is true in the grid layout, where the holder hides the
                    // date and clears the path's compound drawables.
                    holder.bind(groupIndex, childItem, columnCount != 1);
                    holder.divider.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Returns the holder stored in cell id of a row view; id must be below the row's cell count.
     */
    public ChildHolder getChildHolder(int id, View childView) {
        LinearLayout wrapper = childView.findViewById(R.id.list_item_wrapper);
        return (ChildHolder) wrapper.getChildAt(id).getTag();
    }
    protected void updateExcludedVisibility(View cell, BaseFileInfo file) {
        cell.setVisibility(isExcluded(file) ? View.VISIBLE : View.GONE);
    }
    /**
     * Builds the same id format that removeFiles uses: a remote file with local file id 42 on
     * device abc gives "42,abc", and other files use their base id. A null or empty list excludes
     * nothing.
     */
    protected boolean isExcluded(BaseFileInfo file){
        if (excludedIds == null || excludedIds.isEmpty()) return false;
        String id;
        if (file.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) file.getFile();
            id = remoteFile.getLocalfileid()+","+remoteFile.getDeRegId();
        } else {
            id = file.getBaseId();
        }
        return excludedIds.contains(id);
    }
    /**
     * Called with the row index as groupPosition and the column as index, so
     * flatIndex(groupPosition, index) gives the file's index in the group. Click listeners are set
     * on every bind and replace those of the file a recycled cell showed before; the touch
     * listener is only set when one exists.
     */
    protected void bindChildClicks(
            int groupIndex,
            int groupPosition,
            int index,
            View cell,
            ChildHolder holder,
            BaseFileInfo file
    ) {
        if (touchListener != null) {
            cell.setOnTouchListener(touchListener);
        }
        cell.setOnClickListener(v -> {
            onChildClick(file, groupIndex, holder, groupPosition, index, v);
        });
        if (this.onItemLongClickListener != null) {
            // Excluded files swallow the long click. Otherwise the listener receives the view,
            // group, file and flat index; if it returns true the file's selection is toggled as if
            // its checkbox were clicked. Either way the event is consumed.
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isExcluded(file)) return true;
                    BaseFileInfoGroup group = getGroup(groupIndex);
                    if (group != null) {
                        if (onItemLongClickListener.onItemLongClick(v, group, file, flatIndex(groupPosition, index))) {
                            onCheckClick(file, holder.checkBox, groupIndex);
                        }
                    }
                    return true;
                }
            });
        }
    }
    /**
     * Ignores excluded files. In select mode it toggles the file in its group's selection, syncs
     * the checkbox, notifies the count listener, which must already be set, and refreshes the
     * list. Otherwise it passes the group and the file's flat index to the item click listener, if
     * one is set.
     */
    private void onChildClick(
            BaseFileInfo file,
            int groupIndex,
            ChildHolder holder,
            int groupPosition,
            int index,
            View cell
    ) {
        if (isExcluded(file)) return;
        if (selectMode) {
            BaseFileInfoGroup group = getGroup(groupIndex);
            if (group == null) return;
            FileGroupSelection selection = getSelection(group);
            if (selection.isSelected(file)) {
                selection.deselect(file);
            } else {
                selection.select(file);
            }
            updateCheckBox(groupIndex, file, holder.checkBox);
            checkNumberListener.onCheckNumberChange();
            notifyDataSetChanged();
        } else {
            if (onItemClickListener != null) {
                BaseFileInfoGroup group = getGroup(groupIndex);
                if (group == null) return;
                onItemClickListener.onItemClick(
                        group,
                        flatIndex(groupPosition, index)
                );
            }
        }
    }
    /**
     * Performs the same toggle as a select-mode click and does not check selectMode; it is used
     * after a long-click listener returns true.
     */
    private void onCheckClick(BaseFileInfo file, CheckBox checkBox, int groupIndex) {
        BaseFileInfoGroup group = getGroup(groupIndex);
        if (group == null) return;
        FileGroupSelection selection = getSelection(group);
        if (selection.isSelected(file)) {
            selection.deselect(file);
        } else {
            selection.select(file);
        }
        updateCheckBox(groupIndex, file, checkBox);
        checkNumberListener.onCheckNumberChange();
        notifyDataSetChanged();
    }
    /**
     * Checks the box only when the group exists and its selection holds the file; a missing group
     * leaves the box unchanged.
     */
    protected void updateCheckBox(
            int groupIndex,
            BaseFileInfo file,
            CheckBox checkBox
    ) {
        BaseFileInfoGroup group = getGroup(groupIndex);
        if (group == null) return;
        FileGroupSelection selection = groupIndex >= 0 ? getSelection(group) : null;
        boolean isSelected = file != null && selection != null && selection.isSelected(file);
        if (isSelected) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * A cell is empty when its 1-based file number exceeds the file count, e.g. 10 files, 4
     * columns, row 2, cell 2 gives 2*4+2+1 = 11 > 10; a missing group counts as empty.
     */
    protected boolean isEmptyCell(int groupIndex, int index, int cellPosition) {
        BaseFileInfoGroup group = getGroup(groupIndex);
        if (group == null)
            return true;
        int size = group.getFileCount();
        if (((index) * columnCount + cellPosition) + 1 > size) {
            return true;
        }
        return false;
    }
    /**
     * Expects a group at this index: the title is its name, the count line uses its file count,
     * and the arrow icon follows its expand flag.
     */
    private void bindGroupHeader(GroupHolder groupHolder, int groupIndex) {
        BaseFileInfoGroup group = getGroup(groupIndex);
        StringBuffer sb = new StringBuffer();
        String groupname = group.getGroupName();
        sb.append(groupname);
        groupHolder.titleView.setText(sb);
        groupHolder.countView.setText(context.getString(R.string.num_of_file, group.getFileCount()));
        groupHolder.arrowView.setImageResource(group.isExpand() ? R.drawable.ic_sortfolder : R.drawable.ic_sortfolder_hide);
    }
    /**
     * Creates the group's selection on first use and caches it, so later calls for any group with
     * the same app name, group name and type share that object, even after a new group list is
     * set.
     */
    protected FileGroupSelection getSelection(BaseFileInfoGroup group) {
        String key = group.getAppName() + group.getGroupName() + group.getType();
        FileGroupSelection selection = selectionMap.get(key);
        if (selection == null) {
            selection = new FileGroupSelection(group);
            selectionMap.put(group.getAppName() + group.getGroupName() + group.getType(), selection);
        }
        return selection;
    }

    private static class GroupHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView arrowView;
        GroupHolder(View root) {
            this.titleView = root.findViewById(R.id.title_tv);
            this.countView = root.findViewById(R.id.file_count_tv);
            this.arrowView = root.findViewById(R.id.id_exp_arrow);
        }
    }
    /**
     * Holds the views of one list row or grid cell; they are looked up once when the cell is built
     * and reused on every bind.
     */
    public class ChildHolder {
        View container;
        public ImageViewWithBorder thumbnail;
        TextView nameView;
        TextView pathView;
        TextView dateView;
        TextView sizeView;
        FileStatusView statusView;
        CheckBox checkBox;
        TextView extraView;
        ImageView videoIcon;
        public  View divider;
        public ImageView moreIcon;
        public ImageView overlay;

        /**
         * square picks the grid status view over the list one; views absent from the inflated
         * layout stay null, and several bind helpers return early on a null view.
         */
        ChildHolder(View root, boolean square) {
            this.container = root.findViewById(R.id.list_item_view);
            this.thumbnail = root.findViewById(R.id.category_icon_iv);
            this.nameView = root.findViewById(R.id.file_name_tv);
            this.pathView = root.findViewById(R.id.file_path);
            this.dateView = root.findViewById(R.id.time_tv);
            this.sizeView = root.findViewById(R.id.size_tv);
            if (square) {
                this.statusView = root.findViewById(R.id.file_status_view_square);
            } else {
                this.statusView = root.findViewById(R.id.file_status_view_long);
            }
            this.checkBox = root.findViewById(R.id.file_checkbox);
            this.extraView = root.findViewById(R.id.extraFileView);
            this.videoIcon = root.findViewById(R.id.video_icon);
            this.divider = root.findViewById(R.id.divider);
            this.moreIcon = root.findViewById(R.id.id_exp_more);
            this.overlay = root.findViewById(R.id.item_img_overlay);
        }
        boolean checked = false;
        /**
         * Binds in a fixed order: container visibility from the excluded state, thumbnail, name,
         * size and date for the layout, path, checkbox, status, and finally the video mark chosen
         * by device type.
         */
        public void bind(int groupPosition, BaseFileInfo file, boolean prefixPath) {
            updateExcludedVisibility(this.container, file);
            loadThumbnail(this.thumbnail, file);

            bindName(this.nameView, file);

            // Grid cells (prefixPath true) show the size only, with no date and no path drawables;
            // list rows show both size and date.
            if (prefixPath) {
                pathView.setCompoundDrawables(null, null, null, null);
                dateView.setVisibility(View.GONE);
                if(file.getDeviceType() == DeviceType.LOCAL){
                    bindSize(sizeView, file);
                }else{
                    bindSize(sizeView, file);
                }
            } else {
                bindSize(sizeView, file);
                bindDate(dateView, file);
                dateView.setVisibility(View.VISIBLE);
                sizeView.setVisibility(View.VISIBLE);
            }

            bindPath(pathView, file, prefixPath);
            updateSelectCheckBox(groupPosition, file, this.checkBox);
            bindStatus(statusView, file,moreIcon);
            // Local files count as video when their MIME type matches video/ followed by letters,
            // digits or hyphens; remote files when their type is 2; cloud files by their file type.
            if (file.getDeviceType() == DeviceType.LOCAL && ((FileInfo) file.getFile()).mimeType != null && Pattern.matches("^video/[A-Za-z0-9-]+", ((FileInfo) file.getFile()).mimeType)) {
                // For example, video/mp4 and video/x-matroska match the pattern, while a type such
                // as video/ with nothing after it fails and hides the icon.
                this.videoIcon.setVisibility(View.VISIBLE);
            } else if (file.getDeviceType() == DeviceType.REMOTE) {
                Integer fileTypes = ((RemoteDeviceFileListModel)  file.getFile()).getType();
                if (fileTypes != null && fileTypes == 2) {
                    this.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    this.videoIcon.setVisibility(View.GONE);
                }
            } else if (file.getDeviceType() == DeviceType.CLOUD
                    && ((LcgFile) file.getFile()).getFileType() == LcgFileType.VIDEO) {
                this.videoIcon.setVisibility(View.VISIBLE);
            } else {
                this.videoIcon.setVisibility(View.GONE);
            }
        }

    }
    /**
     * The path line is shown only for local files: APK files load their text off the main thread,
     * others show their source name.
     */
    protected void bindPath(TextView pathView, BaseFileInfo file, boolean prefixPath) {
        if (pathView == null)
            return;
        pathView.setVisibility(View.GONE);
        // A recycled view holds another file's label in its tag.
        pathView.setTag(null);
        if (file.getDeviceType() == DeviceType.LOCAL) {
            FileInfo fileInfo = (FileInfo) file.getFile();
            if (FileUtils.isApkFile(fileInfo.filePath)) {
                if (pathView.getTag() != null) {
                    pathView.setText(pathView.getTag().toString());
                    pathView.setVisibility(View.VISIBLE);
                } else {
                    TextTagLoader fileTagLoader = new TextTagLoader(pathView);
                    fileTagLoader.execute(new String[] {fileInfo.filePath});
                }
            } else if (fileInfo.sourceName != null) {
                pathView.setText(fileInfo.sourceName);
                pathView.setVisibility(View.VISIBLE);
            }

        }
    }
    /**
     * Reads the device list stored under getCustomImei() and returns the report type of the first
     * device whose registration id equals deRegId, or an empty string when the list is missing or
     * nothing matches.
     */
    protected String resolveDeviceType(String deRegId) {
        ArrayList<DeviceInfo> deviceList = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei());
        String deviceType = "";
        if (deviceList == null) {
            return "";
        }
        for (DeviceInfo device : deviceList) {
            if(device.getDeRegId().equals(deRegId)){
                deviceType = device.getReportDeviceType();
                break;
            }
        }
        return deviceType;
    }
    /**
     * Directories get the folder icon; files get an icon that FileIconResolver chooses from their
     * path.
     */
    protected int getFallbackIcon(boolean isDir, String filePath) {
        if (isDir) {
            return R.drawable.ic_stocker_icon;
        } else {
            return FileIconResolver.iconForFile(new File(filePath));
        }
    }

    /**
     * Called after each selection toggle so the host can read the new selection count.
     */
    public interface OnCheckNumberChangeListener {
        void onCheckNumberChange();
    }

    public interface OnChildExpandListener {
    }

    public interface OnGroupCheckClickListener {
    }
    /**
     * Sets the size line by device type. Local directories show a count instead of a size and
     * their view's visibility is left as it was, while remote and cloud files force the view
     * visible.
     */
    protected void bindSize(TextView textView, BaseFileInfo file) {
        if (textView == null) return;
        if (file.getDeviceType() == DeviceType.LOCAL) {
            FileInfo fileInfo = (FileInfo) file.getFile();
            if (fileInfo.isDir) {
                // For local directories the mediaType value is shown as the count: exactly 1 uses
                // the single-item string, and any other value is formatted into the count string.
                if (fileInfo.mediaType == 1) {
                    textView.setText(context.getString(R.string.num_of_file1));
                } else {
                    textView.setText(context.getString(R.string.group_item_count, fileInfo.mediaType));
                }
            } else {
                String fileSize = DataFormatUtils.formatFileSize(context, fileInfo.fileSize, 1);
                textView.setText(fileSize);
            }
        } else if (file.getDeviceType() == DeviceType.REMOTE) {
            textView.setVisibility(View.VISIBLE);
            RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) file.getFile();
            String fileSize = null;
            fileSize = DataFormatUtils.formatFileSize(context, fileInfo.getSize(), 1);
            textView.setText(fileSize);
        } else if (file.getDeviceType() == DeviceType.CLOUD) {
            textView.setVisibility(View.VISIBLE);
            LcgFile fileInfo = (LcgFile) file.getFile();
            String fileSize = DataFormatUtils.formatFileSize(context, fileInfo.getSize(), 1);
            textView.setText(fileSize);
        }
    }
    /**
     * Local files never show the cloud mark; remote files show it when no local path is found, and
     * cloud files when the view model does not report them as cloud files. In select mode the
     * status becomes 2 and is hidden for local files. Otherwise directories show the more icon,
     * and files show a progress value and a status code mapped from their transfer state.
     */
    private void bindStatus(FileStatusView statusView, BaseFileInfo file, ImageView moreIcon) {
        if (statusView == null) return;
        if (file.getDeviceType() == DeviceType.LOCAL) {
            FileInfo localFileInfo = (FileInfo) file.getFile();
            statusView.setCloudVisible(false);
            if (this.selectMode) {
                statusView.setVisibility(View.GONE);
                statusView.setFileStatus(2);
            } else {
                // Local files map only WAIT_UP to 0 and UPLOADING to 3; any other state leaves the
                // status at -1.
                int status = -1;
                statusView.setVisibility(View.VISIBLE);
                if(localFileInfo.isDir) {
                    if(moreIcon!=null) {
                        moreIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(moreIcon!=null) {
                        moreIcon.setVisibility(View.GONE);
                    }
                    if (localFileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP) {
                        status = 0;
                    } else if (localFileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                        status = 3;
                    }
                    statusView.setFileStatus(status);
                    if (statusView.getProgressView() != null) {
                        statusView.getProgressView().setProgress(localFileInfo.getScore());
                    }
                }
            }

        } else if (file.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) file.getFile();
            // The path is looked up by device, local file id, name, size and modification time; an
            // empty result turns the cloud mark on.
            String localPath = RemoteTaskUtil.INSTANCE.getLocalPath(remoteFile.getDeRegId(), remoteFile.getLocalfileid(), remoteFile.getName(), remoteFile.getSize(), remoteFile.getModifyTime());
            if (!TextUtils.isEmpty(localPath)) {
                statusView.setCloudVisible(false);
            } else {
                statusView.setCloudVisible(true);
            }

            if (this.selectMode) {
                if(moreIcon!=null) {
                    moreIcon.setVisibility(View.GONE);
                }
                statusView.setFileStatus(2);
            } else {
                if(remoteFile.isDir()) {
                    if(moreIcon!=null) {
                        moreIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(moreIcon!=null) {
                        moreIcon.setVisibility(View.GONE);
                    }
                    if (statusView.getProgressView() != null) {
                        statusView.getProgressView().setProgress(remoteFile.getProgress());
                    }
                    // Uses the same code table as cloud files: IDLE -1, WAIT_UP 0, WAIT_DOWN 1,
                    // UPLOADING 3, DOWNLOADING 4, and ON_SERVER or any other state 5.
                    switch (remoteFile.getStatus()) {
                        case IDLE:
                            statusView.setFileStatus(-1);
                            break;
                        case WAIT_UP:
                            statusView.setFileStatus(0);
                            break;
                        case WAIT_DOWN:
                            statusView.setFileStatus(1);
                            break;
                        case UPLOADING:
                            statusView.setFileStatus(3);
                            break;
                        case DOWNLOADING:
                            statusView.setFileStatus(4);
                            break;
                        case ON_SERVER:
                            statusView.setFileStatus(5);
                            break;
                        default:
                            statusView.setFileStatus(5);
                            break;
                    }
                }
            }
        } else if (file.getDeviceType() == DeviceType.CLOUD) {
            LcgFile lcgFile = (LcgFile) file.getFile();
            // setCloudViewModel must have run before any cloud file is bound, since this line
            // reads the view model directly.
            if (cloudViewModel.isCloudFile(lcgFile)) {
                statusView.setCloudVisible(false);
            } else {
                statusView.setCloudVisible(true);
            }

            if (this.selectMode) {
                statusView.setFileStatus(2);
            } else {
                if(lcgFile.isDir()) {
                    if(moreIcon!=null) {
                        moreIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(moreIcon!=null) {
                        moreIcon.setVisibility(View.GONE);
                    }
                    if (statusView.getProgressView() != null) {
                        statusView.getProgressView().setProgress(lcgFile.getProgress());
                    }
                    switch (lcgFile.getStatus()) {
                        case IDLE:
                            statusView.setFileStatus(-1);
                            break;
                        case WAIT_UP:
                            statusView.setFileStatus(0);
                            break;
                        case WAIT_DOWN:
                            statusView.setFileStatus(1);
                            break;
                        case UPLOADING:
                            statusView.setFileStatus(3);
                            break;
                        case DOWNLOADING:
                            statusView.setFileStatus(4);
                            break;
                        case ON_SERVER:
                            statusView.setFileStatus(5);
                            break;
                        default:
                            statusView.setFileStatus(5);
                            break;
                    }
                }
            }
        }
    }
    /**
     * Formats the file's modification time through DataFormatUtils; in this class it is called
     * only for the list layout.
     */
    protected void bindDate(TextView textView, BaseFileInfo file) {
        if (textView == null)
            return;
        String date = DataFormatUtils.formatDateTime(file.getModifiedTime());
        textView.setText(date);
    }
    /**
     * List rows show the full name; grid cells shorten it to fit the grid item width dimension,
     * which getDimension returns in pixels.
     */
    protected void bindName(TextView nameView, BaseFileInfo file) {
        if (nameView == null)
            return;
        if (columnCount == 1) {
            nameView.setText(file.getName());
        } else {
            nameView.setText(TextFormatUtils.ellipsizeText(nameView, file.getName(), (int) context.getResources().getDimension(R.dimen.file_info_grid_view_item_width)));
        }
    }
    /**
     * Chooses the thumbnail source by device type. Local directories show the folder icon; flagged
     * local files load a real thumbnail, APK icons on the pool and others through Glide from a
     * Uri; other local files show a type icon. Remote and cloud files load a thumbnail when one is
     * available and otherwise an icon chosen by name.
     */
    protected void loadThumbnail(
            ImageViewWithBorder iv,
            BaseFileInfo fo
    ) {
        if (iv != null) {
            // Recorded before any branch, so a later bind of the same view to another file
            // replaces the entry, and an APK icon still loading for the old file is then dropped.
            boundThumbnails.put(iv, fo.getFile());
        }
        if (fo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo localFileInfo = (FileInfo) fo.getFile();
            if(iv != null){
                iv.setBordered(false);
                if (localFileInfo.isDir) {
                    iv.setImageResource(R.drawable.ic_stocker_icon);
                } else if (localFileInfo.flagged) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;

                        // Glide rejects requests for a destroyed Activity, so binding stops here
                        // while the screen is finishing, leaving the view with its earlier image.
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                    }
                    iv.setBordered(true);
                    if (FileUtils.isApkFile(localFileInfo.filePath)) {
                        iv.setBordered(false);
                        // When the pool has been shut down, nothing is queued and the view keeps
                        // its previous image, now without a border.
                        if (handler != null && executor != null && !executor.isShutdown()) {
                            executor.execute(() -> loadImageThumb(localFileInfo, iv));
                        }
                    } else {
                        Uri uri = AndroidDataAccess.toUri(localFileInfo.filePath);
                        if (context != null) {
                            Glide.with(context).load(uri).placeholder(R.drawable.ic_default_icon).into(iv);
                        }
                    }
                } else {
                    iv.setImageResource(getFallbackIcon(localFileInfo.isDir, localFileInfo.filePath));
                }
            }
        } else if (fo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel remoteFileInfo = ((RemoteDeviceFileListModel) fo.getFile());
            String devId = remoteFileInfo.getDeRegId();
            // Only files with a real thumbnail get a border; files that fall back to a type icon
            // are drawn without one.
            if (remoteFileInfo.isShowThumbnail()) {
                iv.setBordered(true);
            } else {
                iv.setBordered(false);
            }
            if (context != null) {
                if (remoteFileInfo.isShowThumbnail()) {
                    // Before AppGlobals.initialFlag is set, remote thumbnails load straight from
                    // the thumbnail value.
                    if(AppGlobals.initialFlag){
                        // The thumb type in the key depends on whether the cached device is a PC
                        // and whether the file is a video with no thumbnail path: 4 or 2 for a PC,
                        // 7 or 6 otherwise. When the device is not cached, the view is cleared and
                        // nothing is loaded.
                        int thumbType;
                        // Clearing first cancels any Glide request still loading into this
                        // recycled view.
                        GlideUtils.withContext(context).clear(iv);
                        DeviceInfo device = RemoteShareManager.getInstance(context).getCachedDevice(devId);
                        if(device != null){
                            // Videos without a thumbnail path use the video thumbnail type
                            if(device.isPc()){
                                thumbType = (remoteFileInfo.isVideo() == true && TextUtils.isEmpty(remoteFileInfo.getThumbnail()))
                                        ?4:2;
                            }else{
                                thumbType = (remoteFileInfo.isVideo() == true && TextUtils.isEmpty(remoteFileInfo.getThumbnail()))
                                        ?7:6;
                            }
                            // Requests time out after 5000 ms and show the default icon both while
                            // loading and on error.
                            RequestOptions options = new RequestOptions().timeout(5000).placeholder(R.drawable.ic_default_icon).error(R.drawable.ic_default_icon);
                            // The key carries the thumbnail path when the file has one and
                            // otherwise the file's own path, together with the same type and size.
                            if(!TextUtils.isEmpty(remoteFileInfo.getThumbnail())){
                                ThumbnailKey thumbnailKey = new ThumbnailKey(devId, remoteFileInfo.getThumbnail(), thumbType, remoteFileInfo.getSize());
                                GlideUtils.withContext(context).load(thumbnailKey).placeholder(R.drawable.ic_default_icon).apply(options).into(iv);
                            }else{
                                ThumbnailKey thumbnailKey = new ThumbnailKey(devId, remoteFileInfo.getPath(), thumbType, remoteFileInfo.getSize());
                                GlideUtils.withContext(context).load(thumbnailKey).placeholder(R.drawable.ic_default_icon).apply(options).into(iv);
                            }
                        }
                    }else{
                        Glide.with(context).load(remoteFileInfo.getThumbnail()).placeholder(R.drawable.ic_default_icon).into(iv);
                    }
                } else {
                    // Remote files without a thumbnail load a type icon chosen by name, with
                    // Glide's transformations turned off for it.
                    Glide.with(context).load(FileIconResolver.iconForName(remoteFileInfo.getName())).dontTransform().placeholder(R.drawable.ic_default_icon).into(iv);
                }
            }
            resolveDeviceType(devId);
        } else if (fo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile cloudFile = (LcgFile) fo.getFile();
            String url = cloudFile.getThumbUrl();
            // Cloud images and videos with a thumbnail URL are bordered. Any file with a URL loads
            // it, and files without one load a type icon chosen by name.
            if ((cloudFile.getFileType() == LcgFileType.IMAGE || cloudFile.getFileType() == LcgFileType.VIDEO)
                    && !TextUtils.isEmpty(cloudFile.getThumbUrl())) {
                iv.setBordered(true);
            } else {
                iv.setBordered(false);
            }
            if (context != null) {
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(context).load(url).placeholder(R.drawable.ic_default_icon).into(iv);
                } else {
                    Glide.with(context).load(FileIconResolver.iconForName(cloudFile.getFileName())).dontTransform().placeholder(R.drawable.ic_default_icon).into(iv);
                }
            }
        }
    }
    /**
     * Runs on an executor thread; the view is touched only inside the posted main-thread block,
     * and only while it is still bound to the same file.
     */
    private void loadImageThumb(FileInfo fileInfo,ImageViewWithBorder iv){
        Drawable drawable = ThumbUtils.getApkIcon(context, fileInfo.filePath);
        handler.post(() -> {
            // The comparison is by identity with the object stored in loadThumbnail, so even an
            // equal but different file object counts as a rebind.
            if (boundThumbnails.get(iv) == fileInfo) {
                setThumbOrDefault(drawable, iv);
            }
        });
    }
    /**
     * A null drawable from getApkIcon falls back to the default file icon.
     */
    private static void setThumbOrDefault(Drawable drawable1, ImageViewWithBorder iv){
        if (drawable1 != null) {
            iv.setImageDrawable(drawable1);
        } else {
            iv.setImageResource(R.drawable.file_icon_default_fallback);
        }
    }
    /**
     * Outside select mode the box is unchecked and hidden. Inside it the box is shown and checked
     * from the group's selection, and left unchanged when the group is missing.
     */
    protected void updateSelectCheckBox(
            int groupIndex,
            BaseFileInfo file,
            CheckBox checkBox
    ) {
        if (checkBox == null) {
            return;
        }
        if (this.selectMode) {
            checkBox.setVisibility(View.VISIBLE);
            BaseFileInfoGroup group = getGroup(groupIndex);
            if (group == null) return;
            FileGroupSelection selection = groupIndex >= 0 ? getSelection(group) : null;
            boolean isSelected = file != null && selection != null && selection.isSelected(file);
            checkBox.setChecked(isSelected);
        } else {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * True only if every group's selection reports all selected, so an empty group list gives
     * true. Expects setGroups to have been called, and creates selections for groups that had
     * none.
     */
    public boolean isAllSelected() {
        for (BaseFileInfoGroup group : groups) {
            FileGroupSelection selection = getSelection(group);
            if (selection == null) continue;
            if (!selection.isAllSelected()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Gathers ids group by group in list order, creating each group's selection if it is absent;
     * groups must have been set first.
     */
    public ArrayList<String> getSelectedBaseIds() {
        ArrayList<String> selectedIds = new ArrayList<>();
        for (BaseFileInfoGroup group : groups) {
            FileGroupSelection selection = getSelection(group);
            if (selection == null) continue;
            // Mode 0 keeps the selected ids, mode 1 keeps the ids removed from a full selection
            if (selection.getMode() == 0) {
                if (selection.getSelectedIds() != null) {
                    selectedIds.addAll(selection.getSelectedIds());
                }
            } else if (selection.getMode() == 1) {
                // Every file whose base id matches no removed id, ignoring case, is added: files
                // A, B and C with removed ids [b] give A and C.
                List<String> selectedToBeRemoved = selection.getExcludedIds();
                if (selectedToBeRemoved == null) {
                    continue;
                }
                if (group.getFileInfos() != null && group.getFileInfos().size() > 0) {
                    for (BaseFileInfo file : group.getFileInfos()) {
                        boolean hit = false;
                        for (String toBeRemoved : selectedToBeRemoved) {
                            if (toBeRemoved.equalsIgnoreCase(file.getBaseId())) {
                                hit = true;
                            }
                        }
                        if (!hit) {
                            selectedIds.add(file.getBaseId());
                        }
                    }
                }
            }
        }
        return selectedIds;
    }

    /**
     * Removes from every group each file whose id, built as in isExcluded, is in fileIds, then
     * drops groups left empty and refreshes. The group list and each file list are edited in
     * place, so the file lists must support removal through their iterator.
     */
    public void removeFiles(List<String> fileIds) {
        if (fileIds.isEmpty()) return;
        if (groups != null) {
            for (BaseFileInfoGroup group : groups) {
                Iterator<BaseFileInfo> iter = group.getFileInfos().iterator();
                while (iter.hasNext()) {
                    BaseFileInfo file = iter.next();
                    String id;
                    if (file.getDeviceType() == DeviceType.REMOTE) {
                        RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) file.getFile();
                        id = remoteFile.getLocalfileid()+","+remoteFile.getDeRegId();
                    } else {
                        id = file.getBaseId();
                    }
                    if(fileIds.contains(id)) {
                        iter.remove();
                        // After each removal, excluded ids that also appear in fileIds are
                        // dropped, so removed files no longer count as excluded.
                        if (excludedIds != null) {
                            excludedIds.removeIf(excluded -> containsString(fileIds, excluded));
                        }
                    }
                }
            }
            groups.removeIf(group -> isEmptyGroup(group));
            notifyDataSetChanged();
        }
    }
    private static boolean containsString(List<String> list, String targetString) {
        return list.contains(targetString);
    }

    private static boolean isEmptyGroup(BaseFileInfoGroup group) {
        return group.getFileInfos().isEmpty();
    }
    /**
     * Puts every group's selection in mode 1 when allData is true and in mode 0 otherwise,
     * creating selections as needed, then refreshes the list.
     */
    public void selectAll(boolean allData) {
        if (groups == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            FileGroupSelection selection = getSelection(groups.get(i));
            selection.setMode(allData ? 1 : 0);
        }
        notifyDataSetChanged();
    }
    public void deselectById(String baseId) {
        for (BaseFileInfoGroup group : groups) {
            for (BaseFileInfo file : group.getFileInfos()) {
                if (file.getBaseId().equalsIgnoreCase(baseId)) {
                    FileGroupSelection selected = getSelection(group);
                    selected.select(file);
                }
            }
        }
    }
    /**
     * Asks each group's selection about each of its files, so the result follows group and file
     * order; groups without a file list add nothing.
     */
    public List<BaseFileInfo> getSelectedFiles() {
        List<BaseFileInfo> selectedFiles = new ArrayList<>();
        for (BaseFileInfoGroup group : groups) {
            FileGroupSelection selection = getSelection(group);
            if (selection == null) continue;
            if (group.getFileInfos() != null && group.getFileInfos().size() > 0) {
                for (BaseFileInfo file : group.getFileInfos()) {
                    if (selection.isSelected(file)) {
                        selectedFiles.add(file);
                    }
                }
            }
        }
        return selectedFiles;
    }
    // Finds the list row and the column of a file among the expanded groups
    public ImagePosition findImagePosition(BaseFileInfo targetFile) {
        // Positions count one row for each group header plus the rows of expanded groups only.
        // Example with 4 columns: group 0 is expanded with 10 files and the target is file 5 of
        // group 1. flatIndex goes -1, then 0 for header 0, 3 after its 3 rows and 4 for header 1;
        // the result is row 4 + ceilRows(6) = 6 and column 5 % 4 = 1.
        Integer foundGroupIndex = -1;
        Integer foundChildIndex = -1;
        Integer flatIndex = -1;
        int groupIndex = 0;
        while (groupIndex < groups.size()) {
            BaseFileInfoGroup currentGroup = groups.get(groupIndex);
            List<BaseFileInfo> fileList = currentGroup.getFileInfos();
            flatIndex += 1;
            // Files in collapsed groups are not searched, so a target in one of them yields null.
            if (currentGroup.isExpand()) {
                int fileIndex = 0;
                while (fileIndex < fileList.size()) {
                    if (targetFile == fileList.get(fileIndex)) {
                        foundGroupIndex = groupIndex;
                        foundChildIndex = fileIndex;
                        break;
                    }
                    fileIndex += 1;
                }

                if (foundGroupIndex != -1) {
                    break;
                }
                // Reached only when the target is not in this group, and adds the group's full row
                // count.
                flatIndex += ceilRows(currentGroup.getFileCount());
            }
            groupIndex += 1;
        }
        if (foundGroupIndex == -1) {
            return null;
        }
        // In list form each file is its own row after the header, so header 4 and file 5 give 10;
        // in grid form the file's row is the rounded-up count of files up to and including it.
        Integer groupBasePosition = null;
        if(columnCount == 1){
            groupBasePosition = flatIndex + foundChildIndex + 1;
        }else{
            groupBasePosition = flatIndex + ceilRows(foundChildIndex + 1);
        }
        Integer posInRow = foundChildIndex % columnCount;
        return new ImagePosition(groupBasePosition, posInRow);
    }
    /**
     * Sums each group's selection count, creating selections that are missing; groups must have
     * been set first.
     */
    public int getSelectionCount() {
        int cnt = 0;
        for (BaseFileInfoGroup group : groups) {
            FileGroupSelection selection = getSelection(group);
            if (selection == null) continue;
            cnt += selection.getCount();
        }
        return cnt;
    }
    /**
     * Drops all per-group selections, so the next getSelection builds fresh ones.
     */
    public void clearSelectionCache(){
        selectionMap.clear();
    }
    /**
     * Uses one column when the "source" list-view setting is on, and otherwise the cols integer
     * resource. With a null context and the setting off, the shared value is kept unchanged, 4
     * before any read. Returns the resulting count.
     */
    public int initColumnCount(Context context){
        if(SettingUtils.getListViewOption("source")){
            columnCount = 1;
            return columnCount;
        }else if(context != null){
            columnCount = context.getResources().getInteger(R.integer.cols);
        }
        return columnCount;
    }
    public List<BaseFileInfoGroup> getGroups() {
        return groups;
    }
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
    /**
     * Stores the list by reference without refreshing; selections cached under the same keys carry
     * over to the new groups.
     */
    public void setGroups(List<BaseFileInfoGroup> groups) {
        this.groups = groups;
    }
    public void setOnCheckNumberChangeListener(OnCheckNumberChangeListener l) {
        this.checkNumberListener = l;
    }
    public void setOnChildExpnadListener(OnChildExpandListener l){
        this.childExpandListener = l;
    }
    public void setOnGroupCheckClickListener(OnGroupCheckClickListener l){
        this.groupCheckListener = l;
    }
    /**
     * Replaces the excluded-id list and refreshes the views when notify is true; the ids must use
     * the format that isExcluded builds.
     */
    public void setExcludedIds(List<String> excluded, Boolean notify) {
        this.excludedIds = excluded;
        if (notify) notifyDataSetChanged();
    }
    /**
     * A null listener is ignored, so once a touch listener is set it cannot be cleared through
     * this method.
     */
    public void setOnTouchListener(View.OnTouchListener l){
       if(l != null){
           touchListener = l;
       }
    }

    /**
     * Finds the first file matching id, stores its progress and state, and returns; views show the
     * change on their next bind. Progress of 0 or of at least 100 sets IDLE; anything in between
     * sets UPLOADING for local files and DOWNLOADING for remote and cloud files, e.g. 40.0 on a
     * cloud file gives DOWNLOADING.
     */
    public synchronized void updateProgress(String id, String deRegId, Double progress) {
        LogUtil.d("LatestFileAdapter", "progress is:" + progress + "uuid is:" + id + "regid is:" + deRegId);
        if (TextUtils.isEmpty(id) || groups == null) {
            return;
        }

        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) == null || groups.get(i).getFileInfos() == null || groups.get(i).getFileInfos().size() <= 0) {
                continue;
            }
            List<BaseFileInfo> baseFileInfos = groups.get(i).getFileInfos();
            for (int j = 0; j < baseFileInfos.size(); j++) {
                BaseFileInfo baseFileInfo = baseFileInfos.get(j);
                if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo localFileInfo = (FileInfo) baseFileInfo.getFile();
                    if (String.valueOf(Uri.fromFile(new File(localFileInfo.filePath))).equals(id)) {
                        localFileInfo.setScore(progress);
                        if(progress >= 100 || progress == 0) {
                            localFileInfo.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            localFileInfo.setStatus(LcgFile.FileStatus.UPLOADING);
                        }
                        return;
                    }
                } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                    RemoteDeviceFileListModel remoteFileInfo = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                    if (remoteFileInfo.getLocalfileid().equals(id) && remoteFileInfo.getDeRegId().equals(deRegId)) {
                        remoteFileInfo.setProgress(progress);
                        if(progress >= 100 || progress == 0) {
                            remoteFileInfo.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            remoteFileInfo.setStatus(LcgFile.FileStatus.DOWNLOADING);
                        }
                        return;
                    }
                } else if (baseFileInfo.getDeviceType() == DeviceType.CLOUD) {
                    LcgFile cloudFile = (LcgFile) baseFileInfo.getFile();
                    if (baseFileInfo.getBaseId().equals(id)) {
                        cloudFile.setProgress(progress);
                        if(progress >= 100 || progress == 0) {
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
