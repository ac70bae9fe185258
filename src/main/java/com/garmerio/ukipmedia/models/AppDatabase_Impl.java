/*
 * Implements AppDatabase for Room. It builds the open helper that creates, opens and checks the
 * issue and magazine tables, names those tables to the invalidation tracker, empties them on
 * demand and hands out a single DAO. Room drives the delegate: createAllTables and then onCreate
 * when the file is new, validateMigration after a migration, and onOpen on every open, which turns
 * on foreign keys and fires the callbacks that AppDatabase registered. The schema here has to
 * match the Issue and Magazine entities column for column, or validateMigration throws.
 */
package com.garmerio.ukipmedia.models;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile for the double-checked locking in dao(), which creates the DAO at most once per
   * database object.
   */
  private volatile AppDao _appDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version, 1, must equal the @Database version. The two strings passed after
    // the delegate are schema hashes that RoomOpenHelper checks against the row written to
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `issue` (`id` INTEGER NOT NULL, `magazine_id` INTEGER NOT NULL, `title` TEXT, `blurb` TEXT, `cover` TEXT, `publication_date` INTEGER, `last_updated` INTEGER, `pdf` TEXT, `pdf_date` INTEGER, `downloaded` INTEGER, `download_id` INTEGER NOT NULL, `download_started` INTEGER, `last_read_page` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`magazine_id`) REFERENCES `magazine`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `magazine` (`id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `name` TEXT, `blurb` TEXT, `logo` TEXT, `latest_news_url` TEXT, `advert` TEXT, `advert_url` TEXT, `last_updated` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c7506a7eaf0f614cb184e41d15ee33de\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `issue`");
        _db.execSQL("DROP TABLE IF EXISTS `magazine`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added through the builder, so this is where AppDatabase's
        // one-time load from preferences runs. The null check covers the case where none were
        // added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column gives name, type affinity, whether it is NOT NULL, and its position in the
        // primary key, where 0 means not part of it. id is the only key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsIssue = new HashMap<String, TableInfo.Column>(13);
        _columnsIssue.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsIssue.put("magazine_id", new TableInfo.Column("magazine_id", "INTEGER", true, 0));
        _columnsIssue.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsIssue.put("blurb", new TableInfo.Column("blurb", "TEXT", false, 0));
        _columnsIssue.put("cover", new TableInfo.Column("cover", "TEXT", false, 0));
        _columnsIssue.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
        _columnsIssue.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", false, 0));
        _columnsIssue.put("pdf", new TableInfo.Column("pdf", "TEXT", false, 0));
        _columnsIssue.put("pdf_date", new TableInfo.Column("pdf_date", "INTEGER", false, 0));
        _columnsIssue.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", false, 0));
        _columnsIssue.put("download_id", new TableInfo.Column("download_id", "INTEGER", true, 0));
        _columnsIssue.put("download_started", new TableInfo.Column("download_started", "INTEGER", false, 0));
        _columnsIssue.put("last_read_page", new TableInfo.Column("last_read_page", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIssue = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, ON DELETE, ON UPDATE, then the child and parent
        // columns, matching the clause in createAllTables.
        _foreignKeysIssue.add(new TableInfo.ForeignKey("magazine", "CASCADE", "NO ACTION",Arrays.asList("magazine_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesIssue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIssue = new TableInfo("issue", _columnsIssue, _foreignKeysIssue, _indicesIssue);
        // Compares the expected layout with what the file actually holds. Any difference in
        // columns, foreign keys or indices aborts the open, and the message shows both
        // descriptions.
        final TableInfo _existingIssue = TableInfo.read(_db, "issue");
        if (! _infoIssue.equals(_existingIssue)) {
          throw new IllegalStateException("Migration didn't properly handle issue(com.garmerio.ukipmedia.models.Issue).\n"
                  + " Expected:\n" + _infoIssue + "\n"
                  + " Found:\n" + _existingIssue);
        }
        final HashMap<String, TableInfo.Column> _columnsMagazine = new HashMap<String, TableInfo.Column>(9);
        _columnsMagazine.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMagazine.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0));
        _columnsMagazine.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMagazine.put("blurb", new TableInfo.Column("blurb", "TEXT", false, 0));
        _columnsMagazine.put("logo", new TableInfo.Column("logo", "TEXT", false, 0));
        _columnsMagazine.put("latest_news_url", new TableInfo.Column("latest_news_url", "TEXT", false, 0));
        _columnsMagazine.put("advert", new TableInfo.Column("advert", "TEXT", false, 0));
        _columnsMagazine.put("advert_url", new TableInfo.Column("advert_url", "TEXT", false, 0));
        _columnsMagazine.put("last_updated", new TableInfo.Column("last_updated", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMagazine = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMagazine = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMagazine = new TableInfo("magazine", _columnsMagazine, _foreignKeysMagazine, _indicesMagazine);
        final TableInfo _existingMagazine = TableInfo.read(_db, "magazine");
        if (! _infoMagazine.equals(_existingMagazine)) {
          throw new IllegalStateException("Migration didn't properly handle magazine(com.garmerio.ukipmedia.models.Magazine).\n"
                  + " Expected:\n" + _infoMagazine + "\n"
                  + " Found:\n" + _existingMagazine);
        }
      }
    }, "c7506a7eaf0f614cb184e41d15ee33de", "d196dafb431f436ba421ee5d5ed860ba");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose writes notify observers. A new entity table has to be listed here as
    // well as in @Database.
    return new InvalidationTracker(this, "issue","magazine");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring the checks to commit lets issue and magazine rows be deleted without a
        // foreign-key failure in between, and by commit both tables are empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `issue`");
      _db.execSQL("DELETE FROM `magazine`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // After the transaction ends, a full WAL checkpoint writes the deletions into the main file.
      // VACUUM runs only when no outer transaction is still open, since SQLite refuses VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppDao dao() {
    // This is the fast path without locking once the DAO exists. The check is repeated under the
    // lock so that two first callers still share one instance.
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          _appDao = new AppDao_Impl(this);
        }
        return _appDao;
      }
    }
  }
}
