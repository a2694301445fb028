/*
 * Shows one cloud photo in a pager, with actions to download it to local storage or delete it from
 * the cloud. readArguments takes the file from the intent or saved state and puts it in files,
 * which the action bar, the pager and the toolbar actions then read through currentIndex. Download
 * runs FilesRestorePreTask on a computation thread and passes its sync data to startRestore, while
 * delete runs the disk's batch delete on an I/O thread and closes the screen on success. Both
 * streams are held in disposables, which onDestroy disposes. Some download errors open a space
 * dialog, whose buttons route through DialogEvent anchors to a member-center page or a download
 * retry.
 */
package com.syteza.filemanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.lenovo.leos.cloud.lcp.task.filetasks.FilesRestorePreTask;
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;
import com.syteza.filemanager.common.DialogEvent;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.SettingUtils;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.utils.TrackEvents;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.dialog.CompatDialog;

import v6.OperationResult;

import zui.app.ActionDialog;
import zui.app.MessageDialog;
import zui.app.ProgressDialogX;

public class CloudPhotoViewActivity extends PhotoViewActivity {
    private static final String TAG = "CloudPhotoViewActivity";
    // extra and args
    protected static final String KEY_EXTRA = "KEY_EXTRA";
    protected static final String KEY_PHOTO_CLOUD = "com.syteza.filemanager.photoview.cloud";

    /**
     * Tracking key read from KEY_EXTRA; saved state fills it only when the intent does not carry
     * it.
     */
    protected String extraKey;
    /**
     * The photo being shown; onSaveInstanceState stores it so a recreated activity can restore it.
     */
    private LcgFile currentFile;
    /**
     * Holds at most the single current file; initActionBar and the pager index into it, so an
     * entry must exist at currentIndex.
     */
    protected List<LcgFile> files = new ArrayList<>();

    /**
     * Built in readArguments; only the delete path shows it, but both the delete and the download
     * paths dismiss it.
     */
    protected ProgressDialogX progressDialog;

    protected CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest download stream; it is also added to disposables, which takes care of disposing it.
     */
    protected Disposable loadDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void initActionBar() {
        actionBarView = (ViewGroup) findViewById(R.id.actionbar_view);

        int statusBarHeight = DeviceDisplayUtils.getStatusBarHeight(this);
        AppLogger.debug(TAG, "initActionbar :: statusBarHeight = " + statusBarHeight);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBarView.getLayoutParams();
        // The bar grows by the status bar height and takes that height as top padding, so its
        // content sits below the status bar while its background reaches under it.
        params.height += statusBarHeight;
        actionBarView.setPadding(actionBarView.getPaddingLeft(), statusBarHeight, actionBarView.getPaddingRight(), actionBarView.getPaddingBottom());
        actionBarView.setLayoutParams(params);
        actionBarView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                AppLogger.debug(TAG, "WindowInsets Top " + insets.getSystemWindowInsetTop());
                int statusBarHeight = (int) insets.getSystemWindowInsetTop();
                AppLogger.debug(TAG, "initActionbar :: statusBarHeight = " + statusBarHeight);
                // Zeroes the top inset so the padding already added is not applied a second time;
                // the right side uses the stable inset.
                return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0,
                        insets.getStableInsetRight(), insets.getSystemWindowInsetBottom());
            }
        });

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(this::onBackClicked);

        titleView = (TextView) findViewById(R.id.action_bar_title);

        // Needs files to hold an entry at currentIndex, so readArguments must already have run.
        LcgFile fsCloudFile = files.get(currentIndex);
        titleView.setText(fsCloudFile.getFileName());

    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        // Built here so that it exists before any toolbar action can show or dismiss it.
        initProgressDialog();

        // The intent takes priority; saved state is read only when the intent lacks the value.
        currentFile = getIntent().getParcelableExtra(KEY_PHOTO_CLOUD);
        if (savedInstanceState != null && currentFile == null) {
            currentFile = savedInstanceState.getParcelable(KEY_PHOTO_CLOUD);
        }

        extraKey = getIntent().getStringExtra(KEY_EXTRA);
        if (savedInstanceState != null && extraKey == null) {
            extraKey = savedInstanceState.getString(KEY_EXTRA);
        }

        if (currentFile != null) {
            Collections.addAll(files, currentFile);
        }

        // Logs the file path, or an empty string when no file was passed.
        TrackEvents.INSTANCE.logSeven(extraKey, "Show_Photo", currentFile != null ?
                currentFile.getPath() : "", "", "", "", null);
    }

    @Override
    public void initBottomToolbar() {
        bottomToolbarView = findViewById(R.id.bottom_toolbar);

        final View.OnClickListener clickListener = this::onOptionClicked;

        // Both buttons share onOptionClicked, which dispatches on the clicked view's id.
        int[] buttonIds = new int[]{R.id.photo_view_download,
                R.id.photo_view_delete};
        for (int buttonId : buttonIds) {
            findViewById(buttonId).setOnClickListener(clickListener);
        }

    }

    @Override
    public void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                LcgFile fsCloudFile = files.get(currentIndex);
                titleView.setText(fsCloudFile.getFileName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pagerAdapter = new PhotoPagerAdapter(this, files);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void showUi() {
        super.showUi();
    }

    private void initProgressDialog() {
        ProgressDialogX dialog = new ProgressDialogX(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.create();
        progressDialog = dialog;
    }

    // event listener
    private void onBackClicked(View v) {
        onBackPressed();
    }

    // event listener
    private void onOptionClicked(View v) {
        switch (v.getId()) {
            case R.id.photo_view_download:
                // A network type of -1 is treated as offline: a toast is shown and nothing else
                // runs.
                if (currentNetworkEnv() == -1) {
                    ToastUtils.showToast(this, R.string.message_offline);
                    break;
                }
                // With the single file this activity holds, the method logged is "single".
                String method = (files.size() > 1) ? "multi" : "single";
                TrackEvents.INSTANCE.reportDownloadFile(method, "detail", "");
                showDownloadDialog(files, currentNetworkEnv());
                break;
            case R.id.photo_view_delete:
                if (currentNetworkEnv() == -1) {
                    ToastUtils.showToast(this, R.string.message_offline);
                    break;
                }
                confirmDelete(files);
                break;
        }
    }

    /**
     * A netType of 1 downloads at once; 0 sums the file sizes and may warn first; any other value
     * does nothing. Two files of 3 and 5 bytes give a totalSize of 8, which SettingUtils compares
     * against its own limit.
     */
    protected void showDownloadDialog(final List<LcgFile> files, final int netType) {
        if (netType == 1) {
            downloadFiles(files, netType);
            return;
        }

        if (netType == 0) {
            // Fills the continue button's label.
            String ad = getString(R.string.lps_share);

            long totalSize = 0;
            for (LcgFile file : files) {
                totalSize += file.getSize();
            }

            // An AtomicBoolean lets the listener lambdas share and change one flag, since captured
            // locals must be effectively final.
            final AtomicBoolean dontRemind = new AtomicBoolean(false);
            // The warning appears only when SettingUtils decides the total byte size is large
            // enough.
            if (SettingUtils.needShowTrafficLimitTip(getApplicationContext(), totalSize)) {
                String dis = DataFormatUtils.formatFileSize(getApplicationContext(),
                        totalSize, 1);
                String mes = getString(R.string.tips_network_limit, dis);

                CompatDialog compatDialog = new CompatDialog.CompatDialogBuilder(this)
                        .setMessage(mes)
                        .setTitle2(getString(R.string.attention_title))
                        .setCheckMessage(R.string.notice_no_longer, dontRemind.get())
                        .setPositiveButton(getString(R.string.btn_continue, ad),
                                (dialog1, which) -> onRemindContinue(dontRemind, files, netType, dialog1, which))
                        .setNegativeButton(android.R.string.cancel,
                                (dialog12, which) -> onRemindCancel(dialog12, which))
                        .create();
                Dialog dialog = compatDialog;

                if (DeviceInfoUtils.isPadByResource(this)) {
                    ((MessageDialog) dialog).setOnCheckedChangeListener((buttonView, checked) -> onMessageCheckChanged(dontRemind, dialog, buttonView, checked));
                } else {
                    compatDialog.setOnCheckedChangeListener((view, checked) -> onDialogCheckChanged(dontRemind, dialog, view, checked));
                }

                dialog.show();
                // The window is adjusted after show(), once the dialog has been displayed.
                dialog.getWindow().setGravity(Gravity.CENTER);
                TrackEvents.INSTANCE.logFive2(getPageInfo(), null,
                        null, "2", "RemindFlow");
            } else {
                downloadFiles(files, netType);
            }
        }
    }

    private void onRemindContinue(AtomicBoolean dontRemind,
                                  List<LcgFile> files, int netType,
                                  DialogInterface dialog, int which) {
        // Ticking "no longer remind" marks mobile data as unlimited before the download starts.
        if (dontRemind.get()) {
            SettingUtils.setMobileUnlimited(getApplicationContext());
        }
        downloadFiles(files, netType);
        TrackEvents.INSTANCE.logSixFieldsB(getPageInfo(), null,
                "RemindFlowContinue", null, null, "RemindFlowContinue");
    }

    private void onRemindCancel(DialogInterface dialog, int which) {
        TrackEvents.INSTANCE.logSixFieldsB(getPageInfo(), null,
                "RemindFlowCancel", null, null, "RemindFlowCancel");
    }

    private void onMessageCheckChanged(AtomicBoolean dontRemind, Dialog dialog,
                                   CompoundButton buttonView, boolean isChecked) {
        // A ticked box disables Cancel so only Continue remains, and the stored tip option is the
        // inverse of the box: ticked means the tip is no longer shown.
        dontRemind.set(isChecked);
        if (isChecked) {
            ((MessageDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        } else {
            ((MessageDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        }
        SettingUtils.saveShowTrafficTipOption(getApplicationContext(), !isChecked);
    }

    private void onDialogCheckChanged(AtomicBoolean dontRemind, Dialog dialog,
                                       CompoundButton buttonView, boolean isChecked) {
        dontRemind.set(isChecked);
        if (isChecked) {
            ((CompatDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        } else {
            ((CompatDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
        }
        SettingUtils.saveShowTrafficTipOption(getApplicationContext(), !isChecked);
    }

    protected String getDownloadPath() {
        File sdCard = Environment.getExternalStorageDirectory();
        // Downloads land in LeCloudDownload/LeDrive under external storage, the same relative path
        // named in downloadFiles' toast.
        File folder = new File(sdCard, "LeCloudDownload/LeDrive");
        return folder.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 291 is the request code openMemberCenter uses; on return the space dialog is shown again
        // whatever the result code.
        if (requestCode == 291) {
            showSpaceDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getPageInfo() {
        return "CloudPhotoView";
    }

    public void confirmDelete(List<LcgFile> files) {
        // Only a null list is rejected here.
        if (files == null) {
            AppLogger.debug(TAG, "delete empty");
            return;
        }
        String message = getString(R.string.delete_message);
        ActionDialog dialog = new ActionDialog.Builder(this).setMessageTitle(message)
                .setPositiveButton(R.string.delete_title, (di, i) -> onDeleteConfirmed(files, di, i))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setDialogCenter(true);
        dialog.show();
    }

    private void onDeleteConfirmed(List<LcgFile> files, DialogInterface dialog, int which) {
        deleteFiles(files);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends any download or delete stream still running, so its callbacks no longer
        // reach the activity.
        disposables.dispose();
    }

    protected void downloadFiles(final List<LcgFile> files, int netType) {
        String text = getString(R.string.cloud_file_save_message, "LeCloudDownload/LeDrive");
        ToastUtils.showToastMessage(this, text);

        // restoreFiles runs the task synchronously on a computation thread; data, errors and
        // completion are delivered on the main thread.
        loadDisposable = Observable.<Collection<SyncData<LcgFile, String>>>create(e -> { restoreFiles(files, e); })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> onDownloadSuccess(netType, data),
                        err -> onDownloadError(err),
                        () -> onDownloadComplete());
        disposables.add(loadDisposable);
    }

    private void onDownloadComplete() {

    }

    private void onDownloadError(Throwable err) {
        // Compares the error message, as text, with result codes: "11" opens the space dialog,
        // "12019" a cannot-back-up dialog, and any other message shows nothing.
        String errCode = String.valueOf(11);
        if (errCode.equals(err.getMessage())) {
            showSpaceDialog();
        } else if (String.valueOf(12019).equals(err.getMessage())) {
            AppLogger.warnAgain(TAG, "download cloud file, local space not enough");
            MessageDialog caDialog = new MessageDialog.Builder(this).setTitle(R.string.transport_cannotconnect)
                    .setMessage(R.string.dialog_internal_cannot_backup_info)
                    .setPositiveButton(android.R.string.ok, (dd, w) -> ignoreDialogClick(dd, w))
                    .setDialogCenter(true)
                    .create();
            caDialog.show();
        }
    }

    private void onDownloadSuccess(int netType, Collection<SyncData<LcgFile, String>> data) {
        // Starts the sync with the prepared data and the same network type, then hides the
        // progress dialog.
        startRestore(data, netType);
        progressDialog.dismiss();
    }

    private static void ignoreDialogClick(DialogInterface dd, int w) {
    }

    private void restoreFiles(List<LcgFile> files, ObservableEmitter<Collection<SyncData<LcgFile, String>>> e) {
        // The task runs synchronously; on success the sync data is emitted once, and on failure
        // the task's result code becomes the error message that onDownloadError compares.
        FilesRestorePreTask task = new FilesRestorePreTask(this, files,
                getDownloadPath(),
                false);
        task.execute();
        if (task.isSuccess()) {
            e.onNext(task.getSyncData());
            e.onComplete();
        } else {
            e.onError(new Throwable(String.valueOf(task.getResult())));
        }
    }

    private static void onDeleteError(Throwable thr) {

    }

    private static void onDeleteComplete() {

    }

    private void deleteFiles(List<LcgFile> files) {
        if (files == null) {
            AppLogger.debug(TAG, "delete empty");
            return;
        }
        // Shown before the work starts; both the success and error handlers dismiss it.
        progressDialog.show();
        disposables.add(Observable.<OperationResult>create(emt -> deleteInBackground(files, emt))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> onDeleteFinished(r),
                        err -> {
                            progressDialog.dismiss();
                            onDeleteError(err);
                        },
                        () -> onDeleteComplete()));
    }

    private static void deleteInBackground(List<LcgFile> files,
                                           ObservableEmitter<OperationResult> emt) {
        // Delete needs SyncHolder's disk to be set. Without it the stream fails, and the
        // error handler does nothing.
        if (SyncHolder.getLcgDisk() == null) {
            emt.onError(new Throwable("batchDelete before lcgFS init"));
            return;
        }
        // Only the first file in the list is passed to batchDelete.
        OperationResult result = SyncHolder.getLcgDisk().batchDelete(files.get(0));
        emt.onNext(result);
        emt.onComplete();
    }

    private void onDeleteFinished(OperationResult result) {
        progressDialog.dismiss();
        // On success the caller receives RESULT_OK and the activity closes; a failed result only
        // hides the dialog.
        if (result.isSuccess()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void startRestore(Collection<SyncData<LcgFile, String>> data,
                                int netType) {
        // Passes the network type through, with a new TrackEvent.
        FilesRestorePreTask.startSync(this, data, netType, new TrackEvent(), false);
    }

    /**
     * Reads SyncHolder's disk directly, so it needs that to be set.
     */
    private void showSpaceDialog() {
        new SpaceWebViewDialogFragment()
                .setSpaceInfo(SyncHolder.getLcgDisk().needSize,
                        SyncHolder.getLcgDisk().available(),
                        SyncHolder.getLcgDisk().getTotalSize(),
                        SyncHolder.getLcgDisk().getUsedSize())
                .setEventType(3)
                .setPageFrom(TextUtils.isEmpty(getPageInfo()) ?
                        "" : getPageInfo())
                .show(getFmManager(), TAG);
    }

    @DialogEvent(anchor = "SpaceTipsConfirmed1")
    private void onDialogConfirmed1(DialogFragment dialog, int which) {
        dialog.dismiss();
        // Called through its DialogEvent anchor; only the positive button opens the member center,
        // after the dialog is dismissed.
        if (which == Dialog.BUTTON_POSITIVE) {
            openMemberCenter();
        }
    }

    @DialogEvent(anchor = "SpaceTipsConfirmed2")
    private void onDialogConfirmed2(DialogFragment dialog, int which) {
        dialog.dismiss();
        // The positive button retries the download with the current network type, which may show
        // the traffic warning again.
        if (which == Dialog.BUTTON_POSITIVE) {
            showDownloadDialog(files, currentNetworkEnv());
        }
    }

    private void openMemberCenter() {
        String url = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Fdrive.example%2Fh5%2Fmembercenter&get_lpsust=true&sid=contact.drive.example&get_privacy=true";
        // The activity is started only when some app resolves the URL for ACTION_VIEW; when
        // nothing resolves, a toast is shown and the failure is logged.
        if (canHandleUrl(url)) {
            Intent intent = new Intent();
            // No task flags are set, so the result is delivered back to this activity.
            intent.setFlags(0);
            intent.setData(Uri.parse(url));
            startActivityForResult(intent, 291);
            return;
        }
        String Contused = "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Fdrive.example%2Fh5%2Fmembercenter&get_lpsust=true&sid=contact.drive.example&get_privacy=true";
        if (canHandleUrl(Contused)) {
            Intent intent = new Intent();
            intent.setFlags(0);
            intent.setData(Uri.parse(Contused));
            startActivityForResult(intent, 291);
        } else {
            ToastUtils.showToast(this, R.string.url_is_invalid);
            AppLogger.debug(TAG, "url is invalid");
        }
    }

    private boolean canHandleUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = getPackageManager();
        // Queried with no flags; any single match counts as handled.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        return !resolveInfos.isEmpty();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so readArguments can fill them in when the intent no longer carries them.
        outState.putString(KEY_EXTRA, extraKey);
        outState.putParcelable(KEY_PHOTO_CLOUD, currentFile);
    }
}
