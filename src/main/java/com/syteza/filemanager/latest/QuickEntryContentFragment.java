/*
 * Shows an expandable, grouped list of files that can mix local files, cloud files and files held
 * on remote devices, and runs a selection mode with a bottom toolbar of file actions. A host calls
 * initData to hand over the listener, storage name, groups, saved selection and data source.
 * onActivityCreated then either renders those groups at once (local source) or asks
 * StorageViewModel to query them, and onFileListChanged renders whatever that LiveData later
 * delivers. Selection changes reported by LatestFileAdapter update the title and toolbar, whose
 * item states follow getSelectionType's classification. onBottomBarSelected sends each action
 * either to the host's FileOperationListener (local-only selections) or to the inherited cloud and
 * remote operations, while progress events update item progress and refresh the list at a
 * throttled rate.
 */
package com.syteza.filemanager.latest;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.lenovo.leos.cloud.lcp.common.ProgressEvent;
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.DocPreviewActivity;
import com.syteza.filemanager.FileInfoHolder;
import com.syteza.filemanager.GalleryActivity;
import com.syteza.filemanager.ImagePre.ImageFileJumpManager;
import com.syteza.filemanager.ImagePre.ImagePosition;
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.Resource;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.archive.zip.ZipDialogFragment;
import com.syteza.filemanager.archive.zip.ZipTaskCallback;
import com.syteza.filemanager.cloud.NStorageDetailActivity;
import com.syteza.filemanager.cloud.NStorageDetailFragment;
import com.syteza.filemanager.controller.FileOpener;
import com.syteza.filemanager.controller.FilesClipboard;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.latest.util.LastExpandListView;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.model.BaseViewModel;
import com.syteza.filemanager.model.GlobalViewModel;
import com.syteza.filemanager.model.StorageViewModel;
import com.syteza.filemanager.permission.PermissionHelper;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.shortcut.ShortCutManager;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.BadgeDragShadowBuilder;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.TaskThreadPool;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.widget.FmGridView;
import com.syteza.filemanager.widget.LoadingView;
import com.syteza.filemanager.widget.TouchDragHelper;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.koin.core.context.KoinContextHandler;
import org.greenrobot.eventbus.EventBus;
import feature.FeatureFlags;
import app.gesture.GestureServiceClient;
import org.koin.androidx.viewmodel.koin.KoinExtKt;
import app.lastlist.adapter.LatestFileAdapter;
import com.syteza.sdk.lenovoone.manager.LenovoOneManager;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;
import kotlin.Unit;
import app.taskdb.model.Task2;
import com.motorola.mobiledesktop.dragdrop.ReadyForHelper;
import kotlin.jvm.JvmClassMappingKt;

public class QuickEntryContentFragment extends NStorageDetailFragment implements ImagePreviewTransitionDelegate, ZipTaskCallback {
    private static final String TAG = "QuickEntryContentFragment";

    protected String shareMimeType = "*/*";

    protected FmBottomToolBar bottomBar = null;

    protected String contentPath = null;
    protected String pendingPath = null;
    /**
     * Filled from storageEntry's root in onActivityCreated only while still null, so a root set
     * earlier is kept.
     */
    protected String rootPath = null;

    protected final ArrayList<FileInfo> fileInfos = new ArrayList<>();
    /**
     * Created in onActivityCreated from getStorageType() and beginPath; its root path seeds
     * rootPath.
     */
    protected IStorage storageEntry = null;

    protected LastExpandListView fileListView = null;
    /**
     * Built lazily by showFileList the first time there are groups to show and an activity to
     * inflate with. Many methods return early or skip work while this is null.
     */
    private LatestFileAdapter adapter = null;
    protected View emptyView = null;
    protected Context context = null;
    protected LoadingView loadingView = null;

    /**
     * Select mode as reported to the listener. enterEditMode sets it and refreshList clears it.
     * editMode is the adapter and toolbar side of the same state, and onSelectAllToggled can turn
     * editMode on without touching this flag.
     */
    protected boolean selectModeActive = false;
    /**
     * Read and reset in onResume, where a true value clears the files clipboard and ends select
     * mode.
     */
    protected boolean clipboardChanged = false;

    /**
     * Set by onConfigurationChanged when the font scale differs from the scale last recorded in
     * fontScale; onResume consumes and resets it.
     */
    protected boolean fontScaleChanged = false;
    protected float fontScale = 0.0f;

    private FileOperationListener listener = null;
    /**
     * Chooses the empty-list art in bindEmptyView and is passed to the group query; replaced by
     * initData.
     */
    private IStorage.Name storageName = IStorage.Name.LATEST;
    /**
     * Created in onCreate; it carries the throttled list notification and the delayed page-view
     * report.
     */
    protected Handler handler;
    protected long createdTime = System.currentTimeMillis();

    /**
     * Path from initData that onActivityCreated passes to StorageFactory when creating
     * storageEntry.
     */
    protected String beginPath = "";
    /**
     * Taken from the "Category" argument in onCreate and appended to "Quick_" by getCurrentPath.
     */
    private String category = "";

    /**
     * Groups shown by the list. initData and onFileListChanged swap it under this object's lock,
     * and the synchronized showFileList reads it, so a swap and a render do not interleave.
     */
    ArrayList<BaseFileInfoGroup> groupList = new ArrayList<BaseFileInfoGroup>();

    /**
     * isOneTouch and isShareTouch both return false while this is null.
     */
    private MotionEvent touchEvent;

    /**
     * Compared with AppFile.FileSource ordinals. LOCAL renders the groups from initData directly,
     * any other source queries them, and a failed query for REMOTE only shows an error toast.
     */
    private int fileSource;

    private int fileSourceExtra;

    /**
     * Extra tracking text attached to most analytics events sent from this fragment.
     */
    private String statsInfo;

    private StorageViewModel storageViewModel;

    /**
     * Gesture client from the service manager; onResume registers onFocusChangeCallback on it and
     * onPause removes it again.
     */
    private GestureServiceClient eventBus;
    /**
     * Created in onCreate with connectionCallback attached. onResume connects it when drag is
     * supported and it is not yet bound, and onDestroy disconnects it and removes the callback.
     */
    private ReadyForHelper connectionManager;

    /**
     * A gesture reported by the client shares the currently selected local files.
     */
    private GestureServiceClient.GestureListener onFocusChangeCallback = this::shareLocalFiles;

    /**
     * Toolbar items looked up by id in initBottomBar; any of them may be null, so
     * updateToolBarItems checks each one before use.
     */
    private FmBottomBarItem downloadItem;
    private FmBottomBarItem uploadItem;
    private FmBottomBarItem deleteItem;
    private FmBottomBarItem copyItem;
    private FmBottomBarItem cutItem;
    private FmBottomBarItem shareItem;
    private FmBottomBarItem renameItem;
    private FmBottomBarItem detailsItem;
    private FmBottomBarItem openItem;
    private FmBottomBarItem privacyItem;
    private FmBottomBarItem zipItem;
    private FmBottomBarItem shortcutItem;
    private FmBottomBarItem moreItem;

    /**
     * Row and in-row index of the image taking part in a preview transition.
     * onImageTransitionStart sets it, onImageTransitionEnd clears it, and getTransitionInfo
     * returns null while it is unset.
     */
    private ImagePosition transitionPosition;

    /**
     * When we are in actionMode, this hold the original status
     */
    public static class SelectState {
        /**
         * Base ids written by saveSelectState from adapter.getSelectedBaseIds() and read back by
         * restoreSelectState.
         */
        public ArrayList<String> selectedFiles;
        public boolean selectState = false;
        public boolean selectAll = false;
        /**
         * A value below zero means no scroll position is restored; restoreSavedState scrolls only
         * for values of zero or more.
         */
        public int firstPosition = -1;
        public int topOffset = -1;
    }

    /**
     * Expanded flag per group, keyed by appName + groupName + type joined as strings, e.g. app
     * "A", group "B", type 3 gives "AB3". Saved under "LAST_EXPAND_STATUS" and merged back in
     * onActivityCreated, so a re-render keeps each group's state.
     */
    private Map<String, Boolean> expandStatus = new HashMap<String, Boolean>();

    private boolean editMode = false;
    private boolean selectAll = false;

    /**
     * Updated only when scrolling comes to rest; together with firstItemTop it is written out by
     * saveSelectState.
     */
    private int firstVisiblePosition = -1;
    private int firstItemTop = -1;

    private boolean cutPending = false;

    protected HashMap extras = new HashMap();

    /**
     * Selection handed in by initData. restoreSavedState applies it once after the first render
     * and clears it, and an empty render also clears it.
     */
    private SelectState savedState = null;

    /**
     * Only logs. As the log text labels them, send status 1 is started, 2 completed, 3 failed and
     * 4 cancelled, and connection state 1 is connected and 2 disconnected; other values are logged
     * as numbers only.
     */
    private final ReadyForHelper.FileOperationListener connectionCallback = new ReadyForHelper.FileOperationListener() {

        @Override
        public void onSendFileStatus(int status, Bundle args) {
            Log.d(TAG, "onSendFileStatus:" + status);

            if (status == 2) {
                LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_COMPLETED");
            } else if (status == 1) {
                LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_STARTED");
            } else if (status == 4) {
                LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_CANCEL");
            } else if (status == 3) {
                LogUtil.d(TAG, "onSendFileStatus SEND_FILE_STATUS_FAILED");
            }
        }

        @Override
        public void onConnectionStateChange(int state) {
            LogUtil.d(TAG, "onConnectionStateChange:" + state);

            if (state == 1) {
                LogUtil.d(TAG, "onConnectionStateChange READY_FOR_CONNECTED");
            } else if (state == 2) {
                LogUtil.d(TAG, "onConnectionStateChange READY_FOR_DISCONNECTED");
            }
        }
    };

    /**
     * Callbacks into the hosting screen. Local-only toolbar actions go through it, and rename
     * receives the first selected base id.
     */
    public interface FileOperationListener {
        void rename(String newName);

        void copyFiles(ArrayList<String> srcPathes);

        void openArchive(String path);

        boolean cutFiles(ArrayList<String> srcPathes);

        void shareFiles(ArrayList<String> pathes, String type);

        void setTitle(String title, int count);

        void setSelectMode(boolean selectMode);

        void showDetails(com.syteza.filemanager.BaseFileInfo fileInfo);
    }

    /**
     * Accepts only a "zip" extension. Lowercasing with Locale.ENGLISH keeps the check independent
     * of the device language, so "ZIP" and "Zip" both pass, while any other extension shows an
     * unsupported-format toast and returns.
     */
    private void openZipFile(String path) {
        File file = new File(path);
        String extension = FileUtils.getFileExtension(file);
        extension = extension.toLowerCase(Locale.ENGLISH);

        if (!extension.equals("zip")) {
            Toast.makeText(getActivity(), R.string.error_format_not_support,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        listener.openArchive(path);
    }

    /**
     * Refills the shared static FileUtils.fileInfos so it holds only the selected local files,
     * sets sEnableFlag, and opens the cloud picker in select and upload-immediately mode. The
     * request is started on the activity with code 1110, so the result goes to the activity rather
     * than to this fragment.
     */
    private void pickCloudFiles() {
        FileUtils.fileInfos.clear();
        if (adapter != null && adapter.getSelectedFiles() != null) {
            for (com.syteza.filemanager.BaseFileInfo fileInfo : adapter.getSelectedFiles()) {
                if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                    FileUtils.fileInfos.add((FileInfo) fileInfo.getFile());
                }
            }
        }

        NStorageDetailFragment.sEnableFlag = true;

        Intent intent = new Intent(getActivity(), NStorageDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.syteza.filemanager.select_mode", true);
        intent.putExtra("com.syteza.filemanager.upload_immediately", true);
        intent.putExtra("KEY_EXTRA", "3");
        getActivity().startActivityForResult(intent, 1110);
    }

    // 101: local or nothing, 102: cloud, 103: remote, 105: cloud and remote, 104: any other mix
    private int getSelectionType() {
        // Without an adapter there is no selection, which counts the same as local or nothing.
        if (adapter == null) {
            return 101;
        }

        int localCount = 0;
        int cloudCount = 0;
        int remoteCount = 0;
        List<com.syteza.filemanager.BaseFileInfo> tempBaseFileInfos = adapter.getSelectedFiles();
        if (tempBaseFileInfos != null && tempBaseFileInfos.size() > 0) {
            for (int i = 0; i < tempBaseFileInfos.size(); i++) {
                if (tempBaseFileInfos.get(i).getDeviceType() == DeviceType.LOCAL) {
                    localCount += 1;
                } else if (tempBaseFileInfos.get(i).getDeviceType() == DeviceType.CLOUD) {
                    cloudCount += 1;
                } else if (tempBaseFileInfos.get(i).getDeviceType() == DeviceType.REMOTE) {
                    remoteCount += 1;
                }
            }
        }

        // Worked cases: 2 local only gives 101; 3 cloud only gives 102; 1 cloud + 2 remote gives
        // 105; 1 local + 1 cloud, or local + remote, or all three, matches no branch and falls
        // through to 104.
        if (localCount == 0 && cloudCount == 0 && remoteCount == 0) {
            return 101;
        } else if (localCount > 0 && cloudCount == 0 && remoteCount == 0) {
            return 101;
        } else if ((localCount == 0 && cloudCount > 0 && remoteCount == 0)) {
            return 102;
        } else if ((localCount == 0 && cloudCount == 0 && remoteCount > 0)) {
            return 103;
        } else if ((localCount == 0 && cloudCount > 0 && remoteCount > 0)) {
            return 105;
        }
        return 104;
    }

    /**
     * Removes remote files that need no download. First, a file is dropped when a finished
     * DOWNLOAD task matches both its local file id and its device id; with no finished tasks every
     * file passes. Second, any file whose local copy RemoteTaskUtil can locate is dropped, with a
     * toast when its device is online.
     */
    private List<RemoteDeviceFileListModel> filterUnfinishedRemote(List<RemoteDeviceFileListModel> remoteFiles) {
        List<RemoteDeviceFileListModel> filteredList = new ArrayList<>();
        List<Task2> taskList = FileIndexDBManager.Companion.getInstance(getContext())
                .getFinishedTasksByType(NStorageDetailFragment.TaskType.DOWNLOAD.ordinal());

        if (taskList != null && !taskList.isEmpty()) {
            for (int i = 0; i < remoteFiles.size(); i++) {
                boolean finished = false;
                for (int j = 0; j < taskList.size(); j++) {
                    if (taskList.get(j).getFileId().equals(remoteFiles.get(i).getLocalfileid())
                            && taskList.get(j).getDid().equals(remoteFiles.get(i).getDeRegId())) {
                        finished = true;
                        break;
                    }
                }
                if (!finished) {
                    filteredList.add(remoteFiles.get(i));
                }
            }
        } else {
            filteredList.addAll(remoteFiles);
        }

        // Removal goes through the iterator so entries can be dropped while walking the list
        // without a ConcurrentModificationException.
        Iterator<RemoteDeviceFileListModel> iterator = filteredList.iterator();
        List<DeviceInfo> deviceList = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUserId());
        // Online device ids joined with a trailing comma each, e.g. "d1,d2,"; the loop below tests
        // membership by text search in this string.
        StringBuilder onlineDeviceIds = new StringBuilder();
        if (deviceList != null) {
            deviceList.forEach(deviceInfo -> {
                if (deviceInfo.getOnlineStatus()) {
                    onlineDeviceIds.append(deviceInfo.getDeRegId()).append(",");
                }
            });
        }

        while (iterator.hasNext()) {
            RemoteDeviceFileListModel remoteFile = iterator.next();
            // 检查本地是否存在相同文件
            String cloudUrl = remoteFile.getDeRegId();
            String key = remoteFile.getLocalfileid();
            String fileName = remoteFile.getName();
            long fileSize = remoteFile.getSize();
            long lastModified = remoteFile.getModifyTime();
            String localPath = RemoteTaskUtil.INSTANCE.getLocalPath(cloudUrl, key, fileName, fileSize, lastModified);
            if (localPath != null) {
                // 如果在线的设备id存在本地，则提示
                if (onlineDeviceIds.toString().contains(remoteFile.getDeRegId())) {
                    // The name is shortened in the middle to about 20 characters so long names fit
                    // the toast.
                    Toast.makeText(getContext(), getString(R.string.remote_file_sent_toast, TextFormatUtils.ellipsizeMiddle(remoteFile.getName(), 20)), Toast.LENGTH_SHORT).show();
                }
                iterator.remove();
            }
        }
        return filteredList;
    }

    /**
     * Walks every group for a REMOTE entry whose local file id equals the event's uuid and returns
     * the first match, or null. The adapter must exist; onEvent checks this before calling.
     */
    private RemoteDeviceFileListModel findRemoteFile(ProgressEvent event) {
        if (adapter.getGroups() == null || adapter.getGroups().size() <= 0) {
            return null;
        }

        List<BaseFileInfoGroup> groups = adapter.getGroups();
        for (BaseFileInfoGroup group : groups) {
            if (group.getFileInfos() == null || group.getFileInfos().size() <= 0) {
                continue;
            }

            for (com.syteza.filemanager.BaseFileInfo baseFileInfo : group.getFileInfos()) {
                if (baseFileInfo == null || baseFileInfo.getDeviceType() != DeviceType.REMOTE) {
                    continue;
                }

                RemoteDeviceFileListModel model = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                if (model != null && model.getLocalfileid().equals(event.getUuid())) {
                    return model;
                }
            }
        }

        return null;
    }

    /**
     * Returns getStorageName's result, which is "1" for any storage name.
     */
    @Override
    public String getExtraValue() {
        return getStorageName(getStorageType());
    }

    /**
     * After the base class collects paths, hides the matching items in the adapter: result codes
     * 101 and 103 hide the paths from getDeletePaths, 102 hides those from getMovePaths, and any
     * other code changes nothing. showFileList calls this with 101 after each render.
     */
    @Override
    public void collectSelectedPaths(@Nullable List<? extends FileInfo> fileInfos,
                                     @Nullable List<? extends LcgFile> lcgFiles,
                                     @Nullable List<RemoteFileTaskInfo> remoteFileInfos, int resultCode) {
        super.collectSelectedPaths(fileInfos, lcgFiles, remoteFileInfos, resultCode);

        switch (resultCode) {
            case 101:
            case 103:
                if (adapter != null) {
                    adapter.setExcludedIds(getDeletePaths(), Boolean.TRUE);
                }
                break;
            case 102:
                if (adapter != null) {
                    adapter.setExcludedIds(getMovePaths(), Boolean.TRUE);
                }
                break;
            default:
                break;
        }
    }

    private String getStorageName(IStorage.Name storageName) {
        return "1";
    }

    /**
     * Routes the result by what is selected: local-only goes to the parent when it is a
     * LatestSecondFragment; cloud-only, remote-only and cloud-plus-remote go to the base class; a
     * mix that includes local files (104) is not handled.
     */
    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        switch (getSelectionType()) {
            case 101:
                if (getParentFragment() instanceof LatestSecondFragment) {
                    ((LatestSecondFragment) getParentFragment()).onFragmentResult(requestKey, bundle);
                }
                break;
            case 102:
            case 103:
            case 105:
                super.onFragmentResult(requestKey, bundle);
                break;
            default:
                break;
        }

    }

    private void onGroupExpanded(int sectionPosition) {
        setGroupExpanded(sectionPosition, true);
    }

    private void onGroupCollapsed(int sectionPosition) {
        setGroupExpanded(sectionPosition, false);
    }

    /**
     * Collects only LOCAL entries and ignores cloud and remote ones. It expects getSelectedFiles
     * to be non-null once the adapter exists.
     */
    private void shareLocalFiles() {
        if (adapter == null) {
            return;
        }
        List<com.syteza.filemanager.BaseFileInfo> baseFileInfos = adapter.getSelectedFiles();
        List<FileInfo> localFiles = new ArrayList<>();
        for (com.syteza.filemanager.BaseFileInfo baseFileInfo : baseFileInfos) {
            if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                localFiles.add((FileInfo) baseFileInfo.getFile());
            }
        }
        storageViewModel.shareFiles(getActivity(), localFiles);
    }

    @Override
    @Nullable
    public List<Object> getSelectedItems(int type) {
        List<Object> result = null;
        List<com.syteza.filemanager.BaseFileInfo> baseFileInfos = adapter.getSelectedFiles();
        if (type == 1) {
            result = new ArrayList<>();
            for (com.syteza.filemanager.BaseFileInfo baseFileInfo : baseFileInfos) {
                if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                    result.add(((FileInfo) baseFileInfo.getFile()).filePath);
                }
            }
        } else if (type == 2) {
            result = new ArrayList<>();
            for (com.syteza.filemanager.BaseFileInfo baseFileInfo : baseFileInfos) {
                if (baseFileInfo.getDeviceType() == DeviceType.CLOUD) {
                    result.add((LcgFile) baseFileInfo.getFile());
                }
            }
        }

        return result;
    }

    @Override
    @Nullable
    public ImageTransition getTransitionInfo(int position, @NonNull com.syteza.filemanager.BaseFileInfo fileInfo) {
        if (transitionPosition == null) {
            return null;
        }

        int firstPosition = fileListView.getFirstVisiblePosition();
        int listPosition = transitionPosition.getRowPosition() - firstPosition;
        View listChildView = fileListView.getChildAt(listPosition);
        if (listChildView == null) {
            return null;
        }

        LatestFileAdapter.ChildHolder holder =
                adapter.getChildHolder(transitionPosition.getIndexInRow(), listChildView);
        int x, y;
        {
            final int[] pos = new int[2];
            holder.thumbnail.getLocationOnScreen(pos);
            x = pos[0];
            y = pos[1];
        }
        int width = holder.thumbnail.getWidth();
        int height = holder.thumbnail.getHeight();
        return new ImageTransition(x, y, width, height);
    }

    @Override
    public void onImageTransitionStart(int position, @NonNull com.syteza.filemanager.BaseFileInfo fileInfo) {
        if (adapter == null) {
            return;
        }
        ImagePosition imagePosition = adapter.findImagePosition(fileInfo);
        if (imagePosition == null) {
            return;
        }
        transitionPosition = imagePosition;
        if (imagePosition.getRowPosition() < fileListView.getFirstVisiblePosition()) {
            fileListView.setSelection(imagePosition.getRowPosition());
        } else if (imagePosition.getRowPosition() > fileListView.getLastVisiblePosition()) {
            fileListView.setSelection(imagePosition.getRowPosition());
        }
        fileListView.postDelayed(() -> {
            if (transitionPosition == null) {
                return;
            }
            int firstPosition = fileListView.getFirstVisiblePosition();
            int listPosition = transitionPosition.getRowPosition() - firstPosition;
            View listChildView = fileListView.getChildAt(listPosition);
            if (listChildView == null) {
                return;
            }
            adapter.getChildHolder(imagePosition.getIndexInRow(), listChildView).overlay.setVisibility(View.VISIBLE);
        }, 50L);
    }

    @Override
    public void onOperationItemChecked(int position, @NonNull com.syteza.filemanager.BaseFileInfo fileInfo) {
    }

    /**
     * Hides the overlay shown at transition start and always clears the position, even when the
     * row has scrolled off screen and there is no overlay to hide.
     */
    @Override
    public void onImageTransitionEnd(int position, @NonNull com.syteza.filemanager.BaseFileInfo fileInfo) {
        if (transitionPosition == null) {
            return;
        }

        int firstPosition = fileListView.getFirstVisiblePosition();
        int listPosition = transitionPosition.getRowPosition() - firstPosition;
        View listChildView = fileListView.getChildAt(listPosition);
        if (listChildView == null) {
            transitionPosition = null;
            return;
        }

        LatestFileAdapter.ChildHolder holder =
                adapter.getChildHolder(transitionPosition.getIndexInRow(), listChildView);
        holder.overlay.setVisibility(View.GONE);
        transitionPosition = null;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public String getCurrentPath() {
        // Page name for tracking and the SOURCE passed to document preview, e.g. category "Video"
        // gives "Quick_Video". When the argument was missing, Java string concatenation yields
        // "Quick_null".
        return "Quick_" + category;
    }

    public int getListMode() {
        return 0;
    }

    public FmGridView getGridView() {
        return null;
    }

    public void onCloudRefreshStart() {
    }

    public void onCloudRefreshEnd() {
    }

    @Override
    public void onResult(@NonNull Object result) {
    }

    /**
     * Logs the same compress_file event, with the same parameters, as trackCompressAction.
     */
    @Override
    public void onCancel() {
        trackCompressStart();
    }

    @Override
    public void onZipEvent(@Nullable Object event) {
        // Forwards to the interface's default implementation held in ZipTaskCallback.DefaultImpls.
        ZipTaskCallback.DefaultImpls.onZipEvent(this, event);
    }

    /**
     * Binds the list, hides the empty view until data arrives, and wires scroll and expand
     * listeners. With no list view in the layout it returns before any of this, leaving emptyView
     * unset.
     */
    private void initFileList(View root) {
        fileListView = root.findViewById(R.id.fmFileList);
        if (fileListView == null) {
            return;
        }

        emptyView = bindEmptyView(root);
        emptyView.setVisibility(View.GONE);

        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

                // Values are captured only at rest, so a saved position is never taken mid-fling.
                // The top of child 0 can be negative when that row is partly scrolled off, e.g.
                // -40.
                if (arg1 == SCROLL_STATE_IDLE) {
                    firstVisiblePosition = fileListView.getFirstVisiblePosition();
                    View v = fileListView.getChildAt(0);
                    if (v != null) {
                        firstItemTop = v.getTop();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        fileListView.setOnGroupExpandListener(this::onGroupExpanded);

        fileListView.setOnGroupCollapseListener(this::onGroupCollapsed);
    }

    /**
     * Picks the empty-state icon and text from storageName; AUDIO, DOC and any other name share
     * the no_file text. onCreateView reaches this through initFileList, so initData must run
     * before the view is created for the name to apply.
     */
    protected View bindEmptyView(View root) {
        int iconRes;
        int textRes;
        switch (storageName) {
            case PIC:
                iconRes = com.syteza.filemanager.R.drawable.empty_pictures;
                textRes = com.syteza.filemanager.R.string.no_pic_text;
                break;
            case VIDEO:
                iconRes = com.syteza.filemanager.R.drawable.typ_ic_empty_video;
                textRes = com.syteza.filemanager.R.string.no_video_description;
                break;
            case AUDIO:
                iconRes = com.syteza.filemanager.R.drawable.filemgr_empty_page_img;
                textRes = com.syteza.filemanager.R.string.no_file;
                break;
            case DOC:
                iconRes = com.syteza.filemanager.R.drawable.empty_document;
                textRes = com.syteza.filemanager.R.string.no_file;
                break;
            default:
                iconRes = com.syteza.filemanager.R.drawable.emptylist_img_nodata;
                textRes = com.syteza.filemanager.R.string.no_file;
                break;
        }
        ((ImageView) root.findViewById(R.id.fileEmptyView_img)).setImageResource(iconRes);
        ((TextView) root.findViewById(R.id.fileEmptyView_hint)).setText(textRes);
        return root.findViewById(R.id.fileEmptyView);
    }

    /**
     * Animation is turned off, subclasses may prune items through setupToolbar before the items
     * are looked up, and the privacy item's visibility follows a feature flag.
     */
    private void initBottomBar(View root) {
        bottomBar = root.findViewById(R.id.nb_bottom_tool_bar);
        bottomBar.setAnimationEnabled(false);
        setupToolbar(bottomBar);

        bottomBar.setOnSelectoinChangeListener((mFmBottomBar, itemId) -> onBottomBarSelected(mFmBottomBar, itemId));
        downloadItem = bottomBar.getItemById(R.id.action_download);
        uploadItem = bottomBar.getItemById(R.id.action_upfile);
        deleteItem = bottomBar.getItemById(R.id.action_delete);
        copyItem = bottomBar.getItemById(R.id.action_copy);
        cutItem = bottomBar.getItemById(R.id.action_cut);
        shareItem = bottomBar.getItemById(R.id.action_share);
        renameItem = bottomBar.getItemById(R.id.action_rename);
        detailsItem = bottomBar.getItemById(R.id.action_details);
        openItem = bottomBar.getItemById(R.id.action_open);
        privacyItem = bottomBar.getItemById(R.id.action_private);
        zipItem = bottomBar.getItemById(R.id.action_zip);
        shortcutItem = bottomBar.getItemById(R.id.action_shortcut);

        if (FeatureFlags.isPrivacyItemHidden()) {
            privacyItem.setVisibility(View.GONE);
        } else {
            privacyItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hook for subclasses to adjust the bar; this version removes the open action.
     */
    protected void setupToolbar(FmBottomToolBar bar) {
        bar.removeItemById(R.id.action_open);
    }

    /**
     * Returns false without an adapter or without a selection, and true otherwise even when the
     * chosen action does nothing. Selected entries are split by device type, and anything neither
     * CLOUD nor REMOTE is treated as local. Local-only selections (101) mostly go to the listener,
     * other selections use the inherited cloud and remote operations.
     */
    protected boolean onBottomBarSelected(FmBottomTabBar fmBottomBar, int itemId) {
        List<String> pickList = new ArrayList<>();

        if (adapter == null) {
            return false;
        }
        // adapter.getSelectedFiles() is used below as the list of selected entries. pathList and
        // that list are expected to describe the same selection.
        ArrayList<String> pathList = adapter.getSelectedBaseIds();

        int count = pathList.size();
        if (count <= 0) {
            return false;
        }
        ArrayList<LcgFile> cloudFile = new ArrayList<>();
        ArrayList<FileInfo> localFile = new ArrayList<>();
        ArrayList<RemoteDeviceFileListModel> remoteFile = new ArrayList<>();

        if (adapter.getSelectedFiles() != null) {
            for (int i = 0; i < adapter.getSelectedFiles().size(); i++) {
                if (adapter.getSelectedFiles().get(i).getDeviceType() == DeviceType.CLOUD) {
                    cloudFile.add((LcgFile) adapter.getSelectedFiles().get(i).getFile());
                } else if (adapter.getSelectedFiles().get(i).getDeviceType() == DeviceType.REMOTE) {
                    remoteFile.add((RemoteDeviceFileListModel) adapter.getSelectedFiles().get(i).getFile());
                } else {
                    localFile.add((FileInfo) adapter.getSelectedFiles().get(i).getFile());
                }
            }
        }

        // The shared static list is reset to the local selection before every action, so no
        // earlier action's files linger in it.
        FileUtils.fileInfos.clear();
        if (!localFile.isEmpty()) {
            FileUtils.fileInfos.addAll(localFile);
        }

        switch (itemId) {
            case R.id.action_share:
                FileUtils.fileInfos.clear();
                if (adapter != null && adapter.getSelectedFiles() != null) {
                    for (com.syteza.filemanager.BaseFileInfo fileInfo : adapter.getSelectedFiles()) {
                        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                            FileUtils.fileInfos.add((FileInfo) fileInfo.getFile());
                        }
                    }
                }
                AppLogger.info(TAG, "FileOperation::share");
                // All selected ids are passed to the listener, not only local ones; the toolbar
                // enables share only for local-only or cloud-only selections.
                listener.shareFiles(pathList, shareMimeType);
                if (FileCategoryStats.countFileTypesByPath(pathList) != null) {
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "Share", FileCategoryStats.countFileTypesByPath(pathList).toString(), "1", "1", "3");
                }
                TrackEvents.INSTANCE.reportFileOperateClick("share_file", "app", String.valueOf(pathList.size()), statsInfo, "");
                break;
            case R.id.action_copy:
                AppLogger.info(TAG, "FileOperation::copy");
                if (getSelectionType() == 101) {
                    // After a local copy is handed to the listener, refreshList leaves select
                    // mode.
                    listener.copyFiles(pathList);
                    refreshList();
                    if (FileCategoryStats.countFileTypesByPath(pathList) != null) {
                        TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "Copy", FileCategoryStats.countFileTypesByPath(pathList).toString(), "1", "1", "3");
                    }
                    TrackEvents.INSTANCE.reportFileOperateClick("copy_file", "app", String.valueOf(pathList.size()), statsInfo, "");
                } else {
                    // Only the cloud files are copied on this path; the toolbar shows copy only
                    // for local-only or cloud-only selections.
                    copyFiles(cloudFile);
                    TrackEvents.INSTANCE.reportFileOperateClick("copy_file", "app", String.valueOf(cloudFile.size()), statsInfo, "");
                }
                break;
            case R.id.action_cut:
                AppLogger.info(TAG, "FileOperation::cut");
                if (getSelectionType() == 101) {
                    // Select mode ends only when the listener reports that the cut was accepted.
                    if (listener.cutFiles(pathList)) {
                        refreshList();
                    }
                    cutPending = true;
                    if (FileCategoryStats.countFileTypesByPath(pathList) != null) {
                        TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "Cut", FileCategoryStats.countFileTypesByPath(pathList).toString(), "1", "1", "3");
                    }
                    TrackEvents.INSTANCE.reportFileOperateClick("cut_file", "app", String.valueOf(pathList.size()), statsInfo, "");
                } else {
                    cutFiles(cloudFile);
                    TrackEvents.INSTANCE.reportFileOperateClick("cut_file", "app", String.valueOf(cloudFile.size()), statsInfo, "");
                }
                break;
            case R.id.action_delete:
                AppLogger.info(TAG, "FileOperation::delete");
                if (FileCategoryStats.countFileTypesByPath(pathList) != null) {
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "Delete", FileCategoryStats.countFileTypesByPath(pathList).toString(), "1", "1", "3");
                }
                LatestSecondFragment fragment = (LatestSecondFragment) getParentFragment();
                // Local, cloud and remote files are all passed in one call. Select mode is left
                // afterwards only when edit mode is on.
                deleteFilesAndCheck(localFile, cloudFile, remoteFile, this.getClass().getSimpleName(), statsInfo, false, false);
                if (editMode) {
                    refreshList();
                }
                break;
            case R.id.action_details:
                TrackEvents.INSTANCE.reportFileOperateClick("attribute_file", "app", "", statsInfo, "");
                // Only one selected item enables details, and never for 104 or 105, so the final
                // else branch serves a single remote file.
                if (getSelectionType() == 101) {
                    if (adapter != null && adapter.getSelectedFiles() != null) {
                        if (adapter.getSelectedFiles().size() > 0) {
                            AppLogger.info(TAG, "FileOperation::details");
                            listener.showDetails(adapter.getSelectedFiles()
                                    .get(0));
                            TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "ViewShow", FileCategoryStats.getTypeName(pathList.get(0)), "1", "1", "3");
                        }
                    }
                } else if (getSelectionType() == 102) {
                    showDetails(cloudFile.get(0), false);
                } else {
                    showRemoteDetails(remoteFile.get(0));
                }
                break;
            case R.id.action_download:
                // Runs only for cloud, remote or cloud-plus-remote selections. E.g. 2 cloud + 1
                // remote reports "multi", starts the cloud downloads, then the remote one. The
                // second refreshList does nothing, since the first already cleared select mode.
                if (getSelectionType() != 101
                        && getSelectionType() != 104) {
                    String downloadType = cloudFile.size() + remoteFile.size() > 1 ? "multi" : "single";
                    TrackEvents.INSTANCE.reportDownloadFile(downloadType, "app", statsInfo);

                    if (cloudFile.size() > 0) {
                        refreshList();
                        startDownLoad(cloudFile, -1, false);
                    }
                    // When the remote devices are offline the whole remote list is passed on;
                    // otherwise files already downloaded, or already present locally, are filtered
                    // out first.
                    if (areRemoteDevicesOffline(remoteFile)) {
                        startRemoteDownLoad(remoteFile, -1, Boolean.TRUE, true);
                    } else {
                        startRemoteDownLoad(filterUnfinishedRemote(remoteFile), -1, Boolean.TRUE, true);
                    }
                    refreshList();
                }
                break;
            case R.id.action_upfile:
                // A network type of -1 shows the network error toast and ends the action.
                if (getNetworkType() == -1) {
                    ToastUtils.showToast(getContext(), R.string.network_error_tips);
                    return true;
                }
                AppLogger.info(TAG, "FileOperation::upfile");
                if (FileCategoryStats.countFileTypesByPath(pathList) != null) {
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "Upload", FileCategoryStats.countFileTypesByPath(pathList).toString(), "", "", "3");
                }
                // The cloud picker is opened only when already logged in. Otherwise login is
                // started, and onAccountChecked opens the picker afterwards.
                if (LsfWrapper.isLoggedIn()) {
                    pickCloudFiles();
                } else {
                    if (PermissionHelper.isAccountSupported(getActivity())) {
                        // After the GET_ACCOUNTS request, onPermissionResult checks the login once
                        // every permission is granted.
                        requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
                    } else {
                        cloudViewModel.checkAccountLoginDefault();
                    }
                }
                break;
            case R.id.action_open:
                openZipFile(pathList.get(0));
                break;
            case R.id.action_zip:
                refreshList();
                // Only the local files are compressed; the zip item is enabled only for local-only
                // selections.
                showZipDialog(this, localFile);
                trackCompressAction();
                break;
            case R.id.action_rename:
                TrackEvents.INSTANCE.reportFileOperateClick("rename_file", "app", "", statsInfo, "");
                if (getSelectionType() == 101) {
                    AppLogger.info(TAG, "FileOperation::rename");
                    // Rename receives the first selected id; for other selections the first cloud
                    // file is renamed.
                    listener.rename(pathList.get(0));
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(), "Rename", FileCategoryStats.getTypeName(pathList.get(0)), "1", "1", "3");
                } else {
                    rename(cloudFile.get(0), null, Boolean.FALSE);
                }
                break;
            case R.id.action_private://添加到隐私空间
                boolean hasLocalFile = false;
                boolean hasCloudFile = false;
                // Only local and cloud entries set a flag; a remote-only selection sends no
                // tracking event but still starts the migration.
                for (com.syteza.filemanager.BaseFileInfo fileInfo : adapter.getSelectedFiles()) {
                    if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                        hasLocalFile = true;
                    } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
                        hasCloudFile = true;
                    }
                }

                if (hasLocalFile && !hasCloudFile) {
                    TrackEvents.INSTANCE.reportInfoShareOutFlow("", "", "", "", "out", "local", "Move_To_Privacy_Space");
                } else if (hasCloudFile && !hasLocalFile) {
                    TrackEvents.INSTANCE.reportInfoShareOutFlow("", "", "", "", "out", "cloud", "Move_To_Privacy_Space");
                } else if (hasLocalFile && hasCloudFile) {
                    TrackEvents.INSTANCE.reportInfoShareOutFlow("", "", "", "", "out", "local&cloud", "Move_To_Privacy_Space");
                }

                PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher());
                break;
            case R.id.action_shortcut: //分类添加桌面图标
                refreshList();
                // The toolbar enables shortcut only for exactly one local file, so the first local
                // file is that file.
                ShortCutManager.INSTANCE.pinShortcut(requireContext(), localFile.get(0));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Stores the new state under the same composite key that showFileList reads. A collapse also
     * calls setSelectionFromTop with the group index and offset 0.
     */
    private void setGroupExpanded(int sectionPosition, boolean isExpand) {
        BaseFileInfoGroup group = adapter.getGroup(sectionPosition);
        group.setExpand(isExpand);
        if (expandStatus != null) {
            String key = group.getAppName() + group.getGroupName() + group.getType();
            expandStatus.put(key, isExpand);
            if (!isExpand) {
                fileListView.setSelectionFromTop(sectionPosition, 0);
            }
        }
    }

    /**
     * Any exception from the provider is logged and null is returned; the drag code passes this
     * method to AndroidDataAccess.resolveUri.
     */
    private static Uri getShareUri(Context context, String path) {
        try {
            return ShareProvider.getUriForFile2(context, context.getPackageName(), new File(path));
        } catch (Exception e) {
            AppLogger.errorWithThrowable(TAG, "invoke", e);
        }
        return null;
    }

    private static void onPreviewFinished() {
    }

    private static void onOpenFinished() {
    }

    /**
     * Both checks can apply to one result: a positive first count shows the cannot-haul toast, and
     * a positive second count hauls the list. Unit is returned because the caller is a Kotlin
     * callback.
     */
    private Unit handleBatchResult(List list, Integer result, Integer result2) {
        if (result > 0) {
            Toast.makeText(getActivity(), R.string.cannot_haul, Toast.LENGTH_SHORT).show();
        }
        if (result2 > 0) {
            storageViewModel.haul(list);
        }

        return Unit.INSTANCE;
    }

    /**
     * Global drag flags with URI read permission let other windows receive and read the dragged
     * URIs. The check view is shown only when the system accepts the drag.
     */
    private static boolean startDrag(ClipData data, BadgeDragShadowBuilder shadowBuilder, ImageView checkView, View view, TouchDragHelper helper) {
        boolean started = view.startDragAndDrop(data, shadowBuilder, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
        if (started) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setBackground(null);
        }
        return started;
    }

    /**
     * The first long press outside edit mode only enters edit mode. In multi-window a single local
     * file with a url is dragged, folders are refused, and false is returned. Otherwise the
     * selection is hauled when isOneTouch holds and cloud is logged in, sent through
     * connectionManager when isShareTouch holds and it is bound, or else dragged with a badge.
     * After edit mode the method returns false.
     */
    private boolean onItemLongClick(View view, BaseFileInfoGroup group, com.syteza.filemanager.BaseFileInfo fileInfo, int position) {
        if (!editMode) {
            enterEditMode();
            return true;
        }

        if (getActivity().isInMultiWindowMode()) {
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo info = (FileInfo) fileInfo.getFile();
                if (info.url != null) {
                    if (info.isDir) {
                        ToastUtils.showToast(getActivity(), R.string.cannot_share_dir);
                    } else {
                        ClipData data = new ClipData("", new String[]{info.mimeType},
                                new ClipData.Item(info.url));
                        View checkView = view.findViewById(R.id.check_icon);
                        if (checkView == null) {
                            checkView = view.findViewById(R.id.file_icon);
                        }
                        if (checkView == null) {
                            checkView = view;
                        }
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(checkView);
                        view.startDragAndDrop(data, shadowBuilder, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                } else {
                    AppLogger.warn(TAG, "info uri is null");
                }
            }
            return false;
        }

        if (isOneTouch() && storageViewModel.isCloudLoggedIn()) {
            AppLogger.info(TAG, "onLongClick()");

            List<com.syteza.filemanager.BaseFileInfo> baseFileInfos = adapter.getSelectedFiles();
            List<FileInfo> pathInfos = new ArrayList<>();
            for (com.syteza.filemanager.BaseFileInfo baseFileInfo : baseFileInfos) {
                if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                    pathInfos.add((FileInfo) baseFileInfo.getFile());
                }
            }
            storageViewModel.requestHaulConfirm(
                    pathInfos,
                    (result, result2) -> handleBatchResult(pathInfos, result, result2));
        } else {
            if (isShareTouch() && connectionManager.isBindReadyForRemoteFiles()) {
                try {
                    List<com.syteza.filemanager.BaseFileInfo> fileInfoList = adapter.getSelectedFiles();
                    if (connectionManager.isBindReadyForRemoteFiles()) {
                        // Only local files are converted to file URIs; cloud and remote entries
                        // are skipped without a message.
                        List<Uri> uris = new ArrayList<>();
                        if (fileInfoList != null && fileInfoList.size() > 0) {
                            for (com.syteza.filemanager.BaseFileInfo fileInfoItem : fileInfoList) {
                                if (fileInfoItem.getDeviceType() == DeviceType.LOCAL) {
                                    Uri uri = Uri.fromFile(new File(((FileInfo) fileInfoItem.getFile()).filePath));
                                    uris.add(uri);
                                }
                            }
                            connectionManager.sendFiles(uris);
                            LogUtil.d(TAG, "sendFiles");
                        }
                    }
                } catch (RemoteException e) {
                    AppLogger.errorWithThrowable(TAG, "sendFiles", e);
                }
            } else {
                List<com.syteza.filemanager.BaseFileInfo> fileInfoList = adapter.getSelectedFiles();
                // A drag starts only when the pressed item is itself part of the selection.
                if (fileInfoList.size() > 0 && fileInfoList.contains(fileInfo)) {
                    ClipData dragData = null;
                    int dragCount = 0;
                    for (int i = 0; i < fileInfoList.size(); i++) {
                        com.syteza.filemanager.BaseFileInfo fileInfoItem = fileInfoList.get(i);

                        // A single non-local entry cancels the whole drag with a toast.
                        if (fileInfoItem.getDeviceType() != DeviceType.LOCAL) {
                            ToastUtils.showToastMessage(requireContext(), requireContext().getResources().getString(R.string.not_share_other_tips));
                            return false;
                        }

                        FileInfo info = (FileInfo) fileInfoItem.getFile();
                        File file = new File(info.filePath);
                        boolean canRead = AndroidDataAccess.exists(requireContext(), info.filePath);
                        // Files that cannot be read are skipped instead of failing the drag, e.g.
                        // 3 selected with 1 missing gives a badge count of 2.
                        if (canRead) {
                            Uri uri = AndroidDataAccess.resolveUri(requireContext(), info.filePath, QuickEntryContentFragment::getShareUri);
                            ClipDescription description = new ClipDescription(
                                    "File Description",
                                    new String[]{info.mimeType});

                            if (dragData == null) {
                                dragData = new ClipData(description,
                                        new ClipData.Item(uri));
                            } else {
                                dragData.addItem(requireContext().getContentResolver(), new ClipData.Item(uri));
                            }
                            dragCount++;
                        }
                    }

                    if (dragCount == 0) {
                        return false;
                    }

                    // More than 1000 readable files shows a toast and starts no drag.
                    if (dragCount > 1000) {
                        ToastUtils.showToastMessage(requireContext(),
                                requireContext().getResources().getString(R.string.exceeds_1000));
                        return false;
                    }

                    TrackEvents.INSTANCE.reportFileOperateClick("drag_file", "", "" + dragCount, "", "");

                    ImageView checkView = view.findViewById(R.id.check_icon);
                    if (checkView == null) {
                        checkView = view.findViewById(R.id.file_icon);
                    }
                    ImageView dragIconView = view.findViewById(R.id.cover);
                    dragIconView.setVisibility(View.GONE);
                    if (checkView.getDrawable() == null) {
                        return false;
                    }
                    BadgeDragShadowBuilder shadowBuilder = new BadgeDragShadowBuilder(
                            requireContext().getResources(),
                            checkView.getDrawable(),
                            dragCount);
                    ClipData finalDragData = dragData;
                    // The drag does not start here. TouchDragHelper is attached to the cover view
                    // and calls startDrag when it detects the drag gesture.
                    new TouchDragHelper(dragIconView,
                            (v, helper) -> startDrag(finalDragData, shadowBuilder, dragIconView, v, helper))
                            .attach();
                }
            }
        }

        return false;
    }

    /**
     * With isOneTouch, only local files that isPrivacyFile rejects are opened, and cloud or remote
     * items are ignored; otherwise every item opens.
     */
    private void onItemClick(BaseFileInfoGroup group, int position) {
        if (isOneTouch()) {
            com.syteza.filemanager.BaseFileInfo fileInfo = group.getFileInfos().get(position);
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                if (!isPrivacyFile(((FileInfo) fileInfo.getFile()))) {
                    openFileItem(group, position);
                }
            }
        } else {
            openFileItem(group, position);
        }

    }

    /**
     * Called by the adapter whenever the checked count changes, keeping the title and toolbar in
     * step with the selection.
     */
    private void onCheckNumberChanged() {
        updateTitle();
        refreshToolBar();
    }

    /**
     * Besides redrawing, this also leaves select mode through refreshList.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        refreshList();
    }

    /**
     * Remote images are first opened through ImageFileJumpManager across all groups; if that fails
     * the file is downloaded. Local non-media files open directly. Local images and videos open in
     * the gallery with the group's media list, cloud files open through openFile, and other remote
     * files open their local copy or start a download.
     */
    private void openFileItem(BaseFileInfoGroup group, int position) {
        com.syteza.filemanager.BaseFileInfo fileInfo = group.getFileInfos().get(position);
        TrackEvents.INSTANCE.reportFileOperateClick("open_file", "app", "", statsInfo, FileUtils.getFileTypeByName(fileInfo.getName()));
        ImageFileJumpManager jumpManager = ImageFileJumpManager.INSTANCE;
        if (fileInfo.getDeviceType() == DeviceType.REMOTE && FileUtils.isImage(fileInfo.getName())) {
            if (!jumpManager.openFileGroups(requireActivity(), adapter.getGroups(), fileInfo)) {
                HashMap tasks = new HashMap<>();
                ArrayList taskInfos = new ArrayList<>();
                if (fileInfo.getFile() != null) {
                    RemoteDeviceFileListModel file = (RemoteDeviceFileListModel) fileInfo.getFile();
                    taskInfos.add(new RemoteFileTaskInfo("", file.getLocalfileid(), file.getName(), file.getSize(),
                            file.getPath() != null ? file.getPath() : "",
                            file.getThumbnail() != null ? file.getThumbnail() : "", RemoteTaskUtil.TaskType.DOWNLOAD,
                            file.getDeRegId(), file.getModifyTime() != 0L ? file.getModifyTime() : 0L, file.getId(), ""));
                    tasks.put(file.getDeRegId(), taskInfos);
                    startRemoteDownLoad(new ArrayList<>(java.util.Collections.singletonList(file)), -1, Boolean.TRUE, false);
                }
            }
            return;
        }
        if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo file = (FileInfo) fileInfo.getFile();
            if (!FileUtils.isImageFile(file.filePath) && !FileUtils.isVideoFile(file.filePath)) {
                FileOpener.getInstance().openFileSimple(getActivity(), file.filePath, () -> onOpenFinished());
            } else {
                // Gallery list: only local images and videos from the tapped group, e.g. [a.jpg,
                // b.pdf, c.mp4] with c.mp4 tapped gives [a.jpg, c.mp4] and index 1. The list
                // reaches the gallery as a sticky EventBus FileInfoHolder.
                List<FileInfo> mediaFiles = new ArrayList<>();
                for (com.syteza.filemanager.BaseFileInfo item : group.getFileInfos()) {
                    if (item.getDeviceType() == DeviceType.LOCAL) {
                        FileInfo itemFile = (FileInfo) item.getFile();
                        if (FileUtils.isImageFile(itemFile.filePath) || FileUtils.isVideoFile(itemFile.filePath)) {
                            mediaFiles.add(itemFile);
                        }
                    }
                }
                int index = mediaFiles.indexOf(fileInfo.getFile());
                if (index >= 0) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("com.syteza.filemanager.storage_name", getStorageType());
                    intent.putExtra("com.syteza.filemanager.photoview.list.index", index);
                    EventBus.getDefault().postSticky(new FileInfoHolder(mediaFiles));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(2130771990, 0);
                } else {
                    FileOpener.getInstance().openFileSimple(getActivity(), ((FileInfo) fileInfo.getFile()).filePath, () -> onPreviewFinished());
                }
            }
        } else if (fileInfo.getDeviceType() == DeviceType.CLOUD) {
            openFile((LcgFile) fileInfo.getFile(), "11", false, null);
        } else if (fileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel file = (RemoteDeviceFileListModel) fileInfo.getFile();
            String path = RemoteTaskUtil.INSTANCE.getLocalPath(file.getDeRegId(), file.getLocalfileid(), file.getName(),
                    file.getSize(), file.getModifyTime());
            if (!TextUtils.isEmpty(path)) {
                if (getActivity() != null) {
                    FileOpener.getInstance().openFileSimple(getActivity(), path, null);
                }
            } else {
                TrackEvents.INSTANCE.reportDownloadFile("single", "app", statsInfo);
                RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) fileInfo.getFile();
                List remoteFiles = new ArrayList<>();
                remoteFiles.add(remoteFile);
                startRemoteDownLoad(remoteFiles, -1, Boolean.TRUE, false);
            }
        }
    }

    /**
     * Reads the keys that saveSelectState writes. Null args leave the defaults (firstPosition -1,
     * topOffset -1), while a bundle lacking "lastTop" gives topOffset 0.
     */
    public static SelectState restoreSelectState(Bundle args) {
        SelectState state = new SelectState();
        if (args != null) {
            state.selectState = args.getBoolean("lastSelectState", false);
            state.selectAll = args.getBoolean("lastSelectAll", false);
            state.selectedFiles = args.getStringArrayList("lastSelectFiles");
            state.firstPosition = args.getInt("lastFirstPosition", -1);
            state.topOffset = args.getInt("lastTop", 0);
        }
        return state;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to leave select mode; otherwise the host handles it.
        if (selectModeActive) {
            refreshList();
            return true;
        }
        return false;
    }

    /**
     * Despite its name this reloads nothing. It only leaves select mode, telling the listener
     * first, and does nothing when select mode is already off.
     */
    @Override
    public void refreshList() {
        if (selectModeActive) {
            listener.setSelectMode(false);
            setEditMode(false);
            selectModeActive = false;
            selectAll = false;
        }
    }

    /**
     * Does nothing when already active and always returns true, so it can serve directly as a
     * long-click result.
     */
    protected boolean enterEditMode() {
        if (!selectModeActive) {
            selectModeActive = true;
            selectAll = false;
            hideKeyboard();
            if (listener != null) {
                listener.setSelectMode(true);
            }
            setEditMode(true);
        }
        return true;
    }

    /**
     * The flag records the request, but onSelectAllToggled decides from the adapter's actual
     * state: in edit mode it selects all unless all are already selected, in which case it clears
     * them.
     */
    public void toggleSelectAll() {
        selectAll = !selectAll;
        onSelectAllToggled(selectAll);
        refreshToolBar();
    }

    private void onSelectAllToggled(boolean enterIfNeeded) {
        if (adapter == null) {
            return;
        }
        if (editMode) {
            boolean allSelected = adapter.isAllSelected();
            adapter.selectAll(!allSelected);
            updateTitle();
        } else if (enterIfNeeded) {
            setEditMode(true);
        }
    }

    /**
     * Count 1 uses the single-item title, 2 or more the counted title (e.g. 3 gives the text
     * formatted with 3), and 0 the nothing-selected title. The second argument picks the
     * select-all button label.
     */
    private void updateTitle() {
        int count = adapter.getSelectionCount();
        if (editMode) {
            String title = count == 1 ? getString(R.string.edit_mode_one_selected)
                    : count > 1 ? getString(R.string.edit_mode_count_selected, Integer.valueOf(count)) : getString(R.string.listview_title_no_item_selected);
            if (listener != null) {
                listener.setTitle(title, adapter.isAllSelected() ? R.string.unselect_all : R.string.select_all);
            }
        }
    }

    private void refreshToolBar() {
        AppLogger.debug(TAG, "updateToolBar :: ");
        updateToolBarItems();
    }

    private void updateToolBarItems() {
        if (downloadItem != null) {
            // Download stays visible for 104 but is enabled only for 102, 103 and 105, so a mix
            // with local files shows it greyed out.
            downloadItem.setVisibility(getSelectionType() != 101 ? View.VISIBLE : View.GONE);
            downloadItem.setEnabled(adapter.getSelectionCount() > 0
                    && (getSelectionType() == 102 || getSelectionType() == 103 || getSelectionType() == 105));
        }
        if (uploadItem != null) {
            uploadItem.setEnabled(adapter.getSelectionCount() > 0);
            uploadItem.setVisibility(getSelectionType() == 101 ? View.VISIBLE : View.GONE);
        }
        if (copyItem != null) {
            copyItem.setEnabled(adapter.getSelectionCount() > 0);
            // Copy and cut are shown only for local-only and cloud-only selections.
            copyItem.setVisibility(getSelectionType() != 101 && getSelectionType() != 102 ? View.GONE : View.VISIBLE);
        }
        if (cutItem != null) {
            cutItem.setEnabled(adapter.getSelectionCount() > 0);
            cutItem.setVisibility(getSelectionType() != 101 && getSelectionType() != 102 ? View.GONE : View.VISIBLE);
        }
        if (deleteItem != null) {
            deleteItem.setVisibility(View.VISIBLE);
            deleteItem.setEnabled(adapter.getSelectionCount() > 0);
        }
        if (detailsItem != null) {
            deleteItem.setVisibility(View.VISIBLE);
            // Details need exactly one item and are disabled for the mixed types 104 and 105.
            detailsItem.setEnabled(adapter.getSelectionCount() == 1 && getSelectionType() != 104 && getSelectionType() != 105);
        }
        if (renameItem != null) {
            renameItem.setVisibility(adapter.getSelectionCount() == 1
                    && (getSelectionType() == 101 || getSelectionType() == 102) ? View.VISIBLE : View.GONE);
        }
        if (shareItem != null) {
            shareItem.setVisibility(View.VISIBLE);
            shareItem.setEnabled(adapter.getSelectionCount() > 0 && (getSelectionType() == 101 || getSelectionType() == 102));
        }
        if (moreItem != null) {
            bottomBar.setMoreItemEnable(adapter.getSelectionCount() > 0);
            moreItem.setVisibility(getSelectionType() == 101 || getSelectionType() == 102 ? View.VISIBLE : View.GONE);
        }
        if (moreItem != null) {
            moreItem.setImageResource(getResources().getDrawable(R.drawable.edit_mode_more_icon));
        }
        if (privacyItem != null) {
            // Local-only and cloud-only selections enable the privacy action; a 104 mix enables it
            // only with local and cloud but no remote; 103 and 105 disable it.
            if (getSelectionType() != 101 && getSelectionType() != 102) {
                if (getSelectionType() == 104) {
                    List<com.syteza.filemanager.BaseFileInfo> selected = adapter.getSelectedFiles();
                    boolean hasLocal = false;
                    boolean hasCloud = false;
                    boolean hasRemote = false;
                    for (int i = 0; i < selected.size(); i++) {
                        com.syteza.filemanager.BaseFileInfo item = selected.get(i);
                        if (item.getDeviceType() == DeviceType.LOCAL) {
                            hasLocal = true;
                        }
                        if (item.getDeviceType() == DeviceType.CLOUD) {
                            hasCloud = true;
                        }
                        if (item.getDeviceType() == DeviceType.REMOTE) {
                            hasRemote = true;
                        }
                        // Stops scanning once all three types are seen, since no later item can
                        // change the result.
                        if (hasLocal && hasCloud && hasRemote) {
                            break;
                        }
                    }
                    if (hasLocal && hasCloud && !hasRemote) {
                        privacyItem.setEnabled(true);
                    } else {
                        privacyItem.setEnabled(false);
                    }
                } else {
                    privacyItem.setEnabled(false);
                }
            } else {
                privacyItem.setEnabled(true);
            }
        }
        if (zipItem != null) {
            // Zip needs a local-only selection. A single item is disabled when it is already an
            // archive or has no file object, e.g. "a.zip", and any other count, zero included,
            // enables it.
            if (getSelectionType() == 101) {
                List<com.syteza.filemanager.BaseFileInfo> selected = adapter.getSelectedFiles();
                if (selected.size() == 1) {
                    if (selected.get(0).getFile() != null) {
                        FileInfo file = (FileInfo) selected.get(0).getFile();
                        zipItem.setEnabled(!FileUtils.isArchiveFile(file.filePath));
                    } else {
                        zipItem.setEnabled(false);
                    }
                } else {
                    zipItem.setEnabled(true);
                }
            } else {
                zipItem.setEnabled(false);
            }
        }
        if (shortcutItem != null) {
            shortcutItem.setVisibility(View.VISIBLE);
            // A shortcut needs exactly one local item.
            shortcutItem.setEnabled(adapter.getSelectionCount() == 1 && getSelectionType() == 101);
        }
        bottomBar.refresh();
    }

    /**
     * Does nothing when the mode is unchanged. Entering shows the bar, tints the navigation bar
     * and clears the user-visible hint; leaving hides the bar and restores the default colour. The
     * adapter's selection cache is cleared on every switch, so selections never carry across
     * modes.
     */
    private void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode) {
                bottomBar.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    SystemUiUtils.setNavbarColor(getActivity(), getActivity().getResources().getColor(R.color.edit_mode_navigation_bar_color));
                }
                setUserVisibleHint(false);
            } else {
                bottomBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    SystemUiUtils.setDefaultNavbarColor(getActivity());
                }
            }
            fileListView.setSelected(this.editMode);
            fileListView.setmInEditMode(this.editMode);
            if (adapter != null) {
                adapter.clearSelectionCache();
                adapter.setSelectMode(this.editMode);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A forced call always renders. A non-forced call is skipped once any render has started,
     * because dataLoading is set true here and nothing in this class sets it back to false.
     */
    private synchronized void showFileList(boolean force) {
        if (!force && dataLoading) {
            return;
        }
        dataLoading = true;
        ArrayList<BaseFileInfoGroup> groups = this.groupList;
        if (groups != null && groups.size() > 0) {
            fileListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (adapter == null && getActivity() != null) {
                adapter = new LatestFileAdapter(getActivity(), this);
                adapter.setCloudViewModel(cloudViewModel);
                adapter.setExcludedIds(getDeletePaths(), Boolean.FALSE);
                adapter.setOnFixImageLongClickListener(this::onItemLongClick);
                adapter.setOnFixImageClickListener(this::onItemClick);
                adapter.setOnCheckNumberChangeListener(this::onCheckNumberChanged);
                adapter.setOnGroupCheckClickListener(new QuickEntryContentListener(this));
                // The adapter is created and wired to the click, selection and group callbacks
                // once; later renders only hand it new groups.
                adapter.setOnChildExpnadListener(new QuickEntryContentCallback(this));
            }
            if (adapter != null) {
                adapter.setGroups(this.groupList);
                adapter.setContext(context);
                fileListView.setAdapter(adapter);
                for (int i = 0; i < this.groupList.size(); i++) {
                    String key = this.groupList.get(i).getAppName() + this.groupList.get(i).getGroupName()
                            + this.groupList.get(i).getType();
                    // A group with a stored state gets it back; a new group opens expanded and its
                    // state is recorded, so later renders keep what the user chose.
                    if (expandStatus.containsKey(key) && expandStatus.get(key) != null) {
                        Boolean expanded = expandStatus.get(key);
                        if (expanded) {
                            fileListView.expandGroup(i);
                        } else {
                            fileListView.collapseGroup(i);
                        }
                        this.groupList.get(i).setExpand(expanded);
                    } else {
                        fileListView.expandGroup(i);
                        this.groupList.get(i).setExpand(true);
                        expandStatus.put(key, Boolean.TRUE);
                    }
                }
                adapter.notifyDataSetChanged();
                // Any saved selection is applied only after the groups are bound, since it selects
                // and deselects by id within them.
                restoreSavedState(adapter);
            }
            // Reapplies the delete-path exclusions to the freshly bound groups.
            collectSelectedPaths(null, null, null, 101);
        } else {
            fileListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            clearSavedState();
        }
    }

    /**
     * Applies savedState once and then clears it. Edit mode and the selection come back only when
     * the state was selecting and has a file list; the scroll position comes back whenever
     * firstPosition is zero or more.
     */
    private void restoreSavedState(LatestFileAdapter listAdapter) {
        SelectState state = savedState;
        if (state != null) {
            if (state.selectState && state.selectedFiles != null && listAdapter != null) {
                enterEditMode();
                listAdapter.selectAll(selectAll = savedState.selectAll);
                for (String path : savedState.selectedFiles) {
                    listAdapter.deselectById(path);
                }
                updateTitle();
                listAdapter.notifyDataSetChanged();
                refreshToolBar();
            }
            SelectState current = savedState;
            int position = current.firstPosition;
            if (position >= 0) {
                fileListView.setSelectionFromTop(position, current.topOffset);
            }
            clearSavedState();
        }
    }

    private void clearSavedState() {
        savedState = null;
    }

    /**
     * Success replaces the groups under the lock and forces a render. On failure a REMOTE source
     * shows only an error toast, and other sources attempt a non-forced render that showFileList
     * skips once loading has started. Any other result is ignored.
     */
    public void onFileListChanged(Resource<ArrayList<BaseFileInfoGroup>> result) {
        if (result instanceof Resource.Success) {
            synchronized (this) {
                groupList = ((Resource.Success<ArrayList<BaseFileInfoGroup>>) result).getData();
            }
            showFileList(true);
        } else if (result instanceof Resource.Failure) {
            if (fileSource == AppFile.FileSource.REMOTE.ordinal()) {
                ToastUtils.showToastMessage(getContext(), getContext().getResources().getString(R.string.error_cloud));
            } else {
                showFileList(false);
            }
        }
    }

    /**
     * Paths come from every file but DocumentFiles only from files that have one, so the two lists
     * can differ in length, e.g. 3 files with 1 DocumentFile give 3 paths and 1 document.
     */
    public void showZipDialog(@NonNull Fragment fragment, @NonNull List<? extends FileInfo> files) {
        List<String> paths = new ArrayList<>();
        List documentFiles = new ArrayList<>();
        for (FileInfo info : files) {
            paths.add(info.filePath);
            DocumentFile documentFile = info.documentFile;
            if (documentFile != null) {
                documentFiles.add(documentFile);
            }
        }
        ZipDialogFragment.newInstance(paths, documentFiles).show(fragment.getChildFragmentManager(), "zip");
    }

    private void trackCompressStart() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tab", "app");
        params.put("info", statsInfo);
        Tracker.trackEvent("C", "compress_file", params);
    }

    private void trackCompressAction() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tab", "app");
        params.put("info", statsInfo);
        Tracker.trackEvent("C", "compress_file", params);
    }

    @Override
    protected void onCheckAccountResult(@Nullable BaseViewModel.LoginState result) {
        // try/finally attaches the observer again even when the base handling throws.
        try {
            super.onCheckAccountResult(result);
        } finally {
            // the login observer is attached again after every result
            BaseViewModel viewModel = storageViewModel;
            if (viewModel != null) {
                LiveDataKt.resetLiveData(viewModel.getLoginStates(), getViewLifecycleOwner());
                storageViewModel.getLoginStates().observe(getViewLifecycleOwner(), this::onCheckAccountResult);
            }
        }
    }

    @Override
    protected void onCheckAccountFailed(int code, @Nullable String message) {
    }

    /**
     * Called after a successful login; it continues the upload flow that onBottomBarSelected
     * started and opens the cloud picker.
     */
    @Override
    protected void onAccountChecked(@Nullable String account, @Nullable String token) {
        ToastUtils.showToastMessage(getContext(), getString(R.string.account_login_success_toast));
        pickCloudFiles();
    }

    @Override
    public synchronized void onAutoBackupResult(@NonNull String path, int type, ArrayList<String> paths) {
        super.onAutoBackupResult(path, type, paths);
        List<String> deletedIds = new ArrayList<>();
        RemoteTaskUtil taskUtil = RemoteTaskUtil.INSTANCE;
        List<String> cloudIds = (List) taskUtil.getTaskMap().get("CLOUD");
        List<String> localIds = (List) taskUtil.getTaskMap().get("LOCAL");
        if (cloudIds != null) {
            deletedIds.addAll(cloudIds);
        }
        if (localIds != null) {
            deletedIds.addAll(localIds);
        }
        if (deletedIds.size() < 1) {
            return;
        }
        if (adapter != null && adapter.getGroups() != null) {
            List<BaseFileInfoGroup> groups = adapter.getGroups();
            if (groups == null) {
                return;
            }
            Iterator<BaseFileInfoGroup> groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                BaseFileInfoGroup group = groupIterator.next();
                Iterator<com.syteza.filemanager.BaseFileInfo> fileIterator = group.getFileInfos().iterator();
                while (fileIterator.hasNext()) {
                    if (deletedIds.contains(fileIterator.next().getBaseId())) {
                        fileIterator.remove();
                    }
                }
                if (group.getFileCount() == 0) {
                    groupIterator.remove();
                }
            }
            getView().post(this::refreshAdapter);
        }
    }

    /**
     * Subclass hook; the value chooses the storage created in onActivityCreated, the gallery's
     * storage extra, and the name passed to getStorageName.
     */
    protected IStorage.Name getStorageType() {
        return IStorage.Name.LATEST;
    }

    /**
     * Returns true only for a recorded touch whose device id is 0 or below, and false when no
     * touch is recorded.
     */
    protected boolean isOneTouch() {
        MotionEvent event = touchEvent;
        if (event == null) {
            return false;
        }
        int deviceId = event.getDeviceId();
        AppLogger.info(TAG, "isLenovoOneTouch: deviceId=" + deviceId);
        return deviceId <= 0;
    }

    public boolean isShareTouch() {
        MotionEvent event = touchEvent;
        if (event == null) {
            return false;
        }
        return connectionManager.isReadyForTouch(event);
    }

    @Override
    public void showTaskResult(TaskHolder.TaskType type) {
        if (isActivityAlive() && type == TaskHolder.TaskType.BACK) {
            AppLogger.debug(TAG, "onActionDone :: Create new MainActivity");
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map is created as a HashMap, so the cast succeeds and the map can be stored as
        // Serializable.
        outState.putSerializable("LAST_EXPAND_STATUS", (HashMap) expandStatus);
    }

    /**
     * setRetainInstance(true) keeps this instance across configuration changes, so what initData
     * set survives a rotation. The StorageViewModel is resolved through Koin with LATEST as its
     * parameter, and this fragment registers as the image preview delegate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreate :: savedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            category = bundle.getString("Category");
        }

        setRetainInstance(true);
        handler = new Handler();
        storageViewModel = KoinExtKt.getViewModel(KoinContextHandler.INSTANCE.get(), this, JvmClassMappingKt.getKotlinClass(StorageViewModel.class), null, () -> createStorageScope());
        eventBus = LenovoOneManager.instance().service(GestureServiceClient.class);

        connectionManager = new ReadyForHelper(requireContext());
        connectionManager.addListener(connectionCallback);

        ImageFileJumpManager.bindDelegate(this);
    }

    /**
     * Always supplies LATEST, whatever storageName initData set.
     */
    private static DefinitionParameters createStorageScope() {
        return DefinitionParametersKt.parametersOf(IStorage.Name.LATEST);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Storage and root path are resolved first, then saved expand states are merged before super
     * runs, then the observers are attached, and last the list is rendered or queried. A local
     * source renders the groups from initData directly; any other source starts a query seeded
     * with the current groupList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.info(TAG, "onActivityCreated :: ");
        setHasOptionsMenu(true);
        fontScale = getActivity().getResources().getConfiguration().fontScale;
        AppLogger.debug(TAG, "onActivityCreated :: FontScale: " + fontScale);

        context = getActivity();
        storageEntry = StorageFactory.createStorageForPath(
                context, getStorageType(), beginPath);

        AppLogger.debug(TAG, "beginString " + beginPath);
        contentPath = contentPath;

        if (rootPath == null) {
            rootPath = storageEntry.getRootPath();
        }

        AppLogger.debug(TAG, "onActivityCreated " + rootPath);

        if (savedInstanceState != null) {
            HashMap<String, Boolean> statuses = (HashMap<String, Boolean>) savedInstanceState.getSerializable("LAST_EXPAND_STATUS");
            if (statuses != null) {
                // putAll merges into the existing map, so saved states override entries already
                // present.
                expandStatus.putAll(statuses);
            }
        }

        super.onActivityCreated(savedInstanceState);

        storageViewModel.getLoginStates().observe(getViewLifecycleOwner(), this::onCheckAccountResult);
        storageViewModel.getGroupedLiveData().observe(getViewLifecycleOwner(), this::onFileListChanged);

        if (fileSource == AppFile.FileSource.LOCAL.ordinal()) {
            showFileList(true);
        } else {
            synchronized (this) {
                storageViewModel.queryQuickEntryFileGroup(groupList, fileSource, fileSourceExtra, storageName);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.info(TAG, "onConfigurationChanged :: newConfig = " + newConfig);
        AppLogger.debug(TAG, "onConfigurationChanged :: FontScale: Old(" + fontScale + ") => New(" + newConfig.fontScale + ")");
        // The change is only recorded here; onResume reacts to it.
        super.onConfigurationChanged(newConfig);
        if (fontScale != newConfig.fontScale) {
            fontScale = newConfig.fontScale;
            fontScaleChanged = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreateView ::");
        // A new view starts outside select mode, so the flag is reset even on a retained instance.
        selectModeActive = false;
        final View rootView = inflater.inflate(R.layout.latest_file_list, container, false);
        initFileList(rootView);
        initBottomBar(rootView);
        loadingView = rootView.findViewById(R.id.loading_view);
        return rootView;
    }

    @Override
    protected void openDocumentFile(@NonNull LcgFile info, @Nullable String path, boolean ext) {
        Bundle args = new Bundle();
        args.putString("SOURCE", getCurrentPath());
        args.putParcelable("DOC", info);
        openDocPreview(args);
    }

    private void openDocPreview(Bundle args) {
        Intent intent = new Intent(requireContext(), DocPreviewActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 1079);
    }

    @Override
    public void onPause() {
        AppLogger.info(TAG, "onPause :: ");
        super.onPause();
        // Undoes the listener registration made in onResume, then logs how long the page was
        // shown.
        GestureServiceClient client = this.eventBus;
        if (client != null) {
            client.removeListener(onFocusChangeCallback);
        }

        reportStop();
    }

    @Override
    public void onDestroyView() {
        AppLogger.info(TAG, "onDestroyView :: ");
        super.onDestroyView();
        // Leaving select mode here tells the listener before the view goes away.
        refreshList();
    }

    /**
     * Returns whatever storageViewModel.openRemotely returns for the file.
     */
    protected boolean isPrivacyFile(FileInfo fileInfo) {
        return storageViewModel.openRemotely(fileInfo);
    }

    @Override
    public void onDestroy() {
        AppLogger.info(TAG, "onDestroy ::");

        super.onDestroy();

        // Shuts down the shared TaskThreadPool instance, then the adapter's own executor.
        TaskThreadPool.getInstance().shutdown();

        if (adapter != null) {
            adapter.shutdownExecutor();
        }

        if (connectionManager != null) {
            // Disconnect and listener removal sit in one try, so a failing disconnect skips the
            // removal; the exception is only printed.
            try {
                connectionManager.disconnectReadyForRemoteFiles();
                connectionManager.removeListener(connectionCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        AppLogger.info(TAG, "onStart :: ");
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
    }

    @Override
    public void onPermissionResult(@NonNull String[] permissions, @NonNull Boolean[] results) {
        // Acts only when GET_ACCOUNTS was among the requested permissions. Then a single denial
        // returns without calling super, e.g. two permissions with one denied, and when all are
        // granted the login check runs before super. Without GET_ACCOUNTS only super runs.
        boolean hasAccountPermission = false;
        for (String permission : permissions) {
            if ("android.permission.GET_ACCOUNTS".equals(permission)) {
                hasAccountPermission = true;
                break;
            }
        }
        if (hasAccountPermission) {
            for (Boolean granted : results) {
                if (!granted) {
                    return;
                }
            }
            storageViewModel.checkAccountLoginDefault();
        }
        super.onPermissionResult(permissions, results);
    }

    public void saveSelectState(Bundle args) {
        // Nothing is written without an adapter, so restoreSelectState then falls back to its
        // defaults.
        if (adapter != null) {
            args.putBoolean("lastSelectState", editMode);
            args.putBoolean("lastSelectAll", selectAll);
            args.putStringArrayList("lastSelectFiles", adapter.getSelectedBaseIds());
            args.putInt("lastFirstPosition", firstVisiblePosition);
            args.putInt("lastTop", firstItemTop);
        }
    }

    /**
     * Must be called before the view is created: bindEmptyView reads storageName in onCreateView,
     * and onActivityCreated reads beginPath and fileSource. The group list is swapped under the
     * lock shared with showFileList.
     */
    public void initData(FileOperationListener listener,
                         IStorage.Name storageName,
                         String path,
                         ArrayList<BaseFileInfoGroup> groupList,
                         SelectState selectState,
                         int fileSource,
                         int fileSourceExtra,
                         String statsInfo) {
        this.listener = listener;
        this.storageName = storageName;
        this.beginPath = path;
        synchronized (this) {
            this.groupList = groupList;            //分组信息
        }
        savedState = selectState;
        this.fileSource = fileSource;
        this.fileSourceExtra = fileSourceExtra;
        this.statsInfo = statsInfo;
    }

    @Override
    public void onEvent(ProgressEvent event) {
        // Events are processed only while both the list view and the adapter exist; otherwise they
        // are only logged.
        if (fileListView != null && adapter != null) {
            super.onEvent(event);
            LogUtil.d(TAG, "event is :" + event.toString());
            // Progress is stored per uuid and device id right away, but the redraw goes through
            // scheduleNotify so a burst of events triggers few redraws.
            adapter.updateProgress(event.getUuid(), event.getRegId(), (double) event.getProgress());
            scheduleNotify();
            if (event.getHolderType() == MessageCenter.HolderType.REMOTE) {
                if (event.getTaskType() == TaskHolder.TaskType.BACK) {
                    // A finished remote BACK task shows the auto-backup toast with the file's
                    // name.
                    if (event.isFinish() && findRemoteFile(event) != null) {
                        ToastUtils.showToastMessage(getContext(), getString(R.string.auto_back_message, findRemoteFile(event).getName()));
                    }
                } else if (event.isFinish()) {
                    RemoteDeviceFileListModel file = findRemoteFile(event);
                    if (file != null) {
                        ToastUtils.showToastMessage(getContext(), getString(R.string.remote_file_sent_toast,
                                TextFormatUtils.ellipsizeMiddle(file.getName(), 20)));
                        String path = RemoteTaskUtil.INSTANCE.getLocalPath(file.getDeRegId(), file.getLocalfileid(),
                                file.getName(), file.getSize(), file.getModifyTime());

                        // The downloaded file opens only when the page is visible, a local copy
                        // exists, the file is not in the global selected-remote set, and the
                        // activity is alive.
                        if (isRealVisible() && !TextUtils.isEmpty(path) && !isDownloading(file) && isActivityAlive()) {
                            FileOpener.getInstance().openFileSimple(getActivity(), path, null);
                        }
                    }
                }
            }
            return;
        }
        LogUtil.d(TAG, " onEvent : " + event.toString() + "----ignored, , mFileListView : " + fileListView
                + " , isVisible : " + getUserVisibleHint());
    }

    /**
     * Matches by local file id against the global set of selected remote files; an empty or
     * missing set gives false.
     */
    private boolean isDownloading(RemoteDeviceFileListModel downloadingFile) {
        HashSet<RemoteDeviceFileListModel> remoteFiles = GlobalViewModel.Companion.getSelectedRemoteFiles();
        if (remoteFiles != null && !remoteFiles.isEmpty()) {
            for (RemoteDeviceFileListModel item : remoteFiles) {
                if (item.getLocalfileid().equals(downloadingFile.getLocalfileid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One shared instance, so removeCallbacks can cancel a pending post before a new one is
     * queued.
     */
    private final Runnable notifyRunnable = () -> notifyDataChanged();

    // notifies at most once per second, later calls are postponed
    private void scheduleNotify() {
        // E.g. events at 0, 300 and 600 ms after a quiet second: the first redraws at once, the
        // second posts for 1300, and the third cancels that and posts for 1600. lastNotifyTime
        // changes only on immediate runs.
        if (System.currentTimeMillis() - lastNotifyTime > 1000L) {
            handler.removeCallbacks(notifyRunnable);
            notifyRunnable.run();
            lastNotifyTime = System.currentTimeMillis();
        } else {
            handler.removeCallbacks(notifyRunnable);
            handler.postDelayed(notifyRunnable, 1000L);
        }
    }

    private void notifyDataChanged() {
        LogUtil.d(TAG, " pendingNotifyRunnable start----------->");

        // Runs the redraw on the UI thread, directly when already on it, and only while the
        // activity is alive.
        if (isActivityAlive()) {
            getActivity().runOnUiThread(adapter::notifyDataSetChanged);
        }
    }

    private long lastNotifyTime = 0;

    private boolean dataLoading = false;
    /**
     * True between a logged start and its matching stop, so each start is logged once and each
     * stop only after a start.
     */
    private boolean reportPending = false;
    private Runnable reportRunnable = () -> reportStart();

    /**
     * Re-registers the gesture listener and connects the share service when drag is supported. A
     * font scale change takes precedence over a clipboard change for the message; an open
     * "dialog_tag" dialog is dismissed, the clipboard cleared and select mode ended, with at most
     * one toast. Pending task events are pushed and the page-view report is scheduled.
     */
    @Override
    public void onResume() {
        AppLogger.info(TAG, "onResume ::");
        super.onResume();
        GestureServiceClient client = this.eventBus;
        if (client != null) {
            client.addListener(onFocusChangeCallback);
        }

        if (connectionManager.readyForSupportDrag()) {
            if (!connectionManager.isBindReadyForRemoteFiles()) {
                connectionManager.connectReadyForRemoteFiles();
            }
        }

        if (clipboardChanged || fontScaleChanged) {
            int strId;
            // Font scale wins when both flags are set, so only its message is shown.
            if (fontScaleChanged == true) {
                strId = R.string.mainmenu_fontscale_changed;
            } else {
                strId = R.string.mainmenu_clipboard_repickup;
            }

            boolean ranToast = false;
            {
                FragmentManager fm = getActivity().getFragmentManager();
                DialogFragment dialog = (DialogFragment) fm
                        .findFragmentByTag("dialog_tag");

                if (dialog != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(dialog);
                    ft.commit();

                    Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
                    ranToast = true;
                }
            }

            FilesClipboard c = FilesClipboard.getInstance();
            if (null != c) {
                c.clear();
                if (!ranToast) {
                    Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
                    ranToast = true;
                }
            }

            if (selectModeActive) {
                refreshList();
                if (!ranToast) {
                    Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
                }
            }
            clipboardChanged = false;
            fontScaleChanged = false;
        }

        ProgressEventHelper.Companion.notifyTaskEventImmediately();
        scheduleReport();
    }

    /**
     * Logs the page-open event with state "2" once per visit, and only when stats are enabled.
     */
    private void reportStart() {
        if (!reportPending) {
            if (FeatureFlags.isStatsEnabled()) {
                TrackEvents.INSTANCE.logWideSix(getCurrentPath(), null, null, null, "2", "0");
            }
            reportPending = true;
        }
    }

    /**
     * Cancels a start report that has not run yet. When a start was logged, logs the stay event
     * with state "3" and the duration; pausing within a second of resuming logs nothing.
     */
    private void reportStop() {
        handler.removeCallbacks(reportRunnable);
        if (reportPending) {
            if (FeatureFlags.isStatsEnabled()) {
                TrackEvents.INSTANCE.logWideSix(getCurrentPath(), null, null, null, "3", getStayDuration());
            }
            reportPending = false;
        }
    }

    /**
     * Restarts the base class's stay timer and logs the start one second later, so pages left
     * within a second are never reported.
     */
    private void scheduleReport() {
        resetStartTime();
        reportPending = false;
        handler.postDelayed(reportRunnable, 1000L);
    }
}
