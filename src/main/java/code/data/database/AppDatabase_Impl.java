/*
 * Concrete Room database for the image_category and history_wallpaper tables. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops and checks the schema at version 1, and it
 * records an identity hash that Room compares on every open. clearAllTables empties both tables in
 * one transaction and then compacts the file. The invalidation tracker tells observers, such as
 * DAO Flowables, when either table changes. Each DAO is built lazily on first request and then
 * reused by all callers through the volatile fields.
 */
package code.data.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import code.data.database.category.ImageCategoryDao;
import code.data.database.category.ImageCategoryDao_Impl;
import code.data.database.historyWallpaper.HistoryDao;
import code.data.database.historyWallpaper.HistoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO; volatile so that a thread seeing it non-null outside the lock also sees a fully
   * built object.
   */
  private volatile ImageCategoryDao imageCategoryDao;

  /**
   * Same lazy, volatile caching as imageCategoryDao.
   */
  private volatile HistoryDao historyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version; the first hash string is the identity hash expected in
    // room_master_table, and the second is a legacy hash that RoomOpenHelper also accepts when
    // checking.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and category_id is the only key column; IF NOT EXISTS keeps a
        // repeated call from failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `image_category` (`category_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `url_preview` TEXT NOT NULL, `image_count` INTEGER NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`category_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history_wallpaper` (`history_id` INTEGER NOT NULL, `image_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `ext` TEXT NOT NULL, `type` TEXT NOT NULL, `size` INTEGER NOT NULL, `img` TEXT NOT NULL, `img_thumb` TEXT NOT NULL, `tags` TEXT NOT NULL, `time_favourite` INTEGER NOT NULL, `time_history` INTEGER NOT NULL, `time_record` INTEGER NOT NULL, PRIMARY KEY(`history_id`))");
        // Stores the identity hash in row 42 of room_master_table; it must equal the first hash
        // passed to RoomOpenHelper, or opening the database fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"2318d2ac32dc8bbfb46b8bbc19aab750\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `image_category`");
        _db.execSQL("DROP TABLE IF EXISTS `history_wallpaper`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the callbacks registered on the database builder, in registration order, once the
        // tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the registered onOpen callbacks
        // run, so those callbacks can already query and observe.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of image_category and compares it with what SQLite reports;
        // the last Column argument is the column's position in the primary key, 1 for category_id
        // and 0 for the rest.
        final HashMap<String, TableInfo.Column> _columnsImageCategory = new HashMap<String, TableInfo.Column>(5);
        _columnsImageCategory.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 1));
        _columnsImageCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsImageCategory.put("url_preview", new TableInfo.Column("url_preview", "TEXT", true, 0));
        _columnsImageCategory.put("image_count", new TableInfo.Column("image_count", "INTEGER", true, 0));
        _columnsImageCategory.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageCategory = new TableInfo("image_category", _columnsImageCategory, _foreignKeysImageCategory, _indicesImageCategory);
        final TableInfo _existingImageCategory = TableInfo.read(_db, "image_category");
        // Any difference in columns, types, nullability, keys, foreign keys or indices means a
        // migration left the table wrong, so opening stops with both the expected and the found
        // schema in the message.
        if (! _infoImageCategory.equals(_existingImageCategory)) {
          throw new IllegalStateException("Migration didn't properly handle image_category(code.data.database.category.ImageCategory).\n"
                  + " Expected:\n" + _infoImageCategory + "\n"
                  + " Found:\n" + _existingImageCategory);
        }
        // Same check for the twelve history_wallpaper columns, with history_id as the sole key
        // column.
        final HashMap<String, TableInfo.Column> _columnsHistoryWallpaper = new HashMap<String, TableInfo.Column>(12);
        _columnsHistoryWallpaper.put("history_id", new TableInfo.Column("history_id", "INTEGER", true, 1));
        _columnsHistoryWallpaper.put("image_id", new TableInfo.Column("image_id", "INTEGER", true, 0));
        _columnsHistoryWallpaper.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsHistoryWallpaper.put("ext", new TableInfo.Column("ext", "TEXT", true, 0));
        _columnsHistoryWallpaper.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsHistoryWallpaper.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsHistoryWallpaper.put("img", new TableInfo.Column("img", "TEXT", true, 0));
        _columnsHistoryWallpaper.put("img_thumb", new TableInfo.Column("img_thumb", "TEXT", true, 0));
        _columnsHistoryWallpaper.put("tags", new TableInfo.Column("tags", "TEXT", true, 0));
        _columnsHistoryWallpaper.put("time_favourite", new TableInfo.Column("time_favourite", "INTEGER", true, 0));
        _columnsHistoryWallpaper.put("time_history", new TableInfo.Column("time_history", "INTEGER", true, 0));
        _columnsHistoryWallpaper.put("time_record", new TableInfo.Column("time_record", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryWallpaper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistoryWallpaper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistoryWallpaper = new TableInfo("history_wallpaper", _columnsHistoryWallpaper, _foreignKeysHistoryWallpaper, _indicesHistoryWallpaper);
        final TableInfo _existingHistoryWallpaper = TableInfo.read(_db, "history_wallpaper");
        if (! _infoHistoryWallpaper.equals(_existingHistoryWallpaper)) {
          throw new IllegalStateException("Migration didn't properly handle history_wallpaper(code.data.database.historyWallpaper.History).\n"
                  + " Expected:\n" + _infoHistoryWallpaper + "\n"
                  + " Found:\n" + _existingHistoryWallpaper);
        }
      }
    }, "2318d2ac32dc8bbfb46b8bbc19aab750", "d7f3949ca13fe446f8888e7d5661a669");
    // The factory carried by the configuration builds the helper, using the database name and the
    // callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `image_category`");
      _db.execSQL("DELETE FROM `history_wallpaper`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction; when clearAllTables is called within an outer
      // transaction, that transaction is still open here and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names the tables whose writes notify observers, such as the Flowable returned by
    // ImageCategoryDao.getAll.
    return new InvalidationTracker(this, "image_category","history_wallpaper");
  }

  @Override
  public ImageCategoryDao imageCategoryDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the lock stops two threads from each building a DAO.
    if (imageCategoryDao != null) {
      return imageCategoryDao;
    } else {
      synchronized(this) {
        if(imageCategoryDao == null) {
          imageCategoryDao = new ImageCategoryDao_Impl(this);
        }
        return imageCategoryDao;
      }
    }
  }

  @Override
  public HistoryDao historyDao() {
    // Same lazy creation under the lock for the history DAO.
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDao_Impl(this);
        }
        return historyDao;
      }
    }
  }
}
