/*
 * Builds and checks the SQLite schema for the three tables WtpHistory, WtpBWList and WtpCache, and
 * ties it into Room's open, create and migrate lifecycle through a RoomOpenHelper delegate at
 * schema version 14. createOpenHelper passes that delegate to the configured open-helper factory.
 * createAllTables lays out the tables and onValidateSchema compares the live tables with the same
 * layout. onOpen records the database and starts invalidation tracking on those tables.
 * clearAllTables empties them in one transaction, and getDao lazily creates one WtpDao_Impl that
 * every caller shares.
 */
package com.pelsavio.tmmssuite.wtp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WtpDataBase_Impl extends WtpDataBase {
  // Volatile so the unlocked null check in getDao sees a fully built DAO that another thread
  // published under the lock.
  private volatile WtpDao _wtpDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version is 14. The two strings passed after it are identity hashes that
    // RoomOpenHelper compares with the value stored in room_master_table, so the first must match
    // the one written by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column and index created here must match the TableInfo built in onValidateSchema,
        // or validation reports a mismatch. For example, nullable URL text here must stay
        // notNull=false there.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WtpHistory` (`_id` TEXT NOT NULL, `URL` TEXT, `PkgName` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, `Purged` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_WtpHistory_PkgName` ON `WtpHistory` (`PkgName`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WtpBWList` (`_id` TEXT NOT NULL, `URL` TEXT, `Name` TEXT, `Type` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_WtpBWList_URL` ON `WtpBWList` (`URL`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WtpCache` (`_id` TEXT NOT NULL, `URL` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `Score` INTEGER NOT NULL, `WildcardLevel` INTEGER NOT NULL, `TTL` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // The master table holds the schema identity under the fixed row id 42. INSERT OR REPLACE
        // keeps exactly one row there when this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8414c9e540f4d2f3e0cd377912609d82')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three data tables are dropped; room_master_table stays. Registered callbacks
        // are told afterwards, and mCallbacks may be null when none were added.
        _db.execSQL("DROP TABLE IF EXISTS `WtpHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `WtpBWList`");
        _db.execSQL("DROP TABLE IF EXISTS `WtpCache`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables exist, so callbacks see the full schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before tracker setup and before the callbacks run, so code they trigger
        // can reach the open database.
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
        // Clears any FTS sync triggers before migrations change tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes its name, type, not-null flag, primary-key position (1 only for _id)
        // and default (none). The map capacity matches the eight columns.
        final HashMap<String, TableInfo.Column> _columnsWtpHistory = new HashMap<String, TableInfo.Column>(8);
        _columnsWtpHistory.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("URL", new TableInfo.Column("URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("PkgName", new TableInfo.Column("PkgName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("Category", new TableInfo.Column("Category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("Level", new TableInfo.Column("Level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("DateCreated", new TableInfo.Column("DateCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpHistory.put("Purged", new TableInfo.Column("Purged", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWtpHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWtpHistory = new HashSet<TableInfo.Index>(1);
        _indicesWtpHistory.add(new TableInfo.Index("index_WtpHistory_PkgName", false, Arrays.asList("PkgName"), Arrays.asList("ASC")));
        final TableInfo _infoWtpHistory = new TableInfo("WtpHistory", _columnsWtpHistory, _foreignKeysWtpHistory, _indicesWtpHistory);
        final TableInfo _existingWtpHistory = TableInfo.read(_db, "WtpHistory");
        // equals compares columns, foreign keys and indices together. The first table that differs
        // returns a failure naming the expected and found layout, so later tables are not checked.
        if (! _infoWtpHistory.equals(_existingWtpHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "WtpHistory(com.pelsavio.tmmssuite.wtp.database.entity.WtpHistoryEntry).\n"
                  + " Expected:\n" + _infoWtpHistory + "\n"
                  + " Found:\n" + _existingWtpHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsWtpBWList = new HashMap<String, TableInfo.Column>(4);
        _columnsWtpBWList.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpBWList.put("URL", new TableInfo.Column("URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpBWList.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpBWList.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWtpBWList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWtpBWList = new HashSet<TableInfo.Index>(1);
        _indicesWtpBWList.add(new TableInfo.Index("index_WtpBWList_URL", false, Arrays.asList("URL"), Arrays.asList("ASC")));
        final TableInfo _infoWtpBWList = new TableInfo("WtpBWList", _columnsWtpBWList, _foreignKeysWtpBWList, _indicesWtpBWList);
        final TableInfo _existingWtpBWList = TableInfo.read(_db, "WtpBWList");
        if (! _infoWtpBWList.equals(_existingWtpBWList)) {
          return new RoomOpenHelper.ValidationResult(false, "WtpBWList(com.pelsavio.tmmssuite.wtp.database.entity.WtpBWEntry).\n"
                  + " Expected:\n" + _infoWtpBWList + "\n"
                  + " Found:\n" + _existingWtpBWList);
        }
        final HashMap<String, TableInfo.Column> _columnsWtpCache = new HashMap<String, TableInfo.Column>(9);
        _columnsWtpCache.put("_id", new TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("URL", new TableInfo.Column("URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("Category", new TableInfo.Column("Category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("Level", new TableInfo.Column("Level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("Score", new TableInfo.Column("Score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("WildcardLevel", new TableInfo.Column("WildcardLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("TTL", new TableInfo.Column("TTL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWtpCache.put("DateCreated", new TableInfo.Column("DateCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWtpCache = new HashSet<TableInfo.ForeignKey>(0);
        // WtpCache has no index, so an index added in createAllTables must also be added here or
        // validation fails.
        final HashSet<TableInfo.Index> _indicesWtpCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWtpCache = new TableInfo("WtpCache", _columnsWtpCache, _foreignKeysWtpCache, _indicesWtpCache);
        final TableInfo _existingWtpCache = TableInfo.read(_db, "WtpCache");
        if (! _infoWtpCache.equals(_existingWtpCache)) {
          return new RoomOpenHelper.ValidationResult(false, "WtpCache(com.pelsavio.tmmssuite.wtp.database.entity.WtpCacheEntry).\n"
                  + " Expected:\n" + _infoWtpCache + "\n"
                  + " Found:\n" + _existingWtpCache);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8414c9e540f4d2f3e0cd377912609d82", "7c8bd1f77e2e2cfd4094b8323f18ea88");
    // The database file name comes from the configuration, and the callback built above drives
    // create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty. Observers can watch only the
    // three listed tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WtpHistory","WtpBWList","WtpCache");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WtpHistory`");
      _db.execSQL("DELETE FROM `WtpBWList`");
      _db.execSQL("DELETE FROM `WtpCache`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file.
      // VACUUM cannot run inside a transaction, so it is skipped while the connection is still in
      // one, such as a caller's enclosing transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, per DAO, the type converter classes that WtpDao_Impl reports it needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WtpDao.class, WtpDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are used.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations, so upgrades rely on migrations supplied in the configuration.
    return Arrays.asList();
  }

  @Override
  public WtpDao getDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the recheck
    // under the lock stops two threads from each creating one.
    if (_wtpDao != null) {
      return _wtpDao;
    } else {
      synchronized(this) {
        if(_wtpDao == null) {
          _wtpDao = new WtpDao_Impl(this);
        }
        return _wtpDao;
      }
    }
  }
}
