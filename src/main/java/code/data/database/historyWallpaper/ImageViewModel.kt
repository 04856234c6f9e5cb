/*
 * Loads wallpaper image lists into LiveData, either from the server API or from the local history
 * repository, and writes history and favorite changes back to it. Every load entry point goes
 * through loadImages2, which records lastRequest, raises loading, makes sure the images LiveData
 * exists and hands off to loadRequest. loadRequest sends FAVORITE and HISTORY requests to the
 * repository's paged loaders and all other types to the API. Results update images, loading and
 * errors, and currentRequest tracks the request whose page is actually shown. A save merges its
 * timestamps with any stored row, then inserts or deletes it and reloads page 1 of that list.
 */
package code.data.database.historyWallpaper

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.IWallPaperItem
import code.network.api.Api
import code.network.api.base.async
import code.utils.tools.Tools

import com.google.gson.annotations.SerializedName

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ImageViewModel(private val api: Api, private val historyRepository: HistoryRepository) : ViewModel() {

    @Suppress("PropertyName")
    val TAG = ImageViewModel::class.java.simpleName

    /**
     * Stays null until loadImages2 or refreshImages creates it, and every write uses a safe call,
     * so a result arriving before then is dropped.
     */
    @get:JvmName("getImagesLiveData")
    var images: MutableLiveData<List<Image>>? = null
        private set
    @get:JvmName("getErrorsLiveData") val errors = MutableLiveData<Throwable>()
    @get:JvmName("getLoadingLiveData") val loading = MutableLiveData<Boolean>()
    /**
     * The request whose page is on screen; after a server error it falls back to
     * lastRequest.prevPage(), or to lastRequest itself when that returns null.
     */
    var currentRequest: RequestImages? = null
    /**
     * Set as soon as a load starts, before any result, so it can differ from currentRequest while
     * a request is in flight.
     */
    var lastRequest: RequestImages? = null
        private set

    private val disposables = CompositeDisposable()


    fun getImages(): LiveData<List<Image>>? {
        return images
    }

    fun getErrors(): LiveData<Throwable> = errors

    fun getLoading(): LiveData<Boolean> = loading

    /**
     * Treats a loading value that was never set as not loading.
     */
    fun isLoading(): Boolean {
        return loading.value ?: false
    }

    val isLoading: Boolean
        @JvmName("isLoadingValue") get() = isLoading()

    /**
     * The names the wallpaper presenters start a load by.
     */
    fun loadImages(request: RequestImages) = loadImages2(request)

    fun startRequest(request: RequestImages) = loadImages2(request)

    fun loadImagesFromServer(requestImages: RequestImages) = loadImagesFromServer2(requestImages)

    override fun onCleared() {
        // Disposes pending loads first so no late callback writes loading or errors after the
        // reset; saves are not in this set.
        disposables.clear()
        resetState()
        currentRequest = null
        super.onCleared()
    }

    fun resetState() {
        loading.value = false
        errors.value = null
    }

    fun refreshImages() {
        if (images == null) {
            images = MutableLiveData()
        } else {
            // Re-assigning the same list makes observers receive it again without a reload.
            images?.value = images?.value
        }
    }


    fun loadImages2(request: RequestImages) {
        Tools.logE(TAG, "loadImages(${request.type}) page = ${request.page}")

        lastRequest = request
        loading.value = true
        if (images == null) {
            images = MutableLiveData()
        } else {
            images?.value = images?.value
        }

        // The images LiveData is guaranteed to exist here, so results from either source have
        // somewhere to land.
        loadRequest(request)
    }

    fun loadRequest(request: RequestImages) {
        when (request.type) {
            IWallPaperItem.From.FAVORITE -> loadFavorites(request)
            IWallPaperItem.From.HISTORY -> loadHistory(request)
            else -> loadImagesFromServer2(request)
        }
    }

    @SuppressLint("CheckResult")
    fun loadImagesFromServer2(request: RequestImages) {
        lastRequest = request
        loading.value = true

        disposables.add(api.getImages(request.toQueryParams()).async()
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {

                    val imgs = it.body()?.data
                    Tools.logE(TAG, "loadImagesFromServer(${request.type}) page = ${request.page} \n  ids = ${imgs?.map { img -> img.imageId }?.joinToString()}")

                    if (!imgs.isNullOrEmpty()) {
                        // Page numbers come from the pagination headers only when data came back,
                        // and a missing header gives 1; e.g. headers 3 and 10 give page=3 and
                        // pageCount=10, while an empty page keeps the request's own numbers.
                        request.page = it.headers().get("X-Pagination-Current-Page")?.toInt() ?: 1
                        request.pageCount = it.headers().get("X-Pagination-Page-Count")?.toInt() ?: 1
                    }

                    currentRequest = request
                    // Null when the body carries no data, which observers receive as a null list.
                    images?.value = imgs
                    loading.value = false
                }, Consumer {
                    currentRequest = lastRequest?.prevPage() ?: lastRequest
                    loading.value = false
                    errors.value = it
                }))
    }


    // load images history and favorite
    private fun loadFavorites(request: RequestImages) {
        currentRequest = request
        loading.value = true
        // updateImages is true so the loaded page replaces the current list and clears loading.
        subscribeHistoryImages(historyRepository.loadFavouritePage(request.page), true)
    }

    private fun loadHistory(request: RequestImages) {
        currentRequest = request
        loading.value = true
        subscribeHistoryImages(historyRepository.loadHistoryPage(request.page), true)
    }


    @SuppressLint("CheckResult")
    private fun subscribeHistoryImages(observable: Observable<List<History>>, updateImages: Boolean, keepOnClear: Boolean = false) {

        // A save (keepOnClear) is not disposed with the view model, so leaving the screen does not
        // cancel the write.
        val subscription = observable
                .subscribeOn(Schedulers.io())
                .flatMap { Observable.fromIterable(it) }
                .map { toImage(it) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    Tools.log(TAG, "saveImage: success")
                    if (updateImages) {
                        images?.value = it
                        loading.value = false
                    }
                }, Consumer {
                    errors.value = it
                    loading.value = false
                    Tools.logE(TAG, it.message.toString())
                })
        // Only non-saving subscriptions are cancelled by onCleared.
        if (!keepOnClear) disposables.add(subscription)
    }


    // HISTORY
    fun checkIsImageFavorite(image: Image, callBack: (Boolean) -> Unit) {
        disposables.add(historyRepository.findById(image.imageId)
                .subscribeOn(Schedulers.io())
                .map { it.isNotEmpty() && it[0].timeFavourite != 0L }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { if (it != null) callBack(it) else callBack(false) }, Consumer {
                    errors.value = it
                    callBack(false)
                }))
    }


    /**
     * A value of -1 means keep the stored value; withTimestamp=false writes 0, so an image with no
     * favorite time gets its row deleted.
     */
    fun addToHistory(image: Image, withTimestamp: Boolean = true, updateImages: Boolean = true) {
        val hist = toHistory(image)
        hist.timeHistory = if (withTimestamp) System.currentTimeMillis() else 0
        hist.timeFavourite = -1
        hist.timeRecord = -1
        saveHistory(hist, RequestTyp.HISTORY, updateImages)
    }

    /**
     * Only timeFavourite is set from the image; history and record times are kept from the stored
     * row.
     */
    fun saveFavorite(image: Image, updateImages: Boolean) {
        val hist = toHistory(image)
        if (image.favorite) {
            hist.timeFavourite = System.currentTimeMillis()
        } else {
            hist.timeFavourite = 0
        }
        hist.timeHistory = -1
        hist.timeRecord = -1
        saveHistory(hist, RequestTyp.FAVORITE, updateImages)
    }

    private fun saveHistory(history: History, typ: RequestTyp, updateImages: Boolean) {
        // A stored row lends its values to the -1 fields; a new image gets history 0, favourite 0
        // and record set to now.
        val obs = historyRepository.findById(history.imageId)
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.isNotEmpty()) {
                        fillTimestamps(history, it[0].timeHistory, it[0].timeFavourite, it[0].timeRecord)
                    } else {
                        fillTimestamps(history, 0L, 0L, System.currentTimeMillis())
                    }
                }
                .flatMap {
                    // A row with neither history nor favorite time is deleted rather than stored;
                    // e.g. unfavoriting an image never viewed gives 0 and 0.
                    if (isEmptyHistory(it)) {
                        historyRepository.deleteHistory(it)
                    } else {
                        historyRepository.insertHistory(it)
                    }
                }
                .flatMap {
                    // The list is reloaded from page 1, so the shown request is reset to match.
                    currentRequest?.page = 1
                    return@flatMap when (typ) {
                        RequestTyp.FAVORITE -> historyRepository.loadFavouritePage(1)
                        RequestTyp.HISTORY -> historyRepository.loadHistoryPage(1)
                    }
                }

        // keepOnClear is true so the write finishes even if the screen closes.
        subscribeHistoryImages(obs, updateImages, true)
    }


    // timestamps still marked -1 take the given values
    private fun fillTimestamps(history: History, l: Long, l1: Long, l2: Long): History {
        if (history.timeHistory == -1L)
            history.timeHistory = l

        if (history.timeFavourite == -1L)
            history.timeFavourite = l1

        if (history.timeRecord == -1L)
            history.timeRecord = l2

        return history
    }

    private fun isEmptyHistory(it: History): Boolean {
        // timeRecord is ignored, so a row with only a record time counts as empty.
        return it.timeFavourite == 0L && it.timeHistory == 0L
    }


    /**
     * Each constant carries a numeric code, and for Gson it maps to the strings "0" and "1".
     */
    enum class RequestTyp(val code: Int) {
        @SerializedName("0")
        HISTORY(0),
        @SerializedName("1")
        FAVORITE(1)
    }


    private fun toHistory(image: Image): History {
        // Both of the first two History constructor arguments are filled with the image id.
        return History(image.imageId, image.imageId, image.name, image.ext, image.type, image.size, image.img, image.imgThumb)
    }

    private fun toImage(history: History): Image {
        // historyDate comes from timeHistory, and any nonzero timeFavourite, including -1, reads
        // as favorite.
        return Image(history.imageId, name = history.name, ext = history.ext, type = history.type, size = history.size, historyDate = history.timeHistory, img = history.img, imgThumb = history.imgThumb, favorite = history.timeFavourite != 0L)
    }

}
