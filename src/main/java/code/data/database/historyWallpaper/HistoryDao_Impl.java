/*
 * Stores and reads wallpaper history records in a Room database table. Each write runs one
 * statement inside its own transaction. Each read binds its arguments, walks the resulting cursor
 * and copies every column into a new History. The insertion and deletion adapters are built once
 * in the constructor from the same database and reused on every call, so their SQL text and bind
 * order stay fixed. All three reads share one twelve-column mapping whose columns match the list
 * in the insert statement. Cursors and pooled query objects are released in finally blocks, so a
 * read that fails while mapping still gives them back.
 */
package code.data.database.historyWallpaper;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class HistoryDao_Impl implements HistoryDao {
  /**
   * Database that every statement and transaction in this class runs against; both adapters are
   * built on it as well.
   */
  private final RoomDatabase __db;
  /**
   * Reused for every insert; binds the twelve fields of one History into the insert statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfHistory;
  /**
   * Reused for every delete; binds only the history id into the delete statement.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHistory;

  public HistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a record that clashes with an existing row on a unique key replaces
    // that row instead of failing the insert.
    this.__insertionAdapterOfHistory = new EntityInsertionAdapter<History>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `history_wallpaper`(`history_id`,`image_id`,`name`,`ext`,`type`,`size`,`img`,`img_thumb`,`tags`,`time_favourite`,`time_history`,`time_record`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, History value) {
        // Bind positions 1 to 12 follow the column list in createQuery, so adding or reordering a
        // column means changing both in step.
        stmt.bindLong(1, value.getHistoryId());
        stmt.bindLong(2, value.getImageId());
        // Each nullable string field is checked and bound as SQL NULL when it is null, rather than
        // being passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getExt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getExt());
        }
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        // Numeric fields are primitives, so they are bound directly with no null check, and an
        // unset value is stored as 0 rather than NULL.
        stmt.bindLong(6, value.getSize());
        if (value.getImg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImg());
        }
        if (value.getImgThumb() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgThumb());
        }
        if (value.getTags() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTags());
        }
        // The reads filter and sort on these three times: a non-zero time_history or
        // time_favourite decides which list a row appears in, and time_record orders both lists.
        stmt.bindLong(10, value.getTimeFavourite());
        stmt.bindLong(11, value.getTimeHistory());
        stmt.bindLong(12, value.getTimeRecord());
      }
    };
    this.__deletionAdapterOfHistory = new EntityDeletionOrUpdateAdapter<History>(__db) {
      @Override
      public String createQuery() {
        // Matching is on history_id alone; every other field of the History passed in is ignored.
        return "DELETE FROM `history_wallpaper` WHERE `history_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, History value) {
        stmt.bindLong(1, value.getHistoryId());
      }
    };
  }

  @Override
  public long insert(History entity) {
    // The single insert is wrapped in a transaction, so endTransaction commits only after
    // setTransactionSuccessful runs; if insertAndReturnId throws, the flag is never set and the
    // finally block rolls back.
    __db.beginTransaction();
    try {
      // The id returned here is the method's result and is handed straight back to the caller.
      long _result = __insertionAdapterOfHistory.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(History entity) {
    // Number of rows removed: 0 when no stored row has the given history_id.
    int total = 0;
    __db.beginTransaction();
    try {
      // handle binds the id and runs the delete, and its count of affected rows becomes the return
      // value.
      total += __deletionAdapterOfHistory.handle(entity);
      __db.setTransactionSuccessful();
      return total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<History> getHistory(int offset, int limit) {
    // Only rows with a non-zero time_history are listed, newest time_record first. LIMIT comes
    // before OFFSET in the SQL, so the arguments are bound in the reverse order of the method's
    // parameters.
    final String _sql = "SELECT * FROM history_wallpaper WHERE time_history != 0 ORDER BY time_record DESC LIMIT ? OFFSET ?";
    // Takes a pooled query object sized for two arguments; the finally block must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Example: getHistory(20, 10) binds limit 10 to the first placeholder and offset 20 to the
    // second, which returns rows 21 to 30 of the ordered list.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow fails
      // at once if any of the twelve columns is missing.
      final int _cursorIndexOfHistoryId = _cursor.getColumnIndexOrThrow("history_id");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfImgThumb = _cursor.getColumnIndexOrThrow("img_thumb");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTimeFavourite = _cursor.getColumnIndexOrThrow("time_favourite");
      final int _cursorIndexOfTimeHistory = _cursor.getColumnIndexOrThrow("time_history");
      final int _cursorIndexOfTimeRecord = _cursor.getColumnIndexOrThrow("time_record");
      // Sized from the cursor's row count. A page past the end yields an empty list, never null.
      final List<History> _result = new ArrayList<History>(_cursor.getCount());
      // Each row becomes a fresh History that is filled in through its setters.
      while(_cursor.moveToNext()) {
        final History _item;
        _item = new History();
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        _item.setHistoryId(_tmpHistoryId);
        final long _tmpImageId;
        _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
        _item.setImageId(_tmpImageId);
        final String _tmpName;
        // Cursor.getString returns null for a NULL column, so the string fields of a result can be
        // null.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpExt;
        _tmpExt = _cursor.getString(_cursorIndexOfExt);
        _item.setExt(_tmpExt);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpImgThumb;
        _tmpImgThumb = _cursor.getString(_cursorIndexOfImgThumb);
        _item.setImgThumb(_tmpImgThumb);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(_tmpTags);
        final long _tmpTimeFavourite;
        _tmpTimeFavourite = _cursor.getLong(_cursorIndexOfTimeFavourite);
        _item.setTimeFavourite(_tmpTimeFavourite);
        final long _tmpTimeHistory;
        _tmpTimeHistory = _cursor.getLong(_cursorIndexOfTimeHistory);
        _item.setTimeHistory(_tmpTimeHistory);
        final long _tmpTimeRecord;
        _tmpTimeRecord = _cursor.getLong(_cursorIndexOfTimeRecord);
        _item.setTimeRecord(_tmpTimeRecord);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<History> getFavourites(int offset, int limit) {
    // Same paging and ordering as getHistory, but filtered on a non-zero time_favourite, so a row
    // with both times set appears in both lists.
    final String _sql = "SELECT * FROM history_wallpaper WHERE time_favourite != 0 ORDER BY time_record DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Here too the limit goes to the first placeholder and the offset to the second.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHistoryId = _cursor.getColumnIndexOrThrow("history_id");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfImgThumb = _cursor.getColumnIndexOrThrow("img_thumb");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTimeFavourite = _cursor.getColumnIndexOrThrow("time_favourite");
      final int _cursorIndexOfTimeHistory = _cursor.getColumnIndexOrThrow("time_history");
      final int _cursorIndexOfTimeRecord = _cursor.getColumnIndexOrThrow("time_record");
      // Empty when the offset is at or beyond the number of favourites.
      final List<History> _result = new ArrayList<History>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final History _item;
        _item = new History();
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        _item.setHistoryId(_tmpHistoryId);
        final long _tmpImageId;
        _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
        _item.setImageId(_tmpImageId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpExt;
        _tmpExt = _cursor.getString(_cursorIndexOfExt);
        _item.setExt(_tmpExt);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpImgThumb;
        _tmpImgThumb = _cursor.getString(_cursorIndexOfImgThumb);
        _item.setImgThumb(_tmpImgThumb);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(_tmpTags);
        final long _tmpTimeFavourite;
        _tmpTimeFavourite = _cursor.getLong(_cursorIndexOfTimeFavourite);
        _item.setTimeFavourite(_tmpTimeFavourite);
        final long _tmpTimeHistory;
        _tmpTimeHistory = _cursor.getLong(_cursorIndexOfTimeHistory);
        _item.setTimeHistory(_tmpTimeHistory);
        final long _tmpTimeRecord;
        _tmpTimeRecord = _cursor.getLong(_cursorIndexOfTimeRecord);
        _item.setTimeRecord(_tmpTimeRecord);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<History> getByImageId(long imageId) {
    // LIKE compares the bound number with image_id as text; with no wildcard in a numeric argument
    // it acts as an equality test. The result is a list, and it is empty when no row matches.
    final String _sql = "SELECT * FROM history_wallpaper WHERE image_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, imageId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfHistoryId = _cursor.getColumnIndexOrThrow("history_id");
      final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfExt = _cursor.getColumnIndexOrThrow("ext");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
      final int _cursorIndexOfImgThumb = _cursor.getColumnIndexOrThrow("img_thumb");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTimeFavourite = _cursor.getColumnIndexOrThrow("time_favourite");
      final int _cursorIndexOfTimeHistory = _cursor.getColumnIndexOrThrow("time_history");
      final int _cursorIndexOfTimeRecord = _cursor.getColumnIndexOrThrow("time_record");
      // Sized from the number of rows that carry this image id; the list is empty when there are
      // none.
      final List<History> _result = new ArrayList<History>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final History _item;
        _item = new History();
        final long _tmpHistoryId;
        _tmpHistoryId = _cursor.getLong(_cursorIndexOfHistoryId);
        _item.setHistoryId(_tmpHistoryId);
        final long _tmpImageId;
        _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
        _item.setImageId(_tmpImageId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpExt;
        _tmpExt = _cursor.getString(_cursorIndexOfExt);
        _item.setExt(_tmpExt);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        _item.setImg(_tmpImg);
        final String _tmpImgThumb;
        _tmpImgThumb = _cursor.getString(_cursorIndexOfImgThumb);
        _item.setImgThumb(_tmpImgThumb);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(_tmpTags);
        final long _tmpTimeFavourite;
        _tmpTimeFavourite = _cursor.getLong(_cursorIndexOfTimeFavourite);
        _item.setTimeFavourite(_tmpTimeFavourite);
        final long _tmpTimeHistory;
        _tmpTimeHistory = _cursor.getLong(_cursorIndexOfTimeHistory);
        _item.setTimeHistory(_tmpTimeHistory);
        final long _tmpTimeRecord;
        _tmpTimeRecord = _cursor.getLong(_cursorIndexOfTimeRecord);
        _item.setTimeRecord(_tmpTimeRecord);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
