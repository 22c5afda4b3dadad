/*
 * Defines the SQLite layout behind DB: four tables (history_entries, styles_entries,
 * insps_entries, users_entries) with their indices, plus room_master_table, which stores the
 * schema's identity hash. On a new file the open callback creates these tables. On later opens it
 * compares the live layout of each table with the expected column and index sets, and on
 * destructive migration it drops the four tables. The invalidation tracker and clearAllTables name
 * the same four tables, so adding or renaming a table means changing createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables together. dbDao
 * hands out one lazily built DBDao_Impl bound to this database.
 */
package com.ai.images.generation.db;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DB_Impl extends DB {
  // Volatile so that the unlocked read in dbDao sees an instance that another thread fully built
  // and published inside the synchronized block.
  private volatile DBDao _dBDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. RoomOpenHelper calls createAllTables for a new file
    // and onValidateSchema when opening an existing one. The first of the two strings after the
    // delegate must match the hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Text columns are NOT NULL, matching the @NonNull fields of HistoryEntry, while
        // created_date, input_promt and image_uri may hold NULL; record_id is assigned by SQLite
        // because it is declared AUTOINCREMENT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `history_entries` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data_id` TEXT NOT NULL, `style_id` TEXT NOT NULL, `style_text` TEXT NOT NULL, `user_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `category_text` TEXT NOT NULL, `created_date` INTEGER, `input_promt` TEXT, `image_uri` TEXT)");
        // Unique index: a second row with the same data_id violates it, so data_id works as the
        // entry's stable key alongside the numeric record_id.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_history_entries_data_id` ON `history_entries` (`data_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_entries_created_date` ON `history_entries` (`created_date`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_entries_style_id` ON `history_entries` (`style_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_entries_user_id` ON `history_entries` (`user_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_history_entries_category_id` ON `history_entries` (`category_id`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `styles_entries` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data_id` TEXT NOT NULL, `lang_id` TEXT NOT NULL, `is_visible` INTEGER NOT NULL, `res_type` INTEGER NOT NULL, `created_date` INTEGER, `title` TEXT NOT NULL, `image_res` TEXT NOT NULL)");
        // Uniqueness covers the pair, so one data_id may appear once per language: ("s1","en") and
        // ("s1","de") can both exist, but two ("s1","en") rows cannot.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_styles_entries_data_id_lang_id` ON `styles_entries` (`data_id`, `lang_id`)");
        // The composite index leads with lang_id, so it serves lookups by language alone or by
        // language and visibility together.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_styles_entries_lang_id_is_visible` ON `styles_entries` (`lang_id`, `is_visible`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_styles_entries_created_date` ON `styles_entries` (`created_date`)");
        // Same layout as styles_entries plus a NOT NULL sample_text column, with matching indices
        // below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `insps_entries` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data_id` TEXT NOT NULL, `lang_id` TEXT NOT NULL, `is_visible` INTEGER NOT NULL, `res_type` INTEGER NOT NULL, `created_date` INTEGER, `title` TEXT NOT NULL, `sample_text` TEXT NOT NULL, `image_res` TEXT NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_insps_entries_data_id_lang_id` ON `insps_entries` (`data_id`, `lang_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_insps_entries_lang_id_is_visible` ON `insps_entries` (`lang_id`, `is_visible`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_insps_entries_created_date` ON `insps_entries` (`created_date`)");
        // users_entries keys users by a unique user_id text; history_entries refers to users only
        // through its own indexed user_id column, with no foreign key declared.
        db.execSQL("CREATE TABLE IF NOT EXISTS `users_entries` (`record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `user_name` TEXT NOT NULL, `created_date` INTEGER)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_entries_user_id` ON `users_entries` (`user_id`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_users_entries_created_date` ON `users_entries` (`created_date`)");
        // room_master_table is not one of the entity tables, so dropAllTables leaves it in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed row id with INSERT OR REPLACE keeps the table at one row even when this method
        // runs again after a destructive drop.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9c927ecfbd6d2f8a606edaaf00de8129')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops only the four entity tables; the master table stays and is overwritten when the
        // tables are created again.
        db.execSQL("DROP TABLE IF EXISTS `history_entries`");
        db.execSQL("DROP TABLE IF EXISTS `styles_entries`");
        db.execSQL("DROP TABLE IF EXISTS `insps_entries`");
        db.execSQL("DROP TABLE IF EXISTS `users_entries`");
        // Registered callbacks hear about the destructive migration after the drops, with the same
        // connection.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // User callbacks run after the tables exist, so they can seed or query them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker is initialised on this connection
        // and before user onOpen callbacks run, since both may use the database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears full-text-search sync triggers before any migration step; this schema declares no
        // FTS tables of its own.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each Column gives name, type affinity, NOT NULL flag, primary-key position (1 for
        // record_id, 0 for the rest) and no default. The tables are checked in order, and the
        // first mismatch returns a failed result naming the table and entity class, with expected
        // and found dumps.
        final HashMap<String, TableInfo.Column> _columnsHistoryEntries = new HashMap<String, TableInfo.Column>(10);
        _columnsHistoryEntries.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("data_id", new TableInfo.Column("data_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("style_id", new TableInfo.Column("style_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("style_text", new TableInfo.Column("style_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("category_text", new TableInfo.Column("category_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("input_promt", new TableInfo.Column("input_promt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistoryEntries.put("image_uri", new TableInfo.Column("image_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryEntries = new HashSet<TableInfo.Index>(5);
        _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_data_id", true, Arrays.asList("data_id"), Arrays.asList("ASC")));
        _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_created_date", false, Arrays.asList("created_date"), Arrays.asList("ASC")));
        _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_style_id", false, Arrays.asList("style_id"), Arrays.asList("ASC")));
        _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        _indicesHistoryEntries.add(new TableInfo.Index("index_history_entries_category_id", false, Arrays.asList("category_id"), Arrays.asList("ASC")));
        final TableInfo _infoHistoryEntries = new TableInfo("history_entries", _columnsHistoryEntries, _foreignKeysHistoryEntries, _indicesHistoryEntries);
        // Reads the live layout of the table from the opened file so that equals can compare
        // columns, foreign keys and indices with the expected set.
        final TableInfo _existingHistoryEntries = TableInfo.read(db, "history_entries");
        if (!_infoHistoryEntries.equals(_existingHistoryEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "history_entries(com.ai.images.generation.db.HistoryEntry).\n"
                  + " Expected:\n" + _infoHistoryEntries + "\n"
                  + " Found:\n" + _existingHistoryEntries);
        }
        // The expected styles_entries layout must agree with the CREATE statement above: 8
        // columns, with only created_date nullable.
        final HashMap<String, TableInfo.Column> _columnsStylesEntries = new HashMap<String, TableInfo.Column>(8);
        _columnsStylesEntries.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("data_id", new TableInfo.Column("data_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("lang_id", new TableInfo.Column("lang_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("res_type", new TableInfo.Column("res_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStylesEntries.put("image_res", new TableInfo.Column("image_res", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStylesEntries = new HashSet<TableInfo.ForeignKey>(0);
        // Three indices: a unique one on (data_id, lang_id) and plain ones on (lang_id,
        // is_visible) and created_date, all ascending.
        final HashSet<TableInfo.Index> _indicesStylesEntries = new HashSet<TableInfo.Index>(3);
        _indicesStylesEntries.add(new TableInfo.Index("index_styles_entries_data_id_lang_id", true, Arrays.asList("data_id", "lang_id"), Arrays.asList("ASC", "ASC")));
        _indicesStylesEntries.add(new TableInfo.Index("index_styles_entries_lang_id_is_visible", false, Arrays.asList("lang_id", "is_visible"), Arrays.asList("ASC", "ASC")));
        _indicesStylesEntries.add(new TableInfo.Index("index_styles_entries_created_date", false, Arrays.asList("created_date"), Arrays.asList("ASC")));
        final TableInfo _infoStylesEntries = new TableInfo("styles_entries", _columnsStylesEntries, _foreignKeysStylesEntries, _indicesStylesEntries);
        final TableInfo _existingStylesEntries = TableInfo.read(db, "styles_entries");
        if (!_infoStylesEntries.equals(_existingStylesEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "styles_entries(com.ai.images.generation.db.StyleEntry).\n"
                  + " Expected:\n" + _infoStylesEntries + "\n"
                  + " Found:\n" + _existingStylesEntries);
        }
        // The expected insps_entries layout has 9 columns; sample_text is the only column absent
        // from styles_entries.
        final HashMap<String, TableInfo.Column> _columnsInspsEntries = new HashMap<String, TableInfo.Column>(9);
        _columnsInspsEntries.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("data_id", new TableInfo.Column("data_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("lang_id", new TableInfo.Column("lang_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("res_type", new TableInfo.Column("res_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("sample_text", new TableInfo.Column("sample_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInspsEntries.put("image_res", new TableInfo.Column("image_res", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInspsEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInspsEntries = new HashSet<TableInfo.Index>(3);
        _indicesInspsEntries.add(new TableInfo.Index("index_insps_entries_data_id_lang_id", true, Arrays.asList("data_id", "lang_id"), Arrays.asList("ASC", "ASC")));
        _indicesInspsEntries.add(new TableInfo.Index("index_insps_entries_lang_id_is_visible", false, Arrays.asList("lang_id", "is_visible"), Arrays.asList("ASC", "ASC")));
        _indicesInspsEntries.add(new TableInfo.Index("index_insps_entries_created_date", false, Arrays.asList("created_date"), Arrays.asList("ASC")));
        final TableInfo _infoInspsEntries = new TableInfo("insps_entries", _columnsInspsEntries, _foreignKeysInspsEntries, _indicesInspsEntries);
        final TableInfo _existingInspsEntries = TableInfo.read(db, "insps_entries");
        if (!_infoInspsEntries.equals(_existingInspsEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "insps_entries(com.ai.images.generation.db.InspEntry).\n"
                  + " Expected:\n" + _infoInspsEntries + "\n"
                  + " Found:\n" + _existingInspsEntries);
        }
        // The expected users_entries layout has 4 columns, a unique user_id index and a
        // created_date index.
        final HashMap<String, TableInfo.Column> _columnsUsersEntries = new HashMap<String, TableInfo.Column>(4);
        _columnsUsersEntries.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersEntries.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersEntries.put("user_name", new TableInfo.Column("user_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsersEntries.put("created_date", new TableInfo.Column("created_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsersEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsersEntries = new HashSet<TableInfo.Index>(2);
        _indicesUsersEntries.add(new TableInfo.Index("index_users_entries_user_id", true, Arrays.asList("user_id"), Arrays.asList("ASC")));
        _indicesUsersEntries.add(new TableInfo.Index("index_users_entries_created_date", false, Arrays.asList("created_date"), Arrays.asList("ASC")));
        final TableInfo _infoUsersEntries = new TableInfo("users_entries", _columnsUsersEntries, _foreignKeysUsersEntries, _indicesUsersEntries);
        final TableInfo _existingUsersEntries = TableInfo.read(db, "users_entries");
        if (!_infoUsersEntries.equals(_existingUsersEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "users_entries(com.ai.images.generation.db.UserEntry).\n"
                  + " Expected:\n" + _infoUsersEntries + "\n"
                  + " Found:\n" + _existingUsersEntries);
        }
        // Reached only when all four tables matched; a null message means no error.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9c927ecfbd6d2f8a606edaaf00de8129", "0b052c947cd2b9d1e89157e384af384b");
    // The file name comes from the configuration; SupportSQLiteOpenHelper treats a null name as an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps mean no FTS shadow tables and no views; only the four listed tables are watched
    // for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "history_entries","styles_entries","insps_entries","users_entries");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the deletes, checkpoint and VACUUM all block on
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `history_entries`");
      _db.execSQL("DELETE FROM `styles_entries`");
      _db.execSQL("DELETE FROM `insps_entries`");
      _db.execSQL("DELETE FROM `users_entries`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a FULL checkpoint moves write-ahead-log pages into the main
      // file, and the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps DBDao to the converter classes it needs, as DBDao_Impl reports them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DBDao.class, DBDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: no auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations exist at schema version 1.
    return Arrays.asList();
  }

  @Override
  public DBDao dbDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each building one.
    if (_dBDao != null) {
      return _dBDao;
    } else {
      synchronized(this) {
        if(_dBDao == null) {
          _dBDao = new DBDao_Impl(this);
        }
        return _dBDao;
      }
    }
  }
}
