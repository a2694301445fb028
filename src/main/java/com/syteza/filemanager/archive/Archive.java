/*
 * Runs archive browsing and extraction for one Activity through a shared singleton. load picks an
 * implementation from the file extension (only ZIP gets one) and lists the root. listEntries,
 * openEntry and extractEntries each start a fresh ArchiveTask whose background step calls the
 * BaseArchive implementation. That task's completion on the main thread routes results to the
 * ArchiveListener callbacks. load has to run first, because it sets the activity and archiveImpl
 * that every later operation uses. Progress flows from the implementation through publishProgress
 * to the extract dialog and the listener, and both dialogs' cancel buttons go through cancelAll.
 */
package com.syteza.filemanager.archive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.filemanager.R;
import com.syteza.filemanager.StorageDetailActivity;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageDisplayPath;
import com.syteza.filemanager.storageimpl.StorageFactory;
import com.syteza.filemanager.utils.AnalyticsTracker;
import com.syteza.filemanager.utils.FormatUtils;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.lib.app.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Archive {
    /**
     * Created lazily by getInstance, so activity, archiveImpl and tempFilePath carry over between
     * operations and between callers.
     */
    static Archive instance;
    Activity activity;
    /**
     * Target directory for OPEN: an opened entry is extracted here as archiveDir + entryName.
     */
    private String archiveDir = Environment.getExternalStorageDirectory().getPath() + "/.filemanager/";
    /**
     * Path of the last opened entry, written by dispatchOpened. It can become null after a failed
     * or cancelled open, which deleteTempFile allows for.
     */
    private String tempFilePath = "";
    private ArchiveListener listener;
    String archivePath = "";
    private BaseArchive archiveImpl;
    /**
     * Only the most recent task is kept, so cancelAll can cancel only that one.
     */
    private ArchiveTask task = null;
    ProgressBar progressBar = null;
    TextView filesCountView = null;
    TextView sizeCountView = null;

    CustomDialog progressDialog;
    CustomDialog spinnerDialog;

    public enum ActionType {
        LOAD, OPEN, GETLIST, EXTRACT
    }

    public enum FileType {
        RAR, SEVENZ, TAR, ZIP, UNKNOWN
    }

    private Archive() {}

    public void setArchiveListener(ArchiveListener listener) {
        this.listener = listener;
    }

    public static Archive getInstance() {
        if (instance == null) {
            instance = new Archive();
        }
        return instance;
    }

    public boolean isArchiveOpen() {
        // False before any load and whenever load found no supported implementation.
        boolean result = archiveImpl != null ? archiveImpl.isOpened() : false;
        return result;
    }

    /**
     * The activity stored here is used for dialogs, storage lookups and ZipArchive construction.
     * The result arrives later through onLoaded.
     */
    public void load(Activity activity, String path) {
        this.activity = activity;
        this.archivePath = path;
        task = new ArchiveTask(path);
        task.execute(ActionType.LOAD);
    }

    

    /**
     * path is handed to getList as the directory inside the archive. This relies on archiveImpl
     * from an earlier load.
     */
    public void listEntries(String path) {
        task = new ArchiveTask(path);
        task.execute(ActionType.GETLIST);
    }

    /**
     * The previous temp file is removed first. Backslashes are normalised before taking the last
     * segment, e.g. "docs\a\b.txt" -> "docs/a/b.txt" -> entryName "b.txt", which is extracted to
     * archiveDir + "b.txt".
     */
    public void openEntry(ArchiveEntry entry) {
        deleteTempFile();
        String entryPath = entry.getPath();
        entryPath = entryPath.replace("\\", "/");
        String entryName = entryPath.substring(entryPath.lastIndexOf("/") + 1);
        showSpinnerDialog();
        task = new ArchiveTask(archiveDir, entry, entryName);
        task.execute(ActionType.OPEN);
    }

    /**
     * Refuses when the selected entries need at least the free space at the destination. For
     * example, 500 MB selected against 400 MB free, or exactly equal sizes, shows a toast and
     * starts no task.
     */
    public void extractEntries(String path, List<ArchiveEntry> lists) {
        IStorage storage = StorageFactory.getStorage(activity, path);
        long storageFreeSpace = storage.getFreeCapacityByByte();
        long partialSize = archiveImpl.getSize(lists);

        if (partialSize >= storageFreeSpace) {
            Toast.makeText(activity, R.string.no_space_to_do, Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            task = new ArchiveTask(path, lists);
            task.execute(ActionType.EXTRACT);
        }
    }

    /**
     * The implementation is stopped first, then the task with cancel(true). A cancelled AsyncTask
     * skips onPostExecute, so deliverResult does not run for it. That is why the dialog cancel
     * buttons report the outcome themselves.
     */
    public void cancelAll() {
        if (archiveImpl != null) {
            archiveImpl.cancel();
        }
        if (task != null) {
            task.cancel(true);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (spinnerDialog != null) {
            spinnerDialog.dismiss();
        }

    }

    public void deleteTempFile() {
        // Guards against the null that dispatchOpened can store. A missing file is simply skipped.
        if (tempFilePath != null) {
            try {
                File file = new File(tempFilePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgressDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setView(R.layout.dialog_progress).setTitle(R.string.extracting);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After cancelling, extraction is reported as failed with a null path, so no
                // save-location dialog appears.
                instance.cancelAll();
                dialog.cancel();
                onOperationDone(false, null);
            }
        });
      
        progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The dialog is shown only while the activity is resumed. Its views are still looked up
        // afterwards.
        if (HideApiUtils.isResumed(activity)) {
            progressDialog.show();
        }
        progressDialog.findViewById(R.id.processingComment).setVisibility(View.GONE);
        progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
        filesCountView = (TextView) progressDialog.findViewById(R.id.filesCount);
        sizeCountView = (TextView) progressDialog.findViewById(R.id.sizeCount);
    }


    private void updateProgress(long transferredBytes, long totalBytes, int transferredEntries, int totalEntries) {
        if (progressBar != null) {
            // Percent of bytes done, e.g. 25 MB of 100 MB gives 0.25 * 100 = 25. The percent text
            // goes into filesCountView, and the byte sizes go into sizeCountView.
            int percent = (int) ((transferredBytes * 1.0 / totalBytes) * 100.0);
            progressBar.setProgress(percent);
            filesCountView.setText(percent + "%");
            sizeCountView.setText(FormatUtils.formatSize(transferredBytes, 1) + "/"
                    + FormatUtils.formatSize(totalBytes, 1));
        }

    }

    /**
     * path is the extraction destination. Retrieve tells the listener, then opens
     * StorageDetailActivity on that storage, starting at path.
     */
    private void showSaveLocationDialog(String path) {
        final IStorage storage = StorageFactory.getStorage(activity, path);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.save_in,
                new StorageDisplayPath(activity, path, storage.getStorageName()).toString()));
        builder.setPositiveButton(R.string.retrieve, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, StorageDetailActivity.class);
                intent.putExtra("com.syteza.filemanager.storage_name", storage.getStorageName());
                intent.putExtra("com.syteza.filemanager.begin_path", path);
                if (listener != null) {
                    listener.onRetrieve();
                }
                AnalyticsTracker.getInstance(activity).trackEvent("compression", "retrieve", "", 0);
                dialog.cancel();
                activity.startActivity(intent);
            }
        });
         builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (HideApiUtils.isResumed(activity)) {
            dialog.show();
        }

    }


    private void showSpinnerDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setView(R.layout.dialog_progress_spinner).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        instance.cancelAll();
                        // Cancelling the open reports it with a null path, which also clears
                        // tempFilePath.
                        dispatchOpened(true, null);
                    }
                });
        spinnerDialog = builder.create();
        if (HideApiUtils.isResumed(activity)) {
            spinnerDialog.show();
        }
    }

    /**
     * Called on the main thread from onProgressUpdate. The entry counts are narrowed back to int.
     */
    private void notifyProgress(long transferredBytes, long totalBytes, long transferredEntries, long totalEntries) {
        updateProgress(transferredBytes, totalBytes, (int) transferredEntries, (int) totalEntries);
        if (listener != null) {
            listener.onProgress(transferredBytes, totalBytes, (int) transferredEntries, (int) totalEntries);
        }
    }

    private void dispatchLoaded(boolean success, List<ArchiveEntry> result) {
        if (listener != null) {
            listener.onLoaded(success, result);
        }
    }

    /**
     * The path is recorded first so the next openEntry or deleteTempFile removes it, and the
     * spinner is closed before the listener is told.
     */
    private void dispatchOpened(boolean success, String path) {
        tempFilePath = path;
        if (spinnerDialog != null) {
            spinnerDialog.cancel();
        }
        if (listener != null) {
            listener.onOpened(success, path);
        }
    }

    /**
     * An IOException held by the implementation takes precedence: it shows only a toast, and the
     * listener gets no onExtracted. Otherwise the save-location dialog appears only for a success
     * with a path, and then the listener is called.
     */
    private void onOperationDone(boolean success, String path) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (archiveImpl.getException() != null && archiveImpl.getException() instanceof IOException) {
            Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        } else {
            if (success && path != null) {
                showSaveLocationDialog(path);
            }
            if (listener != null) {
                listener.onExtracted(success, path);
            }
        }
    }

    private void dispatchListResult(boolean success, List<ArchiveEntry> result) {
        if (listener != null) {
            listener.onListed(success, result);
        }
    }

    /**
     * The extension is the text after the last dot, lowercased with Locale.ENGLISH so the result
     * does not depend on the device locale, e.g. "/sd/Backup.ZIP" -> "zip" -> ZIP. A name without
     * a dot yields the whole path, which matches nothing and gives UNKNOWN. TAR and SEVENZ are
     * never returned here.
     */
    private FileType detectFileType(String path) {
        FileType type = FileType.UNKNOWN;
        String ext = path.substring(path.lastIndexOf(".") + 1);
        ext = ext.toLowerCase(Locale.ENGLISH);
        if (ext.equals("rar")) {
            type = FileType.RAR;
        } else if (ext.equals("zip")) {
            type = FileType.ZIP;
        }
        return type;
    }

    /**
     * Each instance runs once. The constructor used decides which fields the action reads:
     * loadPath for LOAD and GETLIST, sourcePath with entry and entryName for OPEN, and sourcePath
     * with entries for EXTRACT.
     */
    class ArchiveTask extends AsyncTask<ActionType, Long, List<ArchiveEntry>> {
        String loadPath = "";
        String sourcePath = "";
        String entryName;

        ArchiveEntry entry;
        List<ArchiveEntry> entries;
        ActionType action;
        /**
         * Set when the background action threw. deliverResult reads it for OPEN, GETLIST and
         * EXTRACT.
         */
        boolean failed = false;

        public ArchiveTask(String loadPath) {
            this.loadPath = loadPath;
        }

        public ArchiveTask(String sourcePath, ArchiveEntry entry, String entryName) {
            this.sourcePath = sourcePath;
            this.entry = entry;
            this.entryName = entryName;
        }

        public ArchiveTask(String sourcePath, List<ArchiveEntry> entries) {
            this.sourcePath = sourcePath;
            this.entries = entries;
        }

        /**
         * Turns implementation callbacks into publishProgress, so they reach onProgressUpdate on
         * the main thread. The entry counts are widened to long to fit the Long varargs.
         */
        final BaseArchive.OnArchiveListener progressListener = new BaseArchive.OnArchiveListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onProgress(long transferredBytes, long totalBytes, int transferredEntries, int totalEntries) {
                publishProgress(transferredBytes, totalBytes, (long) transferredEntries, (long) totalEntries);

            }
        };

        @Override
        protected List<ArchiveEntry> doInBackground(ActionType... params) {
            return runAction(params);
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(List<ArchiveEntry> result) {
            deliverResult(result);
        }

        protected List<ArchiveEntry> runAction(ActionType... params) {
            List<ArchiveEntry> result = null;
            // Only the first action passed to execute is used.
            action = params[0];
            FileType fileType = FileType.UNKNOWN;
            try {
                switch (action) {
                    case LOAD:
                        fileType = detectFileType(loadPath);
                        // Only ZIP gets an implementation; for other types archiveImpl is cleared.
                        switch (fileType) {

                            case ZIP:
                                archiveImpl = new ZipArchive(activity, loadPath);
                                break;
                            default:
                                archiveImpl = null;
                                break;
                        }
                        // prepare and the root listing run only for an implementation built
                        // without an exception that reports itself valid. Otherwise result stays
                        // null and LOAD reports failure.
                        if (archiveImpl != null && archiveImpl.getException() == null && archiveImpl.isValid()) {
                            archiveImpl.setOnArchiveListener(progressListener);
                            archiveImpl.prepare();
                            result = archiveImpl.getList(null);
                        }
                        break;
                    case OPEN:
                        // OPEN, GETLIST and EXTRACT use the archiveImpl left by the last LOAD.
                        archiveImpl.extractEntry(sourcePath, entry, entryName);
                        break;
                    case GETLIST:
                        result = archiveImpl.getList(loadPath);
                        break;
                    case EXTRACT:
                        archiveImpl.extract(sourcePath, entries);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return result;
        }

        protected void updateProgress(Long... progress) {
            notifyProgress(progress[0], progress[1], progress[2],
                    progress[3]);
        }

        protected void deliverResult(List<ArchiveEntry> result) {
            // With no implementation, every action is reported as a failed load.
            if (archiveImpl == null) {
                dispatchLoaded(false, null);
            } else if (archiveImpl.getException() != null || !archiveImpl.isCancelled()) {
                // A cancelled operation without an error reports nothing
                switch (action) {
                    case LOAD:
                        // LOAD success depends only on receiving a list.
                        boolean success = result != null ? true : false;
                        dispatchLoaded(success, result);
                        break;
                    case OPEN:
                        // OPEN reports the extracted path only when extraction finished without error.
                        boolean opened = !failed && archiveImpl.getException() == null;
                        // archiveDir ends with "/", so sourcePath + entryName forms the full path
                        // of the extracted file.
                        dispatchOpened(opened, opened ? sourcePath + entryName : null);
                        break;
                    case GETLIST:
                        dispatchListResult(!failed && result != null, result);
                        break;
                    case EXTRACT:
                        // sourcePath is the destination directory, which the save-location dialog
                        // then offers to open.
                        onOperationDone(!failed && archiveImpl.getException() == null, sourcePath);
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
