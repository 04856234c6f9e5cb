/*
 * Shows wallpapers in a swipeable full-screen pager with an info bottom sheet beneath it, and
 * drives the favourite, download, share and install actions through the injected
 * DetailImagePresenter. Launch data arrives as intent extras, which are read lazily and cached.
 * The pager list grows in both directions: onEdgeReached asks the presenter for neighbouring
 * pages, and showImages splices the results in. The bottom sheet's info view reports its own
 * events back through onModelChanged, which loads more related images, opens tag search or opens
 * another detail screen. Download and install first pass through a storage-permission flow that
 * holds one pending callback across the system dialog, a rationale dialog and the app settings
 * screen.
 */
package code.ui.main_section_wallpaper.wallpaper_detail

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import code.data.Image
import code.data.ImageTag
import code.data.RequestImages
import code.data.adapters.PhotosPagerAdapter
import code.data.adapters.wallpaper.ItemPicture
import code.data.adapters.wallpaper.ItemPictureInfo
import code.data.adapters.wallpaper.bottomInfo.ItemPictureBottomInfo
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.dialogs.SimpleDialog
import code.ui.main_section_wallpaper.wallpaper_installer.ImageInstallerActivity
import code.ui.main_section_wallpaper.wallpaper_search.SearchWallpaperActivity
import code.ui.tutorial.wallpaperDetails.TutorialWallpaperDetailsContract
import code.ui.widget.TempTransfer
import code.utils.Preferences
import code.utils.Res
import code.utils.animateGoneAlpha
import code.utils.animateVisibleAlpha
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.consts.ScreenName
import code.utils.interfaces.IModelView
import code.utils.invokeIf
import code.utils.managers.ManagerNotifications
import code.utils.nullIf
import code.utils.tools.Tools
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_image_detail_wallpaper.*
import vom.cleanfm.R

class DetailImageActivity : PresenterActivity(), PhotosPagerAdapter.Callback,
    DetailImageContract.View, TutorialWallpaperDetailsContract.ViewOwner,
    IModelView.Listener {

    companion object {
        /**
         * Starts this screen for a result through Tools.startActivityForResult. The image, the
         * list and the request go in as extras under the keys the intent getters read back, and
         * any of the three may be null.
         */
        fun open(objContext: Any, image: Image? = null, list: ArrayList<Image>? = null,
            requestImages: RequestImages? = null) {
            Tools.log(DetailImageActivity::class.java.simpleName, "open($image)")
            Tools.startActivityForResult(objContext, Intent(Res.getAppContext(), DetailImageActivity::class.java)
                .putExtra("IMAGE_ITEM", image)
                .putParcelableArrayListExtra("LIST_IMAGES", list)
                .putExtra("REQUEST_IMAGES", requestImages), ActivityRequestCode.IMAGE_DETAIL_ACTIVITY.code
            )
        }

        /**
         * Cuts a long list down to a window around the given image and points the request at page
         * 1 of it. Lists under 800 come back whole with the request untouched. A null or empty
         * list, an image not found, or any thrown exception gives null. For 1000 images with the
         * target at 500, the window is indices 450 to 549 and the image sits at 50 in it, so 50 /
         * 50 gives page 1. The request passed in is changed in place.
         */
        fun sliceAroundImage(images: List<Image>?, image: Image?, requestImages: RequestImages?): Pair<List<Image>, RequestImages?>? = kotlin.runCatching {
            if (images.isNullOrEmpty()) return@runCatching null
            if (images.size < 800) return@runCatching images to requestImages

            var i1 = images.indexOf(image)
            val idx1 = (i1 - 50).takeIf { it >= 0 } ?: 0
            // The end bound of subList is exclusive, so when the window would run past the list it
            // is clamped to size, which keeps the last element.
            val idx2 = (i1 + 50).takeIf { it <= images.size - 1 } ?: images.size
            val fr = images.subList(idx1, idx2)
            i1 = fr.indexOf(image)
            if (i1 == -1) return@runCatching null
            var page = i1 / 50
            // Nearer the start of the window the index is below 50, so the page comes out as 0 and
            // is raised to 1.
            if (page == 0) page = 1
            requestImages?.page = page
            return@runCatching fr to requestImages
        }.getOrNull()
    }

    private val log: String = DetailImageActivity::class.java.simpleName
    override fun getLogTag(): String = log

    override val layoutId: Int = R.layout.activity_image_detail_wallpaper
    val hasOptionsMenu: Boolean = true
    override val activity: FragmentActivity? get() = this

    /**
     * Returns the injected field, which as lateinit throws if it is read before injectDependencies
     * has run.
     */
    override fun createPresenter(): BaseContract.Presenter<*> = presenter

    @Inject
    lateinit var presenter: DetailImagePresenter
    /**
     * Held so that onDestroy can cancel the delayed tutorial start.
     */
    private var tutorialDelayDisposable: Disposable? = null

    private var filterMenuItem: MenuItem? = null
    private var downloadMenuItem: MenuItem? = null
    private var sharingMenuItem: MenuItem? = null
    private var setWallpaperMenuItem: MenuItem? = null
    private var favoriteMenuItem: MenuItem? = null

    /**
     * Action views of the menu items, looked up after the menu is laid out and handed to the
     * tutorial as anchors.
     */
    private var favoriteView: View? = null
    private var sharingView: View? = null
    private var downloadView: View? = null

    private var bottomSheet: NestedScrollView? = null
    private var coordinatorLayout: CoordinatorLayout? = null

    private var pagerAdapter: PhotosPagerAdapter? = null

    /**
     * Indefinite snackbar shown while related images load. It is dismissed on stop, on sheet
     * collapse, on load error and when the related list arrives.
     */
    private var loadingSnackbar: Snackbar? = null

    /**
     * Backing fields for the intent getters below. Each is filled from the extras on its first
     * non-null read and then reused.
     */
    private var image: Image? = null
    private var images: ArrayList<Image>? = null
    private var requestImages: RequestImages? = null

    private val intentImage: Image? get() {
        if (image == null) image = intent?.extras?.getParcelable("IMAGE_ITEM")
        return image
    }

    private val intentImages: ArrayList<Image>? get() {
        if (images == null) images = intent?.extras?.getParcelableArrayList("LIST_IMAGES")
        return images
    }

    private val intentRequestImages: RequestImages? get() {
        if (requestImages == null) requestImages = intent?.extras?.getParcelable("REQUEST_IMAGES")
        return requestImages
    }

    /**
     * True from the moment a pager page request is sent until showImages handles a result whose
     * type is not 3. It is exposed through isBusy.
     */
    private var loadingMore = false
    /**
     * The last requests sent toward the start and toward the end of the pager list. Each is null
     * until the first page in that direction, so paging starts from the intent's request.
     */
    private var firstPageRequest: RequestImages? = null
    private var lastPageRequest: RequestImages? = null
    override fun isBusy(): Boolean = loadingMore

    override fun initData(extras: Bundle?) {
        super.initData(extras)

        // Lets the layout extend under the system bars. The peek height and the fake nav bar view
        // below make room for the navigation bar.
        window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        // When the system bars are shown or hidden, the toolbar and the sheet are given the
        // reported visibility value. Once the sheet is laid out again, its peek height is
        // recomputed above the navigation bar and the info list is scrolled back to the top.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility ->
            toolbar?.visibility  = visibility
            bottom_sheet?.visibility  = visibility
            bottom_sheet?.post {
                if (bottom_sheet.visibility == View.VISIBLE) {
                    val heightNavBar = Tools.heightNavBar()
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    if (heightNavBar != 0) {
                        behavior?.peekHeight = resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet) + heightNavBar
                    } else {
                        behavior?.peekHeight = resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet)
                    }
                    infoView?.scrollToTop(bottom_sheet)
                }
            }
        }

        setSupportActionBar(toolbar)
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)

        coordinatorLayout = findViewById(R.id.clMain)
        bottomSheet = coordinatorLayout?.findViewById(R.id.bottom_sheet)

        // Prefers the full list from the intent, falls back to the single image, and closes the
        // screen when neither was passed.
        var images = ArrayList<Image>()
        if (intentImages != null) {
            images.addAll(intentImages!!)
        } else if (intentImage != null) {
            images.add(intentImage!!)
        } else finish()

        // The pager opens on the passed image. With a list but no image, or with an image not in
        // the list, indexOf gives -1 and the screen finishes.
        var index = images.indexOf(intentImage)
        if (index == -1) finish()

        pagerAdapter = PhotosPagerAdapter(this, this, images)
        viewPager?.adapter = pagerAdapter
        viewPager?.setCurrentItem(index)
        viewPager?.addOnPageChangeListener(object : android.support.v4.view.ViewPager.OnPageChangeListener {
            // Each page change refreshes the favourite state and rebuilds the bottom sheet for the
            // newly shown image.
            override fun onPageSelected(position: Int) {
                reloadImage()
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Tools.logE(log, "")
            }
            override fun onPageScrollStateChanged(p: Int) {
                Tools.logE(log, "")
            }
        })
        tvInstallImage?.setOnClickListener {
            installWallpaper()
        }
        // Tapping the arrow fully expands the info sheet.
        icArrow?.setOnClickListener {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Runs after the pager position is set, because getCurrentImage reads that position.
        setupBottomSheet(getCurrentImage())
    }

    override fun onResume() {
        super.onResume()
        // Rechecks favourite state on every return to the screen, so the star follows the
        // presenter's current answer.
        checkWallpaperIsFavorite()
    }

    override fun onStop() {
        Tools.log(log, "onStop()")
        // Dismissing here keeps an indefinite snackbar from outliving the visible screen.
        dismissLoadingSnackbar()
        super.onStop()
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(log, "onCreateOptionsMenu()")
        menuInflater.inflate(R.menu.menu_wallpaper_detail, menu)
        setWallpaperMenuItem = menu.findItem(R.id.action_set_wallpaper)
        downloadMenuItem = menu.findItem(R.id.action_download)
        sharingMenuItem = menu.findItem(R.id.action_sharing)
        filterMenuItem = menu.findItem(R.id.action_filter)
        favoriteMenuItem = menu.findItem(R.id.action_favorite)

        // Menu item views exist only after the menu is laid out
        Handler().post {
            favoriteView = findViewById(R.id.action_favorite)
            downloadView = findViewById(R.id.action_download)
            sharingView = findViewById(R.id.action_sharing)

            tryShowTutorial()
        }
        // Sets the star from the image's cached flag as soon as the menu item exists.
        getCurrentImage()?.let {
            updateFavoriteIcon(it.favorite)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.log(log, "onOptionsItemSelected()")
        when (item?.itemId) {
            // When the sheet is expanded, Up scrolls its list to the top and collapses it. The
            // elvis branch calls onBackPressed when invokeIf yields null.
            android.R.id.home -> {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                (BottomSheetBehavior.STATE_EXPANDED == behavior.state).invokeIf {
                    infoView?.scrollToTop(bottom_sheet)
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                } ?: onBackPressed()
                return true
            }
            R.id.action_set_wallpaper -> return true.also { installWallpaper() }
            R.id.action_favorite -> return true.also { toggleFavorite() }
            R.id.action_download -> return true.also { downloadWallpaper() }
            R.id.action_sharing -> return true.also { shareWallpaper() }
            R.id.action_filter -> return true.also { Tools.showToast("open filter screen") }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun sendEvent() {
        Tools.trackEvent(application, this, Action.openScreen(), Bundle().apply{
            putString("screenName", ScreenName.wallpaperDetail())
            putString("category", Category.screen())
            putString("label", ScreenName.wallpaperDetail())
        })
    }


    /**
     * Handles events from the info view, keyed by type. Each branch also checks the model's class
     * and ignores a mismatch.
     */
    override fun onModelChanged(type: Int, model: Any) {
        when (type) {
            // A RequestImages model asks for more related images. The loading snackbar appears
            // only if the sheet is expanded and can show it.
            6 -> {
                if (model is RequestImages) {
                    val behavior = BottomSheetBehavior.from(bottomSheet)
                    if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) showLoading()

                    presenter.loadImagesFromServer(model)
                }
            }
            7 -> {
                if (model is ImageTag) {
                    SearchWallpaperActivity.open(this, model)
                }
            }
            4 -> {
                if (model is TempTransfer) {
                    val img = model.image
                    if (img != null) {
                        // The new screen gets a request built from the tapped image's tags,
                        // starting at page 1, and the listener's list as its pager list.
                        val requestImages = RequestImages(tags = img.tags, page = 1)
                        open(this, img, model.listImages, requestImages)
                    } else {
                        Tools.showToast(Res.getString(R.string.message_error_and_retry))
                    }
                }
            }
        }
    }

    override fun onEdgeReached(nextPage: Boolean) {
        Tools.logE(log, "loadMore($nextPage)")

        // Paging runs on copies, not on the request object cached from the intent. Each direction
        // goes on from the last page it requested.
        if (nextPage) {
            (lastPageRequest ?: intentRequestImages)?.copy()?.nextPage()?.let {
                // Set before the request goes out and cleared in showImages whatever the result
                // holds. When there is no intent request and no earlier page, the let block is
                // skipped and nothing is sent.
                loadingMore = true
                lastPageRequest = it
                presenter.loadImages(it.copy())
            }
        } else {
            (firstPageRequest ?: intentRequestImages)?.copy()?.prevPage()?.let {
                loadingMore = true
                firstPageRequest = it
                presenter.loadImages(it.copy())
            }
        }
    }

    /**
     * Any progress value closes the loading indicator, and only 1 adds an error toast. Download
     * and install also use 1 when no image is current.
     */
    override fun showProgress(progress: Int) {
        hideLoading()
        when (progress) {
            1 -> Tools.showToast(getString(R.string.message_error_and_retry))
        }
    }

    /**
     * When needReload is set, the saved file goes to the installer screen. Otherwise the download
     * is reported by a toast and a notification.
     */
    override fun showFileResult(needReload: Boolean, filePath: String) {
        hideLoading()
        if (needReload) ImageInstallerActivity.open(this, filePath)
        else {
            Tools.showToast(Res.getString(R.string.text_success_downloaded))
            ManagerNotifications.showNotification(this, filePath)
        }
    }

    override fun showContent(requestCode: Int) {
        // Passes requestCode through as this activity's result code.
        setResult(requestCode)
    }

    override fun showImages(list: List<ItemPictureInfo>, typeLoading: Int, requestImages: RequestImages?) {
        Tools.logE(log, "onLoadList ${list.size}, $typeLoading")

        // Type 3 results feed the related-images list in the sheet, with the image currently shown
        // removed. They do not touch loadingMore.
        if (typeLoading == 3) {
            dismissLoadingSnackbar()
            infoView?.run {
                val mList = list.filter { (it.model as ItemPicture?)?.image?.imageId !=
                        getCurrentImage()?.imageId }

                addImages(mList.toMutableList(), requestImages)
            }
        } else {
            try {
                val fromList: List<Image> = list.mapNotNull { (it.model as ItemPicture?)?.image }

                // A page is added only when at least one of its images is missing from the pager.
                // When all of them are already present, the page is dropped.
                if (pagerAdapter?.getImages()?.containsAll(fromList) == false) {

                    // Near the start the new page is prepended, otherwise appended
                    if (viewPager.currentItem <= 10) {
                        pagerAdapter?.getImages()?.addAll(0, fromList)
                        requestImages?.prevPage()
                        pagerAdapter?.notifyDataSetChanged()
                        // Prepending shifts every index, so the current item moves by the number
                        // added to keep the same photo on screen. At position 4 with 20 new
                        // images, it becomes 24.
                        viewPager.setCurrentItem(viewPager.currentItem + fromList.size, false)
                    } else {
                        pagerAdapter?.getImages()?.addAll(fromList)
                        requestImages?.nextPage()
                    }
                    refreshPagerItems()
                }
            } catch (throwable: Throwable) {
                Tools.logCrash(log, "ERROR!!! onLoadList()", throwable)
            }
            // Cleared even after an exception, so the pager can ask for pages again.
            loadingMore = false
        }
    }

    override fun showLoadError() {
        dismissLoadingSnackbar()
    }

    private fun reloadImage() {
        checkWallpaperIsFavorite()
        setupBottomSheet(getCurrentImage())
    }

    @SuppressLint("SetTextI18n")
    private fun setupBottomSheet(image: Image?) {
        // Called on every page change. setBottomSheetCallback replaces the previous callback, so
        // only one is active at a time.
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                (OnBottomSheetShow@{
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        setCloseNavIcon()
                    }
                })()
                (OnBottomSheetHide@{
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismissLoadingSnackbar()
                        viewFakeBtmView?.visibility = View.VISIBLE
                    }
                })()
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The toolbar and the sheet header share one colour whose alpha runs from 102 when
                // collapsed to 255 when expanded. At offset 0.5 the alpha is 178.
                val colorOfToolbar = Color.argb((153 * slideOffset).toInt() + 102, 54, 43, 114)
                toolbar.setBackgroundColor(colorOfToolbar)
                llBottomSheet.setBackgroundColor(colorOfToolbar)
                // The set-wallpaper action shows only when the sheet is at least 95% open.
                updateSetWallpaperMenu(slideOffset >= .95f)

                // Any slide hides the fake bottom view, and collapsing shows it again.
                viewFakeBtmView?.takeIf { it.visibility == View.VISIBLE }?.visibility = View.GONE
            }
        })

        // The peek height adds the navigation bar, so the peeking part stays above it under the
        // no-limits layout.
        val heightNavBar = Tools.heightNavBar()
        if (heightNavBar != 0) {
            behavior?.peekHeight = resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet) + heightNavBar
        } else {
            behavior?.peekHeight = resources.getDimensionPixelOffset(R.dimen.height_peak_bottom_sheet)
        }

        // The fake nav bar view takes the navigation bar's height, which is 0 when there is none.
        viewFakeNavBar?.layoutParams?.height = heightNavBar

        bindInfoView(image)
    }

    private fun setCloseNavIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_down)
    }

    private fun updateSetWallpaperMenu(show: Boolean) {
        if (show) {
            setWallpaperMenuItem?.isVisible = true
        } else {
            setWallpaperMenuItem?.isVisible = false
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow_with_line)
        }
    }

    /**
     * Rebinds the current page and its two neighbours after the list has changed, then notifies
     * the adapter.
     */
    private fun refreshPagerItems() {
        val i = viewPager.currentItem
        pagerAdapter?.run {
            bindPage(viewPager, i - 1)
            bindPage(viewPager, i)
            bindPage(viewPager, i + 1)
            notifyDataSetChanged()
        }
    }

    /**
     * Does nothing for a null image. The scroll listener, the bottom listener and the first page
     * load are posted, so they run after the model and item set here have been applied.
     */
    private fun bindInfoView(image: Image?) {
        if (image != null) {
            infoView?.run {
                listener = this@DetailImageActivity
                model = image
                setInfoItem(ItemPictureBottomInfo(image))
            }
            infoView?.invalidate()
            infoView?.post {
                infoView?.setScrollViewChangeListener(bottom_sheet)
                infoView?.bindBottomListener()
                infoView?.loadNextPage()
            }
        }
    }

    /**
     * Shows the cached flag at once, then replaces it with the presenter's answer and stores that
     * answer on the image.
     */
    private fun checkWallpaperIsFavorite() {
        getCurrentImage()?.let { image ->
            updateFavoriteIcon(image.favorite)
            presenter.verifyImage(image) { isFavorite ->
                updateFavoriteIcon(isFavorite)
                image.favorite = isFavorite
            }
        }
    }

    /**
     * Flips the flag locally and updates the icon before handing the image to
     * presenter.updateImage.
     */
    private fun toggleFavorite() {
        getCurrentImage()?.let { image ->
            image.favorite = !image.favorite
            updateFavoriteIcon(image.favorite)
            presenter.updateImage(image)
        }
    }

    private fun downloadWallpaper() {
        requestStorage { granted ->
            if (!granted) return@requestStorage
            val image = getCurrentImage()
            if (image != null) {
                super.showLoading(null, null)
                presenter.download(image)
            } else showProgress(1)
        }
    }

    private fun shareWallpaper() {
        // Both callbacks passed to the presenter close the loading indicator.
        getCurrentImage()?.let { super.showLoading(null, null); presenter.shareWallpaper(it, { hideLoading() }, { hideLoading() }) }
    }

    private fun installWallpaper() {
        requestStorage { granted ->
            if (!granted) return@requestStorage
            val image = getCurrentImage()
            if (image != null) {
                super.showLoading(null, null)
                presenter.install(image)
            } else showProgress(1)
        }
    }

    /**
     * Null when the adapter is unset or the pager position is outside the list. A missing pager
     * counts as position 0.
     */
    private fun getCurrentImage(): Image? = pagerAdapter?.getImages()?.getOrNull(viewPager?.currentItem ?: 0)

    private fun updateFavoriteIcon(isFavorite: Boolean) {
        favoriteMenuItem?.setIcon(isFavorite.nullIf(R.drawable.ic_star_24px) ?: R.drawable.ic_star)
    }

    /**
     * Each call makes a new snackbar and keeps only the latest, so dismissLoadingSnackbar reaches
     * just that one.
     */
    private fun showLoading() {
        val view: View? = this.findViewById(android.R.id.content)
        if (view != null) {
            loadingSnackbar = Snackbar.make(view, getString(R.string.loading), Snackbar.LENGTH_INDEFINITE)
            loadingSnackbar?.show()
        }
    }

    private fun dismissLoadingSnackbar() = loadingSnackbar?.dismiss()

    // ###Permission
    private var permissionCallback: ((Boolean) -> Unit)? = null
    private val readPermissionRequestCode = 1

    /**
     * Runs the callback at once when both permissions are held. Otherwise it shows the rationale
     * dialog if the system says one should be shown, or asks directly under
     * readPermissionRequestCode. The result then comes through onRequestPermissionsResult.
     */
    private fun requestStorage(callback: ((Boolean) -> Unit)?): Boolean {
        permissionCallback = callback
        if (hasStoragePermissions()) {
            callback?.invoke(true)
            return true
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRequestPermissionRationaleDialog()
            } else requestStoragePermissions(readPermissionRequestCode)
        }
        return false
    }

    /**
     * True only when both read and write storage are granted.
     */
    private fun hasStoragePermissions(): Boolean =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Request codes told apart in onRequestPermissionsResult and onActivityResult. 1 marks a
     * direct request, 2 one made from the rationale dialog, and 3 the return from app settings.
     */
    private val rationalRequestCode = 2
    private val settingsRequestCode = 3

    private fun showRequestPermissionRationaleDialog() {
        SimpleDialog.show5(fragmentTransaction,
            getString(R.string.text_get_permissions_dialog_title),
            getString(R.string.text_get_storage_for_manager_permissions_dialog_message),
            getString(R.string.btn_ok), getString(R.string.btn_cancel), object : SimpleDialog.Callback {
                override fun onOkClick() {
                    try {
                        requestStoragePermissions(rationalRequestCode)
                    } catch (t: Throwable) {
                        Tools.logCrash(log, "ERROR!! showRequestPermissionRationaleDialog()", t)
                    }
                }
                override fun onSecondClick() {
                    Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                    permissionCallback?.invoke(false)
                }
            }, label = Label.storagePermission()
        )
    }

    /**
     * Offered when a direct request is refused after the rationale had already been refused. OK
     * opens the app's settings screen for a result.
     */
    private fun showRequestPermissionSettingsDialog() {
        SimpleDialog.show5(fragmentTransaction,
            getString(R.string.text_get_permissions_dialog_title),
            getString(R.string.text_get_permissions_settings_dialog_message),
            getString(R.string.btn_ok_rational_settings), getString(R.string.btn_cancel), object : SimpleDialog.Callback {
                override fun onOkClick() {
                    try {
                        Tools.openApplicationSettings(this@DetailImageActivity, settingsRequestCode)
                    } catch (t: Throwable) {
                        Tools.logCrash(log, "ERROR!! showRequestPermissionSettingsDialog()", t)
                    }
                }
                override fun onSecondClick() {
                    Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                    permissionCallback?.invoke(false)
                }
            }, label = Label.storagePermission()
        )
    }

    private fun requestStoragePermissions(requestCode: Int) {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Coming back from settings calls the callback only when both permissions are now
            // held. If not, nothing happens and the action stays pending.
            settingsRequestCode -> (OnPermissionShowResult@{
                if (hasStoragePermissions()) permissionCallback?.invoke(true)
            })()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when {
            requestCode == readPermissionRequestCode -> {
                // Only the first result, the read permission, is checked.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback?.invoke(true)
                } else {
                    // A refusal after an earlier rationale refusal leads to the settings dialog,
                    // while earlier refusals only show a toast.
                    if (Preferences.isStoragePermissionRationaleDenied()) {
                        showRequestPermissionSettingsDialog()
                    } else Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                }
            }
            requestCode == rationalRequestCode -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCallback?.invoke(true)
                } else {
                    // Remembers that the rationale route was refused, so later refusals send the
                    // user to settings.
                    Preferences.setStoragePermissionRationaleDenied(true)
                    Tools.showToast(Res.getString(R.string.text_permission_not_granted))
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    // ###Permission

    override val tutorialOwner: TutorialWallpaperDetailsContract.ViewOwner get() = this
    override fun getTutorialActivity(): Activity = this

    override fun getWallpaperPreviewView(): View? = tvInstallImage
    override fun getSetButtonView(): View? = sharingView
    override fun getFavoriteButtonView(): View? = favoriteView
    override fun getDownloadButtonView(): View? = downloadView
    override fun getShareButtonView(): View? = llBottomNavigation
    override fun dismissTutorial() {}

    @SuppressLint("CheckResult")
    private fun tryShowTutorial() {
        // Runs only while the preference asks for the tutorial. The presenter shows the tutorial
        // once the simulated delay from Tools completes.
        if (Preferences.needShowWallpaperDetailsTutorial()) tutorialDelayDisposable = Tools.createTaskSimulateDelayForPercent(10, 0, 100)
            .doOnComplete { presenter.showTutorial() }
            .subscribe { }
    }

    override fun onDestroy() {
        // Disposing keeps a pending tutorial start from calling into a destroyed screen.
        tutorialDelayDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * A tap hides the system bars and toggles the fake nav bar with a fade, fading in faster than
     * it fades out.
     */
    override fun onPhotoClicked() {
        Tools.hideBars(window?.decorView)

        if (viewFakeNavBar?.visibility == View.VISIBLE) {
            viewFakeNavBar?.animateGoneAlpha(140)
        } else {
            viewFakeNavBar?.animateVisibleAlpha(50)
        }
    }

    override fun onSwipe() {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        // A swipe on the photo fully opens the info sheet.
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
