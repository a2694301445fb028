package com.lenovo.leos.cloud.lcp.safeBox.data.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lenovo.leos.cloud.lcp.safeBox.data.dao.SecretFileDao;
import com.lenovo.leos.cloud.lcp.safeBox.data.dao.SecretFileDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of SafeBoxDataBase (what Room's annotation processor writes for it): it
 * creates and checks the secret_file table whose columns SecretFileDao_Impl reads and writes.
 */
public final class SafeBoxDataBase_Impl extends SafeBoxDataBase {
  private volatile SecretFileDao _secretFileDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `secret_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isDir` INTEGER NOT NULL, `isHidden` INTEGER NOT NULL, `isCheck` INTEGER NOT NULL, `fileName` TEXT, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `modifiedTimeMillis` INTEGER NOT NULL, `fileCount` INTEGER NOT NULL, `sFileName` TEXT, `sFilePath` TEXT, `sFileSize` INTEGER, `sCoverPath` TEXT, `sModifyTime` INTEGER, `sPreviewPath` TEXT, `sBelong` TEXT, `sFileCount` INTEGER, `sPathLevel` INTEGER, `sStatus` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f1c3e0a9b7d4e26a8c1f0d2b3e4a596')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `secret_file`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSecretFile = new HashMap<String, TableInfo.Column>(19);
        _columnsSecretFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("isDir", new TableInfo.Column("isDir", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("isHidden", new TableInfo.Column("isHidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("isCheck", new TableInfo.Column("isCheck", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("modifiedTimeMillis", new TableInfo.Column("modifiedTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("fileCount", new TableInfo.Column("fileCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sFileName", new TableInfo.Column("sFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sFilePath", new TableInfo.Column("sFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sFileSize", new TableInfo.Column("sFileSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sCoverPath", new TableInfo.Column("sCoverPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sModifyTime", new TableInfo.Column("sModifyTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sPreviewPath", new TableInfo.Column("sPreviewPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sBelong", new TableInfo.Column("sBelong", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sFileCount", new TableInfo.Column("sFileCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sPathLevel", new TableInfo.Column("sPathLevel", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecretFile.put("sStatus", new TableInfo.Column("sStatus", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSecretFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSecretFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSecretFile = new TableInfo("secret_file", _columnsSecretFile, _foreignKeysSecretFile, _indicesSecretFile);
        final TableInfo _existingSecretFile = TableInfo.read(_db, "secret_file");
        if (!_infoSecretFile.equals(_existingSecretFile)) {
          return new RoomOpenHelper.ValidationResult(false, "secret_file(com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo).\n"
                  + " Expected:\n" + _infoSecretFile + "\n"
                  + " Found:\n" + _existingSecretFile);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5f1c3e0a9b7d4e26a8c1f0d2b3e4a596", "a1d7c2e4f6b8091a3c5e7f9b1d3a5c7e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "secret_file");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `secret_file`");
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
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SecretFileDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public SecretFileDao secretFileDao() {
    if (_secretFileDao != null) {
      return _secretFileDao;
    } else {
      synchronized(this) {
        if(_secretFileDao == null) {
          _secretFileDao = new SecretFileDao_Impl(this);
        }
        return _secretFileDao;
      }
    }
  }
}
