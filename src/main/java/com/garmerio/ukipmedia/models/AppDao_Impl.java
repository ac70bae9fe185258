/*
 * Maps Magazine and Issue objects to and from the magazine and issue tables through one
 * RoomDatabase handle. Writes go through six adapters built once in the constructor; each pairs a
 * SQL statement with a bind method that fills its placeholders in column order. Each public write
 * method wraps its adapter call in a transaction, so an exception part way through leaves nothing
 * behind. Reads acquire a pooled query, find column indexes by name, copy each row into a new
 * object through setters, and close the cursor and release the query in a finally block. Dates go
 * through AppDatabase.Converters in both directions, and SQL NULL maps to a null Long on either
 * side. Single-row finders return null when nothing matches, and list finders return a possibly
 * empty list with the newest publication date first.
 */
package com.garmerio.ukipmedia.models;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements AppDao against a single RoomDatabase. The adapter fields are final and assigned only
 * in the constructor, so every call on one instance reuses the same SQL text and binding logic.
 */
public class AppDao_Impl implements AppDao {
  /**
   * Database handle shared by all six adapters, every transaction and every read query. Writes and
   * reads therefore see the same connection setup and transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Inserts a single Magazine row. Used by insertMagazine inside a transaction that insertMagazine
   * itself opens.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMagazine;

  /**
   * Inserts Issue rows, one statement execution per element of the list passed to insertAllIssues.
   */
  private final EntityInsertionAdapter __insertionAdapterOfIssue;

  /**
   * Deletes a magazine row matched only by id; the other fields of the object passed in are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMagazine;

  /**
   * Deletes issue rows matched only by id; used for each element handed to deleteAllIssues.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfIssue;

  /**
   * Rewrites every magazine column of the row whose id equals the object's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMagazine;

  /**
   * Rewrites every issue column of the row whose id equals the object's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfIssue;

  /**
   * The adapters are built once per DAO and reused for every call. Their createQuery text and
   * bind order must match placeholder for placeholder.
   */
  public AppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Fills nine placeholders in the order of the column list in createQuery. For example, a
    // Magazine with id 7 and parent id 0 puts 7 in slot 1 and 0 in slot 2, then fills slots 3 to 9
    // from its strings and its last-updated date. Reordering either the column list or the bind
    // calls would silently write values into the wrong columns.
    this.__insertionAdapterOfMagazine = new EntityInsertionAdapter<Magazine>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes SQLite stop this one statement on a constraint conflict and raise an
        // error, which surfaces as an exception from insert. Anything written earlier in the
        // surrounding transaction stays until the caller's transaction ends without being marked
        // successful.
        return "INSERT OR ABORT INTO `magazine`(`id`,`parent_id`,`name`,`blurb`,`logo`,`latest_news_url`,`advert`,`advert_url`,`last_updated`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Magazine value) {
        // Id and parent id are primitive ints, so they are always bound as numbers and have no
        // null branch.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        // A null string must go through bindNull, because the Android SQLite binding layer rejects
        // a null passed to bindString. The same pattern repeats for every nullable text column
        // below.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getBlurb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBlurb());
        }
        // Column names and getter names differ here: logo takes getLogoUrl, advert takes
        // getAdvertUrl, and advert_url takes getAdvertLink. The read methods map these columns
        // back to the same setters, so a change on one side must be matched on the other.
        if (value.getLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUrl());
        }
        if (value.getLatestNewsLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLatestNewsLink());
        }
        if (value.getAdvertUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdvertUrl());
        }
        if (value.getAdvertLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAdvertLink());
        }
        final Long _tmp;
        // The converter turns the Date into a boxed Long. Only when it yields null is the column
        // bound as SQL NULL; otherwise the number is stored as an integer.
        _tmp = AppDatabase.Converters.dateToTimestamp(value.getLastUpdated());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
      }
    };
    // Fills thirteen placeholders for the issue columns, in the same order as the column list in
    // createQuery. Five of the columns are dates that are converted to Long values, and three are
    // primitives that are always bound as numbers.
    this.__insertionAdapterOfIssue = new EntityInsertionAdapter<Issue>(__db) {
      @Override
      public String createQuery() {
        // Thirteen columns and thirteen question marks; adding a column to Issue means extending
        // this list, the bind method and the update statement together.
        return "INSERT OR ABORT INTO `issue`(`id`,`magazine_id`,`title`,`blurb`,`cover`,`publication_date`,`last_updated`,`pdf`,`pdf_date`,`downloaded`,`download_id`,`download_started`,`last_read_page`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Issue value) {
        // Id and magazine id are primitives, so an Issue with no magazine set still binds whatever
        // int getMagazineId returns, with no null path.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMagazineId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getBlurb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBlurb());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverUrl());
        }
        final Long _tmp;
        // Publication date goes to slot 6. The list queries sort by this column, so a null here
        // puts the issue among the NULL rows in those results.
        _tmp = AppDatabase.Converters.dateToTimestamp(value.getPublicationDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        // Slot 7 stores the last-updated time in the same converted Long form as the other dates.
        _tmp_1 = AppDatabase.Converters.dateToTimestamp(value.getLastUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        if (value.getPdfUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPdfUrl());
        }
        final Long _tmp_2;
        // Slot 9 is the PDF date, converted like the other dates; a null Date becomes SQL NULL.
        _tmp_2 = AppDatabase.Converters.dateToTimestamp(value.getPdfDate());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Long _tmp_3;
        // downloaded is read as a field, not through a getter. Its converted value is what
        // findIssuesInLibrary compares with > 0 and findIssuesToDownload compares with = 0.
        _tmp_3 = AppDatabase.Converters.dateToTimestamp(value.downloaded);
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        // The download id is bound as a primitive long in slot 11, so it is never NULL in the
        // table. findIssueByDownloadId matches against this value.
        stmt.bindLong(11, value.getDownloadId());
        final Long _tmp_4;
        _tmp_4 = AppDatabase.Converters.dateToTimestamp(value.getDownloadStarted());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_4);
        }
        // Last read page is a primitive int bound last, in slot 13, with no null branch.
        stmt.bindLong(13, value.getLastReadPage());
      }
    };
    // Only slot 1 is bound. Deleting a Magazine object that differs from the stored row in every
    // field except id still removes that row.
    this.__deletionAdapterOfMagazine = new EntityDeletionOrUpdateAdapter<Magazine>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `magazine` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Magazine value) {
        // An id that matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfIssue = new EntityDeletionOrUpdateAdapter<Issue>(__db) {
      @Override
      public String createQuery() {
        // Matches by id alone, like the magazine deletion.
        return "DELETE FROM `issue` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Issue value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Slots 1 to 9 are the SET values and slot 10 is the WHERE id, so ten values are bound in
    // total.
    this.__updateAdapterOfMagazine = new EntityDeletionOrUpdateAdapter<Magazine>(__db) {
      @Override
      public String createQuery() {
        // id appears both in SET and in WHERE. Both take getId, so an update rewrites the row's
        // other columns in place and never moves it to a new id.
        return "UPDATE OR ABORT `magazine` SET `id` = ?,`parent_id` = ?,`name` = ?,`blurb` = ?,`logo` = ?,`latest_news_url` = ?,`advert` = ?,`advert_url` = ?,`last_updated` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Magazine value) {
        // Slot 1 sets id to the object's own id; slot 10 below repeats it to select the row.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getBlurb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBlurb());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUrl());
        }
        if (value.getLatestNewsLink() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLatestNewsLink());
        }
        if (value.getAdvertUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAdvertUrl());
        }
        if (value.getAdvertLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAdvertLink());
        }
        final Long _tmp;
        // The same converter path as the insert adapter keeps stored timestamps identical for
        // inserted and updated rows.
        _tmp = AppDatabase.Converters.dateToTimestamp(value.getLastUpdated());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
        // WHERE id slot. With id 7, slots 1 and 10 both get 7; if no row has id 7, the update
        // changes zero rows and does not fail.
        stmt.bindLong(10, value.getId());
      }
    };
    // Fourteen placeholders: thirteen SET values in the insert adapter's column order, then the
    // WHERE id in slot 14.
    this.__updateAdapterOfIssue = new EntityDeletionOrUpdateAdapter<Issue>(__db) {
      @Override
      public String createQuery() {
        // The column order must stay identical to the insertion adapter's, since the bind code
        // below follows the same slot numbers up to 13.
        return "UPDATE OR ABORT `issue` SET `id` = ?,`magazine_id` = ?,`title` = ?,`blurb` = ?,`cover` = ?,`publication_date` = ?,`last_updated` = ?,`pdf` = ?,`pdf_date` = ?,`downloaded` = ?,`download_id` = ?,`download_started` = ?,`last_read_page` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Issue value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getMagazineId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getBlurb() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBlurb());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverUrl());
        }
        final Long _tmp;
        _tmp = AppDatabase.Converters.dateToTimestamp(value.getPublicationDate());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = AppDatabase.Converters.dateToTimestamp(value.getLastUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        if (value.getPdfUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPdfUrl());
        }
        final Long _tmp_2;
        _tmp_2 = AppDatabase.Converters.dateToTimestamp(value.getPdfDate());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Long _tmp_3;
        // Like the insert path, downloaded is read from the field directly. An Issue whose
        // downloaded Date is null is stored with NULL in slot 10.
        _tmp_3 = AppDatabase.Converters.dateToTimestamp(value.downloaded);
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        stmt.bindLong(11, value.getDownloadId());
        final Long _tmp_4;
        _tmp_4 = AppDatabase.Converters.dateToTimestamp(value.getDownloadStarted());
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_4);
        }
        stmt.bindLong(13, value.getLastReadPage());
        // Slot 14 is the WHERE key. For an Issue with id 42, slot 1 and slot 14 both receive 42,
        // so only row 42 is rewritten.
        stmt.bindLong(14, value.getId());
      }
    };
  }

  /**
   * Wraps a single insert in its own transaction. If insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back.
   */
  @Override
  public void insertMagazine(Magazine magazine) {
    __db.beginTransaction();
    try {
      // Throws on a constraint conflict because of OR ABORT, so callers see the failure instead of
      // a silent skip.
      __insertionAdapterOfMagazine.insert(magazine);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws. Without the success flag it rolls back; with it, the insert
      // commits.
      __db.endTransaction();
    }
  }

  /**
   * All-or-nothing over the list. If three issues are passed and the third conflicts, the first
   * two are rolled back as well. An empty list runs no inserts and commits an empty transaction.
   */
  @Override
  public void insertAllIssues(List<Issue> issues) {
    __db.beginTransaction();
    try {
      // The adapter executes its compiled insert once per element, in list order, inside this one
      // transaction.
      __insertionAdapterOfIssue.insert(issues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes at most the row whose id equals the magazine's id. No issue rows are touched here.
   */
  @Override
  public void deleteMagazine(Magazine magazine) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, but the count is discarded, so a missing row
      // looks the same to the caller as a deleted one.
      __deletionAdapterOfMagazine.handle(magazine);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each issue by id in one transaction, so either every matching row goes or, if an
   * exception occurs, none do.
   */
  @Override
  public void deleteAllIssues(List<Issue> issues) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element and sums the affected rows; the total is
      // not returned to the caller.
      __deletionAdapterOfIssue.handleMultiple(issues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the magazine update in its own transaction, so a failure rolls back the partial write.
   */
  @Override
  public void updateMagazine(Magazine magazine) {
    __db.beginTransaction();
    try {
      // An OR ABORT conflict here throws and skips setTransactionSuccessful, leaving the row
      // unchanged.
      __updateAdapterOfMagazine.handle(magazine);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites all thirteen issue columns from the object. A caller changing one field should start
   * from a fully loaded Issue, or the other columns are overwritten with whatever the object
   * holds.
   */
  @Override
  public void updateIssue(Issue issue) {
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so updating an issue id that is not stored completes
      // silently.
      __updateAdapterOfIssue.handle(issue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the first magazine whose parent_id is 0, or null when there is none.
   */
  @Override
  public Magazine findPrimaryMagazine() {
    // No ORDER BY, so if several rows have parent_id 0, which one LIMIT 1 returns is not defined
    // by the query.
    final String _sql = "SELECT * FROM magazine WHERE parent_id = 0 LIMIT 1";
    // Borrowed from Room's shared statement pool with zero arguments, and returned by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once before reading. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result set, so a renamed column
      // fails loudly here.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      // The logo and advert columns feed the LogoUrl and AdvertUrl setters, mirroring the mapping
      // used by the insert and update adapters.
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfLatestNewsLink = _cursor.getColumnIndexOrThrow("latest_news_url");
      final int _cursorIndexOfAdvertUrl = _cursor.getColumnIndexOrThrow("advert");
      final int _cursorIndexOfAdvertLink = _cursor.getColumnIndexOrThrow("advert_url");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final Magazine _result;
      // moveToFirst is false on an empty result, which leads to the null return.
      if(_cursor.moveToFirst()) {
        _result = new Magazine();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        _result.setParentId(_tmpParentId);
        final String _tmpName;
        // getString returns null for an SQL NULL, so nullable text columns need no extra check.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _result.setBlurb(_tmpBlurb);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.setLogoUrl(_tmpLogoUrl);
        final String _tmpLatestNewsLink;
        _tmpLatestNewsLink = _cursor.getString(_cursorIndexOfLatestNewsLink);
        _result.setLatestNewsLink(_tmpLatestNewsLink);
        final String _tmpAdvertUrl;
        _tmpAdvertUrl = _cursor.getString(_cursorIndexOfAdvertUrl);
        _result.setAdvertUrl(_tmpAdvertUrl);
        final String _tmpAdvertLink;
        _tmpAdvertLink = _cursor.getString(_cursorIndexOfAdvertLink);
        _result.setAdvertLink(_tmpAdvertLink);
        final Long _tmp;
        // isNull is tested before getLong so that a NULL column becomes a null Long instead of a
        // number. This keeps an absent date distinct from a stored timestamp.
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        // The boxed Long, possibly null, is handed to the converter that turns it back into a
        // Date.
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor close and query release run on both the success and the exception path, returning
      // the pooled query for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every issue, newest publication date first. The result is an empty list, never null,
   * when the table has no rows.
   */
  @Override
  public List<Issue> findAllIssues() {
    // In SQLite, NULL sorts below every value, so with DESC, issues without a publication date
    // come last.
    final String _sql = "SELECT * FROM issue ORDER BY publication_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazine_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("publication_date");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfPdfUrl = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfPdfDate = _cursor.getColumnIndexOrThrow("pdf_date");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfDownloadStarted = _cursor.getColumnIndexOrThrow("download_started");
      final int _cursorIndexOfLastReadPage = _cursor.getColumnIndexOrThrow("last_read_page");
      // Sized from getCount so the list does not grow while rows are added.
      final List<Issue> _result = new ArrayList<Issue>(_cursor.getCount());
      // A fresh cursor starts before the first row, so moveToNext both advances and ends the loop
      // after the last row.
      while(_cursor.moveToNext()) {
        final Issue _item;
        _item = new Issue();
        final int _tmpId;
        // Each column is copied through its setter using the index found above, in the same field
        // order as the insert adapter binds them.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpMagazineId;
        _tmpMagazineId = _cursor.getInt(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _item.setBlurb(_tmpBlurb);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final Long _tmp;
        // Each date column follows the same path: NULL becomes a null Long, then the converter
        // produces the Date.
        if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublicationDate);
        }
        final Date _tmpPublicationDate;
        _tmpPublicationDate = AppDatabase.Converters.fromTimestamp(_tmp);
        _item.setPublicationDate(_tmpPublicationDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _item.setLastUpdated(_tmpLastUpdated);
        final String _tmpPdfUrl;
        _tmpPdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _item.setPdfUrl(_tmpPdfUrl);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPdfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPdfDate);
        }
        final Date _tmpPdfDate;
        _tmpPdfDate = AppDatabase.Converters.fromTimestamp(_tmp_2);
        _item.setPdfDate(_tmpPdfDate);
        final Long _tmp_3;
        // downloaded is read back through setDownloaded, the same value the library and
        // to-download filters test.
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDownloaded);
        }
        final Date _tmpDownloaded;
        _tmpDownloaded = AppDatabase.Converters.fromTimestamp(_tmp_3);
        _item.setDownloaded(_tmpDownloaded);
        final long _tmpDownloadId;
        // Read with getLong to keep the full width of the value bound with bindLong on write.
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDownloadStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDownloadStarted);
        }
        final Date _tmpDownloadStarted;
        _tmpDownloadStarted = AppDatabase.Converters.fromTimestamp(_tmp_4);
        _item.setDownloadStarted(_tmpDownloadStarted);
        final int _tmpLastReadPage;
        // Last read page is copied as a primitive int.
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _item.setLastReadPage(_tmpLastReadPage);
        // Rows are appended in cursor order, which preserves the DESC publication-date ordering.
        _result.add(_item);
      }
      // Zero rows leave the pre-sized list empty, and that empty list is returned.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists issues whose stored downloaded value is greater than 0, newest publication date first.
   */
  @Override
  public List<Issue> findIssuesInLibrary() {
    // A row whose downloaded column is NULL fails both this > 0 test and the = 0 test used by
    // findIssuesToDownload, so it appears in neither list.
    final String _sql = "SELECT * FROM issue WHERE downloaded > 0 ORDER BY publication_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazine_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("publication_date");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfPdfUrl = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfPdfDate = _cursor.getColumnIndexOrThrow("pdf_date");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfDownloadStarted = _cursor.getColumnIndexOrThrow("download_started");
      final int _cursorIndexOfLastReadPage = _cursor.getColumnIndexOrThrow("last_read_page");
      // The column mapping below matches findAllIssues exactly; only the WHERE clause differs.
      final List<Issue> _result = new ArrayList<Issue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Issue _item;
        _item = new Issue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpMagazineId;
        _tmpMagazineId = _cursor.getInt(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _item.setBlurb(_tmpBlurb);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublicationDate);
        }
        final Date _tmpPublicationDate;
        _tmpPublicationDate = AppDatabase.Converters.fromTimestamp(_tmp);
        _item.setPublicationDate(_tmpPublicationDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _item.setLastUpdated(_tmpLastUpdated);
        final String _tmpPdfUrl;
        _tmpPdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _item.setPdfUrl(_tmpPdfUrl);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPdfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPdfDate);
        }
        final Date _tmpPdfDate;
        _tmpPdfDate = AppDatabase.Converters.fromTimestamp(_tmp_2);
        _item.setPdfDate(_tmpPdfDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDownloaded);
        }
        final Date _tmpDownloaded;
        _tmpDownloaded = AppDatabase.Converters.fromTimestamp(_tmp_3);
        // The Date set here comes from the same column the WHERE clause filtered on.
        _item.setDownloaded(_tmpDownloaded);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDownloadStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDownloadStarted);
        }
        final Date _tmpDownloadStarted;
        _tmpDownloadStarted = AppDatabase.Converters.fromTimestamp(_tmp_4);
        _item.setDownloadStarted(_tmpDownloadStarted);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _item.setLastReadPage(_tmpLastReadPage);
        _result.add(_item);
      }
      // Empty when no issue satisfies the filter.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists issues whose stored downloaded value is exactly 0, newest publication date first.
   */
  @Override
  public List<Issue> findIssuesToDownload() {
    // Only an exact 0 matches. Rows with NULL downloaded, and any row with a negative stored
    // value, are left out, since neither compares equal to 0.
    final String _sql = "SELECT * FROM issue WHERE downloaded = 0 ORDER BY publication_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazine_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("publication_date");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfPdfUrl = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfPdfDate = _cursor.getColumnIndexOrThrow("pdf_date");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfDownloadStarted = _cursor.getColumnIndexOrThrow("download_started");
      final int _cursorIndexOfLastReadPage = _cursor.getColumnIndexOrThrow("last_read_page");
      // Same row-to-Issue copying as the other list methods, pre-sized to the cursor's row count.
      final List<Issue> _result = new ArrayList<Issue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Issue _item;
        _item = new Issue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpMagazineId;
        _tmpMagazineId = _cursor.getInt(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _item.setBlurb(_tmpBlurb);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublicationDate);
        }
        final Date _tmpPublicationDate;
        _tmpPublicationDate = AppDatabase.Converters.fromTimestamp(_tmp);
        _item.setPublicationDate(_tmpPublicationDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _item.setLastUpdated(_tmpLastUpdated);
        final String _tmpPdfUrl;
        _tmpPdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _item.setPdfUrl(_tmpPdfUrl);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPdfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPdfDate);
        }
        final Date _tmpPdfDate;
        _tmpPdfDate = AppDatabase.Converters.fromTimestamp(_tmp_2);
        _item.setPdfDate(_tmpPdfDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDownloaded);
        }
        final Date _tmpDownloaded;
        _tmpDownloaded = AppDatabase.Converters.fromTimestamp(_tmp_3);
        _item.setDownloaded(_tmpDownloaded);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDownloadStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDownloadStarted);
        }
        final Date _tmpDownloadStarted;
        _tmpDownloadStarted = AppDatabase.Converters.fromTimestamp(_tmp_4);
        _item.setDownloadStarted(_tmpDownloadStarted);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _item.setLastReadPage(_tmpLastReadPage);
        _result.add(_item);
      }
      // An empty list, not null, when every issue has a downloaded value other than 0.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one issue by id and returns null when none matches.
   */
  @Override
  public Issue findIssueById(final int issueId) {
    final String _sql = "SELECT * FROM issue WHERE id = ? LIMIT 1";
    // Acquired with room for one argument, which must be bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL arguments are 1-based, so the single placeholder is index 1; the int id is widened to
    // long for binding.
    _statement.bindLong(_argIndex, issueId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazine_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("publication_date");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfPdfUrl = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfPdfDate = _cursor.getColumnIndexOrThrow("pdf_date");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfDownloadStarted = _cursor.getColumnIndexOrThrow("download_started");
      final int _cursorIndexOfLastReadPage = _cursor.getColumnIndexOrThrow("last_read_page");
      final Issue _result;
      // At most one row comes back because of LIMIT 1; no row gives the null branch below.
      if(_cursor.moveToFirst()) {
        _result = new Issue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpMagazineId;
        _tmpMagazineId = _cursor.getInt(_cursorIndexOfMagazineId);
        _result.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _result.setBlurb(_tmpBlurb);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _result.setCoverUrl(_tmpCoverUrl);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublicationDate);
        }
        final Date _tmpPublicationDate;
        _tmpPublicationDate = AppDatabase.Converters.fromTimestamp(_tmp);
        _result.setPublicationDate(_tmpPublicationDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _result.setLastUpdated(_tmpLastUpdated);
        final String _tmpPdfUrl;
        _tmpPdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _result.setPdfUrl(_tmpPdfUrl);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPdfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPdfDate);
        }
        final Date _tmpPdfDate;
        _tmpPdfDate = AppDatabase.Converters.fromTimestamp(_tmp_2);
        _result.setPdfDate(_tmpPdfDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDownloaded);
        }
        final Date _tmpDownloaded;
        _tmpDownloaded = AppDatabase.Converters.fromTimestamp(_tmp_3);
        _result.setDownloaded(_tmpDownloaded);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDownloadStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDownloadStarted);
        }
        final Date _tmpDownloadStarted;
        _tmpDownloadStarted = AppDatabase.Converters.fromTimestamp(_tmp_4);
        _result.setDownloadStarted(_tmpDownloadStarted);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _result.setLastReadPage(_tmpLastReadPage);
      } else {
        _result = null;
      }
      // Returns either the fully populated Issue or null; no partial object escapes.
      return _result;
    } finally {
      // Runs even if a column lookup throws, so the cursor and pooled query are never leaked.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the issue carrying a given download id, or null if none does.
   */
  @Override
  public Issue findIssueByDownloadId(final long downloadId) {
    // download_id has no uniqueness shown here, so if several rows share the value, LIMIT 1
    // returns one of them in an order the query does not define.
    final String _sql = "SELECT * FROM issue WHERE download_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long argument is bound as-is, matching the long stored by the adapters in slot 11.
    _statement.bindLong(_argIndex, downloadId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazine_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("publication_date");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfPdfUrl = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfPdfDate = _cursor.getColumnIndexOrThrow("pdf_date");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfDownloadStarted = _cursor.getColumnIndexOrThrow("download_started");
      final int _cursorIndexOfLastReadPage = _cursor.getColumnIndexOrThrow("last_read_page");
      final Issue _result;
      if(_cursor.moveToFirst()) {
        _result = new Issue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpMagazineId;
        _tmpMagazineId = _cursor.getInt(_cursorIndexOfMagazineId);
        _result.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _result.setBlurb(_tmpBlurb);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _result.setCoverUrl(_tmpCoverUrl);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublicationDate);
        }
        final Date _tmpPublicationDate;
        _tmpPublicationDate = AppDatabase.Converters.fromTimestamp(_tmp);
        _result.setPublicationDate(_tmpPublicationDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _result.setLastUpdated(_tmpLastUpdated);
        final String _tmpPdfUrl;
        _tmpPdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _result.setPdfUrl(_tmpPdfUrl);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPdfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPdfDate);
        }
        final Date _tmpPdfDate;
        _tmpPdfDate = AppDatabase.Converters.fromTimestamp(_tmp_2);
        _result.setPdfDate(_tmpPdfDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDownloaded);
        }
        final Date _tmpDownloaded;
        _tmpDownloaded = AppDatabase.Converters.fromTimestamp(_tmp_3);
        _result.setDownloaded(_tmpDownloaded);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDownloadStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDownloadStarted);
        }
        final Date _tmpDownloadStarted;
        _tmpDownloadStarted = AppDatabase.Converters.fromTimestamp(_tmp_4);
        _result.setDownloadStarted(_tmpDownloadStarted);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _result.setLastReadPage(_tmpLastReadPage);
      } else {
        _result = null;
      }
      // Null when no row has this download id.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads one magazine by id, returning null when the id is absent.
   */
  @Override
  public Magazine findMagazineById(final int magazineId) {
    // The column is written as magazine.id; with a single table this selects the same rows as a
    // bare id.
    final String _sql = "SELECT * FROM magazine WHERE magazine.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for the single placeholder at index 1.
    _statement.bindLong(_argIndex, magazineId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfLatestNewsLink = _cursor.getColumnIndexOrThrow("latest_news_url");
      final int _cursorIndexOfAdvertUrl = _cursor.getColumnIndexOrThrow("advert");
      final int _cursorIndexOfAdvertLink = _cursor.getColumnIndexOrThrow("advert_url");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final Magazine _result;
      // moveToFirst false means no such magazine, giving the null result.
      if(_cursor.moveToFirst()) {
        _result = new Magazine();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        _result.setParentId(_tmpParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _result.setBlurb(_tmpBlurb);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.setLogoUrl(_tmpLogoUrl);
        final String _tmpLatestNewsLink;
        _tmpLatestNewsLink = _cursor.getString(_cursorIndexOfLatestNewsLink);
        _result.setLatestNewsLink(_tmpLatestNewsLink);
        final String _tmpAdvertUrl;
        _tmpAdvertUrl = _cursor.getString(_cursorIndexOfAdvertUrl);
        _result.setAdvertUrl(_tmpAdvertUrl);
        final String _tmpAdvertLink;
        _tmpAdvertLink = _cursor.getString(_cursorIndexOfAdvertLink);
        _result.setAdvertLink(_tmpAdvertLink);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp);
        _result.setLastUpdated(_tmpLastUpdated);
      } else {
        _result = null;
      }
      // The Magazine is either fully populated from the row or null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the magazine that owns the given issue, found through issue.magazine_id.
   */
  @Override
  public Magazine findMagazineForIssue(final int issueId) {
    // The inner JOIN yields no row, and so a null result, when the issue id does not exist or when
    // its magazine_id matches no magazine row. Selecting magazine.* keeps issue columns out of the
    // result, so names such as id and blurb refer to magazine columns.
    final String _sql = "SELECT magazine.* FROM magazine JOIN issue ON magazine.id = issue.magazine_id WHERE issue.id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, issueId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved by name against the magazine columns of the joined result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parent_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo");
      final int _cursorIndexOfLatestNewsLink = _cursor.getColumnIndexOrThrow("latest_news_url");
      final int _cursorIndexOfAdvertUrl = _cursor.getColumnIndexOrThrow("advert");
      final int _cursorIndexOfAdvertLink = _cursor.getColumnIndexOrThrow("advert_url");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfId_1 = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBlurb_1 = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfLastUpdated_1 = _cursor.getColumnIndexOrThrow("last_updated");
      final Magazine _result;
      // An empty join result takes the else branch and returns null.
      if(_cursor.moveToFirst()) {
        _result = new Magazine();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpParentId;
        _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        _result.setParentId(_tmpParentId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _result.setBlurb(_tmpBlurb);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.setLogoUrl(_tmpLogoUrl);
        final String _tmpLatestNewsLink;
        _tmpLatestNewsLink = _cursor.getString(_cursorIndexOfLatestNewsLink);
        _result.setLatestNewsLink(_tmpLatestNewsLink);
        final String _tmpAdvertUrl;
        _tmpAdvertUrl = _cursor.getString(_cursorIndexOfAdvertUrl);
        _result.setAdvertUrl(_tmpAdvertUrl);
        final String _tmpAdvertLink;
        _tmpAdvertLink = _cursor.getString(_cursorIndexOfAdvertLink);
        _result.setAdvertLink(_tmpAdvertLink);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp);
        _result.setLastUpdated(_tmpLastUpdated);
        final int _tmpId_1;
        _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
        _result.setId(_tmpId_1);
        final String _tmpBlurb_1;
        _tmpBlurb_1 = _cursor.getString(_cursorIndexOfBlurb_1);
        _result.setBlurb(_tmpBlurb_1);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated_1)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated_1);
        }
        final Date _tmpLastUpdated_1;
        _tmpLastUpdated_1 = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _result.setLastUpdated(_tmpLastUpdated_1);
      } else {
        _result = null;
      }
      // The returned Magazine holds the owning magazine's fields, not the issue's.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the issues of one magazine, newest publication date first.
   */
  @Override
  public List<Issue> findIssuesForMagazine(final int magazineId) {
    // Filters on the issue's own magazine_id column; the magazines table is not consulted, so an
    // id with no magazine row simply yields an empty list.
    final String _sql = "SELECT * FROM issue WHERE magazine_id = ? ORDER BY publication_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int magazine id is bound as a long at placeholder index 1.
    _statement.bindLong(_argIndex, magazineId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMagazineId = _cursor.getColumnIndexOrThrow("magazine_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfBlurb = _cursor.getColumnIndexOrThrow("blurb");
      final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPublicationDate = _cursor.getColumnIndexOrThrow("publication_date");
      final int _cursorIndexOfLastUpdated = _cursor.getColumnIndexOrThrow("last_updated");
      final int _cursorIndexOfPdfUrl = _cursor.getColumnIndexOrThrow("pdf");
      final int _cursorIndexOfPdfDate = _cursor.getColumnIndexOrThrow("pdf_date");
      final int _cursorIndexOfDownloaded = _cursor.getColumnIndexOrThrow("downloaded");
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfDownloadStarted = _cursor.getColumnIndexOrThrow("download_started");
      final int _cursorIndexOfLastReadPage = _cursor.getColumnIndexOrThrow("last_read_page");
      // Pre-sized from the row count, which is 0 for a magazine with no issues.
      final List<Issue> _result = new ArrayList<Issue>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Issue _item;
        _item = new Issue();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpMagazineId;
        _tmpMagazineId = _cursor.getInt(_cursorIndexOfMagazineId);
        _item.setMagazineId(_tmpMagazineId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpBlurb;
        _tmpBlurb = _cursor.getString(_cursorIndexOfBlurb);
        _item.setBlurb(_tmpBlurb);
        final String _tmpCoverUrl;
        _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        _item.setCoverUrl(_tmpCoverUrl);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPublicationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPublicationDate);
        }
        final Date _tmpPublicationDate;
        _tmpPublicationDate = AppDatabase.Converters.fromTimestamp(_tmp);
        _item.setPublicationDate(_tmpPublicationDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        final Date _tmpLastUpdated;
        _tmpLastUpdated = AppDatabase.Converters.fromTimestamp(_tmp_1);
        _item.setLastUpdated(_tmpLastUpdated);
        final String _tmpPdfUrl;
        _tmpPdfUrl = _cursor.getString(_cursorIndexOfPdfUrl);
        _item.setPdfUrl(_tmpPdfUrl);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPdfDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPdfDate);
        }
        final Date _tmpPdfDate;
        _tmpPdfDate = AppDatabase.Converters.fromTimestamp(_tmp_2);
        _item.setPdfDate(_tmpPdfDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDownloaded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfDownloaded);
        }
        final Date _tmpDownloaded;
        _tmpDownloaded = AppDatabase.Converters.fromTimestamp(_tmp_3);
        _item.setDownloaded(_tmpDownloaded);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDownloadStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfDownloadStarted);
        }
        final Date _tmpDownloadStarted;
        _tmpDownloadStarted = AppDatabase.Converters.fromTimestamp(_tmp_4);
        _item.setDownloadStarted(_tmpDownloadStarted);
        final int _tmpLastReadPage;
        _tmpLastReadPage = _cursor.getInt(_cursorIndexOfLastReadPage);
        _item.setLastReadPage(_tmpLastReadPage);
        // Rows are appended in cursor order, keeping the newest-first ordering from the query.
        _result.add(_item);
      }
      // An empty list when the magazine has no issues or the id is unknown.
      return _result;
    } finally {
      // The cursor closes before the query is released, on both the normal and the exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
