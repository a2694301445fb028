/*
 * Keeps per-user backup state in a content provider under the authority
 * "com.syteza.filemanager.SYNC": "stat" rows hold a per-app sync flag, and "history" rows record
 * each backed-up file with its path, size, modification time and backup time. When no account is
 * passed, most methods fall back to the cached user id from LsfWrapper. Without one, they return
 * early with false, null, 0 or no change. Suspending methods switch to Dispatchers.IO, while the
 * methods ending in "Sync" run on the caller's thread. The Wi-Fi-only flag lives apart from the
 * provider, in the default shared preferences under "wifi_only".
 */
package com.syteza.filemanager.sync

import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.preference.PreferenceManager
import app.backup.model.BackupHistory
import app.backup.model.SyncStat
import app.sync.db.AccountsColumns
import app.sync.db.BackupHistoryColumns
import app.sync.db.CommonColumns
import app.sync.db.FileSyncStatColumns
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.LsfWrapper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every query filters on ACCOUNT_USERID, so one user's history and flags are never mixed with
 * another's.
 */
class BackupRepository(app: Context) {
    /**
     * getInstance passes the application context here, so the singleton does not keep an activity
     * alive.
     */
    private val appContext = app

    companion object {
        /**
         * Volatile makes a write from one thread visible to the unlocked first check in
         * getInstance on other threads.
         */
        @Volatile
        @SuppressLint("StaticFieldLeak")
        private var sInstance: BackupRepository? = null
        /**
         * Double-checked locking builds the instance once; the context from the first caller is
         * used, and contexts from later calls are ignored.
         */
        fun getInstance(context: Context): BackupRepository {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = BackupRepository(context.applicationContext)
                    }
                }
            }
            // Both checks above leave sInstance set, and nothing clears it afterwards.
            return sInstance!!
        }
    }

    /**
     * Returns true only when the insert yields a URI; a missing user id, a null insert result or
     * any thrown exception all become false through runCatching.
     */
    suspend fun enableSync(packageName: String, enable: Boolean, account: String? = null): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val userId = account ?: LsfWrapper.getCachedUserId()
            // The elvis operator only replaces a null account, so an explicit empty account is not
            // swapped for the cached id and ends up here as a failure.
            if (userId.isNullOrEmpty()) throw IllegalArgumentException("no userid")
            val username = LsfWrapper.getCachedUsername()
            val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.syteza.filemanager.SYNC").appendPath("stat").build()
            val contentValues = ContentValues().apply {
                put(AccountsColumns.ACCOUNT_USERID, userId)
                put(AccountsColumns.ACCOUNT_NAME, username)
                put(FileSyncStatColumns.APP_NAME, packageName)
                // The flag is stored as 1 or 0, and the readers treat only 1 as enabled.
                put(FileSyncStatColumns.STAT, if (enable) 1 else 0)
            }
            appContext.contentResolver.insert(uri, contentValues) ?: throw IllegalArgumentException("insert failed")
        }.isSuccess
    }

    /**
     * Removes from the collection every file whose path, size and modification time
     * match an entry in the backup history of the cached user.
     */
    suspend fun filterEnableFiles(collection: MutableCollection<File>): Unit = withContext(Dispatchers.IO) {
        val userId = LsfWrapper.getCachedUserId()
        // Without a cached user, the collection is left untouched.
        if (userId.isNullOrEmpty()) return@withContext
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.syteza.filemanager.SYNC").appendPath("history").build()
        val cursor = appContext.contentResolver.query(
            uri,
            arrayOf(BackupHistoryColumns.DATA, BackupHistoryColumns.SIZE, BackupHistoryColumns.LAST_MODIFIED),
            "${AccountsColumns.ACCOUNT_USERID}=?",
            arrayOf(userId),
            null
        )
        cursor?.use {
            LogUtil.d("BackupRepository", "history count ${it.count}")
            // For every history row, the whole collection is scanned, so the work is rows times
            // files. For example, /a.txt with size 10 and mtime 100 is removed by the row (/a.txt,
            // 10, 100), but it stays if its mtime is now 101.
            while (it.moveToNext()) {
                val data = it.getString(0)
                val size = it.getLong(1)
                val lastModified = it.getLong(2)
                // Removing through the iterator lets entries be dropped during the scan without a
                // ConcurrentModificationException.
                val outer = collection.iterator()
                while (outer.hasNext()) {
                    val file = outer.next()
                    if (file.getAbsolutePath() == data && file.length() == size && file.lastModified() == lastModified) {
                        outer.remove()
                        LogUtil.d("BackupRepository", "$file ignored")
                    }
                }
            }
        }
    }

    /**
     * Retrieve last backup time for account. If account is null, use LsfWrapper.getCachedUserId().
     * Returns timestamp millis or null if none.
     */
    suspend fun getLastBackupTime(account: String? = null): Long? = withContext(Dispatchers.IO) {
        val userId = account ?: LsfWrapper.getCachedUserId()
        if (userId.isNullOrEmpty()) return@withContext null

        val selection = "${AccountsColumns.ACCOUNT_USERID}=?"
        val selectionArgs = arrayOf(userId)
        val sortOrder = "${BackupHistoryColumns.BACKUP_TIME} desc"
        val projection = arrayOf(BackupHistoryColumns.BACKUP_TIME)

        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.syteza.filemanager.SYNC")
            .appendPath("history").build()
        // From API 30, the limit, offset, selection and sort are passed as ContentResolver
        // query-arg keys in a Bundle. On older versions, the limit and offset text is appended to
        // the sort-order string instead.
        val cursor: Cursor = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle().apply {
                putInt("android:query-arg-limit", 1)
                putInt("android:query-arg-offset", 0)
                putString("android:query-arg-sql-selection", selection)
                putStringArray("android:query-arg-sql-selection-args", selectionArgs)
                putString("android:query-arg-sql-sort-order", sortOrder)
            }
            appContext.contentResolver.query(uri, projection, queryArgs, null)
        } else {
            appContext.contentResolver.query(uri, projection, selection, selectionArgs, "$sortOrder  Limit 1 Offset 0")
        }) ?: return@withContext null

        cursor.use {
            // Rows are sorted by BACKUP_TIME descending, so the value returned is the newest
            // backup time in the history.
            if (it.moveToFirst()) return@withContext it.getLong(0)
            return@withContext null
        }
    }

    /**
     * Get SyncStat for given app name and account. If account is null use cached userId.
     */
    suspend fun getSyncStat(appName: String, account: String? = null): SyncStat? = withContext(Dispatchers.IO) {
        val userId = account ?: LsfWrapper.getCachedUserId()
        if (userId.isNullOrEmpty()) return@withContext null

        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.syteza.filemanager.SYNC")
            .appendPath("stat").build()
        val cursor = appContext.contentResolver.query(
            uri,
            null,
            "${FileSyncStatColumns.APP_NAME}=? and ${AccountsColumns.ACCOUNT_USERID}=?",
            arrayOf(appName, userId),
            null,
            null
        )
        cursor?.use {
            if (it.moveToFirst()) {
                // The account name always comes from the cached username, even when a different
                // account id was passed in.
                val accountName = LsfWrapper.getCachedUsername()
                return@withContext SyncStat(
                    accountName,
                    userId,
                    appName,
                    it.getString(it.getColumnIndex(FileSyncStatColumns.DIRECTORY)),
                    it.getInt(it.getColumnIndex(FileSyncStatColumns.STAT)),
                    it.getLong(it.getColumnIndex(FileSyncStatColumns.LAST_MODIFIED)),
                    it.getInt(it.getColumnIndex(CommonColumns.ID))
                )
            } else {
                return@withContext null
            }
        } ?: return@withContext null
    }

    /**
     * Insert backup records for files. This builds BackupHistory objects and delegates to insertRecords.
     */
    suspend fun insertFiles(files: Array<File>): Unit = withContext(Dispatchers.IO) {
        val userId = LsfWrapper.getCachedUserId()
        // Without a cached user, nothing is written.
        if (userId.isNullOrEmpty()) return@withContext
        val accountName = LsfWrapper.getCachedUsername()

        // backupTime is read per file, so the records from one call can carry slightly different
        // timestamps.
        val records = Array(files.size) { i ->
            val f = files[i]
            BackupHistory(f.absolutePath, f.name, f.length(), System.currentTimeMillis(), f.lastModified(), userId, accountName = accountName)
        }
        insertRecords(records)
    }

    /**
     * Batch insert provided BackupHistory records.
     */
    suspend fun insertRecords(records: Array<BackupHistory>): Unit = withContext(Dispatchers.IO) {
        // An empty array returns early, without calling applyBatch.
        if (records.isEmpty()) return@withContext
        // Each record becomes one insert operation on the history URI, and all of them are sent
        // together in a single applyBatch call.
        val ops = records.map { r ->
            ContentProviderOperation.newInsert(
                Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.syteza.filemanager.SYNC")
                    .appendPath("history").build()
            )
                .withValue(AccountsColumns.ACCOUNT_NAME, r.accountName)
                .withValue(AccountsColumns.ACCOUNT_USERID, r.accountUserId)
                .withValue(BackupHistoryColumns.DATA, r._data)
                .withValue(BackupHistoryColumns.LAST_MODIFIED, r.lastModified)
                .withValue(BackupHistoryColumns.DISPLAY_NAME, r.displayName)
                .withValue(BackupHistoryColumns.SIZE, r.size)
                .withValue(BackupHistoryColumns.BACKUP_TIME, r.backupTime)
                .build()
        }
        // Exceptions thrown by applyBatch are not caught here and reach the caller.
        appContext.contentResolver.applyBatch("com.syteza.filemanager.SYNC", ArrayList(ops))
    }

    /**
     * Check whether sync (backup) is enabled for given app packageName.
     */
    suspend fun isSyncEnabled(appName: String, account: String? = null): Boolean = withContext(Dispatchers.IO) {
        val userId = account ?: LsfWrapper.getCachedUserId()
        if (userId.isNullOrEmpty()) return@withContext false
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.syteza.filemanager.SYNC")
            .appendPath("stat").build()
        val cursor = appContext.contentResolver.query(
            uri,
            arrayOf(FileSyncStatColumns.STAT),
            "${FileSyncStatColumns.APP_NAME}=? and ${AccountsColumns.ACCOUNT_USERID}=?",
            arrayOf(appName, userId),
            null,
            null
        )
        // Gives false when the cursor is null, when no row matches or when the stored flag is not
        // 1, for example 0.
        cursor?.use {
            if (!it.moveToFirst()) return@withContext false
            val stat = it.getInt(0)
            return@withContext stat == 1
        } ?: return@withContext false
    }

    /**
     * Bytes backed up so far for the cached user: the sum of the sizes in the backup history.
     * 0 without a cached user id or without history.
     */
    suspend fun getSyncUsage(): Long = withContext(Dispatchers.IO) {
        val userId = LsfWrapper.getCachedUserId()
        if (userId.isNullOrEmpty()) return@withContext 0L
        val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.syteza.filemanager.SYNC").appendPath("history").build()
        val cursor = appContext.contentResolver.query(
            uri,
            arrayOf(BackupHistoryColumns.SIZE),
            "${AccountsColumns.ACCOUNT_USERID}=?",
            arrayOf(userId),
            null
        )
        // Sums SIZE over every history row of the user, so a path recorded twice counts twice. For
        // example, rows of 100 and 250 bytes give 350.
        var total = 0L
        cursor?.use {
            while (it.moveToNext()) {
                total += it.getLong(0)
            }
        }
        total
    }

    /**
     * Whether sync should only occur / be enabled on Wi-Fi.
     */
    suspend fun isWifiOnly(): Boolean = withContext(Dispatchers.IO) {
        // Defaults to false when the key has never been written.
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        prefs.getBoolean("wifi_only", false)
    }

    /**
     * Reads the same preference as isWifiOnly, but on the caller's thread.
     */
    fun isWifiOnlySync(): Boolean =  PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("wifi_only", false)
    /**
     * Unlike isSyncEnabled, this distinguishes three results: null when there is no user id, no
     * cursor or no matching row; true when the flag is 1; and false for any other value.
     */
    fun isSyncEnabledSync(privateString: String, account: String? = null): Boolean? {
        var account_ = account ?: LsfWrapper.getCachedUserId()
        if (account_.isNullOrEmpty()) return null
        val cursor = appContext.contentResolver.query(
            Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.syteza.filemanager.SYNC")
        .appendPath("stat").build(),
            arrayOf(FileSyncStatColumns.STAT),
            "${FileSyncStatColumns.APP_NAME}=? and ${AccountsColumns.ACCOUNT_USERID}=?",
            arrayOf(privateString, account_),
            null,
            null)

        return cursor?.use {
            if (it.moveToFirst()) {
                it.getInt(0) == 1
            }else{
                null
            }
        }
    }
    /**
     * Performs the same insert as enableSync on the caller's thread. The runCatching result is
     * dropped, so the caller cannot tell whether the write happened.
     */
    fun setSyncEnabledSync(privateString: String, enable: Boolean, account: String? = null) {
        runCatching {
            val userId = account ?: LsfWrapper.getCachedUserId()
            if (userId.isNullOrEmpty()) throw IllegalArgumentException("no userid")
            val username = LsfWrapper.getCachedUsername()
            val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.syteza.filemanager.SYNC").appendPath("stat").build()
            val contentValues = ContentValues().apply {
                put(AccountsColumns.ACCOUNT_USERID, userId)
                put(AccountsColumns.ACCOUNT_NAME, username)
                put(FileSyncStatColumns.APP_NAME, privateString)
                put(FileSyncStatColumns.STAT, if (enable) 1 else 0)
            }
            appContext.contentResolver.insert(uri, contentValues) ?: throw IllegalArgumentException("insert failed")
        }.isSuccess
    }
    /**
     * Set whether sync only allowed on WiFi. Returns boolean commit result.
     */
    suspend fun setWifiOnly(enable: Boolean): Boolean = withContext(Dispatchers.IO) {
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        // commit() writes to disk synchronously and reports success, which is why this runs on the
        // IO dispatcher.
        prefs.edit().putBoolean("wifi_only", enable).commit()
    }
}
