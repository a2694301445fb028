/*
 * Feeds an expandable list of recent files. Each LastFileInfoGroup becomes a group row titled
 * Today, Yesterday or its own name, and each of its FileInfoBucket entries becomes one child row:
 * a grid of up to columnCount image cells or a single file row, as getChildType decides from
 * isImageList. Every file is a BaseFileInfo whose device type (local, remote device or cloud)
 * picks the model it is cast to, and the holders bind thumbnail, name, size, transfer progress and
 * status marks from that model. Selection lives in groupStates, one LastFileSelection per group
 * keyed by name, while a separate id list from setSelectedIds drives row visibility and blocks
 * clicks. Callers set groups with setGroups and then refresh, set listeners and a CloudViewModel
 * before rows are bound, call rebind when the host activity is recreated, and call
 * shutdownExecutor when done.
 */
package app.lastlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.imageview.ShapeableImageView;
import com.lenovo.leos.cloud.lcp.R;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.ImagePre.ImagePosition;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.FileInfoBucket;
import com.syteza.filemanager.absstorage.LastFileInfoGroup;
import com.syteza.filemanager.cloud.model.CloudViewModel;
import com.syteza.filemanager.cloud.view.LastTopContainer;
import com.syteza.filemanager.controller.FileIconResolver;
import com.syteza.filemanager.latest.LastFragment;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.latest.util.LastFileSelection;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.GlideUtils;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ThumbUtils;
import com.syteza.filemanager.utils.ThumbnailKey;
import com.syteza.filemanager.widget.FileStatusView;
import com.syteza.filemanager.widget.ImageViewWithBorder;
import com.syteza.filemanager.widget.progressbar.RoundProgress;

import feature.FeatureFlags;
import loader.TextTagLoader;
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

public class LastUpdateFileAdapter extends BaseExpandableAdapter implements LastTopContainer.SpinnerGroupAdapter {


    /**
     * Called from onSortToggle after the header's show/hide toggle icon has been swapped; it must
     * be set before the header toggle is tapped, as it is called without a null check.
     */
    public interface OnLastHeaderClickListener {
        void onClick();
    }


    public interface OnChildExpandListener {
    }

    /**
     * Called after a single file's selection flips through a tap or long press, so the host can
     * refresh its selected count; it is called without a null check, so it must be set before
     * selection mode is used.
     */
    public interface OnCheckNumberChangeListener {
        void onChanged();
    }

    public interface OnGroupCheckClickListener {
        void onGroupCheckClick(View view, int position, boolean checked);
    }

    /**
     * Receives a tap on a file card outside selection mode, with the group, the bucket index of
     * the row and the column of the tapped cell.
     */
    public interface OnLastFixImageClickListener {
        void onClick(LastFileInfoGroup group, int childPosition, int columnIndex);
    }

    /**
     * Receives a long press on a file card; when it returns true the adapter toggles that file's
     * selection and refreshes the list.
     */
    public interface OnFixLastImageLongClickListener {
        boolean onLongClick(View rootView, LastFileInfoGroup group, BaseFileInfo fileInfoBucket, int childPosition);
    }

    /**
     * Receives a tap on the grid cell that shows the "+N" overflow count; its return value is not
     * read by onChildClick.
     */
    public interface OnMorePicClickListener {
        boolean onClick(LastFileInfoGroup group, int childPosition, int columnIndex);
    }

    /**
     * Cells per grid row, read from an integer resource by initColumnCount; it is also the divisor
     * of itemWidth and the cap on visible cells in bindGridRow.
     */
    protected int columnCount = 1;
    /**
     * Replaced as a whole by setGroups with converted copies; each group holds buckets, and each
     * bucket is one child row of the list.
     */
    protected List<LastFileInfoGroup> groups = new ArrayList<>();
    /**
     * When set, it is attached to every bound child cell by bindChildListeners, in addition to the
     * click listeners.
     */
    protected View.OnTouchListener touchListener;
    /**
     * Top and bottom padding given to each newly inflated file row in getFileChildView; being
     * static, they are shared by every instance of the adapter.
     */
    static int childPaddingTop;
    static int childPaddingBottom;
    /**
     * When true, check boxes show, status views switch to code 2, and taps on file cards toggle
     * selection instead of opening the file.
     */
    private Boolean selectionMode = false;
    /**
     * One selection state per group, keyed by app name, group name and type joined as a string, so
     * a selection survives setGroups replacing the group objects; getGroupState fills it lazily.
     */
    private Map<String, LastFileSelection> groupStates = new HashMap<>();
    /**
     * Ids are base ids, or "localfileid,deRegId" for remote files; the list is stored by reference
     * in setSelectedIds, and removeItems removes ids from it in place.
     */
    private List<String> selectedIds;

    private OnLastFixImageClickListener fixImageClickListener;

    /**
     * Three-thread pool that loads APK icons off the main thread; once shutdownExecutor has run,
     * bindThumbnail no longer starts APK icon loads.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper so results computed on the executor are applied to views on the UI
     * thread.
     */
    private Handler mainHandler;
    /**
     * Maps each thumbnail view to the file object it was last bound to; applyThumbnailAsync sets
     * its icon only while the view still maps to the same object, so a recycled view never
     * receives an icon for an earlier file. Weak keys let discarded views be collected.
     */
    private final Map<ImageView, Object> boundThumbnails = new WeakHashMap<>();


    /**
     * Pixel width and height of each square grid cell, computed once in the constructor from the
     * screen width.
     */
    private int itemWidth;
    private int itemSpacing; // item之间的间距

    private OnCheckNumberChangeListener checkNumberListener;

    private OnFixLastImageLongClickListener fixImageLongClickListener;
    private OnMorePicClickListener morePicClickListener;
    private OnGroupCheckClickListener groupCheckListener;

    /**
     * Host page; the header reads its showRecent flag and storage name text, and its popup is
     * opened from the header's select layout.
     */
    private LastFragment fragment;

    /**
     * Header views are captured in initHeader and stay null until createHeaderView has run.
     */
    private TextView headerTitle;
    private ImageView headerImage;
    private ImageView showDataToggle;
    private View headerView;

    private OnLastHeaderClickListener lastHeaderClickListener;

    /**
     * Must be set before any cloud file is bound, as updateProgress and updateStatusView call
     * isCloudFile on it without a null check.
     */
    private CloudViewModel cloudViewModel;

    /**
     * Holds the title, count and arrow views of a group row; the same holder is also the tag of
     * the list header so bindHeaderView can rebind it.
     */
    protected static class GroupHolder {
        private TextView titleText;
        private TextView countText;
        private ImageView expandIcon;
        private LastFileInfoGroup group;

        public GroupHolder(View rootView) {
            titleText = rootView.findViewById(R.id.last_group_title);
            countText = rootView.findViewById(R.id.last_group_count);
            expandIcon = rootView.findViewById(R.id.iv_expand);
        }
    }

    /**
     * The object getChild returns; it resolves its bucket once at construction, so each getChild
     * call builds a fresh wrapper over the group's current buckets.
     */
    private class ChildWrapper {
        private FileInfoBucket bucket;

        public ChildWrapper(LastFileInfoGroup group, int childPosition) {
            // 获取文件列表
            bucket = getChildFiles(group, childPosition);
        }
    }

    /**
     * Returns null for a null group, an index past the last row, or a group without a bucket list;
     * for example getFileCount 3 and childPosition 3 gives null because 3 - 1 < 3.
     */
    private FileInfoBucket getChildFiles(LastFileInfoGroup group, int childPosition) {
        if (group == null) {
            return null;
        }
        if (group.getFileCount() - 1 < childPosition) {
            return null;
        }

        List<FileInfoBucket> fileInfoBuckets = group.getFileInfos();
        if (fileInfoBuckets == null) {
            return null;
        }

        return group.getFileInfos().get(childPosition);
    }

    /**
     * Views of one single-file list row; getFileChildView creates a new holder on every bind, even
     * for a recycled view.
     */
    public class FileItemHolder {
        View rootView;
        CheckBox checkBox;
        public ImageViewWithBorder thumbnail;
        ImageView videoIcon;
        ImageView trailingIcon;
        TextView nameText;
        TextView dateText;
        TextView sizeText;
        ImageView cloudIcon;
        TextView extraText;
        RoundProgress progressBar;
        TextView pathText;
        LinearLayout contentLayout;
        public View footer;

        FileStatusView statusView;

        FileItemHolder(View rootView) {
            // rootView is the inner ll_item view, whose visibility updateSelectedMark sets from
            // the selected-id list; the padding below goes on the outer view passed in.
            this.rootView = rootView.findViewById(R.id.ll_item);
            thumbnail = (ImageViewWithBorder) rootView.findViewById(R.id.item_thumbnail);
            statusView = (FileStatusView) rootView.findViewById(R.id.file_list_status);
            checkBox = (CheckBox) rootView.findViewById(R.id.item_checkbox);
            videoIcon = (ImageView) rootView.findViewById(R.id.item_video_mark);
            trailingIcon = (ImageView) rootView.findViewById(R.id.item_trailing_icon);
            this.contentLayout = (LinearLayout) rootView.findViewById(R.id.item_content_layout);
            progressBar = rootView.findViewById(R.id.progress_bar);
            this.footer = rootView.findViewById(R.id.last_download_more);
            // getItemBottomPadding returns 0 here, so the bottom padding is zero unless a subclass
            // overrides it.
            rootView.setPadding(0, 0, 0, getItemBottomPadding());

            nameText = (TextView) rootView.findViewById(R.id.item_name);
            pathText = (TextView) rootView.findViewById(R.id.item_path);
            dateText = (TextView) rootView.findViewById(R.id.item_date);
            sizeText = (TextView) rootView.findViewById(R.id.item_size);
            cloudIcon = (ImageView) rootView.findViewById(R.id.item_os_icon);
            extraText = (TextView) rootView.findViewById(R.id.item_extra_info);
        }

        /**
         * The selection mark and thumbnail are bound first; the detail branch then hides the date,
         * adds top padding and, for local files, hides the trailing icon, and the shared tail
         * binds check box, date, path, progress, status and video mark. bindSingleChild passes
         * showDetail false.
         */
        protected void bind(int groupPosition, BaseFileInfo fileInfo, boolean showDetail) {
            updateSelectedMark(rootView, fileInfo);
            bindThumbnail(thumbnail, fileInfo);
            bindName(nameText, fileInfo, showDetail);
            if (showDetail) {

                // Clears any compound drawables a recycled view left on the path text before the
                // detail layout is used.
                pathText.setCompoundDrawables(null, null, null, null);
                if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                    if (trailingIcon != null) {
                        trailingIcon.setVisibility(View.GONE);
                    }
                    bindSize(sizeText, fileInfo);
                } else {
                    bindSize(sizeText, fileInfo);
                }
                dateText.setVisibility(View.GONE);
                applyLayoutPadding(contentLayout);
            } else {
                bindSize(sizeText, fileInfo);
            }
            bindCheckBox(groupPosition, fileInfo, checkBox);
            // bindDate still sets the date text in detail mode, although the date view was hidden
            // just above.
            bindDate(dateText, fileInfo);
            bindPath(pathText, fileInfo, showDetail);

            // The progress ring and trailing icon are handled first, then the status view, which
            // receives cloudIcon as the view it shows only for folders.
            updateProgress(progressBar, trailingIcon, fileInfo);
            updateStatusView(statusView, fileInfo, cloudIcon);
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                // Local files carry a FileInfo; the video mark shows when the MIME type fully
                // matches video/ plus letters and digits, such as "video/mp4", or FileUtils
                // recognises the path; "video/x-matroska" fails the pattern because of its hyphen
                // and falls back to the path check.
                FileInfo info = (FileInfo) fileInfo.getFile();
                String mimetype = info.mimeType;
                if ((mimetype != null && Pattern.matches("^video/[A-Za-z0-9]+", mimetype)) || FileUtils.isVideoFile(info.filePath)) {
                    videoIcon.setVisibility(View.VISIBLE);


                } else {
                    videoIcon.setVisibility(View.GONE);
                }
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                // Remote files mark type 2 as video; with a null type the mark keeps whatever
                // visibility the recycled view had.
                RemoteDeviceFileListModel info = (RemoteDeviceFileListModel) fileInfo.getFile();
                Integer type = info.getType();

                if (type != null) {
                    if (type == 2) {
                        videoIcon.setVisibility(View.VISIBLE);


                    } else {
                        videoIcon.setVisibility(View.GONE);
                    }
                }

            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                // Cloud files are LcgFile models and use their own file type enum for the video
                // mark.
                LcgFile info = (LcgFile)fileInfo.getFile();
                if(info.getFileType() == LcgFileType.VIDEO){
                    videoIcon.setVisibility(View.VISIBLE);
                }else{
                    videoIcon.setVisibility(View.GONE);
                }

            } else {
                videoIcon.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Views of one grid cell; getImageChildView inflates each cell once and stores this holder as
     * the cell's tag.
     */
    public class ImageItemHolder {
        View rootView;
        LinearLayout contentLayout;
        public ShapeableImageView thumbnail;
        public ImageView overlay;
        public TextView countText;
        public View footer;
        FileStatusView statusView;
        CheckBox checkBox;

        /**
         * bindGridRow shows the left-side marks on the first cell and the right-side marks on the
         * last filled cell, and both sides when the row has a single file.
         */
        ImageView leftTopMark;
        ImageView rightTopMark;
        ImageView rightBottomMark;
        ImageView leftBottomMark;

        View extraView;
        ImageView statusIcon;

        /**
         * Every lookup is made on the cell view passed in; rootView keeps only the inner ll_item
         * view for the selection mark.
         */
        ImageItemHolder(View rootView) {
            this.rootView = rootView.findViewById(R.id.ll_item);
            this.thumbnail = rootView.findViewById(R.id.item_thumbnail);
            this.countText = (TextView) rootView.findViewById(R.id.item_img_more);
            this.overlay = rootView.findViewById(R.id.item_img_overlay);
            this.statusView = (FileStatusView) rootView.findViewById(R.id.file_status);
            this.checkBox = (CheckBox) rootView.findViewById(R.id.item_checkbox);
            this.contentLayout = (LinearLayout) rootView.findViewById(R.id.item_content_layout);
            this.footer = rootView.findViewById(R.id.last_download_more);

            leftTopMark = rootView.findViewById(R.id.last_left_top_frame);
            rightTopMark = rootView.findViewById(R.id.last_right_top_frame);
            leftBottomMark = rootView.findViewById(R.id.top_left_cover);
            rightBottomMark = rootView.findViewById(R.id.top_right_cover);

            this.extraView = rootView.findViewById(R.id.extra_view);
            this.statusIcon = (ImageView) rootView.findViewById(R.id.item_os_icon);

            rootView.setPadding(0, 0, 0, getItemBottomPadding());
        }

        /**
         * Grid cells get only the selection mark, thumbnail, check box and status; no name, size
         * or date is bound. bindGridRow always passes showDetail true, which adds the top padding.
         */
        protected void bind(int groupPosition, BaseFileInfo fileInfo, boolean showDetail) {
            updateSelectedMark(rootView, fileInfo);
            loadThumbnail(this.thumbnail, fileInfo);
            if (showDetail) {
                applyLayoutPadding(contentLayout);
            }
            bindCheckBox(groupPosition, fileInfo, this.checkBox);
            // statusIcon is handed to updateStatusView as the view shown only for folders.
            updateStatusView(statusView, fileInfo, statusIcon);
        }
    }

    /**
     * Hook for subclasses; both holders apply this value as the bottom padding of every new row.
     */
    protected int getItemBottomPadding() {
        return 0;
    }

    /**
     * index is the column within a grid row; the view must be a row built by getImageChildView,
     * whose cells carry an ImageItemHolder tag, or the cast fails.
     */
    public ImageItemHolder getItemHolder(int index, View view) {
        LinearLayout imageViews = (LinearLayout) view.findViewById(R.id.linearLayout_image);
        View rootView = imageViews.getChildAt(index);
        return (ImageItemHolder) rootView.getTag();
    }

    /**
     * Used by removeItems to drop groups whose last bucket was removed.
     */
    private static boolean isGroupEmpty(LastFileInfoGroup group) {
        return group.getFileInfos().isEmpty();
    }

    private static void onHeaderNoop(View view) {
    }

    /**
     * Both branches notify the listener; only the new icon differs, chosen before the listener
     * runs: showRecent true switches to the hidden icon, false to the shown icon.
     */
    private void onSortToggle(View view) {
        if (fragment.showRecent) {
            showDataToggle.setImageResource(R.drawable.recent_toggle_hidden_icon);
            lastHeaderClickListener.onClick();
        } else {
            showDataToggle.setImageResource(R.drawable.recent_toggle_shown_icon);
            lastHeaderClickListener.onClick();
        }

    }

    public ImageView getShowDataToggle() {
        return showDataToggle;
    }

    public ImageView getHeaderImage() {
        return headerImage;
    }

    public TextView getHeaderTitle() {
        return headerTitle;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Does nothing until initHeader has captured the toggle view.
     */
    public void setShowDataToggleVisible(boolean val) {
        if (showDataToggle != null) {
            showDataToggle.setVisibility(val ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the storage popup anchored on the tapped view and hands over the header title and
     * arrow so the page can update them.
     */
    private void onOverflowClick(View view) {
        fragment.showStoragePopup(view, headerTitle, headerImage);
    }

    /**
     * Helper for the removeIf in removeItems, testing whether an id is in the removal list.
     */
    private static boolean containsId(List<String> selectedIds, String baseId) {

        return selectedIds.contains(baseId);
    }


    /**
     * Walks every item of every bucket, removing those whose id is in listFileIds, then drops
     * emptied buckets and emptied groups and refreshes. An empty list returns at once without a
     * refresh. For example ids ["a"] with a group holding only bucket [a] remove the item, then
     * the bucket, then the group.
     */
    public void removeItems(List<String> listFileIds) {
        if (listFileIds.isEmpty()) {
            return;
        }

        // Reassigned for every item; remote files build "localfileid,deRegId" the same way
        // isItemSelected does, so both sides compare the same form.
        String baseId = "";
        if (groups != null) {
            for (LastFileInfoGroup fileInfoGroup : groups) {
                Iterator<FileInfoBucket> iterator = fileInfoGroup.getFileInfos().iterator();
                while (iterator.hasNext()) {
                    FileInfoBucket infoBucket = iterator.next();
                    Iterator<BaseFileInfo> bucketIterator = infoBucket.getItems().iterator();
                    while (bucketIterator.hasNext()) {
                        BaseFileInfo fileInfo = bucketIterator.next();

                        if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                            RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) fileInfo.getFile();
                            baseId = model.getLocalfileid() + "," + model.getDeRegId();
                        } else {
                            baseId = fileInfo.getBaseId();
                        }

                        if (listFileIds.contains(baseId)) {
                            // Removing through the iterators lets the loops delete items and
                            // buckets while walking the lists.
                            bucketIterator.remove();
                            // Drops every id in listFileIds from the selected-id list, which must
                            // be non-null once any item matches.
                            selectedIds.removeIf(s -> containsId(listFileIds, s));
                        }
                    }
                    // A bucket left empty is removed so no blank row is drawn.
                    if (infoBucket.getItems().size() == 0) {
                        iterator.remove();
                    }
                }
            }

            groups.removeIf(group -> isGroupEmpty(group));
            notifyDataSetChanged();
        }
    }


    /**
     * Sets each group's selection state to mode 0, the only mode from which getSelectedIds
     * collects stored ids, then refreshes.
     */
    public void resetAllChecks(boolean includeShortcuts) {
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                LastFileSelection state = getGroupState(groups.get(i));
                state.setMode(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Compares case-insensitively against the local file path, the cloud path, or the remote getId
     * value, and selects every match; it neither refreshes the list nor calls the count listener,
     * so the caller must do both.
     */
    public void selectFileById(String baseId) {
        for (LastFileInfoGroup group : groups) {
            Iterator<FileInfoBucket> iterator = group.getFileInfos().iterator();
            while (iterator.hasNext()) {
                FileInfoBucket infoBucket = iterator.next();
                Iterator<BaseFileInfo> bucketIterator = infoBucket.getItems().iterator();
                while (bucketIterator.hasNext()) {
                    BaseFileInfo fileInfo = bucketIterator.next();
                    if (fileInfo.getDeviceType() == DeviceType.LOCAL && ((FileInfo) fileInfo.getFile()).filePath.equalsIgnoreCase(baseId)) {
                        getGroupState(group).select(fileInfo);
                    } else if (fileInfo.getDeviceType() == DeviceType.CLOUD && ((LcgFile) fileInfo.getFile()).getPath().equalsIgnoreCase(baseId)) {
                        getGroupState(group).select(fileInfo);

                    } else if (fileInfo.getDeviceType() == DeviceType.REMOTE && ((RemoteDeviceFileListModel) fileInfo.getFile()).getId().equalsIgnoreCase(baseId)) {
                        getGroupState(group).select(fileInfo);

                    }
                }
            }
        }

    }


    public void setCloudViewModel(CloudViewModel model) {
        cloudViewModel = model;
    }


    /**
     * The context must be a MainActivity, as it is cast to read the display size. Worked example:
     * width 1080, page padding 16 (32 in all), spacing 8 and 4 columns give (1080 - 32 - 24) / 4 =
     * 256 pixel cells.
     */
    public LastUpdateFileAdapter(Context context, LastFragment lastFragment) {
        super(context);

        fragment = lastFragment;

        // Runs before the width math, which divides by columnCount.
        initColumnCount(context, fragment);

        // Each adapter owns its own pool; shutdownExecutor must be called when the adapter is no
        // longer used so its threads end.
        executor = Executors.newFixedThreadPool(3);
        mainHandler = new Handler(Looper.getMainLooper());

        itemSpacing = context.getResources().getDimensionPixelSize(com.syteza.filemanager.R.dimen.grid_item_spacing);

        DisplayMetrics metrics = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // On tablets the left pane width is taken off first, so cells fit the content area beside
        // it.
        if (DeviceInfoUtils.isPadDevice(context)) {
            screenWidth = screenWidth - MainActivity.leftPaneWidth;
        }
        int paddingTotal = this.context.getResources().getDimensionPixelOffset(com.syteza.filemanager.R.dimen.page_padding) * 2;
        int totalSpacing = itemSpacing * (columnCount - 1);

        // Integer division drops any remainder; 1025 pixels of space over 4 columns still gives
        // 256.
        itemWidth = (screenWidth - paddingTotal - totalSpacing) / columnCount;
    }

    /**
     * Sets columnCount from resources and returns it; itemWidth is computed only in the
     * constructor, so calling this later does not resize cells.
     */
    public int initColumnCount(Context context, Fragment fragment) {
        return columnCount = context.getResources().getInteger(com.syteza.filemanager.R.integer.last_update_list_column_number);
    }


    /**
     * shutdownNow interrupts running APK icon loads and discards queued ones; later calls do
     * nothing once the pool is shut down.
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    /**
     * Shows the ring only while a file waits for or is in a transfer: local files read getScore
     * and only count uploads, while cloud and remote files read getProgress for uploads and
     * downloads, each with its own middle icon.
     */
    private void updateProgress(RoundProgress roundProgress, ImageView trailingIcon, BaseFileInfo fileInfo) {

        if (roundProgress == null) {
            return;
        }

        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo localFileInfo = (FileInfo) fileInfo.getFile();

            // Local rows always hide the trailing icon, folders included.
            if (trailingIcon != null) {
                trailingIcon.setVisibility(View.GONE);
            }

            // Folders return before the ring is touched.
            if (localFileInfo.isDir) {
                return;
            }

            if (localFileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP || localFileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {

                roundProgress.setVisibility(View.VISIBLE);
                roundProgress.setMidDrawable(R.drawable.transfer_progress_upload_icon);
                roundProgress.setProgress(localFileInfo.getScore());
            } else {
                roundProgress.setVisibility(View.GONE);
            }
        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile cloudFileInfo = (LcgFile) fileInfo.getFile();
            // Cloud and remote rows show the trailing icon first; it is hidden again below only
            // for idle files that the model says are already present.
            if (trailingIcon != null) {
                trailingIcon.setVisibility(View.VISIBLE);
            }
            if (cloudFileInfo.isDirectory()) {
                return;
            }

            if (cloudFileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP || cloudFileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                roundProgress.setVisibility(View.VISIBLE);
                roundProgress.setMidDrawable(R.drawable.transfer_progress_upload_icon);
                roundProgress.setProgress(cloudFileInfo.getProgress());
            } else if (cloudFileInfo.getStatus() == LcgFile.FileStatus.WAIT_DOWN || cloudFileInfo.getStatus() == LcgFile.FileStatus.DOWNLOADING) {
                roundProgress.setVisibility(View.VISIBLE);
                roundProgress.setMidDrawable(R.drawable.transfer_progress_download_icon);
                roundProgress.setProgress(cloudFileInfo.getProgress());
            } else {
                // isCloudFile true hides the trailing icon of a cloud file that is not
                // transferring.
                if (cloudViewModel.isCloudFile(cloudFileInfo)) {
                    if (trailingIcon != null) {
                        trailingIcon.setVisibility(View.GONE);
                    }
                }
                roundProgress.setVisibility(View.GONE);
            }

        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel cloudFileInfo = (RemoteDeviceFileListModel) fileInfo.getFile();
            if (trailingIcon != null) {
                trailingIcon.setVisibility(View.VISIBLE);
            }

            if (cloudFileInfo.isDir()) {
                return;
            }


            if (cloudFileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP || cloudFileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                roundProgress.setVisibility(View.VISIBLE);
                roundProgress.setMidDrawable(R.drawable.transfer_progress_upload_icon);
                roundProgress.setProgress(cloudFileInfo.getProgress());
            } else if (cloudFileInfo.getStatus() == LcgFile.FileStatus.WAIT_DOWN || cloudFileInfo.getStatus() == LcgFile.FileStatus.DOWNLOADING) {
                roundProgress.setVisibility(View.VISIBLE);
                roundProgress.setMidDrawable(R.drawable.transfer_progress_download_icon);
                roundProgress.setProgress(cloudFileInfo.getProgress());
            } else {
                // A non-empty local path from RemoteTaskUtil for this device, file id, name, size
                // and modified time hides the trailing icon.
                String status = RemoteTaskUtil.INSTANCE.getLocalPath(cloudFileInfo.getDeRegId(), cloudFileInfo.getLocalfileid(), cloudFileInfo.getName(), cloudFileInfo.getSize(), cloudFileInfo.getModifyTime());

                if (!TextUtils.isEmpty(status)) {
                    if (trailingIcon != null) {
                        trailingIcon.setVisibility(View.GONE);
                    }
                }
                roundProgress.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Maps each file's transfer state to a FileStatusView code: waiting upload 0, waiting download
     * 1, uploading 3, downloading 4, idle -1, and on-server or any other state 5 for remote and
     * cloud files; local files use -1 for everything but the two upload states. In selection mode
     * the code is 2.
     */
    private void updateStatusView(FileStatusView statusView, BaseFileInfo fileInfo, ImageView extView) {
        if (statusView != null) {
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo localFileInfo = (FileInfo) fileInfo.getFile();
                statusView.setCloudVisible(false);
                // Local rows in selection mode hide both the status view and the folder view;
                // other device types keep the status view's visibility.
                if (this.selectionMode) {
                    if (extView != null) {
                        extView.setVisibility(View.GONE);
                    }
                    statusView.setVisibility(View.GONE);
                    statusView.setFileStatus(2);
                } else {
                    statusView.setVisibility(View.VISIBLE);
                    // A local folder shows the folder view and returns before any status code is
                    // set.
                    if (localFileInfo.isDir) {
                        if (extView != null) {
                            extView.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    if (extView != null) {
                        extView.setVisibility(View.GONE);
                    }
                    if (localFileInfo.getStatus() == LcgFile.FileStatus.WAIT_UP) {
                        statusView.setFileStatus(0);
                    } else if (localFileInfo.getStatus() == LcgFile.FileStatus.UPLOADING) {
                        statusView.setFileStatus(3);
                    } else {
                        statusView.setFileStatus(-1);
                    }
                    if (statusView.getProgressView() != null) {
                        // The status view's own progress ring mirrors the local score.
                        statusView.getProgressView().setProgress(localFileInfo.getScore());
                    }
                }
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) fileInfo.getFile();
                // An empty local path from RemoteTaskUtil shows the cloud mark on a remote file; a
                // non-empty one hides it.
                String status = RemoteTaskUtil.INSTANCE.getLocalPath(remoteFile.getDeRegId(), remoteFile.getLocalfileid(), remoteFile.getName(), remoteFile.getSize(), remoteFile.getModifyTime());
                if (TextUtils.isEmpty(status)) {
                    statusView.setCloudVisible(true);
                } else {
                    statusView.setCloudVisible(false);
                }

                // Remote rows in selection mode set code 2 but leave the folder view as it was.
                if (this.selectionMode) {
                    statusView.setFileStatus(2);
                } else {
                    if (remoteFile.isDir()) {
                        if (extView != null) {
                            extView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (extView != null) {
                            extView.setVisibility(View.GONE);
                        }

                        // Remote progress can be null, so it is checked before being passed on.
                        if (remoteFile.getProgress() != null && statusView.getProgressView() != null) {
                            statusView.getProgressView().setProgress(remoteFile.getProgress());
                        }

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
            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                LcgFile cloudFileInfo = (LcgFile) fileInfo.getFile();
                // Cloud files show the cloud mark only when isCloudFile returns false.
                if (cloudViewModel.isCloudFile(cloudFileInfo)) {
                    statusView.setCloudVisible(false);
                } else {
                    statusView.setCloudVisible(true);
                }

                if (this.selectionMode) {
                    if (extView != null) {
                        extView.setVisibility(View.GONE);
                    }
                    statusView.setFileStatus(2);
                } else {
                    if (cloudFileInfo.isDirectory()) {
                        if (extView != null) {
                            extView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (extView != null) {
                            extView.setVisibility(View.GONE);
                        }

                        if (statusView.getProgressView() != null) {
                            statusView.getProgressView().setProgress(cloudFileInfo.getProgress());
                        }

                        switch (cloudFileInfo.getStatus()) {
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


    }

    /**
     * Returns false for a null or empty list; otherwise builds the file's id and looks it up, for
     * example "7,r1" for a remote file with localfileid "7" and deRegId "r1".
     */
    protected boolean isItemSelected(BaseFileInfo fileInfo) {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }

        String baseId;
        if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel item = (RemoteDeviceFileListModel) fileInfo.getFile();
            baseId = item.getLocalfileid() + "," + item.getDeRegId();
        } else {
            baseId = fileInfo.getBaseId();
        }

        return selectedIds.contains(baseId);
    }

    /**
     * Returns the bucket index plus the column; row 1, column 3 gives 4.
     */
    private int computeFileIndex(int imgCols, int childPosition, int childContentPos) {
        return childPosition + childContentPos;
    }

    /**
     * A null drawable, such as an APK whose icon could not be read, falls back to the default file
     * icon.
     */
    private static void applyDrawable(Drawable defaultDrawable, ImageViewWithBorder thumbnail) {

        if (defaultDrawable != null) {
            thumbnail.setImageDrawable(defaultDrawable);
        } else {
            thumbnail.setImageResource(R.drawable.file_icon_default_fallback);
        }

    }

    /**
     * Runs on an executor thread: the icon is read there, and only the view update is posted to
     * the main thread, where the identity check skips views rebound to another file meanwhile.
     */
    private void applyThumbnailAsync(FileInfo fileInfo, ImageViewWithBorder thumbnail) {

        Drawable defaultDrawable = ThumbUtils.getApkIcon(context, fileInfo.filePath);
        mainHandler.post(() -> {
            if (boundThumbnails.get(thumbnail) == fileInfo) {
                applyDrawable(defaultDrawable, thumbnail);
            }
        });
    }

    /**
     * Files in the selected-id list and missing groups consume the press without action; otherwise
     * the listener decides, and on true the selection flips. Returning true in every case consumes
     * the long press.
     */
    private boolean onChildLongClick(BaseFileInfo fileInfoBucket, int groupPosition, int childPosition, int childContentPos, CheckBox checkBox, View v) {
        if (isItemSelected(fileInfoBucket)) {
            return true;
        }
        LastFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return true;
        }

        int index = computeFileIndex(1, childPosition, childContentPos);

        boolean result = fixImageLongClickListener.onLongClick(v, group, fileInfoBucket, index);
        if (result) {
            toggleSelection(fileInfoBucket, checkBox, groupPosition);
        }
        return true;
    }

    /**
     * Flips the file's state in its group, updates the box at once, notifies the count listener,
     * then refreshes every row.
     */
    private void toggleSelection(BaseFileInfo fileInfo, CheckBox checkBox, int groupPosition) {
        LastFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return;
        }

        LastFileSelection selection = getGroupState(group);
        if (selection.isSelected(fileInfo)) {
            selection.deselect(fileInfo);
        } else {
            selection.select(fileInfo);
        }
        updateItemCheck(groupPosition, fileInfo, checkBox);
        checkNumberListener.onChanged();
        notifyDataSetChanged();
    }

    /**
     * Files in the selected-id list ignore taps. In selection mode only file cards toggle, and the
     * "+N" cell does nothing; outside it, nothing happens unless fixImageClickListener is set, and
     * then file cards go to it and the "+N" cell goes to morePicClickListener.
     */
    private void onChildClick(BaseFileInfo fileInfo, boolean isFileCard, int groupPosition, CheckBox checkBox, int childPosition, int columnIndex, View v) {
        if (isItemSelected(fileInfo)) {
            return;
        }
        if (this.selectionMode) {
            if (isFileCard) {
                LastFileInfoGroup group = getGroup(groupPosition);
                if (group == null) {
                    return;
                }

                LastFileSelection selection = getGroupState(group);

                if (selection.isSelected(fileInfo)) {
                    selection.deselect(fileInfo);
                } else {
                    selection.select(fileInfo);
                }
                updateItemCheck(groupPosition, fileInfo, checkBox);
                checkNumberListener.onChanged();
                notifyDataSetChanged();
            }
        } else {
            if (fixImageClickListener != null) {
                LastFileInfoGroup group = getGroup(groupPosition);
                if (group == null) {
                    return;
                }
                if (isFileCard) {
                    fixImageClickListener.onClick(group, childPosition, columnIndex);
                } else {
                    morePicClickListener.onClick(group, childPosition, columnIndex);
                }
            }
        }
    }

    /**
     * Listeners capture positions and the file at bind time, so each bind of a recycled view must
     * set them again; overflow cells get only the click listener.
     */
    protected void bindChildListeners(int groupPosition, int childPosition, int childContentPos, View v, CheckBox checkBox, BaseFileInfo fileInfoBucket, int columnIndex, boolean isFileCard) {

        if (touchListener != null) {
            v.setOnTouchListener(touchListener);
        }

        v.setOnClickListener(view -> {
            onChildClick(fileInfoBucket, isFileCard, groupPosition, checkBox, childPosition, columnIndex, view);
        });

        if (!isFileCard) {
            return;
        }

        if (fixImageLongClickListener != null) {
            v.setOnLongClickListener(view -> {
                return onChildLongClick(fileInfoBucket, groupPosition, childPosition, childContentPos, checkBox, view);
            });
        }
    }

    /**
     * Binds one grid row cell by cell. With 4 columns and 6 files, cells 0 to 3 show, cell 0 gets
     * the left marks, and cell 3, the last column, gets the right marks plus a "+3" overlay. With
     * 2 files, cell 1 gets the right marks and cells 2 and 3 turn invisible.
     */
    private void bindGridRow(int groupPosition, int childPosition, View v) {
        LinearLayout imageViews = (LinearLayout) v.findViewById(R.id.linearLayout_image);
        if (this.getGroup(groupPosition) == null) {
            AppLogger.error("LastUpdateFileAdapter", "updateGridChildView getGroup(groupPosition) is null");
            return;
        }
        // childCount is the number of files in this row's bucket, which can exceed the columns
        // shown.
        int childCount = this.getGroup(groupPosition).getFileInfos().get(childPosition).getItems().size();
        for (int i = 0; i < columnCount; i++) {
            View imageView = imageViews.getChildAt(i);

            // INVISIBLE keeps an empty cell's width so filled cells keep their positions.
            if (!isEmptySlot(groupPosition, childPosition, i)) {
                imageView.setVisibility(View.VISIBLE);

                // The same bucket is looked up for every column of the row.
                FileInfoBucket fileInfo = getChildWrapperFiles(groupPosition, childPosition);

                if (fileInfo != null && fileInfo.getItems() != null) {
                    ImageItemHolder holder = (ImageItemHolder) imageView.getTag();

                    // The value from isOnScroll is replaced in each branch below before it is
                    // used.
                    boolean isFileCard = isOnScroll();
                    holder.bind(groupPosition, fileInfo.getItems().get(i), true);
                    if (i == 0) {
                        holder.leftBottomMark.setVisibility(View.VISIBLE);
                        holder.leftTopMark.setVisibility(View.VISIBLE);

                        // A single-file row gets the right marks on its first cell too, closing
                        // both sides.
                        if (childCount == 1) {
                            holder.rightBottomMark.setVisibility(View.VISIBLE);
                            holder.rightTopMark.setVisibility(View.VISIBLE);
                        } else {
                            holder.rightBottomMark.setVisibility(View.GONE);
                            holder.rightTopMark.setVisibility(View.GONE);
                        }
                        isFileCard = true;
                    } else if (i == columnCount - 1 || i == childCount - 1) {
                        holder.leftBottomMark.setVisibility(View.GONE);
                        holder.leftTopMark.setVisibility(View.GONE);
                        holder.rightBottomMark.setVisibility(View.VISIBLE);
                        holder.rightTopMark.setVisibility(View.VISIBLE);

                        // the last cell of an overflowing row shows how many more files there are
                        if (childCount > columnCount) {
                            isFileCard = false;
                            holder.countText.setVisibility(View.VISIBLE);
                            // The count includes the file under the overlay: 6 files in 4 columns
                            // show "+3".
                            holder.countText.setText("+" + (childCount - columnCount + 1));
                            holder.overlay.setVisibility(View.VISIBLE);
                            // Hides the check box that holder.bind may have just shown, since the
                            // overflow cell is not selectable.
                            holder.checkBox.setVisibility(View.GONE);
                        } else {
                            holder.countText.setVisibility(View.GONE);
                            holder.overlay.setVisibility(View.GONE);
                            isFileCard = true;
                        }
                    } else {
                        holder.leftBottomMark.setVisibility(View.GONE);
                        holder.leftTopMark.setVisibility(View.GONE);
                        holder.rightBottomMark.setVisibility(View.GONE);
                        holder.rightTopMark.setVisibility(View.GONE);
                        isFileCard = true;
                    }
                    // The column index serves both as the offset added to the row index and as the
                    // column reported to listeners.
                    bindChildListeners(groupPosition, childPosition, i, imageView, holder.checkBox, fileInfo.getItems().get(i), i, isFileCard);
                    holder.footer.setVisibility(View.GONE);
                } else {
                    // A missing bucket leaves the empty-cell placeholder in place of a thumbnail.
                    ImageView iv = imageView.findViewById(R.id.item_thumbnail);
                    if (iv != null) {
                        iv.setImageResource(R.drawable.grid_cell_empty_placeholder);
                    }
                }


            } else {
                imageView.setVisibility(View.INVISIBLE);
            }

        }

    }

    /**
     * A list row shows only the first file of its bucket. Listener binding is wrapped so an
     * exception is logged instead of breaking the row, and exposure is reported only while
     * isOnScroll is false.
     */
    private void bindSingleChild(int groupPosition, int childPosition, View v) {
        FileInfoBucket fileInfo = getChildWrapperFiles(groupPosition, childPosition);

        if (fileInfo != null && fileInfo.getItems() != null) {
            FileItemHolder holder = (FileItemHolder) v.getTag();
            try {
                bindChildListeners(groupPosition, childPosition, 0, v, holder.checkBox, fileInfo.getItems().get(0), 0, true);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("SetTEST", "Exception:" + e);
            }
            boolean isFileCard = isOnScroll();
            if (!isFileCard) {

                reportFileExposure(fileInfo, getGroup(groupPosition));
            }

            holder.bind(groupPosition, fileInfo.getItems().get(0), false);
            holder.footer.setVisibility(View.GONE);

        } else {
            // A missing bucket gets a plain placeholder without a border.
            ImageViewWithBorder thumbnail = (ImageViewWithBorder) v.findViewById(R.id.item_thumbnail);
            if (thumbnail != null) {
                thumbnail.setBordered(false);
                thumbnail.setImageResource(R.drawable.grid_cell_empty_placeholder);
            }
        }
    }

    /**
     * Each call builds a new ChildWrapper through getChild, so the bucket always reflects the
     * current groups.
     */
    private FileInfoBucket getChildWrapperFiles(int groupPosition, int childPosition) {
        // childPosition is item index in group
        ChildWrapper wrapper = (ChildWrapper) getChild(groupPosition, childPosition);
        if (wrapper == null) {
            return null;
        }
        return wrapper.bucket;
    }

    /**
     * Inflates only when no view is recycled, but builds a new holder on every call, which also
     * resets the bottom padding; getChildType keeps grid rows and file rows apart, so a recycled
     * view always has this layout.
     */
    private View getFileChildView(int groupPosition, int childPosition, View v) {
        if (v == null) {
            v = inflater.inflate(R.layout.last_file_list_child, null);
            v.setPadding(0, childPaddingTop, 0, childPaddingBottom);
        }
        FileItemHolder holder = new FileItemHolder(v);
        v.setTag(holder);

        // Positions outside the group list leave the view unbound.
        if (groupPosition < groups.size() && groupPosition >= 0) {
            bindSingleChild(groupPosition, childPosition, v);
        }
        return v;
    }

    /**
     * Finds the list row and column of the given file for the image preview, or null if it is not shown.
     */
    public ImagePosition findImagePosition(BaseFileInfo target) {
        // prevCount counts flat rows before the target: it starts at -1, gains 1 per group header
        // and each expanded group's row count when passed, and does not include the list's own
        // header views.
        Integer prevCount = -1;
        Integer groupIdx = -1;
        Integer childIdx = -1;
        Integer itemIdx = -1;
        int rows;
        for (int y = 0; y < groups.size(); y++) {
            LastFileInfoGroup group = groups.get(y);
            List<FileInfoBucket> buckets = group.getFileInfos();
            prevCount++;
            // Only expanded groups are searched; a file in a collapsed group is never found.
            if (this.isGroupExpanded(y)) {
                for (int x = 0; x < buckets.size(); x++) {
                    List<BaseFileInfo> items = buckets.get(x).getItems();
                    for (int k = 0; k < items.size(); k++) {
                        BaseFileInfo fi = items.get(k);
                        // Files are matched by object identity, not by id.
                        if (target == fi) {
                            groupIdx = y;
                            childIdx = x;
                            itemIdx = k;
                            break;
                        }
                    }
                }
                // Stops before this group's rows are added, so only earlier groups' rows count.
                if (groupIdx != -1) {
                    break;
                }
                rows = group.getFileCount();
                prevCount += rows;
            }
        }

        if (groupIdx == -1) {
            return null;
        }

        // Each bucket is one row, so childIdx 4 gives 5 rows, and the column is the item's index
        // within its bucket, capped at the last cell.
        if (columnCount == 1) {
            rows = childIdx + 1;
        } else {
            rows = childIdx + 1;
        }

        // Example: group 0 expanded with 3 rows gives prevCount 3 after it, group 1's header makes
        // 4, and a target in its bucket 1 at item 2 gives row 4 + 2 = 6 and column 2.
        Integer finalIdx = prevCount + rows;
        // Items past the last column map to the last cell, which shows the "+N" overlay; item 5 in
        // a 4-column row maps to column 3.
        Integer colIdx = Math.min(itemIdx, columnCount - 1);
        ImagePosition pos = new ImagePosition(finalIdx, colIdx);

        return pos;
    }


    /**
     * Rounds up: 10 files in 4 columns give floor 2 plus 1 for the remainder, so 3 rows; a single
     * column returns the count unchanged.
     */
    private Integer toRowCount(Integer count) {
        if (columnCount == 1) {
            return count;
        }

        Integer rows = (int) Math.floor(count * 1.0 / columnCount);
        if (count % columnCount != 0) {
            rows++;
        }
        return rows;
    }

    /**
     * Cells are created only when a row is inflated; a recycled row already holds columnCount
     * square cells of itemWidth, each with spacing after it except the last.
     */
    private View getImageChildView(int groupPosition, int childPosition, View v) {
        if (v == null) {
            v = inflater.inflate(R.layout.last_image_grid_row, null);

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.linearLayout_image);

            // one cell per column
            for (int i = 0; i < columnCount; i++) {
                View img = inflater.inflate(R.layout.last_image_grid_cell, null);
                ImageItemHolder hd = new ImageItemHolder(img);
                // Grid cells use their own cloud icon and icon size in the status view.
                hd.statusView.setCloudIcon(R.drawable.grid_image_cloud_status_icon);
                int downImageViewSize = v.getResources().getDimensionPixelSize(R.dimen.grid_image_status_icon_size);
                hd.statusView.setIconSize(downImageViewSize);
                img.setTag(hd);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                if (i != columnCount - 1) {
                    params.setMarginEnd(itemSpacing);
                }
                layout.addView(img, params);
            }
        }

        // Positions outside the group list return the row unbound.
        if (groupPosition < groups.size() && groupPosition >= 0) {
            bindGridRow(groupPosition, childPosition, v);
        }

        return v;
    }


    /**
     * Replaces only the top padding with 4 dp and keeps the other sides, so repeated binds give
     * the same result.
     */
    protected void applyLayoutPadding(LinearLayout contentLayout) {
        if (contentLayout != null) {
            int statusBarHeight = DataFormatUtils.dpToPx(context, 4.0F);
            contentLayout.setPadding(contentLayout.getPaddingLeft(), statusBarHeight, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
        }
    }


    /**
     * Loads grid cell thumbnails: local files through Glide from the file's Uri, remote files
     * through a ThumbnailKey or a direct thumbnail string, cloud files from their thumbnail URL,
     * and a type icon from the file name when no picture is available.
     */
    private void loadThumbnail(ImageView thumbnail, BaseFileInfo fileInfo) {

        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {

            FileInfo localFile = (FileInfo) fileInfo.getFile();

            if (thumbnail != null) {
                // Glide refuses to start a load for a destroyed activity, so finishing or
                // destroyed activities skip the load.
                if (this.context instanceof Activity) {
                    Activity activity = (Activity) this.context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }

                Uri imageuri = AndroidDataAccess.toUri(localFile.filePath);
                if (this.context != null) {
                    Glide.with(this.context).load(imageuri).placeholder(R.drawable.thumbnail_loading_placeholder).into(thumbnail);
                }
            }
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) fileInfo.getFile();

            String deviceRegId = model.getDeRegId();

            if (this.context == null) {
                return;
            }

            // Remote files without a thumbnail get a type icon from their name, loaded with
            // dontTransform so the icon is not cropped.
            if (model.isShowThumbnail()) {
                if (AppGlobals.initialFlag) {
                    // Clears any pending request on the view first, so a recycled cell does not
                    // later receive another file's image.
                    GlideUtils.withContext(context).clear(thumbnail);
                    DeviceInfo deviceInfo = RemoteShareManager.getInstance(context).getCachedDevice(deviceRegId);

                    // If the device is not cached, nothing is loaded after the clear.
                    if (deviceInfo != null) {
                        // The type code depends on the device kind and on whether a video lacks a
                        // thumbnail: a PC video with an empty thumbnail gives 4, any other PC file
                        // 2; other devices give 7 and 6 in the same way.
                        int type = 0;
                        if (deviceInfo.isPc()) {
                            if (!model.isVideo() || !TextUtils.isEmpty(model.getThumbnail())) {
                                type = 2;
                            } else {
                                type = 4;
                            }
                        } else {
                            if (!model.isVideo() || !TextUtils.isEmpty(model.getThumbnail())) {
                                type = 6;
                            } else {
                                type = 7;
                            }
                        }

                        // Both the placeholder and the error image are the loading drawable, and
                        // requests give up after 5000 ms.
                        RequestOptions options = new RequestOptions()
                                .timeout(5000)
                                .placeholder(R.drawable.thumbnail_loading_placeholder)
                                .error(R.drawable.thumbnail_loading_placeholder);

                        // The key uses the thumbnail string when present and the file's path
                        // otherwise.
                        if (!TextUtils.isEmpty(model.getThumbnail())) {
                            ThumbnailKey key = new ThumbnailKey(deviceRegId, model.getThumbnail(), type, model.getSize());
                            GlideUtils.withContext(context).load(key).placeholder(R.drawable.thumbnail_loading_placeholder).apply(options).into(thumbnail);
                        } else {
                            ThumbnailKey key = new ThumbnailKey(deviceRegId, model.getPath(), type, model.getSize());
                            GlideUtils.withContext(context).load(key).placeholder(R.drawable.thumbnail_loading_placeholder).apply(options).into(thumbnail);
                        }

                    }
                } else {
                    // Without the initial flag the thumbnail string is loaded directly, without a
                    // key or device lookup.
                    Glide.with(context).load(model.getThumbnail()).placeholder(R.drawable.thumbnail_loading_placeholder).into(thumbnail);
                }
            } else {
                Glide.with(context)
                        .load(FileIconResolver.iconForName(model.getName()))
                        .dontTransform()
                        .placeholder(R.drawable.thumbnail_loading_placeholder)
                        .into(thumbnail);
            }

        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile cloudFile = (LcgFile) fileInfo.getFile();

            String url = cloudFile.getThumbUrl();
            if (this.context == null) {
                return;
            }
            // An empty thumbnail URL falls back to the type icon for the cloud file's name.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(this.context).load(url).placeholder(R.drawable.thumbnail_loading_placeholder).into(thumbnail);
            } else {
                Glide.with(context)
                        .load(FileIconResolver.iconForName(cloudFile.getFileName()))
                        .dontTransform()
                        .placeholder(R.drawable.thumbnail_loading_placeholder)
                        .into(thumbnail);
            }

        }

    }


    /**
     * Binds list row thumbnails. Unlike loadThumbnail it records the binding for the APK check,
     * shows folder and type icons for local files, loads APK icons on the executor, draws a border
     * around real pictures, and loads remote and cloud images without a placeholder.
     */
    protected void bindThumbnail(ImageViewWithBorder thumbnail, BaseFileInfo fileInfo) {

        if (thumbnail != null) {
            // Recorded before any early return, so an APK load still pending for this view sees
            // that the view moved to another file.
            boundThumbnails.put(thumbnail, fileInfo.getFile());
        }
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {

            FileInfo localFile = (FileInfo) fileInfo.getFile();

            if (thumbnail == null) {
                return;
            }
            thumbnail.setBordered(false);
            // Local folders get the folder icon with no load.
            if (localFile.isDir) {
                thumbnail.setImageResource(R.drawable.file_icon_folder);
                return;
            }
            // Local files whose flagged field is false get a static type icon from getIconRes and
            // no Glide load.
            if (!localFile.flagged) {
                int icon = getIconRes(localFile.isDir, localFile.filePath);
                thumbnail.setImageResource(icon);
                return;
            }
            if (this.context instanceof Activity) {
                Activity activity = (Activity) this.context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
            }

            String mimetype = localFile.mimeType;
            // Same video test as in FileItemHolder.bind; videos get a border.
            if ((mimetype != null && Pattern.matches("^video/[A-Za-z0-9]+", mimetype)) || FileUtils.isVideoFile(localFile.filePath)) {
                thumbnail.setBordered(true);
            } else {
                thumbnail.setBordered(false);
            }

            if (FileUtils.isApkFile(localFile.filePath)) {
                // APK icons need to be read from the package file, so they are loaded on the
                // executor; nothing starts once the pool is shut down.
                if (mainHandler != null && executor != null && !executor.isShutdown()) {

                    executor.execute(() -> {
                        applyThumbnailAsync(localFile, thumbnail);
                    });
                }
            } else {
                Uri imageuri = AndroidDataAccess.toUri(localFile.filePath);
                if (this.context != null) {
                    Glide.with(this.context).load(imageuri).placeholder(R.drawable.thumbnail_loading_placeholder).into(thumbnail);
                }
            }
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) fileInfo.getFile();

            String deviceRegId = model.getDeRegId();

            // Remote files get a border only when they show a real thumbnail.
            if (model.isShowThumbnail()) {
                thumbnail.setBordered(true);
            } else {
                thumbnail.setBordered(false);
            }

            if (this.context == null) {
                return;
            }

            if (model.isShowThumbnail()) {
                // Same type codes and keys as in loadThumbnail, without the extra Glide
                // placeholder call.
                if (AppGlobals.initialFlag) {
                    GlideUtils.withContext(context).clear((thumbnail));
                    DeviceInfo deviceInfo = RemoteShareManager.getInstance(context).getCachedDevice(deviceRegId);

                    if (deviceInfo != null) {
                        int type = 0;
                        if (deviceInfo.isPc()) {
                            if (!model.isVideo() || !TextUtils.isEmpty(model.getThumbnail())) {
                                type = 2;
                            } else {
                                type = 4;
                            }
                        } else {
                            if (!model.isVideo() || !TextUtils.isEmpty(model.getThumbnail())) {
                                type = 6;
                            } else {
                                type = 7;
                            }
                        }

                        RequestOptions options = new RequestOptions()
                                .timeout(5000)
                                .placeholder(R.drawable.thumbnail_loading_placeholder)
                                .error(R.drawable.thumbnail_loading_placeholder);

                        if (!TextUtils.isEmpty(model.getThumbnail())) {
                            ThumbnailKey key = new ThumbnailKey(deviceRegId, model.getThumbnail(), type, model.getSize());
                            GlideUtils.withContext(context).load(key).placeholder(R.drawable.thumbnail_loading_placeholder).apply(options).into(thumbnail);
                        } else {
                            ThumbnailKey key = new ThumbnailKey(deviceRegId, model.getPath(), type, model.getSize());
                            GlideUtils.withContext(context).load(key).placeholder(R.drawable.thumbnail_loading_placeholder).apply(options).into(thumbnail);
                        }

                    }
                } else {
                    Glide.with(context).load(model.getThumbnail()).into(thumbnail);
                }
            } else {
                Glide.with(context)
                        .load(FileIconResolver.iconForName(model.getName()))
                        .dontTransform()
                        .into(thumbnail);
            }

        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            LcgFile cloudFile = (LcgFile) fileInfo.getFile();

            // Cloud files get a border only for images and videos that have a thumbnail URL.
            if (cloudFile.getFileType() == LcgFileType.IMAGE || cloudFile.getFileType() == LcgFileType.VIDEO) {
                if (!TextUtils.isEmpty(cloudFile.getThumbUrl())) {
                    thumbnail.setBordered(true);
                } else {
                    thumbnail.setBordered(false);
                }
            } else {
                thumbnail.setBordered(false);
            }

            String url = cloudFile.getThumbUrl();
            if (this.context == null) {
                return;
            }
            if (!TextUtils.isEmpty(url)) {
                Glide.with(this.context).load(url).into(thumbnail);
            } else {
                Glide.with(context)
                        .load(FileIconResolver.iconForName(cloudFile.getFileName()))
                        .dontTransform()
                        .into(thumbnail);
            }

        }

    }

    protected void bindName(TextView nameText, BaseFileInfo fileInfo, boolean showDetail) {
        // The detail layout shortens the name with TextFormatUtils to a width taken from a
        // dimension resource; the list layout sets the full name.
        if (nameText != null) {
            // 绑定文件名（处理截断）
            nameText.setText(!showDetail ? fileInfo.getName()
                    : TextFormatUtils.ellipsizeText(nameText, fileInfo.getName(), (int) context.getResources().getDimension(R.dimen.drag_shadow_icon_size)));
        }
    }

    protected void bindDate(TextView dateText, BaseFileInfo fileInfo) {
        // The modified time is formatted by DataFormatUtils.
        if (dateText != null) {
            // 绑定日期
            dateText.setText(DataFormatUtils.formatDateTime(fileInfo.getModifiedTime()));
        }
    }


    /**
     * Local files do not change the view's visibility, while remote and cloud files force it
     * visible before setting a size formatted by DataFormatUtils.
     */
    protected void bindSize(TextView sizeText, BaseFileInfo fileInfo) {

        if (sizeText != null) {
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo localFileInfo = (FileInfo) fileInfo.getFile();
                // The item count is read from the height field, and exactly 1 uses the singular
                // string.
                if (localFileInfo.isDir) {
                    // For directories, show number of items
                    int itemCount = localFileInfo.height;
                    sizeText.setText(itemCount == 1 ?
                            context.getString(R.string.group_one_item_count) :
                            context.getString(R.string.group_item_count, itemCount));
                } else {
                    // For files, show formatted size
                    sizeText.setText(DataFormatUtils.formatFileSize(context, localFileInfo.fileSize, 1));

                }
            } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                sizeText.setVisibility(View.VISIBLE);
                RemoteDeviceFileListModel remoteDeviceInfo = (RemoteDeviceFileListModel) fileInfo.getFile();
                sizeText.setText(DataFormatUtils.formatFileSize(context, remoteDeviceInfo.getSize(), 1));

            } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                sizeText.setVisibility(View.VISIBLE);
                LcgFile cloudFileInfo = (LcgFile) fileInfo.getFile();

                sizeText.setText(DataFormatUtils.formatFileSize(context, cloudFileInfo.getSize(), 1));
            }

        }
    }

    /**
     * Hidden by default, so only local files can show a path line: APKs get a label loaded by
     * TextTagLoader, and other files show sourceName when it is set.
     */
    protected void bindPath(TextView pathText, BaseFileInfo fileInfo, boolean showDetail) {
        if (pathText != null) {
            pathText.setVisibility(View.GONE);
            pathText.setTag(null);

            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo localFileInfo = (FileInfo) fileInfo.getFile();

                // An APK path label is kept in the view tag by TextTagLoader; the tag is cleared
                // above, as a recycled view holds another file's label.
                if (FileUtils.isApkFile(localFileInfo.filePath)) {
                    if (pathText.getTag() != null) {
                        pathText.setText(pathText.getTag().toString());
                        pathText.setVisibility(View.VISIBLE);
                    } else {
                        new TextTagLoader(pathText).execute(localFileInfo.filePath);
                    }
                } else {
                    // Non-APK files without a sourceName keep the line hidden.
                    if (localFileInfo.sourceName != null) {
                        pathText.setText(localFileInfo.sourceName);
                        pathText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Folders get the folder icon; files get an icon FileIconResolver picks for the file.
     */
    protected int getIconRes(boolean isDir, String path) {
        if (isDir) {
            return R.drawable.file_icon_folder;
        }
        return FileIconResolver.iconForFile(new File(path));
    }

    /**
     * For image rows a column is empty past the smaller of the bucket size and the column count,
     * so 2 files in 4 columns leave columns 2 and 3 empty. For other rows the whole row is empty
     * past the group's row count, and a missing group counts as empty.
     */
    protected boolean isEmptySlot(int groupPosition, int childPosition, int colIndex) {
        LastFileInfoGroup group = this.getGroup(groupPosition);
        if (group == null) {
            return true;
        }
        int itemCount = group.getFileCount();
        if (group.isImageList(childPosition)) {
            int showCount = group.getFileInfos().get(childPosition).getItems().size();
            return colIndex + 1 > Math.min(showCount, columnCount);
        } else {
            return childPosition + 1 > itemCount;
        }
    }

    /**
     * Reports only while the page is visible to the user, using the first file's base id and the
     * app plus group name, with "T" for type 1 groups and "F" for others; the bucket must hold at
     * least one file.
     */
    protected void reportFileExposure(FileInfoBucket childGroup, LastFileInfoGroup group) {
        if (childGroup == null || group == null) {
            return;
        }

        if (fragment == null || !fragment.getUserVisibleHint()) {
            return;
        }

        if (group.getType() == 1) {
            TrackEvents.INSTANCE.logSeven("Rencent", "Rencent_File", String.valueOf(childGroup.getItems().get(0).getBaseId()), group.getAppName() + group.getGroupName(), "T", "", null);
        } else {
            TrackEvents.INSTANCE.logSeven("Rencent", "Rencent_File", String.valueOf(childGroup.getItems().get(0).getBaseId()), group.getAppName() + group.getGroupName(), "F", "", null);
        }


    }

    /**
     * Selection mode shows the box and checks it from the group's state; otherwise it is unchecked
     * and hidden. With a missing group the box is shown but its check state is left as it was.
     */
    protected void bindCheckBox(int groupPosition, BaseFileInfo fileInfo, CheckBox checkBox) {
        if (checkBox != null) {
            if (this.selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
                LastFileInfoGroup group = getGroup(groupPosition);
                if (group == null) {
                    return;
                }

                LastFileSelection selection = groupPosition >= 0 ? this.getGroupState(group) : null;

                boolean isChecked = fileInfo == null || selection == null ? false : selection.isSelected(fileInfo);
                checkBox.setChecked(isChecked);
            } else {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The key joins the app name, group name and type, so app "A", group "B" and type 1 give
     * "AB1". An existing state gets the current group object through setGroup, so it tracks the
     * group most recently passed to setGroups.
     */
    protected LastFileSelection getGroupState(LastFileInfoGroup group) {

        String groupName = group.getAppName() + group.getGroupName() + group.getType();
        LastFileSelection state = groupStates.get(groupName);
        if (state == null) {
            state = new LastFileSelection(group);
            groupStates.put(group.getAppName() + group.getGroupName() + group.getType(), state);
        } else {
            state.setGroup(group);
        }
        return state;
    }

    /**
     * A null listener is ignored and keeps the previous one; the other setters below follow the
     * same rule except the group-check and count setters, which accept null.
     */
    public void setOnLastHeaderClickListener(OnLastHeaderClickListener listener) {
        if (listener != null) {
            this.lastHeaderClickListener = listener;
        }
    }

    public void setOnChildExpnadListener(OnChildExpandListener listener) {

    }

    /**
     * A null listener leaves any earlier touch listener in place.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (listener != null) {
            this.touchListener = listener;
        }
    }

    /**
     * Stored as given, null included.
     */
    public void setOnGroupCheckClickListener(OnGroupCheckClickListener listener) {
        this.groupCheckListener = listener;
    }

    public void setOnLastFixImageClickListener(OnLastFixImageClickListener listener) {
        if (listener != null) {
            this.fixImageClickListener = listener;
        }
    }

    /**
     * 设置图片长按特殊处理监听器
     */
    public void setOnFixLastImageLongClickListener(OnFixLastImageLongClickListener listener) {
        if (listener != null) {
            this.fixImageLongClickListener = listener;
        }
    }


    /**
     * 设置更多图片单击特殊处理监听器
     */
    public void setOnMorePicClickListener(OnMorePicClickListener listener) {
        if (listener != null) {
            this.morePicClickListener = listener;
        }
    }


    /**
     * Does not refresh; the caller must notify the list so check boxes and status views are
     * rebound.
     */
    public void setSelectionMode(boolean enable) {
        selectionMode = enable;
    }

    /**
     * 子项目多选时回调
     */
    public void setOnCheckNumberChangeListener(OnCheckNumberChangeListener listener) {
        // Stored as given; a null listener makes selection taps fail when they call it.
        checkNumberListener = listener;
    }

    /**
     * Sums the selected counts of every group's state; getGroupState creates a state for any group
     * that lacks one.
     */
    public int getCount() {
        int selectCount = 0;
        for (LastFileInfoGroup group : groups) {
            LastFileSelection state = getGroupState(group);
            if (state == null) {
                continue;
            }
            int count = state.getCount();
            selectCount += count;
        }

        return selectCount;
    }

    /**
     * True when every group has all of its files selected; false with no groups.
     */
    public boolean isAllChecked() {
        // A single group that is not fully selected makes the result false.
        if (groups == null || groups.isEmpty()) {
            return false;
        }
        for (LastFileInfoGroup group : groups) {
            LastFileSelection state = getGroupState(group);
            if (state == null || !state.isAllSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attaches the adapter to a new activity and page after they were created again.
     */
    public void rebind(Context context, LastFragment lastFragment) {
        // The executor, handler, groups and selections are kept; header views stay those of the
        // old header until createHeaderView runs again, and itemWidth is not recomputed.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragment = lastFragment;
        notifyDataSetChanged();
    }

    /**
     * True when there are no groups, or when every group's state reports itself cleared.
     */
    public boolean areAllSelectionsCleared() {
        for (LastFileInfoGroup group : groups) {
            LastFileSelection state = getGroupState(group);
            if (state == null || state.isCleared()) {
                continue;
            }
            return false;
        }
        return true;
    }


    public void setSelectedIds(List<String> selectIds, boolean notifyDataChange) {
        // The list is kept by reference, so later changes by the caller or by removeItems are seen
        // on the next bind.
        this.selectedIds = selectIds;
        if (notifyDataChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Null or empty input gives an empty group list. Each group is converted into a new
     * LastFileInfoGroup and its exposure reported; groupStates is kept, so selections keyed by
     * name carry over. The list is not refreshed here, so the caller must notify.
     */
    public void setGroups(List<BaseFileInfoGroup> adapterGroups) {
        List<LastFileInfoGroup> convertedGroups = new ArrayList();
        if (adapterGroups != null && adapterGroups.size() > 0) {
            for (BaseFileInfoGroup adapterGroup : adapterGroups) {
                LastFileInfoGroup convertedGroup = new LastFileInfoGroup();
                convertedGroup.convert(adapterGroup);
                convertedGroups.add(convertedGroup);
            }
        }

        this.groups = convertedGroups;

        if (convertedGroups.size() > 0) {

            for (int i = 0; i < groups.size(); i++) {
                LastFileInfoGroup group = groups.get(i);
                if (group != null) {
                    reportGroupExposure(group);
                }
            }
        }

    }

    /**
     * Skips groups whose file-type count is null; otherwise reports the app plus group name, "T"
     * for type 1 or "F", the row count and the file-type counts.
     */
    protected void reportGroupExposure(LastFileInfoGroup group) {
        if (group == null || group.getFileInfos() == null || FileCategoryStats.countFileTypesInGroups(group.getFileInfos()) == null) {
            return;
        }

        if (group.getType() == 1) {
            TrackEvents.INSTANCE.logMainSix("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "T", String.valueOf(group.getFileCount()), FileCategoryStats.countFileTypesInGroups(group.getFileInfos()).toString());

        } else {
            TrackEvents.INSTANCE.logMainSix("Rencent", "Rencent_File", group.getAppName() + group.getGroupName(), "F", String.valueOf(group.getFileCount()), FileCategoryStats.countFileTypesInGroups(group.getFileInfos()).toString());

        }

    }

    /**
     * Stores the transfer progress on the matching file and updates its transfer status.
     */
    public synchronized void updateTransferProgress(String uuid, String regId, Double progress) {
        // Stores the progress on the first matching file and returns; the list is not refreshed,
        // so the caller must notify. A value of 0 or at least 100 sets IDLE; anything between sets
        // UPLOADING for local files and DOWNLOADING for remote and cloud files, so 42.5 means in
        // progress and 100 means idle.
        if (!TextUtils.isEmpty(uuid) && groups != null) {
            LogUtil.d("LastUpdateFileAdapter", "progress is:" + progress + "uuid is:" + uuid + "regid is:" + regId);
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i) != null && groups.get(i).getFileInfos() != null && groups.get(i).getFileInfos().size() > 0) {
                    List<FileInfoBucket> buckets = groups.get(i).getFileInfos();
                    for (int j = 0; j < buckets.size(); j++) {
                        for (BaseFileInfo fileInfo : buckets.get(j).getItems()) {
                            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                                FileInfo localFileInfo = (FileInfo) fileInfo.getFile();
                                if (String.valueOf(Uri.fromFile(new File(localFileInfo.filePath))).equals(uuid)) {
                                    localFileInfo.setScore(progress);
                                    if (!(progress >= 100.0) && progress.doubleValue() != 0.0) {
                                        localFileInfo.setStatus(LcgFile.FileStatus.UPLOADING);
                                    } else {
                                        localFileInfo.setStatus(LcgFile.FileStatus.IDLE);
                                    }
                                    return;
                                }
                                continue;
                            }
                            if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
                                RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) fileInfo.getFile();
                                // Remote files match only when both the local file id and the
                                // device registration id agree.
                                if (remoteFile.getLocalfileid().equals(uuid) && remoteFile.getDeRegId().equals(regId)) {
                                    remoteFile.setProgress(progress);
                                    if (!(progress >= 100.0) && progress.doubleValue() != 0.0) {
                                        remoteFile.setStatus(LcgFile.FileStatus.DOWNLOADING);
                                    } else {
                                        remoteFile.setStatus(LcgFile.FileStatus.IDLE);
                                    }
                                    return;
                                }
                                continue;
                            }
                            if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                                LcgFile cloudFile = (LcgFile) fileInfo.getFile();
                                // Cloud files match on their base id alone.
                                if (fileInfo.getBaseId().equals(uuid)) {
                                    cloudFile.setProgress(progress);
                                    if (!(progress >= 100.0) && progress.doubleValue() != 0.0) {
                                        cloudFile.setStatus(LcgFile.FileStatus.DOWNLOADING);
                                    } else {
                                        cloudFile.setStatus(LcgFile.FileStatus.IDLE);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops every group's selection; getGroupState creates fresh states the next time a group is
     * asked for.
     */
    public void clearGroupStates() {
        groupStates.clear();
    }

    /**
     * Hook for subclasses; when true, the group's expand arrow is made invisible but keeps its
     * space.
     */
    protected boolean isHeaderHidden(int groupPosition) {
        return false;
    }

    /**
     * Checks the box only when the group's state reports the file selected; a missing group leaves
     * the box as it was.
     */
    protected void updateItemCheck(int groupPosition, BaseFileInfo fileInfo, CheckBox checkBox) {
        LastFileInfoGroup group = this.getGroup(groupPosition);
        if (group == null) {
            return;
        }
        LastFileSelection selection = groupPosition >= 0 ? this.getGroupState(group) : null;
        if (fileInfo != null && selection != null && selection.isSelected(fileInfo)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * The container is shown only when the file's id is in the selected-id list; with a null or
     * empty list it is hidden.
     */
    protected void updateSelectedMark(View container, BaseFileInfo fileInfo) {
        if (this.isItemSelected(fileInfo)) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The title uses the Today or Yesterday string when DateUtils recognises the group name,
     * otherwise the name itself; the count adds up the files of every bucket, so a grid row of 6
     * files adds 6.
     */
    protected void bindGroupHeader(GroupHolder groupHolder, int groupPosition) {
        LastFileInfoGroup group = this.getGroup(groupPosition);
        if (group == null) {
            AppLogger.error("LastUpdateFileAdapter", "updateGroup getGroup(groupPosition) is null");
            return;
        }

        groupHolder.group = group;
        StringBuffer title = new StringBuffer();
        if (DateUtils.isToday(group.getGroupName())) {
            title.append(context.getString(R.string.today));
        } else if (DateUtils.isYesterday(group.getGroupName())) {
            title.append(context.getString(R.string.yesterday));
        } else {
            title.append(group.getGroupName());
        }

        groupHolder.titleText.setText(title);



        int count = 0;
        for (FileInfoBucket fileInfo : group.getFileInfos()) {
            count += fileInfo.getItems().size();
        }

        groupHolder.countText.setText(context.getString(R.string.last_group_file_count, count));
        if (this.isHeaderHidden(groupPosition)) {
            groupHolder.expandIcon.setVisibility(View.INVISIBLE);

        } else {
            groupHolder.expandIcon.setVisibility(View.VISIBLE);
            groupHolder.expandIcon.setImageResource(this.isGroupExpanded(groupPosition) ?
                    R.drawable.group_arrow_expanded : R.drawable.group_arrow_collapsed);

        }
    }

    public List<LastFileInfoGroup> getGroups() {
        return groups;
    }

    /**
     * Collects, in list order, every file that its group's state reports as selected.
     */
    public List<BaseFileInfo> getSelectedFiles() {
        List<BaseFileInfo> all = new ArrayList();
        Iterator groupIterator = this.groups.iterator();

        while (true) {
            LastFileInfoGroup group;
            LastFileSelection state;
            do {
                if (!groupIterator.hasNext()) {
                    return all;
                }

                group = (LastFileInfoGroup) groupIterator.next();
                state = this.getGroupState(group);
            } while (state == null);

            if (group.getFileInfos() != null && group.getFileInfos().size() > 0) {
                Iterator bucketIterator = group.getFileInfos().iterator();

                while (bucketIterator.hasNext()) {
                    FileInfoBucket bucket = (FileInfoBucket) bucketIterator.next();
                    Iterator itemIterator = bucket.getItems().iterator();

                    while (itemIterator.hasNext()) {
                        BaseFileInfo info = (BaseFileInfo) itemIterator.next();
                        if (state.isSelected(info)) {
                            all.add(info);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only groups whose state is in mode 0 contribute their stored ids; other groups add nothing.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> result = new ArrayList();
        Iterator groupIterator = this.groups.iterator();

        while (true) {
            LastFileInfoGroup group;
            LastFileSelection state;
            do {
                if (!groupIterator.hasNext()) {
                    return result;
                }

                group = (LastFileInfoGroup) groupIterator.next();
                state = this.getGroupState(group);
            } while (state == null);

            if (state.getMode() == 0 && state.getSelectedIds() != null) {
                result.addAll(state.getSelectedIds());
            }
        }
    }

    /**
     * Returns null for a null list or an out-of-range position instead of throwing, and most
     * callers check for that null.
     */
    @Override
    public LastFileInfoGroup getGroup(int groupPosition) {
        return groups != null && groupPosition >= 0 && groupPosition < groups.size() ? groups.get(groupPosition) : null;
    }

    /**
     * Collapsed groups count as 0 rows; the position mapping methods below rely on this.
     */
    public int getExpandedChildCount(int groupPosition) {
        if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
            LastFileInfoGroup group = groups.get(groupPosition);
            if (group != null && group.isExpand()) {
                return group.getFileCount();
            }
        }
        return 0;
    }

    public boolean isGroupExpanded(int groupPosition) {
        LastFileInfoGroup group = getGroup(groupPosition);
        return group != null ? group.isExpand() : false;
    }

    @Override
    public View createHeaderView(ViewGroup parent, int i) {
        View view = this.inflater.inflate(R.layout.last_list_header, parent, false);
        initHeader(view);
        GroupHolder holder = new GroupHolder(view);
        view.setTag(holder);
        return view;
    }

    /**
     * Builds a new wrapper on every call; a missing group gives null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        LastFileInfoGroup group = getGroup(groupPosition);
        if (group == null) {
            return null;
        }
        return new ChildWrapper(group, childPosition);
    }

    /**
     * Type 0 is a grid row and type 1 a file row; the values must stay below getChildTypeCount so
     * recycled views come back with the matching layout.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        if (getGroup(groupPosition) != null && getGroup(groupPosition).isImageList(childPosition)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    /**
     * Picks the grid or file row builder from the same child type the view recycling uses.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (getChildType(groupPosition, childPosition) == 0) {
            return getImageChildView(groupPosition, childPosition, convertView);
        }
        return getFileChildView(groupPosition, childPosition, convertView);
    }

    /**
     * Counts rows even for collapsed groups; getExpandedChildCount is the version that returns 0
     * when collapsed.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (groups != null && groupPosition >= 0 && groupPosition < groups.size()) {
            LastFileInfoGroup group = groups.get(groupPosition);
            if (group != null) {
                return group.getFileCount();
            }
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
     * Rebinds the header only when it carries a GroupHolder, as set up in createHeaderView.
     */
    @Override
    public void bindHeaderView(@NonNull View header, int index) {
        Object tag = header.getTag();
        if (tag instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) tag;
            bindGroupHeader(groupHolder, index);
        }
    }

    /**
     * A recycled group view reuses the holder stored in its tag.
     */
    @Override
    protected View getGroupView(int groupPosition, boolean isExpanded, View convertView) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.last_list_group, null);
            groupHolder = new GroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        this.bindGroupHeader(groupHolder, groupPosition);
        return convertView;
    }

    /**
     * Needs the fragment's storage name text to be set up. The toggle icon follows the
     * "last_show_data" setting, default true, and a click listener without action on the header
     * keeps it clickable.
     */
    private void initHeader(View rootView) {
        View emptyHeadView = rootView.findViewById(R.id.empty_head);
        if (FeatureFlags.shouldHideEmptyHead()) {
            emptyHeadView.setVisibility(View.GONE);
        } else {
            emptyHeadView.setVisibility(View.VISIBLE);
        }

        View divider = rootView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        headerTitle = rootView.findViewById(R.id.coordinator_title);
        headerImage = rootView.findViewById(R.id.last_head_arrow);
        showDataToggle = rootView.findViewById(R.id.show_data_toggle);
        View selectLayout = rootView.findViewById(R.id.last_file_select_layout);
        headerView = rootView.findViewById(R.id.coordinator_heads);
        headerView.setOnClickListener(LastUpdateFileAdapter::onHeaderNoop);

        headerTitle.setText(fragment.storageNameText.getText());

        showDataToggle.setVisibility(View.VISIBLE);

        if (SettingTools.readBoolean("last_show_data", true)) {
            showDataToggle.setImageResource(R.drawable.recent_toggle_shown_icon);
        } else {
            showDataToggle.setImageResource(R.drawable.recent_toggle_hidden_icon);
        }

        showDataToggle.setOnClickListener(this::onSortToggle);
        selectLayout.setOnClickListener(this::onOverflowClick);
    }

    @Override
    public int getGroupForFlatPosition(int anchorFirstVisible) {
        // Gives -1 for a position inside the list's own header views or past the last group's
        // rows.
        int result = -1;
        int viewHeaderCount = listView == null ? 0 : listView.getHeaderViewsCount();
        int offset = viewHeaderCount;
        // Each group takes one header row plus its visible children, and getExpandedChildCount returns 0
        // for collapsed groups. For example, with 1 list header view and group 0 expanded with 3
        // children, positions 1..4 map to group 0 and group 1 starts at 5.
        for (int idx = 0; idx < this.getGroupCount(); offset += this.getExpandedChildCount(idx++) + 1) {
            int itemCount = this.getExpandedChildCount(idx);
            if (anchorFirstVisible >= offset && anchorFirstVisible <= offset + itemCount) {
                result = idx;
                break;
            }
        }
        return result;
    }

    @Override
    public int getFlatPositionForGroup(int i) {
        // Returns the flat position of the header row of the group that contains position i, using
        // the same offsets as getGroupForFlatPosition, or -1 when i falls before the first group or
        // past the last.
        int result = -1;
        // Example: with 1 list header view and group 0 expanded with 3 rows, position 3 gives 1,
        // the header row of group 0, and position 5 gives 5.
        int viewHeaderCount = listView == null ? 0 : listView.getHeaderViewsCount();
        int offset = viewHeaderCount;
        for (int idx = 0; idx < this.getGroupCount(); offset += this.getExpandedChildCount(idx++) + 1) {
            int childCount = this.getExpandedChildCount(idx);
            if (i >= offset && i <= offset + childCount) {
                result = offset;
                break;
            }
        }

        return result;
    }

    @Override
    public int getGroupViewType() {
        return this.getGroupType(0);
    }


}
