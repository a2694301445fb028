/*
 * Runs archive jobs in the background for one shared, lazily created instance and reports back
 * through an ArchiveCallback. load must succeed first: it opens the archive and builds its entry
 * list, and the BaseArchive it stores in mBaseArchive is then used by getList, openFile, extract,
 * isEncrypted and the size queries. Each job is an ArchiveTask. It runs the archive call off the
 * UI thread, turns archive progress into progress-dialog updates, and in onPostExecute sends the
 * matching callback. The current Activity is attached and detached around configuration changes,
 * so progress dialogs for a running open or extract can be shown again on the new Activity.
 */
package com.syteza.filemanager.archive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper;
import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.TheApp;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.VrtlPath;
import com.syteza.filemanager.storageimpl.StorageUtils;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.EnvironmentUtils;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.widget.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Zip file management
 */
public class ArchiveManager {

    public enum ActionType {
        LOAD,
        OPEN,
        GETLIST,
        EXTRACT,
    }

    public static enum FileType {
        RAR, SEVENZ, TAR, ZIP, UNKNOWN,
    }

    private static final String TAG = "ArchiveManager";
    private BaseArchive mBaseArchive;
    private ArchiveCallback mArchiveCallback;
    /**
     * Folder for files extracted by openFile; each opened file is written to this folder plus its
     * bare name.
     */
    private String tempDir = EnvironmentUtils.getExternalChildPath(File.separator + ".filemanager" + File.separator);
    /**
     * Full path of the last file extracted by openFile, so the next openFile can delete it first;
     * it is null after a cancelled open.
     */
    private String tempOpeningFileName = "";
    private static final String WAKE_LOCK_TAG = "FileManager:Archive";

    Activity mActivity;
    Context appContext;
    ProgressDialog mProgressDialog;
    Dialog mOpenningDialog;
    String mFilePath = "";
    /**
     * The most recently started task; onAttach and cancel act only on this one.
     */
    private ArchiveTask mCurrentTask = null;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private ArchiveManager() {
        appContext = TheApp.getApp();
    }

    public void setOnProcessListener(ArchiveCallback callback) {
        this.mArchiveCallback = callback;
    }

    /**
     * Lazily created singleton instance
     */
    static volatile ArchiveManager mArchiveManager;

    /**
     * Double-checked locking: the volatile field lets the first null check skip the lock once the
     * instance exists.
     */
    public static ArchiveManager getInstance() {
        if (mArchiveManager == null) {
            synchronized (ArchiveHelper.class) {
                if (mArchiveManager == null) {
                    mArchiveManager = new ArchiveManager();
                }
            }
        }
        return mArchiveManager;
    }

    /**
     * After the Activity is recreated, a running extract or open whose task is not cancelled or
     * finished gets its progress dialog rebuilt on the new Activity.
     */
    public void onAttach(Activity activity) {
        mActivity = activity;
        if (mCurrentTask != null
                && !mCurrentTask.isCancelled()
                && (mCurrentTask.action == ActionType.EXTRACT || mCurrentTask.action == ActionType.OPEN)
                && mCurrentTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (mCurrentTask.action == ActionType.EXTRACT) {
                this.showExtractDialog();
            } else {
                this.showOpenningDialog();
            }
        }
    }

    /**
     * Dismisses the dialogs bound to the leaving Activity and drops the Activity reference. Dialog
     * builders return early while mActivity is null, so no new dialogs are shown until onAttach.
     */
    public void onDetach() {

        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (this.mOpenningDialog != null && this.mOpenningDialog.isShowing()) {
            this.mOpenningDialog.dismiss();
            mOpenningDialog = null;
        }

        this.mActivity = null;
    }

    public boolean isEncrypted() {
        if (this.mBaseArchive != null) {
            return this.mBaseArchive.isEncrypted();
        }
        return false;
    }

    public long getExtractSize(List<FileItem> list) {
        if (this.mBaseArchive != null) {
            return this.mBaseArchive.getExtractSize(list);
        }
        return 0;
    }

    /**
     * Entry point of the flow, and the only place the wake lock is created. The task starts before
     * the lock exists, and creation is synchronized on this because releaseWakeLock, which runs on
     * the task's thread, also locks this.
     */
    public void load(Activity activity, String path) {
        this.mActivity = activity;
        this.mFilePath = path;
        this.mCurrentTask = new ArchiveTask(path);
        this.mCurrentTask.execute(ActionType.LOAD);
        mPowerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        synchronized (this) {
            mWakeLock = mPowerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
    }

    /**
     * Lists the entries under mPath inside the loaded archive, so load must have set mBaseArchive
     * first. The result arrives through onGetFileListComplete.
     */
    public void getList(String mPath) {
        this.mCurrentTask = new ArchiveTask(mPath);
        this.mCurrentTask.execute(ActionType.GETLIST);
    }

    /**
     * The previous temp file is removed before a new one is extracted. Backslashes are changed
     * only to find the last separator, and the index is then applied to the original string; for
     * example, "docs\\a.txt" gives index 4 and the name "a.txt".
     */
    public void openFile(FileItem fileItem) {
        deleteTempFile();
        String filePath = fileItem.getFilePath();
        String openingFileName = filePath.substring(filePath.replace("\\", "/").lastIndexOf("/") + 1);
        this.showOpenningDialog();
        if (!TextUtils.isEmpty(tempDir)) {
            this.mCurrentTask = new ArchiveTask(tempDir, fileItem, openingFileName);
            this.mCurrentTask.execute(ActionType.OPEN);
        }
    }

    /**
     * Free space is 0 when no storage is found for dirPath, so the check below then rejects every
     * request. The comparison uses >=, so a 100 MB extract into exactly 100 MB of free space is
     * also refused with a toast and no task is started.
     */
    public void extract(String dirPath, List<FileItem> fileItems) {
        long freesize = 0;
        IStorage storage = StorageUtils.getEntityStorage(appContext, dirPath);
        if (null != storage) {
            freesize = storage.getFreeCapacityByByte();
        }
        if (this.mBaseArchive.getExtractSize(fileItems) >= freesize) {
            Toast.makeText(this.appContext, R.string.no_space_to_do, Toast.LENGTH_SHORT).show();
            return;
        }
        this.showExtractDialog();
        this.mCurrentTask = new ArchiveTask(dirPath, fileItems);
        this.mCurrentTask.execute(ActionType.EXTRACT);
    }

    /**
     * One background job per instance. The constructor used decides which fields the chosen action
     * reads: mPath for LOAD and GETLIST, mDirPath with mFileItem and mOpeningFileName for OPEN,
     * and mDirPath with mFileList for EXTRACT.
     */
    class ArchiveTask extends AsyncTask<ActionType, Long, List<FileItem>> {
        String mPath = "";
        String mDirPath = "";
        FileItem mFileItem;

        List<FileItem> mFileList;
        String mOpeningFileName;

        ActionType action;
        boolean mFailed = false;

        /**
         * Passes archive progress to publishProgress, which accepts only Long values, so the two
         * counts are widened here and narrowed back to int in sendProgress.
         */
        BaseArchive.OnArchiveListener callback = (position, duration, currentCount, totalCount) -> {
            publishProgress(position, duration, (long) currentCount, (long) totalCount);
        };

        public ArchiveTask() {
        }

        public ArchiveTask(String mPath) {
            this.mPath = mPath;
        }

        public ArchiveTask(String dirPath, FileItem fileItem, String openingFileName) {
            this.mDirPath = dirPath;
            this.mFileItem = fileItem;
            this.mOpeningFileName = openingFileName;
        }

        public ArchiveTask(String dirPath, List<FileItem> fileItems) {
            this.mDirPath = dirPath;
            this.mFileList = fileItems;
        }

        @Override
        protected List<FileItem> doInBackground(ActionType... actionType) {
            acquireWakeLock();
            this.action = actionType[0];
            List<FileItem> list = null;
            // Any exception is printed and marks the task as failed, so a failed GETLIST, OPEN or
            // EXTRACT is reported as a failure in onPostExecute.
            try {
                switch (action) {
                    case LOAD:
                        // LOAD replaces the shared archive; it is null when the extension is not
                        // supported or the archive cannot be built, and onPostExecute then reports
                        // a failed load.
                        mBaseArchive = getArchive(mPath);
                        if (mBaseArchive != null
                                && mBaseArchive.getLastException() == null
                                && mBaseArchive.isValidArchive()) {
                            mBaseArchive.setOnArchiveListener(this.callback);
                            mBaseArchive.generateList();
                            list = mBaseArchive.getList(null);
                        }
                        break;
                    case GETLIST:
                        list = mBaseArchive.getList(mPath);
                        break;
                    case OPEN:
                        mBaseArchive.extract(mDirPath, mFileItem, mOpeningFileName);
                        break;
                    case EXTRACT:
                        mBaseArchive.extract(mDirPath, mFileList);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                mFailed = true;
                e.printStackTrace();
            } finally {
                releaseWakeLock();
            }
            return list;
        }

        /**
         * Runs on the UI thread in the order used by the listener: position, duration, current
         * count, total count.
         */
        protected void onProgressUpdate(Long... progress) {
            sendProgress(progress[0], progress[1], progress[2], progress[3]);
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            // With no archive at all, every action is reported as a failed load, whatever action
            // the task ran.
            if (mBaseArchive == null) {
                sendLoadComplete(false, null);
                return;
            }

            // A clean cancellation reports nothing
            if (null == mBaseArchive.getLastException() && mBaseArchive.isCanceled()) {
                return;
            }
            switch (action) {
                case LOAD:
                    // Success for LOAD means a list was produced; an invalid archive or a thrown
                    // exception leaves result null.
                    sendLoadComplete(result == null ? false : true, result);
                    break;
                case OPEN:
                    // The opened file's path is the temp folder joined directly with the bare file
                    // name, so tempDir needs its trailing separator.
                    sendOpenComplete(!mFailed, mDirPath + mOpeningFileName);
                    break;
                case GETLIST:
                    sendGetListComplete(!mFailed, result);
                    break;
                case EXTRACT:
                    sendExtractComplete(!mFailed, mDirPath);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            releaseWakeLock();
        }

    }

    /**
     * Sets the archive's own cancel flag before interrupting the task, so work in progress sees
     * the cancellation. Both progress dialogs are then dismissed.
     */
    public void cancel() {
        if (mBaseArchive != null) {
            mBaseArchive.cancel();
        }

        if (this.mCurrentTask != null) {
            this.mCurrentTask.cancel(true);
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mOpenningDialog != null && mOpenningDialog.isShowing()) {
            mOpenningDialog.dismiss();
        }
    }

    protected void acquireWakeLock() {
    }

    /**
     * A wake lock may still be held after one release, so the reference is cleared only once
     * isHeld is false; this lets a later release call try again.
     */
    protected void releaseWakeLock() {
        synchronized (this) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                AppLogger.d(TAG, "releaseWakeLock :: ");
                mWakeLock.release();
                if (!mWakeLock.isHeld()) {
                    mWakeLock = null;
                }
            }
        }
    }

    /**
     * Does nothing when the last open was cancelled, since that leaves the path null. A failed
     * delete is ignored.
     */
    public void deleteTempFile() {
        if (this.tempOpeningFileName == null) return;
        try {
            File tempFile = new File(this.tempOpeningFileName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog starts at 0 of 100 and can be closed only with its cancel button, which stops the
     * work and reports a failed extract with no folder, so the open-in prompt is not shown.
     */
    private void showExtractDialog() {
        if (this.mActivity == null) {
            return;
        }
        ProgressDialog.Builder builder = new ProgressDialog.Builder(mActivity)
                .setTitle(R.string.extracting)
                .setCountProgress("0/0")
                .setSizeProgress("0B/0B")
                .setMax(100).setProgress(0).setCancelable(false)
                .setNegativeButton(
                        R.string.cancel,
                        (dialog, id) -> {
                            mArchiveManager.cancel();
                            dialog.cancel();
                            sendExtractComplete(false, null);
                        });
        this.mProgressDialog = builder.create();
        this.mProgressDialog.setCancelable(false);
        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            this.mProgressDialog.show();
        }
    }

    /**
     * The percentage comes from the byte position over the archive duration; for example, 512 of
     * 2048 gives 0.25 × 100 = 25. The count line shows this percentage instead of the item counts.
     */
    private void updateExtractProgress(long position, long duration, int currentCount, int totalCount) {
        if (this.mProgressDialog != null) {
            int progress = (int) ((position * 1.0 / duration) * 100);
            this.mProgressDialog.setProgress(progress);
            this.mProgressDialog.setCountProgress(progress + "%");
            this.mProgressDialog.setSizeProgress(
                    ConversionUtils.formatFileSize(appContext, position, 1)
                            + "/"
                            + ConversionUtils.formatFileSize(appContext, duration, 1));
        }
    }

    /**
     * Offers to jump to the extracted folder. Retrieve opens MainActivity at that path and storage
     * through the intent extras, with CLEAR_TOP. The dialog is shown only while the Activity is
     * resumed.
     */
    private void showOpenInDialog(String path) {
        if (mActivity == null) {
            return;
        }
        IStorage storage = StorageUtils.getEntityStorage(appContext, path);
        FileManagerDialogHelper.Builder builder = new FileManagerDialogHelper.Builder(mActivity);
        builder.setMessage(appContext.getString(R.string.save_in, new VrtlPath(appContext, path, storage.getStorageName()).toString()));

        builder.setPositiveButton(
                R.string.retrieve,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(mActivity, MainActivity.class);
                        i.setAction(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("com.syteza.filemanager.storage_name", storage.getStorageName());
                        i.putExtra("com.syteza.filemanager.begin_path", path);
                        if (mArchiveCallback != null) {
                            mArchiveCallback.onRetrieveUnzippedDir();
                        }
                        dialog.cancel();
                        mActivity.startActivity(i);
                    }
                });

        builder.setNegativeButton(
                R.string.close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (HideApiUtils.isResumed(mActivity)) {
            dialog.show();
        }
    }

    /**
     * Its cancel button reports the open as successful with a null path, which also clears
     * tempOpeningFileName, so deleteTempFile has nothing to remove on the next open.
     */
    private void showOpenningDialog() {
        if (this.mActivity == null) {
            return;
        }
        FileManagerDialogHelper.Builder builder = new FileManagerDialogHelper.Builder(mActivity);
        builder
                .setView(R.layout.dialog_progress_spinner)
                .setCancelable(false)
                .setDialogCenter(true)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mArchiveManager.cancel();
                        sendOpenComplete(true, null);
                    }
                });
        mOpenningDialog = builder.create();
        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            mOpenningDialog.show();
        }
    }

    private void sendProgress(long position, long duration, long currentCount, long totalCount) {
        this.updateExtractProgress(position, duration, (int) currentCount, (int) totalCount);
        if (this.mArchiveCallback != null) {
            this.mArchiveCallback.onProgressing(position, duration, (int) currentCount, (int) totalCount);
        }
    }

    private void sendLoadComplete(boolean result, List<FileItem> list) {
        if (this.mArchiveCallback != null) {
            this.mArchiveCallback.onLoadComplete(result, list);
        }
    }

    /**
     * The path is stored before anything else, so a later openFile can delete this file.
     */
    private void sendOpenComplete(boolean result, String filepath) {
        this.tempOpeningFileName = filepath;
        if (this.mOpenningDialog != null) {
            mOpenningDialog.cancel();
        }
        if (this.mArchiveCallback != null) {
            this.mArchiveCallback.onOpenComplete(result, filepath);
        }
    }

    /**
     * An IOException recorded by the archive ends the report here with a toast, so neither the
     * open-in dialog nor onExtractComplete is reached.
     */
    private void sendExtractComplete(boolean result, String dirPath) {
        if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.cancel();
        }
        if (this.mBaseArchive.getLastException() != null && this.mBaseArchive.getLastException() instanceof IOException) {
            Toast.makeText(this.appContext, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.mActivity != null && result && dirPath != null) {
            showOpenInDialog(dirPath);
        }
        if (this.mArchiveCallback != null) {
            this.mArchiveCallback.onExtractComplete(result, dirPath);
        }

    }

    private void sendGetListComplete(boolean result, List<FileItem> list) {
        if (this.mArchiveCallback != null) {
            this.mArchiveCallback.onGetFileListComplete(result, list);
        }
    }

    /**
     * Only the text after the last dot counts, compared without case, and only "rar" and "zip" are
     * recognized; a name with no dot is compared as a whole and ends up UNKNOWN.
     */
    private FileType toFileType(String name) {
        int index = name.lastIndexOf(".");
        name = name.substring(index + 1);
        String extension = name.toLowerCase(Locale.ENGLISH);
        FileType fileType = FileType.UNKNOWN;
        if (extension.equals("rar")) {
            fileType = FileType.RAR;
        } else if (extension.equals("zip")) {
            fileType = FileType.ZIP;
        }
        return fileType;
    }

    /**
     * Builds its own archive for mPath and leaves the shared mBaseArchive untouched; the result is
     * 0 when the type is not supported.
     */
    public long getExtractSize(String mPath, List<FileItem> fileItems) {
        BaseArchive mBaseArchive = getArchive(mPath);
        if (null != mBaseArchive) {
            return mBaseArchive.getExtractSize(fileItems);
        } else {
            return 0;
        }
    }

    /**
     * Runs the same validity check and list building as LOAD, but on the caller's thread, with a
     * separate archive and no callbacks. It returns null when the archive cannot be used.
     */
    public List<FileItem> foldArchive(String mPath) {
        BaseArchive mBaseArchive = getArchive(mPath);
        if (null != mBaseArchive && null == mBaseArchive.getLastException() && mBaseArchive.isValidArchive()) {
            mBaseArchive.generateList();
            return mBaseArchive.getList(null);
        } else {
            return null;
        }
    }

    /**
     * Both rar and zip names are handled by Zip. Any other type throws, and that exception, like
     * any failure in the Zip constructor, is only logged, so callers must handle a null result.
     */
    public BaseArchive getArchive(String mPath) {
        BaseArchive mBaseArchive = null;
        FileType fileType = toFileType(mPath);
        try {
            switch (fileType) {
                case ZIP:
                case RAR:
                    mBaseArchive = new Zip(this.appContext, mPath);
                    break;
                case TAR:
                default:
                    throw new IllegalArgumentException("Unknown file");
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "getArchive " + e);
        }
        return mBaseArchive;
    }
}
