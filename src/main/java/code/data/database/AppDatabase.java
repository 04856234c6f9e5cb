/*
 * Room database exposing one DAO for image categories and one for wallpaper history;
 * AppDatabase_Impl builds the schema and implements both getters.
 */
package code.data.database;

import android.arch.persistence.room.RoomDatabase;

import code.data.database.category.ImageCategoryDao;
import code.data.database.historyWallpaper.HistoryDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ImageCategoryDao imageCategoryDao();
    public abstract HistoryDao historyDao();

}
