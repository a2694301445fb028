package app.sync.db;

import com.syteza.filemanager.sync.db.SyncStore;

/**
 * Columns of the file_sync_stat table of sync.db: the backup switch of one app folder of an
 * account.
 */
public interface FileSyncStatColumns {
    /** Row id of the account in the accounts table. */
    String ACCOUNT_ID = SyncStore.SyncStatColumns.ACCOUNT;
    /** Package name of the app whose folder is backed up. */
    String APP_NAME = SyncStore.SyncStatColumns.PACKAGE_NAME;
    String DIRECTORY = SyncStore.SyncStatColumns.DIRECTORY;
    String STAT = SyncStore.SyncStatColumns.STAT;
    /** Time of the last change of the row. */
    String LAST_MODIFIED = SyncStore.SyncStatColumns.LAST_MODIFIED;
}
