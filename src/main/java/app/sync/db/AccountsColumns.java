package app.sync.db;

import com.syteza.filemanager.sync.db.SyncStore;

/**
 * Columns of the accounts table of sync.db.
 */
public interface AccountsColumns {
    String ACCOUNT_NAME = SyncStore.AccountColumns.ACCOUNT_NAME;
    /** User id of the account; unique in the table. */
    String ACCOUNT_USERID = SyncStore.AccountColumns.ACCOUNT_USERID;
}
