/*
 * Shows local pictures as collapsible named groups in an expandable list, loaded through a
 * StorageViewModel for the PIC storage and drawn by an ExpandableFileAdapter. A long press enters
 * a selection mode whose bottom toolbar runs delete, copy, cut, share, upload, rename, details,
 * privacy-space move and shortcut actions through FileOperations, and refreshList is the common
 * way out of that mode. Results come back through LiveData observers, operation callbacks,
 * activity results and progress events, and most of them end by reloading or patching the
 * adapter's groups. pendingGroupName, pendingReload and savedState carry intent across these
 * asynchronous steps: a reload can update one group in place, a paste can trigger a reload on
 * resume, and a recreated fragment can restore its selection and scroll position. The fragment is
 * also the image preview's transition delegate, locating thumbnails on screen for the opening and
 * closing animation.
 */
package com.syteza.filemanager.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.leos.cloud.lcp.common.ProgressEvent;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.FileInfoHolder;
import com.syteza.filemanager.GalleryActivity;
import com.syteza.filemanager.ImagePre.ImageFileJumpManager;
import com.syteza.filemanager.ImagePre.ImagePosition;
import com.syteza.filemanager.ImagePre.ImagePreviewTransitionDelegate;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.Resource;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.NStorageDetailActivity;
import com.syteza.filemanager.cloud.NStorageDetailFragment;
import com.syteza.filemanager.common.OpFragmentResultDelegate;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.latest.util.LastExpandListView;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.model.BaseViewModel;
import com.syteza.filemanager.model.StorageViewModel;
import com.syteza.filemanager.permission.PermissionHelper;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.shortcut.ShortCutManager;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.BadgeDragShadowBuilder;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.widget.LoadingView;
import com.syteza.filemanager.widget.TouchDragHelper;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar;

import app.ui.expandable.ExpandableFileAdapter;
import feature.FeatureFlags;
import app.gesture.GestureServiceClient;
import app.lastlist.adapter.LastUpdateFileAdapter2;
import com.syteza.sdk.lenovoone.manager.LenovoOneManager;
import com.motorola.mobiledesktop.dragdrop.ReadyForHelper;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class PicFragment extends NStorageDetailFragment implements FileOperations.OperationCallback, ImagePreviewTransitionDelegate {

    private StorageViewModel viewModel;
    private ExpandableFileAdapter adapter;

    private TextView actionModeTitle = null;
    private TextView selectAllButton = null;
    private View actionModeBar;
    private FmBottomToolBar bottomToolBar;
    private FmBottomBarItem uploadItem;
    private FmBottomBarItem deleteItem;
    private FmBottomBarItem copyItem;
    private FmBottomBarItem cutItem;
    private FmBottomBarItem shareItem;
    private FmBottomBarItem renameItem;
    private FmBottomBarItem detailsItem;
    private FmBottomBarItem privacyItem;
    private FmBottomBarItem shortcutItem;
    private LastExpandListView listView;
    private View emptyView;
    /**
     * Path of the archive chosen in handleZipFile; onPathSelected unzips it into whatever folder
     * the user then picks, and does nothing more while it is null.
     */
    private String zipPath;
    private LoadingView loadingView;
    /**
     * Created in onViewCreated with this fragment as its callback, so onOperationStart and
     * onOperationEnd report back here; no toolbar action may run before that.
     */
    protected FileOperations operation;
    /**
     * Receives the results forwarded by onFragmentResult and reports back through
     * onDelegateResult, which leaves selection mode.
     */
    private OpFragmentResultDelegate resultDelegate;
    /**
     * True while selection mode is shown; only setActionMode changes it, and back presses, long
     * presses and auto-backup results check it to decide what to do.
     */
    private boolean actionMode = false;
    private GestureServiceClient listenerManager;
    /**
     * Latest touch on any list item, stored by recordTouchEvent; isOneTouchEvent and isSendTouch
     * inspect it, and onEvent ignores progress until at least one touch has been recorded.
     */
    private MotionEvent lastTouchEvent;
    private ReadyForHelper sendManager;
    /**
     * Row and in-row index of the thumbnail taking part in an image preview transition, set in
     * onImageTransitionStart and cleared in onImageTransitionEnd; null means no transition is in
     * progress.
     */
    private ImagePosition previewHolder;
    /**
     * Name of the group in which the user last opened or renamed a file; while set, the next
     * onFileGroupsLoaded replaces only that group instead of rebuilding the list. loadFiles and
     * the auto-backup result reset it to null.
     */
    private String pendingGroupName = "";
    /**
     * Set when a copy or cut opens the paste-target picker, so onResume reloads the files once the
     * user comes back.
     */
    private boolean pendingReload = false;
    /**
     * Registered with the gesture service in onResume and removed in onPause, so a gesture shares
     * the current selection only while the fragment is resumed.
     */
    private final GestureServiceClient.GestureListener sendCallback = this::shareSelectedFiles;

    /**
     * Only logs connection and send status changes reported by sendManager; it keeps no state, and
     * no status alters the list.
     */
    private final ReadyForHelper.FileOperationListener connectionCallback = new ReadyForHelper.FileOperationListener() {
        @Override
        public void onConnectionStateChange(int status) {
            LogUtil.d("PicFragment", "onConnectionStateChange:" + status);
            if (status == 1){
                LogUtil.d("PicFragment", "onConnectionStateChange READY_FOR_CONNECTED");
            }else if (status == 2){
                LogUtil.d("PicFragment", "onConnectionStateChange READY_FOR_DISCONNECTED");
            }
        }

        @Override
        public void onSendFileStatus(int status, Bundle data) {
            Log.d("PicFragment", "onSendFileStatus:" + status);
            if (status == 2){
                LogUtil.d("PicFragment", "onSendFileStatus SEND_FILE_STATUS_COMPLETED");
            }else if (status == 1){
                LogUtil.d("PicFragment", "onSendFileStatus SEND_FILE_STATUS_STARTED");
            }else if (status == 4){
                LogUtil.d("PicFragment", "onSendFileStatus SEND_FILE_STATUS_CANCEL");
            }else if (status == 3){
                LogUtil.d("PicFragment", "onSendFileStatus SEND_FILE_STATUS_FAILED");
            }

        }
    };
    /**
     * Clears the static FileUtils.fileInfos list, so files from an earlier share or upload do not
     * carry over, and fills it with the selected local files only. It then opens the storage
     * picker in select mode with request code 132. For example, three local and one remote file
     * selected put three entries in the list. onActivityResult leaves selection mode when request
     * 132 returns RESULT_OK.
     */
    private void pickUploadTarget() {
        FileUtils.fileInfos.clear();
        if (adapter != null) {
            if (adapter.getSelectedFiles() != null) {
                for (BaseFileInfo fileInfo : adapter.getSelectedFiles()){
                    if (fileInfo.getDeviceType() ==DeviceType.LOCAL) {
                        FileUtils.fileInfos.add((FileInfo) fileInfo.getFile());
                    }
                }
            }
        }
        sEnableFlag=true;
        Intent intent = new Intent(getActivity(), NStorageDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.syteza.filemanager.select_mode", true);
        intent.putExtra("com.syteza.filemanager.upload_immediately", true);
        intent.putExtra("KEY_EXTRA", "3");
        startActivityForResult(intent, 132);
    }

    /**
     * Runs a bottom-toolbar tap on the current selection ids. With nothing selected it returns at
     * once, so every branch below can safely read index 0. Most branches also send tracking events
     * with per-type counts from FileCategoryStats, and skip them when that count is null.
     */
    private void onBottomBarItemSelected(@NonNull FmBottomTabBar bar, int itemId) {
        ArrayList<String> selectedFiles = adapter.getSelectedIds();
        if (selectedFiles.size() <= 0)  return;
        switch (itemId) {
            case R.id.menu_delete:
                AppLogger.info("PicFragment", "FileOperation::delete");
                List<FileInfo> fileinfos = new ArrayList<>();
                selectedFiles.forEach(selectedFile -> addFileInfo(fileinfos, selectedFile));
                // Builds FileInfo objects straight from the selected id strings. refreshList then
                // leaves selection mode at once; the shown groups change only when the operation
                // reports back through onOperationEnd.
                deleteFilesAndCheck(fileinfos, null, null, getClass().getSimpleName(), "picture", false, false);
                refreshList();
                if(com.syteza.filemanager.latest.util.FileCategoryStats.countFileTypesByPath(selectedFiles) != null){
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Delete",com.syteza.filemanager.latest.util.FileCategoryStats.countFileTypesByPath(selectedFiles).toString(),"1","1","3");
                }
                break;
            case R.id.menu_cpy:
                AppLogger.info("PicFragment", "FileOperation::copy");
                // The paste-target picker opens only when FileOperations accepts the files;
                // pendingReload makes onResume reload after the user returns from the picker.
                if (operation.copyFiles(selectedFiles)) {
                    startPasteSelectPath();
                    refreshList();
                    pendingReload = true;
                }
                if(FileCategoryStats.countFileTypesByPath(selectedFiles) != null){
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Copy",FileCategoryStats.countFileTypesByPath(selectedFiles).toString(),"1","1","3");
                    TrackEvents.INSTANCE.reportFileOperateClick("copy_file", "local",
                            selectedFiles.size() + "", "picture", null);
                }
                break;
            case R.id.menu_cut:
                AppLogger.info("PicFragment", "FileOperation::cut");
                // Same flow as copy, except that the list is refreshed before the picker opens.
                if (operation.cutFiles(selectedFiles)) {
                    refreshList();
                    startPasteSelectPath();
                    pendingReload = true;
                }
                if(FileCategoryStats.countFileTypesByPath(selectedFiles) != null){
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Cut",FileCategoryStats.countFileTypesByPath(selectedFiles).toString(),"1","1","3");
                    TrackEvents.INSTANCE.reportFileOperateClick("cut_file", "local",
                            selectedFiles.size() + "", "picture", null);
                }
                break;
            case R.id.menu_share:
                // The static FileUtils.fileInfos list is refilled here too, with the local part of
                // the selection, replacing whatever an earlier share or upload left in it.
                FileUtils.fileInfos.clear();
                if (adapter != null) {
                    if (adapter.getSelectedFiles() != null) {
                        for (BaseFileInfo fileInfo : adapter.getSelectedFiles()){
                            if (fileInfo.getDeviceType() ==DeviceType.LOCAL) {
                                FileUtils.fileInfos.add((FileInfo) fileInfo.getFile());
                            }
                        }
                    }
                }
                AppLogger.info("PicFragment", "FileOperation::share");
                operation.shareFiles(requireContext(), selectedFiles, "image/*");

                if(FileCategoryStats.countFileTypesByPath(selectedFiles) != null){
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Share",FileCategoryStats.countFileTypesByPath(selectedFiles).toString(),"1","1","3");
                    TrackEvents.INSTANCE.reportFileOperateClick("share_file", "local",
                            selectedFiles.size() + "", "picture", null);
                }
                break;
            case R.id.menu_upload:
                // A network type of -1 counts as offline: the toast is shown and nothing is
                // tracked or uploaded.
                if (getNetworkType() == -1) {
                    ToastUtil.showToast(getContext(), R.string.sdk_net_error_warning);
                    return;
                }
                AppLogger.info("PicFragment", "FileOperation::upfile");
                if(FileCategoryStats.countFileTypesByPath(selectedFiles) != null){
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Upload",FileCategoryStats.countFileTypesByPath(selectedFiles).toString(),"","","3");
                }
                // Logged-in users go straight to the upload picker. Otherwise login is checked,
                // first asking for GET_ACCOUNTS when the device supports accounts. A granted
                // permission leads to checkAccountLoginDefault in onPermissionResult, and a
                // successful check ends in onAccountChecked, which opens the same picker.
                if (LsfWrapper.isLoggedIn()) {
                    pickUploadTarget();
                } else {
                    //权限判断
                    if (PermissionHelper.isAccountSupported(getActivity())) {
                        requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
                    } else {
                        cloudViewModel.checkAccountLoginDefault();
                    }
                }
                break;
            case R.id.menu_rename:
                AppLogger.info("PicFragment", "FileOperation::rename");
                // Rename uses only the first id, which is also the only one, because renameItem is
                // enabled for exactly one selection. The file's group name is kept so the reload
                // after renaming replaces just that group.
                operation.renameFile(selectedFiles.get(0), null, null);
                pendingGroupName = adapter.findGroupNameById(selectedFiles.get(0));
                TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Rename",FileCategoryStats.getTypeName(selectedFiles.get(0)),"1","1","3");
                TrackEvents.INSTANCE.reportFileOperateClick("rename_file", "local", null, "picture", null);
                break;
            case R.id.menu_more:
                // Only zip files lead to a folder picker; the more item itself is hidden in
                // initBottomToolBar.
                handleZipFile(selectedFiles.get(0));
                break;
            case R.id.menu_privacy:
                // The migration screen starts through the base class's activity launcher; the
                // tracking event is sent right after the launch, whether or not the user completes
                // the move.
                PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher());
                trackMoveToPrivacy();
                break;
            case R.id.menu_creat_shortcut:
                if(adapter!=null&&adapter.getSelectedFiles()!=null){
                    List<FileInfo> fileInfos=new ArrayList<>();
                    // Only local files can become shortcuts; the first of them is pinned after
                    // selection mode has ended.
                    for (BaseFileInfo file : adapter.getSelectedFiles()) {
                        if(file.getDeviceType()==DeviceType.LOCAL){
                            fileInfos.add((FileInfo) file.getFile());
                        }
                    }
                    refreshList();
                    ShortCutManager.INSTANCE.pinShortcut(requireContext(),fileInfos.get(0));
                }
                break;
            case R.id.menu_detail:
                // Properties are shown for the first selected file only, matching detailsItem
                // being enabled only for a single selection.
                if (adapter != null && adapter.getSelectedFiles() != null && adapter.getSelectedFiles().size() > 0) {
                    AppLogger.info("PicFragment", "FileOperation::details");
                    operation.showProperties((FileInfo) adapter.getSelectedFiles().get(0).getFile());
                    TrackEvents.INSTANCE.reportFileOperateClick("attribute_file","local",null,"picture",null);
                    TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"ViewShow",FileCategoryStats.getTypeName(selectedFiles.get(0)),"1","1","3");
                }
                break;
            default:
                break;

        }
    }


    /**
     * Applies a new load result to the adapter. When pendingGroupName names a group already shown,
     * only that group is patched: it is replaced in place by the newly loaded group of the same
     * name, or removed if the new data lacks it. Otherwise every group is rebuilt from the result.
     * For example, with groups [A, B, C] and pending name B, a result without B leaves [A, C]. A
     * failed result only logs.
     */
    private void onFileGroupsLoaded(Resource<List<FileGroup>> resources) {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
        List<FileGroup> list = null;
        if (resources instanceof Resource.Success) {
            list = ((Resource.Success<List<FileGroup>>) resources).getData();
            List<BaseFileInfoGroup> oriData = adapter.getGroups();

            if (oriData != null && oriData.size() > 0 && !TextUtils.isEmpty(pendingGroupName)) {
                int index = -1;
                // The loop goes on after a match, so with duplicate names the index of the last
                // matching group is used.
                for (BaseFileInfoGroup baseFileInfoGroup : oriData) {
                    if (baseFileInfoGroup.getGroupName().equals(pendingGroupName))
                        index = oriData.indexOf(baseFileInfoGroup);
                }

                // If no shown group carries the pending name, the update stops here, and the
                // adapter, the expansion and the empty view stay as they were.
                if (index == -1) return;

                boolean res = false;
                if (list != null) {
                    for (FileGroup fileGroup : list) {
                        if (fileGroup.getGroupName().equals(pendingGroupName)) {
                            oriData.remove(index);
                            BaseFileInfoGroup baseFileInfoGroup = new BaseFileInfoGroup();
                            baseFileInfoGroup.convert(fileGroup);
                            oriData.add(index, baseFileInfoGroup);
                            res = true;
                        }
                    }
                }

                // The loaded data no longer has a group by this name, so the stale group is
                // dropped rather than kept with outdated files.
                if (!res) {
                    oriData.remove(index);
                }

                adapter.setGroups(oriData);
            } else {
                List<BaseFileInfoGroup> groups = new ArrayList<>();
                if (list != null) {
                    for (FileGroup fileGroup : list) {
                        BaseFileInfoGroup baseFileInfoGroup = new BaseFileInfoGroup();
                        baseFileInfoGroup.convert(fileGroup);
                        groups.add(baseFileInfoGroup);
                    }
                }


                adapter.setGroups(groups);
            }
            // Runs after the groups are in place, so saved selections can be matched against them.
            // It acts only on the first load after recreation, because it clears savedState.
            restoreActionState();
            // Every group of the new result is expanded by position, without animation.
            if(list!=null&&listView!=null){
                int groupCount = list.size();
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i, false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            LogUtil.w("PicFragment", "onGotData " + resources);
        }
        // The empty view is attached only after data has been applied, so it does not appear while
        // the first load is still running.
        if (listView != null && emptyView != null)
            listView.setEmptyView(emptyView);
    }
    /**
     * Switches selection mode only when the value actually changes, so the repeated calls from
     * refreshList cost nothing. Entering shows the bottom toolbar and colours the navigation bar
     * to match it; leaving hides the toolbar and restores the theme's navigation bar. The list and
     * the adapter then switch edit and check mode together, and the adapter cache is cleared
     * before the redraw.
     */
    private void setActionMode(boolean IsActionMode){
        if (actionMode != IsActionMode){
            actionMode = IsActionMode;
            if (actionMode){
                bottomToolBar.setVisibility(View.VISIBLE);
                if(getActivity()!=null){
                    SystemUiUtils.setNavbarColor(getActivity(),getActivity().getResources().getColor(R.color.app_dock_bg_color));
                }
            }else{
                bottomToolBar.setVisibility(View.GONE);
                if(getActivity()!=null){
                    SystemUiUtils.applyThemeNavbar(getActivity());
                }

            }
            listView.setSelected(actionMode);
            listView.setmInEditMode(actionMode);
            if (adapter != null) {
                adapter.clearCache();
                adapter.setCheckMode(actionMode);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reports a move into privacy space with source local and type out.
     */
    private void trackMoveToPrivacy() {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "local");
        params.put("type","out");
        Tracker.trackMapEvent("C", "Move_To_Privacy_Space", params);
    }

    /**
     * Opens the file at index in the group. Previewable files go to ImageFileJumpManager together
     * with all groups. When it cannot open one, the file is treated as a
     * RemoteDeviceFileListModel, and a single download task for it, keyed by its device
     * registration id, is passed to showOfflineDeleteResult. Local images and videos open in
     * GalleryActivity, and other local files open through FileOpener.
     */
    private void openFile(BaseFileInfoGroup fileInfoGroup, int index) {
        BaseFileInfo fileInfo = fileInfoGroup.getFileInfos().get(index);
        // The tracked type is the text after the last dot, so photo.final.JPG gives JPG; with no
        // dot, lastIndexOf returns -1 and the whole name is used.
        String fileType = fileInfo.getName().substring(fileInfo.getName().lastIndexOf(".") + 1);
        TrackEvents.INSTANCE.reportFileOperateClick("open_file", "local", null, "picture", fileType);
        ImageFileJumpManager imageFileJumpManager = ImageFileJumpManager.INSTANCE;
        if (imageFileJumpManager.isPreviewable(fileInfo)) {
            if (!imageFileJumpManager.openFileGroups(requireActivity(),adapter.getGroups(),fileInfo)) {
                HashMap<String,List<RemoteFileTaskInfo>> fileInfoMap=new HashMap<>();
                List<RemoteFileTaskInfo> taskInfos=new ArrayList<>();
                RemoteDeviceFileListModel file = (RemoteDeviceFileListModel) fileInfo.getFile();
                RemoteFileTaskInfo info=new RemoteFileTaskInfo("",file.getLocalfileid(),file.getName(),file.getSize(),file.getPath()!=null?file.getPath():"",file.getThumbnail()!=null?file.getThumbnail():"",RemoteTaskUtil.TaskType.DOWNLOAD,file.getDeRegId(),file.getModifyTime()!=0L?file.getModifyTime():0L,file.getId(),"");
                taskInfos.add(info);
                fileInfoMap.put(file.getDeRegId(),taskInfos);
                showOfflineDeleteResult(fileInfoMap, 2);
            }
            return;
        }
        if (fileInfo.getDeviceType() ==DeviceType.LOCAL) {
            FileInfo file = (FileInfo) fileInfo.getFile();
            if (FileUtils.isImageFile(file.filePath) || FileUtils.isVideoFile(file.filePath)) {
                List<FileInfo> imageFiles = new ArrayList<>();
                // Only flagged local entries of the group make up the gallery list, so the clicked
                // file's position is counted among them. With [a flagged, b unflagged, c flagged]
                // and c clicked, the list is [a, c] and pos is 1.
                for (BaseFileInfo baseFileInfo : fileInfoGroup.getFileInfos()) {
                    if (baseFileInfo.getDeviceType() ==DeviceType.LOCAL) {
                        FileInfo fileInfo1 = (FileInfo) baseFileInfo.getFile();
                        if (fileInfo1.flagged) {
                            imageFiles.add(fileInfo1);
                        }
                    }
                }
                // indexOf relies on FileInfo.equals; an unflagged clicked file gives -1 and is
                // opened on its own instead.
                int pos = imageFiles.indexOf(fileInfo.getFile());
                if (pos >= 0) {
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    intent.putExtra("com.syteza.filemanager.storage_name", getStorageName());
                    intent.putExtra("com.syteza.filemanager.photoview.list.index", pos);
                    // The sticky event is posted before the activity starts, so GalleryActivity
                    // can pick up the file list whenever it registers; the index extra chooses the
                    // starting picture.
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new FileInfoHolder(imageFiles));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.scale_enter, 0);

                } else {
                    FileOpener.getInstance().openFileSimple(getActivity(), ((FileInfo) fileInfo.getFile()).filePath, () -> onGalleryOpenFailed());
                }
            }else {
                FileOpener.getInstance().openFileSimple(getActivity(), file.filePath, () -> onFileOpenFailed());
            }
        }
    }

    private static void onFileOpenFailed() {
    }

    private static void onGalleryOpenFailed() {
    }

    /**
     * Builds a FileInfo from one selected id string for deleteFilesAndCheck.
     */
    private static void addFileInfo(List<FileInfo> fileinfos, String selectedFile) {
        fileinfos.add(new FileInfo(selectedFile));
    }

    /**
     * PIC storage name, passed as the view model's parameter and sent to GalleryActivity.
     */
    public IStorage.Name getStorageName() {
        return IStorage.Name.PIC;
    }

    @Override
    protected void onAccountChecked(@Nullable String regId, @Nullable String taskInfo) {
        ToastUtil.showToastMessage(getContext(), getString(R.string.account_login_success_toast));
        pickUploadTarget();
    }

    @Override
    protected void onCheckAccountResult(@Nullable BaseViewModel.LoginState state) {
        try {
            super.onCheckAccountResult(state);
        } finally {
            if (viewModel != null) {
                LiveDataKt.resetLiveData(viewModel.getLoginStates(), getViewLifecycleOwner());
                viewModel.getLoginStates().observe(getViewLifecycleOwner(), this::onCheckAccountResult);
            }
        }
    }

    @Override
    protected void onCheckAccountFailed(int operation, @Nullable String fileNotSupport) {
    }

    /**
     * Callback for OpFragmentResultDelegate: any delegated result ends selection mode.
     */
    private Unit onDelegateResult(String action) {
        refreshList();
        return null;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_file_picture;
    }

    @Override
    public void onEvent(ProgressEvent event) {
        if (lastTouchEvent != null && adapter != null) {
            super.onEvent(event);
            if (event.getTaskType() == TaskHolder.TaskType.BACK) {
                AppLogger.debug("PicFragment", "event is :" + event.toString());
                adapter.onUploadProgress(event.getUuid(), event.getRegId(), event.isRunning() ? (double) event.getProgress() : 100.0);
                scheduleRefresh();
            }
        }
    }

    @Override
    public boolean onBackPressedIntercepted() {
        if (actionMode) {
            refreshList();
            return true;
        }
        getParentFragmentManager().popBackStack();
        if (requireActivity() instanceof MainActivity){
            ((MainActivity) requireActivity()).resetState();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, @Nullable KeyEvent event) {
        // Only the release of the back key in selection mode is handled here, so one press and
        // release leaves the mode once; every other key goes to the base class.
        if (actionMode && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            refreshList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshList() {
        super.refreshList();
        if (getInteractionListener() != null) {
            getInteractionListener().setEditMode(false);
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setCustomActionModeView(false);
        }
        setActionBarVisible(false);
        setActionMode(false);
    }
    private void setActionBarVisible(boolean visible) {
        if ( visible ){
            actionModeBar.setVisibility(View.VISIBLE);
        }else{
            actionModeBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPathSelected(@NonNull String path) {
        super.onPathSelected(path);
        if (zipPath == null) return;
        operation.unzipFile(zipPath, path);
    }

    @Override
    @Nullable
    public String getCurrentPath() {
        // Fixed page name for this screen, used as the first field of the logSixFields and
        // logWideSix events here.
        return "Local_Picture";
    }

    private void handleZipFile(String zipPath) {
        String ext = FileUtils.getFileExtension(new File(zipPath));
        if (ext.toLowerCase(Locale.ENGLISH).equals("zip")) {
            this.zipPath = zipPath;
            startUnzipPathSelect();
        } else {
            Toast.makeText(getActivity(), R.string.unzip_file_type_limited, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 132 comes from pickUploadTarget, and a successful return ends selection mode.
        // Every result, handled here or not, also goes to the base class afterwards.
        AppLogger.info("PicFragment","onActivityResult :: resultCode: " + resultCode);
        if (requestCode == 132) {
            AppLogger.debug("PicFragment","onActivityResult upload result");
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == 1139 ) {
            if (resultCode == Activity.RESULT_OK) {
                setLoading(false, pendingGroupName);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Removes the files whose base id is in ids from the shown groups, then drops groups left
     * empty, without reloading. res starts as a copy of the group list holding the same group
     * objects, so indexes found in groups point to the same groups in res, and removing files
     * changes those shared groups. With A [1, 2], B [3] and ids [3], B empties and only A stays. A
     * null id collection changes nothing.
     */
    private void removeDeletedFiles(@Nullable Collection<String> ids) {
        if (adapter == null) {
            return;
        }
        List<BaseFileInfoGroup> groups = adapter.getGroups();
        if (ids == null) {
            return;
        }
        List<BaseFileInfoGroup> res = new java.util.concurrent.CopyOnWriteArrayList<BaseFileInfoGroup>(groups);
        for (String id: ids) {
            for (BaseFileInfoGroup baseGroupInfo: groups) {
                List<BaseFileInfo> files=baseGroupInfo.getFileInfos();
                if(files==null){
                    continue;
                }
                List<BaseFileInfo> deleteSt = new java.util.concurrent.CopyOnWriteArrayList<>();
                for (BaseFileInfo f: files) {
                    if (Objects.equals(f.getBaseId(), id)) {
                        deleteSt.add(f);
                    }
                }
                if (deleteSt.size() > 0) {
                    res.get(groups.indexOf(baseGroupInfo)).getFileInfos().removeAll(deleteSt);
                    deleteSt.clear();
                }
            }
        }
        List<BaseFileInfoGroup> deleteCollection = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (BaseFileInfoGroup group: res) {
            List<BaseFileInfo> files=group.getFileInfos();
            if (files == null || files.size() == 0) {
                deleteCollection.add(group);
            }
        }
        if(deleteCollection.size()>0){
            res.removeAll(deleteCollection);
            deleteCollection.clear();
        }
        adapter.setGroups(res);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onOperationEnd(int opType, @Nullable Collection<String> fileNameList, final boolean isMoveCrossPath) {
        // Every completion first leaves selection mode. For opType 11 a success toast is shown and
        // the reported names are pruned from the shown groups by removeDeletedFiles.
        refreshList();
        LogUtil.w("PicFragment", "onExComplete" + opType);
        switch (opType) {
            case 11:

                ToastUtil.showToast(getContext(), R.string.deleted_successful);
                removeDeletedFiles(fileNameList);
                break;
            case 23:
                setLoading(false, pendingGroupName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onOperationStart(int opType, @Nullable Collection<String> fileNameList, @Nullable String errorCode, boolean isMoveCrossPath) {
        refreshList();
        // For opType 24, an encrypted-archive toast is shown when the error code says so, and a
        // start toast otherwise.
        if (opType == 24) {
            if ("ZIP_FILE_IS_ENCRYPTED".equals(errorCode)) {
                Toast.makeText(getActivity(), R.string.archive_encrypted_toast, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.extract_started_toast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setLoading(boolean loaded, String missingFiles) {
        if (loaded) {
            pendingGroupName = null;
            loadingView.setVisibility(View.VISIBLE);
            loadingView.stopLoading();
        }
    }

    @Override
    public void onFragmentPause() {
        // Sends this screen's elapsed time when the fragment pauses; onResume sends the matching
        // start event with 0.
        TrackEvents.INSTANCE.logWideSix(getCurrentPath(), null, null, null, "3", getElapsedTime());
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // Results that arrive before onViewCreated has created the delegate are dropped.
        if (resultDelegate != null) {
            resultDelegate.onFragmentResult(requestKey, result);
        }
    }

    @Override
    public void onAutoBackupResult(@NonNull String type,int resultCode,@Nullable ArrayList<String> tasks) {
        // Acts only on results of type LOCAL, and only while attached, on the UI thread. Result
        // code 20027 clears pendingGroupName and lets the view model filter out the files moving
        // into privacy space. 20022 leaves the list as it is. Any other code reloads without the
        // spinner, which also clears pendingGroupName, so the whole list is rebuilt.
        super.onAutoBackupResult(type,resultCode, tasks);
        if(!"LOCAL".equals(type)){
            return;
        }
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(actionMode){
                    refreshList();
                }
                if (resultCode == 20027) {
                    pendingGroupName = null;
                    viewModel.filterFilesMovingToPrivacySpaceForLocalInImage();
                } else if (resultCode != 20022) {
                    loadFiles(false);
                }
            }
        });
    }

    public boolean isOneTouchEvent() {
        // True when the last recorded touch has a device id of 0 or below; false when no touch has
        // been recorded yet.
        if (lastTouchEvent == null) return false;
        int deviceId = lastTouchEvent.getDeviceId();
        AppLogger.info("PicFragment", "isLenovoOneTouch: deviceId=" + deviceId);
        return deviceId <= 0;
    }

    public boolean isSendTouch() {
        // Asks sendManager whether the last touch qualifies for sending; false when no touch has
        // been recorded.
        if (lastTouchEvent == null) return false;
        return sendManager.isReadyForTouch(lastTouchEvent);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.pic_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance at every item; only search is handled here, opening
        // the search screen for this page.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_search) {
            TrackEvents.INSTANCE.logSixFields(getCurrentPath(),"Search","","","","2");
            NSimpleActivity.Companion.startSearch(requireActivity(),"2",getCurrentPath());
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pic_expandable, container, false);
    }

    /**
     * Saved state from onViewCreated, kept until the first data load so restoreActionState can
     * reapply selection and scroll position, then set to null.
     */
    private Bundle savedState = null;
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }
    /**
     * Time of the last immediate adapter redraw from scheduleRefresh, in milliseconds.
     */
    private long lastRefreshTime = 0;
    private final Runnable refreshRunnable = this::notifyPendingUpdate;

    /**
     * Throttles progress redraws to at most one immediate redraw per second. An event more than a
     * second after the last immediate redraw redraws at once. Closer events re-post a single
     * delayed redraw, pushing it back each time. With events at 0, 1500 and 1800 ms, redraws run
     * at 0 and 1500, then at 2800, because lastRefreshTime changes only on the immediate path.
     * Events exactly 1000 ms apart take the delayed path.
     */
    private void scheduleRefresh() {
        long currentTime = System.currentTimeMillis();
        final int REFRESH_DELAY = 1000; // 1秒延迟
        final int REFRESH_COOLDOWN = 1000; // 最小刷新间隔1秒
        if (currentTime - lastRefreshTime > REFRESH_COOLDOWN) {
            /**
             * 两次刷新超过REFRESH_COOLDOWN间隔，立即刷新。
             */
            getHandlerForTraffic().removeCallbacks(refreshRunnable);
            refreshRunnable.run();
            lastRefreshTime = currentTime;
        } else {
            /**
             * 两次刷新时间间隔太小，延迟REFRESH_DELAY后刷新
             */
            getHandlerForTraffic().removeCallbacks(refreshRunnable);
            getHandlerForTraffic().postDelayed(refreshRunnable, REFRESH_DELAY);
        }
    }
    private void notifyPendingUpdate(){
        // May run from a delayed post on the traffic handler, so the redraw is moved onto the UI
        // thread, and only while the activity is alive.
        AppLogger.debug("PicFragment"," pendingNotifyRunnable start----------->");
        if (isActivityAlive()) {
            requireActivity().runOnUiThread(this::refreshAdapter);
        }
    }

    private void restoreListPosition() {

        // Reapplies the position stored by onSaveInstanceState; a missing key reads as 0, which
        // scrolls to the top.
        if (listView == null
                || savedState == null) return;
        int firstPos = savedState.getInt("LastFirstVisiblePosition");
        int firstTop = savedState.getInt("LastFirstVisiblePositionTop");
        LogUtil.d("PicFragment", "restoreListPosition " + firstPos);
        listView.setSelectionFromTop(firstPos, firstTop);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup order matters. FileOperations must exist before the delegate that wraps it, and
        // initViews must create the adapter and views before the observers are added, because a
        // LiveData that already holds a value delivers it to a new observer at once. Files load
        // only on a fresh start; after recreation the view model's data is delivered again and
        // restoreActionState uses savedState.
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
        listenerManager = LenovoOneManager.instance().service(GestureServiceClient.class);
        sendManager = new ReadyForHelper(requireContext());
        sendManager.addListener(connectionCallback);
        operation = new FileOperations(this, IStorage.Name.PIC);
        resultDelegate = new OpFragmentResultDelegate(operation, this::onDelegateResult);
        setHasOptionsMenu(true);
        if(getActivity() instanceof MainActivity){
            setHomeAsUpEnabled(false);
        }
        initViews(view);

        viewModel = org.koin.androidx.viewmodel.koin.KoinExtKt.getViewModel(org.koin.core.context.KoinContextHandler.INSTANCE.get(), this,
                kotlin.jvm.JvmClassMappingKt.getKotlinClass(StorageViewModel.class), null, this::createParams);

        viewModel.getLocalFileGroupsLiveData().observe(getViewLifecycleOwner(), this::onFileGroupsLoaded);
        viewModel.getLoginStates().observe(getViewLifecycleOwner(), this::onCheckAccountResult);

        if (savedInstanceState == null) {
            loadFiles(true);
        }

        // Registers this fragment as the preview transition delegate, so the preview drives
        // onImageTransitionStart, onImageTransitionEnd and getTransitionInfo below.
        ImageFileJumpManager.bindDelegate(this);
    }

    private org.koin.core.parameter.DefinitionParameters createParams() {
        // Supplies the PIC storage name as the view model's construction parameter.
        return org.koin.core.parameter.DefinitionParametersKt.parametersOf(getStorageName());
    }

    private void loadFiles(boolean isRefresh) {

        // Starts a full query sorted by time, ascending. Clearing pendingGroupName makes the
        // resulting delivery rebuild every group. The spinner is shown only when isRefresh is
        // true, and onFileGroupsLoaded hides it again.
        pendingGroupName = null;
        if (isRefresh) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
        viewModel.queryCategory(Sort.SortType.TIME, Sort.OrderType.ASCEND);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {

        // The empty view stays hidden until onFileGroupsLoaded attaches it to the list. The
        // adapter gets every item callback here, including the touch recorder that feeds
        // isOneTouchEvent, isSendTouch and onEvent, and starts with the keys from
        // collectDeleteIds.
        bottomToolBar = view.findViewById(R.id.bottom_bar);
        loadingView = view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        TextView emptyTextView = emptyView.findViewById(R.id.message);
        emptyTextView.setText(R.string.no_pic_text);
        ImageView emptyImage = emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.empty_pictures);

        listView=view.findViewById(R.id.fix_layout);
        adapter = new ExpandableFileAdapter(requireContext(), this);
        adapter.setSelectedKeys(collectDeleteIds(), Boolean.FALSE);
        adapter.setOnFixImageLongClickListener(this::onFileLongClick);
        adapter.setOnFixImageClickListener(this::onFileClick);
        adapter.setOnCheckNumberChangeListener(this::onCheckNumberChanged);
        adapter.setOnGroupCheckClickListener(new PicFragmentCallback(this));
        adapter.setOnTouchListener(this::recordTouchEvent);
        listView.setAdapter(adapter);
        initBottomToolBar(bottomToolBar);
        listView.setOnGroupClickListener(this::onGroupClicked);
        initActionModeBar(view);
    }

    private void initActionModeBar(View view) {
        // The bar's views come from the platform library's layout ids; cancel leaves selection
        // mode, and the select-all button switches between all and none.
        actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar);
        actionModeTitle = view.findViewById(zui.platform.R.id.title);
        actionModeTitle.setText(R.string.title_selected);

        selectAllButton = view.findViewById(zui.platform.R.id.select_all_button);
        View cancelButton = view.findViewById(zui.platform.R.id.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClick);
        selectAllButton.setOnClickListener(this::onSelectAllClick);
    }

    private void onCancelClick(View v) {
        refreshList();
    }

    private void onSelectAllClick(View v) {
        toggleSelectAll();
        updateToolBar();
    }

    private void toggleSelectAll() {
        // Selects everything unless every group is already selected, in which case the selection
        // is cleared; outside selection mode it does nothing.
        if (adapter == null) {
            return;
        }
        if (actionMode) {
            boolean checked = !adapter.isAllGroupsSelected();
            adapter.setAllChecked(checked);
            updateActionTitle();
        }
    }

    private void updateActionTitle() {
        // The title shows the generic selected text for 0, a singular text for 1 and the formatted
        // count otherwise, so 3 selected files give the text with 3. The button reads unselect all
        // only while every group is selected.
        int count = adapter.getSelectedCount();
        if (actionMode) {
            String title;
            if (count == 1) {
                title = getString(R.string.action_mode_select_one);
            } else if (count > 1) {
                title = getString(R.string.action_mode_select, count);
            } else {
                title = getString(R.string.title_selected);
            }
            if (actionModeTitle != null) {
                actionModeTitle.setText(title);
            }
            if (selectAllButton != null) {
                selectAllButton.setText(adapter.isAllGroupsSelected() ? R.string.unselect_all : R.string.selectAll);
            }
        }
    }

    private void onCheckNumberChanged() {
        // Adapter callback for each change in the selection, keeping the title and the toolbar in
        // step with the count.
        updateActionTitle();
        updateToolBar();
    }

    private void updateToolBar() {
        // Enables the bulk actions for one or more selected items, and rename, details and
        // shortcut for exactly one; shareItem ends up following the count as well. The more menu
        // follows the same count before the toolbar redraws.
        AppLogger.debug("PicFragment","updateToolBar :: ");
        if (shareItem != null) {
            shareItem.setEnabled(true);
        }
        if (deleteItem != null) {
            deleteItem.setEnabled(adapter.getSelectedCount() > 0);
        }
        if (copyItem != null) {
            copyItem.setEnabled(adapter.getSelectedCount() > 0);
        }
        if (uploadItem != null) {
            uploadItem.setEnabled(adapter.getSelectedCount() > 0);
        }
        if (cutItem != null) {
            cutItem.setEnabled(adapter.getSelectedCount() > 0);
        }
        if (shareItem != null) {
            shareItem.setEnabled(adapter.getSelectedCount() > 0);
        }
        if (renameItem != null) {
            renameItem.setEnabled(adapter.getSelectedCount() == 1);
        }
        if (detailsItem != null) {
            detailsItem.setEnabled(adapter.getSelectedCount() == 1);
        }
        if (shortcutItem!=null){
            shortcutItem.setEnabled(adapter.getSelectedCount()==1);
        }
        bottomToolBar.setMoreItemEnable(adapter.getSelectedCount() > 0);
        bottomToolBar.refresh();

    }

    private void initBottomToolBar(FmBottomToolBar toolBar) {
        // Keeps references to the items that updateToolBar enables. The privacy item is hidden
        // when the feature flag disables privacy, and the more item is hidden in every case.
        toolBar.setAnimationEnabled(false);
        toolBar.setOnSelectoinChangeListener(this::onBottomBarItemSelected);
        uploadItem = toolBar.getItemById(R.id.menu_upload);
        deleteItem = toolBar.getItemById(R.id.menu_delete);
        copyItem = toolBar.getItemById(R.id.menu_cpy);
        cutItem = toolBar.getItemById(R.id.menu_cut);
        shareItem = toolBar.getItemById(R.id.menu_share);
        renameItem = toolBar.getItemById(R.id.menu_rename);
        detailsItem = toolBar.getItemById(R.id.menu_detail);
        privacyItem = toolBar.getItemById(R.id.menu_privacy);
        shortcutItem=toolBar.getItemById(R.id.menu_creat_shortcut);
        if(FeatureFlags.isPrivacyDisabled()){
            privacyItem.setVisibility(View.GONE);
        }else{
            privacyItem.setVisibility(View.VISIBLE);
        }
        toolBar.getItemById(R.id.menu_more).setVisibility(View.GONE);
    }

    private boolean recordTouchEvent(View view, MotionEvent event) {
        // Stores each item touch and returns false, so the adapter's own touch handling still
        // runs.
        lastTouchEvent = event;
        return false;
    }

    private boolean onGroupClicked(ExpandableListView parent, View clickedView, int group, long id) {
        // Returns true so the list's default group click does nothing, and the adapter's
        // toggleGroup alone expands or collapses the group. Tracking then reads the new state, so
        // a group that was collapsed logs SpreadbyAlbum.
        if (adapter!= null) {
            if (adapter.toggleGroup(group)) {
                BaseFileInfoGroup baseGroupInfo = adapter.getGroup(group);
                TrackEvents.INSTANCE.logTriple(getCurrentPath(), adapter.isGroupExpanded(group) ? "SpreadbyAlbum" : "FoldbyAlbum",
                        baseGroupInfo != null ? baseGroupInfo.getGroupName() : "");
            } else {
                LogUtil.w("PicFragment", "groupPosition " + group + "  can not expanded");
            }
        }
        return true;
    }

    //*******FIlE eVENT**************************
    private void onFileClick(@NonNull BaseFileInfoGroup fileInfoGroup, int index) {

        // For a touch whose device id is 0 or below, a local file opens only when isFileRestricted
        // returns false, and a non-local file only logs; any other touch opens the file directly.
        // Both paths record the group name, so a later reload updates only this group.
        if(isOneTouchEvent()){
            BaseFileInfo fileInfo = fileInfoGroup.getFileInfos().get(index);
            if (fileInfo.getDeviceType() ==DeviceType.LOCAL) {
                boolean isRestricted = isFileRestricted((FileInfo) fileInfo.getFile());
                if (!isRestricted) {
                    pendingGroupName = fileInfoGroup.getGroupName();
                    openFile(fileInfoGroup, index);
                }
            } else {
                AppLogger.error("PicFragment","PicFragment only support  device local");
            }
        }else{
            pendingGroupName = fileInfoGroup.getGroupName();
            openFile(fileInfoGroup, index);
        }
    }

    protected boolean isFileRestricted(FileInfo file) {
        // Delegates to the view model's openRemotely; onFileClick opens the file locally only when
        // this returns false.
        return viewModel.openRemotely(file);
    }
    private boolean onFileLongClick(@NonNull View anchor, @NonNull BaseFileInfoGroup fileInfoGroup, @NonNull BaseFileInfo fileInfo, int index) {
        // Outside selection mode a long press enters it and consumes the event. Inside it, one of
        // four transfers runs and false is returned: a single-file drag while
        // TextFormatUtils.isRtcRunning holds, a haul confirmation for a touch with device id 0 or
        // below while logged in to the cloud, sending the selection through sendManager when the
        // touch qualifies, or else a multi-file drag of the selection with a count badge.
        if (actionMode) {
            if (TextFormatUtils.isRtcRunning(requireActivity())) {
                if (fileInfo.getDeviceType() ==DeviceType.LOCAL) {
                    FileInfo info = (FileInfo) fileInfo.getFile();
                    if (info.url != null) {
                        if (!info.isDir) {
                            // In this branch only a local file that has a url and is not a folder
                            // can be dragged; the clip carries the url and the file's MIME type.
                            ClipData.Item item = new ClipData.Item(info.url);
                            ClipData data = new ClipData("", new String[]{info.mimeType}, item);
                            // The shadow falls back from the list icon to the expand icon to the
                            // whole row, whichever the row's layout has.
                            View shadowImageView=anchor.findViewById(R.id.list_item_icon);
                            if (shadowImageView==null){
                                shadowImageView=anchor.findViewById(R.id.expand_icon);
                            }
                            if (shadowImageView==null){
                                shadowImageView=anchor;
                            }
                            View.DragShadowBuilder shadow = new View.DragShadowBuilder(shadowImageView);
                            anchor.startDragAndDrop(data, shadow, null, View.DRAG_FLAG_GLOBAL);
                            anchor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        } else {
                            ToastUtil.showToast(getActivity(), R.string.not_drag_folder);
                        }
                    } else {
                        AppLogger.error("PicFragment","info uri is null");
                    }
                } else {
                    AppLogger.error("PicFragment","PicFragment only support  device local");
                }
            } else if (isOneTouchEvent() && viewModel.isCloudLoggedIn()) {
                AppLogger.info("PicFragment", "onLongClick()");
                List<BaseFileInfo> fileInfos = adapter.getSelectedFiles() ;
                List<FileInfo> fileinfos = new ArrayList<>();
                for (BaseFileInfo info : fileInfos){
                    if(info.getDeviceType()==DeviceType.LOCAL){
                        fileinfos.add((FileInfo)info.getFile());
                    }
                }
                // A positive first count shows the cancel-sync toast, and a positive second count
                // hauls the same local files.
                viewModel.requestHaulConfirm(fileinfos, (ok, error) -> {
                    if (ok > 0) {
                        Toast.makeText(getActivity(), R.string.cancel_sync_succeed, Toast.LENGTH_SHORT).show();
                    }
                    if (error > 0) {
                        viewModel.haul(fileinfos);
                    }
                    return Unit.INSTANCE;
                });
            } else if (isSendTouch() && sendManager.isBindReadyForRemoteFiles()) {
                try {
                    List<BaseFileInfo> files = adapter.getSelectedFiles() ;
                    if  (sendManager.isBindReadyForRemoteFiles()) {
                        List<Uri> fileUris = new ArrayList<>();
                        // Only local files become file URIs; an empty selection sends nothing.
                        if (files != null && files.size() > 0) {
                            for (BaseFileInfo fileinfo : files) {
                                if (fileinfo.getDeviceType() ==DeviceType.LOCAL) {
                                    fileUris.add(Uri.fromFile(new File(((FileInfo) fileinfo.getFile()).filePath)));
                                }
                            }
                            sendManager.sendFiles(fileUris);
                            LogUtil.d("PicFragment", "sendFiles");
                        }
                    }
                } catch (RemoteException e) {
                    AppLogger.errorWithThrowable("PicFragment", "sendFiles", e);
                }
            } else {
                // Builds one ClipData of content URIs from getShareUri for the selected local
                // files that still exist; a non-local file stops the drag with a toast. The drag
                // is offered only when the pressed file is part of the selection and between 1 and
                // 1000 files are included.
                int count = 0;
                List<BaseFileInfo> files = adapter.getSelectedFiles();
                if (files.size() > 0) {

                    if (!files.contains(fileInfo)) {
                        return false;
                    }

                    ClipData data = null;
                    for (int i = 0; i < files.size(); i++) {
                        BaseFileInfo fileinfo = files.get(i);
                        if (fileinfo.getDeviceType() ==DeviceType.LOCAL) {
                            FileInfo info = (FileInfo) fileinfo.getFile();
                            File file = new File(info.filePath);
                            if (AndroidDataAccess.exists(requireContext(),info.filePath)) {
                                Uri uri = AndroidDataAccess.resolveUri(requireContext(),info.filePath, PicFragment::getShareUri);
                                ClipDescription des = new ClipDescription("File Description", new String[]{info.mimeType});
                                ClipData.Item item = new ClipData.Item(uri);
                                // The first item creates the clip with its description; later
                                // items are added with the content resolver, so the MIME types of
                                // their URIs are merged into the description.
                                if (data == null) {
                                    data = new ClipData(des, item);
                                } else {
                                    data.addItem(requireContext().getContentResolver(), item);
                                }
                                count++;
                            }
                        } else {
                            ToastUtil.showToastMessage(requireContext(), requireContext().getResources().getString(R.string.drag_upload_not_support_cloud));
                            return false;
                        }
                    }
                    // Zero included files means nothing to drag; above 1000 the drag is refused
                    // with a notice, so 1000 is the largest drag allowed.
                    if (count == 0) {
                        return false;
                    } else if (count > 1000) {
                        ToastUtil.showToastMessage(requireContext(), requireContext().getResources().getString(R.string.drag_upload_file_max_notice));
                        return false;
                    } else {
                        //drag_file事件上报
                        TrackEvents.INSTANCE.reportFileOperateClick("drag_file","",count+"","","");
                    }
                    ImageView icon = (ImageView)anchor.findViewById(R.id.list_item_icon);
                    if (icon==null){
                        icon = (ImageView)anchor.findViewById(R.id.expand_icon);
                    }
                    // The badge stays hidden until startDrag reports a started drag. An icon
                    // without a drawable stops the drag, since the shadow is drawn from that
                    // drawable.
                    final ImageView badge = (ImageView)anchor.findViewById(R.id.badge_view);
                    badge.setVisibility(View.GONE);
                    // 拖拽阴影上显示选中数量的badge
                    if (icon.getDrawable() == null) return false;

                    BadgeDragShadowBuilder shadow = new BadgeDragShadowBuilder(requireContext().getResources(), icon.getDrawable(), count);
                    ClipData finalData = data;
                    // The drag itself starts later, from TouchDragHelper attached to the badge,
                    // through startDrag rather than during this long press.
                    TouchDragHelper touchDragHelper = new TouchDragHelper(badge, (v1, h) -> {return PicFragment.startDrag(finalData, shadow, badge, v1, h);});
                    touchDragHelper.attach();
                }
            }
            return false;
        } else {
            enterActionMode();
            return true;
        }
    }

    private static boolean startDrag(ClipData data, BadgeDragShadowBuilder shadow, ImageView badge, View v1, TouchDragHelper h) {
        // A global drag with URI read permission lets the receiving app open the content URIs; the
        // badge is shown, without background, only when the system accepted the drag.
        boolean started = v1.startDragAndDrop(data, shadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ);
        if (started) {
            badge.setVisibility(View.VISIBLE);
            badge.setBackground(null);
        }
        return started;
    }

    private static Uri getShareUri(Context c, String s) {
        // Content URI for a file through ShareProvider; any failure is logged and gives null.
        Uri uri = null;
        try {
            uri = ShareProvider.getUriForFile2(c,c.getPackageName(),new File(s));
        } catch (Exception e) {
            AppLogger.errorWithThrowable("PicFragment", "invoke", e);
        }
        return uri;
    }

    private void shareSelectedFiles(){
        // Gesture callback: shares the local part of the selection through the view model and
        // drops remote entries.
        List<BaseFileInfo> files = adapter.getSelectedFiles();
        List<FileInfo> shareFiles = new ArrayList<>();
        for (BaseFileInfo fileinfo : files) {
            if (fileinfo.getDeviceType() ==DeviceType.LOCAL) {
                shareFiles.add((FileInfo) fileinfo.getFile());
            }
        }
        viewModel.shareFiles(requireActivity(), shareFiles);
    }

    private void enterActionMode() {
        // Counterpart of refreshList: it turns on edit mode in the listener and in the activity's
        // custom action mode view, shows the bar, then enters selection mode.
        hideKeyboard();
        if (getInteractionListener() != null) {
            getInteractionListener().setEditMode(true);
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setCustomActionModeView(true);
        }
        setActionBarVisible(true);
        setActionMode(true);
    }
    private boolean restoreActionState() {
        // Reapplies savedState once data has loaded: selection mode first, then either select-all
        // or the saved ids one by one, then the adapter's own state and the scroll position.
        // savedState is cleared afterwards so later loads skip this; the result tells whether a
        // restore took place.
        boolean res = false;
        if ((savedState != null && adapter != null && listView != null)) {
            res = true;
            if (savedState.getBoolean("IS_ACTION_MODE")) {
                enterActionMode();
                if(savedState.getBoolean("LAST_ITEM_SELECT_MODE")){
                    adapter.setAllChecked(true);
                }else {
                    List<String> selectedFiles = savedState.getStringArrayList("LAST_ITEM_SELECT_FILEPATH");
                    if (selectedFiles != null) {
                        for (String filePath: selectedFiles
                        ) {
                            adapter.selectById(filePath);
                        }
                    }
                }
            }

            adapter.restoreState(savedState);
            restoreListPosition();
            savedState = null;
        }

        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here pairs with addListener in onResume.
        GestureServiceClient lfm = listenerManager;
        if (lfm != null) lfm.removeListener(sendCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the send service and removes its listener; failures there are only printed,
        // so teardown still reaches the adapter below.
        if (sendManager != null) {
            try {
                sendManager.disconnectReadyForRemoteFiles();
                sendManager.removeListener(connectionCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The adapter is an ExpandableFileAdapter, used here through its LastUpdateFileAdapter2
        // type to shut down its executor.
        LastUpdateFileAdapter2 adapter1 = this.adapter;
        if (adapter1 != null) {
            adapter1.shutdownExecutor();
        }
    }

    @Override
    public void onPermissionResult(@NonNull String[] permissions, @NonNull Boolean[] grantResults) {
        // Only results of a request that included GET_ACCOUNTS continue the login: when every
        // result is granted, the default account check runs. Any denial returns before the base
        // class sees the result; other requests go straight to the base class.
        boolean isApproved = false;
        String[] strings = permissions;
        for (String permission : strings) {
            if ("android.permission.GET_ACCOUNTS".equals(permission)) {
                isApproved = true;
                break;
            }
        }
        if (isApproved) {
            Boolean[] results = grantResults;
            int resultCount = grantResults.length;

            for (int resultIndex = 0; resultIndex < resultCount; ++resultIndex) {
                boolean b = results[resultIndex];
                if (!b) {
                    return;
                }
            }

            viewModel.checkAccountLoginDefault();
        }

        super.onPermissionResult(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (requireActivity() instanceof MainActivity){
            ((MainActivity) requireActivity()).setToolbarMode(false);
        }
        TrackEvents.INSTANCE.logWideSix(getCurrentPath(), null,null,null, "2", "0");
        GestureServiceClient lfm = listenerManager;
        if (lfm != null) lfm.addListener(sendCallback);
        // Connects only when drag to remote targets is supported and no binding exists yet, so
        // repeated resumes do not bind again.
        if (sendManager.readyForSupportDrag() && !sendManager.isBindReadyForRemoteFiles()) {
            sendManager.connectReadyForRemoteFiles();
        }
        // The flag is cleared before loadFiles, so one copy or cut leads to exactly one reload,
        // without the spinner.
        if (pendingReload) {
            pendingReload = false;
            loadFiles(false);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves what restoreActionState and restoreListPosition read back: the mode flag, then
        // either a select-all flag or the selected ids, plus the first visible row and its offset.
        // The offset subtracts the list's top padding, so a child top of 30 px with 12 px padding
        // stores 18.
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_ACTION_MODE", actionMode);
        if (actionMode && adapter != null) {
            if (adapter.isAllGroupsSelected()) {
                outState.putBoolean("LAST_ITEM_SELECT_MODE",true);
            }else {
                //保存选中项
                ArrayList<String> selectedIds = adapter.getSelectedIds();
                outState.putStringArrayList("LAST_ITEM_SELECT_FILEPATH", selectedIds);
            }
        }
        if (listView != null) {
            int firstPos = listView.getFirstVisiblePosition();
            View firstView = listView.getChildAt(0);
            int top = (firstView != null) ? firstView.getTop() - listView.getPaddingTop() : 0;

            outState.putInt("LastFirstVisiblePosition", firstPos);
            outState.putInt("LastFirstVisiblePositionTop", top);
        }
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    @Override
    public void onImageTransitionStart(int position, @NonNull BaseFileInfo fileInfo) {

        // Brings the tapped thumbnail's row on screen before the preview animates from it: rows
        // above the visible range scroll to 39 dp from the top, and rows below scroll to
        // mid-height. After 50 ms, once the list has laid out, the row's divider is shown. The
        // child view is found by subtracting the first visible position, so row 25 with first
        // visible 22 is child 3.
        ImagePosition imagePosition = adapter.getItemPosition(fileInfo);
        if (imagePosition == null) return;
        previewHolder = imagePosition;

        if (imagePosition.getRowPosition() < listView.getFirstVisiblePosition()) {
            listView.setSelectionFromTop(imagePosition.getRowPosition(), DataFormatUtils.dpToPx(requireContext(), 39.0F));
        } else if (imagePosition.getRowPosition() > listView.getLastVisiblePosition()) {
            listView.setSelectionFromTop(imagePosition.getRowPosition(), listView.getHeight() / 2);
        }

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PicFragment.this.previewHolder == null) return;
                int firstPos = PicFragment.this.listView.getFirstVisiblePosition() ;
                View firstView = PicFragment.this.listView.getChildAt(PicFragment.this.previewHolder.getRowPosition() - firstPos);
                LastUpdateFileAdapter2.ItemViewHolder holder = PicFragment.this.adapter.getItemHolder(
                        imagePosition.getIndexInRow(), firstView);
                holder.divider.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    @Override
    public void onImageTransitionEnd(int position, @NonNull BaseFileInfo fileInfo) {
        // Hides the divider shown at transition start and clears previewHolder, so later
        // getTransitionInfo calls return null.
        if (previewHolder == null) return;
        int firstPos = listView.getFirstVisiblePosition();
        View firstView = listView.getChildAt(previewHolder.getRowPosition() - firstPos);
        LastUpdateFileAdapter2.ItemViewHolder holder = adapter.getItemHolder(
                previewHolder.getIndexInRow(), firstView);
        holder.divider.setVisibility(View.GONE);
        previewHolder = null;
    }

    @Nullable
    @Override
    public ImagePreviewTransitionDelegate.ImageTransition getTransitionInfo(int position, @NonNull BaseFileInfo fileInfo) {
        // Returns the thumbnail's position on screen and its size for the preview animation, or
        // null when no transition is in progress.
        if (previewHolder == null) {
            return null;
        }
        int firstPos = listView.getFirstVisiblePosition();
        View firstView = listView.getChildAt(previewHolder.getRowPosition() - firstPos);
        LastUpdateFileAdapter2.ItemViewHolder holder = adapter.getItemHolder(
                previewHolder.getIndexInRow(), firstView);
        int[] location = new int[2];
        holder.thumbnail.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = holder.thumbnail.getWidth();
        int height = holder.thumbnail.getHeight();
        return new ImagePreviewTransitionDelegate.ImageTransition(x, y, width, height);
    }

    @Override
    public void onOperationItemChecked(int position, @NonNull BaseFileInfo fileInfo) {
    }

    @Nullable
    @Override
    public List<Object> getSelectedItems(int type) {
        // Only type 1 is answered, with a fresh copy of the selected ids; other types, or a
        // missing adapter, give null.
        if (type == 1) {
            if (adapter == null) {
                return null;
            }
            return new ArrayList<>(adapter.getSelectedIds());
        }
        return null;
    }

    @Override
    public void collectSelectedPaths(@Nullable List<? extends FileInfo> files, @Nullable List<? extends LcgFile> cloudFiles,
            @Nullable List<RemoteFileTaskInfo> remoteTasks, int state) {
        // The base class processes the lists first, and only then do the cases below update the
        // adapter.
        super.collectSelectedPaths(files, cloudFiles, remoteTasks, state);
        switch (state) {
            // States 101 and 103 refresh the keys of the running tasks, and 102 removes the finished
            // items.
            case 101:
            case 103:
                if (adapter != null) {
                    adapter.setSelectedKeys(collectDeleteIds(), Boolean.TRUE);
                }
                break;
            case 102:
                if (adapter != null) {
                    adapter.removeItems(getMovePaths());
                }
                break;
            default:
                break;
        }
    }

}
