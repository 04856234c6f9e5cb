/*
 * Declares paged history and favourites reads, a lookup by image id, and single-row insert and
 * delete for wallpaper history records.
 */
package code.data.database.historyWallpaper;

import java.util.List;

public interface HistoryDao {
    List<History> getHistory(int offset, int limit);

    List<History> getFavourites(int offset, int limit);

    List<History> getByImageId(long imageId);

    long insert(History entity);

    int delete(History entity);
}
