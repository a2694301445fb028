/*
 * Holds database column names, grouped so that each table's column class inherits ID and DELETED
 * from BaseColumns and the account name and user id from AccountColumns. The backup history and
 * sync stat classes each declare their own ACCOUNT and LAST_MODIFIED with the same values.
 */
package com.syteza.filemanager.sync.db;

public class SyncStore {
    public static class BaseColumns {
        /**
         * These fields are static but not final, so any code can reassign a column name, and every
         * later use of it changes.
         */
        public static String ID = "_id";
        public static String DELETED = "deleted";
    }

    public static class AccountColumns extends BaseColumns {
        public static String ACCOUNT_NAME = "account_name";
        public static String ACCOUNT_USERID = "account_userid";
    }

    public static class BackupHistoryColumns extends AccountColumns{
        public static String ACCOUNT = "account_id";
        public static String DATA = "_data";
        public static String DISPLAY_NAME = "display_name";
        public static String SIZE = "size";
        public static String LAST_MODIFIED = "last_modified";
        public static String BACKUP_TIME = "backup_time";
        public static String DIRTY = "is_dirty";
    }

    public static class SyncStatColumns extends AccountColumns{
        public static String ACCOUNT = "account_id";
        public static String PACKAGE_NAME = "package_name";
        public static String DIRECTORY = "directory";
        public static String STAT = "stat";
        public static String LAST_MODIFIED = "last_modified";
    }
}
