package app.sync.db;

import com.syteza.filemanager.sync.db.SyncStore;

/**
 * Columns of the backup_history table of sync.db: one row per backed-up file of an account.
 */
public interface BackupHistoryColumns {
    /** Row id of the account in the accounts table. */
    String ACCOUNT_ID = SyncStore.BackupHistoryColumns.ACCOUNT;
    /** Path of the backed-up file. */
    String DATA = SyncStore.BackupHistoryColumns.DATA;
    String DISPLAY_NAME = SyncStore.BackupHistoryColumns.DISPLAY_NAME;
    String SIZE = SyncStore.BackupHistoryColumns.SIZE;
    String BACKUP_TIME = SyncStore.BackupHistoryColumns.BACKUP_TIME;
    /** Time of the last change of the row. */
    String LAST_MODIFIED = SyncStore.BackupHistoryColumns.LAST_MODIFIED;
    String STATE = "state";
}
