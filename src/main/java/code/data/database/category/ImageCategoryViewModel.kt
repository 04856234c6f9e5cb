/*
 * Loads image categories into LiveData, showing the cached table and refreshing it from the
 * server. loadInitialCategories creates the LiveData once, subscribes to the cache and requests
 * page 1. A successful page is saved, after clearing the table when it is a non-empty first page,
 * and then the cache is subscribed again. A failed request falls back to the cache and posts the
 * error to errorData. Subscriptions kept in disposables are cleared in onCleared.
 */
package code.data.database.category

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import code.utils.tools.Tools

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ImageCategoryViewModel(
        private val imageCategoryRepository: ImageCategoryRepository
) : ViewModel() {

    private val tag = ImageCategoryViewModel::class.java.simpleName
    val TAG: String
        get() = tag

    /**
     * Number of the first page; clearTableIfNeed compares against it.
     */
    val page = 1

    private var loading = false
    var isLoading: Boolean
        get() = loading
        set(value) {
            loading = value
        }
    private var categoriesLiveData: MutableLiveData<List<ImageCategory>>? = null
    val categoriesData: LiveData<List<ImageCategory>>?
        get() = categoriesLiveData
    private val errorLiveData: MutableLiveData<Throwable> = MutableLiveData()
    val errorData: LiveData<Throwable> = errorLiveData
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        loading = false
        super.onCleared()
    }

    fun loadInitialCategories() {
        // categoriesData stays null until this first call; later calls skip the cache subscription
        // and only request page 1 again.
        if (categoriesLiveData == null) {
            categoriesLiveData = MutableLiveData()
            loading = true
            fetchAllCategories()
        }

        loadCategoriesPage(page)
    }

    @SuppressLint("CheckResult")
    private fun fetchAllCategories() {
        disposables.add(imageCategoryRepository.getCachedCategories()
                .subscribe({ cached ->
                    categoriesLiveData?.postValue(cached)
                }, {
                    errorLiveData.postValue(it)
                }))
    }

    @SuppressLint("CheckResult")
    fun loadCategoriesPage(page: Int) {
        disposables.add(imageCategoryRepository.getImageCategoriesFromServer(page)
                .subscribe({
                    // loading turns false once the page arrives, before the asynchronous save
                    // finishes; it stays true when the request fails.
                    saveImageCategories(it, page)
                    loading = false
                }, {
                    fetchAllCategories()
                    errorLiveData.postValue(it)
                }))
    }

    @SuppressLint("CheckResult")
    private fun saveImageCategories(categories: List<ImageCategory>, page: Int) =
            clearTableIfNeed(categories, page) {
                // saveCategories has no scheduler of its own, so the insert is moved to io here;
                // on completion the cache is read again.
                imageCategoryRepository.saveCategories(categories)
                        .subscribeOn(Schedulers.io())
                        .subscribe({ fetchAllCategories() }, {
                            errorLiveData.postValue(it)
                            Tools.logE(TAG, it.message.toString())
                        })
            }

    // The cached table is cleared only before saving a non-empty first page
    private fun clearTableIfNeed(
            categories: List<ImageCategory>,
            page: Int,
            function: () -> Unit
    ) {
        // For example, page 1 with 20 categories clears the table and saves in the success
        // callback, while page 2 or an empty page 1 saves at once. If clearing fails, nothing is
        // saved.
        if (categories.isNotEmpty() && page == this.page) {
            disposables.add(
                    imageCategoryRepository.clearCategories()
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { function() },
                                    {
                                        errorLiveData.postValue(it)
                                        Tools.logE(TAG, it.message.toString())
                                    }
                            ))

        } else {
            function()
        }
    }
}
