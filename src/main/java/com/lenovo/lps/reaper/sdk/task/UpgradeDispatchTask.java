/*
 * Uploads event data left in older storage files in the app's private files directory and deletes
 * each file once nothing in it remains to report. run picks the store or DAO class from the file
 * name prefix, and the overload of reportEvents is chosen by that object's static type. Each
 * reportEvents loads the file, rebuilds the sending app's identity from the name through
 * parseFileName, posts the events, marks what the server accepted and reports whether the file is
 * now empty.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.model.AppInfo;
import com.lenovo.lps.reaper.sdk.report.ReportSender;
import com.lenovo.lps.reaper.sdk.storage.Db14EventStore;
import com.lenovo.lps.reaper.sdk.storage.FileStorage;
import com.lenovo.lps.reaper.sdk.storage.StorageHeader;
import com.lenovo.lps.reaper.sdk.storage.v11.Db11EventStore;
import com.lenovo.lps.reaper.sdk.storage.event.FileEventDao;
import com.lenovo.lps.reaper.sdk.storage.base.AbstractEventDao;
import com.lenovo.lps.reaper.sdk.storage.v6.EventBatch;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;

public class UpgradeDispatchTask implements Runnable {
    private Context context;

    public UpgradeDispatchTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // Builds the app's internal files directory by hand from the data directory and package
        // name; if it is missing, run does nothing.
        String dirPth = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/files/";
        File dir = new File(dirPth);
        if (dir.exists()) {
            // The filter decides which files are candidates; a null result, such as on an I/O
            // error, ends the run.
            File[] upgradeFiles = dir.listFiles(new UpgradeFileFilter(this));
            if (upgradeFiles == null) {
                return;
            }

            for (File file : upgradeFiles) {

                String path = file.getAbsolutePath();
                String fileName = file.getName();

                if (file.exists() && !file.isDirectory()) {
                    // Stays false for names that match no prefix, so such files are never deleted.
                    boolean reportSucc = false;
                    if (fileName.startsWith("lenovo_reaper.db11")) {
                        // Db11EventStore is held as a Db14EventStore, so it goes through the
                        // two-level Db14 overload of reportEvents.
                        Db14EventStore eventStoreDb11 = new Db11EventStore();
                        reportSucc = reportEvents(path, eventStoreDb11);
                    } else if (fileName.startsWith("lenovo_reaper.db14")
                            || fileName.startsWith("lenovo_game.db14")) {
                        Db14EventStore eventStoreDb14 = new Db14EventStore();
                        reportSucc = reportEvents(path, eventStoreDb14);
                    } else if (fileName.startsWith("lenovo_reaper.db6")) {
                        AbstractEventDao eventDaoDb6 = new AbstractEventDao();
                        reportSucc = reportEvents(path, eventDaoDb6);
                    } else if (fileName.startsWith("lenovo_reaper.db3")) {
                        AbstractEventDao eventDaoDb3 = new FileEventDao();
                        reportSucc = reportEvents(path, eventDaoDb3);
                    }
                    
                    // A failed or partial upload keeps the file, so the remaining events are
                    // retried on a later run.
                    if (reportSucc) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns null when the name does not split into exactly nine parts or when parts 6 and 7 are
     * not integers. For "x__e__t__k__s__v__12__50__true" it gives extra e, token t, key k, SDK
     * version s, app version v, version code 12, batch size 50 and debug true. Part 0 is ignored,
     * and the limit of nine puts any further "__" into the debug part.
     */
    private AppInfo parseFileName(String fileName) {
        AppInfo otherAppInfo = null;
        // the app's fields are joined with "__" in the file name
        String[] args = fileName.split("__", 9);
        if (args.length == 9) {
            int versionCode = -1;
            int batchSize = -1;
            try {
                versionCode = Integer.parseInt(args[6]);
                batchSize = Integer.parseInt(args[7]);
            } catch (Exception e) {
                Logger.debug("UpgradeDispatchTask", "invalid file name: " + fileName);
                return otherAppInfo;
            }

            otherAppInfo = new AppInfo();
            otherAppInfo.setAppKey(args[3]);
            otherAppInfo.setAppToken(args[2]);
            otherAppInfo.setAppVersion(args[5]);
            otherAppInfo.setVersionCode(versionCode);
            otherAppInfo.setBatchSize(batchSize);
            otherAppInfo.setSdkVersion(args[4]);
            otherAppInfo.setExtra(args[1]);
            // Boolean.valueOf gives true only for "true" in any case; anything else gives false.
            otherAppInfo.setDebug(Boolean.valueOf(args[8]));
            Logger.info("UpgradeDispatchTask", "otherAppInfo: " + otherAppInfo.toString());
        } else {
            Logger.debug("UpgradeDispatchTask", "invalid file name: " + fileName);
        }

        return otherAppInfo;
    }

    /**
     * The batch and storage must be set before load. Returns true only when the count after
     * marking is zero or less, and any exception returns false so the file is kept.
     */
    private boolean reportEvents(String path, AbstractEventDao eventDao) {
        try {
            FileStorage storage = new FileStorage(path);

            eventDao.setBatch(new EventBatch(1000));
            eventDao.setStorage(storage);
            eventDao.load();
            Logger.info("UpgradeDispatchTask", "events num: " + eventDao.count());
            ReportSender reportSender = new ReportSender();
            // The whole path is passed, and the result may be null when the name does not parse.
            AppInfo otherAppInfo = parseFileName(path);
            int reportedNumber = reportSender.postEvents(eventDao.fetchAll(), otherAppInfo);
            Logger.info("UpgradeDispatchTask", "report events num: " + reportedNumber);

            eventDao.markReported(reportedNumber);
            return (eventDao.count() <= 0) ? true : false;
        } catch (Exception e) {
            Logger.log("UpgradeDispatchTask", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Each priority level gets a single fetch of a batch sized 300 and is marked by the number the
     * server accepted. If events are still left in either level afterwards, the result is false
     * and the file is kept for the next run.
     */
    private boolean reportEvents(String path, Db14EventStore eventStore) {
        try {
            FileStorage storage = new FileStorage(path);
            StorageHeader fileHeader = new StorageHeader();

            eventStore.setHeader(fileHeader);
            eventStore.setStorage(storage);
            eventStore.load();
            ReportSender reportSender = new ReportSender();
            AppInfo otherAppInfo = parseFileName(path);

            int reportedNumber = reportSender.postEvents(eventStore.fetchBatch(300, ConfigRecord.LV0), otherAppInfo);
            eventStore.markReported(reportedNumber, ConfigRecord.LV0);
            Logger.info("UpgradeDispatchTask", "report data of lv0: " + reportedNumber);

            reportedNumber = reportSender.postEvents(eventStore.fetchBatch(300, ConfigRecord.LV1), otherAppInfo);
            eventStore.markReported(reportedNumber, ConfigRecord.LV1);
            Logger.info("UpgradeDispatchTask", "report data of lv1: " + reportedNumber);

            int totalSize = eventStore.countLevel(ConfigRecord.LV0) + eventStore.countLevel(ConfigRecord.LV1);
            return (totalSize <= 0) ? true : false;

        } catch (Exception e) {
            Logger.log("UpgradeDispatchTask", "", e);
            return false;
        }
    }
}
