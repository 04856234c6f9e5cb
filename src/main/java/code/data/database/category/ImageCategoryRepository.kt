/*
 * Joins the server API and the category DAO: it reads the cached categories, fetches one page from
 * the server, and writes or wipes the cached table. The save Completable carries no scheduler, so
 * callers choose its thread. Clearing already runs on the io scheduler and reports on the main
 * thread.
 */
package code.data.database.category

import code.network.api.Api
import code.network.api.getImagesCategories
import code.network.api.base.async

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ImageCategoryRepository(
        private val api: Api,
        private val imageCategoryDaoDao: ImageCategoryDao
) {

    fun getCachedCategories(): Flowable<List<ImageCategory>> {
        return imageCategoryDaoDao.getAll()
    }

    fun getImageCategoriesFromServer(page: Int): Observable<List<ImageCategory>> {
        return api.getImagesCategories(page = page).async().map { it.data }
    }

    fun saveCategories(newCategories: List<ImageCategory>): Completable {
        // fromAction defers the insert until the Completable is subscribed.
        return Completable.fromAction { imageCategoryDaoDao.insertAll(newCategories) }
    }

    fun clearCategories(): Completable {
        return (Completable.fromAction { imageCategoryDaoDao.deleteAll() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
