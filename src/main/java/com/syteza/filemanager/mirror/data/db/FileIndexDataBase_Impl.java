package com.syteza.filemanager.mirror.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.account.AccountDao;
import app.account.AccountDao2;
import app.account.FileIndexDao;
import app.account.FileIndexDaoImpl;
import app.account.LocalRecordDao;
import app.account.LocalRecordDaoImpl;
import app.account.RecycleFileDao;
import app.account.RecycleFileDaoImpl;
import app.account.TaskDao;
import app.account.TaskDaoImpl;
import app.account.TaskInfoDao;
import app.account.TaskInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileIndexDataBase_Impl extends FileIndexDataBase {
    private volatile TaskDao _taskDao;

    private volatile TaskInfoDao _taskInfoDao;

    private volatile RecycleFileDao _recycleFileDao;

    private volatile LocalRecordDao _localRecordDao;

    private volatile FileIndexDao _fileIndexDao;

    private volatile AccountDao _accountDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `file_index` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `fileName` TEXT, `filePath` TEXT, `fileType` INTEGER NOT NULL, `fileSuffix` TEXT, `fileSize` INTEGER NOT NULL, `modifiedTimeMillis` INTEGER NOT NULL, `thumbPath` TEXT, `hasThumb` INTEGER NOT NULL, `mediaTime` INTEGER NOT NULL, `height` INTEGER NOT NULL, `width` INTEGER NOT NULL, `mimeType` TEXT, `sourceName` TEXT, `sourceType` INTEGER NOT NULL, `sync` INTEGER NOT NULL, `thumbUploaded` INTEGER NOT NULL, `fileStatus` INTEGER NOT NULL, `userId` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `account` (`id` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `userName` TEXT, `userId` INTEGER NOT NULL, `lastLoginTime` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `task_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localFileId` INTEGER NOT NULL, `remoteLocalFileId` TEXT, `remoteTaskId` TEXT, `taskType` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `extra` TEXT, `status` INTEGER NOT NULL, `result` INTEGER NOT NULL, `params` TEXT, `timestamp` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `sid` TEXT, `did` TEXT, `filePath` TEXT, `fileName` TEXT, `totalSize` INTEGER NOT NULL, `dlDevice` TEXT, `fileModifiedTime` INTEGER NOT NULL, `tag` TEXT, `url` TEXT, `lastUpdateUrlTime` TEXT, `totalPieceCount` INTEGER NOT NULL, `index` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `downloadFolder` TEXT, `fraction` REAL NOT NULL, `pieceSize` INTEGER NOT NULL, `currentSize` INTEGER NOT NULL, `writeSize` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` TEXT, `remoteTaskId` TEXT, `taskType` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `extra` TEXT, `status` INTEGER NOT NULL, `result` INTEGER NOT NULL, `errMsg` TEXT, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `sid` TEXT, `did` TEXT, `didDes` TEXT, `filePath` TEXT, `fileName` TEXT, `thumbnail` TEXT, `totalSize` INTEGER NOT NULL, `totalPartCount` INTEGER NOT NULL, `dlDevice` TEXT, `currentSize` INTEGER NOT NULL, `writeSize` INTEGER NOT NULL, `fraction` REAL NOT NULL, `averageSpeed` REAL NOT NULL, `invisibleTask` INTEGER NOT NULL, `fileModifiedTime` INTEGER NOT NULL, `fileIndexId` TEXT NOT NULL, `sharePathFromSC` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `local_record` (`id` INTEGER NOT NULL, `fileId` TEXT NOT NULL, `remoteTaskId` TEXT NOT NULL, `taskType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `didDes` TEXT NOT NULL, `remotefilePath` TEXT, `localFileName` TEXT NOT NULL, `remoteFileName` TEXT NOT NULL, `totalSize` INTEGER NOT NULL, `remoteModifiedTime` INTEGER NOT NULL, `localModifiedTime` INTEGER NOT NULL, PRIMARY KEY(`localFileName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recycle_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER, `modifiedTimeMillis` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `oriFileName` TEXT NOT NULL, `oriFilePath` TEXT NOT NULL, `oriFileExt` TEXT, `oriFileType` INTEGER NOT NULL, `oriFileSize` INTEGER NOT NULL, `oriFileCount` INTEGER NOT NULL, `mimeType` TEXT, `trashedFileName` TEXT NOT NULL, `trashedFilePath` TEXT NOT NULL, `trashedTime` INTEGER NOT NULL, `recoverFromScan` INTEGER NOT NULL, `isDocumentFile` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recycle_file_trashedFilePath` ON `recycle_file` (`trashedFilePath`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a81bb0fe5d44c48c739c785cb338cad')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `file_index`");
                _db.execSQL("DROP TABLE IF EXISTS `account`");
                _db.execSQL("DROP TABLE IF EXISTS `task_info`");
                _db.execSQL("DROP TABLE IF EXISTS `task`");
                _db.execSQL("DROP TABLE IF EXISTS `local_record`");
                _db.execSQL("DROP TABLE IF EXISTS `recycle_file`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsFileIndex = new HashMap<String, TableInfo.Column>(20);
                _columnsFileIndex.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("fileSuffix", new TableInfo.Column("fileSuffix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("modifiedTimeMillis", new TableInfo.Column("modifiedTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("hasThumb", new TableInfo.Column("hasThumb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("mediaTime", new TableInfo.Column("mediaTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("sourceName", new TableInfo.Column("sourceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("sourceType", new TableInfo.Column("sourceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("thumbUploaded", new TableInfo.Column("thumbUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("fileStatus", new TableInfo.Column("fileStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFileIndex.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFileIndex = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFileIndex = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoFileIndex = new TableInfo("file_index", _columnsFileIndex, _foreignKeysFileIndex, _indicesFileIndex);
                final TableInfo _existingFileIndex = TableInfo.read(_db, "file_index");
                if (!_infoFileIndex.equals(_existingFileIndex)) {
                    return new RoomOpenHelper.ValidationResult(false, "file_index(app.taskdb.model.FileIndex).\n"
                            + " Expected:\n" + _infoFileIndex + "\n"
                            + " Found:\n" + _existingFileIndex);
                }
                final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(5);
                _columnsAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAccount.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAccount.put("userName", new TableInfo.Column("userName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAccount.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAccount.put("lastLoginTime", new TableInfo.Column("lastLoginTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAccount = new TableInfo("account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
                final TableInfo _existingAccount = TableInfo.read(_db, "account");
                if (!_infoAccount.equals(_existingAccount)) {
                    return new RoomOpenHelper.ValidationResult(false, "account(app.taskdb.model.Account2).\n"
                            + " Expected:\n" + _infoAccount + "\n"
                            + " Found:\n" + _existingAccount);
                }
                final HashMap<String, TableInfo.Column> _columnsTaskInfo = new HashMap<String, TableInfo.Column>(31);
                _columnsTaskInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("localFileId", new TableInfo.Column("localFileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("remoteLocalFileId", new TableInfo.Column("remoteLocalFileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("remoteTaskId", new TableInfo.Column("remoteTaskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("taskType", new TableInfo.Column("taskType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("result", new TableInfo.Column("result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("params", new TableInfo.Column("params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("sid", new TableInfo.Column("sid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("did", new TableInfo.Column("did", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("dlDevice", new TableInfo.Column("dlDevice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("fileModifiedTime", new TableInfo.Column("fileModifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("lastUpdateUrlTime", new TableInfo.Column("lastUpdateUrlTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("totalPieceCount", new TableInfo.Column("totalPieceCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("downloadFolder", new TableInfo.Column("downloadFolder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("fraction", new TableInfo.Column("fraction", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("pieceSize", new TableInfo.Column("pieceSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("currentSize", new TableInfo.Column("currentSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskInfo.put("writeSize", new TableInfo.Column("writeSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTaskInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTaskInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTaskInfo = new TableInfo("task_info", _columnsTaskInfo, _foreignKeysTaskInfo, _indicesTaskInfo);
                final TableInfo _existingTaskInfo = TableInfo.read(_db, "task_info");
                if (!_infoTaskInfo.equals(_existingTaskInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "task_info(app.taskdb.model.DownloadTaskInfo).\n"
                            + " Expected:\n" + _infoTaskInfo + "\n"
                            + " Found:\n" + _existingTaskInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsTask = new HashMap<String, TableInfo.Column>(29);
                _columnsTask.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("fileId", new TableInfo.Column("fileId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("remoteTaskId", new TableInfo.Column("remoteTaskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("taskType", new TableInfo.Column("taskType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("result", new TableInfo.Column("result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("errMsg", new TableInfo.Column("errMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("sid", new TableInfo.Column("sid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("did", new TableInfo.Column("did", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("didDes", new TableInfo.Column("didDes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("totalPartCount", new TableInfo.Column("totalPartCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("dlDevice", new TableInfo.Column("dlDevice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("currentSize", new TableInfo.Column("currentSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("writeSize", new TableInfo.Column("writeSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("fraction", new TableInfo.Column("fraction", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("averageSpeed", new TableInfo.Column("averageSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("invisibleTask", new TableInfo.Column("invisibleTask", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("fileModifiedTime", new TableInfo.Column("fileModifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("fileIndexId", new TableInfo.Column("fileIndexId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTask.put("sharePathFromSC", new TableInfo.Column("sharePathFromSC", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTask = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTask = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTask = new TableInfo("task", _columnsTask, _foreignKeysTask, _indicesTask);
                final TableInfo _existingTask = TableInfo.read(_db, "task");
                if (!_infoTask.equals(_existingTask)) {
                    return new RoomOpenHelper.ValidationResult(false, "task(app.taskdb.model.Task2).\n"
                            + " Expected:\n" + _infoTask + "\n"
                            + " Found:\n" + _existingTask);
                }
                final HashMap<String, TableInfo.Column> _columnsLocalRecord = new HashMap<String, TableInfo.Column>(13);
                _columnsLocalRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("fileId", new TableInfo.Column("fileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("remoteTaskId", new TableInfo.Column("remoteTaskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("taskType", new TableInfo.Column("taskType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("didDes", new TableInfo.Column("didDes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("remotefilePath", new TableInfo.Column("remotefilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("localFileName", new TableInfo.Column("localFileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("remoteFileName", new TableInfo.Column("remoteFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("remoteModifiedTime", new TableInfo.Column("remoteModifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocalRecord.put("localModifiedTime", new TableInfo.Column("localModifiedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocalRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocalRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLocalRecord = new TableInfo("local_record", _columnsLocalRecord, _foreignKeysLocalRecord, _indicesLocalRecord);
                final TableInfo _existingLocalRecord = TableInfo.read(_db, "local_record");
                if (!_infoLocalRecord.equals(_existingLocalRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "local_record(app.taskdb.model.LocalRecord).\n"
                            + " Expected:\n" + _infoLocalRecord + "\n"
                            + " Found:\n" + _existingLocalRecord);
                }
                final HashMap<String, TableInfo.Column> _columnsRecycleFile = new HashMap<String, TableInfo.Column>(16);
                _columnsRecycleFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("fileId", new TableInfo.Column("fileId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("modifiedTimeMillis", new TableInfo.Column("modifiedTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("oriFileName", new TableInfo.Column("oriFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("oriFilePath", new TableInfo.Column("oriFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("oriFileExt", new TableInfo.Column("oriFileExt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("oriFileType", new TableInfo.Column("oriFileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("oriFileSize", new TableInfo.Column("oriFileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("oriFileCount", new TableInfo.Column("oriFileCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("trashedFileName", new TableInfo.Column("trashedFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("trashedFilePath", new TableInfo.Column("trashedFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("trashedTime", new TableInfo.Column("trashedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("recoverFromScan", new TableInfo.Column("recoverFromScan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecycleFile.put("isDocumentFile", new TableInfo.Column("isDocumentFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecycleFile = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecycleFile = new HashSet<TableInfo.Index>(1);
                _indicesRecycleFile.add(new TableInfo.Index("index_recycle_file_trashedFilePath", true, Arrays.asList("trashedFilePath")));
                final TableInfo _infoRecycleFile = new TableInfo("recycle_file", _columnsRecycleFile, _foreignKeysRecycleFile, _indicesRecycleFile);
                final TableInfo _existingRecycleFile = TableInfo.read(_db, "recycle_file");
                if (!_infoRecycleFile.equals(_existingRecycleFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "recycle_file(com.syteza.filemanager.mirror.data.entities.RecycleFile).\n"
                            + " Expected:\n" + _infoRecycleFile + "\n"
                            + " Found:\n" + _existingRecycleFile);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3a81bb0fe5d44c48c739c785cb338cad", "d6ac5bddd19bd8189795a1edfc79f6ff");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "file_index","account","task_info","task","local_record","recycle_file");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `file_index`");
            _db.execSQL("DELETE FROM `account`");
            _db.execSQL("DELETE FROM `task_info`");
            _db.execSQL("DELETE FROM `task`");
            _db.execSQL("DELETE FROM `local_record`");
            _db.execSQL("DELETE FROM `recycle_file`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TaskDao getFileIndexDao() {
        if (_taskDao != null) {
            return _taskDao;
        } else {
            synchronized(this) {
                if(_taskDao == null) {
                    _taskDao = new TaskDaoImpl(this);
                }
                return _taskDao;
            }
        }
    }

    @Override
    public TaskInfoDao getSearchDao() {
        if (_taskInfoDao != null) {
            return _taskInfoDao;
        } else {
            synchronized(this) {
                if(_taskInfoDao == null) {
                    _taskInfoDao = new TaskInfoDaoImpl(this);
                }
                return _taskInfoDao;
            }
        }
    }

    @Override
    public RecycleFileDao getLocalRecordDao() {
        if (_recycleFileDao != null) {
            return _recycleFileDao;
        } else {
            synchronized(this) {
                if(_recycleFileDao == null) {
                    _recycleFileDao = new RecycleFileDaoImpl(this);
                }
                return _recycleFileDao;
            }
        }
    }

    @Override
    public LocalRecordDao getRecycleFileDao() {
        if (_localRecordDao != null) {
            return _localRecordDao;
        } else {
            synchronized(this) {
                if(_localRecordDao == null) {
                    _localRecordDao = new LocalRecordDaoImpl(this);
                }
                return _localRecordDao;
            }
        }
    }

    @Override
    public FileIndexDao getTaskInfoDao() {
        if (_fileIndexDao != null) {
            return _fileIndexDao;
        } else {
            synchronized(this) {
                if(_fileIndexDao == null) {
                    _fileIndexDao = new FileIndexDaoImpl(this);
                }
                return _fileIndexDao;
            }
        }
    }

    @Override
    public AccountDao getTaskDao() {
        if (_accountDao != null) {
            return _accountDao;
        } else {
            synchronized(this) {
                if(_accountDao == null) {
                    _accountDao = new AccountDao2(this);
                }
                return _accountDao;
            }
        }
    }
}
