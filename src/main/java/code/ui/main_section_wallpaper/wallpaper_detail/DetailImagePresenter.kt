/*
 * Backs the wallpaper detail screen by downloading, installing and sharing wallpaper files, and by
 * loading image pages from the ImageViewModel or directly from the Api. onViewAttached has to run
 * with a non-null activity before any call that touches viewModelImages, or that lateinit property
 * throws. Server pages and view-model updates both flow through parseWallpapers, which wraps each
 * Image and hands the list to view.showImages with a source code. Api subscriptions collect in
 * disposables and are cleared in stop, while destroy removes the activity's LiveData observers.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.content.FileProvider

import code.data.Image
import code.data.RequestImages
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.database.historyWallpaper.ImageViewModel
import code.network.api.Api
import code.network.api.base.async
import code.ui.base.BasePresenter
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import vom.cleanfm.R

class DetailImagePresenter constructor(private val api: Api)
    : BasePresenter<DetailImageContract.View>()
        , DetailImageContract.Presenter {

    private val logTag: String = DetailImagePresenter::class.java.simpleName
    override fun getLogTag(): String = logTag

    /**
     * Holds the subscriptions from loadImagesFromServer and loadImage. clear() disposes them but
     * leaves the container usable for later additions.
     */
    private var disposables = CompositeDisposable()

    // ViewModel
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Assigned only in onViewAttached. download, install, loadImages, updateImage and verifyImage
     * all need it.
     */
    private lateinit var viewModelImages: ImageViewModel

    /**
     * Must be assigned before showTutorial is called.
     */
    lateinit var tutorial: TutorialWallpaperDetailsContract.TutorialImpl

    override fun onViewAttached() {
        // The ViewModel is scoped to the activity. With a null activity nothing is created and no
        // observers are registered.
        view.activity?.let { activity ->
            viewModelImages = ViewModelProviders.of(activity, this.viewModelFactory)
                    .get(ImageViewModel::class.java)

            viewModelImages.refreshImages()
            observeViewModel()
        }
    }

    override fun stop() {
        // Cancels pending server page loads and push-download notifications.
        disposables.clear()
        super.stop()
    }

    override fun destroy() {
        // Removes every observer owned by this activity on the images, errors and loading streams.
        view.activity?.apply {
            viewModelImages.images?.removeObservers(this)
            viewModelImages.errors.removeObservers(this)
            viewModelImages.loading.removeObservers(this)

        }
    }

    /**
     * download and install differ only in the isWallpaper flag passed to showFileResult.
     */
    fun download(image: Image) {
        downloadFile(image,
                { view.showFileResult(false, it) },
                { view.showProgress(1) })
    }

    fun install(image: Image) {
        downloadFile(image,
                { view.showFileResult(true, it) },
                { view.showProgress(1) })
    }

    /**
     * Downloads the thumbnail, not the full image, to a temporary path. The callbacks run on the
     * main looper. onSuccess fires before the chooser opens. onFail fires if the file is missing
     * afterwards or the download fails.
     */
    fun shareWallpaper(image: Image, onSuccess: (() -> Unit)?, onFail: (() -> Unit)?) {

        val filePath = createDownloadPath(image)
        StorageTools.downloadFileAsync(image.imgThumb, filePath, Handler(Looper.getMainLooper()), { filePath ->
            val file = File(filePath)
            if (file.exists()) {
                val shareText = String.format(
                        Res.getString(R.string.text_wallpaper_share),
                        Tools.getApplicationUrl())

                onSuccess?.invoke()
                val imageUri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority packageName + ".provider" must match a FileProvider the app
                    // declares, or getUriForFile throws.
                    imageUri = FileProvider.getUriForFile(view.activity!!, view.activity!!.packageName + ".provider", file)
                } else {
                    imageUri = Uri.fromFile(file)
                }
                sendShareIntent(shareText, imageUri)
            } else {
                onFail?.invoke()
                Tools.logE(logTag, "-not exist-")
            }

        }, {
            Tools.logE(logTag, "fail")
            onFail?.invoke()
        })
    }

    fun showTutorial() {
        tutorial.showTutorial(view.tutorialOwner)
        Preferences.markTutorialWallpaperDetailsShown()
    }


    // Uses the app's external temp folder, or the shared wallpaper folder when none is available
    private fun createDownloadPath(image: Image): String {
        var path: String

        val folders = view.activity?.getExternalFilesDirs("tempImageDir")

        path = when {
            // getExternalFilesDirs can return null entries when storage is unavailable, so a null
            // first entry also falls back to the shared folder.
            folders == null || folders.isEmpty() -> StorageTools.getDownloadedWallpaperDiePath()
            else -> folders[0]?.absolutePath ?: StorageTools.getDownloadedWallpaperDiePath()
        }
        StorageTools.createNewFolder(path)
        // With hash "abc" and ext "jpg", this appends "/abc.jpg" after the folder has been
        // created.
        path += "/${image.hash}.${image.ext}"

        return path
    }

    /**
     * The MIME type is always image/jpeg, whatever the file extension. Any exception is logged and
     * swallowed.
     */
    private fun sendShareIntent(text: String, uriImage: Uri) {
        try {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriImage)
            // Lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            view.activity?.startActivity(Intent.createChooser(shareIntent, Res.getString(R.string.text_share_title_dialog)))
        } catch (e: Throwable) {
            Tools.logE(logTag, "error shareText", e)
        }
    }


    /**
     * First sends a fire-and-forget push-download call, then saves the file as hash.ext in the
     * shared wallpaper folder.
     */
    private fun downloadFile(image: Image, onSuccess: (String) -> Unit, onFail: () -> Unit) {
        loadImage(image.imageId)
        val fileName = image.img
        val folder = StorageTools.getDownloadedWallpaperDiePath()
        val filePath = "$folder/${image.hash}.${image.ext}"
        val hash = image.hash

        StorageTools.createNewFolder(folder)

        StorageTools.downloadFileAsync(fileName, filePath, hash,
                Handler(Looper.getMainLooper()),
                { filePath ->
                    onSuccess(filePath)
                    // Runs after the caller's success callback.
                    viewModelImages.addToHistory(image, true, false)
                },
                { onFail() })
    }

    @SuppressLint("CheckResult")
    fun loadImages(request: RequestImages) {
        Tools.logE(logTag, "loadImages " + request + " ")

        // Results arrive through the images observer in observeViewModel, with from = 4.
        viewModelImages.loadRequest(request)
    }

    @SuppressLint("CheckResult")
    fun loadImagesFromServer(request: RequestImages) {
        disposables.add(
                async(api.getImages(request.toQueryParams()))
                        .subscribe(
                                {
                                    val response = it.body()
                                    val wallpapers = response?.data
                                    Tools.logE(logTag, "loadImagesFromServer(" + request.type + ") page = " + request.page + " \n  ids = " + wallpapers?.map { it.imageId }?.joinToString())

                                    // Pagination headers are read only for a non-empty page, and a
                                    // missing header defaults to 1. For example, headers of 2 and
                                    // 5 set request.page = 2 and request.pageCount = 5. The
                                    // caller's request object is changed in place.
                                    if (wallpapers != null && !wallpapers.isEmpty()) {
                                        request.page = it.headers()["X-Pagination-Current-Page"]?.toInt() ?: 1
                                        request.pageCount = it.headers()["X-Pagination-Page-Count"]?.toInt() ?: 1
                                    }

                                    // Runs even for empty or null data. An empty list still
                                    // reaches showImages, while a null list is ignored.
                                    parseWallpapers(wallpapers, 3, request)
                                },
                                {
                                    view.showLoadError()
                                })
        )
    }

    fun updateImage(image:Image) {
        viewModelImages.saveFavorite(image, false)
    }

    fun verifyImage(image: Image, callback: (Boolean) -> Unit) {
        viewModelImages.checkIsImageFavorite(image, callback)
    }

    /**
     * The response is ignored and failures are only logged. Clearing disposables cancels the call.
     */
    private fun loadImage(id: Long) {
        disposables.add(
                async(api.getPushDownloadImage(id))
                        .subscribe({}, { Tools.logE(logTag, "push-download failed", it) }))
    }

    private fun observeViewModel() {
        view.activity?.apply {
            // The activity is the lifecycle owner, so updates arrive only while it is started.
            viewModelImages.images
                    ?.observe(this, Observer<List<Image>> { images ->
                        parseWallpapers(images, 4)
                    })

            viewModelImages.errors
                    .observe(this, Observer<Throwable> {
                        // View-model errors are not shown to the view. The observer only calls
                        // isLoading.
                        viewModelImages.isLoading()
                    })
        }
    }

    /**
     * Wraps each Image in an ItemPictureInfo and keeps the list order. Three server images give
     * showImages(list of 3, 3, request). A view-model update adds showContent(2) after showImages.
     */
    private fun parseWallpapers(wallpapers: List<Image>?, from: Int, requestImages: RequestImages? = null) {

        if (wallpapers != null) {
            val rawWallpaper = ArrayList<ItemPictureInfo>()
            try {
                for (i in wallpapers.indices) {
                    val wallpaper = wallpapers[i]
                    val item = ItemPictureInfo(ItemPicture(image = wallpaper))
                    rawWallpaper.add(item)
                }
                view.showImages(rawWallpaper, from, requestImages)
                if(from == 4){
                    view.showContent(2)
                }
            } catch (e: Throwable) {
                Tools.logCrash(logTag, "!!ERROR parseWallpapers() " + from, e)
            }
        }
    }
}
