/*
 * Implements every DBDao method directly on Room's SQLite layer. Writes go through two statement
 * adapters built once in the constructor, and each write runs inside its own transaction. Reads
 * acquire a pooled query, bind their arguments, walk the cursor and copy each column into a new
 * entity through its setters. Column positions are looked up by name before the loop, SQL NULL
 * becomes Java null for text and date columns, and dates pass through TimestampConverter in both
 * directions. Every read closes its cursor and releases its statement in a finally block, so an
 * exception during mapping leaks neither.
 */
package com.ai.images.generation.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ai.images.generation.utils.TimestampConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBDao_Impl implements DBDao {
  // Database every method runs against; it supplies the transactions, the query helper and the
  // connection the adapters use.
  private final RoomDatabase __db;

  // Reusable INSERT OR REPLACE statement for history rows that binds all ten columns from one
  // HistoryEntry.
  private final EntityInsertionAdapter<HistoryEntry> __insertionAdapterOfHistoryEntry;

  // Reusable DELETE statement keyed only on record_id.
  private final EntityDeletionOrUpdateAdapter<HistoryEntry> __deletionAdapterOfHistoryEntry;

  // Both adapters are created against the same database passed in here, so writes from either
  // share its transaction state.
  public DBDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntry = new EntityInsertionAdapter<HistoryEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a record_id of 0 into NULL, so the database assigns a new key; any
        // other value writes that key, and OR REPLACE then overwrites an existing row with it.
        // Example: a new entry with id 0 gets the next free key, while re-inserting an entry read
        // back with id 7 replaces row 7. The placeholder order here must match the bind indexes
        // below.
        return "INSERT OR REPLACE INTO `history_entries` (`record_id`,`data_id`,`style_id`,`style_text`,`user_id`,`category_id`,`category_text`,`created_date`,`input_promt`,`image_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryEntry value) {
        // Always bound as a number because record_id is a primitive int; 0 is the new-row case
        // handled by nullif.
        statement.bindLong(1, value.getRecord_id());
        // A text field left null becomes SQL NULL; the same check is applied for indexes 3 to 7, 9
        // and 10.
        if (value.getDataID() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getDataID());
        }
        if (value.getStyleID() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getStyleID());
        }
        if (value.getStyleText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getStyleText());
        }
        if (value.getUserID() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getUserID());
        }
        if (value.getCategoryID() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getCategoryID());
        }
        if (value.getCategoryText() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCategoryText());
        }
        // The date is stored as the number TimestampConverter returns, and a null result is stored
        // as NULL rather than a default value.
        final Long _tmp = TimestampConverter.dateToTimestamp(value.getCreateDate());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        if (value.getInput_promt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getInput_promt());
        }
        if (value.getImage_uri() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getImage_uri());
        }
      }
    };
    this.__deletionAdapterOfHistoryEntry = new EntityDeletionOrUpdateAdapter<HistoryEntry>(__db) {
      @Override
      public String createQuery() {
        // Only record_id identifies the row, so the other fields of the passed entry may differ
        // from the stored ones; an id with no matching row deletes nothing.
        return "DELETE FROM `history_entries` WHERE `record_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryEntry value) {
        statement.bindLong(1, value.getRecord_id());
      }
    };
  }

  @Override
  public void insert_HistoryEntry(final HistoryEntry entry) {
    // Throws if called from inside a coroutine-based Room transaction, which this blocking method
    // cannot take part in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfHistoryEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is closed on every path; it commits only when it was marked
      // successful.
      __db.endTransaction();
    }
  }

  @Override
  public void delete_HistoryEntry(final HistoryEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one entry, inside the same kind of transaction as
      // insert_HistoryEntry.
      __deletionAdapterOfHistoryEntry.handle(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<HistoryEntry> getAll_History() {
    final String _sql = "SELECT * FROM history_entries ORDER BY record_id DESC";
    // Takes a statement with zero arguments from Room's pool; the release in the finally block
    // hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks Room not to copy the result into memory first, and null means no cancellation
    // signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are resolved by name once before the loop; a missing column throws here instead of
      // filling the wrong field.
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfStyleID = CursorUtil.getColumnIndexOrThrow(_cursor, "style_id");
      final int _cursorIndexOfStyleText = CursorUtil.getColumnIndexOrThrow(_cursor, "style_text");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfCategoryText = CursorUtil.getColumnIndexOrThrow(_cursor, "category_text");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfInputPromt = CursorUtil.getColumnIndexOrThrow(_cursor, "input_promt");
      final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
      // Presized from the row count; an empty table gives an empty list, never null.
      final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryEntry _item;
        _item = new HistoryEntry();
        final int _tmpRecord_id;
        // record_id is read with no null check, matching the primitive int field on the entity.
        _tmpRecord_id = _cursor.getInt(_cursorIndexOfRecordId);
        _item.setRecord_id(_tmpRecord_id);
        final String _tmpDataID;
        if (_cursor.isNull(_cursorIndexOfDataID)) {
          _tmpDataID = null;
        } else {
          _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
        }
        _item.setDataID(_tmpDataID);
        final String _tmpStyleID;
        if (_cursor.isNull(_cursorIndexOfStyleID)) {
          _tmpStyleID = null;
        } else {
          _tmpStyleID = _cursor.getString(_cursorIndexOfStyleID);
        }
        _item.setStyleID(_tmpStyleID);
        final String _tmpStyleText;
        if (_cursor.isNull(_cursorIndexOfStyleText)) {
          _tmpStyleText = null;
        } else {
          _tmpStyleText = _cursor.getString(_cursorIndexOfStyleText);
        }
        _item.setStyleText(_tmpStyleText);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpCategoryID;
        if (_cursor.isNull(_cursorIndexOfCategoryID)) {
          _tmpCategoryID = null;
        } else {
          _tmpCategoryID = _cursor.getString(_cursorIndexOfCategoryID);
        }
        _item.setCategoryID(_tmpCategoryID);
        final String _tmpCategoryText;
        if (_cursor.isNull(_cursorIndexOfCategoryText)) {
          _tmpCategoryText = null;
        } else {
          _tmpCategoryText = _cursor.getString(_cursorIndexOfCategoryText);
        }
        _item.setCategoryText(_tmpCategoryText);
        // created_date is read as a long only when it is not NULL;
        // TimestampConverter.fromTimestamp turns the boxed value, or null, into the entity's Date.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        final Date _tmpCreateDate;
        _tmpCreateDate = TimestampConverter.fromTimestamp(_tmp);
        _item.setCreateDate(_tmpCreateDate);
        final String _tmpInput_promt;
        if (_cursor.isNull(_cursorIndexOfInputPromt)) {
          _tmpInput_promt = null;
        } else {
          _tmpInput_promt = _cursor.getString(_cursorIndexOfInputPromt);
        }
        _item.setInput_promt(_tmpInput_promt);
        final String _tmpImage_uri;
        if (_cursor.isNull(_cursorIndexOfImageUri)) {
          _tmpImage_uri = null;
        } else {
          _tmpImage_uri = _cursor.getString(_cursorIndexOfImageUri);
        }
        _item.setImage_uri(_tmpImage_uri);
        _result.add(_item);
      }
      // Rows keep the cursor's order, highest record_id first.
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both steps run even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntry> getCount_History(final int cnt) {
    // The limit is the one bound argument. Example: cnt 5 over 12 rows returns the 5 with the
    // highest record_id; cnt 0 returns an empty list, and SQLite treats a negative limit as no
    // limit, so all rows come back.
    final String _sql = "SELECT * FROM history_entries ORDER BY record_id DESC LIMIT ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound as a long, so any int value is accepted.
    _statement.bindLong(_argIndex, cnt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfStyleID = CursorUtil.getColumnIndexOrThrow(_cursor, "style_id");
      final int _cursorIndexOfStyleText = CursorUtil.getColumnIndexOrThrow(_cursor, "style_text");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfCategoryText = CursorUtil.getColumnIndexOrThrow(_cursor, "category_text");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfInputPromt = CursorUtil.getColumnIndexOrThrow(_cursor, "input_promt");
      final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
      final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryEntry _item;
        // Row mapping is the same as in getAll_History; a change to the history columns has to be
        // made in this loop, in that one and in get_History.
        _item = new HistoryEntry();
        final int _tmpRecord_id;
        _tmpRecord_id = _cursor.getInt(_cursorIndexOfRecordId);
        _item.setRecord_id(_tmpRecord_id);
        final String _tmpDataID;
        if (_cursor.isNull(_cursorIndexOfDataID)) {
          _tmpDataID = null;
        } else {
          _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
        }
        _item.setDataID(_tmpDataID);
        final String _tmpStyleID;
        if (_cursor.isNull(_cursorIndexOfStyleID)) {
          _tmpStyleID = null;
        } else {
          _tmpStyleID = _cursor.getString(_cursorIndexOfStyleID);
        }
        _item.setStyleID(_tmpStyleID);
        final String _tmpStyleText;
        if (_cursor.isNull(_cursorIndexOfStyleText)) {
          _tmpStyleText = null;
        } else {
          _tmpStyleText = _cursor.getString(_cursorIndexOfStyleText);
        }
        _item.setStyleText(_tmpStyleText);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _item.setUserID(_tmpUserID);
        final String _tmpCategoryID;
        if (_cursor.isNull(_cursorIndexOfCategoryID)) {
          _tmpCategoryID = null;
        } else {
          _tmpCategoryID = _cursor.getString(_cursorIndexOfCategoryID);
        }
        _item.setCategoryID(_tmpCategoryID);
        final String _tmpCategoryText;
        if (_cursor.isNull(_cursorIndexOfCategoryText)) {
          _tmpCategoryText = null;
        } else {
          _tmpCategoryText = _cursor.getString(_cursorIndexOfCategoryText);
        }
        _item.setCategoryText(_tmpCategoryText);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        final Date _tmpCreateDate;
        _tmpCreateDate = TimestampConverter.fromTimestamp(_tmp);
        _item.setCreateDate(_tmpCreateDate);
        final String _tmpInput_promt;
        if (_cursor.isNull(_cursorIndexOfInputPromt)) {
          _tmpInput_promt = null;
        } else {
          _tmpInput_promt = _cursor.getString(_cursorIndexOfInputPromt);
        }
        _item.setInput_promt(_tmpInput_promt);
        final String _tmpImage_uri;
        if (_cursor.isNull(_cursorIndexOfImageUri)) {
          _tmpImage_uri = null;
        } else {
          _tmpImage_uri = _cursor.getString(_cursorIndexOfImageUri);
        }
        _item.setImage_uri(_tmpImage_uri);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public HistoryEntry get_History(final String dataID) {
    // Treats data_id as picking out one row; if several match, only the first row the cursor
    // returns is used.
    final String _sql = "SELECT * FROM history_entries WHERE data_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dataID is bound as NULL, and data_id = NULL is never true in SQL, so the method then
    // returns null.
    if (dataID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfStyleID = CursorUtil.getColumnIndexOrThrow(_cursor, "style_id");
      final int _cursorIndexOfStyleText = CursorUtil.getColumnIndexOrThrow(_cursor, "style_text");
      final int _cursorIndexOfUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfCategoryText = CursorUtil.getColumnIndexOrThrow(_cursor, "category_text");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfInputPromt = CursorUtil.getColumnIndexOrThrow(_cursor, "input_promt");
      final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
      final HistoryEntry _result;
      // moveToFirst is false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new HistoryEntry();
        final int _tmpRecord_id;
        _tmpRecord_id = _cursor.getInt(_cursorIndexOfRecordId);
        _result.setRecord_id(_tmpRecord_id);
        final String _tmpDataID;
        if (_cursor.isNull(_cursorIndexOfDataID)) {
          _tmpDataID = null;
        } else {
          _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
        }
        _result.setDataID(_tmpDataID);
        final String _tmpStyleID;
        if (_cursor.isNull(_cursorIndexOfStyleID)) {
          _tmpStyleID = null;
        } else {
          _tmpStyleID = _cursor.getString(_cursorIndexOfStyleID);
        }
        _result.setStyleID(_tmpStyleID);
        final String _tmpStyleText;
        if (_cursor.isNull(_cursorIndexOfStyleText)) {
          _tmpStyleText = null;
        } else {
          _tmpStyleText = _cursor.getString(_cursorIndexOfStyleText);
        }
        _result.setStyleText(_tmpStyleText);
        final String _tmpUserID;
        if (_cursor.isNull(_cursorIndexOfUserID)) {
          _tmpUserID = null;
        } else {
          _tmpUserID = _cursor.getString(_cursorIndexOfUserID);
        }
        _result.setUserID(_tmpUserID);
        final String _tmpCategoryID;
        if (_cursor.isNull(_cursorIndexOfCategoryID)) {
          _tmpCategoryID = null;
        } else {
          _tmpCategoryID = _cursor.getString(_cursorIndexOfCategoryID);
        }
        _result.setCategoryID(_tmpCategoryID);
        final String _tmpCategoryText;
        if (_cursor.isNull(_cursorIndexOfCategoryText)) {
          _tmpCategoryText = null;
        } else {
          _tmpCategoryText = _cursor.getString(_cursorIndexOfCategoryText);
        }
        _result.setCategoryText(_tmpCategoryText);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        final Date _tmpCreateDate;
        _tmpCreateDate = TimestampConverter.fromTimestamp(_tmp);
        _result.setCreateDate(_tmpCreateDate);
        final String _tmpInput_promt;
        if (_cursor.isNull(_cursorIndexOfInputPromt)) {
          _tmpInput_promt = null;
        } else {
          _tmpInput_promt = _cursor.getString(_cursorIndexOfInputPromt);
        }
        _result.setInput_promt(_tmpInput_promt);
        final String _tmpImage_uri;
        if (_cursor.isNull(_cursorIndexOfImageUri)) {
          _tmpImage_uri = null;
        } else {
          _tmpImage_uri = _cursor.getString(_cursorIndexOfImageUri);
        }
        _result.setImage_uri(_tmpImage_uri);
      } else {
        // Callers must handle null for an unknown or null dataID.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<StyleEntry> getStyles(final String langID) {
    // Only rows with is_visible 1 in the given language come back, in ascending record_id, so
    // seeded styles appear in the order DB's onCreate inserted them. Example: langID 'en' on a
    // fresh database returns the seven seeded styles, starting with 'Authentic'.
    final String _sql = "SELECT * FROM styles_entries WHERE (lang_id=?) AND (is_visible=1) ORDER BY record_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null langID is bound as NULL and never equals lang_id, giving an empty list.
    if (langID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      // lang_id is mapped back onto the entity even though every returned row has the requested
      // value.
      final int _cursorIndexOfLangID = CursorUtil.getColumnIndexOrThrow(_cursor, "lang_id");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
      final int _cursorIndexOfResType = CursorUtil.getColumnIndexOrThrow(_cursor, "res_type");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_res");
      final List<StyleEntry> _result = new ArrayList<StyleEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StyleEntry _item;
        _item = new StyleEntry();
        final int _tmpRecord_id;
        _tmpRecord_id = _cursor.getInt(_cursorIndexOfRecordId);
        _item.setRecord_id(_tmpRecord_id);
        final String _tmpDataID;
        if (_cursor.isNull(_cursorIndexOfDataID)) {
          _tmpDataID = null;
        } else {
          _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
        }
        _item.setDataID(_tmpDataID);
        final String _tmpLangID;
        if (_cursor.isNull(_cursorIndexOfLangID)) {
          _tmpLangID = null;
        } else {
          _tmpLangID = _cursor.getString(_cursorIndexOfLangID);
        }
        _item.setLangID(_tmpLangID);
        final int _tmpIsVisible;
        // is_visible and res_type are primitive ints read with no null check; is_visible is 1 on
        // every returned row because of the WHERE clause.
        _tmpIsVisible = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.setIsVisible(_tmpIsVisible);
        final int _tmpResType;
        _tmpResType = _cursor.getInt(_cursorIndexOfResType);
        _item.setResType(_tmpResType);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        final Date _tmpCreateDate;
        _tmpCreateDate = TimestampConverter.fromTimestamp(_tmp);
        _item.setCreateDate(_tmpCreateDate);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpImageRes;
        if (_cursor.isNull(_cursorIndexOfImageRes)) {
          _tmpImageRes = null;
        } else {
          _tmpImageRes = _cursor.getString(_cursorIndexOfImageRes);
        }
        _item.setImageRes(_tmpImageRes);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<InspEntry> getInspirations(final String langID) {
    // Same filter and order as getStyles, applied to the inspirations table; on a fresh database
    // langID 'en' returns the four seeded inspirations.
    final String _sql = "SELECT * FROM insps_entries WHERE (lang_id=?) AND (is_visible=1) ORDER BY record_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in getStyles, a null langID yields an empty list.
    if (langID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, langID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfDataID = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfLangID = CursorUtil.getColumnIndexOrThrow(_cursor, "lang_id");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "is_visible");
      final int _cursorIndexOfResType = CursorUtil.getColumnIndexOrThrow(_cursor, "res_type");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      // sample_text is the one column read here that the styles query does not read.
      final int _cursorIndexOfSampleText = CursorUtil.getColumnIndexOrThrow(_cursor, "sample_text");
      final int _cursorIndexOfImageRes = CursorUtil.getColumnIndexOrThrow(_cursor, "image_res");
      final List<InspEntry> _result = new ArrayList<InspEntry>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final InspEntry _item;
        _item = new InspEntry();
        final int _tmpRecord_id;
        _tmpRecord_id = _cursor.getInt(_cursorIndexOfRecordId);
        _item.setRecord_id(_tmpRecord_id);
        final String _tmpDataID;
        if (_cursor.isNull(_cursorIndexOfDataID)) {
          _tmpDataID = null;
        } else {
          _tmpDataID = _cursor.getString(_cursorIndexOfDataID);
        }
        _item.setDataID(_tmpDataID);
        final String _tmpLangID;
        if (_cursor.isNull(_cursorIndexOfLangID)) {
          _tmpLangID = null;
        } else {
          _tmpLangID = _cursor.getString(_cursorIndexOfLangID);
        }
        _item.setLangID(_tmpLangID);
        final int _tmpIsVisible;
        _tmpIsVisible = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.setIsVisible(_tmpIsVisible);
        final int _tmpResType;
        _tmpResType = _cursor.getInt(_cursorIndexOfResType);
        _item.setResType(_tmpResType);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        final Date _tmpCreateDate;
        _tmpCreateDate = TimestampConverter.fromTimestamp(_tmp);
        _item.setCreateDate(_tmpCreateDate);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmpTitle);
        final String _tmpSampleText;
        if (_cursor.isNull(_cursorIndexOfSampleText)) {
          _tmpSampleText = null;
        } else {
          _tmpSampleText = _cursor.getString(_cursorIndexOfSampleText);
        }
        _item.setSampleText(_tmpSampleText);
        final String _tmpImageRes;
        if (_cursor.isNull(_cursorIndexOfImageRes)) {
          _tmpImageRes = null;
        } else {
          _tmpImageRes = _cursor.getString(_cursorIndexOfImageRes);
        }
        _item.setImageRes(_tmpImageRes);
        _result.add(_item);
      }
      // An empty list, not null, when nothing matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converter classes; TimestampConverter is only called through static methods in this
  // class, so no instance of it is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
