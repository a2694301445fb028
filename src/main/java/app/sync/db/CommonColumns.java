package app.sync.db;

import com.syteza.filemanager.sync.db.SyncStore;

/**
 * Columns that every table of sync.db has.
 */
public interface CommonColumns {
    /** Row id. */
    String ID = SyncStore.BaseColumns.ID;
    /** 1 once the row is soft-deleted; the views show only rows with 0. */
    String DELETED = SyncStore.BaseColumns.DELETED;
}
