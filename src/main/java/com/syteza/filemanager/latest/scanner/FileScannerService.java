/*
 * Background service that, on its start action, builds the list of directories to scan, hands it
 * to FileScannerCenter, and stops itself once the scan reports completion. The list holds ten
 * public external-storage directories plus folders derived from folder-table rows for the primary
 * external path and for each other volume. The service is its own ScanCallback: onScanStarted
 * stores the start time, and onScanFinished logs the elapsed time and calls stopSelf.
 */
package com.syteza.filemanager.latest.scanner;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Pair;

import androidx.annotation.Nullable;

import helper.ScanHelper;

import latest.scan.FolderScanner;

import com.syteza.filemanager.latest.provider.FolderEntry;
import com.syteza.filemanager.latest.provider.FolderEntryDao;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.storageimpl.StorageHelper;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ExternalStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScannerService extends Service implements FileScannerCenter.ScanCallback {
    private static final String TAG = FileScannerService.class.getSimpleName();
    private long scanStartTime;
    private Context context;
    private ScanHelper scanHelper;


    /**
     * Appends to the given list and returns that same list. It adds Tencent user folders found
     * under externalPath/tencent/MicroMsg/ from the first set of rows, then folders under
     * externalPath from the second set, skipping null or empty results.
     */
    private List<Pair<String, Integer>> addPathsForStorage(List<Pair<String, Integer>> result, final String externalPath, List<FolderEntry> tencentSubFolders, List<FolderEntry> customSubFolders) {
        List<Pair<String, Integer>> tencent = FolderScanner.getTencentUserFolders(externalPath + "/tencent/MicroMsg/", tencentSubFolders);
        if (null != tencent && !tencent.isEmpty()) {
            result.addAll(tencent);
        }
        List<Pair<String, Integer>> foldersFromDb = FolderScanner.getFolders(externalPath, customSubFolders);
        if (null != foldersFromDb && !foldersFromDb.isEmpty()) {
            result.addAll(foldersFromDb);
        }
        return result;
    }

    /**
     * Used when no primary external path is known. Tencent folders are built from a relative
     * /tencent/MicroMsg/ base, and startScan passes in the type-1 rows.
     */
    private List<Pair<String, Integer>> addDefaultPaths(List<Pair<String, Integer>> result, List<FolderEntry> customSubFolders) {
        List<Pair<String, Integer>> tencent = FolderScanner.getTencentUserFolders("/tencent/MicroMsg/", customSubFolders);
        if (null != tencent && !tencent.isEmpty()) {
            result.addAll(tencent);
        }
        return result;
    }

    private void startScan() {
        AppLogger.info(TAG, "handleActionStartScanner :: ");
        try {
            List<Pair<String, Integer>> result = new ArrayList<>();
            String externalPath = null;
            // The public directories are added only when external storage is mounted, each paired
            // with 4 as the Integer later handed to RecentFileWalker.create.
            if (ExternalStorageUtil.isExternalStorageMounted()) {
                File externalDir = ExternalStorageUtil.getExternalStorageDirectory();
                if (null != externalDir) {
                    externalPath = externalDir.getPath();
                }
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getPath(), 4));
                result.add(Pair.create(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getPath(), 4));
            }
            // Type-1 rows feed the Tencent folder lookup; queryAll returns the type-0 rows used
            // for the other folders.
            List<FolderEntry> tencentSubFolders = FolderEntryDao.getInstance().queryByType(getContentResolver(), 1);
            List<FolderEntry> customSubFolders = FolderEntryDao.getInstance().queryAll(getContentResolver());
            List<Pair<String, Integer>> externalResults;
            // A null or empty primary path falls back to addDefaultPaths, which adds only
            // Tencent-derived pairs.
            if (null != externalPath && externalPath.length() != 0) {
                externalResults = addPathsForStorage(result, externalPath, tencentSubFolders, customSubFolders);
            } else {
                externalResults = addDefaultPaths(result, tencentSubFolders);
            }

            // Each other volume gets the same folder lookup, and the equality check keeps the
            // primary path from being added twice. Both helpers return the list they were given,
            // so externalResults and result are the same list.
            for (String volumePath : StorageHelper.getVolumePaths(this)) {
                if (!volumePath.equals(externalPath)) {
                    externalResults = addPathsForStorage(externalResults, volumePath, tencentSubFolders, customSubFolders);
                }
            }
            // Passes the service as the callback, so onScanFinished runs on the main thread and
            // stops it.
            FileScannerCenter.getInstance().scan(this, externalResults, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the start action; onStartCommand matches the same action string, so the two must stay
     * equal.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FileScannerService.class);
        intent.setAction("com.syteza.filemanager.newest.action.START_SCANNER");
        context.startService(intent);
    }

    @Override
    public void onScanStarted(long currentTimeMillis) {
        // Called synchronously from FileScannerCenter.scan before any task runs, so the start time
        // is set before onScanFinished reads it.
        this.scanStartTime = currentTimeMillis;
        AppLogger.debugFlagged(TAG, "================================================================", false);
    }

    @Override
    public void onScanFinished(long currentTimeMillis) {
        // Reports elapsed seconds to three decimals along with the configured day count; for
        // example, a start of 10000 and an end of 12500 give 2.500s.
        String info = String.format("查询所有最新文件耗时: %1$.3fs(最近天数:%2$d)", (currentTimeMillis - scanStartTime) / 1000F, FileCategoryStats.getLatestDay(context));
        AppLogger.debugFlagged(TAG, "scan :: " + info, false);
        stopSelf();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        scanHelper = new ScanHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips dispatch. Otherwise only the start action triggers a scan, and any
        // other action does nothing.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }

        switch (intent.getAction()) {

            case "com.syteza.filemanager.newest.action.START_SCANNER":
                startScan();
                break;

        }

        return super.onStartCommand(intent, flags, startId);
    }
}
