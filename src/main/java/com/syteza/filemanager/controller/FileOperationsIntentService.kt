/*
 * Removes MediaStore rows for file and folder paths on a background worker thread. Callers pass a
 * FileOperationsParam of paths to startDelete, which merges it into one shared pending param under
 * a lock and starts the service. onHandleIntent takes and clears that pending param under the same
 * lock. handleDelete then builds one delete operation per path and applies them as a single batch
 * to the "media" provider while holding a partial wake lock. Because params merge, one batch can
 * cover several startDelete calls, and the later intents find nothing pending and do nothing.
 */
package com.syteza.filemanager.controller

import android.app.IntentService
import android.content.ContentProviderOperation
import android.content.Context
import android.content.Intent
import android.content.OperationApplicationException
import android.mtp.MtpConstants
import android.os.Parcel
import android.os.Parcelable
import android.os.PowerManager
import android.os.RemoteException
import android.provider.MediaStore
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SqlLikeEscaper

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class FileOperationsIntentService : IntentService("FileOperationsIntentService") {

    /**
     * Carries the file and folder path lists; they are mutable because startDelete appends into
     * the pending instance and onHandleIntent clears them after the run.
     */
    class FileOperationsParam(val files: MutableList<String>, val dirs: MutableList<String>) :
        Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes files before dirs; the Parcel constructor must read in that same order or the two
         * lists would swap.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeStringList(files)
            dest.writeStringList(dirs)
        }

        /**
         * The !! turns a null list read from the parcel into an exception instead of a null field.
         */
        constructor(source: Parcel) : this(source.createStringArrayList()!!, source.createStringArrayList()!!)

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FileOperationsParam> =
                object : Parcelable.Creator<FileOperationsParam> {
                    override fun createFromParcel(source: Parcel): FileOperationsParam =
                        FileOperationsParam(source)

                    override fun newArray(size: Int): Array<FileOperationsParam?> =
                        arrayOfNulls(size)
                }
        }
    }


    private lateinit var mPowerManager: PowerManager;
    /**
     * Created in onCreate; acquireWakeLock makes a new one if releaseWakeLock has set this to
     * null.
     */
    private var wakeLock: PowerManager.WakeLock? = null;

    companion object {

        /**
         * Holds the paths not yet taken by the worker: a second startDelete before the worker runs
         * adds its lists to this value, and the later intent then finds null.
         */
        private var pendingParam: FileOperationsParam? = null;

        private val lock = Any();

        /**
         * Starts this service to delete files in the database
         * using the already provided parameters.
         */
        fun startDelete(context: Context, param: FileOperationsParam) {
            // The same lock guards the hand-over in onHandleIntent, so a new param is either
            // merged before the worker takes it or stored for the next intent.
            synchronized(lock) {
                val intent = Intent(context, FileOperationsIntentService::class.java).apply {
                    action = "com.syteza.filemanager.controller.action.DELETE"
                }

                // Merge example: if a param with files [a] is pending and a call brings files [b],
                // the pending lists become [a, b] and the new param object itself is not kept.
                val pending = pendingParam
                if (pending == null) {
                    pendingParam = param;
                } else {
                    pending.files.addAll(param.files);
                    pending.dirs.addAll(param.dirs);
                }
                // The service is started on every call, even when merging, so there can be more
                // intents than batches.
                context.startService(intent);
            }
        }

    }

    private fun acquireWakeLock() {
        // Synchronized on the service instance, the same monitor releaseWakeLock uses.
        synchronized(this) {
            if (null == wakeLock) {
                wakeLock = mPowerManager.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK,
                    "FileManager:FileOperation");
            }
            AppLogger.debug("FileOperationsIntentService", "acquireWakeLock :: ");

            // Acquired with no timeout, so it stays held until releaseWakeLock runs.
            wakeLock?.acquire();
        }
    }

    private fun releaseWakeLock() {
        synchronized(this) {
            wakeLock?.let {
                // Returns early when nothing is held, so release is only called on a held lock.
                if (!it.isHeld) return;

                AppLogger.debug("FileOperationsIntentService", "releaseWakeLock :: ");
                it.release();
                // Wake locks count acquires by default, so one release may leave it held; the
                // field is dropped only once it is fully released.
                if (!it.isHeld) {
                    wakeLock = null;
                }
            };

        }
    }

    override fun onCreate() {
        super.onCreate();

        mPowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager;
        wakeLock = mPowerManager.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK,
            "FileManager:FileOperation");

    }

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            "com.syteza.filemanager.controller.action.DELETE" -> {
                // Takes the param and clears the shared field while holding the lock, so
                // startDelete cannot slip in a new param that would then be wiped.
                val param = synchronized(lock) {
                    val taken = pendingParam
                    pendingParam = null;
                    taken
                }
                // A null param means an earlier intent already took the merged paths. The lists
                // are emptied after the run because the object is no longer shared.
                param?.let {
                    handleDelete(it)
                    it.files.clear();
                    it.dirs.clear();
                }
            }
            else -> {
            }
        }
    }

    /**
     * Handle action Delete in the provided background thread with the provided
     * parameters.
     */
    private fun handleDelete(param: FileOperationsParam) {
        // The finally block releases the wake lock even if building or applying the operations
        // throws.
        try {
            acquireWakeLock();

            val start = System.currentTimeMillis();
            val files = param.files;
            val dirs = param.dirs;

            AppLogger.debug("FileOperationsIntentService", "handleDelete :: Delete files & dirs count = ${files.size + dirs.size}")

            val filesUri = MediaStore.Files.getContentUri("external");
            // Capacity 2 is only a starting size; the list grows by one operation per file and one
            // per folder.
            var ops = ArrayList<ContentProviderOperation>(2);

            for (file in files) {
                // Matches the exact stored path, with the path passed through escapeQuote inside
                // single quotes.
                var where =
                    MediaStore.Files.FileColumns.DATA + "=" + "'" + SqlLikeEscaper.escapeQuote(file) + "'";
                var builder = ContentProviderOperation.newDelete(filesUri)
                    .withSelection(where, null).build();
                ops.add(builder);
            }

            for (dir in dirs) {
                var path = dir;
                // A folder row is deleted when its path equals the given path, or when it starts
                // with that path and its format is a folder. For example, "/sdcard/A/" builds =
                // '/sdcard/A/' and like '/sdcard/A%', both limited to FORMAT_ASSOCIATION rows.
                var where = ("(" + MediaStore.Files.FileColumns.DATA + " = " + "'" + SqlLikeEscaper.escapeQuote(
                    path
                ) + "'")
                    .plus(" and " + MediaStore.Files.FileColumns.FORMAT + "=" + MtpConstants.FORMAT_ASSOCIATION + ")")
                    .plus(" or " + "(" + MediaStore.Files.FileColumns.DATA + " like " + "'" + SqlLikeEscaper.escapeQuote(
                        path.let {
                            // The trailing slash is stripped only for the LIKE prefix, so
                            // "/sdcard/A/" yields the prefix "/sdcard/A".
                            if (path.endsWith("/")) {
                                path.substring(0, path.length - 1)
                            } else path
                        }
                    ) + "%'" + " and " + MediaStore.Files.FileColumns.FORMAT + "=" + MtpConstants.FORMAT_ASSOCIATION + ")");

                var builder =
                    ContentProviderOperation.newDelete(filesUri).withSelection(where, null).build();
                ops.add(builder);
            }

            // Skips the provider call when both lists are empty.
            if (ops.isNotEmpty()) {
                var countAll = 0;
                try {
                    var methodResult = contentResolver.applyBatch("media", ops);

                    for (result in methodResult) {
                        // A null result or a null count adds 0 to the total.
                        val count = result?.count ?: 0
                        countAll += count;
                    }
                } catch (e: RemoteException) {
                    // On a failure the trace is printed and countAll stays 0, since no results
                    // were summed.
                    e.printStackTrace()
                } catch (e: OperationApplicationException) {
                    e.printStackTrace()
                }

                AppLogger.debug("FileOperationsIntentService", "handleDelete :: Delete count = $countAll");
            }

            val end = System.currentTimeMillis();
            // The elapsed milliseconds are shown in seconds; for example, 1530 ms logs 1.53s.
            AppLogger.info("FileOperationsIntentService", "handleDelete :: Delete files & dirs in database use ${((end - start).toFloat() / 1000)}s");
        } finally {
            releaseWakeLock();
        }

    }

}
