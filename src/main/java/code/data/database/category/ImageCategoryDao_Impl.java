/*
 * Implements ImageCategoryDao over the image_category table, using statements that are compiled
 * once per DAO and then reused. insertAll and deleteAll each run inside their own transaction on
 * the shared RoomDatabase. getAll returns a Flowable that reruns its query whenever the
 * invalidation tracker reports a change to image_category. Rows map one to one onto ImageCategory
 * fields: category_id, name, url_preview, image_count and position.
 */
package code.data.database.category;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class ImageCategoryDao_Impl implements ImageCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfImageCategory;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfImageCategory;

  /**
   * Reused DELETE statement; each acquire must be paired with a release so that the next caller
   * gets it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ImageCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageCategory = new EntityInsertionAdapter<ImageCategory>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an incoming category whose category_id already exists overwrites that
        // row rather than failing; inserting id 7 twice keeps only the second row.
        return "INSERT OR REPLACE INTO `image_category`(`category_id`,`name`,`url_preview`,`image_count`,`position`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageCategory value) {
        // Bind indices are 1-based and follow the column order of the INSERT above.
        stmt.bindLong(1, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategoryName());
        }
        if (value.getPreviewUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPreviewUrl());
        }
        stmt.bindLong(4, value.getImageCount());
        stmt.bindLong(5, value.getPosition());
      }
    };
    this.__deletionAdapterOfImageCategory = new EntityDeletionOrUpdateAdapter<ImageCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `image_category` WHERE `category_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageCategory value) {
        stmt.bindLong(1, value.getCategoryId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM image_category";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<ImageCategory> categoryList) {
    // One transaction for the whole list, so an exception on any row rolls back every row inserted
    // before it; an empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageCategory.insert(categoryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    // The statement is acquired before the transaction and released in finally, after the
    // transaction ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Number of rows removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<ImageCategory>> getAll() {
    final String _sql = "SELECT * FROM image_category ORDER BY category_id ASC";
    // The 0 means the query has no bind arguments; the pooled query is released in the callable's
    // finalize, because the Flowable may run it many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom runs the callable on subscription and again after each change to image_category,
    // emitting a fresh list each time.
    return RxRoom.createFlowable(__db, new String[]{"image_category"}, new Callable<List<ImageCategory>>() {
      @Override
      public List<ImageCategory> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
          final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPreviewUrl = _cursor.getColumnIndexOrThrow("url_preview");
          final int _cursorIndexOfImageCount = _cursor.getColumnIndexOrThrow("image_count");
          final int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
          // Column indices are looked up by name once per run; an empty table yields an empty
          // list, never null, and rows come in ascending category_id order.
          final List<ImageCategory> _result = new ArrayList<ImageCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageCategory _item;
            _item = new ImageCategory();
            _item.setCategoryId(_cursor.getLong(_cursorIndexOfCategoryId));
            _item.setCategoryName(_cursor.getString(_cursorIndexOfCategoryName));
            _item.setPreviewUrl(_cursor.getString(_cursorIndexOfPreviewUrl));
            _item.setImageCount(_cursor.getInt(_cursorIndexOfImageCount));
            _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
