/*
 * Exposes backup history, file sync statistics and accounts, all stored in one SQLite database, as
 * a content provider under a single authority; history and statistics reads go through views,
 * while writes and account reads use the tables. Writes that carry a user id are first resolved to
 * an accounts row id by resolveAccountId, and the user id and name keys are stripped so only that
 * id is stored. Deletes only set the deleted flag unless the URI carries deleted_anyway=true.
 * Login changes arrive from a broadcast receiver or an AccountManager listener and are queued
 * through the task scheduler, which calls handleTask to add or soft-delete accounts and to start a
 * sync. onCreate must build the database helper and the scheduler before anything else runs, since
 * both are lateinit fields used by every other path.
 */
package com.syteza.filemanager.sync

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.OnAccountsUpdateListener
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import app.sync.db.AccountsColumns
import app.sync.db.BackupHistoryColumns
import app.sync.db.CommonColumns
import app.sync.db.DatabaseHelper
import app.sync.db.FileSyncStatColumns
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.AppLogger

/**
 * Also acts as its own AccountManager listener, so any account change on the device feeds the same
 * login-update task as the login broadcast.
 */
class SyncContentProvider : ContentProvider(), OnAccountsUpdateListener {
    /**
     * Created in onCreate; every query and write asks it for writableDatabase, so all calls share
     * that one database object.
     */
    private lateinit var mSyncSqliteHelper: DatabaseHelper
    /**
     * Guards against registering the receiver and the accounts listener twice, and against
     * unregistering them when they were never registered.
     */
    private var receiverRegistered = false
    /**
     * Created in onCreate with an onTaskMessage override that forwards each task code to
     * handleTask.
     */
    private lateinit var mTaskScheduler: AsyncTaskScheduler
    /**
     * Receives the user-status broadcast and queues an immediate login-update task; any exception
     * is printed rather than thrown back to the broadcast dispatch.
     */
    private val loginListener = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                scheduleTask(TASK_NEED_UPDATE_LOGIN)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Upserts an accounts row keyed by user id and returns its row id, or null when values has no
     * user id or it is empty. The update runs first; if it matched, the existing id is looked up
     * again, otherwise a new row is inserted. For example, a second call with the same user id
     * updates that row and returns the id from the first call.
     */
    private fun resolveAccountId(values: ContentValues?): Long? {
        val userId = values?.getAsString(AccountsColumns.ACCOUNT_USERID)
        if (userId.isNullOrEmpty()) {
            LogUtil.w(TAG, "getAccountId must contains userid")
        } else {
            val db = mSyncSqliteHelper.writableDatabase
            val updateValues = ContentValues().apply {
                // values cannot be null here, because a non-empty userId could only come from a
                // non-null values.
                put(AccountsColumns.ACCOUNT_USERID, values!!.getAsString(AccountsColumns.ACCOUNT_USERID))
                // The name is copied even when absent; getAsString then gives null, so an existing
                // row's name is overwritten with NULL.
                put(AccountsColumns.ACCOUNT_NAME, values.getAsString(AccountsColumns.ACCOUNT_NAME))
                // Resetting deleted to 0 revives an account that deleteLoginAccount had
                // soft-deleted, so the same user id keeps its old row id.
                put(CommonColumns.DELETED, 0)
            }
            // Matches on the user id column only, so every row with that user id gets the new name
            // and the cleared flag.
            val updated = db.update(
                "accounts", updateValues, "${AccountsColumns.ACCOUNT_USERID}=?", arrayOf(userId)
            )
            if (updated > 0) {
                return queryAccountId(userId)
            } else {
                // insertWithOnConflict returns the new row id, or -1 if the insert failed, and
                // that value is passed straight back to the caller.
                return db.insertWithOnConflict(
                    "accounts", null, updateValues, SQLiteDatabase.CONFLICT_REPLACE
                )
            }
        }
        return null
    }

    /**
     * Returns the _id of the first accounts row whose user id equals userId, or null when none
     * matches; deleted rows are not skipped. The cursor is closed by use either way.
     */
    private fun queryAccountId(userId: String?): Long? {
        val db = mSyncSqliteHelper.writableDatabase
        return db.query(
            "accounts",
            arrayOf(CommonColumns.ID),
            "${AccountsColumns.ACCOUNT_USERID}=?",
            arrayOf(userId),
            null,
            null,
            null
        ).use {
            if (it != null && it.moveToFirst()) {
                it.getLong(0)
            } else {
                AppLogger.error(TAG, "insert error?")
                null
            }
        }
    }

    /**
     * Does nothing unless the PRIVACY_DIALOG setting is true, a context exists and the user is
     * online. It fetches the name and user id from the server, inserts them through this
     * provider's own account URI, which reaches insert and then resolveAccountId, and then forces
     * a full resync.
     */
    private fun insertLoginAccount() {
        // The setting defaults to false, so no account is added until it has been written as true.
        val needSync = SettingTools.readBoolean("PRIVACY_DIALOG", false)

        val ctx = context
        LogUtil.d(TAG,"login needShow ${needSync}" )
        if (ctx!=null && needSync && LsfWrapper.isOnline(ctx)){
            val accountsUri = Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("account").build()
            val username = LsfWrapper.fetchUsernameFromServer(ctx)
            val userid = LsfWrapper.fetchUserIdFromServer(ctx)
            val loginResult = ctx.contentResolver?.run {
                val contentValues = ContentValues().apply {
                    put(AccountsColumns.ACCOUNT_NAME, username)
                    put(AccountsColumns.ACCOUNT_USERID, userid)
                    put(CommonColumns.DELETED, 0)
                }
                insert(
                    accountsUri,
                    contentValues
                )
            }
            SyncAdapter.performSync(context, forceResync = true)
            LogUtil.d(
                TAG,
                "login needShow ${needSync} ${loginResult}"
            )
        }
    }

    /**
     * Goes through delete with ACCOUNT_URI and no deleted_anyway parameter, so rows are not
     * removed: "1=1" matches every accounts row and each gets deleted=1.
     */
    private fun deleteLoginAccount() {
        val accountsUri = Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("account").build()
        val loginResult = context?.contentResolver?.delete(
            accountsUri,
        "1=1",
        null
        )
        LogUtil.d(TAG, "Logout delete ${loginResult}")

    }
    /**
     * Runs each queued task. A login task adds or soft-deletes the account depending on online
     * state; a sync task starts a sync with the application context. Other codes are ignored.
     */
    private fun handleTask(msgWhat: Int) {
        if (msgWhat == TASK_NEED_UPDATE_LOGIN) {
            // insertLoginAccount checks online state again, together with the privacy setting,
            // before it inserts anything.
            if (LsfWrapper.isOnline(context)) {
                insertLoginAccount()
            } else {
                deleteLoginAccount()
            }
        } else if (msgWhat == TASK_NEED_UPDATE_SYNC){
            SyncAdapter.performSync(context?.applicationContext)
        }
    }
    @RequiresApi(Build.VERSION_CODES.O)
    private fun registerLoginListener() {
        try {
            if (!receiverRegistered) {
                context?.registerReceiver(loginListener, IntentFilter("com.lenovo.leos.cloud.sync.android.intent.action.LENOVOUSER_STATUS"))
                AccountManager.get(context).addOnAccountsUpdatedListener(
                    this, null, false
                )
                receiverRegistered = true
                LogUtil.d(TAG, "registerLoginState")
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * With delay the task goes through sendDelayed, otherwise through schedule. The write paths
     * use the delayed form for sync tasks, while login events use the immediate one.
     */
    private fun scheduleTask(what: Int, delay: Boolean = false) {
        if (delay) {
            mTaskScheduler.sendDelayed(what)
        } else {
            mTaskScheduler.schedule(what)
        }
    }

    /**
     * Undoes registerLoginListener and clears the flag so a later registration can happen again.
     */
    private fun unregisterLoginListener() {
        try {
            if (receiverRegistered) {
                context?.unregisterReceiver(loginListener)
                AccountManager.get(context).removeOnAccountsUpdatedListener(this)
                receiverRegistered = false
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * 原子性执行一批数据操作。
     *
     * @param operations 数据操作集合，{@link ContentProviderOperation}
     * @return 操作结果，{@link  ContentProviderResult}
     * @throws OperationApplicationException
     */
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult?> {
        // Runs every operation inside one transaction. Each operation.apply calls back into this
        // provider's insert, update or delete, which get the same database object from the helper
        // and so join the transaction. If any operation throws, setTransactionSuccessful is
        // skipped, endTransaction rolls everything back, and the exception reaches the caller.
        // notifyChange calls and scheduled sync tasks made during the batch are not undone by a
        // rollback.
        val db = mSyncSqliteHelper.writableDatabase
        // Holds each result at its operation's index, so later operations can use earlier results
        // as back-references.
        val counts = Array<ContentProviderResult?>(operations.size) { null }
        db.beginTransaction()
        try {
            operations.forEachIndexed { index, operation ->
                counts[index] = operation.apply(this, counts, index)
            }
            db.setTransactionSuccessful()
        }finally {
            db.endTransaction()
        }
        return counts
    }

    /**
     * 根据uri删除匹配的数据
     *
     * @param uri           删除uri，可选值为SYNC_HISTORY_URI、BACKUP_HISTORY_ID_URI、ACCOUNT_URI、ACCOUNT_ID_URI
     * @param selection     删除的selection语句
     * @param selectionArgs 删除的selection语句的参数
     * @return 删除的条数
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        // Soft-deletes by default: history rows get deleted=1 and a new last-modified time, and
        // account rows get deleted=1 only. A hard delete happens only when the URI has
        // deleted_anyway=true. Stat URIs have no branch here and throw.
        val db = mSyncSqliteHelper.writableDatabase
        // Missing or unparsable values count as false, so a plain URI never removes rows.
        val isDeleteAnyway = uri.getBooleanQueryParameter("deleted_anyway", false)
        LogUtil.d(TAG, "delete $uri selection $selection selectionArgs $selectionArgs")
        val result: Int = when (uriMatcher.match(uri)) {
            BACKUP_HISTORY_ID_URI -> {
                // The number after history/ becomes the only filter, and any selection given by
                // the caller is ignored.
                val recordId = ContentUris.parseId(uri).toString()
                if (isDeleteAnyway) {
                    db.delete(
                        "backup_history",
                        "${CommonColumns.ID}=?",
                        arrayOf(recordId)
                    )
                } else {
                    db.update(
                        "backup_history",
                        ContentValues().apply {
                            put(CommonColumns.DELETED, 1)
                            // Updating the timestamp along with the flag lets readers that compare
                            // last-modified times notice the deletion.
                            put(BackupHistoryColumns.LAST_MODIFIED, System.currentTimeMillis())
                        },
                        "${CommonColumns.ID}=?",
                        arrayOf(recordId)
                    )
                }
            }
            SYNC_HISTORY_URI ->
                if (isDeleteAnyway) {
                    // With a null selection SQLite removes every row of the table.
                    db.delete(
                        "backup_history",
                        selection,
                        selectionArgs
                    )
                } else {
                    db.update(
                        "backup_history",
                        ContentValues().apply {
                            put(CommonColumns.DELETED, 1)
                            put(BackupHistoryColumns.LAST_MODIFIED, System.currentTimeMillis())
                        }, selection,
                        selectionArgs
                    )
                }
            ACCOUNT_URI -> {
                // Account soft deletes leave timestamps alone; resolveAccountId clears the flag
                // again when the same user id is upserted.
                if (isDeleteAnyway) {
                    db.delete(
                        "accounts",
                        selection,selectionArgs
                    )
                }else{
                    db.update(
                        "accounts",
                        ContentValues().apply {
                                put(CommonColumns.DELETED, 1)
                        },
                        selection,
                        selectionArgs
                    )
                }
            }
            ACCOUNT_ID_URI ->{
                // Same id handling as the history item branch, applied to the accounts table.
                val recordId = ContentUris.parseId(uri).toString()
                if (isDeleteAnyway) {
                    db.delete(
                        "accounts",
                        "${CommonColumns.ID}=?",
                        arrayOf(recordId)
                    )
                }else{
                    db.update(
                        "accounts",
                        ContentValues().apply {
                            put(CommonColumns.DELETED, 1)
                        },
                        "${CommonColumns.ID}=?",
                        arrayOf(recordId)
                    )
                }
            }
            else -> throw IllegalArgumentException("Not supported for delete URI $uri")
        }

        // Number of rows removed or flagged, as reported by SQLite.
        return result

    }

    /**
     * 获取uri指向数据的mime type
     *
     * @param uri 可选值为SYNC_HISTORY_URI、BACKUP_HISTORY_ID_URI、SYNCED_FILE_URI、SYNCED_FILE_ID_URI、ACCOUNT_URI、ACCOUNT_ID_URI
     * @return 指定uri的mime type
     */
    override fun getType(uri: Uri): String = when (uriMatcher.match(uri)) {
        // Paths ending in a number give an item type and bare collection paths give a dir type;
        // unmatched URIs throw.
        BACKUP_HISTORY_ID_URI -> "vnd.android.cursor.item/history"
        SYNCED_FILE_ID_URI -> "vnd.android.cursor.item/stat"
        SYNC_HISTORY_URI -> "vnd.android.cursor.dir/history"
        SYNCED_FILE_URI -> "vnd.android.cursor.dir/stat"
        ACCOUNT_URI -> "vnd.android.cursor.dir/account"
        ACCOUNT_ID_URI -> "vnd.android.cursor.item/account"
        else -> throw IllegalArgumentException("Not supported for write-only URI $uri")
    }

    /**
     * 插入数据到备份记录数据库、同步文件统计数据库和账号数据库中。
     *
     * @param uri    插入uri，可选值为SYNC_HISTORY_URI、SYNCED_FILE_URI、ACCOUNT_URI
     * @param values 插入数据，键值定义见{@link BackupHistoryColumns}和{@link FileSyncStatColumns}
     * @return 插入成功后对应的uri，失败返回null
     * @throws IllegalArgumentException 插入uri非法时抛出
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // Each branch needs a user id in values, which resolveAccountId turns into an account row
        // id. The returned URI is the request URI with the new row id appended, or null when the
        // account or a required column is missing.
        LogUtil.d(TAG, "insert $uri")
        val result: Uri? = when (uriMatcher.match(uri)) {
            // The account upsert happens before the last-modified check below, so a rejected
            // history insert can still create or revive an account row.
            SYNC_HISTORY_URI -> {
                val accountId = resolveAccountId(values)
                if (accountId==null) {
                    LogUtil.w(TAG, "insert $uri must contains userid")
                    null
                }else{
                    val db = mSyncSqliteHelper.writableDatabase
                    // The user id and name belong to the accounts table; removing them leaves only
                    // the resolved account id on the history row.
                    values?.remove(AccountsColumns.ACCOUNT_USERID)
                    values?.remove(AccountsColumns.ACCOUNT_NAME)
                    values?.put(BackupHistoryColumns.ACCOUNT_ID, accountId)

                    // History rows must supply their own last-modified time; this return exits
                    // insert itself, not just the branch.
                    if (values==null||!values.containsKey(BackupHistoryColumns.LAST_MODIFIED)){
                        LogUtil.w(TAG, "insert $uri  do not find ${BackupHistoryColumns.LAST_MODIFIED}")
                        return null
                    }

                    // With CONFLICT_REPLACE, a row that clashes with a unique constraint replaces
                    // the existing one instead of failing.
                    val id = db.insertWithOnConflict(
                        "backup_history",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    ContentUris.withAppendedId(uri, id)
                }
            }
            SYNCED_FILE_URI -> {
                val accountId = resolveAccountId(values)
                if (accountId==null) {
                    LogUtil.w(TAG, "insert $uri must contains userid")
                    null
                }else{
                    val db = mSyncSqliteHelper.writableDatabase

                    values?.apply {
                        remove(AccountsColumns.ACCOUNT_USERID)
                        remove(AccountsColumns.ACCOUNT_NAME)
                        put(FileSyncStatColumns.ACCOUNT_ID, accountId)
                        // Unlike history, a stat row without a last-modified time is stamped with
                        // the current time.
                        if (!containsKey(FileSyncStatColumns.LAST_MODIFIED)){
                            put(FileSyncStatColumns.LAST_MODIFIED, System.currentTimeMillis())
                        }
                    }

                    val newId = db.insertWithOnConflict(
                        "file_sync_stat",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                    // A sync is queued only when SQLite returned a row id and the URI does not say
                    // sync=false; for example .../stat?sync=false stores the row without starting
                    // a sync.
                    if (newId>=0 && uri.getBooleanQueryParameter("sync", true)){
                        scheduleTask(TASK_NEED_UPDATE_SYNC,true)
                    }
                    // Shadows the request uri; observers are notified on the new item URI, such as
                    // .../stat/12 for row 12.
                    val uri = ContentUris.withAppendedId(
                        uri, newId
                    ).apply {
                        context?.contentResolver?.notifyChange(
                            this, null)
                    }
                    uri
                }
            }
            ACCOUNT_URI->{
                // Only the user id and name are used; resolveAccountId builds its own values, so
                // any deleted flag the caller passes is ignored and set to 0.
                val id = resolveAccountId(values)
                if (id!=null){
                    ContentUris.withAppendedId(uri,id)
                }else
                    null
            }
            else -> throw IllegalArgumentException("Not supported for insert URI $uri")
        }
        return result
    }


    /**
     * The accounts list is ignored; any change just queues a login check.
     */
    override fun onAccountsUpdated(accounts: Array<out Account>?) {
        scheduleTask(TASK_NEED_UPDATE_LOGIN)

    }

    /**
     * The helper and scheduler are set before the first scheduleTask and before listeners are
     * registered, because both lateinit fields are used by those calls. Returning true reports
     * that the provider loaded.
     */
    override fun onCreate(): Boolean {
        mSyncSqliteHelper = DatabaseHelper(context)
        // Each message the scheduler delivers reaches handleTask with its task code; the payload
        // is not used.
        mTaskScheduler = object : AsyncTaskScheduler(TAG){
            override fun onTaskMessage(what: Int, payload: Any?) {
                handleTask(what)
            }
        }
        // Checks the current login state once at start-up, since the listeners registered next do
        // not report existing state.
        scheduleTask(TASK_NEED_UPDATE_LOGIN)
        registerLoginListener()
        return true
    }

    /**
     * 根据uri进行查询
     *
     * @param uri           查询uri，可选值为SYNC_HISTORY_URI、BACKUP_HISTORY_ID_URI、SYNCED_FILE_URI、SYNCED_FILE_ID_URI、ACCOUNT_URI、ACCOUNT_ID_URI
     * @param projection    查询的列，见{@link BackupHistoryColumns}、{@link FileSyncStatColumns}
     * @param selection     查询的selection语句
     * @param selectionArgs 查询的selection语句的参数
     * @param sortOrder     查询的排序字段
     * @return 查询结果返回
     * @throws IllegalArgumentException 查询uri非法时抛出
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // History and stat reads use views, while account reads use the accounts table directly,
        // so soft-deleted accounts are returned unless the caller's selection excludes them.
        LogUtil.d(TAG, "query $uri")

        // The writable database is used even for reads, keeping all paths on one database object.
        val db = mSyncSqliteHelper.writableDatabase
        val result: Cursor? = when (uriMatcher.match(uri)) {
            // Item URIs filter only by the numeric id, and the caller's selection and arguments
            // are ignored.
            BACKUP_HISTORY_ID_URI -> {
                val recordId = ContentUris.parseId(uri).toString()
                db.query(
                    BACKUP_HISTORY_VIEW,
                    projection,
                    "${CommonColumns.ID}=?",
                    arrayOf(recordId),
                    null,
                    null,
                    sortOrder
                )
            }
            SYNCED_FILE_ID_URI -> {
                val recordId = ContentUris.parseId(uri).toString()
                db.query(
                    FILE_SYNC_STATE_VIEW,
                    projection,
                    "${CommonColumns.ID}=?",
                    arrayOf(recordId),
                    null,
                    null,
                    sortOrder
                )
            }
            // Collection URIs pass the caller's selection, arguments, projection and sort order
            // through unchanged.
            SYNC_HISTORY_URI -> {
                db.query(
                    BACKUP_HISTORY_VIEW,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
            }
            SYNCED_FILE_URI -> {
                db.query(
                    FILE_SYNC_STATE_VIEW,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder
                )
            }
            ACCOUNT_URI -> db.query(
                "accounts",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
            )
            ACCOUNT_ID_URI -> db.query(
                "accounts",
                projection,
                "${CommonColumns.ID}=?",
                arrayOf(ContentUris.parseId(uri).toString()),
                null,
                null,
                sortOrder
            )

            else -> {
                throw IllegalArgumentException("Not supported for write-only URI $uri")
            }
        }
        return result
    }



    /**
     * Closes the shared database and then removes both login listeners. A failure while closing is
     * only logged, so the listeners are still unregistered.
     */
    override fun shutdown() {
        super.shutdown()
        runCatching {
            val db = mSyncSqliteHelper.writableDatabase
            db.close()
        }.onFailure {
            LogUtil.w(TAG, "shutdown $it")
        }
        unregisterLoginListener()
    }

    /**
     * 更新备份记录和同步文件统计数据。备份记录表名为backup_history，同步文件统计表名为file_sync_stat。
     *
     * @param uri           更新uri，可选值为SYNC_HISTORY_URI、BACKUP_HISTORY_ID_URI、SYNCED_FILE_URI、SYNCED_FILE_ID_URI
     * @param values        更新的数据，键值定义见{@link BackupHistoryColumns}、{@link FileSyncStatColumns}
     * @param selection     需要更新记录的selection语句
     * @param selectionArgs 需要更新记录的selection语句的参数
     * @return 更新的行数
     * @throws IllegalArgumentException 更新uri非法时抛出
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        LogUtil.d(TAG, "update $uri")

        val db = mSyncSqliteHelper.writableDatabase

        // When true, stat updates keep the caller's values without adding a last-modified time;
        // history updates never add one either way.
        val ignoredModified = uri.getBooleanQueryParameter("ignored_modified", false)
        return when (uriMatcher.match(uri)) {
            // If values carry a user id it is swapped for the resolved account id; when the lookup
            // fails nothing is updated and 0 is returned. CONFLICT_REPLACE means an update that
            // clashes with a unique constraint deletes the conflicting rows and then applies.
            BACKUP_HISTORY_ID_URI -> {
                val recordId = ContentUris.parseId(uri).toString()
                if (values!= null &&
                    values.containsKey(AccountsColumns.ACCOUNT_USERID)){
                    val accountId = resolveAccountId(values)
                    if (accountId != null){
                        values.remove(AccountsColumns.ACCOUNT_USERID)
                        values.remove(AccountsColumns.ACCOUNT_NAME)
                        values.put(BackupHistoryColumns.ACCOUNT_ID,accountId)
                        db.updateWithOnConflict(
                            "backup_history",
                            values, "${CommonColumns.ID}=?", arrayOf(recordId), SQLiteDatabase.CONFLICT_REPLACE
                        )
                    } else
                        0
                }else{
                    // Without a user id, a name on its own is dropped too, so it cannot be written
                    // into the history row.
                    values?.apply {
                        values.remove(AccountsColumns.ACCOUNT_USERID)
                        values.remove(AccountsColumns.ACCOUNT_NAME)
                    }
                    db.updateWithOnConflict(
                        "backup_history",
                        values,
                        "${CommonColumns.ID}=?",
                        arrayOf(recordId), SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
            }
            // Same account handling as the history item branch, plus an automatic last-modified
            // time, a delayed sync when rows changed, and a change notice on the request URI even
            // when nothing changed.
            SYNCED_FILE_ID_URI -> {

                val recordId = ContentUris.parseId(uri).toString()
                if (values!= null &&
                    values.containsKey(AccountsColumns.ACCOUNT_USERID)){
                    val accountId = resolveAccountId(values)
                    if (accountId != null){
                        values.apply {
                            remove(AccountsColumns.ACCOUNT_USERID)
                            remove(AccountsColumns.ACCOUNT_NAME)
                        }
                        values.put(FileSyncStatColumns.ACCOUNT_ID,accountId)
                        if (!ignoredModified&&!values.containsKey(FileSyncStatColumns.LAST_MODIFIED)){
                            values.put(FileSyncStatColumns.LAST_MODIFIED, System.currentTimeMillis())
                        }
                        val results = db.updateWithOnConflict(
                            "file_sync_stat",
                            values,
                            "${CommonColumns.ID}=?",
                            arrayOf(recordId), SQLiteDatabase.CONFLICT_REPLACE
                        )
                        // sync defaults to true; appending sync=false skips the queued sync but
                        // not the notification.
                        if (results>0 && uri.getBooleanQueryParameter("sync", true)){
                            scheduleTask(TASK_NEED_UPDATE_SYNC,true)
                        }
                        context?.contentResolver?.notifyChange(
                            uri, null)
                        return results
                    } else
                        0
                }else{
                    // No user id in values means the row keeps its current account id.
                    values?.apply {
                        remove(AccountsColumns.ACCOUNT_USERID)
                        remove(AccountsColumns.ACCOUNT_NAME)
                    }
                    if (!ignoredModified&& values!=null &&!values.containsKey(FileSyncStatColumns.LAST_MODIFIED)){
                        values.put(FileSyncStatColumns.LAST_MODIFIED, System.currentTimeMillis())
                    }
                    val results = db.updateWithOnConflict(
                        "file_sync_stat",
                        values,
                        "${CommonColumns.ID}=?",
                        arrayOf(recordId), SQLiteDatabase.CONFLICT_REPLACE
                    )
                    if (results>0 && uri.getBooleanQueryParameter("sync", true)){
                        scheduleTask(TASK_NEED_UPDATE_SYNC,true)
                    }
                    context?.contentResolver?.notifyChange(
                        uri, null)
                    return results
                }
            }
            // Three cases in order: values carry a user id, which sets the row's account id; the
            // selection filters on the user id column, which is rewritten to filter on the account
            // id; or a plain update after removing user id and name keys.
            SYNC_HISTORY_URI -> {
                if (values!= null &&
                    values.containsKey(AccountsColumns.ACCOUNT_USERID)){
                    val accountId = resolveAccountId(values)
                    if (accountId != null){
                        values.remove(AccountsColumns.ACCOUNT_USERID)
                        values.remove(AccountsColumns.ACCOUNT_NAME)
                        values.put(BackupHistoryColumns.ACCOUNT_ID,accountId)
                        db.updateWithOnConflict(
                            "backup_history",
                            values,
                            selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE
                        )
                    } else
                        0
                }else if (selection!=null&&selection.contains(AccountsColumns.ACCOUNT_USERID)){
                    // start is where the user id column name appears in the selection. The loop
                    // finds the text after the next "=": it skips leading spaces and stops at the
                    // next space. For "U=abc AND state=1", with U as that column name, it reads
                    // "abc".
                    val start = selection.indexOf(AccountsColumns.ACCOUNT_USERID)
                    val size = selection.length
                    // find the value written after "<userid>="
                    var end = selection.indexOf("=", start + AccountsColumns.ACCOUNT_USERID.length) + 1
                    var argStart = -1
                    while (true) {
                        // A value reaching the end of the string ends at size; if no value began
                        // before the end, end becomes -1 so the placeholder scan below is tried.
                        if (end >= size) {
                            // the value runs to the end of the selection
                            end = if (argStart >= 0) size else -1
                            break
                        }
                        val currentChar = selection[end]
                        if (currentChar != ' ' && argStart < 0) {
                            argStart = end
                        } else if (currentChar == ' ' && argStart >= 0) {
                            break
                        }
                        end++
                    }
                    // A value with no "?" is a literal user id and argIndex -1 marks it. "?" or no
                    // value means the id is in selectionArgs.
                    var userId: String? = if (argStart >= 0) selection.substring(argStart, end) else null
                    var argIndex: Int
                    if (!userId.isNullOrEmpty() && userId.trim().indexOf('?') < 0) {
                        // the user id is written directly into the selection
                        argIndex = -1
                    } else {
                        // the user id is bound to a "=?" placeholder, count the placeholders before it
                        argIndex = 0
                        var lastChar = '\u0000'
                        end = -1
                        // Counts "=?" placeholders before start, ignoring spaces, to find which
                        // argument holds the user id. For "state=? AND U = ?" with args
                        // ["1","abc"], the first placeholder comes before start and raises
                        // argIndex to 1, the second sets userId to "abc" and end just past it.
                        for (i in 0 until size) {
                            val currentChar = selection[i]
                            if (currentChar == '?' && lastChar == '=') {
                                if (i >= start) {
                                    end = i + 1
                                    userId = selectionArgs?.getOrNull(argIndex)
                                    break
                                }
                                argIndex++
                            } else if (currentChar != ' ') {
                                lastChar = currentChar
                            }
                        }
                    }
                    // No value and no placeholder were found, so the row set cannot be mapped to
                    // an account and nothing is updated.
                    if (end<0){
                        LogUtil.w(TAG, "update selection $selection $selectionArgs  can not find format")
                        0
                    }else{
                        // Only looks the account up; an unknown user id matches no account, so 0
                        // rows change and no account is created.
                        val account = queryAccountId(userId)
                        if (account!=null){
                            // origin covers the column name through the value, like "U=abc" or "U
                            // = ?"; replace swaps every occurrence of that exact text.
                            val origin = selection.substring(start,end)
                            LogUtil.w(TAG, "update $selection $selectionArgs find format $origin   $argIndex")
                            val accountSelection: String
                            if (argIndex>=0){
                                // The placeholder is kept and the caller's selectionArgs array is
                                // overwritten in place at argIndex with the account id, so
                                // ["1","abc"] becomes ["1","7"] for account 7.
                                accountSelection = selection.replace(origin,"${BackupHistoryColumns.ACCOUNT_ID}=?")
                                selectionArgs?.set(argIndex,account.toString())
                            }else{
                                // A literal user id is replaced by the literal account id, so
                                // "U=abc AND state=1" becomes a filter on account id 7 AND
                                // state=1.
                                accountSelection = selection.replace(origin,"${BackupHistoryColumns.ACCOUNT_ID}=$account")
                            }
                            values?.apply {
                                remove(AccountsColumns.ACCOUNT_USERID)
                                remove(AccountsColumns.ACCOUNT_NAME)
                            }
                            db.updateWithOnConflict(
                                "backup_history",
                                values,
                                accountSelection,
                                selectionArgs, SQLiteDatabase.CONFLICT_REPLACE
                            )
                        }else{
                            0
                        }
                    }
                }else{
                    values?.apply {
                        values.remove(AccountsColumns.ACCOUNT_USERID)
                        values.remove(AccountsColumns.ACCOUNT_NAME)
                    }
                    db.updateWithOnConflict("backup_history",
                        values,
                        selection,
                        selectionArgs, SQLiteDatabase.CONFLICT_REPLACE)
                }
            }
            // Mirrors the stat item branch but applies the caller's selection and arguments
            // instead of an id filter.
            SYNCED_FILE_URI -> {
                if (values!= null &&
                    values.containsKey(AccountsColumns.ACCOUNT_USERID)){
                    val accountId = resolveAccountId(values)
                    if (accountId != null){
                        values.remove(AccountsColumns.ACCOUNT_USERID)
                        values.remove(AccountsColumns.ACCOUNT_NAME)
                        values.put(FileSyncStatColumns.ACCOUNT_ID,accountId)
                        if (!ignoredModified&&!values.containsKey(FileSyncStatColumns.LAST_MODIFIED)){
                            values.put(FileSyncStatColumns.LAST_MODIFIED, System.currentTimeMillis())
                        }
                        val results =  db.updateWithOnConflict(
                            "file_sync_stat",
                            values,
                            selection,
                            selectionArgs, SQLiteDatabase.CONFLICT_REPLACE
                        )
                        if (results>0 && uri.getBooleanQueryParameter("sync", true)){
                            scheduleTask(TASK_NEED_UPDATE_SYNC,true)
                        }
                        context?.contentResolver?.notifyChange(
                            uri, null)
                        results
                    } else
                        0
                }else{
                    values?.apply {
                        values.remove(AccountsColumns.ACCOUNT_USERID)
                        values.remove(AccountsColumns.ACCOUNT_NAME)
                    }

                    if (!ignoredModified&&values!=null&&!values.containsKey(FileSyncStatColumns.LAST_MODIFIED)){
                        values.put(FileSyncStatColumns.LAST_MODIFIED, System.currentTimeMillis())
                    }

                    val results = db.updateWithOnConflict(
                        "file_sync_stat",
                        values,
                        selection,
                        selectionArgs, SQLiteDatabase.CONFLICT_REPLACE
                    )
                    if (results>0 && uri.getBooleanQueryParameter("sync", true)){
                        scheduleTask(TASK_NEED_UPDATE_SYNC,true)
                    }
                    context?.contentResolver?.notifyChange(
                        uri, null)
                    results
                }
            }
            else -> throw IllegalArgumentException("update do not supported for URI $uri")
        }
    }

    companion object {
        private const val TAG = "SyncContentProvider"

        /**
         * Scheduler task codes; they share numbers with the URI match codes below, but the two
         * sets are only compared within their own kind.
         */
        private const val TASK_NEED_UPDATE_SYNC = 2
        private const val TASK_NEED_UPDATE_LOGIN = 1
        /**
         * Codes returned by uriMatcher; every insert, update, delete, query and getType branch
         * switches on them.
         */
        private const val BACKUP_HISTORY_ID_URI = 1
        /**
         * View names used only by query, and only for history and stat reads.
         */
        private const val BACKUP_HISTORY_VIEW = "backup_history_view"
        private const val SYNC_HISTORY_URI = 3
        private const val SYNCED_FILE_ID_URI = 2
        private const val FILE_SYNC_STATE_VIEW = "FILE_SYNC_STAT_view"
        private const val SYNCED_FILE_URI = 4
        private const val ACCOUNT_URI = 5
        private const val ACCOUNT_ID_URI = 6

        /**
         * Authority registered in uriMatcher and used for the account URIs this provider builds
         * for itself.
         */
        private const val AUTHORITY = "com.syteza.filemanager.SYNC"

        /**
         * "#" matches only a numeric segment, so a path such as history/abc gets NO_MATCH and each
         * operation throws IllegalArgumentException.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "history", SYNC_HISTORY_URI)
            addURI(AUTHORITY, "history/#", BACKUP_HISTORY_ID_URI)
            addURI(AUTHORITY, "stat", SYNCED_FILE_URI)
            addURI(AUTHORITY, "stat/#", SYNCED_FILE_ID_URI)
            addURI(AUTHORITY, "account", ACCOUNT_URI)
            addURI(AUTHORITY, "account/#", ACCOUNT_ID_URI)
        }
    }
}
