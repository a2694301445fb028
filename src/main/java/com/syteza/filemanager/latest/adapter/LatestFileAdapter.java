/*
 * Displays groups of recent files in an expandable list where each child row is a horizontal strip
 * of COLUMN cells, or a single list item when COLUMN is 1. Callers hand in groups with
 * setFileGroups; getChildrenCount turns each group's file count into a row count, getChildView
 * builds or rebuilds the row's cells, and updateChildView binds every cell through
 * LocalViewHolder.bindFileInfo, which branches on whether the file is local, on a remote device or
 * in the cloud. Selection is kept per group in BaseFileGroupChooser objects held in the choosers
 * map, and selection queries walk every group. Transfer progress and delete-lock state change the
 * file models and the lock list, and the adapter redraws on notifyDataSetChanged. APK icons are
 * decoded on a three-thread pool and posted back to the main thread, where apkIconPaths discards
 * results for views that have since been reused.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.ImagePre.ExpandableListViewLocation;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.controller.FileIcon;
import com.syteza.filemanager.latest.util.BaseFileGroupChooser;
import com.syteza.filemanager.latest.util.LatestUtils;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.SettingUtils;
import com.syteza.filemanager.utils.ThumbUtils;
import com.syteza.filemanager.utils.TrackerEx;
import com.syteza.filemanager.widget.FileStatusView;
import com.syteza.filemanager.widget.ImageViewWithBorder;
import com.syteza.filemanager.widget.progressbar.RoundProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Builds on the base expandable adapter, which supplies mInflater, mContext and the image click
 * listeners used below.
 */
public class LatestFileAdapter extends LenovoExpandableListAdapter {
    private static final String TAG = "LatestFileAdapter";

    /**
     * Number of cells per child row, and 1 means list mode. The field is static, so every instance
     * shares it, and the last call to initNumColumns decides the layout for all of them. Row
     * counts, cell indexes and location math all divide by this value.
     */
    private static int COLUMN = 4;
    /**
     * Held by reference from setFileGroups, so removeItems and the progress updates change the
     * caller's list. While it is null, getGroupCount and getChildrenCount return 0.
     */
    private List<BaseFileInfoGroup> fileGroups;
    /**
     * When true, tapping a cell toggles its selection instead of opening it, checkboxes are shown,
     * and status views switch to the selection code 2.
     */
    private Boolean showCheck = false;
    /**
     * One chooser per group, keyed by app name + group name + type. getChooser creates them on
     * first use, and clearAllCheck empties the map so selections start over.
     */
    private Map<String, BaseFileGroupChooser> choosers = new HashMap();
    protected View.OnTouchListener mTouchListener;
    private CloudViewModel viewModel;
    private OnCheckNumberChangeListener mCheckClickListener;
    private OnChildExpnadChangeListener mChildExpandChnageListener;
    private OnCheckClickListener mGroupCheckClickListener;
    /**
     * Ids of files locked while a delete runs. Remote files use "localfileid,deRegId" and all
     * others use their base id. A null or empty list means nothing is locked.
     */
    private List<String> mDelLockIdStr;
    /**
     * Runs only APK icon decoding, up to three files at a time, off the main thread.
     */
    private ExecutorService executorService;
    // File path each icon view currently expects an APK icon for. Read and written on the main thread.
    private final Map<ImageView, String> apkIconPaths = new WeakHashMap<>();
    /**
     * Bound to the main looper so decoded icons are applied on the UI thread.
     */
    private Handler mHandler;
    /**
     * Only checkReportFile reads this, to skip reporting while the fragment is not visible to the
     * user.
     */
    private Fragment lastFragment;

    /**
     * initNumColumns runs first, so the static COLUMN is set before any row count is computed.
     */
    public LatestFileAdapter(Context context, Fragment fragment) {
        super(context);
        initNumColumns(context);
        lastFragment = fragment;
        executorService = Executors.newFixedThreadPool(3);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Needed before any cloud file is bound, because updateListFileStatus calls
     * viewModel.checkConflict for cloud entries.
     */
    public void setCloudViewModel(CloudViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * List mode, read from the "source" list-view setting, forces 1 column. Otherwise the grid
     * column count comes from the file_grid_column_num integer resource. With a null context the
     * previous static value stays, so a grid with 4 columns remains at 4. The chosen value is
     * returned so callers can size their own layouts.
     */
    public int initNumColumns(Context context) {
        if (SettingUtils.getListViewOption("source")) {
            LatestFileAdapter.COLUMN = 1;
            return LatestFileAdapter.COLUMN;
        }
        if (context != null) {
            LatestFileAdapter.COLUMN = context.getResources().getInteger(R.integer.file_grid_column_num);
        }
        return LatestFileAdapter.COLUMN;
    }

    /**
     * Does not refresh the list, so callers follow it with notifyDataSetChanged.
     */
    public void setFileGroups(List<BaseFileInfoGroup> fileGroups) {
        this.fileGroups = fileGroups;
    }

    public List<BaseFileInfoGroup> getFileGroups() {
        return fileGroups;
    }

    @Override
    protected View getGroupView(int groupPosition, boolean isExpanded, View convertView) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.latest_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        updateGroup(holder, groupPosition);
        return convertView;
    }

    /**
     * The arrow shows the group's "show more" state from group.isExpand(). The count line formats
     * getFileCount into the latest_group_file_num string.
     */
    private void updateGroup(GroupViewHolder holder, int groupPosition) {
        final BaseFileInfoGroup group = getGroup(groupPosition);
        StringBuffer name = new StringBuffer();
        name.append(group.getGroupName());
        holder.appName.setText(name);
        holder.tvCount.setText(mContext.getString(R.string.latest_group_file_num, group.getFileCount()));
        holder.groupArrow.setImageResource(group.isExpand() ? R.drawable.ic_group_collapse_up : R.drawable.ic_group_expand_right);
    }

    /**
     * Toggles a whole group. When every file is already chosen, mode 0 clears the group, and
     * otherwise mode 1 selects it all. The checkbox is refreshed and the listener told before the
     * list is redrawn.
     */
    private void onCheckClick(BaseFileInfoGroup group, CheckBox holderCheckImage) {
        BaseFileGroupChooser chooser = getChooser(group);
        if (chooser.isCheckedAll()) {
            chooser.setChooserMode(0);
        } else {
            chooser.setChooserMode(1);
        }
        updateGroupCheckState(group, holderCheckImage);
        if (mGroupCheckClickListener != null) {
            mGroupCheckClickListener.onCheckClick(group);
        }
        notifyDataSetChanged();
    }

    private void updateGroupCheckState(BaseFileInfoGroup group, CheckBox holderCheckImage) {
        BaseFileGroupChooser chooser = getChooser(group);
        // Requiring a non-zero choice count keeps an empty group's box unchecked even when the
        // chooser reports all checked.
        holderCheckImage.setChecked(chooser.isCheckedAll() && chooser.getChoiceCount() > 0);
    }

    /**
     * Expects exactly eight characters: four for the year, then two for the month and two for the
     * day. Any other length returns false. A non-numeric part throws inside the try, is logged,
     * and also gives false.
     */
    private static boolean isToday(String dateToCompare) {
        boolean compare = false;
        if (dateToCompare == null || dateToCompare.length() != 8) {
            return false;
        }
        String day = dateToCompare.substring(6, 8);
        String month = dateToCompare.substring(4, 6);
        String year = dateToCompare.substring(0, 4);

        try {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so 1 is added to compare with the month written in the
            // string.
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (currentYear == Integer.parseInt(year)) {
                if (currentMonth == Integer.parseInt(month)) {
                    if (currentDay == Integer.parseInt(day)) {
                        compare = true;
                    }
                }
            }
            return compare;
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Same eight-character format as isToday, but compared against the calendar fields of the
     * moment exactly 24 hours before now.
     */
    private boolean isYesTerday(String dateToCompare) {
        boolean compare = false;
        if (dateToCompare == null || dateToCompare.length() != 8) {
            return false;
        }
        String day = dateToCompare.substring(6, 8);
        String month = dateToCompare.substring(4, 6);
        String year = dateToCompare.substring(0, 4);

        try {
            Calendar calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();
            calendar.setTimeInMillis(currentTime - 24 * 60 * 60 * 1000);
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            if (currentYear == Integer.parseInt(year)) {
                if (currentMonth == Integer.parseInt(month)) {
                    if (currentDay == Integer.parseInt(day)) {
                        compare = true;
                    }
                }
            }
            return compare;
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * Turns elapsed seconds into one unit, with a month counted as 30 days and a year as 360. For
     * example, 7200 seconds ago gives "2" followed by the hour string, and 90 seconds gives "1"
     * followed by the minute string. A future timestamp (negative time) falls through to "just
     * now". The largest bound, 31,104,000 seconds, fits in an int.
     */
    private String convertTimeToFormat(long timeStamp, Context context) {
        long curTime = System.currentTimeMillis() / (long) 1000;
        long time = curTime - (timeStamp / 1000);

        if (time < 60 && time >= 0) {
            return context.getString(R.string.time_just_now);
        } else if (time >= 60 && time < 3600) {
            return (time / 60) + context.getString(R.string.minute);
        } else if (time >= 3600 && time < 3600 * 24) {
            return (time / 3600) + context.getString(R.string.hour);
        } else if (time >= 3600 * 24 && time < 3600 * 24 * 30) {
            return (time / 3600 / 24) + context.getString(R.string.day);
        } else if (time >= 3600 * 24 * 30 && time < 3600 * 24 * 30 * 12) {
            return (time / 3600 / 24 / 30) + context.getString(R.string.month);
        } else if (time >= 3600 * 24 * 30 * 12) {
            return (time / 3600 / 24 / 30 / 12) + context.getString(R.string.year);
        }
        return context.getString(R.string.time_just_now);
    }

    @Override
    public int getGroupCount() {
        return fileGroups == null ? 0 : fileGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (fileGroups == null || groupPosition < 0 || groupPosition >= fileGroups.size()) {
            return 0;
        }
        BaseFileInfoGroup group = fileGroups.get(groupPosition);
        if (group == null) {
            return 0;
        }
        return computeChildCount(group.getFileCount());
    }

    private int computeChildCount(int groupFileCount) {
        // The division is done in double so that Math.ceil can round a partial last row up.
        // Integer division would drop it.
        return (int) Math.ceil((double) groupFileCount / (double) LatestFileAdapter.COLUMN);
    }

    @Override
    public BaseFileInfoGroup getGroup(int groupPosition) {
        if (fileGroups == null || groupPosition < 0 || groupPosition >= fileGroups.size()) {
            return null;
        }
        return fileGroups.get(groupPosition);
    }

    /**
     * Only sets the flag, so the caller must trigger a redraw for checkboxes to appear or hide.
     */
    public void showCheck(boolean show) {
        showCheck = show;
    }

    /**
     * Discards every selection. New empty choosers are created lazily the next time a group is
     * asked for.
     */
    public void clearAllCheck() {
        choosers.clear();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return null;
        }
        return new PhotoRow(group, childPosition);
    }

    private BaseFileInfo getChildImage(int groupPosition, int childPosition,
                                       int imagePosition) {
        PhotoRow child = (PhotoRow) getChild(groupPosition, childPosition);
        if (child == null) {
            return null;
        }
        // imagePosition must be below COLUMN, the length of rowImage.
        return child.rowImage[imagePosition];
    }

    /**
     * Bounds the index by getFileCount rather than the list's size, and returns null past the end
     * or when the file list is missing.
     */
    private BaseFileInfo getImage(BaseFileInfoGroup group, int imagePostion) {
        if (group == null) {
            return null;
        }
        if ((group.getFileCount() - 1) < imagePostion) {
            return null;
        }
        if (group.getFileInfos() != null) {
            return group.getFileInfos().get(imagePostion);
        }
        return null;
    }

    /**
     * Flattens a row and cell into an index within the group. Row 2, cell 1 with 4 columns gives
     * 4*2+1 = 9.
     */
    private int getImagePosition(int rowPosition, int imagePosition) {
        return LatestFileAdapter.COLUMN * rowPosition + imagePosition;
    }

    /**
     * A new view is built with the current COLUMN. A reused view is rebuilt only when its cell
     * count no longer matches COLUMN. The group bounds check comes after that, so an out-of-range
     * position still returns a correctly shaped but unbound row.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.latest_media_list_grid, null);
            initChildView(convertView, groupPosition, childPosition);
        } else {
            refreshChildViewIfNeed(convertView);
        }
        if (groupPosition >= fileGroups.size() || groupPosition < 0) {
            return convertView;
        }
        updateChildView(groupPosition, childPosition, convertView);
        return convertView;
    }

    /**
     * In list mode the row holds one full-width list item. In grid mode it holds COLUMN grid items
     * of equal weight that share the width. Each cell's tag is its LocalViewHolder, which
     * updateChildView and getChildViewHolder read back.
     */
    private void initChildView(View convertView, int groupPosition, int childPosition) {
        LinearLayout line = (LinearLayout) convertView
                .findViewById(R.id.last_photo_line);
        if (LatestFileAdapter.COLUMN == 1) {
            View v = mInflater.inflate(R.layout.fragment_cloud_scan_list_item, null);
            LocalViewHolder viewHolder = new LocalViewHolder(v, false);
            v.setTag(viewHolder);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            line.addView(v, lp);
        } else {
            for (int imagePosition = 0; imagePosition < LatestFileAdapter.COLUMN; imagePosition++) {
                View v = mInflater.inflate(R.layout.fragment_grid_file_item, null);
                LocalViewHolder viewHolder = new LocalViewHolder(v, true);
                v.setTag(viewHolder);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                line.addView(v, lp);
            }
        }
    }

    /**
     * Detects a layout switch by cell count. For example, a row built as a 4-cell grid met with
     * COLUMN 1 is cleared and refilled with one list item, using the same steps as initChildView.
     */
    private void refreshChildViewIfNeed(View convertView) {
        LinearLayout line = (LinearLayout) convertView
                .findViewById(R.id.last_photo_line);
        int count = line.getChildCount();
        if (count == LatestFileAdapter.COLUMN) {
            return;
        }
        line.removeAllViews();
        if (LatestFileAdapter.COLUMN == 1) {
            View v = mInflater.inflate(R.layout.fragment_cloud_scan_list_item, null);
            LocalViewHolder viewHolder = new LocalViewHolder(v, false);
            v.setTag(viewHolder);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            line.addView(v, lp);
        } else {
            for (int imagePosition = 0; imagePosition < LatestFileAdapter.COLUMN; imagePosition++) {
                View v = mInflater.inflate(R.layout.fragment_grid_file_item, null);
                LocalViewHolder viewHolder = new LocalViewHolder(v, true);
                v.setTag(viewHolder);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
                line.addView(v, lp);
            }
        }
    }

    /**
     * Outside selection mode the box is unchecked and hidden. Inside it, the box mirrors whether
     * the group's chooser holds this file, and returns early without change when the group is
     * gone.
     */
    protected void updateFileCheckbox(int groupPosition, BaseFileInfo file, CheckBox fileCheckbox) {
        if (fileCheckbox != null) {
            boolean found = false;
            if (showCheck) {
                fileCheckbox.setVisibility(View.VISIBLE);
                BaseFileGroupChooser chooser = null;
                BaseFileInfoGroup group = getGroup(groupPosition);
                if (group == null) {
                    return;
                }
                if (groupPosition >= 0) {
                    chooser = getChooser(group);
                }
                found = file != null && chooser != null ? chooser.isChoseImage(file) : false;
                fileCheckbox.setChecked(found);
            } else {
                fileCheckbox.setChecked(false);
                fileCheckbox.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Dropping the view's expected APK path first means any decode still running for the view's
     * previous file is ignored when it finishes. The branch then picks an icon source by device
     * type.
     */
    protected void updateFileIcon(ImageViewWithBorder fileIcon, BaseFileInfo fileInfo) {
        int defaultResId = R.drawable.ic_image;
        apkIconPaths.remove(fileIcon);
        // A local directory gets the folder icon. A flagged file gets a real thumbnail: the app
        // icon for an APK, or Glide on the file URI. Other files get the default icon for their
        // extension.
        if(fileInfo.getDeviceType() == DeviceType.LOCAL){
            FileInfo info = (FileInfo) fileInfo.getFile();
            if (fileIcon != null) {
                fileIcon.setBordered(false);
                if (info.isDir) {
                    fileIcon.setImageResource(R.drawable.ic_file_dir);
                } else {
                    if (info.flagged) {
                        // Stops before any image load when the hosting Activity is finishing or
                        // destroyed, since Glide will not start a request for a destroyed
                        // Activity.
                        if(mContext instanceof Activity){
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                        }
                        fileIcon.setBordered(true);
                        if (FileUtils.isApk(info.filePath)) {
                            fileIcon.setBordered(false);
                            fileIcon.setImageResource(R.drawable.ic_file_apk);
                            // Records which file this view now waits for, so the posted result can
                            // be checked against it on the main thread.
                            apkIconPaths.put(fileIcon, info.filePath);
                            // APK icons are decoded off the main thread. If the executor has been
                            // shut down, the default APK icon stays.
                            if (mHandler != null && executorService != null && !executorService.isShutdown()) {
                                executorService.execute(() -> {
                                    Drawable drawable = ThumbUtils.getApkIcon(mContext, info.filePath);
                                    // By the time this runs the view may have been recycled for
                                    // another file, in which case the result is dropped.
                                    mHandler.post(() -> {
                                        if (!TextUtils.equals(info.filePath, apkIconPaths.get(fileIcon))) {
                                            return;
                                        }
                                        if (drawable != null) {
                                            fileIcon.setImageDrawable(drawable);
                                        } else {
                                            fileIcon.setImageResource(R.drawable.ic_file_apk);
                                        }
                                    });
                                });
                            }
                        } else {
                            // Builds the load URI through AndroidDataAccess rather than from the
                            // raw path. The placeholder shows until Glide finishes.
                            Uri photoUri = AndroidDataAccess.toUri(info.filePath);
                            if (mContext != null) {
                                Glide.with(mContext)
                                        .load(photoUri)
                                        .placeholder(defaultResId)
                                        .into(fileIcon);
                            }
                        }
                    } else {
                        fileIcon.setImageResource(getDefaultIcon(info.isDir, info.filePath));
                    }
                }
            }
        } else if(fileInfo.getDeviceType() == DeviceType.REMOTE) {
            // A remote file shows its thumbnail, with a border, when isShowThumbnail is set.
            // Otherwise it shows the type icon for its name, loaded unbordered with dontTransform
            // so the icon is not cropped or scaled.
            RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) fileInfo.getFile();
            String regId = model.getDeRegId();
            if (model.isShowThumbnail()) {
                fileIcon.setBordered(true);
            } else {
                fileIcon.setBordered(false);
            }
            if (mContext != null) {
                if (model.isShowThumbnail()) {
                    Glide.with(mContext)
                            .load(model.getThumbnail())
                            .placeholder(defaultResId)
                            .into(fileIcon);
                } else {
                    Glide.with(mContext)
                            .load(FileIcon.getIconIdByFileName(model.getName()))
                            .dontTransform()
                            .placeholder(defaultResId)
                            .into(fileIcon);
                }
            }
            getDeviceName(regId);
        } else if(fileInfo.getDeviceType() == DeviceType.CLOUD) {
            // A cloud item is bordered only when it is an image or video that has a thumbnail URL.
            // It loads that URL when present and otherwise falls back to the icon for its name.
            LcgFile model = (LcgFile) fileInfo.getFile();
            String url = model.getThumbUrl();
            if((model.getFileType() == LcgFileType.IMAGE || model.getFileType() == LcgFileType.VIDEO) && !TextUtils.isEmpty(model.getThumbUrl())){
                fileIcon.setBordered(true);
            }else{
                fileIcon.setBordered(false);
            }
            if (mContext != null) {
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(mContext)
                            .load(url)
                            .placeholder(defaultResId)
                            .into(fileIcon);
                } else {
                    Glide.with(mContext)
                            .load(FileIcon.getIconIdByFileName(model.getName()))
                            .dontTransform()
                            .placeholder(defaultResId)
                            .into(fileIcon);
                }
            }
        }
    }

    /**
     * Searches the saved device list of the current user for the matching registration id and
     * returns that device's reported type. Returns "" when the list is missing or nothing matches.
     */
    protected String getDeviceName(String regId){
        ArrayList<DeviceInfo> arrayList = MirrorPrefUtil.getDeviceList(Devices.getUserId());
        if(arrayList == null){
            return "";
        }
        for(DeviceInfo device : arrayList){
            if(device.getDeRegId().equals(regId)){
                return device.getReportDeviceType();
            }
        }
        return "";
    }

    /**
     * For files, the icon is chosen by FileIcon from the File built on the path.
     */
    protected int getDefaultIcon(boolean isDir, String filePath) {
        return isDir ? R.drawable.ic_file_dir : FileIcon.getIconId(new File(filePath));
    }

    /**
     * Status codes come from the model status: -1 for IDLE, 0 for WAIT_UP, 1 for WAIT_DOWN, 3 for
     * UPLOADING, 4 for DOWNLOADING and 5 for ON_SERVER or anything else. Code 2 is set whenever
     * selection mode is on. Directories show the arrow instead of a progress status.
     */
    private void updateListFileStatus(FileStatusView viewGroup, BaseFileInfo file, ImageView ivDirArrow){
        if(viewGroup != null){
            if(file.getDeviceType() == DeviceType.LOCAL){
                FileInfo localFileInfo = (FileInfo) file.getFile();
                // Local files never show the cloud badge. In selection mode the whole status view
                // is hidden.
                viewGroup.setCloudVisible(false);
                if(showCheck){
                    viewGroup.setVisibility(View.GONE);
                    viewGroup.setFileStatus(2);
                } else {
                    viewGroup.setVisibility(View.VISIBLE);
                    if (localFileInfo.isDir) {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    if (ivDirArrow != null) {
                        ivDirArrow.setVisibility(View.GONE);
                    }
                    // Local entries tell apart only waiting and active uploads, and every other
                    // status shows as -1.
                    if (localFileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP) {
                        viewGroup.setFileStatus(0);
                    } else if (localFileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                        viewGroup.setFileStatus(3);
                    } else {
                        viewGroup.setFileStatus(-1);
                    }
                    if (viewGroup.getProgressView() != null) {
                        viewGroup.getProgressView().setProgress(localFileInfo.getProgress());
                    }
                }
            } else if(file.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel remoteDeviceFileListModel = (RemoteDeviceFileListModel) file.getFile();
                // A non-empty local path means the remote file already has a local copy, so the
                // cloud badge is hidden.
                String path = RemoteTaskUtil.INSTANCE.getLocalPath(remoteDeviceFileListModel.getDeRegId(), remoteDeviceFileListModel.getLocalfileid(), remoteDeviceFileListModel.getName(), remoteDeviceFileListModel.getSize(),
                        remoteDeviceFileListModel.getModifyTime());
                if(!TextUtils.isEmpty(path)){
                    viewGroup.setCloudVisible(false);
                } else {
                    viewGroup.setCloudVisible(true);
                }
                if(showCheck){
                    if(ivDirArrow != null){
                        ivDirArrow.setVisibility(View.GONE);
                    }
                    viewGroup.setFileStatus(2);
                } else {
                    if (remoteDeviceFileListModel.isDir()) {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.GONE);
                        }
                        if (viewGroup.getProgressView() != null) {
                            viewGroup.getProgressView().setProgress(remoteDeviceFileListModel.getProgress());
                        }
                        switch (remoteDeviceFileListModel.getStatus()){
                            case IDLE:{
                                viewGroup.setFileStatus(-1);
                                break;
                            }
                            case WAIT_UP: {
                                viewGroup.setFileStatus(0);
                                break;
                            }
                            case WAIT_DOWN: {
                                viewGroup.setFileStatus(1);
                                break;
                            }
                            case UPLOADING: {
                                viewGroup.setFileStatus(3);
                                break;
                            }
                            case DOWNLOADING: {
                                viewGroup.setFileStatus(4);
                                break;
                            }
                            case ON_SERVER: {
                                viewGroup.setFileStatus(5);
                                break;
                            }
                            default: {
                                viewGroup.setFileStatus(5);
                                break;
                            }
                        }
                    }
                }
            } else if(file.getDeviceType() == DeviceType.CLOUD) {
                LcgFile lcgFile = (LcgFile) file.getFile();
                // A cloud file for which the view model reports a conflict hides its cloud badge,
                // and every other cloud file shows it.
                if (viewModel.checkConflict(lcgFile)) {
                    viewGroup.setCloudVisible(false);
                } else {
                    viewGroup.setCloudVisible(true);
                }
                if (showCheck) {
                    viewGroup.setFileStatus(2);
                } else {
                    if (lcgFile.isDirectory()) {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ivDirArrow != null) {
                            ivDirArrow.setVisibility(View.GONE);
                        }
                        if (viewGroup.getProgressView() != null) {
                            viewGroup.getProgressView().setProgress(lcgFile.getProgress());
                        }
                        // Same mapping as for remote files, where ON_SERVER and unknown statuses
                        // both give 5.
                        switch (lcgFile.getStatus()) {
                            case IDLE: {
                                viewGroup.setFileStatus(-1);
                                break;
                            }
                            case WAIT_UP: {
                                viewGroup.setFileStatus(0);
                                break;
                            }
                            case WAIT_DOWN: {
                                viewGroup.setFileStatus(1);
                                break;
                            }
                            case UPLOADING: {
                                viewGroup.setFileStatus(3);
                                break;
                            }
                            case DOWNLOADING: {
                                viewGroup.setFileStatus(4);
                                break;
                            }
                            case ON_SERVER: {
                                viewGroup.setFileStatus(5);
                                break;
                            }
                            default: {
                                viewGroup.setFileStatus(5);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * List mode shows the full name. Grid mode ellipsizes it to fit the list_grid_icon_width
     * dimension.
     */
    protected void updateFileName(TextView fileName, BaseFileInfo file) {
        if (fileName != null) {
            String fileNameStr = "";
            if (LatestFileAdapter.COLUMN == 1) {
                fileNameStr = file.getName();
            } else {
                fileNameStr = TextFormatUtils.ellipsizeText(fileName, file.getName(), (int) mContext.getResources().getDimension(R.dimen.list_grid_icon_width));
            }
            fileName.setText(fileNameStr);
        }
    }

    /**
     * The source line is always hidden in grid mode. In list mode it becomes visible only for a
     * local file whose sourceName is not null, and stays hidden for remote and cloud files.
     */
    protected void updateFileSource(TextView fileNote, BaseFileInfo file, boolean isGrid) {
        if (fileNote != null) {
            if (isGrid) {
                fileNote.setVisibility(View.GONE);
            } else {
                fileNote.setVisibility(View.GONE);
                if(file.getDeviceType() == DeviceType.LOCAL){
                    FileInfo info = (FileInfo) file.getFile();
                    fileNote.setText(info.sourceName);
                    if (info.sourceName != null) {
                        fileNote.setText(info.sourceName);
                        fileNote.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * For a local directory, mediaType is used as the count of contained files: 1 selects the
     * singular string, and any other value fills the plural format. Files of every device type
     * show their size through ConversionUtils.formatFileSize.
     */
    protected void updateFileInfo(TextView fileInfo, BaseFileInfo file) {
        if (fileInfo != null) {
            if(file.getDeviceType() == DeviceType.LOCAL){
                FileInfo info = (FileInfo) file.getFile();
                if (info.isDir) {
                    if (info.mediaType == 1) {
                        fileInfo.setText(mContext.getString(R.string.contains_file));
                    } else {
                        fileInfo.setText(mContext.getString(R.string.contains_files, info.mediaType));
                    }
                } else {
                    fileInfo.setText(ConversionUtils.formatFileSize(mContext, info.fileSize, 1));
                }
            } else if(file.getDeviceType() == DeviceType.REMOTE) {
                fileInfo.setVisibility(View.VISIBLE);
                RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) file.getFile();
                fileInfo.setText(ConversionUtils.formatFileSize(mContext, model.getSize(), 1));
            } else if(file.getDeviceType() == DeviceType.CLOUD) {
                fileInfo.setVisibility(View.VISIBLE);
                LcgFile lcgFile = (LcgFile) file.getFile();
                fileInfo.setText(ConversionUtils.formatFileSize(mContext, lcgFile.getSize(), 1));
            }
        }
    }

    protected void updateFileModifiedTime(TextView fileTime, BaseFileInfo file){
        if(fileTime != null){
            // The modified time is shown as a UTC date string.
            fileTime.setText(ConversionUtils.millisToUTCDate(file.getModifiedTime()));
        }
    }

    /**
     * Toggles one file's selection after a long click. mCheckClickListener must be set, because it
     * is called without a null check.
     */
    private void checkRelayoutClick(BaseFileInfo childImage, CheckBox holderCheckImage, int groupPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return;
        }
        BaseFileGroupChooser chooser = getChooser(group);
        if (chooser.isChoseImage(childImage)) {
            chooser.unChooseImage(childImage);
        } else {
            chooser.chooseImage(childImage);
        }
        updateCheckState(groupPosition, childImage, holderCheckImage);
        mCheckClickListener.onChange();
        notifyDataSetChanged();
    }

    /**
     * Walks every cell of the row. Cells past the end of the group are made INVISIBLE rather than
     * GONE so they keep their share of the width. For example, with 10 files and 4 columns, row 2
     * shows cells 0 and 1 and keeps cells 2 and 3 as blank slots.
     */
    protected void updateChildView(int groupPosition, int childPosition, View convertView) {
        LinearLayout line = (LinearLayout) convertView
                .findViewById(R.id.last_photo_line);
        for (int imagePosition = 0; imagePosition < LatestFileAdapter.COLUMN; imagePosition++) {
            View v = line.getChildAt(imagePosition);
            if (isOutOfImageBounds(groupPosition, childPosition, imagePosition)) {
                v.setVisibility(View.INVISIBLE);
            } else {
                v.setVisibility(View.VISIBLE);
                final BaseFileInfo childImage = getChildImage(groupPosition,
                        childPosition, imagePosition);
                // A slot inside the count but without a file (the file list is null) shows the
                // default photo without a border.
                if (childImage == null) {
                    ImageViewWithBorder img = (ImageViewWithBorder) v.findViewById(R.id.file_icon);
                    if (img != null) {
                        img.setBordered(false);
                        img.setImageResource(R.drawable.default_photo);
                    }
                } else {
                    final LocalViewHolder viewHolder = (LocalViewHolder) v.getTag();
                    // Listeners are set before binding, and the image mask is hidden on every
                    // bind.
                    setListener(groupPosition, childPosition, imagePosition, v, viewHolder, childImage);
                    viewHolder.bindFileInfo(groupPosition, childImage, LatestFileAdapter.COLUMN != 1);
                    viewHolder.imageMaskView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A tap on a locked file does nothing. In selection mode the tap toggles the file and tells
     * mCheckClickListener, which must then be set. Otherwise the tap forwards the group and the
     * file's flat index. The long click always consumes the event, and toggles selection only when
     * the long-click listener returns true.
     */
    protected void setListener(final int groupPosition, final int childPosition, final int imagePosition, View v, final LocalViewHolder viewHolder, BaseFileInfo childImage) {
        if (mTouchListener != null) {
            v.setOnTouchListener(mTouchListener);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLockState(childImage)) {
                    return;
                }
                if (showCheck) {
                    BaseFileInfoGroup group = getGroup(groupPosition);
                    if (group == null) {
                        return;
                    }
                    BaseFileGroupChooser chooser = getChooser(group);
                    if (chooser.isChoseImage(childImage)) {
                        chooser.unChooseImage(childImage);
                    } else {
                        chooser.chooseImage(childImage);
                    }
                    updateCheckState(groupPosition, childImage, viewHolder.checkBox);
                    mCheckClickListener.onChange();
                    notifyDataSetChanged();
                } else {
                    if (onFixImageClickListener != null) {
                        BaseFileInfoGroup group = getGroup(groupPosition);
                        if (group == null) {
                            return;
                        }
                        onFixImageClickListener.onImageClick(group,
                                getImagePosition(childPosition, imagePosition));
                    }
                }
            }
        });
        if (onFixImageLongClickListener != null) {
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (isLockState(childImage)) {
                        return true;
                    }
                    BaseFileInfoGroup group = getGroup(groupPosition);
                    if (group == null) {
                        return true;
                    }
                    boolean ret = onFixImageLongClickListener.onFixImageLongClick(v,
                            group,
                            childImage,
                            getImagePosition(childPosition, imagePosition));
                    if (ret) {
                        checkRelayoutClick(childImage, viewHolder.checkBox, groupPosition);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The key joins app name, group name and type, so a group with app name "A", group name "B"
     * and type 1 maps to "AB1". The same key is passed to the expand listener in showMoreView.
     */
    protected BaseFileGroupChooser getChooser(BaseFileInfoGroup group) {
        String groupId = group.getAppName() + group.getGroupName() + group.getType();
        BaseFileGroupChooser fileChooser = choosers.get(groupId);
        if (fileChooser == null) {
            fileChooser = new BaseFileGroupChooser(group);
            choosers.put(group.getAppName() + group.getGroupName() + group.getType(), fileChooser);
        }
        return fileChooser;
    }

    /**
     * checkImage must not be null. The file is shown checked only when the group exists and its
     * chooser holds the file.
     */
    protected void updateCheckState(int groupPosition, BaseFileInfo childImage,
                                    CheckBox checkImage) {
        BaseFileGroupChooser chooser = null;
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return;
        }
        if (groupPosition >= 0) {
            chooser = getChooser(group);
        }
        boolean found = childImage != null && chooser != null ? chooser
                .isChoseImage(childImage) : false;
        if (found) {
            checkImage.setChecked(true);
        } else {
            checkImage.setChecked(false);
        }
    }

    private void loadImage(FileInfo info, ImageView mImage) {
        Glide.with(mContext)
                .load(info.filePath)
                .placeholder(R.drawable.default_photo)
                .into(mImage);
    }

    /**
     * Sets the selection overlay first, then the video badge.
     */
    protected void initState(int groupPosition, View v, BaseFileInfo childImage) {
        initCheckImage(groupPosition, v, childImage);
        initVideoImg(v, childImage);
    }

    /**
     * Only local files are handled here. A flagged file shows the video sign and its duration,
     * with videoTime in milliseconds divided by 1000 before formatting. Other device types leave
     * both views as they were.
     */
    protected void initVideoImg(View v, BaseFileInfo image) {
        View videoImg = v.findViewById(R.id.video_sign);
        TextView videoTime = (TextView) v.findViewById(R.id.video_time);
        if(image.getDeviceType() == DeviceType.LOCAL){
            FileInfo info = (FileInfo) image.getFile();
            if (info != null && info.flagged) {
                videoImg.setVisibility(View.VISIBLE);
                videoTime.setVisibility(View.VISIBLE);
                try {
                    String textTime = LatestUtils.formatSeconds(info.videoTime / 1000);
                    videoTime.setText(textTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                videoImg.setVisibility(View.GONE);
                videoTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The overlay is shown only in selection mode and for a real file, and the checkbox state is
     * refreshed either way.
     */
    protected void initCheckImage(int groupPosition, View v, BaseFileInfo childImage) {
        CheckBox checkView = (CheckBox) v.findViewById(R.id.item_check_image);
        RelativeLayout checkRelayout = (RelativeLayout) v
                .findViewById(R.id.item_check_relative);
        if (checkRelayout != null) {
            if (childImage != null && showCheck) {
                checkRelayout.setVisibility(View.VISIBLE);
            } else {
                checkRelayout.setVisibility(View.GONE);
            }
        }
        updateCheckState(groupPosition, childImage, checkView);
    }

    /**
     * A cell is out of bounds when its one-based flat position exceeds the count. With 10 files
     * and 4 columns, row 2 cell 2 gives 4*2+2+1 = 11 > 10, so it is out. A missing group counts as
     * out.
     */
    protected boolean isOutOfImageBounds(int groupPosition, int childPosition,
                                       int imagePosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return true;
        }
        int imageCount = group.getFileCount();
        return LatestFileAdapter.COLUMN * childPosition + imagePosition + 1 <= imageCount ? false
                : true;
    }

    /**
     * Shows a "more"/"hide" control only on the row that isFinalRow picks. It requires more than
     * 2*COLUMN files for type 1 groups and more than 10 for type 2. A click flips the group's
     * expand flag and redraws. It then passes the flat list position of the group header, the sum
     * of (rows + 1) over earlier groups: groups of 3 and 2 rows before it give 4 + 3 = 7.
     */
    protected void showMoreView(final int groupPosition, final int childPosition,
                                View convertView) {
        final BaseFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return;
        }
        View moreView = convertView.findViewById(R.id.more_view);
        TextView moreText = (TextView) convertView.findViewById(R.id.more_text);
        ImageView moreImage = (ImageView) convertView.findViewById(R.id.more_image);
        if (isFinalRow(groupPosition, childPosition)) {
            boolean flag = false;
            if (group.getType() == 1) {
                if (getGroup(groupPosition).getFileInfos().size() > LatestFileAdapter.COLUMN * 2) {
                    flag = true;
                }
            } else if (group.getType() == 2) {
                if (getGroup(groupPosition).getFileInfos().size() > 10) {
                    flag = true;
                }
            }
            if (getGroup(groupPosition).getFileInfos() != null && flag) {
                if (getGroup(groupPosition).isExpand()) {
                    moreText.setText(mContext.getString(R.string.more_hide));
                    moreImage.setImageDrawable(mContext.getDrawable(R.drawable.arrow_hide));
                } else {
                    moreText.setText(mContext.getString(R.string.search_more_btn));
                    moreImage.setImageDrawable(mContext.getDrawable(R.drawable.arrow_show));
                }
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean enpand = !group.isExpand();
                        getGroup(groupPosition).setExpand(enpand);
                        notifyDataSetChanged();
                        int position = 0;
                        for (int i = 0; i < groupPosition; ++i) {
                            position += getChildrenCount(i) + 1;
                        }
                        if (mChildExpandChnageListener != null) {
                            mChildExpandChnageListener.childExpand(group.getAppName() + group.getGroupName() + group.getType(), enpand, position);
                        }
                    }
                });
                moreView.setVisibility(View.VISIBLE);
            } else {
                moreView.setVisibility(View.GONE);
            }
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * While collapsed, a type 1 group treats any row from index 1 on as final and a type 2 group
     * any row from index 9 on. While expanded, only the last row counts. Other types never have a
     * final row.
     */
    private boolean isFinalRow(int groupPosition, int childPosition) {
        BaseFileInfoGroup group = getGroup(groupPosition);
        if (group.getType() == 1) {
            if (!group.isExpand()) {
                return childPosition >= 1;
            } else {
                return childPosition == getChildrenCount(groupPosition) - 1;
            }
        } else if (group.getType() == 2) {
            if (!group.isExpand()) {
                return childPosition >= 9;
            } else {
                return childPosition == getChildrenCount(groupPosition) - 1;
            }
        }
        return false;
    }

    /**
     * A null listener is ignored, so the previous one stays in place.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (listener != null) {
            mTouchListener = listener;
        }
    }

    /**
     * Finds a file by identity, not equality, and only inside expanded groups. The counter starts
     * at -1 and gains 1 for each group header and the row count of each expanded group passed
     * over. With 4 columns, a first expanded group of 10 non-matching files brings it to 3, and
     * the next header to 4. File index 5 there gives row 4 + getRowNumber(6) = 6 and cell 5 % 4 =
     * 1. It returns null when no expanded group holds the file.
     */
    public ExpandableListViewLocation getLocationByFileInfo(BaseFileInfo baseFileInfo) {
        Integer currentIndexInListView = -1;
        Integer groupIndex = -1;
        Integer fileInfoIndexInGroup = -1;

        for (int i = 0; i < fileGroups.size(); i++) {
            BaseFileInfoGroup group = fileGroups.get(i);
            List<BaseFileInfo> baseFileInfos = group.getFileInfos();
            currentIndexInListView++;
            if (group.isExpand()) {
                for (int j = 0; j < baseFileInfos.size(); j++) {
                    BaseFileInfo fileInfo = baseFileInfos.get(j);
                    if (baseFileInfo == fileInfo) {
                        groupIndex = i;
                        fileInfoIndexInGroup = j;
                        break;
                    }
                }
                if (groupIndex != -1) {
                    break;
                } else {
                    currentIndexInListView += getRowNumber(group.getFileCount());
                }

            }
        }
        if (groupIndex == -1) {
            return null;
        }
        /**
         *compute rowIndex and indexInRow
         */
        Integer rowIndex = 0;
        // In list mode each file is its own row, so the row is the header position plus the file
        // index plus one.
        if (LatestFileAdapter.COLUMN == 1) {
            rowIndex += (currentIndexInListView + fileInfoIndexInGroup + 1);
        } else {
            rowIndex += (currentIndexInListView + getRowNumber(fileInfoIndexInGroup + 1));
        }
        Integer indexInRow = fileInfoIndexInGroup % LatestFileAdapter.COLUMN;
        ExpandableListViewLocation location = new ExpandableListViewLocation(rowIndex, indexInRow);

        return location;
    }

    /**
     * Rounds up the count of rows needed for the given number of files. For example, 6 files with
     * 4 columns gives 6/4 = 1 plus 1 for the remainder, so 2. In list mode the count is returned
     * as is.
     */
    private Integer getRowNumber(Integer fileInfoIndex) {
        if (LatestFileAdapter.COLUMN == 1) {
            return fileInfoIndex;
        }
        Integer rowNumber = Double.valueOf(Math.floor(fileInfoIndex / LatestFileAdapter.COLUMN)).intValue();
        if (fileInfoIndex % LatestFileAdapter.COLUMN != 0) {
            rowNumber += 1;
        }
        return rowNumber;
    }

    /**
     * The index picks a cell within the row's strip. The cell must exist, because its tag is cast
     * to LocalViewHolder.
     */
    public LocalViewHolder getChildViewHolder(int rowIndex, View convertView) {
        LinearLayout line = (LinearLayout) convertView
                .findViewById(R.id.last_photo_line);
        View v = line.getChildAt(rowIndex);
        return (LocalViewHolder) v.getTag();
    }

    private int dip2px(Context context, int dipVale) {
        float mScale = context.getResources().getDisplayMetrics().density;
        LogUtil.d("jdoedebug", "mScale is " + mScale);
        // Adding 0.5 rounds to the nearest pixel instead of truncating.
        return (int) (dipVale * mScale + 0.5f);
    }

    public void setOnCheckNumberChangeListener(OnCheckNumberChangeListener changedListener) {
        mCheckClickListener = changedListener;
    }

    public void setOnGroupCheckClickListener(OnCheckClickListener listener) {
        mGroupCheckClickListener = listener;
    }

    public void setOnChildExpnadListener(OnChildExpnadChangeListener listener) {
        mChildExpandChnageListener = listener;
    }

    /**
     * Sums choice counts over all groups, creating choosers for groups not yet seen. fileGroups
     * must not be null here.
     */
    public int getSelectedCount() {
        int total = 0;
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) {
                continue;
            }
            total += chooser.getChoiceCount();
        }
        return total;
    }

    /**
     * Returns true for an empty group list, and false as soon as one group is not fully checked.
     */
    public boolean isSelectedAll() {
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) {
                continue;
            }
            if (!chooser.isCheckedAll()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies mode 1 (all) or 0 (none) to every group and redraws once at the end.
     */
    public void setCheckAll(boolean checkAll) {
        if (fileGroups != null) {
            for (int i = 0; i < fileGroups.size(); i++) {
                BaseFileInfoGroup group = fileGroups.get(i);
                BaseFileGroupChooser chooser = getChooser(group);
                chooser.setChooserMode(checkAll ? 1 : 0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Chooses every file whose base id matches the path, ignoring case. It does not redraw.
     */
    public void setCheckFile(String filePath) {
        for (BaseFileInfoGroup group : fileGroups) {
            for (BaseFileInfo fileInfo : group.getFileInfos()) {
                if (fileInfo.getBaseId().equalsIgnoreCase(filePath)) {
                    getChooser(group).chooseImage(fileInfo);
                }
            }
        }
    }

    /**
     * In mode 0 the chooser's explicit list is returned as is. In mode 1 every file id in the
     * group is included except those on the unchoose list, compared without case. For example,
     * with files a, b and c and "B" unchosen, the result is a and c. A mode 1 group with a null
     * unchoose list adds nothing.
     */
    public ArrayList<String> getSelected() {
        ArrayList<String> strings = new ArrayList<>();
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) {
                continue;
            }
            if (chooser.getChoiceMode() == 0) {
                if (chooser.getChoiceFilepaths() != null) {
                    strings.addAll(chooser.getChoiceFilepaths());
                }
            } else if (chooser.getChoiceMode() == 1) {
                List<String> unchooseStrings = chooser.getUnchoiceFilePaths();
                if (unchooseStrings == null) {
                    continue;
                }
                if (group.getFileInfos() != null && group.getFileInfos().size() > 0) {
                    for (BaseFileInfo fileInfo : group.getFileInfos()) {
                        boolean contain = false;
                        for (String path : unchooseStrings) {
                            if (path.equalsIgnoreCase(fileInfo.getBaseId())) {
                                contain = true;
                            }
                        }
                        if (!contain) {
                            strings.add(fileInfo.getBaseId());
                        }
                    }
                }

            }
        }
        return strings;
    }

    /**
     * Returns the file objects themselves, in group and list order, by asking each group's chooser
     * per file.
     */
    public List<BaseFileInfo> getSelectedFileInfo() {
        List<BaseFileInfo> fileInfos = new ArrayList<BaseFileInfo>();
        for (BaseFileInfoGroup group : fileGroups) {
            BaseFileGroupChooser chooser = getChooser(group);
            if (chooser == null) {
                continue;
            }
            if (group.getFileInfos() != null && group.getFileInfos().size() > 0) {
                for (BaseFileInfo info : group.getFileInfos()) {
                    if (chooser.isChoseImage(info)) {
                        fileInfos.add(info);
                    }
                }
            }
        }
        return fileInfos;
    }

    /**
     * Synchronized so concurrent progress callbacks update models one at a time. Local files match
     * by their file URI string, remote files by local file id plus registration id, and cloud
     * files by base id. Progress of 100 or more, or exactly 0, sets IDLE. Other values set
     * UPLOADING for local files and DOWNLOADING otherwise. The walk stops at the first match and
     * does not redraw.
     */
    public synchronized void updateFileTransferProgress(String uuid, String deregId, Double progress) {
        LogUtil.d(TAG, "progress is:" + progress + "uuid is:" + uuid + "regid is:" + deregId);
        if (TextUtils.isEmpty(uuid) || fileGroups == null) {
            return;
        }
        for (int i = 0; i < fileGroups.size(); i++) {
            if (fileGroups.get(i) == null || fileGroups.get(i).getFileInfos() == null || fileGroups.get(i).getFileInfos().size() <= 0) {
                continue;
            }
            List<BaseFileInfo> infos = fileGroups.get(i).getFileInfos();
            for (int j = 0; j < infos.size(); j++) {
                BaseFileInfo file = infos.get(j);
                if (file.getDeviceType() == DeviceType.LOCAL) {
                    FileInfo info = (FileInfo) file.getFile();
                    // Uri.fromFile gives the file-scheme form of the path, which is the form uuid
                    // is compared against.
                    String fileLocalPath = String.valueOf(Uri.fromFile(new File(info.filePath)));
                    if (fileLocalPath.equals(uuid)) {
                        info.setProgress(progress);
                        if (progress >= 100 || progress == 0.00) {
                            info.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            info.setStatus(LcgFile.FileStatus.UPLOADING);
                        }
                        return;
                    }
                } else if (file.getDeviceType() == DeviceType.REMOTE) {
                    RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) file.getFile();
                    if (model.getLocalfileid().equals(uuid) && model.getDeRegId().equals(deregId)) {
                        model.setProgress(progress);
                        if (progress >= 100 || progress == 0.00) {
                            model.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            model.setStatus(LcgFile.FileStatus.DOWNLOADING);
                        }
                        return;
                    }
                }else if (file.getDeviceType() == DeviceType.CLOUD) {
                    LcgFile model = (LcgFile) file.getFile();
                    if (file.getBaseId().equals(uuid)) {
                        model.setProgress(progress);
                        if (progress >= 100 || progress == 0.00) {
                            model.setStatus(LcgFile.FileStatus.IDLE);
                        } else {
                            model.setStatus(LcgFile.FileStatus.DOWNLOADING);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reports only while the fragment is visible to the user, sending "T" for type 1 groups and
     * "F" for all others.
     */
    private void checkReportFile(FileInfo info, FileGroup group) {
        if (info == null || group == null || lastFragment == null || !lastFragment.getUserVisibleHint()) {
            return;
        }
        if (group.getType() == 1) {
            TrackerEx.INSTANCE.pageContentEvent("Rencent", "Rencent_File", String.valueOf(info.id), group.getAppName() + group.getGroupName(), "T", "", null);
        } else {
            TrackerEx.INSTANCE.pageContentEvent("Rencent", "Rencent_File", String.valueOf(info.id), group.getAppName() + group.getGroupName(), "F", "", null);
        }
    }

    private void CheckReportFileGroup(BaseFileInfoGroup group) {
        // The type-and-size summary is computed again for the event, so it must stay non-null
        // between the two calls.
        if (group == null || group.getFileInfos() == null || LatestUtils.getFileGroupFileTypeAndSize(group.getFileInfos()) == null) {
            return;
        }
        if (group.getType() == 1) {
            TrackerEx.INSTANCE.pageContentEventR("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "T", String.valueOf(group.getFileCount()), LatestUtils.getFileGroupFileTypeAndSize(group.getFileInfos()).toString());
        } else {
            TrackerEx.INSTANCE.pageContentEventR("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "F", String.valueOf(group.getFileCount()), LatestUtils.getFileGroupFileTypeAndSize(group.getFileInfos()).toString());
        }
    }

    /**
     * Called after any single-file or group selection change so the host can refresh its selected
     * count.
     */
    public interface OnCheckNumberChangeListener {
        void onChange();
    }

    /**
     * Receives the group key, the new expand state and the header's flat list position.
     */
    public interface OnChildExpnadChangeListener {
        void childExpand(String groupName, boolean expanded, int position);
    }

    public interface OnCheckClickListener {
        void onCheckClick(BaseFileInfoGroup group);
    }

    /**
     * Snapshot of one row. A cell whose index is past the group's count holds null. The array is
     * sized from COLUMN when the row is built.
     */
    private class PhotoRow {
        private BaseFileInfo[] rowImage = new BaseFileInfo[LatestFileAdapter.COLUMN];

        public PhotoRow(BaseFileInfoGroup group, int rowPosition) {
            for (int i = 0; i < LatestFileAdapter.COLUMN; i++) {
                int imagePostion = getImagePosition(rowPosition, i);
                rowImage[i] = getImage(group, imagePostion);
            }
        }
    }

    /**
     * Marks a cell that is being deleted. The same check blocks its click and long click in
     * setListener.
     */
    protected void updateDelLockState(View lockView, BaseFileInfo file) {
        lockView.setVisibility(isLockState(file) ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the same id form used by removeItems and checks for an exact match in the lock list.
     */
    protected boolean isLockState(BaseFileInfo file) {
        if (mDelLockIdStr == null || mDelLockIdStr.isEmpty()) {
            return false;
        }
        String baseId = "";
        if (file.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) file.getFile();
            baseId = model.getLocalfileid() + "," + model.getDeRegId();
        } else {
            baseId = file.getBaseId();
        }
        return mDelLockIdStr.contains(baseId);
    }

    /**
     * Removes every file whose id is in the list and drops those ids from the lock list. It then
     * removes groups left empty, so row counts stay consistent, and redraws. mDelLockIdStr must be
     * non-null whenever a file matches.
     */
    public void removeItems(List<String> items) {
        if (items.isEmpty()) {
            return;
        }
        if (fileGroups != null) {
            Iterator<BaseFileInfoGroup> itGroups = fileGroups.iterator();
            while (itGroups.hasNext()) {
                BaseFileInfoGroup group = itGroups.next();
                Iterator<BaseFileInfo> itFiles = group.getFileInfos().iterator();
                while (itFiles.hasNext()) {
                    BaseFileInfo file = itFiles.next();
                    String baseId = "";
                    if (file.getDeviceType() == DeviceType.REMOTE) {
                        RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) file.getFile();
                        baseId = model.getLocalfileid() + "," + model.getDeRegId();
                    } else {
                        baseId = file.getBaseId();
                    }
                    if (items.contains(baseId)) {
                        itFiles.remove();
                        mDelLockIdStr.removeIf(str -> items.contains(str));
                    }
                }
            }
            fileGroups.removeIf(group -> group.getFileInfos().isEmpty());
            notifyDataSetChanged();
        }
    }

    /**
     * The list is kept by reference, and removeItems later calls removeIf on it, so the caller
     * must pass a mutable list.
     */
    public void notifyLockState(List<String> idStr, Boolean isNotify) {
        mDelLockIdStr = idStr;
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the views of one list item layout by id.
     */
    class FileViewHolder {
        private ImageView fileICon;
        private TextView fileName;
        private TextView fileTime;
        private TextView fileInfo;
        private CheckBox checkBox;
        private LinearLayout fileClickRelayout;

        private FileStatusView fileStatusView;

        public FileViewHolder(View view) {
            fileICon = (ImageView) view.findViewById(R.id.file_icon);
            fileName = (TextView) view.findViewById(R.id.file_name);
            fileTime = (TextView) view.findViewById(R.id.file_modified_time);
            fileInfo = (TextView) view.findViewById(R.id.file_info);
            checkBox = (CheckBox) view.findViewById(R.id.file_checkbox);
            fileClickRelayout = (LinearLayout) view.findViewById(R.id.rootView);
            fileStatusView = view.findViewById(R.id.file_list_status);
        }
    }

    /**
     * Caches the header's name, count and arrow views so reused headers skip repeated lookups.
     */
    private static class GroupViewHolder {
        private TextView appName;
        private TextView tvCount;
        private ImageView groupArrow;

        GroupViewHolder(View view) {
            appName = (TextView) view.findViewById(R.id.app_name);
            tvCount = (TextView) view.findViewById(R.id.tvCount);
            groupArrow = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }

    /**
     * Per-cell view cache stored as the cell's tag. Grid and list items use different ids for the
     * status view.
     */
    public class LocalViewHolder {
        FileInfo file;
        String filePath;
        private RoundProgress mRoundProgress;
        boolean contentChanged = false;
        View llItem;
        public ImageViewWithBorder fileIcon;
        TextView fileName;
        TextView fileComment;
        TextView modifiedTime;
        TextView fileInfo;
        FileStatusView fileStatusView;
        CheckBox checkBox;
        TextView installedStatus;
        ImageView ivVideoTag;
        public View imageMaskView;

        public ImageView ivDirArrow;

        /**
         * isGridView chooses between the grid status view (file_status) and the list status view
         * (file_list_status).
         */
        LocalViewHolder(View convertView, boolean isGridView) {
            llItem = convertView.findViewById(R.id.ll_item);
            fileIcon = (ImageViewWithBorder) convertView.findViewById(R.id.file_icon);
            fileName = (TextView) convertView.findViewById(R.id.file_name);
            fileComment = (TextView) convertView.findViewById(R.id.file_comment);
            modifiedTime = (TextView) convertView.findViewById(R.id.file_modified_time);
            fileInfo = (TextView) convertView.findViewById(R.id.file_info);
            if (isGridView) {
                fileStatusView = (FileStatusView) convertView.findViewById(R.id.file_status);
            } else {
                fileStatusView = (FileStatusView) convertView.findViewById(R.id.file_list_status);
            }
            checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            installedStatus = (TextView) convertView.findViewById(R.id.file_installed_status);
            ivVideoTag = convertView.findViewById(R.id.iv_file_video);
            imageMaskView = convertView.findViewById(R.id.image_mask_view);
            ivDirArrow = convertView.findViewById(R.id.file_list_arrow);
        }

        /**
         * Binds in a fixed order: lock overlay, icon, name, size or time, source, checkbox,
         * transfer status, then video badge. List mode shows the size and modified time. Grid mode
         * hides the time and clears the comment's drawables.
         */
        public void bindFileInfo(int groupPosition, BaseFileInfo fileInfo, boolean isGrid) {
            updateDelLockState(llItem, fileInfo);
            updateFileIcon(fileIcon, fileInfo);
            updateFileName(fileName, fileInfo);
            if (!isGrid) {
                updateFileInfo(this.fileInfo, fileInfo);
                updateFileModifiedTime(modifiedTime, fileInfo);
                modifiedTime.setVisibility(View.VISIBLE);
                this.fileInfo.setVisibility(View.VISIBLE);
            } else {
                fileComment.setCompoundDrawables(null, null, null, null);
                modifiedTime.setVisibility(View.GONE);
                if(fileInfo.getDeviceType() == DeviceType.LOCAL){
                    updateFileInfo(this.fileInfo, fileInfo);
                } else{
                    updateFileInfo(this.fileInfo, fileInfo);
                }
            }
            updateFileSource(fileComment, fileInfo, isGrid);
            updateFileCheckbox(groupPosition, fileInfo, checkBox);
            updateListFileStatus(fileStatusView, fileInfo, ivDirArrow);
            // Local videos are detected by MIME type, so "video/mp4" matches. Remote files count
            // as video when their type value is 2, and cloud files when their file type is VIDEO.
            if(fileInfo.getDeviceType() == DeviceType.LOCAL
                    && ((FileInfo) fileInfo.getFile()).mimeType != null &&
                    Pattern.matches("^video/[A-Za-z0-9-]+",((FileInfo) fileInfo.getFile()).mimeType)){
                ivVideoTag.setVisibility(View.VISIBLE);
            }else if(fileInfo.getDeviceType() == DeviceType.REMOTE){
                Object type = ((RemoteDeviceFileListModel) fileInfo.getFile()).getType();
                if(type != null && (Integer) type== 2){
                    ivVideoTag.setVisibility(View.VISIBLE);
                } else {
                    ivVideoTag.setVisibility(View.GONE);
                }
            }else if(fileInfo.getDeviceType() == DeviceType.CLOUD
                    && ((LcgFile) fileInfo.getFile()).getFileType() == LcgFileType.VIDEO){
                ivVideoTag.setVisibility(View.VISIBLE);
            } else {
                ivVideoTag.setVisibility(View.GONE);
            }
        }
    }
}
