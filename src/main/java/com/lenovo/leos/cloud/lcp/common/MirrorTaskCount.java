/*
 * Keeps process-wide upload and download counters in two static Count instances, each holding
 * total, success, failed and canceled tallies as AtomicIntegers. Callers add to a total when work
 * is queued, then bump success, failed or canceled as items end. The private delta helpers map a
 * numeric type code to a field and log a snapshot after each increment. Adding to either total
 * first checks whether both directions are fully settled; if so, it zeroes both counters so a new
 * batch starts from scratch. The getters return the live shared objects, so readers see later
 * changes.
 */
package com.lenovo.leos.cloud.lcp.common;

import com.syteza.filemanager.utils.AppLogger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MirrorTaskCount {

    private static final String TAG = "MirrorTaskCount";
    private static final Count downloadCount = new Count();
    private static final Count uploadCount = new Count();


    /**
     * The constructor is private, so the two static instances are the only Counts. The fields are
     * package-visible and non-final, so each getter replaces a null field with a fresh zero
     * counter before reading it.
     */
    public static class Count {
        AtomicInteger total = new AtomicInteger(0);
        AtomicInteger success = new AtomicInteger(0);
        AtomicInteger failed = new AtomicInteger(0);
        AtomicInteger canceled = new AtomicInteger(0);

        private Count() {
        }

        public int getTotal() {
            if (total == null)
                total = new AtomicInteger(0);
            return total.get();
        }

        public int getSuccess() {
            if (success == null)
                success = new AtomicInteger(0);
            return success.get();
        }

        public int getFailed() {
            if (failed == null)
                failed = new AtomicInteger(0);
            return failed.get();
        }

        public int getCanceled() {
            if (canceled == null)
                canceled = new AtomicInteger(0);
            return canceled.get();
        }

        @Override
        public String toString() {
            return String.format("[total:%s success:%s fail:%s canceled:%s]", total.toString(), success.toString(), failed.toString(), canceled.toString());
        }

        /**
         * Overwrites the failed tally with the given value instead of adding to it.
         */
        public void changeFailed(int failed) {
            if(this.failed == null) this.failed = new AtomicInteger(0);
            this.failed.set(failed);
        }

        /**
         * Zeroes the four tallies one after another, not as one atomic step over the group.
         */
        public void reset() {
            total.set(0);
            success.set(0);
            failed.set(0);
            canceled.set(0);
        }

        /**
         * Produces a one-element JSON array, e.g.
         * [{"total":5,"success":3,"failed":1,"canceled":1}]. Each put has its own catch, so one
         * failing key does not stop the rest.
         */
        private String toJson() {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("total", total.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("success", success.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("failed", failed.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("canceled", canceled.get());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        }
    }

    public static Count getUploadCount() {
        return uploadCount;
    }

    public static Count getDownloadCount() {
        return downloadCount;
    }

    // type: 1 total, 2 success, 3 failed, 4 canceled
    private static void decrementUploadDelta(int delta, int type) {
        // A type code outside 1 to 3 leaves the counts unchanged.
        switch (type) {
            case 1:
                uploadCount.total.addAndGet(-delta);
                break;
            case 2:
                uploadCount.success.addAndGet(-delta);
                break;
            case 3:
                uploadCount.failed.addAndGet(-delta);
                break;
        }
    }

    /**
     * Type codes as above, plus 4 for canceled. The log line reads the tallies after the add, so
     * it can include other threads' updates.
     */
    private static void incrementUploadDelta(int delta, int type) {
        switch (type) {
            case 1:
                uploadCount.total.addAndGet(delta);
                AppLogger.debug(TAG, "incrementUpload total " + "total:" + uploadCount.getTotal() + "success:" + uploadCount.getSuccess() + " failed:" + uploadCount.getFailed() + " canceled:" + uploadCount.getCanceled());
                break;
            case 2:
                uploadCount.success.addAndGet(delta);
                AppLogger.debug(TAG, "incrementUpload success " + "total:" + uploadCount.getTotal() + "success:" + uploadCount.getSuccess() + " failed:" + uploadCount.getFailed() + " canceled:" + uploadCount.getCanceled());
                break;
            case 3:
                uploadCount.failed.addAndGet(delta);
                AppLogger.debug(TAG, "incrementUpload failed " + "total:" + uploadCount.getTotal() + "success:" + uploadCount.getSuccess() + " failed:" + uploadCount.getFailed() + " canceled:" + uploadCount.getCanceled());
                break;
            case 4:
                uploadCount.canceled.addAndGet(delta);
                AppLogger.debug(TAG, "incrementUpload canceled " + "total:" + uploadCount.getTotal() + "success:" + uploadCount.getSuccess() + " failed:" + uploadCount.getFailed() + " canceled:" + uploadCount.getCanceled());
                break;
        }
    }

    private static void incrementDownloadDelta(int delta, int type) {
        switch (type) {
            case 1:
                downloadCount.total.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDownload total " + "total:" + downloadCount.getTotal() + "success:" + downloadCount.getSuccess() + " failed:" + downloadCount.getFailed() + " canceled:" + downloadCount.getCanceled());
                break;
            case 2:
                downloadCount.success.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDownload success " + "total:" + downloadCount.getTotal() + "success:" + downloadCount.getSuccess() + " failed:" + downloadCount.getFailed() + " canceled:" + downloadCount.getCanceled());
                break;
            case 3:
                downloadCount.failed.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDownload failed " + "total:" + downloadCount.getTotal() + "success:" + downloadCount.getSuccess() + " failed:" + downloadCount.getFailed() + " canceled:" + downloadCount.getCanceled());
                break;
            case 4:
                downloadCount.canceled.addAndGet(delta);
                AppLogger.debug(TAG, "incrementDownload canceled " + "total:" + downloadCount.getTotal() + "success:" + downloadCount.getSuccess() + " failed:" + downloadCount.getFailed() + " canceled:" + downloadCount.getCanceled());
                break;
        }
    }

    /**
     * Each public decrement takes exactly one off its tally.
     */
    public static void decrementUploadSuccess() {
        decrementUploadDelta(1, 2);
    }

    public static void decrementUploadTotal() {
        decrementUploadDelta(1, 1);
    }

    public static void decrementUploadFail() {
        decrementUploadDelta(1, 3);
    }

    /**
     * A direction is settled when its total is at most success plus failed plus canceled. Example:
     * upload 5 = 3+1+1 and download 2 = 2+0+0 are both settled, so both counters reset and the
     * upload total becomes delta. If download were 3 with only 1 success, nothing resets and the
     * upload total grows from 5. Fresh zero counters satisfy 0 <= 0, so the first call resets
     * harmlessly.
     */
    public static void incrementUploadTotal(int delta) {
        if (uploadCount.getTotal() <= uploadCount.getSuccess() + uploadCount.getFailed() + uploadCount.getCanceled()
                && downloadCount.getTotal() <= downloadCount.getSuccess() + downloadCount.getFailed() + downloadCount.getCanceled()
                ) {
            AppLogger.debug(TAG, "before reset downloadCount" + " total:" + downloadCount.getTotal() + " success:" + downloadCount.getSuccess() + " failed:" + downloadCount.getFailed() + " canceled:" + downloadCount.getCanceled());
            AppLogger.debug(TAG, "before reset uploadCount" + " total:" + uploadCount.getTotal() + " success:" + uploadCount.getSuccess() + " failed:" + uploadCount.getFailed() + " canceled:" + uploadCount.getCanceled());
            downloadCount.reset();
            uploadCount.reset();
        }
        incrementUploadDelta(delta, 1);
    }

    /**
     * Success, fail and canceled increments add one and never trigger a reset.
     */
    public static void incrementUploadSuccess() {
        incrementUploadDelta(1, 2);
    }

    public static void incrementUploadFail() {
        incrementUploadDelta(1, 3);
    }

    public static void incrementUploadCanceled() {
        incrementUploadDelta(1, 4);
    }

    /**
     * Same settled check as incrementUploadTotal with the sides swapped, so either total method
     * can reset both counters.
     */
    public static void incrementDownloadTotal(int delta) {
        if (downloadCount.getTotal() <= downloadCount.getSuccess() + downloadCount.getFailed() + downloadCount.getCanceled()
                && uploadCount.getTotal() <= uploadCount.getSuccess() + uploadCount.getFailed() + uploadCount.getCanceled()
                ) {
            AppLogger.debug(TAG, "before reset downloadCount" + " total:" + downloadCount.getTotal() + " success:" + downloadCount.getSuccess() + " failed:" + downloadCount.getFailed() + " canceled:" + downloadCount.getCanceled());
            AppLogger.debug(TAG, "before reset uploadCount" + " total:" + uploadCount.getTotal() + " success:" + uploadCount.getSuccess() + " failed:" + uploadCount.getFailed() + " canceled:" + uploadCount.getCanceled());
            downloadCount.reset();
            uploadCount.reset();
        }
        incrementDownloadDelta(delta, 1);
    }

    public static void incrementDownloadSuccess() {
        incrementDownloadDelta(1, 2);

    }

    public static void incrementDownloadFail() {
        incrementDownloadDelta(1, 3);
    }

    public static void incrementDownloadCanceled() {
        incrementDownloadDelta(1, 4);
    }
}
