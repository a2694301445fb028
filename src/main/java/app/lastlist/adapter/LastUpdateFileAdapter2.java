/*
 * Shows groups of local, cloud and remote-device files as an expandable list: each group has a
 * header row, and its files are laid out in child rows of columnCount cells, or one full-width
 * cell in list mode. A child row is built by turning (row, column) into a flat index into the
 * group's file list, and each cell is filled by ItemViewHolder.bind, which calls the per-field
 * setters below. Selection is kept per group in selectionStates, and click, long-click and
 * select-all calls all change it through getSelectionState. APK icons load on a small thread pool
 * and are posted back to the main thread. onUploadProgress changes the file models in place, so a
 * view shows the new progress only when it is next bound.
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

import com.bumptech.glide.Glide;
import com.lenovo.leos.cloud.lcp.R;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.cloud.view.SpinnerGroupRecyclerViewContainer;
import com.syteza.filemanager.controller.FileIconResolver;
import com.syteza.filemanager.controller.PicFragment;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.util.FileGroupSelection;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.SettingUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ThumbUtils;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.widget.FileStatusView;
import com.syteza.filemanager.widget.ImageViewWithBorder;
import com.syteza.filemanager.widget.progressbar.RoundProgress;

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

/**
 * Expandable adapter whose child positions are rows, not files: getChildrenCount returns
 * rowsFor(fileCount), and each row's cells are found again from the group list whenever the row is
 * bound.
 */
public class LastUpdateFileAdapter2 extends BaseExpandableAdapter implements SpinnerGroupRecyclerViewContainer.GroupAdapter {
    /**
     * Group list as given to setGroups and held by reference; removeItems changes both it and the
     * file lists inside it.
     */
    protected List<BaseFileInfoGroup> groups;

    /**
     * Cells per child row. It is reset by initColumns, and a value of 1 switches every row to the
     * single full-width list layout.
     */
    protected int columnCount = 6;
    /**
     * The four padding values are static, so every adapter instance shares them; setItemPadding
     * must run before rows are created, because setupChildViews and rebindChildViews read them
     * when laying out a row.
     */
    static int itemPaddingLeft;
    static int itemPaddingTop;
    static int itemPaddingRight;
    static int itemPaddingBottom;
    /**
     * Keys checked by isInSelectedList: "localfileid,deRegId" for remote files and the base id for
     * all others. A matching item ignores clicks and has its root view shown.
     */
    private List<String> selectedKeys;
    /**
     * When true, cells show check boxes and a click toggles selection instead of calling
     * itemClickListener.
     */
    private Boolean checkMode = false;
    private CloudViewModel cloudViewModel;
    private Handler mainHandler;
    private ExecutorService executor;
    /**
     * Maps each ImageView to the file object it was last bound to, so a late APK icon can tell
     * whether its view has since been recycled. Weak keys let views that are gone drop out of the
     * map.
     */
    private final Map<ImageView, Object> boundThumbnails = new WeakHashMap<>();
    private Fragment fragment;



    /**
     * One FileGroupSelection per group, keyed by appName + groupName + type as built in
     * getSelectionState. It lives across setGroups calls until clearCache runs.
     */
    private Map<String, FileGroupSelection> selectionStates = new HashMap<>();
    private GroupCheckClickListener groupCheckListener;
    private CheckNumberChangeListener checkNumberListener;
    protected View.OnTouchListener touchListener;
    protected BaseGroupFileAdapter.OnFixImageClickListener itemClickListener;
    protected BaseGroupFileAdapter.OnFixImageLongClickListener itemLongClickListener;

    private static boolean containsString(List<String> list, String target) {
        return list.contains(target);
    }
    /**
     * Returns null when the group is null, when index is past the last file (fileCount - 1 <
     * index), or when the file list is null. This lets a RowFiles hold empty slots in the last
     * row.
     */
    private BaseFileInfo getFileAt(BaseFileInfoGroup g, int index) {
        if (g == null) return null;
        if ((g.getFileCount() - 1) < index) return null;
        return g.getFileInfos() != null ? g.getFileInfos().get(index) : null;
    }

    /**
     * Turns a grid cell into a file index; with 6 columns, row 2 column 1 gives 2*6+1 = 13.
     */
    private int flatIndex(int row, int col) {
        return row * columnCount + col;
    }

    /**
     * Fills a newly inflated row. List mode adds one cell with WRAP_CONTENT height and no side
     * padding. Grid mode adds columnCount cells of equal weight, so each takes the same share of
     * the row width. Each cell's ItemViewHolder is kept as its tag, which bindChildRow and
     * getItemHolder read back.
     */
    private void setupChildViews(View view) {
        LinearLayout rowContainer = view.findViewById(R.id.layout_container);
        if (columnCount == 1) {
            view.setPadding(0, itemPaddingTop, 0, itemPaddingBottom);
            View itemView = inflater.inflate(R.layout.item_file_all_file, null);
            ItemViewHolder itemHolder = new ItemViewHolder(itemView);
            itemView.setTag(itemHolder);

            rowContainer.addView(itemView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
        } else {
            view.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
            for (int j = 0; j < columnCount; j++) {
                View itemView = inflater.inflate(R.layout.item_file_last_update_file2, null);
                ItemViewHolder itemHolder = new ItemViewHolder(itemView);
                itemView.setTag(itemHolder);
                rowContainer.addView(itemView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f));
            }
        }
    }

    private static boolean isGroupEmpty(BaseFileInfoGroup g) {
        return g.getFileInfos().isEmpty();
    }

    /**
     * A null drawable falls back to the unknown-file-type image, so a failed APK icon lookup still
     * replaces the old picture in a recycled view.
     */
    private static void setThumbnail(Drawable dr, ImageViewWithBorder iv) {
        if (dr != null) {
            iv.setImageDrawable(dr);
            return;
        }
        iv.setImageResource(R.drawable.thumbnail_default_filetype_list_unknow);
    }

    /**
     * Runs on an executor thread. The icon is read off the main thread, and the view is touched
     * only in the posted task. That task compares boundThumbnails by identity, so if the ImageView
     * has been bound to another file in the meantime, the stale icon is dropped.
     */
    private void loadThumbnailAsync(FileInfo file, ImageViewWithBorder imageView) {
        Drawable thumbnail = ThumbUtils.getApkIcon(context, file.filePath);
        mainHandler.post(() -> {
            if (boundThumbnails.get(imageView) == file) {
                setThumbnail(thumbnail, imageView);
            }
        });
    }

    /**
     * Rebuilds a recycled row only when its cell count no longer matches columnCount, for example
     * after initColumns switches from 6 columns to 1. Otherwise the existing cells are kept and
     * simply rebound.
     */
    private void rebindChildViews(View view) {
        LinearLayout rowContainer = view.findViewById(R.id.layout_container);
        if (rowContainer.getChildCount() == columnCount) {
            return;
        }
        rowContainer.removeAllViews();
        if (columnCount == 1) {
            view.setPadding(0, itemPaddingTop, 0, itemPaddingBottom);
            // 如果列数变为1，则只在这里添加一个独立列表类型的视图（即 item_file_all_file）
            View itemView = inflater.inflate(R.layout.item_file_all_file, null);
            ItemViewHolder itemHolder = new ItemViewHolder(itemView);
            itemView.setTag(itemHolder);
            rowContainer.addView(itemView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f));
        } else {
            view.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
            for (int j = 0; j < columnCount; j++) {
                View itemView = inflater.inflate(R.layout.item_file_last_update_file2, null);
                ItemViewHolder itemHolder = new ItemViewHolder(itemView);
                itemView.setTag(itemHolder);
                rowContainer.addView(itemView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f));
            }
        }
    }
    /**
     * Static setter, so the values apply to every instance and to rows created after the call;
     * rows already laid out keep their old padding until they are rebuilt.
     */
    public static void setItemPadding(int left, int top, int right, int bottom) {
        LastUpdateFileAdapter2.itemPaddingLeft = left;
        LastUpdateFileAdapter2.itemPaddingTop = top;
        LastUpdateFileAdapter2.itemPaddingRight = right;
        LastUpdateFileAdapter2.itemPaddingBottom = bottom;
    }

    /**
     * Drives the round progress view and the cloud-download icon from the file's transfer status.
     * Local files use getScore and never show the download icon. Cloud and remote files use
     * getProgress and show separate drawables for upload and download. Directories return early
     * and leave both views as they were.
     */
    private void updateProgress(RoundProgress progressView, ImageView cloudDownload, BaseFileInfo _fileInfo) {

        if (progressView == null)
            return;

        if (_fileInfo.getDeviceType() == DeviceType.LOCAL) {
            final FileInfo fileInfo = (FileInfo) _fileInfo.getFile();
            cloudDownload.setVisibility(View.GONE);

            if (fileInfo.isDir) {
                return;
            }

            if (fileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP || fileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.file_uploaded);
                progressView.setProgress(fileInfo.getScore());
            } else {
                progressView.setVisibility(View.GONE);
            }
        }else if(_fileInfo.getDeviceType() == DeviceType.CLOUD){
            final LcgFile fileInfo = (LcgFile) _fileInfo.getFile();
            cloudDownload.setVisibility(View.VISIBLE);

            if (fileInfo.isDir()) {
                return;
            }

            if (fileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP || fileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.file_uploaded);
                progressView.setProgress(fileInfo.getProgress());
            } else if (fileInfo.getStatus() == LcgFile.FileStatus.WAIT_DOWN || fileInfo.getStatus() == LcgFile.FileStatus.DOWNLOADING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.file_downloaded);
                progressView.setProgress(fileInfo.getProgress());
            } else {
                // An idle cloud file hides the download icon when cloudViewModel.isCloudFile
                // reports it.
                if(cloudViewModel.isCloudFile(fileInfo)){
                    cloudDownload.setVisibility(View.GONE);
                }
                progressView.setVisibility(View.GONE);
            }
        }else if(_fileInfo.getDeviceType() == DeviceType.REMOTE){
            final RemoteDeviceFileListModel fileInfo =  (RemoteDeviceFileListModel) _fileInfo.getFile();
            cloudDownload.setVisibility(View.VISIBLE);

            if (fileInfo.isDir()) {
                return;
            }

            if (fileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP || fileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.file_uploaded);
                progressView.setProgress(fileInfo.getProgress());
            } else if (fileInfo.getStatus() == LcgFile.FileStatus.WAIT_DOWN || fileInfo.getStatus() == LcgFile.FileStatus.DOWNLOADING) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setMidDrawable(R.drawable.file_downloaded);
                progressView.setProgress(fileInfo.getProgress());
            } else {
                // An idle remote file hides the download icon when RemoteTaskUtil returns a
                // non-empty local path for it.
                if (!TextUtils.isEmpty(RemoteTaskUtil.INSTANCE.getLocalPath(fileInfo.getDeRegId(), fileInfo.getLocalfileid(),
                        fileInfo.getName(), fileInfo.getSize(),  fileInfo.getModifyTime()))) {
                    cloudDownload.setVisibility(View.GONE);
                }
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used by the long-click path. It toggles the file in its group's selection, syncs the given
     * check box, then tells checkNumberListener and redraws the list. checkNumberListener is
     * called without a null check, so it must be set before selection can change.
     */
    private void toggleSelect(BaseFileInfo file, CheckBox checkBox, int finalGroupPosition) {
        BaseFileInfoGroup group = getGroup(finalGroupPosition);
        if (group == null) return;
        FileGroupSelection selectionState = getSelectionState(group);
        if (selectionState.isSelected(file)) {
            selectionState.deselect(file);
        } else {
            selectionState.select(file);
        }
        refreshCheckBox(finalGroupPosition, file, checkBox);
        checkNumberListener.onCheckNumberChanged();
        notifyDataSetChanged();
    }

    /**
     * Maps the file's status to the int passed to FileStatusView.setFileStatus: IDLE -1, WAIT_UP
     * 0, WAIT_DOWN 1, check mode 2, UPLOADING 3, DOWNLOADING 4, ON_SERVER and anything else 5.
     * Directories show checkCloud and get no status. Local files map only WAIT_UP and UPLOADING,
     * and every other status becomes -1.
     */
    private void updateStatus(FileStatusView statusView, BaseFileInfo _fileInfo, ImageView checkCloud) {
        if (statusView == null) return;

        if (_fileInfo.getDeviceType() == DeviceType.LOCAL){

            final FileInfo fileInfo = (FileInfo) _fileInfo.getFile();
            statusView.setCloudVisible(false);

            // In check mode a local file's status view is hidden, while the remote and cloud
            // branches below set status 2 and leave visibility unchanged.
            if (checkMode) {
                statusView.setVisibility(View.GONE);
                statusView.setFileStatus(2);
            } else {
                statusView.setVisibility(View.VISIBLE);

                if (fileInfo.isDir) {
                    if (checkCloud != null) {
                        checkCloud.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                if (checkCloud != null) {
                    checkCloud.setVisibility(View.GONE);
                }

                if(fileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP){
                    statusView.setFileStatus(0);
                }else if(fileInfo.getStatus() == LcgFile.FileStatus.UPLOADING){
                    statusView.setFileStatus(3);
                }else{
                    statusView.setFileStatus(-1);
                }

                if (statusView.getProgressView() != null) {
                    statusView.getProgressView().setProgress(fileInfo.getScore());
                }
            }
        }else if(_fileInfo.getDeviceType() == DeviceType.REMOTE){

            final RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) _fileInfo.getFile();
            // The cloud mark on a remote file is shown only when no local path is known for it.
            if (!TextUtils.isEmpty(RemoteTaskUtil.INSTANCE.getLocalPath(fileInfo.getDeRegId(), fileInfo.getLocalfileid(),
                    fileInfo.getName(), fileInfo.getSize(),  fileInfo.getModifyTime()))) {
                statusView.setCloudVisible(false);
            }else{
                statusView.setCloudVisible(true);
            }

            if (checkMode) {
                statusView.setFileStatus(2);
            } else {

                if (fileInfo.isDir()) {
                    if (checkCloud != null) {
                        checkCloud.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (checkCloud != null) {
                    checkCloud.setVisibility(View.GONE);
                }

                // Progress is Double here and may be null, so it is only pushed to the view when
                // present.
                if( fileInfo.getProgress() != null && statusView.getProgressView() != null){
                    statusView.getProgressView().setProgress(fileInfo.getProgress());
                }

                switch (fileInfo.getStatus()) {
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
        }else if(_fileInfo.getDeviceType() == DeviceType.CLOUD){

            final LcgFile fileInfo = ((LcgFile) _fileInfo.getFile());
            if(cloudViewModel.isCloudFile(fileInfo)){
                statusView.setCloudVisible(false);
            }else{
                statusView.setCloudVisible(true);
            }

            if (checkMode) {
                statusView.setFileStatus(2);
            } else {

                if (fileInfo.isDir()) {
                    if (checkCloud != null) {
                        checkCloud.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (checkCloud != null) {
                    checkCloud.setVisibility(View.GONE);
                }

                if (statusView.getProgressView() != null) {
                    statusView.getProgressView().setProgress(fileInfo.getProgress());
                }

                switch (fileInfo.getStatus()) {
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

    /**
     * Rows needed for a group; 13 files in 6 columns give ceil(13/6.0) = 3, and 0 files give 0.
     */
    private int rowsFor(int fileCount) {
        return (int) Math.ceil((double) fileCount / (double) columnCount);
    }
    /**
     * Builds a fresh RowFiles through getChild and picks one column, so each call re-reads the
     * current group list.
     */
    private BaseFileInfo getChildFile(int groupPosition, int row, int column) {
        RowFiles files = (RowFiles) getChild(groupPosition, row);
        if (files == null) return null;
        return files.files[column];
    }

    /**
     * Rows shown under a group: 0 for an invalid position or a collapsed group, otherwise one row
     * per columnCount files. getGroupPosition and getItemPosition rely on this count.
     */
    public int getExpandedRowCount(int groupPosition) {
        if (groups == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        BaseFileInfoGroup group = groups.get(groupPosition);
        if (group != null && group.isExpand()) {
            return rowsFor(group.getFileCount());
        }
        return 0;
    }

    /**
     * Looks up or creates the group's selection by a key joined from appName, groupName and type.
     * An existing entry is pointed at the current group object, so after setGroups it checks
     * against the new file list.
     */
    protected FileGroupSelection getSelectionState(BaseFileInfoGroup g) {
        String groupKey = g.getAppName() + g.getGroupName() + g.getType();
        FileGroupSelection sel = selectionStates.get(groupKey);
        if (sel == null) {
            sel = new FileGroupSelection(g);
            selectionStates.put(g.getAppName() + g.getGroupName() + g.getType(), sel);
        } else {
            sel.setGroup(g);
        }
        return sel;
    }

    /**
     * Directories always get the generic icon; files get an icon chosen by FileIconResolver from
     * the path.
     */
    protected int getDefaultIcon(boolean isDir, String fPath) {
        if (isDir) return R.drawable.default_icon;
        return FileIconResolver.iconForFile(new File(fPath));
    }

    /**
     * Returns the report device type for a device id, or "" when RemoteModel has no info for it.
     */
    protected String getDeviceTypeName(String reportDeviceType) {
        String reportType = "";
        if (RemoteModel.INSTANCE.getDeviceInfo(reportDeviceType) != null) {
            reportType = RemoteModel.INSTANCE.getDeviceInfo(reportDeviceType).getReportDeviceType();
        }
        return reportType;
    }

    public List<BaseFileInfoGroup> getGroups() {
        return this.groups;
    }

    /**
     * Columns are fixed from the fragment's list-view setting before any row is created. The
     * executor is a fixed pool of 3 threads used only for APK icons, and it lives until
     * shutdownExecutor is called.
     */
    public LastUpdateFileAdapter2(Context context, Fragment fragment) {
        super(context);
        this.fragment = fragment;
        initColumns(context, fragment);
        executor = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null for a null list or an index out of range, which lets callers use it as their
     * only bounds check.
     */
    @Override
    public BaseFileInfoGroup getGroup(int groupPosition) {
        if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
            return groups.get(groupPosition);
        }
        return null;
    }

    /**
     * Gathers selected ids across all groups. Mode 0 takes the stored id list. Mode 1 treats every
     * file as selected except those whose base id matches an excluded id, ignoring case. In mode 1
     * a null excluded list or an empty group adds nothing. Iterates groups directly, so groups
     * must already be set.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> selectedIds = new ArrayList<>();
        for (BaseFileInfoGroup g : groups) {
            FileGroupSelection sel = getSelectionState(g);
            if (sel == null) continue;

            if (sel.getMode() == 0) {
                if (sel.getSelectedIds() != null) {
                    selectedIds.addAll(sel.getSelectedIds());
                }
            } else if (sel.getMode() == 1) {
                List<String> excludedIds = sel.getExcludedIds();
                if (excludedIds != null && g.getFileInfos() != null && g.getFileInfos().size() > 0) {
                    for (BaseFileInfo file : g.getFileInfos()) {
                        boolean hasRemove = false;
                        for (String id : excludedIds) {
                            if (id.equalsIgnoreCase(file.getBaseId())) {
                                hasRemove = true;
                            }
                        }
                        if (!hasRemove) {
                            selectedIds.add(file.getBaseId());
                        }
                    }
                }
            }
        }

        return selectedIds;
    }

    /**
     * 选中数量
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        for (BaseFileInfoGroup g : groups) {
            FileGroupSelection sel = getSelectionState(g);
            if (sel == null) continue;

            selectedCount += sel.getCount();
        }

        return selectedCount;
    }

    /**
     * Unlike getSelectedIds, this asks FileGroupSelection.isSelected for each file, so the result
     * follows the group's mode and the current file list.
     */
    public  List<BaseFileInfo> getSelectedFiles() {
        List<BaseFileInfo> selectedFiles = new ArrayList<>();

        for (BaseFileInfoGroup g : groups) {
            FileGroupSelection sel = getSelectionState(g);
            if (sel == null) continue;
            if (g.getFileInfos() != null && g.getFileInfos().size() > 0) {
                for (BaseFileInfo file : g.getFileInfos()) {
                    if (sel.isSelected(file)) {
                        selectedFiles.add(file);
                    }
                }
            }
        }

        return selectedFiles;
    }

    /**
     * Returns the name of the first group holding a file whose base id equals imgId exactly
     * (case-sensitive), or null when none does.
     */
    public String findGroupNameById(String imgId) {
        for (BaseFileInfoGroup group : this.groups) {
            for (BaseFileInfo s : group.getFileInfos()) {
                if (s.getBaseId().equals(imgId)) {
                    return group.getGroupName();
                }
            }
        }
        return null;
    }

    /**
     * When the owning LastFragment or PicFragment has list view turned on for its storage, columns
     * become 1. Otherwise the count comes from the last_update_list_column_number integer
     * resource. A null context keeps the current value, which starts at 6. The return value equals
     * the new columnCount.
     */
    public int initColumns(Context context, Fragment fragment) {
        if (fragment instanceof LastFragment) {
            String type = ((LastFragment) fragment).getLatestStorageName().name();
            Boolean listType = SettingUtils.getListViewOption(type);
            if (listType) {
                // 重要：刷新列数
                columnCount = 1;
                return 1;
            }
        } else if (fragment instanceof PicFragment) {
            String type = ((PicFragment) fragment).getStorageName().name();
            Boolean listType = SettingUtils.getListViewOption(type);
            if (listType) {
                columnCount = 1;
                return 1;
            }

        }
        if (context != null) {
            columnCount = context.getResources().getInteger(R.integer.last_update_list_column_number);
        }
        return columnCount;
    }

    public boolean isGroupExpanded(int groupPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        return group != null ? group.isExpand() : false;
    }


    /**
     * 是否已经加入到选择列表中
     */
    protected boolean isInSelectedList(BaseFileInfo file){
        // An empty or null key list means nothing matches, so the remote cast below is skipped.
        if (selectedKeys == null || selectedKeys.isEmpty()) {
            return false;
        }

        if (file.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel _fileInfo = (RemoteDeviceFileListModel) file.getFile();
            String findFileKey = _fileInfo.getLocalfileid() + "," + _fileInfo.getDeRegId();
            return selectedKeys.contains(findFileKey);
        }else{
            String findFileKey = file.getBaseId();
            return selectedKeys.contains(findFileKey);
        }
    }


    /**
     * 空格子，不显示用的
     */
    protected boolean isEmptySlot(int groupPosition, int row, int column) {
        // A slot is empty when its 1-based flat position passes the file count. With 13 files and
        // 6 columns, row 2 column 0 gives 13 <= 13 and is shown, while column 1 gives 14 and is
        // hidden. A missing group counts every slot as empty.
        BaseFileInfoGroup g = getGroup(groupPosition);
        if (g == null) return true;
        int count = g.getFileCount();
        return !(row * columnCount + column + 1 <= count);
    }

    /**
     * True only when every group reports isAllSelected; with no groups the loop does not run and
     * the result is true.
     */
    public boolean isAllGroupsSelected() {
        for (BaseFileInfoGroup g : groups) {
            FileGroupSelection sel = getSelectionState(g);
            if (sel == null) continue;
            if (!sel.isAllSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returning true hides a group's arrow; here it always returns false, so the arrow is always
     * shown.
     */
    protected boolean shouldHideDivider(int groupPosition) {
        return false;
    }

    /**
     * Stores the list by reference, so removeItems later changes the caller's list.
     */
    public void setSelectedKeys(List<String> selectedKeys, Boolean needChange) {
        this.selectedKeys = selectedKeys;

        if (needChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Safely shutdown the executor service
     */
    public void shutdownExecutor() {
        // shutdownNow interrupts icon tasks in progress. loadThumbnail checks isShutdown before
        // submitting, so later APK cells keep the image they already had.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    @Override
    public View createGroupView(ViewGroup parent, int groupType) {
        // Inflated with the parent but not attached, as adapters must; the holder goes in the tag
        // for bindGroupView to read back.
        View view = inflater.inflate(R.layout.item_date_group, parent, false);
        View divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);
        GroupViewHolder holder = new GroupViewHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * Deletes every file whose key (remote: "localfileid,deRegId", others: base id) is in ids. A
     * removal also prunes selectedKeys of every entry listed in ids. Groups left with no files are
     * dropped, then the list is redrawn. An empty ids list returns before any work.
     */
    public void removeItems(List<String> ids) {
        if (ids.isEmpty()) return;
        if (groups != null) {
            for (BaseFileInfoGroup groupFile : groups) {
                Iterator<BaseFileInfo> fileInfoIterator = groupFile.getFileInfos().iterator();
                while (fileInfoIterator.hasNext()) {
                    BaseFileInfo file = fileInfoIterator.next();

                    String findFileKey;
                    if (file.getDeviceType() == DeviceType.REMOTE) {
                        RemoteDeviceFileListModel _fileInfo = (RemoteDeviceFileListModel) file.getFile();
                        findFileKey = _fileInfo.getLocalfileid() + "," + _fileInfo.getDeRegId();
                    }else{
                        findFileKey = file.getBaseId();
                    }
                    if (ids.contains(findFileKey)) {
                        fileInfoIterator.remove();
                        selectedKeys.removeIf(e -> containsString(ids, e));
                    }
                }
            }
            groups.removeIf(g -> isGroupEmpty(g));
            notifyDataSetChanged();
        }
    }

    /**
     * Walks groups in list order, each taking one header position plus its expanded rows. With 1
     * list header and group 0 expanded to 3 rows, positions 1 to 4 give 0; pos then becomes 1+3+1
     * = 5, so a collapsed group 1 owns only position 5. A position before the first group or after
     * the last gives -1.
     */
    @Override
    public int getGroupPosition(int position) {
        // position in all items
        int pos = 0;
        // header views come before the first group
        pos += (listView == null ? 0 : listView.getHeaderViewsCount());
        for (int i = 0; i < getGroupCount(); i++) {
            int itemCount = getExpandedRowCount(i);
            if (position >= pos && position <= pos + itemCount) {
                return i;
            }
            pos = pos + itemCount + 1;
        }
        return -1;
    }

    /**
     * Switches every group's selection mode: 1 when checking all, 0 otherwise. Per file selections
     * are left to FileGroupSelection.
     */
    public void setAllChecked(boolean isChecked) {
        if(groups != null){
            for(int i = 0 ; i < groups.size() ; i++){
                FileGroupSelection sel = getSelectionState(groups.get(i));
                sel.setMode(isChecked ? 1 : 0);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupViewType() {
        return getGroupType(0);
    }

    /**
     * Matches local files by path, cloud files by file id and remote files by id, all ignoring
     * case. It selects every match in every group and does not redraw, so the caller must call
     * notifyDataSetChanged.
     */
    public void selectById(String selectedId) {
        for (BaseFileInfoGroup g : groups) {
            for(BaseFileInfo file : g.getFileInfos()){
                if(file.getDeviceType() == DeviceType.LOCAL && ((FileInfo)file.getFile()).filePath.equalsIgnoreCase(selectedId)){
                    FileGroupSelection sel = getSelectionState(g);
                    sel.select(file);
                }else if(file.getDeviceType() == DeviceType.CLOUD && ((LcgFile)file.getFile()).getFileId().equalsIgnoreCase(selectedId)){
                    FileGroupSelection sel = getSelectionState(g);
                    sel.select(file);
                }else if(file.getDeviceType() == DeviceType.REMOTE && ((RemoteDeviceFileListModel)file.getFile()).getId().equalsIgnoreCase(selectedId)){
                    FileGroupSelection sel = getSelectionState(g);
                    sel.select(file);
                }
            }
        }
    }

    /**
     * Uses the same walk as getGroupPosition but returns the list position of the owning group's
     * header, or -1.
     */
    @Override
    public int getItemPosition(int position) {
        // position in all items
        int pos = 0;
        // header views come before the first group
        pos += (listView == null ? 0 : listView.getHeaderViewsCount());
        for (int i = 0; i < getGroupCount(); i++) {
            int itemCount = getExpandedRowCount(i);
            if (position >= pos && position <= pos + itemCount) {
                return pos;
            }
            pos = pos + itemCount + 1;
        }

        return -1;
    }


    @Override
    public void bindGroupView(View view, int groupPosition) {
        Object tag = view.getTag();
        if (tag instanceof GroupViewHolder) {
            GroupViewHolder holder = (GroupViewHolder) tag;
            bindGroupHeader(holder, groupPosition);
        }
    }

    /**
     * Takes the list by reference and sends one group-shown analytics event per non-null group; it
     * does not call notifyDataSetChanged.
     */
    public void setGroups(List<BaseFileInfoGroup> groups) {
        this.groups = groups;

        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < this.groups.size(); i++) {
                BaseFileInfoGroup group = this.groups.get(i);
                if (group != null) {
                    reportGroupShown(group);
                }
            }
        }
    }
    /**
     * Reuses convertView's holder when there is one, so a recycled view must come from this
     * adapter's group layout.
     */
    @Override
    protected View getGroupView(int groupPosition, boolean isExpanded, View convertView) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_date_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        bindGroupHeader(holder, groupPosition);
        return convertView;
    }

    /**
     * Sets listeners each time a cell is bound, so they always capture that cell's current file
     * and position. An item in selectedKeys ignores clicks, and its long click is consumed without
     * effect. In check mode a click toggles selection; otherwise itemClickListener receives the
     * group and the file's flat index. A long click toggles selection only when the long-click
     * listener returns true.
     */
    protected void bindItemListeners(final int groupPosition, final int row, final int col, View v, final ItemViewHolder holder, final BaseFileInfo info) {
        if (touchListener != null) {
            v.setOnTouchListener(touchListener);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInSelectedList(info)) return;

                if (checkMode) {
                    BaseFileInfoGroup g = getGroup(groupPosition);
                    if (g == null) return;
                    FileGroupSelection sel = getSelectionState(g);
                    if (sel.isSelected(info)) {
                        sel.deselect(info);
                    } else {
                        sel.select(info);
                    }
                    refreshCheckBox(groupPosition, info, holder.checkBox);

                    checkNumberListener.onCheckNumberChanged();
                    notifyDataSetChanged();

                } else {
                    if (itemClickListener != null) {
                        BaseFileInfoGroup g = getGroup(groupPosition);
                        if (g == null) return;
                        itemClickListener.onItemClick(g, flatIndex(row, col));
                    }
                }
            }
        });

        if (itemLongClickListener != null) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isInSelectedList(info)) return true;

                    BaseFileInfoGroup g = getGroup(groupPosition);
                    if (g != null) {
                        if (itemLongClickListener.onItemLongClick(v, g, info, flatIndex(row, col))) {
                            toggleSelect(info, holder.checkBox, groupPosition);
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 进入多选模式
     */
    public void setCheckMode(boolean checkMode) {
        // Takes effect on the next bind; the caller must redraw the list to show or hide check
        // boxes.
        this.checkMode = checkMode;
    }

    /**
     * Returns a new RowFiles for each call; it holds only columnCount file references, and null
     * slots stand for files past the end.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BaseFileInfoGroup g = getGroup(groupPosition);
        if (g == null) return null;
        return new RowFiles(g, childPosition, groupPosition);
    }

    /**
     * A new row is inflated and filled with cells, while a recycled row is rebuilt only if the
     * column count changed. The bounds check avoids binding rows for a group that has since been
     * removed.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_file_last_update, null);
            setupChildViews(convertView);
        }else {
            rebindChildViews(convertView);
        }

        if (groupPosition < groups.size() && groupPosition >= 0) {
            bindChildRow(groupPosition, childPosition, convertView);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return 0;
        }
        BaseFileInfoGroup g = groups.get(groupPosition);
        return g != null ? rowsFor(g.getFileCount()) : 0;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    /**
     * Syncs one check box with the group's selection; a null file or a missing group leaves it
     * unchecked or untouched.
     */
    protected void refreshCheckBox(int groupPosition, BaseFileInfo file, CheckBox checkBox) {
        BaseFileInfoGroup g = getGroup(groupPosition);
        if (g == null) return;
        FileGroupSelection sel = groupPosition >= 0 ? getSelectionState(g) : null;
        if (file != null && sel != null && sel.isSelected(file)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Binds one child row cell by cell. Slots past the group's end become INVISIBLE rather than
     * GONE, so the remaining cells keep their equal widths. A null file shows the loading
     * placeholder. Click analytics are sent only while the list is not scrolling. In list mode the
     * container has one child, so only column 0 is bound.
     */
    protected void bindChildRow(final int groupPosition, final int row, View view) {
        LinearLayout rowContainer = view.findViewById(R.id.layout_container);

        for (int col = 0; col < columnCount; col++) {
            View itemView = rowContainer.getChildAt(col);
            if (isEmptySlot(groupPosition, row, col)) {
                itemView.setVisibility(View.INVISIBLE);
                continue;
            } else {
                itemView.setVisibility(View.VISIBLE);
            }

            final BaseFileInfo info = getChildFile(groupPosition, row, col);
            if (info == null) {
                ImageViewWithBorder imageView = itemView.findViewById(R.id.iconThumbnail);
                if (imageView != null) {
                    imageView.setBordered(false);
                    imageView.setImageResource(R.drawable.defaultiamgeloading_png_0);
                }
                continue;
            }
            final ItemViewHolder itemHolder = (ItemViewHolder) itemView.getTag();
            bindItemListeners(groupPosition, row, col, itemView, itemHolder, info);

            if (!isOnScroll()) {
                BaseFileInfoGroup currentGroup = getGroup(groupPosition); // 获取当前分组信息
                reportFileClick(info,  currentGroup);
            }

            // hasTag is true in grid mode, which selects the compact layout branch in
            // ItemViewHolder.bind.
            itemHolder.bind(groupPosition, info, columnCount != 1);
            itemHolder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * 在选中列表里的条目显示该视图，否则隐藏
     */
    protected void updateVisibility(View v, BaseFileInfo file) {
        v.setVisibility(isInSelectedList(file) ? View.VISIBLE : View.GONE);
    }

    /**
     * Outside check mode the box is unchecked and hidden, so a recycled cell never shows an
     * earlier check.
     */
    protected void updateCheckBox(int groupPosition, BaseFileInfo file, CheckBox checkBox) {
        if (checkBox == null) return;
        if (checkMode) {
            checkBox.setVisibility(View.VISIBLE);
            BaseFileInfoGroup g = getGroup(groupPosition);
            if (g == null) return;
            FileGroupSelection sel = groupPosition >= 0 ? getSelectionState(g) : null;
            if (file != null && sel != null && sel.isSelected(file)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a group-shown event tagged "T" for type 1 groups and "F" for all others, with the file
     * count and per-type counts. It is skipped when countFileTypes returns null.
     */
    protected void reportGroupShown(BaseFileInfoGroup group) {
        if (group != null && group.getFileInfos() != null && FileCategoryStats.countFileTypes(group.getFileInfos()) != null) {
            if (group.getType() == 1) {
                TrackEvents.INSTANCE.logMainSix("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "T", String.valueOf(group.getFileCount()), FileCategoryStats.countFileTypes(group.getFileInfos()).toString());
            } else {
                TrackEvents.INSTANCE.logMainSix("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "F", String.valueOf(group.getFileCount()), FileCategoryStats.countFileTypes(group.getFileInfos()).toString());
            }
        }
    }

    /**
     * Records the binding first, so any earlier async APK load for this view is ignored. Local
     * directories get the folder icon. Local flagged files load through Glide, except APKs, whose
     * icon comes from the executor. Unflagged local files get an icon by type. Remote and cloud
     * files load their thumbnail, or a type icon by name when there is none.
     */
    protected void loadThumbnail(ImageViewWithBorder imageView, BaseFileInfo info) {
        if (imageView != null) {
            boundThumbnails.put(imageView, info.getFile());
        }
        if(info.getDeviceType() == DeviceType.LOCAL) {
            final FileInfo file = (FileInfo) info.getFile();
            if (imageView == null) return;

            imageView.setBordered(false);

            if (file.isDir) {
                imageView.setImageResource(R.drawable.default_icon);
                return;
            }

            if (file.flagged) {
                // Stops before Glide.with when the host activity is finishing or destroyed,
                // because Glide rejects a destroyed activity.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }

                imageView.setBordered(true);

                if (FileUtils.isApkFile(file.filePath)) {
                    imageView.setBordered(false);
                    if (mainHandler != null && executor != null && !executor.isShutdown()) {
                        executor.execute(() -> loadThumbnailAsync(file, imageView));
                    }
                } else {
                    Uri fileUri = AndroidDataAccess.toUri(file.filePath);
                    if (context != null) {
                        Glide.with(context).load(fileUri).placeholder(R.drawable.video_photo).into(imageView);
                    }
                }
            } else {
                imageView.setImageResource(getDefaultIcon(file.isDir, file.filePath));

                return;
            }
        }else if(info.getDeviceType() == DeviceType.REMOTE){
            final RemoteDeviceFileListModel file = (RemoteDeviceFileListModel) info.getFile();
            String deviceId = file.getDeRegId();

            // Remote cells get a border only when the model says to show a thumbnail.
            if (file.isShowThumbnail()) {
                imageView.setBordered(true);
            } else {
                imageView.setBordered(false);
            }
            if (context != null) {
                if (file.isShowThumbnail()) {
                    Glide.with(context).load(file.getThumbnail()).into(imageView);
                } else {
                    Glide.with(context).load(FileIconResolver.iconForName(file.getName())).dontTransform().into(imageView);
                }
            }

            getDeviceTypeName(deviceId);

        }else if(info.getDeviceType() == DeviceType.CLOUD){
            final LcgFile  file = (LcgFile) info.getFile();
            // Cloud cells get a border only for images and videos that have a thumbnail URL.
            if ((file.getFileType() == LcgFileType.IMAGE || file.getFileType() == LcgFileType.VIDEO)  && !TextUtils.isEmpty(file.getThumbUrl())) {
                imageView.setBordered(true);
            } else {
                imageView.setBordered(false);
            }

            String iconUrl = file.getThumbUrl();
            if (context != null) {
                if (!TextUtils.isEmpty(iconUrl)) {
                    Glide.with(context).load(iconUrl).into(imageView);
                } else {
                    Glide.with(context).load(FileIconResolver.iconForName(file.getName())).dontTransform().into(imageView);
                }
            }
        }
    }

    /**
     * For local directories the count shown is read from the mediaType field: 1 uses the singular
     * string, and any other value, 0 included, uses the formatted count. Files show a size
     * formatted with DataFormatUtils.
     */
    protected void setSizeText(TextView sizeView, BaseFileInfo file) {
        if (sizeView == null) return;
        if(file.getDeviceType() == DeviceType.LOCAL) {
            final FileInfo fileInfo = (FileInfo) file.getFile();

            if (fileInfo.isDir) {
                int childCount = fileInfo.mediaType;
                if (childCount == 1) {
                    sizeView.setText(context.getString(R.string.one_children_count));
                } else {
                    sizeView.setText(context.getString(R.string.children_count, childCount));
                }
            } else {
                sizeView.setText(DataFormatUtils.formatFileSize(context, fileInfo.fileSize, 1));
            }
        }else if(file.getDeviceType() == DeviceType.REMOTE){

            sizeView.setVisibility(View.VISIBLE);

            final RemoteDeviceFileListModel fileModel = (RemoteDeviceFileListModel) file.getFile();
            sizeView.setText(DataFormatUtils.formatFileSize(context, fileModel.getSize(), 1));
        }else  if(file.getDeviceType() == DeviceType.CLOUD){

            sizeView.setVisibility(View.VISIBLE);

            final LcgFile fileInfo = (LcgFile) file.getFile();
            sizeView.setText(DataFormatUtils.formatFileSize(context, fileInfo.getSize(), 1));
        }
    }

    /**
     * Changes only the top padding, to 4dp, and keeps the other three sides as they were.
     */
    protected void setTopPadding(LinearLayout tagLayout) {
        if (tagLayout != null) {
            int paddingLeft = tagLayout.getPaddingLeft();
            int paddingTop = DataFormatUtils.dpToPx(context, 4.0f); // 设置顶部内边距
            int paddingRight = tagLayout.getPaddingRight();
            int paddingBottom = tagLayout.getPaddingBottom();
            tagLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    protected void setDateText(TextView dateView, BaseFileInfo file) {
        if (dateView == null) return;

        dateView.setText(DataFormatUtils.formatDateTime(file.getModifiedTime()));
    }

    /**
     * List mode shows the full name; grid mode ellipsizes it to the update_file_name_text_len
     * dimension.
     */
    protected void setNameText(TextView nameView, BaseFileInfo file) {
        if (nameView != null) {
            if(columnCount == 1){
                nameView.setText(file.getName());
            }else{
                nameView.setText(TextFormatUtils.ellipsizeText(nameView, file.getName(), (int)context.getResources().getDimension(R.dimen.update_file_name_text_len)));
            }
        }
    }

    /**
     * The path is shown only when needShowPath is false and the file is local with a non-null
     * sourceName; every other case leaves the view GONE.
     */
    protected void setPathText(TextView pathView, BaseFileInfo file, boolean needShowPath) {
        if (pathView == null) return;
        if (needShowPath) {
            pathView.setVisibility(View.GONE);
        } else {
            pathView.setVisibility(View.GONE);
            if(file.getDeviceType() == DeviceType.LOCAL) {
                final FileInfo fileInfo = (FileInfo) file.getFile();
                pathView.setText(fileInfo.sourceName);
                String reportPath = fileInfo.sourceName;
                if (reportPath != null) {
                    pathView.setText(reportPath);
                    pathView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public synchronized void onUploadProgress(String uploadUuid, String uploadRegId, Double progress) {
        if (TextUtils.isEmpty(uploadUuid) || groups == null) {
            return;
        }

        LogUtil.d("LastUpdateFileAdapter", "progress is:" + progress +"uuid is:"+uploadUuid +"regid is:"+uploadRegId );

        for(int i = 0 ; i< groups.size() ; i++){
            if(groups.get(i) == null || groups.get(i).getFileInfos() == null) continue;

            List<BaseFileInfo> findFiles = groups.get(i).getFileInfos();
            if (findFiles != null && findFiles.size() > 0) {
                for (int j = 0; j < findFiles.size(); j++) {

                    final BaseFileInfo info = findFiles.get(j);

                    if(info.getDeviceType() == DeviceType.LOCAL){
                        final FileInfo fileInfo = (FileInfo) findFiles.get(j).getFile();

                        if (String.valueOf(Uri.fromFile(new File(fileInfo.filePath))).equals(uploadUuid)) {
                            fileInfo.setScore(progress);
                            if(progress >= 100 || progress == 0){
                                fileInfo.setStatus(LcgFile.FileStatus.IDLE);
                            }else{
                                fileInfo.setStatus(LcgFile.FileStatus.UPLOADING);
                            }
                            return;
                        }
                    }else if(info.getDeviceType() == DeviceType.REMOTE){
                        RemoteDeviceFileListModel fileInfo = (RemoteDeviceFileListModel) info.getFile();
                        if (fileInfo.getLocalfileid().equals(uploadUuid) && fileInfo.getDeRegId().equals(uploadRegId)) {
                            fileInfo.setProgress(progress);
                            if(progress >= 100 || progress == 0){
                                fileInfo.setStatus(LcgFile.FileStatus.IDLE);
                            }else{
                                fileInfo.setStatus(LcgFile.FileStatus.DOWNLOADING);
                            }
                            return;
                        }
                    }else if(info.getDeviceType() == DeviceType.CLOUD){

                        LcgFile fileInfo = (LcgFile) info.getFile();
                        if (info.getBaseId().equals(uploadUuid)) {
                            fileInfo.setProgress(progress);
                            if(progress >= 100 || progress == 0){
                                fileInfo.setStatus(LcgFile.FileStatus.IDLE);
                            }else{
                                fileInfo.setStatus(LcgFile.FileStatus.DOWNLOADING);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    public void setOnChildExpnadListener(ChildExpandListener childExpandListener) {

    }

    public void setOnCheckNumberChangeListener(CheckNumberChangeListener checkNumberChangeListener) {
        this.checkNumberListener = checkNumberChangeListener;
    }

    public void setOnGroupCheckClickListener(GroupCheckClickListener groupCheckClickListener) {
        this.groupCheckListener = groupCheckClickListener;
    }

    /**
     * A null listener is ignored, so an earlier listener cannot be cleared through this method.
     */
    public void setOnTouchListener(View.OnTouchListener touchListener) {
        if (touchListener != null) {
            this.touchListener = touchListener;
        }
    }

    public void setOnFixImageClickListener(BaseGroupFileAdapter.OnFixImageClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnFixImageLongClickListener(BaseGroupFileAdapter.OnFixImageLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Shows "today" or "yesterday" when DateUtils recognizes the group name as one of those days,
     * and the raw name otherwise. It also shows the file count and an arrow that reflects the
     * expand state. A missing group is logged, and the header is left as it was.
     */
    protected void bindGroupHeader(GroupViewHolder holder, int groupPosition) {

        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            AppLogger.error("LastUpdateFileAdapter", "updateGroup getGroup(groupPosition) is null");
            return;
        }
        holder.group = group;
        StringBuffer tag = new StringBuffer();
        if (DateUtils.isToday(group.getGroupName())) {
            tag.append(context.getString(R.string.group_tag_today));
        } else if (DateUtils.isYesterday(group.getGroupName())) {
            tag.append(context.getString(R.string.group_tag_yesterday));
        } else {
            tag.append(group.getGroupName());
        }
        holder.titleView.setText(tag);

        holder.countView.setText(context.getString(R.string.group_count, group.getFileCount()));
        if (shouldHideDivider(groupPosition)) {
            holder.arrowView.setVisibility(View.INVISIBLE);
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.arrowView.setImageResource(isGroupExpanded(groupPosition)
                    ? R.drawable.zuiic_arrow_pack_up_line
                    : R.drawable.file_down_arrow);
        }
    }

    /**
     * Sends a file event only while the owning fragment is visible, tagged "T" for type 1 groups
     * and "F" otherwise.
     */
    protected void reportFileClick(BaseFileInfo file, BaseFileInfoGroup group) {
        if(file != null && group != null){
            if(fragment != null && fragment.getUserVisibleHint()){

                if(group.getType() == 1){
                    TrackEvents.INSTANCE.logSeven("Rencent", "Rencent_File", String.valueOf(file.getBaseId()), group.getAppName() + group.getGroupName(), "T", "",null);
                }else{
                    TrackEvents.INSTANCE.logSeven("Rencent", "Rencent_File", String.valueOf(file.getBaseId()), group.getAppName() + group.getGroupName(), "F", "",null);
                }
            }


        }
    }

    /**
     * Drops every per group selection; the next getSelectionState call starts each group with a
     * new FileGroupSelection.
     */
    public void clearCache() {
        selectionStates.clear();
    }

    protected int getItemBottomPadding() {
        return 0;
    }

    /**
     * Reads the holder stored by setupChildViews; column must be below the row's cell count, which
     * is 1 in list mode.
     */
    public ItemViewHolder getItemHolder(int column, View view) {
        return (ItemViewHolder) ((LinearLayout) view.findViewById(R.id.layout_container)).getChildAt(column).getTag();
    }

    /**
     * Called after each selection toggle so the host can refresh its selected count.
     */
    public interface CheckNumberChangeListener {
        void onCheckNumberChanged();
    }

    public interface GroupCheckClickListener {
    }

    public static class GroupViewHolder {
        private TextView titleView;
        private TextView countView;
        private ImageView arrowView;
        private BaseFileInfoGroup group;


        public GroupViewHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.title);
            countView = (TextView) convertView.findViewById(R.id.tvGroupCount);
            arrowView = (ImageView) convertView.findViewById(R.id.ivArrow);
        }
    }

    public interface ChildExpandListener {}

    /**
     * Snapshot of one child row, built by getFileAt for each column. The array is sized to
     * columnCount when it is created, so it matches the layout only while the column count is
     * unchanged.
     */
    private class RowFiles {
        private BaseFileInfo[] files = new BaseFileInfo[columnCount];
        private int groupPosition;

        public RowFiles(BaseFileInfoGroup g, int childPosition, int groupPosition) {
            this.groupPosition = groupPosition;
            for (int i = 0; i < columnCount; i++) {
                files[i] = getFileAt(g, flatIndex(childPosition, i));
            }
        }
    }


    /**
     * Holds one cell's views; layouts without a given view leave that field null. The bind method
     * fills every field for one file.
     */
    public class ItemViewHolder {
        View rootView;
        public ImageViewWithBorder thumbnail;
        TextView nameView;
        TextView pathView;
        TextView dateView;
        TextView sizeView;
        FileStatusView statusView;
        CheckBox checkBox;
        TextView typeView;
        ImageView videoIcon;
        ImageView iconView;
        LinearLayout tagLayout;
        private RoundProgress progressBar;
        public View divider;
        public ImageView statusIcon;

        ItemViewHolder(View itemView) {
            rootView = itemView.findViewById(R.id.clickRoot);
            thumbnail = itemView.findViewById(R.id.iconThumbnail);
            nameView = itemView.findViewById(R.id.text);
            pathView = itemView.findViewById(R.id.tv_path);
            dateView = itemView.findViewById(R.id.time);
            sizeView = itemView.findViewById(R.id.size);
            statusView = itemView.findViewById(R.id.fileStatus);
            checkBox = itemView.findViewById(R.id.select_icon);
            typeView = itemView.findViewById(R.id.type);
            videoIcon = itemView.findViewById(R.id.iv_playBtn);
            iconView = itemView.findViewById(R.id.file_icon_tv);
            tagLayout = itemView.findViewById(R.id.tagLayout);
            progressBar = itemView.findViewById(R.id.progressbar);
            divider = itemView.findViewById(R.id.divider);
            statusIcon = itemView.findViewById(R.id.cloudDownload);
            // Bottom padding comes from getItemBottomPadding, which returns 0 here.
            itemView.setPadding(0, 0, 0, getItemBottomPadding());
        }



        /**
         * Binds every field of the cell in a fixed order: thumbnail, name and size first, then
         * check box, date, path, progress and status. The grid branch (hasTag) hides the date and
         * sets the tag padding, while the list branch keeps the date visible.
         */
        public void bind(int groupPosition, BaseFileInfo file, boolean hasTag) {
            updateVisibility(rootView, file);
            loadThumbnail(thumbnail, file);
            setNameText(nameView, file);
            if (hasTag) {
                pathView.setCompoundDrawables(null, null, null, null);
                if(file.getDeviceType() == DeviceType.LOCAL) {
                    iconView.setVisibility(View.GONE);
                    setSizeText(sizeView, file);
                }else{
                    setSizeText(sizeView, file);
                }
                dateView.setVisibility(View.GONE);
                setTopPadding(tagLayout);
            } else {
                setSizeText(sizeView, file);
            }
            updateCheckBox(groupPosition, file, checkBox);

            setDateText(dateView, file);
            setPathText(pathView, file, hasTag);
            updateProgress(progressBar, iconView, file);
            updateStatus(statusView, file, statusIcon);

            // Remote files show the video badge when their type is 2. A null type leaves the badge
            // as it was. Cloud files use LcgFileType.VIDEO.
            if (file.getDeviceType() == DeviceType.LOCAL) {

                final FileInfo _info = (FileInfo) file.getFile();
                // The video badge is shown for a video MIME type or a video file extension, and
                // hidden otherwise.
                if (_info.mimeType != null && Pattern.matches("^video/[A-Za-z0-9]+", _info.mimeType)) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else if (FileUtils.isVideoFile(_info.filePath)) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }


            } else if (file.getDeviceType() == DeviceType.REMOTE) {
                final RemoteDeviceFileListModel _info = (RemoteDeviceFileListModel) file.getFile();
                Integer type = _info.getType();
                if (type != null) {
                    if (type == 2) {
                        videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoIcon.setVisibility(View.GONE);
                    }
                }
            } else if (file.getDeviceType() == DeviceType.CLOUD) {
                final LcgFile _info = (LcgFile) file.getFile();
                if (_info.getFileType() == LcgFileType.VIDEO) {
                    videoIcon.setVisibility(View.VISIBLE);
                } else {
                    videoIcon.setVisibility(View.GONE);
                }
            } else {
                videoIcon.setVisibility(View.GONE);
            }
        }
    }
}
