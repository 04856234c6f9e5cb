/*
 * Wraps each HistoryDao call in an Observable built with fromCallable, so the DAO work runs only
 * when subscribed, on whichever scheduler the subscriber chooses. The page loaders turn a 1-based
 * page number into a row offset before querying.
 */
package code.data.database.historyWallpaper

import io.reactivex.Observable

class HistoryRepository(private val historyDao: HistoryDao) {
    fun loadHistoryPage(page: Int = 1, pageSize: Int = 200): Observable<List<History>>{
        var historyPage = 1
        // Any page below 2, including zero or negative values, is treated as page 1.
        if(page > 1) historyPage = page
        // For example, page 3 with pageSize 200 gives offset 400.
        var historyOffset = (historyPage - 1) * pageSize
        return Observable.fromCallable { historyDao.getHistory(historyOffset, pageSize) }
    }
    fun loadFavouritePage(page: Int = 1, pageSize: Int = 50): Observable<List<History>>{
        var favoPage = 1
        if(page > 1) favoPage = page
        // Same offset rule as history, but with a default of 50 per page, so page 2 starts at
        // offset 50.
        var favoOffset = (favoPage - 1) * pageSize
        return Observable.fromCallable { historyDao.getFavourites(favoOffset, pageSize) }
    }
    fun findById(imageId: Long): Observable<List<History>>{
        return Observable.fromCallable { historyDao.getByImageId(imageId) }
    }
    fun insertHistory(newHistory: History): Observable<Long>{
        return Observable.fromCallable {
            historyDao.insert(newHistory)
        }
    }
    fun deleteHistory(newHistory: History): Observable<Int>{
        return Observable.fromCallable {
            historyDao.delete(newHistory)
        }
    }
}
