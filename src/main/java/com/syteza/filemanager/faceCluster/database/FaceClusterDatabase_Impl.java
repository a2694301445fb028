/*
 * Implements the Room database holding face-clustering data (scanned image files, persons,
 * detected faces, merge groups and not-similar-person records) in five tables at schema version 1.
 * createOpenHelper builds the SQLite open helper. Its delegate creates the tables, drops them on
 * destructive migration, compares the live schema against the expected column and index layout,
 * and forwards lifecycle events to registered callbacks. The invalidation tracker watches the same
 * five tables so observers are told about writes. Each DAO accessor lazily builds one
 * implementation bound to this database and caches it in a volatile field, and clearAllTables
 * empties all five tables in one transaction and then compacts the file.
 */
package com.syteza.filemanager.faceCluster.database;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.face.person.FaceDao;
import app.face.person.ImageFileDao;
import app.face.person.MergeGroupDao;
import app.face.person.MergeGroupDaoImpl;
import app.face.person.NotSimilarPersonDao;
import app.face.person.NotSimilarPersonDaoImpl;
import app.face.person.PersonDao;
import app.face.person.PersonDaoImpl;

public final class FaceClusterDatabase_Impl extends FaceClusterDatabase {
  /**
   * Each volatile field caches the DAO built by the accessor that assigns it. Volatile lets the
   * unlocked null check in that accessor see a fully constructed object once another thread has
   * published it.
   */
  private volatile ImageFileDao personDao;

  private volatile PersonDao imageFileDao;

  private volatile FaceDao mergeGroupDao;

  private volatile MergeGroupDao notSimilarPersonDao;

  private volatile NotSimilarPersonDao faceItemDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. RoomOpenHelper compares the two hash strings passed
    // at the end against the identity hash stored in room_master_table to decide whether the file
    // matches this schema or needs migration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // ImageFile is keyed by filePath, so a second insert for the same path collides with the
        // existing row rather than adding a duplicate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ImageFile` (`filePath` TEXT NOT NULL, `status` INTEGER NOT NULL, `haveFace` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `scanTime` INTEGER NOT NULL, PRIMARY KEY(`filePath`))");
        // personId auto-increments, so new persons get a fresh id that is never reused after
        // deletion. alias and mergeGroupId are the only nullable columns, so a person can exist
        // with no alias and outside any merge group.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `person` (`personId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feature` TEXT NOT NULL, `quality` REAL NOT NULL, `featureFaceId` INTEGER NOT NULL, `alias` TEXT, `coverFaceId` INTEGER NOT NULL, `coverFilePath` TEXT NOT NULL, `coverFaceRect` TEXT NOT NULL, `isHide` INTEGER NOT NULL, `mergeGroupId` INTEGER)");
        // personId is nullable here, so a face row can be stored before any person is assigned to
        // it. filePath is not a foreign key, so nothing in the schema ties a face to an ImageFile
        // row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `faceItem` (`faceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personId` INTEGER, `filePath` TEXT NOT NULL, `feature` TEXT NOT NULL, `faceRect` TEXT NOT NULL, `detectImageSize` TEXT NOT NULL, `faceRectInOriginalImageSize` TEXT NOT NULL, `quality` REAL NOT NULL, `matchValue` TEXT, `isRemoved` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, `clusterTime` INTEGER NOT NULL, `isDeleted` INTEGER NOT NULL, `isDuplicateImage` INTEGER NOT NULL, `age` TEXT)");
        // A composite index led by personId serves lookups that filter by person and then by the
        // three flag columns. Under SQLite's leftmost-prefix rule, a query that filters only on
        // isRemoved cannot use it.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_faceItem_personId_isRemoved_isDeleted_isDuplicateImage` ON `faceItem` (`personId`, `isRemoved`, `isDeleted`, `isDuplicateImage`)");
        // personIds is a single TEXT column, so the members of a merge group are stored encoded in
        // one string rather than as separate rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `merge_group` (`mergeGroupId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personIds` TEXT NOT NULL, `alias` TEXT, `coverFaceId` INTEGER NOT NULL, `coverFilePath` TEXT NOT NULL, `coverFaceRect` TEXT NOT NULL, `isHide` INTEGER NOT NULL)");
        // One row per groupIdForExternal, whose notSimilarGroupIds text lists the groups marked as
        // not similar to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `not_similar_person` (`groupIdForExternal` TEXT NOT NULL, `notSimilarGroupIds` TEXT NOT NULL, PRIMARY KEY(`groupIdForExternal`))");
        // room_master_table holds the identity hash that the open helper later compares. The row
        // with id 42 is replaced on each table creation so only one hash is stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '848355ff5ae01001040c511c0736ab9d')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. room_master_table survives and is rewritten
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `ImageFile`");
        _db.execSQL("DROP TABLE IF EXISTS `person`");
        _db.execSQL("DROP TABLE IF EXISTS `faceItem`");
        _db.execSQL("DROP TABLE IF EXISTS `merge_group`");
        _db.execSQL("DROP TABLE IF EXISTS `not_similar_person`");
        // Callbacks are told about the destructive migration after the tables are gone, so they
        // observe an empty schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered on the builder, hence the guard
        // before iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // The database and invalidation tracker are set up before user callbacks run, so a
        // callback's onOpen can already query and observe tables.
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
        // Removes FTS sync triggers before a migration runs. None of the tables created above are
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing extra is needed after migration because validation runs separately through
      // onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. Checks run in table order and the first mismatch returns immediately, so
        // later tables are not checked.
        final HashMap<String, TableInfo.Column> _columnsImageFile = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, SQL type, not-null flag, primary key position (1 means first key
        // column, 0 means not part of the key), default value, and origin.
        _columnsImageFile.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageFile.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageFile.put("haveFace", new TableInfo.Column("haveFace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageFile.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageFile.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageFile.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImageFile.put("scanTime", new TableInfo.Column("scanTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageFile = new TableInfo("ImageFile", _columnsImageFile, _foreignKeysImageFile, _indicesImageFile);
        // TableInfo.read inspects the live table's columns, foreign keys and indices. For a table
        // that does not exist it yields an empty description, which fails the comparison below.
        final TableInfo _existingImageFile = TableInfo.read(_db, "ImageFile");
        // Example: if a device's faceItem lacked the age column, the read info would hold 15
        // columns against the 16 expected, equals would be false, and the failure result would
        // carry both descriptions. Room reports that result as an error when opening.
        if (!_infoImageFile.equals(_existingImageFile)) {
          return new RoomOpenHelper.ValidationResult(false, "ImageFile(com.syteza.filemanager.faceCluster.database.ImageItem).\n"
                  + " Expected:\n" + _infoImageFile + "\n"
                  + " Found:\n" + _existingImageFile);
        }
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(10);
        _columnsPerson.put("personId", new TableInfo.Column("personId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("feature", new TableInfo.Column("feature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("quality", new TableInfo.Column("quality", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("featureFaceId", new TableInfo.Column("featureFaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("coverFaceId", new TableInfo.Column("coverFaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("coverFilePath", new TableInfo.Column("coverFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("coverFaceRect", new TableInfo.Column("coverFaceRect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("isHide", new TableInfo.Column("isHide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("mergeGroupId", new TableInfo.Column("mergeGroupId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(_db, "person");
        if (!_infoPerson.equals(_existingPerson)) {
          return new RoomOpenHelper.ValidationResult(false, "person(com.syteza.filemanager.faceCluster.database.PersonItem).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
        final HashMap<String, TableInfo.Column> _columnsFaceItem = new HashMap<String, TableInfo.Column>(16);
        _columnsFaceItem.put("faceId", new TableInfo.Column("faceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("personId", new TableInfo.Column("personId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("feature", new TableInfo.Column("feature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("faceRect", new TableInfo.Column("faceRect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("detectImageSize", new TableInfo.Column("detectImageSize", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("faceRectInOriginalImageSize", new TableInfo.Column("faceRectInOriginalImageSize", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("quality", new TableInfo.Column("quality", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("matchValue", new TableInfo.Column("matchValue", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("isRemoved", new TableInfo.Column("isRemoved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("clusterTime", new TableInfo.Column("clusterTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("isDeleted", new TableInfo.Column("isDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("isDuplicateImage", new TableInfo.Column("isDuplicateImage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceItem.put("age", new TableInfo.Column("age", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaceItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaceItem = new HashSet<TableInfo.Index>(1);
        // The index must match by name, uniqueness, column order and sort order. Dropping or
        // reordering a column in the CREATE INDEX statement without changing this entry would fail
        // validation.
        _indicesFaceItem.add(new TableInfo.Index("index_faceItem_personId_isRemoved_isDeleted_isDuplicateImage", false, Arrays.asList("personId", "isRemoved", "isDeleted", "isDuplicateImage"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoFaceItem = new TableInfo("faceItem", _columnsFaceItem, _foreignKeysFaceItem, _indicesFaceItem);
        final TableInfo _existingFaceItem = TableInfo.read(_db, "faceItem");
        if (!_infoFaceItem.equals(_existingFaceItem)) {
          return new RoomOpenHelper.ValidationResult(false, "faceItem(com.syteza.filemanager.faceCluster.database.FaceItem).\n"
                  + " Expected:\n" + _infoFaceItem + "\n"
                  + " Found:\n" + _existingFaceItem);
        }
        final HashMap<String, TableInfo.Column> _columnsMergeGroup = new HashMap<String, TableInfo.Column>(7);
        _columnsMergeGroup.put("mergeGroupId", new TableInfo.Column("mergeGroupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMergeGroup.put("personIds", new TableInfo.Column("personIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMergeGroup.put("alias", new TableInfo.Column("alias", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMergeGroup.put("coverFaceId", new TableInfo.Column("coverFaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMergeGroup.put("coverFilePath", new TableInfo.Column("coverFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMergeGroup.put("coverFaceRect", new TableInfo.Column("coverFaceRect", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMergeGroup.put("isHide", new TableInfo.Column("isHide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMergeGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMergeGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMergeGroup = new TableInfo("merge_group", _columnsMergeGroup, _foreignKeysMergeGroup, _indicesMergeGroup);
        final TableInfo _existingMergeGroup = TableInfo.read(_db, "merge_group");
        if (!_infoMergeGroup.equals(_existingMergeGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "merge_group(com.syteza.filemanager.faceCluster.database.MergeGroupItem).\n"
                  + " Expected:\n" + _infoMergeGroup + "\n"
                  + " Found:\n" + _existingMergeGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsNotSimilarPerson = new HashMap<String, TableInfo.Column>(2);
        _columnsNotSimilarPerson.put("groupIdForExternal", new TableInfo.Column("groupIdForExternal", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotSimilarPerson.put("notSimilarGroupIds", new TableInfo.Column("notSimilarGroupIds", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotSimilarPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotSimilarPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotSimilarPerson = new TableInfo("not_similar_person", _columnsNotSimilarPerson, _foreignKeysNotSimilarPerson, _indicesNotSimilarPerson);
        final TableInfo _existingNotSimilarPerson = TableInfo.read(_db, "not_similar_person");
        if (!_infoNotSimilarPerson.equals(_existingNotSimilarPerson)) {
          return new RoomOpenHelper.ValidationResult(false, "not_similar_person(com.syteza.filemanager.faceCluster.database.NotSimilarPersonItem).\n"
                  + " Expected:\n" + _infoNotSimilarPerson + "\n"
                  + " Found:\n" + _existingNotSimilarPerson);
        }
        // Reached only when all five tables matched, so a success result never carries a message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "848355ff5ae01001040c511c0736ab9d", "2598d751170ab37340b0eb68772e06eb");
    // The helper is configured with the file name from the Room configuration and the callback
    // built above, so table creation, migration and validation are driven by that callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory from the configuration decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are declared, so the tracker maps changes only to the five
    // base tables listed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names must match those in the CREATE statements. A table left out here would not
    // notify observers of its changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ImageFile","person","faceItem","merge_group","not_similar_person");
  }

  @Override
  public void clearAllTables() {
    // Deleting everything and vacuuming is blocking disk work, so calling this on the main thread
    // is rejected before any SQL runs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure partway leaves every table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ImageFile`");
      _db.execSQL("DELETE FROM `person`");
      _db.execSQL("DELETE FROM `faceItem`");
      _db.execSQL("DELETE FROM `merge_group`");
      _db.execSQL("DELETE FROM `not_similar_person`");
      // Without this mark, endTransaction in the finally block rolls the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and on failure, so the checkpoint and vacuum below are
      // attempted even when a delete threw.
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes into the main file before VACUUM rebuilds
      // it. The returned cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If this call was nested in an outer
      // transaction, the vacuum is skipped and the rows stay deleted when the outer transaction
      // commits.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is paired with the converters its implementation needs, so Room can check
    // at build time that every required converter was supplied.
    _typeConvertersMap.put(ImageFileDao.class, ImageItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PersonDao.class, PersonDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FaceDao.class, FaceItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MergeGroupDao.class, MergeGroupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotSimilarPersonDao.class, NotSimilarPersonDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migration specs are declared. The set is empty and carries no entries for Room to
    // instantiate.
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    // No auto-migrations are returned, so moving past version 1 depends on migrations supplied
    // through the database configuration.
    return _autoMigrations;
  }

  @Override
  public FaceDao imageDao() {
    // The fast path reads the volatile field without locking. After the first successful call this
    // returns the cached FaceItemDaoImpl.
    if (mergeGroupDao != null) {
      return mergeGroupDao;
    } else {
      // Locking on this database instance serializes first-time creation across all five
      // accessors, and the re-check inside the lock keeps two racing threads from building two
      // instances.
      synchronized(this) {
        if(mergeGroupDao == null) {
          mergeGroupDao = new FaceItemDaoImpl(this);
        }
        return mergeGroupDao;
      }
    }
  }

  @Override
  public ImageFileDao personDao() {
    // Same double-checked lazy creation as above, caching an ImageItemDaoImpl in the field
    // declared as ImageFileDao.
    if (personDao != null) {
      return personDao;
    } else {
      synchronized(this) {
        if(personDao == null) {
          personDao = new ImageItemDaoImpl(this);
        }
        return personDao;
      }
    }
  }

  @Override
  public PersonDao recordDao() {
    // Returns the cached PersonDaoImpl, creating it under the shared lock on first use.
    if (imageFileDao != null) {
      return imageFileDao;
    } else {
      synchronized(this) {
        if(imageFileDao == null) {
          imageFileDao = new PersonDaoImpl(this);
        }
        return imageFileDao;
      }
    }
  }

  @Override
  public MergeGroupDao faceDao() {
    // Returns the cached MergeGroupDaoImpl, creating it under the shared lock on first use.
    if (notSimilarPersonDao != null) {
      return notSimilarPersonDao;
    } else {
      synchronized(this) {
        if(notSimilarPersonDao == null) {
          notSimilarPersonDao = new MergeGroupDaoImpl(this);
        }
        return notSimilarPersonDao;
      }
    }
  }

  @Override
  public NotSimilarPersonDao albumDao() {
    // Returns the cached NotSimilarPersonDaoImpl, creating it under the shared lock on first use.
    // Every later call hands back that same instance.
    if (faceItemDao != null) {
      return faceItemDao;
    } else {
      synchronized(this) {
        if(faceItemDao == null) {
          faceItemDao = new NotSimilarPersonDaoImpl(this);
        }
        return faceItemDao;
      }
    }
  }
}
