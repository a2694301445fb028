/*
 * Runs the Recent page: it loads recent-file groups from local, cloud or a paired remote device
 * (chosen by the storage card saved in MainViewModel) and shows them in an expandable list under a
 * device, banner and header area. LiveData observers registered in initViewModels feed
 * applyFileGroups and setFileGroups, which fill the adapter, restore each group's expanded state
 * and pick one of several footers. A long press enters a selection mode whose bottom tool bar
 * sends copy, cut, delete, share, download, upload, zip and similar actions to FileOperations or
 * to the inherited cloud and remote helpers. The same fragment drives device verification, QR
 * binding and account-login dialogs, the NPS survey, drag-and-drop of selected files and the
 * pull-to-refresh handshake. Setup runs in order: onCreate builds storage and prefs, onCreateView
 * builds the views and then the view models, and onActivityCreated creates fileOperator and issues
 * the first load.
 */
package com.syteza.filemanager.latest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lenovo.leos.cloud.lcp.common.ProgressEvent;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.AppMode;
import com.syteza.filemanager.BaseFileInfo;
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
import com.syteza.filemanager.ResourceFormatter;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.StorageType;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.FileInfoBucket;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.LastFileInfoGroup;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.archive.zip.ZipDialogFragment;
import com.syteza.filemanager.archive.zip.ZipTaskCallback;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.cloud.GridImageListFragment;
import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.NStorageDetailActivity;
import com.syteza.filemanager.cloud.NStorageDetailFragment;
import com.syteza.filemanager.cloud.view.SpinnerGroupRecyclerViewContainer;
import com.syteza.filemanager.common.OpFragmentResultDelegate;
import com.syteza.filemanager.common.PermissionDelegate;
import com.syteza.filemanager.controller.FileOpener;
import com.syteza.filemanager.controller.FileOperations;
import com.syteza.filemanager.entry.OtherEntry;
import com.syteza.filemanager.entry.QrInfoBaseEntry;
import com.syteza.filemanager.entry.QrInfoEntry;
import com.syteza.filemanager.latest.util.DeviceEntry;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.latest.util.FixBannerEntry;
import com.syteza.filemanager.latest.util.LastExpandListView;
import com.syteza.filemanager.latest.widget.HorizontalItemDecoration;
import com.syteza.filemanager.resources.DeviceIdentify;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.mirror.utils.BgKeepAliveUtil;
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.model.BaseViewModel;
import com.syteza.filemanager.model.GlobalViewModel;
import com.syteza.filemanager.model.MainViewModel;
import com.syteza.filemanager.model.RemoteViewModel;
import com.syteza.filemanager.model.StorageViewModel;
import com.syteza.filemanager.permission.PermissionHelper;
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;
import com.syteza.filemanager.shortcut.ShortCutManager;
import com.syteza.filemanager.storageimpl.OtgStorage;
import com.syteza.filemanager.survey.QuerySurveyModel;
import com.syteza.filemanager.survey.SurveyViewModel;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.upgrade.UpdateDialogFragment;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.BadgeDragShadowBuilder;
import com.syteza.filemanager.utils.CountDownButtonTimer;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.DelegateHolder;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.EventBusTag;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.PushDelegate;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.SystemUiUtils;
import com.syteza.filemanager.utils.TextFormatUtils;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.widget.LoadingView;
import com.syteza.filemanager.widget.MainPageLoadingView;
import com.syteza.filemanager.widget.TouchDragHelper;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar;
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;
import feature.FeatureFlags;
import app.dialog.DialogBuilderProxy;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.gesture.GestureServiceClient;
import org.koin.androidx.viewmodel.koin.KoinExtKt;
import org.koin.core.context.KoinContextHandler;
import org.koin.core.parameter.DefinitionParameters;
import org.koin.core.parameter.DefinitionParametersKt;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;
import app.lastlist.adapter.LastUpdateFileAdapter2;
import app.lastlist.adapter.LastUpdateFileAdapter;
import com.syteza.sdk.lenovoone.manager.LenovoOneManager;
import com.syteza.filemanager.utils.net.Networks;
import push.MirrorPushHelper;
import kotlin.jvm.JvmClassMappingKt;
import io.reactivex.Observable;
import app.taskdb.model.Task2;
import com.motorola.mobiledesktop.dragdrop.ReadyForHelper;
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;
import app.task.LanStatusReporter;

import zui.app.MessageDialog;

public class LastFragment extends NStorageDetailFragment implements FileOperations.OperationCallback,
        ImagePreviewTransitionDelegate, ZipTaskCallback {
    /**
     * Expanded or collapsed state of each date group, keyed by group name; it is static, so it
     * outlives a single fragment instance, and it is also written to and read back from the saved
     * instance state. updateGroupExpand writes it and setFileGroups reads it.
     */
    private static Map<String, Boolean> groupExpandStatus = new HashMap<>();
    /**
     * Static flag set when the user taps the connect button in the device-connect dialog; once
     * verification succeeds (onDeviceVerifyStatus or onVerifyResult) it is cleared and the
     * index-on-cloud dialog is shown one time.
     */
    static boolean needIndexDialog = false;
    /**
     * Static flag meaning a login was started from the connect dialog and the verify step should
     * follow it; while set, a logged-in but unverified state does not re-open the connect dialog,
     * and it is cleared when the verify dialog opens, when status comes back verified or null, and
     * in onDestroy.
     */
    static boolean loginPending = false;
    /**
     * Pixel top of the first visible list child, refreshed on scroll-state changes and on group
     * expansion and persisted to prefs under "first_photo_margin_top".
     */
    private int firstPhotoMarginTop;
    /**
     * Row and column of the thumbnail taking part in the gallery open/close animation; set in
     * onImageTransitionStart and cleared in onImageTransitionEnd, and getTransitionInfo returns
     * null while it is null.
     */
    private ImagePosition previewItem;
    private ImageView hideRecentButton;
    /**
     * The device-connect dialog built by showDeviceConnectDialog; QR, NPS and verify flows dismiss
     * it before showing their own dialogs, and a showing instance blocks a second one.
     */
    Dialog deviceVerifyDialog;
    private ImageView storageIcon;
    public TextView storageNameText;
    private View storageSwitcher;
    private View headerDivider;
    /**
     * Selected ids recovered from saved state in onCreate; applyPendingSelection re-checks them
     * once on the first adapter fill and then clears the list.
     */
    private ArrayList<String> restoredSelectPaths;
    private FixBannerEntry bannerEntry;
    private View bannerContainer;
    private View headerView;
    private StorageViewModel storageViewModel;
    private IStorage storage;
    private RemoteViewModel remoteViewModel;
    /**
     * Groups most recently handed to setFileGroups or applyFileGroups, kept even while the recent
     * section is hidden so that toggling it back can redisplay them; writers hold the fragment's
     * monitor.
     */
    public List<BaseFileInfoGroup> fileGroups;
    private MainViewModel mainViewModel;
    public LastExpandListView listView;
    private SurveyViewModel surveyViewModel;
    private LastUpdateFileAdapter adapter;
    // 1: survey dialog pending, 2: no survey to show, 3: survey handled
    private int surveyState;
    private FmBottomToolBar bottomToolBar;
    private Disposable countdownDisposable;
    private SwipeRefreshLayout refreshLayout;
    private View actionModeBar;
    private FmBottomBarItem uploadItem;
    private ReadyForHelper mirrorController;
    private FmBottomBarItem deleteItem;
    private Map<IStorage.Name, OtherEntry> otherStorageMap;
    private FmBottomBarItem copyItem;
    /**
     * Raw content of the last scanned QR code from EventBus; pending actions and dialog buttons
     * pass it on (null replaced by ""), and resetQrState empties it after each bind attempt.
     */
    private String scanResult;
    private FmBottomBarItem cutItem;
    /**
     * Session info returned for the scanned code; showQrDialog reads its data for the device name,
     * so it must be set before that dialog is built and is nulled only after onBindResult has
     * finished with it.
     */
    private QrInfoBaseEntry qrInfoEntry;
    private DeviceEntry deviceEntry;
    private FmBottomBarItem shareItem;
    private FmBottomBarItem renameItem;
    /**
     * Archive path chosen by prepareUnzip; onPathSelected extracts it into the folder the user
     * picks.
     */
    private String zipPath;
    private FmBottomBarItem detailsItem;
    private FmBottomBarItem unzipItem;
    private FmBottomBarItem downloadItem;
    /**
     * The storage-switch popup while it is built and shown, so onDestroy can dismiss a showing
     * one.
     */
    private PopupWindow storagePopup;
    private FmBottomBarItem moreItem;
    private FmBottomBarItem privacyItem;
    private FmBottomBarItem compressItem;
    private FmBottomBarItem shortcutItem;
    /**
     * Local-file operation runner, created in onActivityCreated from the LATEST storage's name;
     * tool bar actions for local selections go through it.
     */
    protected FileOperations fileOperator;
    private OpFragmentResultDelegate resultDelegate;
    private MainPageLoadingView mainLoadingView;
    private LoadingView loadingView;
    private View nonFileFooter;
    private View addFooter;
    private View uploadFooter;
    /**
     * Last MotionEvent seen on a list item, recorded by the adapter's touch listener; long-click
     * handling reads it to decide which drag or send path to take.
     */
    private MotionEvent lastTouchEvent;
    private View hideFooter;
    private GestureServiceClient gestureClient;
    /**
     * App settings prefs named "Perference.Setting", opened in onCreate; they hold the saved
     * scroll position of the list.
     */
    private SharedPreferences prefs;
    /**
     * Dialog that takes the device verification code; onVerifyResult dismisses it on success.
     */
    Dialog verifyDialog;
    private int firstPhotoPosition;
    /**
     * View holder for the verification dialog; it owns the resend countdown and the code field
     * that submitVerifyCode reads.
     */
    VerifyCodeDialog verifyCodeDialog;
    /**
     * Whether the list is in selection mode; only setSelectMode changes it, and most tool bar and
     * back-key logic checks it.
     */
    private boolean editMode = false;
    /**
     * Select-all toggle state flipped by the select-all button and stored in instance state so a
     * recreated page can re-check everything.
     */
    private boolean selectAll = false;
    private View recentHeaderView = null;
    private TextView selectedCountText = null;
    private TextView selectAllText = null;
    protected String mimeType = "*/*";
    private final List<AppFile> pendingFiles = new ArrayList<>();
    /**
     * Both restore flags come from saved state; applyPendingSelection consumes them when groups
     * first arrive.
     */
    private boolean restoreSelectMode = false;
    private boolean restoreSelectAll = false;
    private Dialog qrDialog = null;
    private Dialog permissionDialog = null;
    /**
     * Pull-to-refresh handshake: onPullRefresh sets refreshRequested, the device-list result marks
     * the local side and group loads mark the cloud side, and finishRefreshIfDone stops the
     * spinner only once both sides are marked.
     */
    private boolean refreshRequested = false;
    private boolean localRefreshPending = false;
    private boolean cloudRefreshPending = false;
    /**
     * Set when the sign-in page starts an account login; the next onResume reports a cancelled
     * login if the user still is not signed in and then clears it.
     */
    private boolean pendingAccountLogin = false;
    /**
     * Actions deferred until login and device verification settle; runPendingActions or
     * onVerifyResult clears each flag before acting on it, so each deferred action runs once.
     */
    private boolean pendingDeviceLogin = false;
    private boolean pendingQrBind = false;
    private boolean pendingPcScan = false;
    private boolean firstResume = true;
    /**
     * Survey dialog; several prompts check that it is absent or hidden before showing themselves,
     * so they never stack on top of it.
     */
    private Dialog npsDialog = null;
    /**
     * Set after a copy or cut hands off to the paste-path picker; the next onResume outside edit
     * mode reloads the list once and clears it.
     */
    private boolean needSpecifyUpdate = false;
    /**
     * Reloads the list (with a local query, no forced refresh) whenever another page broadcasts a
     * rename; registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver renameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (storageViewModel != null) {
                refreshByStorageType(true, false);
            }
        }
    };
    /**
     * Transfer callbacks from the mirror controller; they only log the connection and send states
     * and change nothing on screen.
     */
    private final ReadyForHelper.FileOperationListener transferListener = new ReadyForHelper.FileOperationListener() {
        @Override
        public void onConnectionStateChange(int state) {
            LogUtil.d("mirror LastFragment", "onConnectionStateChange:" + state);
            if (state == 1) {
                LogUtil.d("mirror LastFragment", "onConnectionStateChange READY_FOR_CONNECTED");
            } else if (state == 2) {
                LogUtil.d("mirror LastFragment", "onConnectionStateChange READY_FOR_DISCONNECTED");
            }
        }

        @Override
        public void onSendFileStatus(int taskState, Bundle data) {
            Log.d("mirror LastFragment", "onSendFileStatus:" + taskState);
            if (taskState == 2) {
                LogUtil.d("mirror LastFragment", "onSendFileStatus SEND_FILE_STATUS_COMPLETED");
            } else if (taskState == 1) {
                LogUtil.d("mirror LastFragment", "onSendFileStatus SEND_FILE_STATUS_STARTED");
            } else if (taskState == 4) {
                LogUtil.d("mirror LastFragment", "onSendFileStatus SEND_FILE_STATUS_CANCEL");
            } else if (taskState == 3) {
                LogUtil.d("mirror LastFragment", "onSendFileStatus SEND_FILE_STATUS_FAILED");
            }
        }
    };
    /**
     * Time of the last immediate adapter refresh, used by scheduleNotify to throttle
     * progress-driven redraws.
     */
    private long lastNotifyTime = 0L;
    /**
     * Refreshes the adapter on the UI thread; scheduleNotify either runs it at once or posts it 1
     * second later.
     */
    private final Runnable pendingNotifyRunnable;
    boolean pendingUpload;
    /**
     * Whether the recent section is shown; read from the "last_show_data" setting (default true)
     * when the fragment is built and written back on each toggle.
     */
    public boolean showRecent;
    // 0: not checked yet, 1: upgrade available, 2: no upgrade
    private int upgradeState;
    private final long startDelay;
    /**
     * Timestamps for the 2-second guards in refreshAll and refreshLocal that stop repeated
     * non-forced queries.
     */
    private long lastAllRefreshTime;
    private long lastLocalRefreshTime;
    private final long endDelay;
    /**
     * Gesture callback that opens the selected local files; added in onResume and removed in
     * onPause so it is only active while the page is in front.
     */
    private final GestureServiceClient.GestureListener gestureListener;

    public static LastFragment newInstance() {
        return new LastFragment();
    }

    /**
     * Field initialisers run here, so showRecent reflects the setting at construction time rather
     * than at view creation.
     */
    public LastFragment() {
        pendingNotifyRunnable = () -> runPendingNotify();
        pendingUpload = false;
        showRecent = SettingTools.readBoolean("last_show_data", true);
        upgradeState = 0;
        startDelay = 0L;
        lastAllRefreshTime = 0L;
        lastLocalRefreshTime = 0L;
        endDelay = 0L;
        gestureListener = () -> openSelectedLocalFiles();
    }

    /**
     * Walks the global set of opened remote files and returns true at the first entry whose local
     * file id equals the given file's; a null or empty set gives false. onEvent uses it so a
     * finished download that is already open is not opened again.
     */
    private boolean containsLocalFileId(RemoteDeviceFileListModel deviceInfo) {
        HashSet<RemoteDeviceFileListModel> trustedSet = GlobalViewModel.Companion.getOpenedFiles();
        if (trustedSet != null && !trustedSet.isEmpty()) {
            Iterator<RemoteDeviceFileListModel> iterator = trustedSet.iterator();

            RemoteDeviceFileListModel trusted;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                trusted = iterator.next();
            } while (!trusted.getLocalfileid().equals(deviceInfo.getLocalfileid()));

            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the storage view model to load the recent files of the given paired device; the result
     * arrives through the remote group LiveData.
     */
    private void switchToDevice(DeviceInfo deviceInfo) {
        storageViewModel.queryRemoteLast(deviceInfo);
    }

    /**
     * Looks for the fragment tagged "upd" in the parent manager and reports true only when it
     * exists, has a Dialog and that dialog is showing; a detached fragment always gets false.
     * Other prompts call it to avoid covering the upgrade dialog.
     */
    private boolean isUpgradeDialogShowing() {
        if (this.isDetached()) {
            return false;
        } else if (this.getParentFragmentManager().findFragmentByTag("upd") == null) {
            return false;
        } else {
            DialogFragment dialog = (UpdateDialogFragment) this.getParentFragmentManager().findFragmentByTag("upd");
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        }
    }

    /**
     * Starts the account SDK's QR-scan login with the scanned content. On failure with code
     * "USS-0233" the method calls itself again with the same content; other failures become a
     * toast when the fragment is attached. On success the result is posted to the remote view
     * model through setDeviceLoginState.
     */
    private void loginByQrCode(String qrInfo) {
        LogUtil.d("mirror LastFragment", "loginByQrCode");
        LenovoIDApi.loginByQrScan(this.getActivity(), qrInfo == null ? "" : qrInfo, new OnAuthenListener() {
            @Override
            public void onFinished(boolean success, String info) {
                if (!success) {
                    if (info.equals("USS-0233")) {
                        LastFragment.this.loginByQrCode(qrInfo == null ? "" : qrInfo);
                    } else if (LastFragment.this.isAdded()) {
                        ToastUtil.show(LastFragment.this.getContext(), "LevovoId Error - " + info);
                    } else {
                        LogUtil.w("loginWithQrCode error context is null");
                    }

                } else {
                    LastFragment.this.setDeviceLoginState(success);
                }
            }
        });
    }

    /**
     * Runs every deferred action whose flag is set, in the order upload, QR bind, PC scan login,
     * offline device login; each flag is cleared before its action so a re-entrant call cannot
     * repeat it. More than one action may run in a single call, and the bind and offline-login
     * branches show the loading indicator until their results arrive.
     */
    private void runPendingActions() {
        if (pendingUpload) {
            pendingUpload = false;
            openUploadPicker();
        }

        if (pendingQrBind) {
            pendingQrBind = false;
            remoteViewModel.bindDevice(scanResult == null ? "" : scanResult);
            setLoadingState(true);
        }

        if (pendingPcScan) {
            pendingPcScan = false;
            resetRemoteState();
            loginByQrCode(scanResult == null ? "" : scanResult);
        }

        if (pendingDeviceLogin) {
            pendingDeviceLogin = false;
            remoteViewModel.getOfflineInfoBySession(scanResult == null ? "" : scanResult);
            setLoadingState(true);
        }

    }

    /**
     * Handles the answer to a QR bind. Success reloads the device list in both view models and
     * shows the success dialog (mode 1). A failure whose error code is "account_different_error",
     * while the scanned session still has data, shows the account-mismatch dialog (mode 3); any
     * other failure shows the generic failure dialog (mode 2).
     */
    private void onBindResult(Resource<QrInfoBaseEntry> result) {
        this.setLoadingState(false);
        if (result instanceof Resource.Success) {
            this.remoteViewModel.queryDeviceList();
            this.storageViewModel.reloadDevices();
            this.showQrDialog(1, null);
            TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "QR_connect");
        } else {
            QrInfoBaseEntry error = (QrInfoBaseEntry) ((Resource.Failure) result).getData();
            if (error != null) {
                if (error.getErrcode().equals("account_different_error") && this.qrInfoEntry.getData() != null) {
                    this.showQrDialog(3, error);
                } else {
                    this.showQrDialog(2, error);
                }
            } else {
                this.showQrDialog(2, null);
            }
        }

        // Done last because showQrDialog above still reads qrInfoEntry; afterwards the scan is
        // spent and the next scan starts fresh.
        this.resetQrState();
    }

    /**
     * Kotlin callback for processOneTouch, so it returns Unit. Any successes give a single toast;
     * if any item failed, the given paths are removed from the storage view model's list.
     */
    private Unit onRemoveResult(List paths, Integer successNum, Integer failedNum) {
        if (successNum > 0) {
            Toast.makeText(this.getActivity(), R.string.remove_from_recent_done_toast, Toast.LENGTH_SHORT).show();
        }

        if (failedNum > 0) {
            this.storageViewModel.removeFromList(paths);
        }

        return Unit.INSTANCE;
    }

    /**
     * Builds a shareable content URI for a local path through ShareProvider; any exception is
     * logged and null is returned, which the drag code then wraps in a ClipData item.
     */
    private static Uri getShareUri(Context ctx, String filePath) {
        try {
            return ShareProvider.getUriForFile2(ctx, ctx.getPackageName(), new File(filePath));
        } catch (Exception e) {
            AppLogger.errorWithThrowable("mirror LastFragment", "invoke", e);
            return null;
        }
    }

    /**
     * Used when the cloud card is selected but no account is signed in. It counts as the cloud
     * half of a pull refresh, hides the recent toggle, empties the adapter and attaches only the
     * upload footer, whose button starts a login.
     */
    private void showLoadedGroups() {
        Log.d("mirror LastFragment", "display start onCLoudOnLoginGroupLoad:");
        if (refreshRequested) {
            cloudRefreshPending = true;
        }

        finishRefreshIfDone();
        markDisplayed();
        hideRecentButton.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setShowDataToggleVisible(false);
        }

        // The footers are detached only when any are attached; the upload footer is then added
        // alone.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(nonFileFooter);
            listView.removeFooterView(addFooter);
            listView.removeFooterView(hideFooter);
            listView.removeFooterView(uploadFooter);
        }

        listView.addFooterView(uploadFooter);
        if (adapter != null) {
            adapter.setGroups(null);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Drag starter handed to TouchDragHelper; when the system accepts the drag, the cover view is
     * made visible with its background removed, and the boolean goes back to the helper.
     */
    private static boolean startDragItem(ClipData clipData, BadgeDragShadowBuilder shadowBuilder, ImageView nameView,
            View itemView, TouchDragHelper touchDragHelper) {
        boolean isDrag = itemView.startDragAndDrop(clipData, shadowBuilder, null, 257);
        LogUtil.d("onLongclicklistener", "startDragAndDrop ");
        if (isDrag) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setBackground(null);
        }

        return isDrag;
    }

    /**
     * Capacities arrive as [total, used]; a total of zero or less leaves the cloud label blank.
     * Otherwise both sizes are formatted with one decimal and inserted used-first into the
     * "used/total" string, and every space is then removed; for example, if the pattern renders
     * "1.5 GB/5.0 GB", the label becomes "1.5GB/5.0GB".
     */
    private void updateCloudCapacity(Long[] capacities) {
        if (this.isAdded()) {
            if (capacities[0] <= 0L) {
                AppLogger.debug("mirror LastFragment", "onCloudEntryObserver :: usedSize = "
                        + SyncHolder.getUsedSize() + " totalSize: " + SyncHolder.getTotalSize());
                this.deviceEntry.setCloudCapacity("");
            } else {
                String capacityFormatter = ResourceFormatter.getString(R.string.cloud_capacity_used_total);
                String formattedTotal = DataFormatUtils.formatFileSize(ContextUtil.getContext(), capacities[0], 1);
                String formattedUsed = DataFormatUtils.formatFileSize(ContextUtil.getContext(), capacities[1], 1);
                AppLogger.debug("mirror LastFragment", "onCloudEntryObserver :: formatted usedSize = " + formattedUsed
                        + " totalSize: " + formattedTotal);
                String capacity = String.format(capacityFormatter, formattedUsed, formattedTotal).replace(" ", "");
                this.deviceEntry.setCloudCapacity(capacity);
            }
        } else {
            LogUtil.w("mirror LastFragment", "onCloudEntryObserver: fragment is not added");
        }

    }

    /**
     * Long press on a list item. Outside selection mode it only enters selection mode and consumes
     * the event. In selection mode it takes the first matching path: a screen-sharing session
     * drags one local file by its URL; a one-touch event with the feature on hands the selected
     * local files to processOneTouch; a send-file touch with the mirror binding up sends them
     * through the mirror controller; otherwise it builds a multi-file drag of the selected files.
     * Most paths return false, so the adapter does not treat the press as consumed.
     */
    private boolean onFixLastImageLongClick(View view, LastFileInfoGroup group, BaseFileInfo fileInfo, int position) {
        if (!editMode) {
            this.enterEditMode();
            return true;
        }
        if (!this.isAdded()) {
            LogUtil.w("mirror LastFragment", "setOnFixLastImageLongClickListener !isAdd()");
            return true;
        }
        // When screen sharing is running, only the pressed item is dragged, not the whole
        // selection.
        boolean dragShareMode = TextFormatUtils.isRtcRunning(this.getActivity());
        ClipData clipData = null;
        if (dragShareMode) {
            // Cloud and remote items are ignored in this mode; only a local file with a URL can be
            // dragged.
            if (fileInfo.getDeviceType() == DeviceType.LOCAL) {
                FileInfo file = (FileInfo) fileInfo.getFile();
                if (file.url != null) {
                    if (!file.isDir) {
                        ClipData.Item item = new ClipData.Item(file.url);
                        ClipData dragData = new ClipData("", new String[]{file.mimeType}, item);
                        View picView = view.findViewById(R.id.item_image);
                        if (picView == null) {
                            picView = view.findViewById(R.id.file_icon);
                        }

                        // The shadow uses the thumbnail, falling back to the file icon and then to
                        // the whole row.
                        view.startDragAndDrop(dragData, new View.DragShadowBuilder(picView == null ? view : picView),
                                null, 256);
                        view.performHapticFeedback(0, 2);
                    } else {
                        ToastUtil.show(this.getActivity(), R.string.drag_not_supported_toast);
                    }
                } else {
                    AppLogger.error("mirror LastFragment", "info uri is null");
                }
            }
        } else if (this.isLenovoOneTouchEvent() && this.storageViewModel.isOneTouchEnabled()) {
            AppLogger.info("mirror LastFragment", "onLongClick()");
            List<BaseFileInfo> inputInfos = this.adapter.getSelectedFiles();
            List<FileInfo> ofileList = new ArrayList<>();

            for (BaseFileInfo tmpInfo : inputInfos) {
                if (tmpInfo.getDeviceType() == DeviceType.LOCAL) {
                    ofileList.add((FileInfo) tmpInfo.getFile());
                }
            }

            // Only local files are passed on; the callback reports success and failure counts for
            // the toast and list clean-up.
            this.storageViewModel.processOneTouch(ofileList, (ps, fs) -> onRemoveResult(ofileList, ps, fs));
        } else if (this.isSendFileEvent() && this.mirrorController.isBindReadyForRemoteFiles()) {
            // sendFiles can throw RemoteException across the binder; it is logged and the press is
            // otherwise ignored.
            try {
                List<BaseFileInfo> fileInfos = this.adapter.getSelectedFiles();
                if (this.mirrorController.isBindReadyForRemoteFiles()) {
                    List<Uri> list = new ArrayList<>();
                    if (fileInfos != null && fileInfos.size() > 0) {
                        for (BaseFileInfo info : fileInfos) {
                            if (info.getDeviceType() == DeviceType.LOCAL) {
                                FileInfo file2 = (FileInfo) info.getFile();
                                list.add(Uri.fromFile(new File(file2.filePath)));
                            }
                        }

                        this.mirrorController.sendFiles(list);
                        Log.d("mirror LastFragment", "sendFiles");
                    }
                }
            } catch (RemoteException e) {
                LogUtil.w("mirror LastFragment", "sendFiles", e);
            }
        } else {
            LogUtil.d("onLongclicklistener", "else ");
            List<BaseFileInfo> checkedList = this.adapter.getSelectedFiles();
            // The multi-file drag only starts when the pressed item is part of the selection;
            // pressing an unselected item does nothing here.
            if (checkedList.size() > 0 && checkedList.contains(fileInfo)) {
                int len = 0;

                for (int i = 0; i < checkedList.size(); ++i) {
                    BaseFileInfo info = checkedList.get(i);
                    // One cloud or remote item cancels the whole drag, because only local files
                    // can be offered as content URIs.
                    if (info.getDeviceType() != DeviceType.LOCAL) {
                        ToastUtil.show(ContextUtil.getContext(), R.string.drag_local_files_only_toast);
                        return false;
                    }

                    FileInfo file = (FileInfo) info.getFile();
                    new File(file.filePath);
                    // Paths the app cannot read are skipped silently and not counted, so len
                    // counts only the files actually placed in the ClipData.
                    if (AndroidDataAccess.canAccess(ContextUtil.getContext(), file.filePath)) {
                        // Files under Android/data need their own document URI; other paths go
                        // through the share provider.
                        Uri tmpUri = AndroidDataAccess.isAndroidDataPath(file.filePath) ? AndroidDataAccess.toUri(file.filePath)
                                : getShareUri(ContextUtil.getContext(), file.filePath);
                        ClipDescription description = new ClipDescription("File Description",
                                new String[]{file.mimeType});
                        ClipData.Item item = new ClipData.Item(tmpUri);
                        // The first readable file creates the ClipData, whose description carries
                        // that file's MIME type; later files are added through the content
                        // resolver, which needs an attached fragment.
                        if (clipData == null) {
                            clipData = new ClipData(description, item);
                        } else if (this.isAdded()) {
                            clipData.addItem(this.requireContext().getContentResolver(), item);
                        } else {
                            Log.w("mirror LastFragment", "clipData is when contect is not add");
                        }

                        ++len;
                    }
                }

                if (len != 0 && clipData != null) {
                    // Past 1000 files the drag is refused with a toast, and nothing is tracked or
                    // started.
                    if (len > 1000) {
                        LogUtil.d("onLongclicklistener", "> 1000file ");
                        ToastUtil.show(ContextUtil.getContext(), R.string.drag_too_many_files_toast);
                        return false;
                    }

                    TrackEvents.INSTANCE.reportFileAction("drag_file", "", "" + len, "", "");
                    ImageView picView = (ImageView) view.findViewById(R.id.item_image);
                    if (picView == null) {
                        picView = (ImageView) view.findViewById(R.id.file_icon);
                    }

                    ImageView selectedView = (ImageView) view.findViewById(R.id.cover);
                    if (selectedView != null) {
                        selectedView.setVisibility(View.GONE);
                    }

                    // The badge shadow is drawn from the row's thumbnail drawable, so a row
                    // without one cannot start a drag.
                    if (picView.getDrawable() == null) {
                        return false;
                    }

                    BadgeDragShadowBuilder shadowBuilder = new BadgeDragShadowBuilder(
                            ContextUtil.getContext().getResources(), picView.getDrawable(), len);
                    ClipData finalClipData = clipData;
                    // The drag is not started here: TouchDragHelper on the cover view begins it on
                    // the user's next touch gesture and calls startDragItem.
                    new TouchDragHelper(selectedView, (dragView, dragHelper) -> startDragItem(finalClipData,
                            shadowBuilder, selectedView, dragView, dragHelper)).attach();
                } else {
                    LogUtil.d("onLongclicklistener", "0 file ");
                }
            }
        }

        return false;
    }

    /**
     * Handles the paired-device list. It marks the local half of a pull refresh and drops the
     * current device from the list shown in the device header. If the saved card points at a
     * remote device missing from the list, the card falls back to phone storage and local files
     * reload. The device count is tracked on first entry or when it differs from the stored count,
     * then saved.
     */
    private void onDeviceListResult(RemoteModel.ApiResult result) {
        LogUtil.d("mirror LastFragment", "onDeviceListResultGet");
        if (refreshRequested) {
            localRefreshPending = true;
        }

        this.finishRefreshIfDone();
        ArrayList<DeviceInfo> list = (ArrayList) result.getResult();
        ArrayList<DeviceInfo> filter = new ArrayList<>();
        boolean isRemote = this.mainViewModel.loadLastStorageCard().getStorageType() == StorageType.REMOTE_DEVICE;
        boolean find = false;
        if (list != null) {
            for (DeviceInfo info : list) {
                if (!info.isCurrent()) {
                    filter.add(info);
                }

                if (isRemote && info.getDeRegId().equals(this.mainViewModel.loadLastStorageCard().getDeviceInfo().getDeRegId())) {
                    find = true;
                }
            }
        }

        // A saved remote card whose device is no longer paired cannot be loaded, so the page
        // switches back to phone storage.
        if (isRemote && !find) {
            this.mainViewModel.saveStorageCard(new StorageCard("", StorageType.EMMC, null, 0, 1));
            this.refreshLocal(true);
        }

        if (list != null) {
            this.deviceEntry.setDevices(filter);
            if (this.isAdded()) {
                MainActivity mainActivity = (MainActivity) this.getActivity();
                if (mainActivity.isFirstEnter()) {
                    TrackEvents.INSTANCE.reportDevice("", "", "", "", "", "", "", "", "Bound_Device", "",
                            "" + list.size());
                    mainActivity.setFirstEnter(false);
                } else if (MirrorPrefUtil.getDeviceNum(DeviceInfoUtils.getCustomImei()) != list.size()) {
                    TrackEvents.INSTANCE.reportDevice("", "", "", "", "", "", "", "", "Bound_Device", "",
                            "" + list.size());
                }
            }

            MirrorPrefUtil.saveDeviceNum(list.size(), DeviceInfoUtils.getCustomImei());
        }

        if (this.remoteViewModel != null) {
            // LiveDataKt.resetLiveData is called on the source before this handler is observed
            // again; every result handler in this class repeats this pattern.
            LiveDataKt.resetLiveData(this.remoteViewModel.getDeviceListResult(), this.getViewLifecycleOwner());
            this.remoteViewModel.getDeviceListResult().observe(this.getViewLifecycleOwner(), this::onDeviceListResult);
        }

        boolean hasToken = MirrorPushHelper.hasToken();
        PushDelegate pushDelegate = DelegateHolder.pushDelegate;
        boolean waitPush = pushDelegate != null ? pushDelegate.isWaitingPush() : false;
        LogUtil.d("mirror LastFragment", "push is available:" + hasToken);
        // Background keep-alive is updated when push has no token, battery use is restricted,
        // keep-alive is already on, or a push is still awaited.
        if (!hasToken || !PermissionDelegate.checker.isBatteryUnrestricted() || AppGlobals.isKeepAlive() || waitPush) {
            BgKeepAliveUtil.updateKeepAlive(this.getActivity(), !AppGlobals.initialFlag);
        }

    }

    /**
     * For one-touch input, a local file is first offered to shouldHandleLocally (the view model's
     * openRemotely); when that returns true it is handled there and openFile is skipped. Cloud,
     * remote and ordinary touches always go to openFile.
     */
    private void onLastFixImageClick(LastFileInfoGroup group, int groupNo, int position) {
        if (this.isLenovoOneTouchEvent()) {
            BaseFileInfo baseFileInfo = group.getFileInfos().get(groupNo).getItems()
                    .get(position);
            if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
                if (!this.shouldHandleLocally((FileInfo) baseFileInfo.getFile())) {
                    this.openFile(group, groupNo, position);
                }
            } else if (baseFileInfo.getDeviceType() == DeviceType.CLOUD) {
                this.openFile(group, groupNo, position);
            } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
                this.openFile(group, groupNo, position);
            }
        } else {
            this.openFile(group, groupNo, position);
        }

    }

    /**
     * Reacts to the device verification status. It refreshes the options menu, closes the connect
     * dialog once signed in, and may open the connect dialog. A null status while online clears
     * the stored status and device list and turns the mirror features off. A status that needs
     * verification turns the features off and then runs the deferred actions or asks for login or
     * verification. A verified status turns the features on, starts indexing, reloads devices and
     * files, and then runs permission prompts and deferred actions.
     */
    private void onDeviceVerifyStatus(DeviceIdentify.DeviceVerifyStatus status) {
        if (this.getActivity() != null) {
            this.getActivity().invalidateOptionsMenu();
        }

        if (LsfWrapper.isLoggedIn()) {
            if (this.deviceVerifyDialog != null && this.deviceVerifyDialog.isShowing()) {
                this.deviceVerifyDialog.dismiss();
            }
        }

        // The connect dialog opens when signed out, or when signed in but unverified and no login
        // from the dialog is pending, provided the login guide is still due, simple mode is off,
        // no upgrade dialog shows and the survey is not on screen; it asks for login exactly when
        // signed out.
        if ((!LsfWrapper.isLoggedIn() || LsfWrapper.isLoggedIn() && status != null && status.getNeedVerify()
                && !loginPending) && DeviceIdentifyStatusPrefUtil.checkNeedShowLoginGuide() && !FeatureFlags.isSimpleMode()
                && !this.isUpgradeDialogShowing()) {
            if (this.npsDialog == null || this.npsDialog != null && !this.npsDialog.isShowing()) {
                this.showDeviceConnectDialog(!LsfWrapper.isLoggedIn());
            }
        }

        if (status == null) {
            // Without network, a null status is not trusted, so nothing stored is cleared.
            if (!Networks.isNetworkAvailable(this.getActivity())) {
                return;
            }

            LogUtil.d("mirror LastFragment",
                    "||:: onDeviceVerifyStatusGet DeviceVerifyStatus is null, disableSuperFileFunction", true);
            DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
            MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei());
            WebSocketClientService.Companion.disableSuperFileFunction();
            loginPending = false;
        } else {
            LogUtil.d("mirror LastFragment", "onDeviceVerifyStatusGet: needVerify-" + status.getNeedVerify()
                    + " uid-" + DeviceInfoUtils.getCustomImei(), true);
            LogUtil.d("mirror LastFragment", "onDeviceVerifyStatusGet: needVerify-" + status.getNeedVerify()
                    + " hasDeRegIdToken-" + (status.getDeRegIdToken() != null));
            if (this.pendingQrBind) {
                TrackEvents.INSTANCE.reportLogin("", "", "", "", "", "", "", "", "Add_Android_Login");
            }

            if (status.getNeedVerify()) {
                LogUtil.d("mirror LastFragment",
                        "||:: onDeviceVerifyStatusGet needVerify=true, disableSuperFileFunction", true);
                WebSocketClientService.Companion.disableSuperFileFunction();
                MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei());
                FileIndexDBManager.Companion.getInstance(this.getActivity()).stopBackgroundTasks();
                // Deferred upload, QR bind or PC scan take priority; otherwise an offline-login
                // scan opens the verify page (mode 1), and a login started from the connect dialog
                // opens the code dialog.
                if (!this.pendingUpload && !this.pendingQrBind && !this.pendingPcScan) {
                    if (this.pendingDeviceLogin) {
                        this.showLoginPage(1, null, null);
                    } else if (loginPending) {
                        this.showDeviceVerifyDialog();
                    }
                } else {
                    this.runPendingActions();
                }
            } else {
                if (WebSocketClientService.Companion.canStartService()) {
                    LogUtil.d("mirror LastFragment", "superfilemanager service is unavailable, enable");
                    WebSocketClientService.Companion.enableSuperFileFunction();
                }

                // An empty local index gets the initial indexing task; otherwise the background
                // index tasks simply resume.
                if (FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getLocalFileCount() <= 0) {
                    FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).scheduleInitTask();
                } else {
                    FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).startBackgroundTasks();
                }

                this.remoteViewModel.queryDeviceList();
                this.refreshByStorageType(false, false);
                // On the first entry a survey countdown decides between survey and permission
                // prompts. Later entries prompt for battery exemption and notifications only after
                // the upgrade check has finished (upgradeState above 0) with no upgrade or survey
                // dialog showing.
                if (((MainActivity) this.getActivity()).isFirstEnter()) {
                    this.startCountdownSurvey(status);
                } else {
                    boolean isIgnor = PermissionDelegate.checker.isBatteryUnrestricted();
                    boolean isTempFree = LanStatusReporter.isServiceAvailable();
                    LogUtil.d("mirror LastFragment", "||:: battery no limit:" + isIgnor + " tempWhiteList available:"
                            + isTempFree + " push available:" + MirrorPushHelper.hasToken(), true);
                    if (this.upgradeState > 0 && !this.isUpgradeDialogShowing()) {
                        if (this.npsDialog == null || this.npsDialog != null && !this.npsDialog.isShowing()) {
                            if (!isIgnor && !isTempFree && MirrorPrefUtil.shouldRequestBatteryExemption()) {
                                MirrorPrefUtil.saveLastBatteryRequestTime();
                                this.requestBatteryExemption();
                            }

                            if (this.isDetached()) {
                                return;
                            }

                            if (this.isAdded()) {
                                ((BaseActivity) this.requireActivity())
                                        .notificationPermissionWarningIfNeed(this.requireActivity());
                            }
                        }
                    }
                }

                loginPending = false;
                if (needIndexDialog) {
                    needIndexDialog = false;
                    this.showIndexOnCloudDialog();
                }
                // Runs after the index dialog so any deferred upload or scan follows the verified
                // setup.
                this.runPendingActions();
            }

            if (this.remoteViewModel != null) {
                LiveDataKt.resetLiveData(this.remoteViewModel.getVerifyStatusLive(), this.getViewLifecycleOwner());
                this.remoteViewModel.getVerifyStatusLive().observe(this.getViewLifecycleOwner(), this::onDeviceVerifyStatus);
            }
        }

    }

    /**
     * Opens the grid view of one date bucket; returning false leaves the click unconsumed for the
     * adapter.
     */
    private boolean onMorePicClick(LastFileInfoGroup group, int groupNo, int position) {
        TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Main_Preview_Picture");
        FileInfoBucket bucket = group.getFileInfos().get(groupNo);
        ((MainActivity) this.getActivity()).gotoGridImageList(GridImageListFragment.FromType.HOME, bucket);
        return false;
    }

    /**
     * Records a group's expanded state under its name and on the group itself. On expansion it
     * reapplies the first visible position with its current top offset, so the list does not jump
     * when the group's rows are inserted.
     */
    private void updateGroupExpand(int groupPosition, boolean isExpanded) {
        LastFileInfoGroup group = this.adapter.getGroup(groupPosition);
        if (group == null) {
            return;
        }

        groupExpandStatus.put(group.getGroupName(), isExpanded);
        group.setExpand(isExpanded);
        if (isExpanded) {
            View v = this.listView.getChildAt(0);
            if (v != null) {
                this.firstPhotoMarginTop = v.getTop();
            }

            int firstPos = this.listView.getFirstVisiblePosition();
            this.listView.setSelectionFromTop(firstPos, this.firstPhotoMarginTop);
        }

    }

    private void onCheckNumberChanged() {
        this.updateSelectionTitle();
        this.refreshToolBar();
    }

    /**
     * Any group load counts as the cloud half of a pull refresh and hides the loading views. A
     * null list changes no data but still lets a pending restored selection be applied.
     */
    private void onLatestFileGroupLoaded(List<BaseFileInfoGroup> list) {
        Log.d("mirror LastFragment", "display start onLatestFileGroupLoaded:");
        if (refreshRequested) {
            cloudRefreshPending = true;
        }

        this.finishRefreshIfDone();
        this.markDisplayed();
        if (list != null) {
            this.applyFileGroups(list);
        } else if (this.adapter != null) {
            applyPendingSelection(this.adapter);
        }

    }

    /**
     * Remembers the last touch so long-click handling can inspect its input device; returning
     * false lets the adapter handle the touch normally.
     */
    private boolean onListTouch(View view, MotionEvent event) {
        this.lastTouchEvent = event;
        return false;
    }

    /**
     * Answer to the offline-device check after scanning. Success goes to the permissions page
     * (mode 4). "device_different_error" shows the model mismatch page with the returned model
     * list, "account_different_error" shows the account mismatch page with the returned account,
     * and any other message becomes a toast.
     */
    private void onDeviceCheckResult(Resource<?> result) {
        this.setLoadingState(false);
        if (result instanceof Resource.Success) {
            this.showLoginPage(4, null, null);
        } else {
            Resource.Failure<?> failure = (Resource.Failure) result;
            if (failure.getThrowable().getMessage().equals("device_different_error")) {
                this.showLoginPage(2, (List) failure.getData(), null);
            } else if (failure.getThrowable().getMessage().equals("account_different_error")) {
                this.showLoginPage(3, null, (String) failure.getData());
            } else {
                ToastUtil.show(this.getActivity(), failure.getThrowable().getMessage());
            }

        }
    }

    /**
     * Header-click toggle of the recent section. Hiding keeps fileGroups but resets the adapter
     * and replaces the footers with the hide footer; showing removes the hide footer and refills
     * the adapter from the kept groups. The choice is saved under "last_show_data".
     */
    private void toggleRecentSection() {
        if (this.showRecent) {
            this.showRecent = false;
            SettingTools.saveBoolean("last_show_data", false);
            TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Hide_Recent");
            hideRecentButton.setImageResource(R.drawable.recent_toggle_hidden_icon);
            synchronized (this) {
                this.setFileGroups(this.fileGroups, true);
            }

            this.listView.removeFooterView(this.nonFileFooter);
            this.listView.removeFooterView(this.addFooter);
            this.listView.removeFooterView(this.uploadFooter);
            this.listView.addFooterView(this.hideFooter);
        } else {
            this.showRecent = true;
            SettingTools.saveBoolean("last_show_data", true);
            hideRecentButton.setImageResource(R.drawable.recent_toggle_shown_icon);
            this.listView.removeFooterView(this.hideFooter);
            synchronized (this) {
                this.setFileGroups(this.fileGroups, false);
            }

        }
    }

    /**
     * Answer to the session lookup after a phone QR scan: a true result opens the bind
     * confirmation (mode 0), a false result toasts the server's message, and a failure toasts the
     * exception message.
     */
    private void onQrInfoResult(Resource<QrInfoBaseEntry> result) {
        this.setLoadingState(false);
        if (result instanceof Resource.Success) {
            this.qrInfoEntry = (QrInfoBaseEntry) ((Resource.Success) result).getData();
            if (this.qrInfoEntry != null) {
                if (Boolean.TRUE.equals(this.qrInfoEntry.getResult())) {
                    this.showQrDialog(0, null);
                } else if (this.isAdded()) {
                    ToastUtil.show(this.getContext(), this.qrInfoEntry.getErrmsg());
                } else {
                    LogUtil.w("mirror LastFragment", "!iaAdd() onQrInfoResult showToast");
                }
            } else {
                LogUtil.w("mirror LastFragment", "onQrInfoResult qrInfoEntry is null");
            }
        } else if (this.isAdded()) {
            ToastUtil.show(this.getContext(), ((Resource.Failure) result).getThrowable().getMessage());
        } else {
            LogUtil.w("mirror LastFragment", "!iaAdd() onQrInfoResult showToast1");
        }

    }

    private void onLoginResult(Boolean result) {
        this.showLoginToast(result);
    }

    /**
     * Answer to a verification-code request. With result code 1 and a VerifyCodeResult, it toasts
     * either "sent" or an error: "FAILTIMES_OUTOFRANGE" includes the restriction time,
     * "IDENTIFYID_INVALID" has its own text, and any other code uses the generic failure. Other
     * result codes toast the generic failure, adding the server message when it is non-empty.
     */
    private void onVerifyCodeResult(RemoteModel.ApiResult result) {
        LogUtil.d("mirror LastFragment", "onVerifyCodeResultGet");
        if (result.getResultCode() == 1) {
            Object itemObj = result.getResult();
            if (itemObj instanceof RemoteModel.VerifyCodeResult) {
                RemoteModel.VerifyCodeResult verifyCodeResult = (RemoteModel.VerifyCodeResult) itemObj;
                if (verifyCodeResult.isCanVerificate()) {
                    if (this.isAdded()) {
                        ToastUtil.show(this.getActivity(), R.string.verify_code_sent);
                    } else {
                        LogUtil.w("mirror LastFragment", "onVerifyCodeResultGet: fragment is not added");
                    }
                } else {
                    String info = ResourceFormatter.getString(R.string.verify_code_send_failed);
                    String errorCode = verifyCodeResult.getErrCode();
                    if (errorCode.equals("FAILTIMES_OUTOFRANGE")) {
                        info = ResourceFormatter.format(R.string.verify_code_too_many_attempts, verifyCodeResult.getRestrictTime());
                    } else if (errorCode.equals("IDENTIFYID_INVALID")) {
                        info = ResourceFormatter.getString(R.string.verify_code_request_invalid);
                    }

                    if (this.isAdded()) {
                        ToastUtil.show(this.getActivity(), info);
                    } else {
                        LogUtil.w("mirror LastFragment", "onVerifyCodeResultGet: fragment is not added1");
                    }
                }
            }
        } else {
            String errorMessage = result.getResultMsg();
            if (errorMessage.isEmpty()) {
                ToastUtil.show(ContextUtil.getContext(), R.string.verify_code_send_failed);
            } else {
                ToastUtil.show(ContextUtil.getContext(), ResourceFormatter.format(R.string.verify_code_send_failed_reason, result.getResultMsg()));
            }
        }

        if (this.remoteViewModel != null) {
            LiveDataKt.resetLiveData(this.remoteViewModel.getVerifyCodeResult(), this.getViewLifecycleOwner());
            this.remoteViewModel.getVerifyCodeResult().observe(this.getViewLifecycleOwner(), this::onVerifyCodeResult);
        }

    }

    /**
     * Appends an online device's id followed by a comma; getRealRemoteFiles then tests membership
     * with a substring check on the joined text.
     */
    private static void appendOnlineDeviceId(StringBuilder sb, DeviceInfo deviceInfo) {
        if (deviceInfo.getOnlineStatus()) {
            sb.append(deviceInfo.getDeRegId() + ",");
        }

    }

    /**
     * Answer to submitting the verification code. On success it closes the dialog, re-checks
     * status, schedules indexing, enables the mirror features and reloads devices; a deferred
     * offline login then continues with the scanned session, otherwise battery exemption and the
     * index dialog may follow. Server-side errors map "FAILTIMES_OUTOFRANGE", "IDENTIFYID_INVALID"
     * and "VERIFICATION_CODE_INVALID" to their own texts, and any failure clears the code field
     * for another try.
     */
    private void onVerifyResult(RemoteModel.ApiResult result) {
        this.setLoadingState(false);
        LogUtil.d("mirror LastFragment", "onVerifyResultGet");
        if (result.getResultCode() == 1) {
            Object itemObj = result.getResult();
            if (itemObj instanceof RemoteModel.VerifyResult) {
                RemoteModel.VerifyResult verifyResult = (RemoteModel.VerifyResult) itemObj;
                if (verifyResult.isOperateResult()) {
                    if (this.verifyDialog != null && this.verifyDialog.isShowing()) {
                        this.verifyDialog.dismiss();
                    }

                    ToastUtil.show(this.getActivity(), R.string.device_verify_success);
                    TrackEvents.INSTANCE.reportLogin("", "", "", "", "", "", "", "T", "Second_Check");
                    if (FeatureFlags.isTrackEnabled()) {
                        TrackEvents.INSTANCE.reportLogin(this.getCurrentPath(), "", "", "", "", "", "", "",
                                "IDCheck_Success");
                    }

                    if (this.isDetached()) {
                        return;
                    }

                    if (this.isAdded()) {
                        ((BaseActivity) this.requireActivity()).notificationPermissionWarningIfNeed(this.requireActivity());
                    }

                    if (this.remoteViewModel != null) {
                        this.remoteViewModel.checkDeviceVerifyStatus();
                    }

                    FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).scheduleInitTask();
                    WebSocketClientService.Companion.enableSuperFileFunction();
                    this.remoteViewModel.queryDeviceList();
                    if (!this.pendingDeviceLogin) {
                        if (!PermissionDelegate.checker.isBatteryUnrestricted()
                                && !LanStatusReporter.isServiceAvailable()
                                && MirrorPrefUtil.shouldRequestBatteryExemption()) {
                            MirrorPrefUtil.saveLastBatteryRequestTime();
                            this.requestBatteryExemption();
                        }

                        if (needIndexDialog) {
                            needIndexDialog = false;
                            this.showIndexOnCloudDialog();
                        }
                    } else {
                        this.pendingDeviceLogin = false;
                        this.remoteViewModel.getOfflineInfoBySession(this.scanResult == null ? "" : this.scanResult);
                        this.setLoadingState(true);
                    }
                } else {
                    String info = ResourceFormatter.getString(R.string.device_verify_failed);
                    String errorCode = verifyResult.getErrorCode();
                    if (errorCode.equals("FAILTIMES_OUTOFRANGE")) {
                        info = ResourceFormatter.format(R.string.device_verify_too_many_attempts, verifyResult.getRestrictTime());
                    } else if (errorCode.equals("IDENTIFYID_INVALID")) {
                        info = ResourceFormatter.getString(R.string.device_verify_id_invalid);
                    } else if (errorCode.equals("VERIFICATION_CODE_INVALID")) {
                        info = ResourceFormatter.getString(R.string.device_verify_code_invalid);
                    }

                    ToastUtil.show(ContextUtil.getContext(), info);
                    TrackEvents.INSTANCE.reportLogin("", "", "", "", "", "", "", "F|" + errorCode + "|" + info,
                            "Second_Check");
                    if (this.verifyCodeDialog != null) {
                        this.verifyCodeDialog.resetInput();
                    }
                }
            } else {
                if (this.verifyCodeDialog != null) {
                    this.verifyCodeDialog.resetInput();
                }

                ToastUtil.show(ContextUtil.getContext(), R.string.device_verify_failed);
                TrackEvents.INSTANCE.reportLogin("", "", "", "", "", "", "", "F|server_error|server_error",
                        "Second_Check");
            }
        } else {
            if (this.verifyCodeDialog != null) {
                this.verifyCodeDialog.resetInput();
            }

            ToastUtil.show(ContextUtil.getContext(), R.string.device_verify_failed);
            TrackEvents.INSTANCE.reportLogin("", "", "", "", "", "", "", "F|server_error|server_error",
                    "Second_Check");
        }

        if (this.getActivity() != null) {
            this.getActivity().invalidateOptionsMenu();
        }

        if (this.remoteViewModel != null) {
            // Unlike the other handlers, this one is reset and re-observed with the fragment
            // itself as owner, not the view lifecycle owner.
            LiveDataKt.resetLiveData(this.remoteViewModel.getVerifyResult(), this);
            this.remoteViewModel.getVerifyResult().observe(this, this::onVerifyResult);
        }

    }

    /**
     * Koin parameters that make the storage view model work on the LATEST storage.
     */
    private static DefinitionParameters latestStorageScope() {
        return DefinitionParametersKt.parametersOf(IStorage.Name.LATEST);
    }

    /**
     * Opens the tapped file according to its origin. A remote image goes to the image viewer; if
     * that cannot open it, one download task is built and handed to showOfflineDeleteResult. Local
     * non-media files open with FileOpener; local images and videos open in the gallery. Cloud
     * files use the inherited opener with source "11", and other remote files open from their
     * local copy or are downloaded first.
     */
    private void openFile(LastFileInfoGroup group, int groupNo, int position) {
        BaseFileInfo baseFileInfo = group.getFileInfos().get(groupNo).getItems()
                .get(position);
        TrackEvents.INSTANCE.reportFileAction("open_file", "recent", "", "",
                FileUtils.getFileType(baseFileInfo.getName()));
        if (baseFileInfo.getDeviceType() == DeviceType.REMOTE && FileUtils.isImage(baseFileInfo.getName())) {
            if (this.isAdded() && !ImageFileJumpManager.INSTANCE.openLastFileGroup(this.requireActivity(), group, baseFileInfo)) {
                HashMap libStatus = new HashMap<>();
                ArrayList list = new ArrayList<>();
                RemoteDeviceFileListModel remoteFile = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                list.add(new RemoteFileTaskInfo("", remoteFile.getLocalfileid(), remoteFile.getName(),
                        remoteFile.getSize(), remoteFile.getPath() != null ? remoteFile.getPath() : "",
                        remoteFile.getThumbnail() != null ? remoteFile.getThumbnail() : "",
                        RemoteTaskUtil.TaskType.DOWNLOAD, remoteFile.getDeRegId(),
                        remoteFile.getModifyTime() != 0L ? remoteFile.getModifyTime() : 0L, remoteFile.getId(), ""));
                libStatus.put(remoteFile.getDeRegId(), list);
                this.showOfflineDeleteResult(libStatus, 2);
            }

            return;
        }

        if (baseFileInfo.getDeviceType() == DeviceType.LOCAL) {
            FileInfo file = (FileInfo) baseFileInfo.getFile();
            if (!FileUtils.isImage(file.filePath) && !FileUtils.isVideo(file.filePath)) {
                FileOpener.getInstance().openFile(this.getActivity(), file.filePath, () -> noopAction2());
            } else {
                // The gallery list holds only the group's local files marked flagged, across all
                // its buckets, in list order; the tapped file's index in it becomes the start
                // page.
                List<FileInfo> galleryList = new ArrayList<>();
                Iterator<FileInfoBucket> iterator = group.getFileInfos().iterator();

                while (iterator.hasNext()) {
                    for (BaseFileInfo tmpFile : iterator.next().getItems()) {
                        if (tmpFile.getDeviceType() == DeviceType.LOCAL) {
                            FileInfo fileInfo = (FileInfo) tmpFile.getFile();
                            if (fileInfo.flagged) {
                                galleryList.add(fileInfo);
                            }
                        }
                    }
                }

                int index = galleryList.indexOf(baseFileInfo.getFile());
                if (index >= 0) {
                    Intent intent = new Intent(this.getActivity(), GalleryActivity.class);
                    intent.putExtra("com.syteza.filemanager.storage_name", this.getLatestStorageName());
                    intent.putExtra("com.syteza.filemanager.photoview.list.index", index);
                    // The list travels as a sticky EventBus event, which GalleryActivity can pick
                    // up after it starts.
                    EventBus.getDefault().postSticky(new FileInfoHolder(galleryList));
                    this.getActivity().startActivity(intent);
                    this.getActivity().overridePendingTransition(2130771990, 0);
                } else {
                    // A media file that is not in the flagged list opens with the default opener
                    // instead of the gallery.
                    FileOpener.getInstance().openFile(this.getActivity(), ((FileInfo) baseFileInfo.getFile()).filePath,
                            () -> noopAction());
                }
            }
        } else if (baseFileInfo.getDeviceType() == DeviceType.CLOUD) {
            this.openFile((LcgFile) baseFileInfo.getFile(), "11", false, null);
        } else if (baseFileInfo.getDeviceType() == DeviceType.REMOTE) {
            RemoteDeviceFileListModel tmpFile = (RemoteDeviceFileListModel) baseFileInfo.getFile();
            String openPath = RemoteTaskUtil.INSTANCE.getLocalPath(tmpFile.getDeRegId(), tmpFile.getLocalfileid(),
                    tmpFile.getName(), tmpFile.getSize(), tmpFile.getModifyTime());
            // An empty local path means the remote file has not been fetched yet, so a single
            // download starts with the flag that opens it when done.
            if (!TextUtils.isEmpty(openPath)) {
                if (this.getActivity() != null) {
                    FileOpener.getInstance().openFile(this.getActivity(), openPath, null);
                }
            } else {
                TrackEvents.INSTANCE.reportDownload("single", "recent", "");
                RemoteDeviceFileListModel fileInfoModel = (RemoteDeviceFileListModel) baseFileInfo.getFile();
                List downloadFile = new ArrayList<>();
                downloadFile.add(fileInfoModel);
                this.startRemoteDownLoad(downloadFile, -1, Boolean.TRUE, false);
            }

        }
    }

    private static void onHeaderClick(View view) {
    }

    /**
     * Handles the storage summary. Pad devices skip it entirely, including the re-observe. The
     * phone-storage entry must be present, and its free/total label is set only when total
     * capacity is non-zero; OTG and TF cards are refreshed as well. The finally block re-observes
     * even if reading the entry throws.
     */
    private void onOtherStorageLoaded(Map<IStorage.Name, OtherEntry> entries) {
        if (!DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
            try {
                this.otherStorageMap = entries;
                OtherEntry emmcEntry = entries.get(IStorage.Name.EMMC);
                if (emmcEntry.mTotalCapacity != 0L) {
                    String storageFormatter = TextFormatUtils.formatProgressSize(ContextUtil.getContext(),
                            emmcEntry.mFreeCapacity, emmcEntry.mTotalCapacity);
                    this.deviceEntry.setLocalCapacity(storageFormatter);
                }

                updateOtgCard();
                refreshTfCard();
            } finally {
                LiveDataKt.resetLiveData(this.mainViewModel.getOtherEntriesLiveData(), this);
                this.mainViewModel.getOtherEntriesLiveData().observe(this.getViewLifecycleOwner(), this::onOtherStorageLoaded);
            }

        }
    }

    /**
     * Same toggle as toggleRecentSection for the header button, with the adapter's own toggle icon
     * kept in step.
     */
    private void onRecentToggleClick(View button) {
        if (this.showRecent) {
            this.showRecent = false;
            SettingTools.saveBoolean("last_show_data", false);
            hideRecentButton.setImageResource(R.drawable.recent_toggle_hidden_icon);
            TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Hide_Recent");
            adapter.getShowDataToggle().setImageResource(R.drawable.recent_toggle_hidden_icon);
            synchronized (this) {
                this.setFileGroups(this.fileGroups, true);
            }

            this.listView.removeFooterView(this.nonFileFooter);
            this.listView.removeFooterView(this.addFooter);
            this.listView.removeFooterView(this.uploadFooter);
            this.listView.addFooterView(this.hideFooter);
        } else {
            this.showRecent = true;
            SettingTools.saveBoolean("last_show_data", true);
            adapter.getShowDataToggle().setImageResource(R.drawable.recent_toggle_shown_icon);
            hideRecentButton.setImageResource(R.drawable.recent_toggle_shown_icon);
            this.listView.removeFooterView(this.hideFooter);
            synchronized (this) {
                this.setFileGroups(this.fileGroups, false);
            }

        }
    }

    /**
     * Throttles progress redraws to roughly one per second. Example: a call at t=0 runs at once;
     * calls at t=300 and t=600 each replace the pending run, which fires at t=1600; a call at
     * t=1200 runs at once, because only immediate runs update lastNotifyTime.
     */
    private void scheduleNotify() {
        long timeDiff = System.currentTimeMillis() - this.lastNotifyTime;
        if (timeDiff <= 1000L) {
            this.getHandlerForTraffic().removeCallbacks(this.pendingNotifyRunnable);
            this.getHandlerForTraffic().postDelayed(this.pendingNotifyRunnable, 1000L);
        } else {
            this.getHandlerForTraffic().removeCallbacks(this.pendingNotifyRunnable);
            this.pendingNotifyRunnable.run();
            this.lastNotifyTime = System.currentTimeMillis();
        }

    }

    /**
     * Opens the storage popup anchored on the header, passing the adapter's header title and arrow
     * so they follow the choice.
     */
    private void onStorageMenuClick(View button) {
        this.showStoragePopup(button, adapter.getHeaderTitle(), adapter.getHeaderImage());
    }

    /**
     * Skips the notification and battery prompts while detached or while the upgrade dialog shows;
     * otherwise they run on the UI thread.
     */
    private void notifyPermissionAndBattery() {
        AppLogger.error("mirror LastFragment", "permissionNotifyAndIgnoringBattery: upgrade show:"
                + this.isUpgradeDialogShowing());
        if (this.isDetached()) {
            return;
        }

        if (this.isUpgradeDialogShowing()) {
            return;
        }

        this.getActivity().runOnUiThread(() -> this.showNotificationAndBatteryDialog());
    }

    private void onBottomTabSelected(FmBottomTabBar bar, int id) {
        this.onBottomBarItemClick(bar, id);
    }

    private void setDeviceLoginState(Boolean result) {
        this.remoteViewModel.postAuthResult(result);
    }

    /**
     * Computes side padding so grid cells line up with the page margin. For example, a 1080 px
     * screen with a 0 px side bar and 4 columns gives 270 px per column; a 240 px item leaves 15
     * px each side, so a 48 px page padding becomes 33 px. Negative results are clamped to 0 for
     * the shared item padding.
     */
    private void adjustHeaderPadding() {
        if (this.isAdded() && this.isActivityAlive()) {
            int screenWidth = this.getActivity().getResources().getDisplayMetrics().widthPixels;
            int containerWidth = screenWidth - MainActivity.sideBarWidth;
            new TypedValue();
            int anchorPaddingLeft = this.getResources().getDimensionPixelOffset(com.syteza.filemanager.R.dimen.page_padding);
            int anchorPaddingRight = this.getResources().getDimensionPixelOffset(com.syteza.filemanager.R.dimen.page_padding);
            int originItemWidth = (int) ContextUtil.getContext().getResources().getDimension(com.syteza.filemanager.R.dimen.grid_item_width);
            int recylerColumnNum = this.getResources().getInteger(com.syteza.filemanager.R.integer.last_update_list_column_number);
            int colItemWidth = containerWidth / recylerColumnNum;
            int gridItemChildPadding = (colItemWidth - originItemWidth) / 2;
            int paddingLeft = anchorPaddingLeft - gridItemChildPadding;
            int paddingRight = anchorPaddingRight - gridItemChildPadding;
            LogUtil.d("mirror LastFragment", "flexible padding" + "->paddingLeft:" + paddingLeft + " paddingRight:"
                    + paddingRight + " gridItemChildPadding:" + gridItemChildPadding + " anchorPaddingLeft:"
                    + anchorPaddingLeft + " anchorPaddingRight:" + anchorPaddingRight + " containerWidth:"
                    + containerWidth + " originItemWidth:" + originItemWidth);
            LastUpdateFileAdapter2.setItemPadding(Math.max(paddingLeft, 0), 0, Math.max(paddingRight, 0), 0);
        }

    }

    /**
     * Posts a fresh session to the remote view model before a PC scan login.
     */
    private void resetRemoteState() {
        this.remoteViewModel.postSession();
    }

    private void onGroupExpanded(int groupPosition) {
        this.updateGroupExpand(groupPosition, true);
    }

    /**
     * One-shot restore of selection mode after recreation: it enters selection mode, re-checks
     * everything or each saved id, and refreshes the title and tool bar. The saved ids are then
     * cleared and the mode flag reset, so later group loads leave the user's selection alone.
     */
    private void applyPendingSelection(LastUpdateFileAdapter targetAdapter) {
        if (this.restoreSelectMode && this.restoredSelectPaths != null && targetAdapter != null) {
            this.enterEditMode();
            if (this.restoreSelectAll) {
                targetAdapter.resetAllChecks(this.restoreSelectMode);
                this.restoreSelectAll = false;
            } else {
                for (String path : this.restoredSelectPaths) {
                    targetAdapter.selectFileById(path);
                }
            }

            this.updateSelectionTitle();
            targetAdapter.notifyDataSetChanged();
            this.refreshToolBar();
            this.restoredSelectPaths.clear();
            this.restoreSelectMode = false;
        }

    }

    /**
     * Called on every initAdapter, because a rebound adapter needs the click, long-click, check,
     * touch and header callbacks pointed at this fragment again.
     */
    private void bindListListeners() {
        this.adapter.setOnFixLastImageLongClickListener((v, group, fileInfo, position) ->
                onFixLastImageLongClick(v, group, fileInfo, position));
        this.adapter.setOnLastFixImageClickListener((group, groupNo, position) ->
                onLastFixImageClick(group, groupNo, position));
        this.adapter.setOnMorePicClickListener((group, groupNo, position) -> onMorePicClick(group, groupNo, position));
        this.adapter.setOnCheckNumberChangeListener(() -> this.onCheckNumberChanged());
        this.adapter.setOnGroupCheckClickListener(new LastFragmentListener(this));
        this.adapter.setOnTouchListener((v, event) -> onListTouch(v, event));
        this.adapter.setOnLastHeaderClickListener(() -> this.toggleRecentSection());
    }

    /**
     * A collapse is stored like an expansion and tracked as "FoldbyDate" when tracking is on.
     */
    private void onGroupCollapsed(int groupPosition) {
        this.updateGroupExpand(groupPosition, false);
        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportOperation(this.getCurrentPath(), "FoldbyDate", "", "", "", "");
        }

    }

    /**
     * In selection mode it ignores the argument and flips the check state of every item, based on
     * whether all are already checked. Outside selection mode it enters selection mode only when
     * editState is true.
     */
    private void setMultiSelect(boolean editState) {
        if (this.adapter == null) {
            return;
        }

        if (editMode) {
            boolean isAll = this.adapter.isAllChecked();
            this.adapter.resetAllChecks(!isAll);
            this.updateSelectionTitle();
        } else if (editState) {
            this.setSelectMode(true);
        }

    }

    private void observeSurvey() {
        LiveDataKt.resetLiveData(this.surveyViewModel.getSurveyResult(), this.getViewLifecycleOwner());
        this.surveyViewModel.getSurveyResult().observe(this.getViewLifecycleOwner(), result -> this.onSurveyResult(result));
    }

    /**
     * Cancel in the action bar leaves selection mode through refreshList.
     */
    private void onEditCancelClick(View button) {
        refreshList();
    }

    /**
     * Shows or hides the action-mode bar together with the banner and header masks that block taps
     * on the covered areas during selection, and tells the device header about the mode.
     */
    private void setBottomBarsVisible(boolean visible) {
        if (visible) {
            actionModeBar.setVisibility(View.VISIBLE);
            bannerContainer.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            if (adapter != null && adapter.getHeaderView() != null) {
                adapter.getHeaderView().setVisibility(View.VISIBLE);
            }
        } else {
            actionModeBar.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            if (adapter != null && adapter.getHeaderView() != null) {
                adapter.getHeaderView().setVisibility(View.GONE);
            }
        }
        if (deviceEntry != null) {
            deviceEntry.setActionMode(visible);
        }
    }

    /**
     * The survey view model's submit result is routed to onLoginResult, which shows the login
     * toast and observes again.
     */
    private void observeLoginResult() {
        LiveDataKt.resetLiveData(this.surveyViewModel.getSubmitResult(), this.getViewLifecycleOwner());
        this.surveyViewModel.getSubmitResult().observe(this.getViewLifecycleOwner(), bool -> this.onLoginResult(bool));
    }

    /**
     * Flips the select-all toggle, applies it through setMultiSelect and then updates the tool
     * bar.
     */
    private void onSelectAllClick(View button) {
        this.selectAll = !this.selectAll;
        this.setMultiSelect(this.selectAll);
        refreshToolBar();
    }

    /**
     * Only in selection mode: the adapter's count picks the one-item, many-items or none text for
     * the title, and the select-all button reads "unselect all" when every item is checked.
     */
    private void updateSelectionTitle() {
        int count = this.adapter.getCount();
        String label;
        if (editMode) {
            if (count == 1) {
                label = ResourceFormatter.getString(com.syteza.filemanager.R.string.listview_x_title_one_item_selected);
            } else if (count > 1) {
                label = ResourceFormatter.format(com.syteza.filemanager.R.string.listview_x_title_items_selected, Integer.valueOf(count));
            } else {
                label = ResourceFormatter.getString(com.syteza.filemanager.R.string.listview_x_title_no_item_selected);
            }

            if (this.selectedCountText != null) {
                this.selectedCountText.setText(label);
            }

            if (this.selectAllText != null) {
                this.selectAllText.setText(this.adapter.isAllChecked() ? ResourceFormatter.getString(R.string.unselect_all)
                        : ResourceFormatter.getString(R.string.select_all));
            }
        }

    }

    /**
     * Clears loginPending, requests a verification code of type 1 and immediately opens the code
     * dialog, so the countdown starts alongside the request.
     */
    private void showDeviceVerifyDialog() {
        loginPending = false;
        Log.d("mirror LastFragment", "checkAndShowDeviceVeirfyDlg");
        this.remoteViewModel.getVerifyCode(1);
        this.showVerifyDialog();
    }

    private static void onBannerClick(View view) {
    }

    /**
     * Tells MainActivity whether the Recent page has data: setFileGroups passes true when groups
     * are shown and false otherwise.
     */
    private void setActivityEditMode(boolean editState) {
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).setRecentHasData(editState);
        }

    }

    /**
     * Hides the keyboard, shows a verifying spinner and sends the typed code with type 1;
     * onVerifyResult clears the spinner.
     */
    private void submitVerifyCode(Dialog dialog, VerifyCodeDialog codeDialog) {
        hideKeyboard(ContextUtil.getContext(), codeDialog.codeInput);
        setLoadingState(true, R.string.verifying_progress);
        this.remoteViewModel.verifyDevice(1, codeDialog.codeInput.getText().toString());
    }

    /**
     * Reloads the device list and forces a reload of the selected storage; the flag is set after
     * the requests are issued, and the later results mark their halves done through
     * finishRefreshIfDone.
     */
    private void onPullRefresh() {
        this.remoteViewModel.queryDeviceList();
        refreshByStorageType(true, true);
        this.refreshRequested = true;
    }

    /**
     * Builds the QR bind dialog for the given mode: 0 asks to confirm the bind, 1 reports success,
     * 2 reports failure, and any other value reports an account mismatch using the device and
     * account from the failed result. The connect dialog is closed first, and qrInfoEntry must
     * still be set because its data names the other device.
     */
    private void showQrDialog(int mode, QrInfoBaseEntry result) {
        if (this.isDetached()) {
            return;
        }

        if (this.deviceVerifyDialog != null && this.deviceVerifyDialog.isShowing()) {
            this.deviceVerifyDialog.dismiss();
        }

        QrInfoEntry entry = this.qrInfoEntry.getData();
        String title;
        String subtitle;
        String buttonText;
        if (mode == 0) {
            title = ResourceFormatter.getString(R.string.qr_bind_confirm_title);
            subtitle = ResourceFormatter.format(R.string.qr_bind_confirm_message, entry != null ? entry.getFromDeviceName() : "");
            buttonText = ResourceFormatter.getString(R.string.device_verify_confirm_button);
        } else if (mode == 1) {
            title = ResourceFormatter.getString(R.string.qr_bind_success_title);
            subtitle = ResourceFormatter.format(R.string.qr_bind_success_message, entry != null ? entry.getFromDeviceName() : "");
            buttonText = ResourceFormatter.getString(R.string.qr_bind_success_button);
        } else if (mode == 2) {
            title = ResourceFormatter.getString(R.string.qr_bind_failed_title);
            subtitle = ResourceFormatter.getString(R.string.qr_bind_failed_message);
            buttonText = ResourceFormatter.getString(R.string.device_verify_confirm_button);
        } else {
            title = ResourceFormatter.getString(R.string.qr_bind_failed_title);
            buttonText = ResourceFormatter.getString(R.string.qr_bind_switch_account_button);
            QrInfoEntry resultEntry = null;
            if (result != null) {
                resultEntry = result.getData();
            }

            subtitle = ResourceFormatter.format(R.string.qr_bind_account_mismatch_message, resultEntry != null ? resultEntry.getFromDeviceName() : "",
                    resultEntry != null ? resultEntry.getFromAccount() : "");
        }

        DialogBuilderProxy builder = new DialogBuilderProxy(this.getActivity());
        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.device_bind_result_dialog, null);
        ((TextView) customView.findViewById(R.id.tv_desc)).setText(subtitle);
        builder.setTitle(title).setView(customView);
        // The success dialog offers only its positive button.
        if (mode != 1) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming while signed in binds at once; otherwise the bind is deferred with
                // pendingQrBind and a login starts through the account permission or the default
                // account check. Mode 3 opens the account login page instead.
                if (mode == 0) {
                    if (LsfWrapper.isLoggedIn()) {
                        remoteViewModel.bindDevice(scanResult == null ? "" : scanResult);
                        LastFragment.this.setLoadingState(true);
                    } else {
                        pendingQrBind = true;
                        if (PermissionHelper.isAccountSupported(ContextUtil.getContext())) {
                            LastFragment.this.requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
                        } else {
                            LastFragment.this.cloudViewModel.checkAccountLoginDefault();
                        }
                    }
                } else if (mode == 3) {
                    LsfWrapper.showLoginPage(LastFragment.this.getActivity(), "contact.cloud.lps.lenovo.com");
                }

                dialog.dismiss();
            }
        });
        this.qrDialog = builder.setCancelable(true).create();
        this.qrDialog.show();
        this.qrDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Forgets the scanned session after a bind attempt so later verify results do not re-bind it.
     */
    private void resetQrState() {
        this.scanResult = "";
        this.qrInfoEntry = null;
    }

    /**
     * Driven by the device header's scroll callback: true turns pull-to-refresh off while it
     * scrolls sideways, and false turns it back on; each call only changes the state when needed.
     */
    private void updateSwipeEnabled(boolean enabled) {
        if (this.refreshLayout.isEnabled() && enabled) {
            this.refreshLayout.setEnabled(false);
        }

        if (!this.refreshLayout.isEnabled() && !enabled) {
            this.refreshLayout.setEnabled(true);
        }

    }

    /**
     * Unchecks every item of every group.
     */
    private void clearSelection() {
        if (this.adapter != null) {
            this.adapter.resetAllChecks(true);
        }
    }

    /**
     * Clears old checks first so selection starts empty, then switches the host, the activity's
     * action-mode view, the bars and finally the list into selection mode.
     */
    private void enterEditMode() {
        this.clearSelection();
        if (this.getEditModeHost() != null) {
            this.getEditModeHost().setEditMode(true);
        }

        if (this.getActivity() != null) {
            ((BaseActivity) this.getActivity()).setCustomActionModeView(true);
        }

        this.setBottomBarsVisible(true);
        this.setSelectMode(true);
    }

    /**
     * Collects the selected local files and asks the storage view model to open them; cloud and
     * remote items are skipped.
     */
    private void openSelectedLocalFiles() {
        List<BaseFileInfo> inputInfos = this.adapter.getSelectedFiles();
        List<FileInfo> ofileList = new ArrayList<>();

        for (BaseFileInfo tmpInfo : inputInfos) {
            if (tmpInfo.getDeviceType() == DeviceType.LOCAL) {
                ofileList.add((FileInfo) tmpInfo.getFile());
            }
        }

        this.storageViewModel.openFiles(this.getActivity(), ofileList);
    }

    /**
     * Called once data, or the 5-second fallback, is ready: it reports the page shown, posts that
     * Recent was displayed, stops the small spinner and, on phones, replaces the skeleton loader
     * with the list.
     */
    private void markDisplayed() {
        if (isAdded()) {
            TrackEvents.INSTANCE.reportPageShow("", "", "", "", "", "", "Recent");
            mainViewModel.getRecentDisplayed().postValue(Boolean.TRUE);
            loadingView.setVisibility(View.GONE);
            loadingView.stopLoading();
            if (!DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
                if (mainLoadingView.getVisibility() == 0) {
                    mainLoadingView.setVisibility(View.GONE);
                    mainLoadingView.clearAnimation();
                }
                if (listView.getVisibility() == 8) {
                    listView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces the empty-state, add and upload footers with the empty-state footer; the hide
     * footer is left as it is.
     */
    private void showNonFileFooter() {
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(nonFileFooter);
            listView.removeFooterView(addFooter);
            listView.removeFooterView(uploadFooter);
        }
        listView.addFooterView(nonFileFooter);
        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportPageShow("Rencent", "Rencent_NonFile", "", "", "", "", null);
        }
    }

    /**
     * Redraws only while the activity is alive, and always on the UI thread because progress
     * events may arrive elsewhere.
     */
    private void runPendingNotify() {
        LogUtil.d("mirror LastFragment", " pendingNotifyRunnable start----------->");
        if (isActivityAlive()) {
            getActivity().runOnUiThread(() -> notifyAdapter());
        }
    }

    /**
     * Phones only: shows the skeleton loader, hides the list and detaches the footers until
     * markDisplayed reveals the list.
     */
    private void showMainLoading() {
        if (!DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
            mainLoadingView.setVisibility(View.VISIBLE);
            mainLoadingView.startSlideAnimation();
            listView.setVisibility(View.GONE);
            listView.removeFooterView(nonFileFooter);
            listView.removeFooterView(addFooter);
            listView.removeFooterView(uploadFooter);
        }
    }

    /**
     * Result from an operation dialog: leaves selection mode. It returns null where the Kotlin
     * caller expects Unit.
     */
    private Unit onOperationResult(String result) {
        refreshList();
        return null;
    }

    /**
     * Small spinner shown while a storage switch or a cloud reload is in flight.
     */
    private void showLoadingState() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    /**
     * Idle-queue task: returning false removes it after its first run, so the preference check
     * happens once per onCreate.
     */
    private boolean runIdleTask() {
        this.storageViewModel.checkInvalidPreferenceSetting();
        return false;
    }

    /**
     * Shows the device-login page for a mode: 0 sign-in, 1 verification, 2 phone model mismatch
     * (lists the models), 3 account mismatch (shows both accounts), 4 missing permissions. Mode 4
     * leaves early with a toast when notifications are allowed and battery use is unrestricted.
     * The positive button starts a login (0), opens verification (1), opens the account login page
     * (3) or requests the missing permissions (4).
     */
    private void showLoginPage(int mode, List<String> models, String account) {
        if (isDetached()) {
            return;
        }
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        String title = null;
        View customView = layoutInflater.inflate(R.layout.device_login_page_dialog, null);
        DialogViews views = new DialogViews(customView);
        Boolean notificationGranted = Boolean.TRUE;
        boolean singleButton = false;
        Boolean batteryLimited;
        String buttonText;
        if (mode == 0) {
            title = ResourceFormatter.getString(R.string.device_login_page_sign_in_title);
            buttonText = ResourceFormatter.getString(R.string.device_login_page_sign_in_button);
            batteryLimited = notificationGranted;
        } else if (mode == 1) {
            title = ResourceFormatter.getString(R.string.device_login_page_verify_title);
            buttonText = ResourceFormatter.getString(R.string.continue_button);
            batteryLimited = notificationGranted;
        } else if (mode == 2) {
            title = ResourceFormatter.getString(R.string.device_model_mismatch_title);
            StringBuilder builder = new StringBuilder();
            models.forEach(model -> appendModelLine(builder, model));
            // Each model line ends in a newline, so the last character is cut off; for ["A", "B"]
            // the text is the two lines without a trailing newline.
            String modelText = builder.toString().length() > 0
                    ? builder.substring(0, builder.toString().length() - 1) : "";
            buttonText = ResourceFormatter.getString(R.string.close);
            views.subtitleText.setVisibility(View.VISIBLE);
            views.subtitleText.setText(modelText);
            batteryLimited = notificationGranted;
        } else if (mode == 3) {
            title = ResourceFormatter.getString(R.string.device_account_mismatch_title);
            buttonText = ResourceFormatter.getString(R.string.qr_bind_switch_account_button);
            views.extraLayout.setVisibility(View.VISIBLE);
            views.detailText.setText(account);
            views.detailText2.setText(LsfWrapper.getCachedUsername());
            batteryLimited = notificationGranted;
        } else if (mode == 4 && isAdded()) {
            notificationGranted = ((BaseActivity) getActivity()).hasNotificationPermissions(getContext());
            // Battery counts as limited only when the app is not exempt from optimisation and the
            // LAN status service is also unavailable.
            batteryLimited = !PermissionDelegate.checker.isBatteryUnrestricted()
                    && !LanStatusReporter.isServiceAvailable();
            if (notificationGranted && !batteryLimited) {
                ToastUtil.show(ContextUtil.getContext(), "\u5df2\u91cd\u65b0\u5efa\u7acb\u8fde\u63a5");
                return;
            }
            title = ResourceFormatter.getString(R.string.device_permissions_needed_title);
            buttonText = ResourceFormatter.getString(R.string.continue_button);
            views.actionLayout.setVisibility(View.VISIBLE);
            // Each permission row shows only when that permission is still missing.
            views.firstButton.setVisibility(notificationGranted.booleanValue() ? 8 : 0);
            views.secondButton.setVisibility(batteryLimited.booleanValue() ? 0 : 8);
        } else {
            buttonText = null;
            batteryLimited = notificationGranted;
        }
        views.titleText.setText(title);
        DialogBuilderProxy builder = new DialogBuilderProxy(getActivity());
        builder.setDialogCenter(mode == 2 ? true : singleButton);
        builder.setTitle(ResourceFormatter.getString(mode != 4 ? R.string.device_connect_dialog_title : R.string.device_permissions_dialog_title)).setView(customView);
        // The model-mismatch page has a single close button and no cancel.
        if (mode != 2) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling sign-in (mode 0) or verification (mode 1) is reported as a failed
                    // offline scan.
                    if (mode != 0) {
                        if (mode == 1) {
                            TrackEvents.INSTANCE.reportScanResult("", "", "", "", "", "", "", "",
                                    "scan_offline_result", "", "", "", "F|cancel_bind|cancel_bind");
                        }
                    } else {
                        TrackEvents.INSTANCE.reportScanResult("", "", "", "", "", "", "", "", "scan_offline_result",
                                "", "", "", "F|cancel_login|cancel_login");
                    }
                    dialog.dismiss();
                }
            });
        }
        // Copies for the click listener, which can only capture effectively-final locals; both
        // variables were reassigned above.
        Boolean granted = notificationGranted;
        Boolean limited = batteryLimited;
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == 0) {
                    // Both flags are set: pendingDeviceLogin continues the offline login after
                    // verification, and pendingAccountLogin lets onResume report a cancelled
                    // login.
                    LastFragment.this.pendingDeviceLogin = true;
                    LastFragment.this.pendingAccountLogin = true;
                    if (PermissionHelper.isAccountSupported(ContextUtil.getContext())) {
                        LastFragment.this.requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
                    } else {
                        LastFragment.this.cloudViewModel.checkAccountLoginDefault();
                    }
                } else if (mode == 1) {
                    LastFragment.this.pendingDeviceLogin = true;
                    LastFragment.this.showDeviceVerifyDialog();
                } else if (mode == 3) {
                    LsfWrapper.showLoginPage(LastFragment.this.getActivity(), "contact.cloud.lps.lenovo.com");
                } else if (mode == 4) {
                    if (!granted) {
                        NotificationUtil.notificationPermissionWarning(LastFragment.this.getActivity());
                    }
                    if (limited) {
                        MirrorPrefUtil.saveLastBatteryRequestTime();
                        LastFragment.this.requestBatteryExemption();
                    }
                }
                dialog.dismiss();
            }
        });
        (permissionDialog = builder.setCancelable(true).create()).show();
        permissionDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Only ".zip", compared case-insensitively, passes; other archives get a toast. The target
     * folder comes back through onPathSelected.
     */
    private void prepareUnzip(String path) {
        if (!FileUtils.getExtension(new File(path)).toLowerCase(Locale.ENGLISH).equals("zip")) {
            Toast.makeText(getActivity(), R.string.extract_zip_only_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        this.zipPath = path;
        startUnzipPathSelect();
    }

    private void openDownloadedFile(String path) {
        FileOpener.getInstance().openFile(getActivity(), path, null);
    }

    // 101: local only, 102: cloud only, 103: remote only, 105: cloud and remote, 104: mixed with local
    private int getSelectionType() {
        // Every selected item is counted by origin; an empty selection is treated as local.
        // Examples: 2 local + 1 cloud gives 104, 1 cloud + 1 remote gives 105, 1 local + 1 remote
        // gives 104.
        if (adapter == null) {
            return 101;
        }
        List<BaseFileInfo> list = adapter.getSelectedFiles();
        int localCount = 0;
        int cloudCount = 0;
        int remoteCount = 0;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getDeviceType() == DeviceType.LOCAL) {
                    localCount++;
                } else if (list.get(i).getDeviceType() == DeviceType.CLOUD) {
                    cloudCount++;
                } else if (list.get(i).getDeviceType() == DeviceType.REMOTE) {
                    remoteCount++;
                }
            }
        }
        if (localCount == 0 && cloudCount == 0 && remoteCount == 0) {
            return 101;
        }
        if (localCount > 0 && cloudCount == 0 && remoteCount == 0) {
            return 101;
        }
        if (localCount == 0 && cloudCount > 0 && remoteCount == 0) {
            return 102;
        }
        if (localCount == 0 && cloudCount == 0 && remoteCount > 0) {
            return 103;
        }
        if (localCount == 0 && cloudCount > 0 && remoteCount > 0) {
            return 105;
        }
        return 104;
    }

    /**
     * Opening is posted to the traffic handler instead of running inside the event callback.
     */
    private void openFileLater(String path) {
        getHandlerForTraffic().post(() -> openDownloadedFile(path));
    }

    /**
     * Starts a once-per-first-entry countdown: the interval fires at once and then every second,
     * mapped to 1, 2, 3, and each tick is handled on the UI thread. A non-null disposable keeps it
     * from starting twice.
     */
    private void startCountdownSurvey(DeviceIdentify.DeviceVerifyStatus status) {
        if (((MainActivity) getActivity()).isFirstEnter() && countdownDisposable == null) {
            countdownDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).map(new Function<Long, Long>() {
                @Override
                public Long apply(Long count) {
                    return count + 1L;
                }
            }).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long count) {
                    AppGlobals.runOnUiThread(() -> onCountdownTick(count, status));
                }
            });
        }
    }

    /**
     * Each tick checks the survey state. From the fifth tick (about 4 seconds after the start) the
     * state is forced to 2. State 1 shows the survey and stops the countdown; state 2 shows the
     * notification and battery prompts when the device is verified and stops it; any other state
     * waits for the next tick.
     */
    private void onCountdownTick(Long count, DeviceIdentify.DeviceVerifyStatus status) {
        if (countdownDisposable == null || countdownDisposable.isDisposed()) {
            return;
        }
        Log.d("mirror LastFragment", "count: " + count);
        if (count >= 5L) {
            LastFragment.this.surveyState = 2;
        }
        int state = LastFragment.this.surveyState;
        if (state != 1) {
            if (state == 2) {
                if (status != null && !status.getNeedVerify()) {
                    LastFragment.this.notifyPermissionAndBattery();
                }
                LastFragment.this.countdownDisposable.dispose();
            }
        } else {
            // State 1 is only ever set on a successful survey result, so the cast to Success holds
            // here.
            QuerySurveyModel model = (QuerySurveyModel) ((Resource.Success) LastFragment.this
                    .surveyViewModel.getSurveyResult().getValue()).getData();
            String title = model != null ? model.getTitle() : "";
            LastFragment.this.showNpsDialog(0, 0, "", title);
            LastFragment.this.countdownDisposable.dispose();
        }
    }

    /**
     * Picks which remote files really need downloading. Files already queued as download tasks
     * (same file id and device id) are dropped. Files that already have a local copy are also
     * dropped, with a "sent" toast when their device is online and the page is visible. Example:
     * selecting A (queued), B (copy exists) and C leaves only C.
     */
    private List<RemoteDeviceFileListModel> getRealRemoteFiles(List<RemoteDeviceFileListModel> list) {
        List<RemoteDeviceFileListModel> result = new ArrayList<>();
        List<Task2> tasks = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext())
                .getTasksByType(NStorageDetailFragment.TaskType.DOWNLOAD.ordinal());
        if (tasks != null && !tasks.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                boolean queued = false;
                for (int j = 0; j < tasks.size(); j++) {
                    if (tasks.get(j).getFileId().equals(list.get(i).getLocalfileid())
                            && tasks.get(j).getDid().equals(list.get(i).getDeRegId())) {
                        queued = true;
                        break;
                    }
                }
                if (!queued) {
                    result.add(list.get(i));
                }
            }
        } else {
            result.addAll(list);
        }
        Iterator<RemoteDeviceFileListModel> iterator = result.iterator();
        ArrayList<DeviceInfo> devices = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUserId());
        StringBuilder builder = new StringBuilder();
        if (devices != null) {
            devices.forEach(info -> appendOnlineDeviceId(builder, info));
        }
        while (iterator.hasNext()) {
            RemoteDeviceFileListModel model = iterator.next();
            if (RemoteTaskUtil.INSTANCE.getLocalPath(model.getDeRegId(), model.getLocalfileid(), model.getName(),
                    model.getSize(), model.getModifyTime()) != null) {
                // The online ids are joined by commas, so this is a substring test on that text.
                if (builder.toString().contains(model.getDeRegId()) && isRealVisible()) {
                    if (isAdded()) {
                        Toast.makeText(ContextUtil.getContext(), ResourceFormatter.format(R.string.remote_file_sent_toast,
                                TextFormatUtils.ellipsizeMiddle(model.getName(), 20)), Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.w("mirror LastFragment", "getRealRemoteFiles getPageResume() !isAdded()");
                    }
                }
                iterator.remove();
            }
        }
        return result;
    }

    private static void noopAction() {
    }

    private void trackConfirmCompress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tab", "recent");
        Tracker.trackEvent("C", "confirm_compress_file", map);
    }

    /**
     * Finds the first remote item in the shown groups whose local file id equals the event's uuid;
     * returns null when none match or no groups are loaded.
     */
    private RemoteDeviceFileListModel findRemoteFileByUuid(ProgressEvent event) {
        if (adapter.getGroups() != null && adapter.getGroups().size() > 0) {
            for (LastFileInfoGroup group : adapter.getGroups()) {
                if (group.getFileInfos() != null && group.getFileInfos().size() > 0) {
                    Iterator<FileInfoBucket> iterator = group.getFileInfos().iterator();
                    while (iterator.hasNext()) {
                        for (BaseFileInfo info : iterator.next().getItems()) {
                            if (info != null && info.getDeviceType() == DeviceType.REMOTE) {
                                RemoteDeviceFileListModel file = (RemoteDeviceFileListModel) info.getFile();
                                if (file != null && file.getLocalfileid().equals(event.getUuid())) {
                                    return file;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    private static void noopAction2() {
    }

    private void trackCompress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tab", "recent");
        Tracker.trackEvent("C", "compress_file", map);
    }

    /**
     * Unless the survey is on screen, it shows the notification warning and, when battery use is
     * limited, the LAN service is down and the request interval allows it, records the time and
     * asks for battery exemption.
     */
    private void showNotificationAndBatteryDialog() {
        StringBuilder builder = new StringBuilder().append("permissionNotifyAndIgnoringBattery: nps hide:");
        AppLogger.error("mirror LastFragment",
                builder.append(npsDialog == null || npsDialog != null && !npsDialog.isShowing()).toString());
        if (npsDialog == null || npsDialog != null && !npsDialog.isShowing()) {
            if (isAdded()) {
                ((BaseActivity) requireActivity()).notificationPermissionWarningIfNeed(requireActivity());
            }
            boolean isIgnor = PermissionDelegate.checker.isBatteryUnrestricted();
            boolean isTempFree = LanStatusReporter.isServiceAvailable();
            LogUtil.d("mirror LastFragment", "||:: battery no limit:" + isIgnor + " tempWhiteList available:"
                    + isTempFree + " push available:" + MirrorPushHelper.hasToken(), true);
            if (!isIgnor && !isTempFree && MirrorPrefUtil.shouldRequestBatteryExemption()) {
                MirrorPrefUtil.saveLastBatteryRequestTime();
                requestBatteryExemption();
            }
        }
    }

    /**
     * Asks the system to let this app run without battery optimization, so the mirror service and
     * pushes keep working in the background.
     */
    @SuppressLint("BatteryLife")
    private void requestBatteryExemption() {
        // A detached fragment cannot start activities, so it returns quietly.
        if (!this.isAdded()) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + this.requireContext().getPackageName()));
        // The settings screen may be missing or refuse the request; the exception is logged and
        // nothing else happens.
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            AppLogger.errorWithThrowable("mirror LastFragment", "requestBatteryExemption", e);
        }
    }

    /**
     * Opens the cloud document preview with request code 1079; when detached it only logs.
     */
    private void openDocPreview(Bundle bundle) {
        if (isAdded()) {
            Intent intent = new Intent(requireContext(), DocPreviewActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1079);
        } else {
            LogUtil.w("mirror LastFragment", "gotoDocPreviewFragment !isAdded()");
        }
    }

    /**
     * Cancelling code entry clears all checks and closes the dialog.
     */
    private void onVerifyCancel(DialogInterface dialog, int which) {
        clearSelection();
        dialog.dismiss();
        LogUtil.d("mirror LastFragment", "OPERATION_DEVICE_VERIFY CANCELED verify procedure abort!");
    }

    /**
     * Sets visibility and enabled state of each tool bar item from the selection type and the
     * adapter's count. Downloads need a cloud or remote-only mix; upload, copy, cut, rename and
     * more need local or cloud-only; details and shortcut need exactly one item; extract needs one
     * local archive. Privacy space is enabled for local or cloud only, or for a local and cloud
     * mix without remote items; compress needs local items and is disabled for a single archive.
     */
    private void updateToolBarItems() {
        if (downloadItem != null) {
            downloadItem.setVisibility(getSelectionType() != 101 ? 0 : 8);
            downloadItem.setEnabled(adapter.getCount() > 0 && (getSelectionType() == 102
                    || getSelectionType() == 103 || getSelectionType() == 105));
        }
        if (uploadItem != null) {
            uploadItem.setEnabled(adapter.getCount() > 0);
            uploadItem.setVisibility(getSelectionType() == 101 ? 0 : 8);
        }
        if (copyItem != null) {
            copyItem.setEnabled(adapter.getCount() > 0);
            copyItem.setVisibility(getSelectionType() != 101 && getSelectionType() != 102 ? 8 : 0);
        }
        if (cutItem != null) {
            cutItem.setEnabled(adapter.getCount() > 0);
            cutItem.setVisibility(getSelectionType() != 101 && getSelectionType() != 102 ? 8 : 0);
        }
        if (deleteItem != null) {
            deleteItem.setVisibility(View.VISIBLE);
            deleteItem.setEnabled(adapter.getCount() > 0);
        }
        if (detailsItem != null) {
            detailsItem.setVisibility(View.VISIBLE);
            detailsItem.setEnabled(adapter.getCount() == 1 && getSelectionType() != 104
                    && getSelectionType() != 105);
        }
        if (renameItem != null) {
            renameItem.setVisibility(adapter.getCount() == 1
                    && (getSelectionType() == 101 || getSelectionType() == 102) ? 0 : 8);
        }
        if (shareItem != null) {
            shareItem.setVisibility(View.VISIBLE);
            shareItem.setEnabled(adapter.getCount() > 0
                    && (getSelectionType() == 101 || getSelectionType() == 102));
        }
        if (moreItem != null) {
            bottomToolBar.setMoreItemEnable(adapter.getCount() > 0);
            moreItem.setVisibility(getSelectionType() != 101 && getSelectionType() != 102 ? 8 : 0);
        }
        // Extract is hidden whenever the selection is not exactly one local item, and shown only
        // when that item's path is an archive.
        if (adapter.getCount() == 1 && getSelectionType() == 101) {
            if (FileUtils.isArchive(((FileInfo) adapter.getSelectedFiles().get(0).getFile()).filePath)) {
                unzipItem.setVisibility(View.VISIBLE);
            }
        } else {
            unzipItem.setVisibility(View.GONE);
        }
        if (moreItem != null) {
            moreItem.setImageResource(getResources().getDrawable(R.drawable.edit_mode_more_icon));
        }
        if (privacyItem != null) {
            if (getSelectionType() != 101 && getSelectionType() != 102) {
                if (getSelectionType() == 104) {
                    List<BaseFileInfo> list = adapter.getSelectedFiles();
                    boolean hasLocal = false;
                    boolean hasCloud = false;
                    boolean hasRemote = false;
                    for (int i = 0; i < list.size(); i++) {
                        BaseFileInfo info = list.get(i);
                        if (info.getDeviceType() == DeviceType.LOCAL) {
                            hasLocal = true;
                        }
                        if (info.getDeviceType() == DeviceType.CLOUD) {
                            hasCloud = true;
                        }
                        if (info.getDeviceType() == DeviceType.REMOTE) {
                            hasRemote = true;
                        }
                        if (hasLocal && hasCloud && hasRemote) {
                            break;
                        }
                    }
                    privacyItem.setEnabled(hasLocal && hasCloud && !hasRemote);
                } else {
                    privacyItem.setEnabled(false);
                }
            } else {
                privacyItem.setEnabled(true);
            }
        }
        if (compressItem != null) {
            if (getSelectionType() == 101) {
                List<BaseFileInfo> list = adapter.getSelectedFiles();
                if (list.size() == 1) {
                    if (list.get(0).getFile() != null) {
                        FileInfo file = (FileInfo) list.get(0).getFile();
                        compressItem.setEnabled(!FileUtils.isArchive(file.filePath));
                    } else {
                        compressItem.setEnabled(false);
                    }
                } else {
                    compressItem.setEnabled(true);
                }
            } else {
                compressItem.setEnabled(false);
            }
        }
        if (shortcutItem != null) {
            shortcutItem.setVisibility(View.VISIBLE);
            shortcutItem.setEnabled(adapter.getCount() == 1 && getSelectionType() == 101);
        }
        bottomToolBar.refresh();
    }

    /**
     * Keeps at most the first 30 groups, in order; a null list stays null.
     */
    private ArrayList<BaseFileInfoGroup> limitGroups(List<BaseFileInfoGroup> list) {
        ArrayList<BaseFileInfoGroup> result = new ArrayList<>();
        if (list == null) {
            return null;
        }
        Iterator<BaseFileInfoGroup> iterator = list.iterator();
        while (iterator.hasNext() && result.size() < 30) {
            result.add(iterator.next());
        }
        return result;
    }

    /**
     * Positive button of the code dialog: submits the typed code.
     */
    private void onVerifySure(DialogInterface dialog, int which) {
        submitVerifyCode(verifyDialog, verifyCodeDialog);
        LogUtil.d("mirror LastFragment", "OPERATION_DEVICE_VERIFY SURE verify procedure abort!");
    }

    /**
     * Rebuilds the OTG cards on each call: old cards are cleared and one card with a free/total
     * label is added per extra root.
     */
    private void updateOtgCard() {
        if (isAdded()) {
            OtgStorage otgStorage = (OtgStorage) StorageFactory.createStorage(getActivity(), IStorage.Name.OTG);
            int count = otgStorage.getExtraRootCount();
            deviceEntry.clearOtgCards();
            ArrayList<StorageCard> list = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                IStorage otg = otgStorage.getExtraRoot(i);
                if (otg != null) {
                    int index = ((OtgStorage) otg).getRootIndex();
                    long totalCapacityByByte = otg.getTotalCapacityByByte();
                    long freeCapacityByByte = otg.getFreeCapacityByByte();
                    String capacity = TextFormatUtils.formatProgressSize(ContextUtil.getContext(), freeCapacityByByte,
                            totalCapacityByByte);
                    list.add(new StorageCard(capacity, StorageType.OTG, null, index, 3));
                }
            }
            deviceEntry.addOtgCards(list);
        } else {
            LogUtil.w("mirror LastFragment", "updateOtgCard: fragment is not added");
        }
    }

    /**
     * Survey answer: no survey or a failed query sets state 2 (nothing to show); type 1 shows the
     * rating dialog and sets state 1 unless the countdown already gave up (state 2); type 2 also
     * sets state 2. The early returns skip observing again.
     */
    private void onSurveyResult(@NonNull Resource<QuerySurveyModel> result) {
        if (result instanceof Resource.Success) {
            QuerySurveyModel model = (QuerySurveyModel) ((Resource.Success) result).getData();
            if (model == null || model.getHasSurvey() == null || model.getHasSurvey().intValue() != 1) {
                surveyState = 2;
                return;
            }
            if (model.getSurveyType() != null && model.getSurveyType().intValue() == 1) {
                String title = model.getTitle() != null ? model.getTitle() : "";
                if (surveyState == 2) {
                    return;
                }
                surveyState = 1;
                showNpsDialog(0, 0, "", title);
            } else if (model.getSurveyType() != null && model.getSurveyType().intValue() == 2) {
                surveyState = 2;
            }
        } else {
            surveyState = 2;
        }
        observeSurvey();
    }

    /**
     * The connect dialog's button: it marks the index dialog as due and closes the dialog. When
     * not signed in it starts a login and sets loginPending so verification follows; otherwise it
     * goes straight to the code dialog.
     */
    private void onDeviceConnect(boolean needLogin, View view) {
        needIndexDialog = true;
        deviceVerifyDialog.dismiss();
        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Device_Connect");
        }
        if (needLogin) {
            if (FeatureFlags.isTrackEnabled()) {
                TrackEvents.INSTANCE.reportClick(getCurrentPath(), "", "", "", "", "", "Login");
            }
            loginPending = true;
            if (PermissionHelper.isAccountSupported(ContextUtil.getContext())) {
                requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
            } else {
                cloudViewModel.checkAccountLoginDefault();
            }
        } else {
            showDeviceVerifyDialog();
        }
    }

    private void showLoginToast(Boolean result) {
        if (isAdded()) {
            ToastUtil.show(ContextUtil.getContext(), result.booleanValue() ? R.string.device_login_success_toast : R.string.device_login_failed_toast);
        }
        observeLoginResult();
    }

    private static void copyDownloadUrl(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) ContextUtil.getContext().getSystemService("clipboard");
        if (clipboardManager == null) {
            ToastUtil.show(ContextUtil.getContext(), R.string.copy_link_failed_toast);
            return;
        }
        clipboardManager.setPrimaryClip(ClipData.newPlainText("DownloadUrl", ResourceFormatter.getString(R.string.pc_app_download_url)));
        ToastUtil.show(ContextUtil.getContext(), R.string.copy_link_done_toast);
    }

    /**
     * Does nothing when the mode is unchanged. Entering shows the tool bar and the edit-mode
     * navigation-bar colour; leaving hides them. Either way the list and adapter switch mode with
     * group check states cleared and are redrawn.
     */
    private void setSelectMode(boolean select) {
        AppLogger.debug("mirror LastFragment", "updateSelected : select:" + select);
        if (editMode != select) {
            editMode = select;
            if (select) {
                bottomToolBar.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    SystemUiUtils.setNavbarColor(getActivity(), getActivity().getResources().getColor(R.color.edit_mode_navigation_bar_color));
                }
                setUserVisibleHint(false);
            } else {
                bottomToolBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    SystemUiUtils.setDefaultNavbarColor(getActivity());
                }
            }
            listView.setSelected(editMode);
            listView.setmInEditMode(editMode);
            if (adapter != null) {
                adapter.clearGroupStates();
                adapter.setSelectionMode(editMode);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Records whether an upgrade is on offer; only when there is none is the survey queried, so
     * the survey never competes with the upgrade dialog.
     */
    private void onUpgradeInfo(SelfUpgradeInfo info) {
        if (info != null && info.isUpgrade()) {
            upgradeState = 1;
        } else {
            upgradeState = 2;
            surveyViewModel.querySurvey();
        }
    }

    /**
     * Sends the score with the typed feedback, tracks it with the sign-in and verification status
     * and device count, closes the dialog and marks the survey handled (state 3).
     */
    private void submitNpsScore(EditText feedbackEditText, int score, View view) {
        String text = feedbackEditText.getText().toString();
        String feedback = text == null ? "" : text;
        surveyViewModel.submitScore(score, feedback);
        HashMap<String, String> map = new HashMap<>();
        map.put("score", String.valueOf(score));
        // Tracking fields: signed in and verified gives status "T" with the saved device count;
        // signed in but unverified gives "F" and "1"; signed out gives "F" and "0".
        if (LsfWrapper.isLoggedIn()) {
            DeviceIdentify.DeviceVerifyStatus status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
            if (status != null && !status.getNeedVerify()) {
                map.put("status", "T");
                map.put("num", String.valueOf(MirrorPrefUtil.getDeviceNum(DeviceInfoUtils.getCustomImei())));
            } else {
                map.put("status", "F");
                map.put("num", "1");
            }
        } else {
            map.put("num", "0");
            map.put("status", "F");
        }
        Tracker.trackEvent("R", "NPS_Score", map);
        npsDialog.dismiss();
        surveyState = 3;
    }

    /**
     * Rebuilds the TF card: cleared first and added back only when the card storage is available.
     */
    private void refreshTfCard() {
        if (isAdded()) {
            IStorage tfStorage = StorageFactory.createStorage(getActivity(), IStorage.Name.TFCARD);
            deviceEntry.clearTfCard();
            if (!tfStorage.isAvailable()) {
                LogUtil.d("mirror LastFragment", "updateTfCard storage !isAvailable");
            } else {
                long totalCapacityByByte = tfStorage.getTotalCapacityByByte();
                long freeCapacityByByte = tfStorage.getFreeCapacityByByte();
                String capacity = TextFormatUtils.formatProgressSize(ContextUtil.getContext(), freeCapacityByByte,
                        totalCapacityByByte);
                StorageCard card = new StorageCard(capacity, StorageType.TFCARD, null, 0, 2);
                deviceEntry.addTfCard(card);
            }
        } else {
            LogUtil.w("mirror LastFragment", "updateTfCard: fragment is not added");
        }
    }

    private void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Closing the survey also marks it handled (state 3) so the countdown will not show it again.
     */
    private void closeNps(View view) {
        surveyState = 3;
        TrackEvents.INSTANCE.reportNpsClose("", "", "", "", "", "Close_NPS");
        npsDialog.dismiss();
    }

    private void refreshToolBar() {
        AppLogger.debug("mirror LastFragment", "updateToolBar :: ");
        updateToolBarItems();
    }

    /**
     * The adapter is created once with the ids currently being deleted already marked; on later
     * views it is only rebound to the new activity. Listeners are rebound each time, and the list
     * gets the adapter if it has none.
     */
    private void initAdapter() {
        if (adapter == null) {
            (adapter = new LastUpdateFileAdapter(getActivity(), this)).setSelectedIds(collectDeleteIds(), false);
            adapter.setCloudViewModel(cloudViewModel);
        } else {
            adapter.rebind(getActivity(), this);
        }
        bindListListeners();
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
    }

    private static void showKeyboard(EditText feedbackEditText) {
        ((InputMethodManager) ContextUtil.getContext().getSystemService("input_method")).showSoftInput(feedbackEditText, 0);
    }

    /**
     * Copies the selected local files into the shared FileUtils.selectedFiles list, then opens the
     * storage picker in upload-immediately select mode. The activity starts it with request code
     * 132, which onActivityResult here handles.
     */
    private void openUploadPicker() {
        FileUtils.selectedFiles.clear();
        if (adapter != null && adapter.getSelectedFiles() != null) {
            for (BaseFileInfo info : adapter.getSelectedFiles()) {
                if (info.getDeviceType() == DeviceType.LOCAL) {
                    FileUtils.selectedFiles.add((FileInfo) info.getFile());
                }
            }
        }
        NStorageDetailFragment.sEnableFlag = true;
        Intent intent = new Intent(getActivity(), NStorageDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("com.syteza.filemanager.select_mode", true);
        intent.putExtra("com.syteza.filemanager.upload_immediately", true);
        intent.putExtra("KEY_EXTRA", "3");
        getActivity().startActivityForResult(intent, 132);
    }

    /**
     * Gets the storage, remote, main and survey view models from Koin, scoped to the activity when
     * attached so other pages share them, and registers every observer. Verification observers are
     * skipped when AppGlobals.initialFlag is set. The skeleton loader shows before any data, and
     * the header label is set from the saved storage card.
     */
    private void initViewModels() {
        ViewModelStoreOwner owner;
        if (isAdded()) {
            owner = requireActivity();
        } else {
            owner = this;
        }
        KoinContextHandler scopeHolder = KoinContextHandler.INSTANCE;
        storageViewModel = KoinExtKt.getViewModel(scopeHolder.get(), owner,
                JvmClassMappingKt.getKotlinClass(StorageViewModel.class), null, () -> latestStorageScope());
        LiveDataKt.resetLiveData(storageViewModel.getLatestGroupLiveData2(), this);
        storageViewModel.getTimeGroupLiveData().observe(getViewLifecycleOwner(), list -> applyFileGroups(list));
        LiveDataKt.resetLiveData(storageViewModel.getTimeGroupLiveData(), this);
        storageViewModel.getLatestGroupLiveData().observe(getViewLifecycleOwner(), list -> onLatestFileGroupLoaded(list));
        LiveDataKt.resetLiveData(storageViewModel.getLatestGroupLiveData(), this);
        storageViewModel.getLatestGroupLiveData2().observe(getViewLifecycleOwner(), list -> onLatestFileGroupLoaded(list));
        LiveDataKt.resetLiveData(storageViewModel.getLatestGroupLiveData(), this);
        storageViewModel.getRemoteGroupLiveData().observe(getViewLifecycleOwner(), list -> onLatestFileGroupLoaded(list));
        LiveDataKt.resetLiveData(storageViewModel.getLatestGroupLiveData(), this);
        storageViewModel.getLoginStates().observe(getViewLifecycleOwner(), this::onCheckAccountResult);
        remoteViewModel = KoinExtKt.getViewModel(scopeHolder.get(), owner,
                JvmClassMappingKt.getKotlinClass(RemoteViewModel.class), null, null);
        if (!AppGlobals.initialFlag) {
            remoteViewModel.getVerifyStatusLive().observe(getViewLifecycleOwner(), status -> onDeviceVerifyStatus(status));
            remoteViewModel.getVerifyCodeResult().observe(getViewLifecycleOwner(), result -> onVerifyCodeResult(result));
            remoteViewModel.getVerifyResult().observe(getViewLifecycleOwner(), result -> onVerifyResult(result));
        }
        remoteViewModel.getDeviceListResult().observe(getViewLifecycleOwner(), result -> onDeviceListResult(result));
        remoteViewModel.getSessionInfo().observe(getViewLifecycleOwner(), result -> onQrInfoResult(result));
        LiveDataKt.resetLiveData(remoteViewModel.getSessionInfo(), this);
        remoteViewModel.getBindResult().observe(getViewLifecycleOwner(), result -> onBindResult(result));
        LiveDataKt.resetLiveData(remoteViewModel.getBindResult(), this);
        remoteViewModel.getOfflineInfo().observe(getViewLifecycleOwner(), result -> onDeviceCheckResult(result));
        LiveDataKt.resetLiveData(remoteViewModel.getOfflineInfo(), this);
        mainViewModel = KoinExtKt.getViewModel(scopeHolder.get(), owner, JvmClassMappingKt.getKotlinClass(MainViewModel.class),
                null, null);
        mainViewModel.getOtherEntriesLiveData().observe(getViewLifecycleOwner(), map -> onOtherStorageLoaded(map));
        BaseViewModel.Companion.getSpaceData().observe(getViewLifecycleOwner(), capacities -> updateCloudCapacity(capacities));
        showMainLoading();
        mainViewModel.getUpgradeInfoLiveData().observe(getViewLifecycleOwner(), info -> onUpgradeInfo(info));
        surveyViewModel = KoinExtKt.getViewModel(scopeHolder.get(), owner, JvmClassMappingKt.getKotlinClass(SurveyViewModel.class),
                null, null);
        observeSurvey();
        observeLoginResult();
        if (isAdded()) {
            if (mainViewModel.loadLastStorageCard().getStorageType() == StorageType.ALL) {
                storageNameText.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.tab_category_all));
            } else if (mainViewModel.loadLastStorageCard().getStorageType() == StorageType.EMMC) {
                storageNameText.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage));
            } else if (mainViewModel.loadLastStorageCard().getStorageType() == StorageType.CLOUD_DISK) {
                storageNameText.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.cloud_disk));
            } else if (mainViewModel.loadLastStorageCard().getStorageType() == StorageType.REMOTE_DEVICE) {
                DeviceInfo info = mainViewModel.loadLastStorageCard().getDeviceInfo();
                storageNameText.setText(info.getDeviceName());
            } else {
                storageNameText.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage));
            }
        } else {
            LogUtil.w("mirror LastFragment", "initData: fragment is not added");
        }
    }

    /**
     * In the feedback step only, the field takes focus and the keyboard is shown 100 ms later,
     * once the dialog window can accept input.
     */
    private void focusEditOnShow(LinearLayout feedbackLayout, EditText feedbackEditText, DialogInterface dialog) {
        if (feedbackLayout.getVisibility() == 0) {
            feedbackEditText.requestFocus();
            this.getHandlerForTraffic().postDelayed(() -> showKeyboard(feedbackEditText), 100L);
        }
    }

    /**
     * Binds the header views: the storage name and arrow, the recent toggle (hidden until data
     * arrives, with its icon matching showRecent) and the storage switcher that opens the popup.
     */
    private void initHeader(View view) {
        storageNameText = (TextView) view.findViewById(R.id.last_head_text);
        storageIcon = (ImageView) view.findViewById(R.id.last_head_arrow);
        hideRecentButton = (ImageView) view.findViewById(R.id.change_item_btn);
        storageSwitcher = view.findViewById(R.id.last_file_select_layout);
        headerView = view.findViewById(R.id.head_action_mode_mask);
        headerView.setOnClickListener(v -> onHeaderClick(v));
        hideRecentButton.setVisibility(View.GONE);
        if (showRecent) {
            hideRecentButton.setImageResource(R.drawable.recent_toggle_shown_icon);
        } else {
            hideRecentButton.setImageResource(R.drawable.recent_toggle_hidden_icon);
        }
        hideRecentButton.setOnClickListener(v -> onRecentToggleClick(v));
        storageSwitcher.setOnClickListener(v -> onStorageMenuClick(v));
    }

    /**
     * Appends the fixed label, the model name and a newline; showLoginPage strips the final
     * newline.
     */
    private static void appendModelLine(StringBuilder sb, String model) {
        sb.append("\u578b\u53f7\uff1a" + model + "\n");
    }

    /**
     * Routes bar selections to onBottomBarItemClick and caches each item for updateToolBarItems;
     * extract starts hidden, and privacy space is hidden in simple mode.
     */
    private void initBottomBar(FmBottomToolBar bar) {
        bar.setOnSelectoinChangeListener((tabBar, id) -> onBottomTabSelected(tabBar, id));
        uploadItem = bar.getItemById(R.id.toolbar_item_upfile);
        downloadItem = bar.getItemById(R.id.toolbar_item_download);
        deleteItem = bar.getItemById(R.id.toolbar_item_delete);
        copyItem = bar.getItemById(R.id.toolbar_item_copy);
        cutItem = bar.getItemById(R.id.toolbar_item_cut);
        shareItem = bar.getItemById(R.id.toolbar_item_share);
        renameItem = bar.getItemById(R.id.toolbar_item_rename);
        detailsItem = bar.getItemById(R.id.toolbar_item_details);
        unzipItem = bar.getItemById(R.id.toolbar_item_extract);
        unzipItem.setVisibility(View.GONE);
        moreItem = bar.getItemById(zui.platform.R.id.more);
        privacyItem = bar.getItemById(R.id.toolbar_item_privacy_space);
        compressItem = bar.getItemById(R.id.toolbar_item_zip);
        shortcutItem = bar.getItemById(R.id.toolbar_item_shortcut);
        if (FeatureFlags.isSimpleMode()) {
            privacyItem.setVisibility(View.GONE);
        } else {
            privacyItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the header arrow and the passed arrow return to the collapsed icon.
     */
    private void resetStorageIcon(ImageView v) {
        this.storageIcon.setImageResource(R.drawable.storage_switcher_arrow_collapsed);
        if (v != null) {
            v.setImageResource(R.drawable.storage_switcher_arrow_collapsed);
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        if (!isAdded()) {
            LogUtil.w("mirror LastFragment", "initView !isAdded()");
            return;
        }
        bannerEntry = new FixBannerEntry(getActivity());
        bannerContainer = bannerEntry.findViewById(R.id.action_mode_mask);
        bannerContainer.setOnClickListener(v -> onBannerClick(v));
        bottomToolBar = (FmBottomToolBar) view.findViewById(R.id.archive_tool_bar);
        mainLoadingView = (MainPageLoadingView) view.findViewById(R.id.loading_bar);
        loadingView = (LoadingView) view.findViewById(R.id.loading_last_data);
        headerDivider = view.findViewById(com.lenovo.leos.cloud.lcp.R.id.divider);
        initBottomBar(bottomToolBar);
        recentHeaderView = View.inflate(getActivity(), com.syteza.filemanager.R.layout.last_recent_header, null);
        if (FeatureFlags.isSimpleMode()) {
            recentHeaderView.setVisibility(View.GONE);
        } else {
            recentHeaderView.setVisibility(View.VISIBLE);
        }
        addFooter = View.inflate(getActivity(), com.syteza.filemanager.R.layout.last_add_footer, null);
        nonFileFooter = View.inflate(getActivity(), com.syteza.filemanager.R.layout.last_non_file_footer, null);
        uploadFooter = View.inflate(getActivity(), com.syteza.filemanager.R.layout.last_upload_footer, null);
        // This footer's login button uses the main view model's default account check when account
        // permission is not supported.
        uploadFooter.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionHelper.isAccountSupported(ContextUtil.getContext())) {
                    String[] permissions = {"android.permission.GET_ACCOUNTS"};
                    LastFragment.this.requestPermissions(permissions, false);
                } else {
                    LastFragment.this.mainViewModel.checkAccountLoginDefault();
                }
            }
        });
        hideFooter = View.inflate(getActivity(), com.syteza.filemanager.R.layout.last_hide_footer, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(() -> onPullRefresh());
        if (FeatureFlags.isTrackEnabled()) {
            refreshLayout.setEnabled(true);
        }
        deviceEntry = new DeviceEntry(requireContext());
        deviceEntry.setScrollListener(scrolling -> updateSwipeEnabled(scrolling));
        listView = (LastExpandListView) view.findViewById(R.id.last_list);
        listView.setSwipeRefreshLayout(refreshLayout);
        if (!DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
            listView.addHeaderView(deviceEntry);
        }
        listView.addHeaderView(bannerEntry);
        listView.addHeaderView(recentHeaderView);
        // Delayed 100 ms so the header padding is computed after the first layout.
        view.postDelayed(() -> adjustHeaderPadding(), 100L);
        listView.setExtendScrollListener(new SpinnerGroupRecyclerViewContainer.ExtendScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (LastFragment.this.adapter == null) {
                    return;
                }
                // The divider is hidden once the list is scrolled to the last header or below;
                // above that it shows only after the banner has moved more than 6 px up.
                if (firstVisibleItem >= LastFragment.this.listView.getHeaderViewsCount() - 1) {
                    LastFragment.this.headerDivider.setVisibility(View.INVISIBLE);
                } else if (LastFragment.this.bannerEntry != null) {
                    if (LastFragment.this.bannerEntry.getTop() >= -6) {
                        LastFragment.this.headerDivider.setVisibility(View.INVISIBLE);
                    } else {
                        LastFragment.this.headerDivider.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The first visible position is taken only when scrolling stops (state 0), but
                // both values are written to prefs on every state change.
                if (scrollState == 0) {
                    LastFragment.this.firstPhotoPosition = LastFragment.this.listView.getFirstVisiblePosition();
                }
                View childAt = LastFragment.this.listView.getChildAt(0);
                if (childAt != null) {
                    LastFragment.this.firstPhotoMarginTop = childAt.getTop();
                }
                SharedPreferences.Editor editor = LastFragment.this.prefs.edit();
                editor.putInt("first_photo_position", LastFragment.this.firstPhotoPosition);
                editor.putInt("first_photo_margin_top", LastFragment.this.firstPhotoMarginTop);
                editor.apply();
            }
        });
        listView.setOnGroupExpandListener(groupPosition -> onGroupExpanded(groupPosition));
        listView.setOnGroupCollapseListener(groupPosition -> onGroupCollapsed(groupPosition));
        initHeader(recentHeaderView);
        actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar);
        selectedCountText = (TextView) view.findViewById(R.id.action_mode_title);
        selectedCountText.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.listview_x_title_no_item_selected));
        selectAllText = (TextView) view.findViewById(R.id.action_mode_select_btn);
        selectAllText.setVisibility(View.GONE);
        view.findViewById(R.id.action_mode_cancel_btn).setOnClickListener(v -> onEditCancelClick(v));
        selectAllText.setOnClickListener(v -> onSelectAllClick(v));
        mirrorController = new ReadyForHelper(requireContext());
        mirrorController.addListener(transferListener);
        initAdapter();
    }

    /**
     * Applies a loaded group list. Trimmed to 30 groups, a list equal to the current one only
     * completes a pending refresh and returns. Otherwise, with the recent section shown it goes to
     * setFileGroups; when hidden it is only stored and the hide footer replaces the others. A
     * running refresh is then marked done on the cloud side.
     */
    private void applyFileGroups(List<BaseFileInfoGroup> list) {
        // what LatestFileManagerService tells other apps: whether Recent lists files
        SettingTools.saveBoolean(SettingTools.SP_KEY_LATEST_FILE_EXIST,
                list != null && list.stream().anyMatch(group -> group.getFileCount() > 0));
        hideRecentButton.setVisibility(View.VISIBLE);
        adapter.setShowDataToggleVisible(true);
        // An empty or null list skips the equality check and always reaches setFileGroups, which
        // shows the empty footer.
        if (list != null && list.size() > 0) {
            list = limitGroups(list);
            synchronized (this) {
                List<BaseFileInfoGroup> current = fileGroups;
                if (current != null && list.equals(current)) {
                    AppLogger.debug("mirror LastFragment", "onLatestFileGroupLoaded: data no change");
                    if (mainViewModel.isRefreshing()) {
                        if (refreshRequested) {
                            cloudRefreshPending = true;
                        }
                        finishRefreshIfDone();
                        markDisplayed();
                    }
                    return;
                }
            }
        }
        if (showRecent) {
            setFileGroups(list, false);
            listView.removeFooterView(hideFooter);
        } else {
            synchronized (this) {
                fileGroups = list;
            }
            listView.removeFooterView(nonFileFooter);
            listView.removeFooterView(addFooter);
            listView.removeFooterView(uploadFooter);
            listView.removeFooterView(hideFooter);
            listView.addFooterView(hideFooter);
        }
        if (mainViewModel.isRefreshing()) {
            if (refreshRequested) {
                cloudRefreshPending = true;
            }
            finishRefreshIfDone();
            markDisplayed();
        }
    }

    /**
     * The spinner stops only once both halves are marked. Example: a group load marks the cloud
     * side but the spinner keeps turning until the device list marks the local side; then all
     * three flags reset and one "refresh done" toast shows.
     */
    private void finishRefreshIfDone() {
        if (localRefreshPending && cloudRefreshPending) {
            refreshRequested = false;
            localRefreshPending = false;
            cloudRefreshPending = false;
            refreshLayout.setRefreshing(false);
            if (isAdded()) {
                ToastUtil.show(ContextUtil.getContext(), R.string.refresh_done_toast);
            }
        }
    }

    /**
     * Without force, a call within 2 seconds of the last one only reveals the list. Otherwise
     * cached time groups show at once; a local or forced refresh turns show-all on and leaves
     * local-only mode; a local refresh also re-queries local files, and cloud plus remote files
     * are always queried.
     */
    private void refreshAll(boolean localRefresh, boolean forceRefresh) {
        if (System.currentTimeMillis() - lastAllRefreshTime <= 2000L && !forceRefresh) {
            markDisplayed();
        } else {
            lastAllRefreshTime = System.currentTimeMillis();
            if (storageViewModel.getTimeGroups().size() > 0) {
                ArrayList list = new ArrayList<>(storageViewModel.getTimeGroups());
                markDisplayed();
                applyFileGroups(list);
            }
            if (localRefresh || forceRefresh) {
                mainViewModel.setLocalOnly(false);
                storageViewModel.setShowAll(true);
            }
            if (localRefresh) {
                storageViewModel.queryLocalLatestFileGroup(true);
            }
            storageViewModel.queryCloudAndRemoteLastestFileGroup(localRefresh);
        }
    }

    /**
     * Queries cloud recents when signed in; otherwise shows the empty, login-footer state.
     */
    private void refreshCloud() {
        if (LsfWrapper.isLoggedIn()) {
            storageViewModel.queryCloudLast();
        } else {
            showLoadedGroups();
        }
    }

    /**
     * A missing stored status counts as not needing verification here.
     */
    private Boolean needsDeviceVerify() {
        DeviceIdentify.DeviceVerifyStatus status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
        return status != null && status.getNeedVerify();
    }

    /**
     * Loads the list for the saved storage card. A remote-device card is only used when the full
     * features are off (AppGlobals.initialFlag) or the user is signed in and verified, and the
     * device is in the saved device list; otherwise the card falls back to phone storage and local
     * files load. Unknown types load local files.
     */
    private void refreshByStorageType(boolean localRefresh, boolean forceRefresh) {
        StorageType type = mainViewModel.loadLastStorageCard().getStorageType();
        LogUtil.d("mirror LastFragment", "storageType is:" + type + "localRefresh is:" + localRefresh
                + "forceRefresh is:" + forceRefresh);
        if (type == StorageType.ALL) {
            refreshAll(localRefresh, forceRefresh);
        } else if (type == StorageType.EMMC) {
            refreshLocal(forceRefresh);
        } else if (type == StorageType.CLOUD_DISK) {
            refreshCloud();
        } else if (type == StorageType.REMOTE_DEVICE) {
            DeviceIdentify.DeviceVerifyStatus status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
            if (!AppGlobals.initialFlag && (!LsfWrapper.isLoggedIn() || status == null || status.getNeedVerify())) {
                mainViewModel.saveStorageCard(new StorageCard("", StorageType.EMMC, null, 0, 1));
                refreshLocal(forceRefresh);
            } else {
                ArrayList<DeviceInfo> list = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei());
                boolean found = false;
                if (list != null && list.size() > 0) {
                    for (DeviceInfo info : list) {
                        if (info.getDeRegId().equals(mainViewModel.loadLastStorageCard().getDeviceInfo().getDeRegId())) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    switchToDevice(mainViewModel.loadLastStorageCard().getDeviceInfo());
                } else {
                    mainViewModel.saveStorageCard(new StorageCard("", StorageType.EMMC, null, 0, 1));
                    refreshLocal(forceRefresh);
                }
            }
        } else {
            refreshLocal(forceRefresh);
        }
    }

    /**
     * Local-only load guarded like refreshAll by a 2-second window unless forced. Cached time
     * groups show first, then local-only mode is set and local files are re-queried, and both
     * header labels switch to phone storage. It only logs when not attached.
     */
    private void refreshLocal(boolean forceRefresh) {
        if (isAdded()) {
            if (System.currentTimeMillis() - lastLocalRefreshTime <= 2000L && !forceRefresh) {
                markDisplayed();
            } else {
                lastLocalRefreshTime = System.currentTimeMillis();
                if (storageViewModel.getTimeGroupLiveData().getValue() != null
                        && ((List) storageViewModel.getTimeGroupLiveData().getValue()).size() > 0) {
                    ArrayList list = new ArrayList<>((Collection) storageViewModel.getTimeGroupLiveData().getValue());
                    markDisplayed();
                    applyFileGroups(list);
                }
                mainViewModel.setLocalOnly(true);
                storageViewModel.setShowAll(false);
                storageViewModel.queryLocalLatestFileGroup(false);
                if (!storageNameText.getText().equals(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage))) {
                    storageNameText.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage));
                }
                if (adapter != null && adapter.getHeaderTitle() != null
                        && !adapter.getHeaderTitle().equals(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage))) {
                    adapter.getHeaderTitle().setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage));
                }
            }
        } else {
            LogUtil.w("mirror LastFragment", "loadLocalLast: activity is null");
        }
    }

    @Override
    public int getTitleResId() {
        return !DeviceDisplayUtils.isPadDevice(ContextUtil.getContext()) ? zui.platform.R.string.app_name : R.string.last_page_title_pad;
    }

    /**
     * The inherited handling runs first; the finally block re-observes the login states even if it
     * throws.
     */
    @Override
    protected void onCheckAccountResult(@Nullable BaseViewModel.LoginState loginState) {
        try {
            super.onCheckAccountResult(loginState);
        } finally {
            if (this.storageViewModel != null) {
                LiveDataKt.resetLiveData(this.storageViewModel.getLoginStates(), this.getViewLifecycleOwner());
                this.storageViewModel.getLoginStates().observe(this.getViewLifecycleOwner(), this::onCheckAccountResult);
            }

        }

    }

    /**
     * Only the phone-storage view reloads after a delete; other views rely on their own result
     * paths.
     */
    @Override
    public void onDeleteFinished() {
        LogUtil.d("mirror LastFragment", "onContentDataChanged");
        if (this.storageViewModel != null && this.mainViewModel.loadLastStorageCard().getStorageType() == StorageType.EMMC) {
            this.refreshByStorageType(true, false);
        }

    }

    /**
     * Handles a tool bar item for the current selection. Selected items are split by origin, with
     * anything not cloud or remote treated as local, and FileUtils.selectedFiles is replaced with
     * the local ones. Local-only selections (type 101) go through fileOperator by id; other mixes
     * use the inherited cloud and remote helpers, and remote items are only used by delete,
     * details and download. Nothing happens without an adapter, when detached, or with no selected
     * ids.
     */
    protected void onBottomBarItemClick(FmBottomTabBar bar, int id) {
        new ArrayList<>();
        if (adapter == null) {
            return;
        }
        if (!isAdded()) {
            LogUtil.w("mirror LastFragment", "onBottomBarItemClicked !isAdded()");
            return;
        }
        ArrayList<String> paths = adapter.getSelectedIds();
        if (paths.size() <= 0) {
            return;
        }
        ArrayList localFiles = new ArrayList<>();
        ArrayList cloudFiles = new ArrayList<>();
        ArrayList<RemoteDeviceFileListModel> remoteFiles = new ArrayList<>();
        int hasLocal = 0;
        for (int i = 0; i < adapter.getSelectedFiles().size(); i++) {
            if (adapter.getSelectedFiles().get(i).getDeviceType() == DeviceType.CLOUD) {
                cloudFiles.add((LcgFile) adapter.getSelectedFiles().get(i).getFile());
            } else if (adapter.getSelectedFiles().get(i).getDeviceType() == DeviceType.REMOTE) {
                remoteFiles.add((RemoteDeviceFileListModel) adapter.getSelectedFiles().get(i).getFile());
            } else {
                localFiles.add((FileInfo) adapter.getSelectedFiles().get(i).getFile());
            }
        }
        FileUtils.selectedFiles.clear();
        if (!localFiles.isEmpty()) {
            FileUtils.selectedFiles.addAll(localFiles);
        }
        switch (id) {
            case R.id.toolbar_item_upfile:
                // A network type of -1 means no connection; upload and download stop with a toast.
                if (getNetworkType() == -1) {
                    ToastUtil.show(getContext(), R.string.no_network);
                    return;
                }
                AppLogger.info("mirror LastFragment", "FileOperation::upfile");
                if (FileCategoryStats.countFileTypesByPath(paths) != null) {
                    TrackEvents.INSTANCE.reportClick(null, null, null, null, null, null, "LocalCollection");
                }
                // Signed out, the upload is deferred through pendingUpload and a login starts;
                // runPendingActions opens the picker once verification status arrives.
                if (LsfWrapper.isLoggedIn()) {
                    openUploadPicker();
                    refreshList();
                } else {
                    pendingUpload = true;
                    if (PermissionHelper.isAccountSupported(getActivity())) {
                        requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
                    } else {
                        cloudViewModel.checkAccountLoginDefault();
                    }
                }
                break;
            case R.id.toolbar_item_zip:
                trackCompress();
                refreshList();
                showZipDialog(this, localFiles);
                break;
            case R.id.toolbar_item_copy:
                AppLogger.info("mirror LastFragment", "FileOperation::copy");
                if (getSelectionType() == 101) {
                    AppLogger.info("mirror LastFragment", "FileOperation::copy");
                    // A successful copy leaves selection mode and opens the paste-target picker;
                    // needSpecifyUpdate makes the next resume reload the list.
                    if (fileOperator.copyFiles(paths)) {
                        refreshList();
                        startPasteSelectPath();
                        this.needSpecifyUpdate = true;
                    }
                    if (FileCategoryStats.countFileTypesByPath(paths) != null) {
                        TrackEvents.INSTANCE.reportOperation(getCurrentPath(), "Copy",
                                FileCategoryStats.countFileTypesByPath(paths).toString(), "1", "1", "3");
                    }
                    TrackEvents.INSTANCE.reportFileAction("copy_file", "recent", String.valueOf(paths.size()), "", "");
                    break;
                }
                // Outside local-only selections only the cloud files are copied.
                copyFiles(cloudFiles);
                TrackEvents.INSTANCE.reportFileAction("copy_file", "recent", String.valueOf(cloudFiles.size()), "", "");
                break;
            case R.id.toolbar_item_cut:
                AppLogger.info("mirror LastFragment", "FileOperation::cut");
                if (getSelectionType() == 101) {
                    if (fileOperator.cutFiles(paths)) {
                        refreshList();
                        startPasteSelectPath();
                        this.needSpecifyUpdate = true;
                    }
                    if (FileCategoryStats.countFileTypesByPath(paths) != null) {
                        TrackEvents.INSTANCE.reportOperation(getCurrentPath(), "Cut",
                                FileCategoryStats.countFileTypesByPath(paths).toString(), "1", "1", "3");
                    }
                    TrackEvents.INSTANCE.reportFileAction("cut_file", "recent", String.valueOf(paths.size()), "", "");
                    break;
                }
                cutFiles(cloudFiles);
                TrackEvents.INSTANCE.reportFileAction("cut_file", "recent", String.valueOf(cloudFiles.size()), "", "");
                break;
            case R.id.toolbar_item_delete:
                AppLogger.info("mirror LastFragment", "FileOperation::delete");
                if (FileCategoryStats.countFileTypesByPath(paths) != null) {
                    TrackEvents.INSTANCE.reportOperation(getCurrentPath(), "Delete",
                            FileCategoryStats.countFileTypesByPath(paths).toString(), "1", "1", "3");
                }
                // Local, cloud and remote items are deleted together; selection mode ends only if
                // still active afterwards.
                deleteFilesAndCheck(localFiles, cloudFiles, remoteFiles, getClass().getSimpleName(), null, false, false);
                if (editMode) {
                    refreshList();
                }
                break;
            case R.id.toolbar_item_details:
                TrackEvents.INSTANCE.reportFileAction("attribute_file", "recent", "", "", "");
                if (getSelectionType() == 101) {
                    if (adapter != null && adapter.getSelectedFiles() != null && adapter.getSelectedFiles().size() > 0) {
                        AppLogger.info("mirror LastFragment", "FileOperation::details");
                        BaseFileInfo info = adapter.getSelectedFiles().get(0);
                        if (info.getDeviceType() == DeviceType.LOCAL) {
                            FileInfo file = (FileInfo) info.getFile();
                            fileOperator.showProperties(file);
                            TrackEvents.INSTANCE.reportOperation(getCurrentPath(), "ViewShow",
                                    FileCategoryStats.getTypeName(paths.get(0)), "1", "1", "3");
                        }
                    }
                    break;
                }
                // Details is enabled for a single item only, so a non-local, non-cloud selection
                // here is one remote file.
                if (getSelectionType() == 102) {
                    showDetails((LcgFile) cloudFiles.get(0), false);
                    break;
                }
                showRemoteDetails(remoteFiles.get(0));
                break;
            case R.id.toolbar_item_download:
                if (getNetworkType() == -1) {
                    ToastUtil.show(getContext(), R.string.no_network);
                    return;
                }
                // Download applies to cloud and remote items only; local-only and local-mixed
                // selections do nothing.
                if (getSelectionType() != 101 && getSelectionType() != 104) {
                    String mode = cloudFiles.size() + remoteFiles.size() > 1 ? "multi" : "single";
                    TrackEvents.INSTANCE.reportDownload(mode, "recent", "");
                    if (cloudFiles.size() > 0) {
                        refreshList();
                        startDownLoad(cloudFiles, -1, false);
                    }
                    if (remoteFiles.size() > 0) {
                        refreshList();
                        // If the remote devices are offline every selected file is passed on;
                        // otherwise queued and already-downloaded files are filtered out first.
                        if (areRemoteDevicesOffline(remoteFiles)) {
                            startRemoteDownLoad(remoteFiles, -1, Boolean.TRUE, true);
                            break;
                        }
                        startRemoteDownLoad(getRealRemoteFiles(remoteFiles), -1, Boolean.TRUE, true);
                    }
                }
                break;
            case R.id.toolbar_item_extract:
                prepareUnzip(paths.get(0));
                break;
            case R.id.toolbar_item_privacy_space: {
                int hasCloud = 0;
                // Composition of the selection is only used for tracking; the migration screen is
                // launched the same way for every mix.
                for (BaseFileInfo info : adapter.getSelectedFiles()) {
                    if (info.getDeviceType() == DeviceType.LOCAL) {
                        hasLocal = 1;
                        continue;
                    }
                    if (info.getDeviceType() == DeviceType.CLOUD) {
                        hasCloud = 1;
                    }
                }
                if (hasLocal != 0 && hasCloud == 0) {
                    TrackEvents.INSTANCE.reportClick("", "", "", "", "out", "local", "Move_To_Privacy_Space");
                } else if (hasCloud != 0 && hasLocal == 0) {
                    TrackEvents.INSTANCE.reportClick("", "", "", "", "out", "cloud", "Move_To_Privacy_Space");
                } else if (hasLocal != 0 && hasCloud != 0) {
                    TrackEvents.INSTANCE.reportClick("", "", "", "", "out", "local&cloud", "Move_To_Privacy_Space");
                }
                PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher());
                break;
            }
            case R.id.toolbar_item_rename:
                TrackEvents.INSTANCE.reportFileAction("rename_file", "recent", "", "", "");
                AppLogger.info("mirror LastFragment", "FileOperation::rename");
                if (getSelectionType() == 101) {
                    fileOperator.renameFileIfValid(paths.get(0), paths.get(0), null);
                    TrackEvents.INSTANCE.reportOperation(getCurrentPath(), "Rename",
                            FileCategoryStats.getTypeName(paths.get(0)), "1", "1", "3");
                    break;
                }
                rename((LcgFile) cloudFiles.get(0), null, Boolean.FALSE);
                break;
            case R.id.toolbar_item_share:
                // Sharing local files rebuilds the shared list from the local selection before
                // sharing by id with the page's MIME filter; other mixes share only cloud files.
                if (getSelectionType() == 101) {
                    FileUtils.selectedFiles.clear();
                    if (adapter != null && adapter.getSelectedFiles() != null) {
                        for (BaseFileInfo info : adapter.getSelectedFiles()) {
                            if (info.getDeviceType() == DeviceType.LOCAL) {
                                FileUtils.selectedFiles.add((FileInfo) info.getFile());
                            }
                        }
                    }
                    AppLogger.info("mirror LastFragment", "FileOperation::share");
                    if (getContext() != null) {
                        fileOperator.shareFiles(requireContext(), paths, mimeType);
                    }
                    if (FileCategoryStats.countFileTypesByPath(paths) != null) {
                        TrackEvents.INSTANCE.reportOperation(getCurrentPath(), "Share",
                                FileCategoryStats.countFileTypesByPath(paths).toString(), "1", "1", "3");
                    }
                    TrackEvents.INSTANCE.reportFileAction("share_file", "recent", String.valueOf(paths.size()), "", "");
                    break;
                }
                shareFiles(cloudFiles);
                TrackEvents.INSTANCE.reportFileAction("share_file", "recent", String.valueOf(cloudFiles.size()), "", "");
                break;
            case R.id.toolbar_item_shortcut:
                refreshList();
                if (isAdded()) {
                    ShortCutManager.INSTANCE.pinShortcut(requireContext(), (FileInfo) localFiles.get(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshList() {
        if (this.getEditModeHost() != null) {
            this.getEditModeHost().setEditMode(false);
        }

        if (this.getActivity() != null) {
            ((BaseActivity) this.getActivity()).setCustomActionModeView(false);
        }

        this.setBottomBarsVisible(false);
        this.setSelectMode(false);
    }

    /**
     * Back first leaves selection mode and is consumed; otherwise the parent decides.
     */
    @Override
    public boolean onBackPressedIntercepted() {
        if (this.editMode) {
            this.refreshList();
            return true;
        } else {
            return super.onBackPressedIntercepted();
        }
    }

    @Override
    protected void onCheckAccountFailed(int operation, @Nullable String message) {
        if (this.isAdded()) {
            ToastUtil.show(this.getContext(), R.string.account_check_failed_toast);
        } else {
            LogUtil.w("mirror LastFragment", "onLoginFailed is !add()");
        }

    }

    /**
     * After a sign-in, a cloud-card page reloads at once with the spinner shown.
     */
    @Override
    protected void onAccountChecked(@Nullable String accountUserId, @Nullable String errorCode) {
        if (this.isAdded()) {
            ToastUtil.show(ContextUtil.getContext(), R.string.account_login_success_toast);
        } else {
            LogUtil.w("mirror LastFragment", "onLogin Success is !add()");
        }

        if (this.mainViewModel.loadLastStorageCard().getStorageType() == StorageType.CLOUD_DISK) {
            this.showLoadingState();
            this.refreshCloud();
        }

    }

    @Override
    public synchronized void onAutoBackupResult(@NonNull String uid, int successNum, ArrayList<String> backupList) {
        super.onAutoBackupResult(uid, successNum, backupList);
        List dels = new ArrayList<>();
        List<String> deleteCloudList = (List) RemoteTaskUtil.INSTANCE.getHybridDeletingData().get("CLOUD");
        List<String> deleteLocalList = (List) RemoteTaskUtil.INSTANCE.getHybridDeletingData().get("LOCAL");
        if (deleteCloudList != null) {
            dels.addAll(deleteCloudList);
        }

        if (deleteLocalList != null) {
            dels.addAll(deleteLocalList);
        }

        List<LastFileInfoGroup> tempList = this.adapter.getGroups();
        if (tempList == null) {
            return;
        }

        Iterator<LastFileInfoGroup> groupIterator = tempList.iterator();
        while (groupIterator.hasNext()) {
            LastFileInfoGroup group = groupIterator.next();
            Iterator<FileInfoBucket> bucketIterator = group.getFileInfos().iterator();
            while (bucketIterator.hasNext()) {
                FileInfoBucket bucket = bucketIterator.next();
                Iterator<BaseFileInfo> infoIterator = bucket.getItems().iterator();
                while (infoIterator.hasNext()) {
                    if (dels.contains(infoIterator.next().getBaseId())) {
                        infoIterator.remove();
                    }
                }
                if (bucket.getItems().size() == 0) {
                    bucketIterator.remove();
                }
            }
            if (group.getFileCount() == 0) {
                groupIterator.remove();
            }
        }
        getHandlerForTraffic().post(new Runnable() {
            @Override
            public void run() {
                LastFragment.this.adapter.notifyDataSetChanged();
                LastFragment.this.refreshList();
            }
        });
    }

    /**
     * Only extracts when prepareUnzip set an archive path; otherwise only the parent handling
     * runs.
     */
    @Override
    public void onPathSelected(@NonNull String path) {
        super.onPathSelected(path);
        if (this.zipPath == null) {
            return;
        }
        this.fileOperator.unzipFile(this.zipPath, path);
    }

    /**
     * Gallery open animation: the target thumbnail's row is brought into view, 39 dp from the top
     * if it lies above the screen or mid-list if below, and 50 ms later its overlay is shown. The
     * child index is row plus header count minus first visible position; row 5 with 3 headers and
     * first visible 6 gives child 2.
     */
    @Override
    public void onImageTransitionStart(int position, @NonNull BaseFileInfo nowFile) {
        ImagePosition target = this.adapter.findImagePosition(nowFile);
        if (target == null) {
            return;
        }
        this.previewItem = target;
        if (target.getRowPosition() + this.listView.getHeaderViewsCount() < this.listView.getFirstVisiblePosition()) {
            this.listView.setSelectionFromTop(target.getRowPosition() + this.listView.getHeaderViewsCount(),
                    DataFormatUtils.dpToPx(ContextUtil.getContext(), 39.0F));
        } else if (target.getRowPosition() + this.listView.getHeaderViewsCount() > this.listView.getLastVisiblePosition()) {
            this.listView.setSelectionFromTop(target.getRowPosition() + this.listView.getHeaderViewsCount(),
                    this.listView.getHeight() / 2);
        }

        this.listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }

                int headCount = listView.getHeaderViewsCount();
                int firVisPos = listView.getFirstVisiblePosition();
                int select = target.getRowPosition() + headCount - firVisPos;
                View selectItem = listView.getChildAt(select);
                adapter.getItemHolder(target.getIndexInRow(), selectItem).overlay.setVisibility(View.VISIBLE);
            }
        }, 50L);
    }

    /**
     * Every operation ends selection mode. For operation 24, parent carries a status string:
     * "ZIP_FILE_IS_ENCRYPTED" gives the encrypted-archive toast, anything else the extract-started
     * toast.
     */
    @Override
    public void onOperationStart(int operation, @Nullable Collection<String> uris, @Nullable String parent,
            boolean isFromTaskCenter) {
        this.refreshList();
        if (operation == 24) {
            if ("ZIP_FILE_IS_ENCRYPTED".equals(parent)) {
                Toast.makeText(this.getActivity(), R.string.archive_encrypted_toast, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.getActivity(), R.string.extract_started_toast, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onFragmentPause() {
        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportPageDuration(this.getCurrentPath(), "", "T", "", "3", this.getElapsedTime());
        }

    }

    @Override
    public void onFragmentResume() {
        FeatureFlags.isTrackEnabled();
    }

    /**
     * Fills or empties the list. With groups and no reset, the adapter gets them and each group is
     * expanded or collapsed from its saved state, with new groups expanded and recorded. The saved
     * scroll values are loaded, the add footer replaces the others, and a pending selection is
     * applied. Otherwise the empty footer shows and the adapter is created or rebound, then
     * cleared.
     */
    public synchronized void setFileGroups(List<BaseFileInfoGroup> groups, boolean isReset) {
        this.fileGroups = groups;
        if (!isReset && groups != null && groups.size() > 0) {
            this.setActivityEditMode(true);
            this.adapter.setGroups(this.fileGroups);

            for (int i = 0; i < this.fileGroups.size(); ++i) {
                String key = this.fileGroups.get(i).getGroupName();
                Boolean expand = groupExpandStatus.get(key);
                // A key not yet stored means a group the user has not touched: it opens expanded
                // and that choice is remembered.
                if (groupExpandStatus.containsKey(key)) {
                    if (expand) {
                        this.listView.expandGroup(i);
                    } else {
                        this.listView.collapseGroup(i);
                    }

                    this.fileGroups.get(i).setExpand(expand);
                } else {
                    this.listView.expandGroup(i);
                    this.fileGroups.get(i).setExpand(true);
                    groupExpandStatus.put(key, Boolean.TRUE);
                }
            }

            this.firstPhotoPosition = this.prefs.getInt("first_photo_position", 0);
            this.firstPhotoMarginTop = this.prefs.getInt("first_photo_margin_top", 0);
            this.listView.removeFooterView(this.nonFileFooter);
            this.listView.removeFooterView(this.addFooter);
            this.listView.removeFooterView(this.uploadFooter);
            this.listView.removeFooterView(this.hideFooter);
            this.listView.addFooterView(this.addFooter);
            // The list is reset to the top after each fill.
            this.listView.setSelection(0);
            this.adapter.notifyDataSetChanged();
            applyPendingSelection(this.adapter);
        } else {
            this.setActivityEditMode(false);
            this.showNonFileFooter();
            if (this.adapter == null) {
                if (this.isActivityAlive()) {
                    this.adapter = new LastUpdateFileAdapter(this.getActivity(), this);
                    this.adapter.setCloudViewModel(this.cloudViewModel);
                }
            } else if (this.isActivityAlive()) {
                this.adapter.rebind(this.getActivity(), this);
            }

            if (this.adapter != null) {
                this.adapter.setGroups(null);
                this.listView.setAdapter(this.adapter);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends selection mode, and for bind source 11 toasts completion and reloads the current
     * storage.
     */
    @Override
    public void updateUI(int bindFrom, boolean bindResult, @Nullable Collection<? extends LcgFile> bindFiles) {
        this.refreshList();
        if (bindFrom == 11) {
            if (this.isAdded()) {
                ToastUtil.show(this.getContext(), R.string.cloud_operation_done_toast);
                refreshByStorageType(false, false);
            } else {
                LogUtil.w("mirror LastFragment", "updateUI is !isAdded");
            }
        }

    }

    /**
     * Shows the verification-code dialog; the arguments are not used. On pads it is centred, on
     * phones it sits at the bottom (gravity 80 is Gravity.BOTTOM).
     */
    public void showVerifyDialog(Object... params) {
        if (this.isDetached()) {
            return;
        }
        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportDialogShow(this.getCurrentPath(), null, null, null, "IDCheck");
        }

        DialogBuilderProxy builder = new DialogBuilderProxy(this.getActivity());
        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.device_verify_code_dialog, null);
        Dialog dialog = this.verifyDialog = builder.setView(customView).setTitle(R.string.device_verify_dialog_title)
                .setNegativeButton(R.string.cancel, (d, which) -> this.onVerifyCancel(d, which))
                .setPositiveButton(R.string.device_verify_confirm_button, (d, which) -> this.onVerifySure(d, which))
                .setCancelable(true).create();
        this.verifyCodeDialog = new VerifyCodeDialog(customView, dialog);
        this.verifyDialog.show();
        if (DeviceDisplayUtils.isPadDevice(this.getActivity())) {
            this.verifyDialog.getWindow().setGravity(Gravity.CENTER);
        } else {
            this.verifyDialog.getWindow().setGravity(80);
        }
    }

    @Override
    public void onResult(@NonNull Object result) {
    }

    /**
     * Opens the connect dialog unless one is already showing. needLogin switches the texts between
     * the sign-in and the verify variant and is passed to onDeviceConnect; the back key and
     * outside taps close it.
     */
    public void showDeviceConnectDialog(boolean needLogin) {
        if (this.isDetached()) {
            return;
        }
        if (this.deviceVerifyDialog != null && this.deviceVerifyDialog.isShowing()) {
            return;
        }
        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportDialogShow(this.getCurrentPath(), null, null, null, "Device_Connect");
        }

        DialogBuilderProxy builder = new DialogBuilderProxy(this.getActivity());
        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.device_connect_dialog, null);
        TextView messageTextView = (TextView) customView.findViewById(R.id.hint);
        AppCompatButton sureButton = (AppCompatButton) customView.findViewById(R.id.btnLogin);
        int titleResId;
        if (!needLogin) {
            messageTextView.setText(R.string.device_connect_message);
            sureButton.setText(R.string.device_connect_button);
            titleResId = R.string.device_connect_title;
        } else {
            messageTextView.setText(R.string.device_connect_login_message);
            sureButton.setText(R.string.device_connect_login_button);
            titleResId = R.string.device_connect_login_title;
        }

        this.deviceVerifyDialog = builder.setView(customView).setTitle(titleResId).setCancelable(true).create();
        this.deviceVerifyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.deviceVerifyDialog.setCanceledOnTouchOutside(true);
        sureButton.setOnClickListener(v -> this.onDeviceConnect(needLogin, v));
        this.deviceVerifyDialog.show();
        this.deviceVerifyDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * This callback only reports the compress-confirm tracking event.
     */
    @Override
    public void onCancel() {
        this.trackConfirmCompress();
    }

    /**
     * Shows the desktop-indexing dialog with the download address and a copy button that puts the
     * address on the clipboard.
     */
    public void showIndexOnCloudDialog() {
        if (this.isDetached()) {
            return;
        }
        if (!this.isAdded()) {
            return;
        }

        if (FeatureFlags.isTrackEnabled()) {
            TrackEvents.INSTANCE.reportDialogShow(this.getCurrentPath(), null, null, null, "Index_Oncloud");
        }

        DialogBuilderProxy builder = new DialogBuilderProxy(this.getActivity());
        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.index_on_cloud_dialog, null);
        Dialog indexOnCloudDialog = builder.setView(customView).setTitle(R.string.index_on_cloud_dialog_title).setCancelable(true).create();
        indexOnCloudDialog.setCanceledOnTouchOutside(true);
        TextView messageTextView = (TextView) customView.findViewById(R.id.download_addr);
        messageTextView.setText(ResourceFormatter.format(R.string.index_on_cloud_message, ResourceFormatter.getString(R.string.pc_app_download_url)));
        customView.findViewById(R.id.copy).setOnClickListener(LastFragment::copyDownloadUrl);
        indexOnCloudDialog.show();
        indexOnCloudDialog.getWindow().setGravity(Gravity.CENTER);
    }

    @Subscribe
    public void dealEventResult(EventBusTag result) {
        // Only the page on screen handles the events: another LastFragment may sit in the hidden fragment container.
        View page = getView();
        // It also does nothing without network, so a scan never starts a request that cannot
        // complete.
        if (page == null || ((View) page.getParent()).getVisibility() != View.VISIBLE
                || !Networks.isNetworkAvailable(ContextUtil.getContext())) {
            return;
        }

        // A phone scan looks up the session, and onQrInfoResult continues the flow.
        if (result.getTag().equals("phone_scan_result")) {
            this.scanResult = (String) result.getContent();
            TrackEvents.INSTANCE.reportScan("", "", "", "", "", "", "", "", "Scan_Android_QR",
                    DeviceDisplayUtils.isPadDevice(ContextUtil.getContext()) ? "pad" : "phone");
            this.remoteViewModel.getInfoBySession(this.scanResult == null ? "" : this.scanResult);
            this.setLoadingState(true);
        } else if (result.getTag().equals("pc_scan_result")) {
            this.scanResult = (String) result.getContent();
            // A PC scan logs in by QR right away when signed in; otherwise it is deferred with
            // pendingPcScan until login and verification finish.
            if (LsfWrapper.isLoggedIn()) {
                this.resetRemoteState();
                this.loginByQrCode(this.scanResult == null ? "" : this.scanResult);
            } else {
                this.pendingPcScan = true;
                if (PermissionHelper.isAccountSupported(ContextUtil.getContext())) {
                    this.requestPermissions(new String[]{"android.permission.GET_ACCOUNTS"}, false);
                } else {
                    this.cloudViewModel.checkAccountLoginDefault();
                }
            }
        } else if (!result.getTag().equals("bind_device_result") && !result.getTag().equals("bind_device_result_self")) {
            // An offline scan needs a signed-in, verified account: signed out shows the sign-in
            // page, unverified shows the verify page, otherwise the offline check starts.
            if (result.getTag().equals("phone_scan_offline_result")) {
                this.scanResult = (String) result.getContent();
                if (LsfWrapper.isLoggedIn()) {
                    if (this.needsDeviceVerify()) {
                        this.showLoginPage(1, null, null);
                    } else {
                        this.setLoadingState(true);
                        this.remoteViewModel.getOfflineInfoBySession(this.scanResult == null ? "" : this.scanResult);
                    }
                } else {
                    this.showLoginPage(0, null, null);
                }
            } else {
                result.getTag();
            }
        } else {
            // Bind results from any source just reload the current storage.
            this.refreshByStorageType(false, false);
        }
    }

    /**
     * Shows the survey in two steps: type 0 is the 0–10 rating row and type 1 is the feedback form
     * for a given score. It returns without showing when detached or unattached, when the upgrade
     * dialog shows, or for type 0 when the survey is already on screen; the connect dialog is
     * closed first. On pads the window gets a fixed width and a 30 dp vertical offset.
     */
    public void showNpsDialog(int dialogType, int score, String hint, String title) {
        if (this.isDetached()) {
            return;
        }
        if (!this.isAdded()) {
            return;
        }

        LogUtil.d("mirror LastFragment", "querySurvey showNpsDialog");
        if (this.deviceVerifyDialog != null && this.deviceVerifyDialog.isShowing()) {
            this.deviceVerifyDialog.dismiss();
        }

        if (this.isUpgradeDialogShowing()) {
            return;
        }

        if (this.npsDialog != null && this.npsDialog.isShowing() && dialogType == 0) {
            return;
        }

        MessageDialog.Builder builder = new MessageDialog.Builder(this.getActivity());
        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.nps_dialog, null);
        this.npsDialog = builder.setView(customView).create();
        this.npsDialog.setCanceledOnTouchOutside(false);
        View ratingLayout = (RelativeLayout) customView.findViewById(R.id.ll_nps_point);
        LinearLayout feedbackLayout = (LinearLayout) customView.findViewById(R.id.ll_nps_advice);
        TextView titleTextView = (TextView) customView.findViewById(com.lenovo.lsf.lenovoid.R.id.tv_title);
        // Visibility 0 and 8 are View.VISIBLE and View.GONE: only the section for the current step
        // shows.
        ratingLayout.setVisibility(dialogType == 0 ? 0 : 8);
        feedbackLayout.setVisibility(dialogType != 0 ? 0 : 8);
        EditText feedbackEditText = (EditText) customView.findViewById(R.id.et_advice);
        if (dialogType == 0) {
            TrackEvents.INSTANCE.reportNpsShow("", "", "", "", "", "", "", "", "", "NPS", "");
            if (!title.isEmpty()) {
                titleTextView.setText(title);
            }

            RecyclerView rv = (RecyclerView) customView.findViewById(R.id.rv_point);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv.setLayoutManager(layoutManager);
            rv.addItemDecoration(new HorizontalItemDecoration(this.getResources().getDimensionPixelOffset(R.dimen.nps_score_item_spacing),
                    this.getContext()));
            rv.setAdapter(new NpsScoreAdapter(this.getContext(), new ArrayList<>(Arrays.asList(
                    new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}))));
        } else {
            if (!hint.isEmpty()) {
                feedbackEditText.setHint(hint);
            }

            customView.findViewById(R.id.btn_advice).setOnClickListener(v -> this.submitNpsScore(feedbackEditText, score, v));
        }

        customView.findViewById(R.id.iv_close).setOnClickListener(v -> this.closeNps(v));
        this.npsDialog.setOnShowListener(dialog -> this.focusEditOnShow(feedbackLayout, feedbackEditText, dialog));
        this.npsDialog.show();
        this.npsDialog.getWindow().setGravity(Gravity.CENTER);
        if (DeviceDisplayUtils.isPadDevice(this.getActivity())) {
            WindowManager.LayoutParams lp = this.npsDialog.getWindow().getAttributes();
            lp.width = this.getResources().getDimensionPixelOffset(R.dimen.nps_dialog_pad_width);
            lp.y = DataFormatUtils.dpToPx(this.getContext(), 30.0F);
            this.npsDialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Fixed page tag used in tracking events and passed as the source of document previews.
     */
    @Override
    public String getCurrentPath() {
        return "Rencent";
    }

    /**
     * Operation 23 also reloads the current storage after the parent handling.
     */
    @Override
    public void onOperationCompleted(int operation, @Nullable Collection<? extends LcgFile> uris, boolean isFromTaskCenter) {
        super.onOperationCompleted(operation, uris, isFromTaskCenter);
        if (operation == 23) {
            refreshByStorageType(false, false);
        }

    }

    /**
     * Builds and shows the storage switch popup: All, phone and cloud are always listed, followed
     * by paired remote devices (all of them, or only online ones when AppGlobals.initialFlag is
     * set). Picking an entry saves it as the storage card, shows the spinner, forces a reload
     * (with a local query for All and phone), scrolls to the top and copies the name to the header
     * labels.
     */
    public void showStoragePopup(View anchor, TextView storageLabel, ImageView arrow) {
        if (!this.isAdded()) {
            LogUtil.w("mirror LastFragment", "showOverFlow is !add()");
            return;
        }
        final List entries = new ArrayList<>();
        entries.add(new StorageCard("", StorageType.ALL, null, 0, 0));
        entries.add(new StorageCard("", StorageType.EMMC, null, 0, 1));
        entries.add(new StorageCard("", StorageType.CLOUD_DISK, null, 0, 4));
        if (this.deviceEntry != null && this.deviceEntry.getStorages() != null && this.deviceEntry.getStorages().size() > 0) {
            for (StorageCard card : this.deviceEntry.getStorages()) {
                if (card.getStorageType() == StorageType.REMOTE_DEVICE
                        && (!AppGlobals.initialFlag || card.getDeviceInfo().getOnlineStatus())) {
                    entries.add(card);
                }
            }
        }

        ListView lv = new ListView(this.requireContext());
        lv.setDivider(null);
        lv.setSelector(new ColorDrawable(ResourceFormatter.getColor(android.R.color.transparent)));
        final PopupWindow popup = new PopupWindow(lv,
                ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.storagePopup = popup;
        lv.setAdapter(new BaseAdapter() {
            private void selectAllStorage(StorageCard card, PopupWindow window, TextView nameText, TextView label, View v) {
                mainViewModel.saveStorageCard(card);
                showLoadingState();
                refreshByStorageType(true, true);
                window.dismiss();
                listView.setSelectionFromTop(0, 0);
                storageNameText.setText(nameText.getText());
                if (label != null) {
                    label.setText(nameText.getText());
                }

                TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Switch_Recent_All");
            }

            private void selectAllStorage2(StorageCard card, PopupWindow window, TextView nameView, TextView label, View v) {
                mainViewModel.saveStorageCard(card);
                showLoadingState();
                refreshByStorageType(true, true);
                window.dismiss();
                listView.setSelectionFromTop(0, 0);
                storageNameText.setText(nameView.getText());
                if (label != null) {
                    label.setText(nameView.getText());
                }

                TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Switch_Recent_All");
            }

            private void selectLocal(StorageCard card, PopupWindow window, TextView nameView, TextView label, View view) {
                showLoadingState();
                mainViewModel.saveStorageCard(card);
                refreshByStorageType(true, true);
                window.dismiss();
                listView.setSelectionFromTop(0, 0);
                storageNameText.setText(nameView.getText());
                if (label != null) {
                    label.setText(nameView.getText());
                }

                TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Switch_Recent_Local");
            }

            private void selectCloud(StorageCard card, PopupWindow window, TextView tv, TextView label, View view) {
                showLoadingState();
                mainViewModel.saveStorageCard(card);
                refreshByStorageType(false, true);
                window.dismiss();
                listView.setSelectionFromTop(0, 0);
                storageNameText.setText(tv.getText());
                if (label != null) {
                    label.setText(tv.getText());
                }

                TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Switch_Recent_Cloud");
            }

            private void selectRemote(StorageCard card, PopupWindow window, TextView tv, TextView label, View view) {
                TrackEvents.INSTANCE.reportClick("", "", "", "", "", "", "Switch_Recent_Remote");
                showLoadingState();
                mainViewModel.saveStorageCard(card);
                refreshByStorageType(false, true);
                window.dismiss();
                listView.setSelectionFromTop(0, 0);
                storageNameText.setText(tv.getText());
                if (label != null) {
                    label.setText(tv.getText());
                }

            }

            @Override
            public int getCount() {
                return entries.size();
            }

            @Override
            public Object getItem(int position) {
                return entries.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                // Row 0 (All) uses its own layout, so getViewTypeCount returns 2.
                return position == 0 ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) ContextUtil.getContext().getSystemService("layout_inflater");
                    if (this.getItemViewType(position) == 0) {
                        convertView = inflater.inflate(R.layout.storage_popup_all_item, parent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.storage_popup_item, parent, false);
                    }
                }

                final TextView nameTv = (TextView) convertView.findViewById(R.id.last_name);
                final ImageView iconView = (ImageView) convertView.findViewById(R.id.last_icon);
                final ImageView pickView = (ImageView) convertView.findViewById(R.id.last_select);
                final StorageCard card = (StorageCard) entries.get(position);
                // The check mark shows on the entry matching the saved card; for remote devices
                // the device id must match as well.
                if (mainViewModel.loadLastStorageCard().getStorageType() == card.getStorageType()) {
                    if (card.getStorageType() != StorageType.REMOTE_DEVICE) {
                        pickView.setVisibility(View.VISIBLE);
                    } else if (mainViewModel.loadLastStorageCard().getDeviceInfo().getDeRegId()
                            .equals(card.getDeviceInfo().getDeRegId())) {
                        pickView.setVisibility(View.VISIBLE);
                    } else {
                        pickView.setVisibility(View.GONE);
                    }
                } else {
                    pickView.setVisibility(View.GONE);
                }

                Context context = parent.getContext();
                switch (card.getStorageType()) {
                    case ALL:
                        if (isAdded()) {
                            convertView.setOnClickListener(vv -> selectAllStorage(card, popup, nameTv, storageLabel, vv));
                        }

                        nameTv.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.tab_category_all));
                        iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_all_icon));
                        // This later listener replaces the one set a few lines up, so a tap on All
                        // runs selectAllStorage2.
                        convertView.setOnClickListener(vv -> selectAllStorage2(card, popup, nameTv, storageLabel, vv));
                        nameTv.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.tab_category_all));
                        iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_all_icon));
                        break;
                    case EMMC:
                        nameTv.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.phone_storage));
                        if (DeviceInfoUtils.isPadDevice(context)) {
                            iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_pad_icon));
                        } else {
                            iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_phone_icon));
                        }

                        convertView.setOnClickListener(vv -> selectLocal(card, popup, nameTv, storageLabel, vv));
                        break;
                    case CLOUD_DISK:
                        convertView.setOnClickListener(vv -> selectCloud(card, popup, nameTv, storageLabel, vv));
                        nameTv.setText(ResourceFormatter.getString(com.syteza.filemanager.R.string.cloud_disk));
                        iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_cloud_icon));
                        break;
                    case REMOTE_DEVICE:
                        DeviceInfo deviceInfo = card.getDeviceInfo();
                        nameTv.setText(deviceInfo.getDeviceName());
                        convertView.setOnClickListener(vv -> selectRemote(card, popup, nameTv, storageLabel, vv));
                        // The icon comes from the device-type code; code 36 also replaces the
                        // device name with a fixed label, and unknown codes use the pad icon.
                        int deviceType = deviceInfo.getDeviceType();
                        switch (deviceType) {
                            case 1:
                                iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_remote_device_type1_icon));
                                break;
                            case 25:
                            case 31:
                                iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_phone_icon));
                                break;
                            case 36:
                                nameTv.setText(ResourceFormatter.getString(R.string.storage_menu_device_type36_name));
                                iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_remote_device_type36_icon));
                                break;
                            default:
                                iconView.setImageDrawable(ResourceFormatter.getDrawable(R.drawable.storage_menu_pad_icon));
                                break;
                        }
                        break;
                    default:
                        break;
                }

                return convertView;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        });
        // The list is measured with unbounded specs before sizing the window, which then wraps its
        // content.
        lv.measure(View.MeasureSpec.makeMeasureSpec(10000, 0), View.MeasureSpec.makeMeasureSpec(10000, 0));
        lv.setPadding(ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_padding_horizontal),
                ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_padding_top),
                ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_padding_horizontal),
                ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_padding_bottom));
        popup.setHeight(-2);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setOverlapAnchor(true);
        popup.setElevation(ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_elevation));
        popup.setBackgroundDrawable(ResourcesCompat.getDrawable(ContextUtil.getContext().getResources(), R.drawable.storage_popup_background, null));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                storagePopup = null;
            }
        });
        if (popup.isShowing()) {
            popup.dismiss();
            if (arrow != null) {
                arrow.setImageResource(R.drawable.storage_switcher_arrow_collapsed);
            }
        } else {
            popup.showAsDropDown(anchor, 0, ContextUtil.getContext().getResources().getDimensionPixelOffset(R.dimen.storage_popup_vertical_offset));
            this.storageIcon.setImageResource(R.drawable.storage_switcher_arrow_expanded);
            if (arrow != null) {
                arrow.setImageResource(R.drawable.storage_switcher_arrow_expanded);
            }
        }

        // Final dismiss listener: both arrows return to the collapsed icon.
        popup.setOnDismissListener(() -> resetStorageIcon(arrow));
    }

    @Override
    @Nullable
    public ImagePreviewTransitionDelegate.ImageTransition getTransitionInfo(int position, @NonNull BaseFileInfo info) {
        if (this.previewItem == null) {
            return null;
        }
        int headCount = this.listView.getHeaderViewsCount();
        int firVisPos = this.listView.getFirstVisiblePosition();
        int pos = this.previewItem.getRowPosition() + headCount - firVisPos;
        View selectItem = this.listView.getChildAt(pos);
        LastUpdateFileAdapter.ImageItemHolder fileHolder = this.adapter.getItemHolder(this.previewItem.getIndexInRow(),
                selectItem);
        int[] location = new int[2];
        fileHolder.thumbnail.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int width = fileHolder.thumbnail.getWidth();
        int height = fileHolder.thumbnail.getHeight();
        return new ImagePreviewTransitionDelegate.ImageTransition(x, y, width, height);
    }

    public IStorage.Name getLatestStorageName() {
        return IStorage.Name.LATEST;
    }

    /**
     * Delegates to the view model's openRemotely; true means the file was handled there and the
     * click path skips openFile.
     */
    protected boolean shouldHandleLocally(FileInfo file) {
        return this.storageViewModel.openRemotely(file);
    }

    /**
     * Updates the banner's AI search and privacy entries, for example after returning from
     * settings.
     */
    public void refreshBanner() {
        if (this.bannerEntry != null) {
            this.bannerEntry.updateAiSearchVisibility();
            this.bannerEntry.updatePrivacyVisibility();
        }

    }

    @Override
    public void onOperationItemChecked(int position, @NonNull BaseFileInfo info) {
        this.adapter.findImagePosition(info);
    }

    /**
     * Type 1 returns the selected local paths, type 2 the selected cloud file objects, and any
     * other type null.
     */
    @Override
    @Nullable
    public List<Object> getSelectedItems(int filterType) {
        List<BaseFileInfo> inputInfos = this.adapter.getSelectedFiles();
        if (filterType == 1) {
            List<Object> newList = new ArrayList<>();
            for (BaseFileInfo info : inputInfos) {
                if (info.getDeviceType() == DeviceType.LOCAL) {
                    newList.add(((FileInfo) info.getFile()).filePath);
                }
            }

            return newList;
        }
        if (filterType == 2) {
            List<Object> newList = new ArrayList<>();
            for (BaseFileInfo info : inputInfos) {
                if (info.getDeviceType() == DeviceType.CLOUD) {
                    newList.add(info.getFile());
                }
            }

            return newList;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.gestureClient = LenovoOneManager.instance().service(GestureServiceClient.class);
        this.fileOperator = new FileOperations(this, this.storage.getStorageName());
        this.resultDelegate = new OpFragmentResultDelegate(this.fileOperator, result -> this.onOperationResult(result));
        if (!AppGlobals.initialFlag && !AppMode.isRestricted() && Networks.isNetworkAvailable(this.getActivity())
                && LsfWrapper.isLoggedIn()) {
            this.remoteViewModel.checkDeviceVerifyStatus();
        }
        this.refreshByStorageType(true, false);
        this.firstResume = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info("mirror LastFragment", "onActivityResult :: resultCode: " + resultCode);

        if (requestCode == 132) {
            AppLogger.debug("mirror LastFragment", "onActivityResult upload result");
            if (resultCode == Activity.RESULT_OK) {
                this.refreshList();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getActivity() != null) {
            this.storage = StorageFactory.createStorage(this.getActivity(), IStorage.Name.LATEST);
            this.prefs = this.getActivity().getSharedPreferences("Perference.Setting", 0);
        }

        IntentFilter filter = new IntentFilter("RENAME_FILE_NAME_FROM_OTHER_PAGE");
        if (this.requireContext() != null) {
            this.requireContext().registerReceiver(this.renameReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            LogUtil.w("mirror LastFragment", " requireContext().registerReceiver(broadcastReceiver, filter) !added()");
        }

        if (savedInstanceState != null) {
            this.restoredSelectPaths = savedInstanceState.getStringArrayList("LAST_ITEM_SELECT_FILEPATH");
            this.restoreSelectMode = savedInstanceState.getBoolean("LAST_ITEM_SELECT_MODE");
            this.restoreSelectAll = savedInstanceState.getBoolean("LAST_SELECT_ALL");
            // The saved map replaces the static one for every instance of this page.
            groupExpandStatus = (HashMap<String, Boolean>) savedInstanceState.getSerializable("LAST_EXPAND_STATUS");
        }

        Looper.myQueue().addIdleHandler(() -> runIdleTask());
    }

    @Override
    @SuppressLint({"ResourceAsColor", "RestrictedApi", "UseCompatLoadingForDrawables"})
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.syteza.filemanager.R.layout.fragment_last, container, false);
        this.setHomeAsUpEnabled(false);
        this.initView(view);
        this.initViewModels();
        this.setHasOptionsMenu(true);
        this.getHandlerForTraffic().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LastFragment.this.isActivityAlive()) {
                    LastFragment.this.markDisplayed();
                }

            }
        }, 5000L);
        return view;
    }

    /**
     * Stops the survey countdown, clears the login and upload deferrals, unbinds the mirror
     * controller, unregisters the receiver, shuts down the adapter's executor and closes an open
     * storage popup; each clean-up failure is printed and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.countdownDisposable != null) {
            this.countdownDisposable.dispose();
        }

        loginPending = false;
        this.pendingUpload = false;
        if (this.mirrorController != null) {
            try {
                this.mirrorController.disconnectReadyForRemoteFiles();
                this.mirrorController.removeListener(this.transferListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Context context = this.requireContext();
            if (context != null) {
                context.unregisterReceiver(this.renameReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.adapter != null) {
            this.adapter.shutdownExecutor();
        }

        if (this.storagePopup != null && this.storagePopup.isShowing()) {
            this.storagePopup.dismiss();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEvent(ProgressEvent event) {
        if (this.listView != null && this.adapter != null) {
            super.onEvent(event);
            this.adapter.updateTransferProgress(event.getUuid(), event.getRegId(), (double) event.getProgress());
            this.scheduleNotify();
            if (event.getHolderType() == MessageCenter.HolderType.REMOTE) {
                if (event.getTaskType() == TaskHolder.TaskType.BACK) {
                    if (event.isFinish() && this.findRemoteFileByUuid(event) != null) {
                        if (this.isAdded()) {
                            ToastUtil.show(ContextUtil.getContext(), ResourceFormatter.format(R.string.remote_file_backed_up_toast,
                                    TextFormatUtils.ellipsizeMiddle(this.findRemoteFileByUuid(event).getName(), 20)));
                        } else {
                            LogUtil.w("mirror LastFragment", "onEvent is !added()");
                        }
                    }
                } else if (event.isFinish()) {
                    RemoteDeviceFileListModel fileInfo = this.findRemoteFileByUuid(event);
                    if (fileInfo != null) {
                        if (this.isAdded()) {
                            ToastUtil.show(ContextUtil.getContext(), ResourceFormatter.format(R.string.remote_file_sent_toast,
                                    TextFormatUtils.ellipsizeMiddle(fileInfo.getName(), 20)));
                        } else {
                            LogUtil.w("mirror LastFragment", "onEvent is !added()1");
                        }

                        String path = RemoteTaskUtil.INSTANCE.getLocalPath(fileInfo.getDeRegId(),
                                fileInfo.getLocalfileid(), fileInfo.getName(), fileInfo.getSize(),
                                fileInfo.getModifyTime());
                        if (isRealVisible() && !TextUtils.isEmpty(path) && !this.containsLocalFileId(fileInfo)
                                && this.isActivityAlive()) {
                            this.getHandlerForTraffic().post(() -> this.openFileLater(path));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        switch (this.getSelectionType()) {
            case 101:
                if (this.resultDelegate != null) {
                    this.resultDelegate.onFragmentResult(requestKey, bundle);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_search:
                NSimpleActivity.Companion.startSearch(this.getActivity(), "1", "Rencent", "main");
                if (FeatureFlags.isTrackEnabled()) {
                    TrackEvents.INSTANCE.reportOperation("Rencent", "Search", "", "", "", "1");
                }
                break;
            case R.id.menu_item_view_mode:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.gestureClient != null) {
            this.gestureClient.removeListener(this.gestureListener);
        }

    }

    @Override
    public void onPermissionResult(@NonNull String[] permissions, @NonNull Boolean[] grantResults) {
        boolean hasAccountPermission = false;
        for (String permission : permissions) {
            if ("android.permission.GET_ACCOUNTS".equals(permission)) {
                hasAccountPermission = true;
                break;
            }
        }

        if (hasAccountPermission) {
            for (Boolean grantResult : grantResults) {
                if (!grantResult) {
                    return;
                }
            }

            AppLogger.debug("mirror LastFragment", " GET_ACCOUNTS permission granted");
            this.storageViewModel.checkAccountLoginDefault();
        }

        boolean hasNotificationPermission = false;
        for (String permission : permissions) {
            if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
                hasNotificationPermission = true;
                break;
            }
        }

        if (hasNotificationPermission) {
            for (Boolean grantResult : grantResults) {
                if (!grantResult) {
                    return;
                }
            }

            AppLogger.debug("mirror LastFragment", " POST_NOTIFICATIONS permission granted");
            this.remoteViewModel.queryDeviceList();
        }

        super.onPermissionResult(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingAccountLogin) {
            if (!LsfWrapper.isLoggedIn()) {
                TrackEvents.INSTANCE.reportScanResult("", "", "", "", "", "", "", "", "scan_offline_result", "", "",
                        "", "F|cancel_login|cancel_login");
            }

            pendingAccountLogin = false;
        }

        ((MainActivity) this.getActivity()).setRecentVisible(true);
        if (this.gestureClient != null) {
            this.gestureClient.addListener(this.gestureListener);
        }

        try {
            if (this.mirrorController.readyForSupportDrag() && !this.mirrorController.isBindReadyForRemoteFiles()) {
                this.mirrorController.connectReadyForRemoteFiles();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (!AppMode.isRestricted() && !DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
            this.mainViewModel.updateDeviceEntries();
        }

        this.mainViewModel.onPageResume();
        if (!AppGlobals.initialFlag) {
            MirrorPushHelper.requestStatus();
        }

        if (this.listView != null && !this.listView.isInEditMode() && this.needSpecifyUpdate) {
            LogUtil.d("mirror LastFragment", "needSpecifyUpdateWhenResume");
            this.needSpecifyUpdate = false;
            if (this.storageViewModel != null) {
                this.refreshByStorageType(true, false);
            }
        }

        this.refreshBanner();
        if (LsfWrapper.isLoggedIn()) {
            if (!this.mainViewModel.getLastAccount().equals("")
                    && !LsfWrapper.getCachedUsername().equals(this.mainViewModel.getLastAccount())) {
                this.refreshByStorageType(true, true);
            }

            this.mainViewModel.setLastAccount(LsfWrapper.getCachedUsername());
        }

        this.remoteViewModel.queryDeviceList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.editMode) {
            outState.putStringArrayList("LAST_ITEM_SELECT_FILEPATH", this.adapter.getSelectedIds());
            outState.putBoolean("LAST_ITEM_SELECT_MODE", this.editMode);
            outState.putBoolean("LAST_SELECT_ALL", this.selectAll);
        }

        outState.putSerializable("LAST_EXPAND_STATUS", (HashMap<String, Boolean>) groupExpandStatus);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected void openDocumentFile(@NonNull LcgFile file, @Nullable String source, boolean openWithoutPicker) {
        Bundle args = new Bundle();
        args.putString("SOURCE", this.getCurrentPath());
        args.putParcelable("DOC", file);
        this.openDocPreview(args);
    }

    @Subscribe
    public void pasteCompleteRefresh(EventBusTag event) {
        this.refreshList();
        if ("paste_complete_refresh_data".equals(event.getTag())) {
            this.refreshByStorageType(true, true);
        }

    }

    @Override
    public void onZipEvent(@Nullable Object event) {
    }

    /**
     * A group's check box toggled the selection of its items: the title and the tool bar follow.
     */
    void onGroupCheckClick(View view, int position, boolean checked) {
        this.onCheckNumberChanged();
    }

    @Override
    public void showZipDialog(@NonNull Fragment fragment, @NonNull List<? extends FileInfo> fileList) {
        List<String> sourceList = new ArrayList<>();
        List fileInfoList = new ArrayList<>();
        for (FileInfo info : fileList) {
            sourceList.add(info.filePath);
            DocumentFile documentFile = info.documentFile;
            if (documentFile != null) {
                fileInfoList.add(documentFile);
            }
        }

        ZipDialogFragment.newInstance(sourceList, fileInfoList).show(fragment.getChildFragmentManager(), "zip");
    }

    @Override
    public void onImageTransitionEnd(int position, @NonNull BaseFileInfo info) {
        if (this.previewItem == null) {
            return;
        }
        int headCount = this.listView.getHeaderViewsCount();
        int firVisPos = this.listView.getFirstVisiblePosition();
        int pos = this.previewItem.getRowPosition() + headCount - firVisPos;
        View selectItem = this.listView.getChildAt(pos);
        this.adapter.getItemHolder(this.previewItem.getIndexInRow(), selectItem).overlay.setVisibility(View.GONE);
        this.previewItem = null;
    }

    /**
     * Without a recorded touch this is false; otherwise a touch from input device id 0 or lower
     * counts as a one-touch event.
     */
    public boolean isLenovoOneTouchEvent() {
        if (this.lastTouchEvent == null) {
            return false;
        }
        int deviceId = this.lastTouchEvent.getDeviceId();
        AppLogger.info("mirror LastFragment", "isLenovoOneTouch: deviceId=" + deviceId);
        return deviceId <= 0;
    }

    @Override
    public void onOperationEnd(int operation, @Nullable Collection<String> uris, boolean isDestDoc) {
        this.refreshList();
        if (operation == 14 || operation == 23 || operation == 22 || operation == 11) {
            this.refreshByStorageType(true, false);
        }

        if (operation == 11) {
            if (this.isAdded()) {
                ToastUtil.show(this.getContext(), R.string.cloud_operation_done_toast);
            } else {
                LogUtil.w("mirror LastFragment", "onExComplete is !Added()");
            }
        }

    }

    @Override
    public void collectSelectedPaths(List<? extends FileInfo> fileList, List<? extends LcgFile> cloudList,
            List<RemoteFileTaskInfo> remoteDownList, int operationType) {
        super.collectSelectedPaths(fileList, cloudList, remoteDownList, operationType);
        switch (operationType) {
            case 101:
                Log.d("mirror LastFragment", "notifyUiWithDelState:lock " + this.collectDeleteIds().toString());
                if (this.adapter != null) {
                    this.adapter.setSelectedIds(this.collectDeleteIds(), true);
                }
                break;
            case 102:
                if (this.adapter != null) {
                    this.adapter.removeItems(this.getMovePaths());
                }

                Log.d("mirror LastFragment", "notifyUiWithDelState: remove" + this.getMovePaths().toString());
                break;
            case 103:
                Log.d("mirror LastFragment", "notifyUiWithDelState:unlock " + this.collectDeleteIds().toString());
                if (this.adapter != null) {
                    this.adapter.setSelectedIds(this.collectDeleteIds(), true);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Without a recorded touch this is false; otherwise the mirror controller decides from the
     * event.
     */
    public boolean isSendFileEvent() {
        if (this.lastTouchEvent == null) {
            return false;
        }
        return this.mirrorController.isReadyForTouch(this.lastTouchEvent);
    }

    /**
     * Survey rating row of 11 scores "0" to "10"; tapping one highlights it and, 200 ms later,
     * replaces the dialog with the feedback step.
     */
    class NpsScoreAdapter extends RecyclerView.Adapter<NpsScoreAdapter.ScoreViewHolder> {
        private View itemView;
        private String selectedScore;
        private final Context context;
        private final List<String> scores;

        public NpsScoreAdapter(Context context, List<String> scores) {
            this.context = context;
            this.scores = scores;
        }

        /**
         * The hint band comes from the score: 0–6 low, 7–8 mid, 9–10 high; for example 7 gives the
         * mid hint.
         */
        private void showNpsFollowUp() {
            if (LastFragment.this.npsDialog != null && LastFragment.this.npsDialog.isShowing()) {
                LastFragment.this.npsDialog.dismiss();
            }

            int scoreNum = Integer.valueOf(this.selectedScore);
            String hint;
            if (scoreNum <= 6) {
                hint = ResourceFormatter.getString(R.string.nps_low_score_hint);
            } else if (scoreNum <= 8) {
                hint = ResourceFormatter.getString(R.string.nps_mid_score_hint);
            } else {
                hint = ResourceFormatter.getString(R.string.nps_high_score_hint);
            }

            LastFragment.this.showNpsDialog(1, Integer.valueOf(this.selectedScore), hint, "");
        }

        /**
         * The full redraw moves the highlight to the new score; the delay lets the user see it
         * before the dialog changes.
         */
        private void onScoreClick(int position, ScoreViewHolder holder, View view) {
            this.selectedScore = this.scores.get(position);
            this.notifyDataSetChanged();
            holder.scoreText.postDelayed(() -> this.showNpsFollowUp(), 200L);
        }

        @Override
        public int getItemCount() {
            return this.scores.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ScoreViewHolder holder, int position) {
            holder.scoreText.setText(this.scores.get(position));
            holder.scoreText.setSelected(this.selectedScore != null && this.selectedScore.equals(this.scores.get(position)));
            holder.scoreText.setOnClickListener(v -> this.onScoreClick(position, holder, v));
        }

        @Override
        @NonNull
        public ScoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            this.itemView = LayoutInflater.from(this.context).inflate(R.layout.nps_score_item, parent, false);
            return new ScoreViewHolder(this.itemView);
        }

        class ScoreViewHolder extends RecyclerView.ViewHolder {
            TextView scoreText;

            public ScoreViewHolder(@NonNull View itemView) {
                super(itemView);
                this.scoreText = (TextView) itemView.findViewById(R.id.tv_point);
            }
        }
    }

    /**
     * Holds the views of the device-login page layout for showLoginPage.
     */
    class DialogViews {
        TextView titleText;
        TextView subtitleText;
        LinearLayout extraLayout;
        TextView detailText;
        TextView detailText2;
        LinearLayout actionLayout;
        RelativeLayout firstButton;
        RelativeLayout secondButton;

        public DialogViews(View rootView) {
            this.titleText = (TextView) rootView.findViewById(R.id.tv_desc);
            this.subtitleText = (TextView) rootView.findViewById(R.id.tv_devices);
            this.extraLayout = (LinearLayout) rootView.findViewById(R.id.ll_account);
            this.detailText = (TextView) rootView.findViewById(R.id.tv_account1);
            this.detailText2 = (TextView) rootView.findViewById(R.id.tv_account2);
            this.actionLayout = (LinearLayout) rootView.findViewById(R.id.ll_permission);
            this.firstButton = (RelativeLayout) rootView.findViewById(R.id.rl_notify);
            this.secondButton = (RelativeLayout) rootView.findViewById(R.id.rl_background);
        }
    }

    /**
     * Controller for the code dialog: it starts a 60-second resend countdown with 1-second ticks,
     * fills in the masked account from a background thread, focuses the field and shows the
     * keyboard 100 ms after the dialog appears, and lets the countdown text request a new code.
     */
    class VerifyCodeDialog {
        private final Runnable resetFocusTask;
        TextView countdownText;
        TextView hintText;
        EditText codeInput;

        VerifyCodeDialog(View parentView, Dialog dialog) {
            this.resetFocusTask = () -> this.showKeyboardForCode();
            this.countdownText = (TextView) parentView.findViewById(R.id.regain_verifycode_text);
            this.hintText = (TextView) parentView.findViewById(R.id.verify_code_sent_to);
            this.codeInput = (EditText) parentView.findViewById(R.id.et_code);
            ThreadUtils.runOnBackground(() -> this.loadPhoneNumber());
            CountDownButtonTimer timer = new CountDownButtonTimer(this.countdownText, 60000L, 1000L);
            timer.start();
            dialog.setOnShowListener(d -> this.onDialogShow(d));
            this.countdownText.setOnClickListener(v -> this.onResendClick(timer, v));
        }

        private void showMaskedPhone(String phone) {
            this.hintText.setText(ResourceFormatter.format(R.string.verify_code_sent_to_phone, phone));
        }

        /**
         * The account is masked off the UI thread and posted back to the hint text.
         */
        private void loadPhoneNumber() {
            String maskedPhone = DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername());
            AppGlobals.runOnUiThread(() -> this.showMaskedPhone(maskedPhone));
        }

        private void onDialogShow(DialogInterface dialog) {
            if (this.codeInput != null) {
                this.codeInput.setFocusable(true);
                this.codeInput.setFocusableInTouchMode(true);
                this.codeInput.requestFocus();
                LastFragment.this.getHandlerForTraffic().postDelayed(this.resetFocusTask, 100L);
            }

        }

        /**
         * Resending requests a new type-1 code and restarts the countdown.
         */
        private void onResendClick(CountDownButtonTimer timer, View v) {
            LastFragment.this.remoteViewModel.getVerifyCode(1);
            timer.start();
        }

        /**
         * Finds the field through the current verify dialog; failures are printed and ignored.
         */
        private void showKeyboardForCode() {
            try {
                EditText codeEdit = (EditText) LastFragment.this.verifyDialog.findViewById(R.id.et_code);
                ((InputMethodManager) ContextUtil.getContext().getSystemService("input_method")).showSoftInput(codeEdit, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Called after a failed check: the field is cleared and refocused, and the keyboard is
         * shown again after 100 ms.
         */
        public void resetInput() {
            this.codeInput.setText("");
            this.codeInput.requestFocus();
            LastFragment.this.getHandlerForTraffic().postDelayed(this.resetFocusTask, 100L);
        }
    }
}
