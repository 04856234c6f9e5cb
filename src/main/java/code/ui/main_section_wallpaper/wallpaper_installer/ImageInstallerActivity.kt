/*
 * Shows a local image file in a zoomable PhotoView and lets the user set it as the lock-screen,
 * home-screen or both wallpapers through the injected presenter. initData reads the path from the
 * intent, wires the UI and posts a runnable that builds the PhotoViewAttacher and starts the Glide
 * load. The load listener records the bitmap's size and, after the first layout, sets the zoom
 * limits and hides the loading view. Each wallpaper button captures the shown bitmap and passes it
 * to the presenter, which reports back through showSuccess or showError. A delayed tutorial may
 * start once, and it is cancelled in onDestroy.
 */
package code.ui.main_section_wallpaper.wallpaper_installer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.PresenterActivity
import code.ui.tutorial.wallpaperInstall.TutorialWallpaperInstallContract
import code.ui.widget.NoListDataView
import code.utils.Preferences
import code.utils.Res
import code.utils.animateGoneAlpha
import code.utils.animateVisibleAlpha
import code.utils.consts.Action
import code.utils.consts.ActivityRequestCode
import code.utils.consts.Category
import code.utils.consts.ScreenName
import code.utils.interfaces.ItemListState
import code.utils.loadBitmapAsync
import code.utils.loadFromUri
import code.utils.setMargin
import code.utils.tools.Tools
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.github.chrisbanes.photoview.PhotoViewAttacher
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import vom.cleanfm.R

class ImageInstallerActivity : PresenterActivity(), ImageInstallerContract.View, TutorialWallpaperInstallContract.ViewOwner {

    @Inject
    lateinit var presenter: ImageInstallerPresenter
    /**
     * Held so onDestroy can cancel the pending delay before presenter.showTutorial fires on a
     * destroyed activity.
     */
    private var tutorialDelayDisposable: Disposable? = null

    private var photoView: PhotoView? = null
    private var photoViewAttacher: PhotoViewAttacher? = null
    private var imagePath: String? = null
    /**
     * Zero means not yet known; the load listener fills both fields from the first bitmap it
     * receives and never overwrites them.
     */
    private var originalHeight = 0
    private var originalWidth = 0
    /**
     * Ensures the global-layout scaling setup is registered only once, even if Glide delivers the
     * resource again.
     */
    private var initialScaleApplied = false

    override fun createPresenter(): BaseContract.Presenter<*> {
        return presenter
    }

    override val layoutId: Int
        get() = R.layout.activity_image_installer

    private val logTag: String = ImageInstallerActivity::class.java.simpleName
    override fun getLogTag(): String = logTag

    override fun initData(savedInstanceState: Bundle?) {
        val noListDataView = findViewById<NoListDataView>(R.id.listNoData)
        noListDataView?.canShowLoadingView = true
        // The loading view is allowed to show before super.initData runs.
        super.initData(savedInstanceState)
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // A null or empty path ends the activity with an error toast before any listeners or loads
        // are set up.
        val path = readImagePath()
        if (path.isNullOrEmpty()) {
            Tools.showToast(getString(R.string.message_error_and_retry))
            finish()
            return
        }
        // Passes the system UI visibility value straight to the toolbar and bottom bar, then after
        // layout restores the bottom margin to the navigation bar height whenever the bar ends up
        // visible.
        window?.decorView?.setOnSystemUiVisibilityChangeListener { visibility: Int ->
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.setVisibility(visibility)
            val llBottomNavigation = findViewById<LinearLayout>(R.id.llBottomNavigation)
            llBottomNavigation.setVisibility(visibility)
            llBottomNavigation?.post { if (llBottomNavigation.visibility == View.VISIBLE) llBottomNavigation.setMargin(bottom = Tools.heightNavBar()) }
        }
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (noListDataView != null) {
            noListDataView.setEmptyMessageTextRes(R.string.empty_wallpaper_image)
            noListDataView.state = ItemListState.LOADING
        }
        val photoViewInstaller = findViewById<PhotoView>(R.id.photoViewInstaller)
        // The runnable runs after initData returns, so photoView has already been assigned by the
        // later line and the attacher and load can use it.
        photoViewInstaller.post {
            photoViewAttacher = PhotoViewAttacher(photoView)
            photoViewAttacher?.setOnPhotoTapListener(object : OnPhotoTapListener {
                override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
                    Tools.hideBars(window?.decorView)
                    // A tap hides the system bars and toggles the fake navigation bar: it fades
                    // out over 140 when visible and fades in over 50 otherwise.
                    if (findViewById<View?>(R.id.viewFakeNavBar)?.visibility == View.VISIBLE) {
                        findViewById<View?>(R.id.viewFakeNavBar)?.let { animateGoneAlpha(it, 140) }
                    } else findViewById<View?>(R.id.viewFakeNavBar)?.let { animateVisibleAlpha(it, 50) }
                }
            })
            // readImagePath returns the cached value that was already checked to be non-empty
            // above.
            val uri = Uri.fromFile(File(readImagePath()))
            // No transformation is applied and hardware bitmaps are disallowed, so the decoded
            // bitmap keeps its own dimensions for the scale computation and stays in a software
            // config.
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .disallowHardwareConfig()
                .priority(Priority.HIGH)
                .dontTransform()
            loadFromUri(this, uri, photoView!!, options, requestLoadImageListener)
        }
        photoView = photoViewInstaller
        // Each button captures the current bitmap first and only then calls the matching presenter
        // method.
        val btnLockScreen = findViewById<AppCompatImageView>(R.id.btnOnLockScreen)
        btnLockScreen?.setOnClickListener(View.OnClickListener { v: View? ->
            getBitmapFromView { bmp: Bitmap -> presenter.setImageOnLockScreen(bmp) }
        })
        val btnOnHomeScreen = findViewById<AppCompatImageView>(R.id.btnOnHomeScreen)
        btnOnHomeScreen?.setOnClickListener(View.OnClickListener { v: View? ->
            getBitmapFromView { bmp: Bitmap -> presenter.setImageOnHomeScreen(bmp) }
        })
        val btnOnHomeAndLockScreen = findViewById<AppCompatImageView>(R.id.btnOnHomeAndLockScreen)
        btnOnHomeAndLockScreen?.setOnClickListener(View.OnClickListener { v: View? ->
            getBitmapFromView { bmp: Bitmap -> presenter.setImageOnHomeAndLockScreen(bmp) }
        })
        val setHomeWallpaperIntent = Intent(Intent.ACTION_SET_WALLPAPER)
        // The bottom bar's margin and the fake navigation bar's height both use the same
        // navigation bar height, so the bar sits above the system navigation area.
        val heightNavBar = Tools.heightNavBar()
        val llBottomNavigation = findViewById<LinearLayout?>(R.id.llBottomNavigation)
        llBottomNavigation?.setMargin(bottom = heightNavBar)
        val fakeNavBarView = findViewById<View?>(R.id.viewFakeNavBar)
        val params = fakeNavBarView?.layoutParams
        params?.height = heightNavBar
        tryShowTutorial()
    }

    /**
     * Runs for the bitmap load started in the posted runnable; both callbacks return false, so
     * Glide still handles the result itself.
     */
    private val requestLoadImageListener: RequestListener<Bitmap> = object : RequestListener<Bitmap> {
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: com.bumptech.glide.request.target.Target<Bitmap>, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (originalHeight == 0) originalHeight = resource.height
            if (originalWidth == 0) originalWidth = resource.width
            if (!initialScaleApplied) {
                initialScaleApplied = true
                if (photoView?.viewTreeObserver != null)
                    // Waits for a layout pass so measuredHeight and measuredWidth are real. The
                    // listener removes itself first, so the scaling runs once.
                    photoView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            runCatching {
                                photoView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                                Tools.logE(
                                    logTag,
                                    "originalHeight:" + originalHeight + "; originalWidth:" + originalWidth
                                )
                                if (photoViewAttacher != null) {
                                    photoViewAttacher!!.update()
                                    photoViewAttacher!!.setScaleType(ImageView.ScaleType.CENTER_CROP)
                                    val height: Float = photoView?.measuredHeight?.toFloat() ?: 0f
                                    val width: Float = photoView?.measuredWidth?.toFloat() ?: 0f
                                    // Maximum zoom is the smaller image-to-view ratio, but never
                                    // below 1. Example: a 3000x2000 (h x w) image in a 1500x1080
                                    // view gives min(2.0, 1.85) = 1.85. An 800x600 image in the
                                    // same view gives 0.53, which is raised to 1.
                                    val scale = (max(
                                        1.0, min(
                                            (originalHeight / height).toDouble(),
                                            (originalWidth / width).toDouble()
                                        )
                                    )).toFloat()
                                    // When the maximum is 1, the minimum drops to 0.9999 so it
                                    // stays below the other levels; medium is held at or above the
                                    // minimum.
                                    photoViewAttacher!!.setMinimumScale(if (scale == 1f) 0.9999f else 1f)
                                    photoViewAttacher!!.setMediumScale(scale.coerceAtLeast(photoViewAttacher!!.getMinimumScale()))
                                    photoViewAttacher!!.setMaximumScale(scale)
                                    // Starts at the CENTER_CROP base fit; the user can zoom up to
                                    // the computed maximum.
                                    photoViewAttacher!!.setScale(1f)
                                    // The loading view leaves the loading state only here, after
                                    // the zoom levels are set.
                                    findViewById<NoListDataView>(R.id.listNoData).state = ItemListState.ALL_READY
                                    Tools.logE(
                                        logTag,
                                        "attacher scaling min:" + photoViewAttacher!!.getMinimumScale() + ", medium:" + photoViewAttacher!!.getMediumScale() + ", max:" + photoViewAttacher!!.getMaximumScale()
                                    )
                                }
                            }.onFailure { throwable ->
                                Tools.logCrash(logTag, "ERROR!!! getBitmapFromView()", throwable)
                            }
                        }
                    })
            }
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: com.bumptech.glide.request.target.Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // A failed load leaves the empty-state message visible and shows the load-failure
            // toast (code 3).
            findViewById<NoListDataView>(R.id.listNoData).state = ItemListState.EMPTY
            showError(3)
            return false
        }
    }

    /**
     * Runs on every resume. Without lock-screen support, only the home-screen button stays
     * visible.
     */
    override fun onResume() {
        super.onResume()
        if (Tools.isCanSetLockScreen()) {
            findViewById<ImageView?>(R.id.btnOnLockScreen)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.btnOnHomeScreen)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.btnOnHomeAndLockScreen)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView?>(R.id.btnOnHomeScreen)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.btnOnLockScreen)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.btnOnHomeAndLockScreen)?.visibility = View.GONE
        }
    }

    override fun initViews() {
        presenter.attachView(this)
    }

    override fun injectDependencies(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Tools.log(logTag, "onCreateOptionsMenu()")
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Tools.log(logTag, "onOptionsItemSelected()")
        return when (item?.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        Tools.log(logTag, "onPrepareOptionsMenu()")
        return super.onPrepareOptionsMenu(menu)
    }

    protected override val isFullScreen: Boolean
        protected get() = true

    /**
     * Code 3 is a load failure; codes 1 and 2 share the set-failure message. Any other code only
     * hides the loading view.
     */
    override fun showError(errorCode: Int) {
        hideLoading()
        when (errorCode) {
            3 -> Tools.showToast(Res.getString(R.string.wallpaper_fail_load))
            1 -> Tools.showToast(Res.getString(R.string.wallpaper_fail_set))
            2 -> Tools.showToast(Res.getString(R.string.wallpaper_fail_set))
        }
    }

    /**
     * Sends an open-screen analytics event that uses the screen name as both screenName and label.
     */
    override fun sendEvent() {
        val eventName: String = Action.openScreen
        val params = Bundle()
        params.putString("screenName", ScreenName.imageInstaller)
        params.putString(
            "category",
            Category.screen
        )
        params.putString("label", ScreenName.imageInstaller)
        Tools.trackEvent(getApplication(), this, eventName, params)
    }

    /**
     * On success the activity closes, so the caller receives control back through its result
     * callback.
     */
    override fun showSuccess() {
        hideLoading()
        Tools.showToast(Res.getString(R.string.wallpaper_success_set))
        finish()
    }

    override fun getActivity(): FragmentActivity {
        return this
    }

    /**
     * The extra is read only while the field is null; after that the stored value, even an empty
     * one, is returned.
     */
    private fun readImagePath(): String? {
        if (imagePath == null) imagePath = intent?.extras?.getString("IMAGE_PATH")
        return imagePath
    }

    /**
     * Shows loading, whose cancel action only hides it. A missing view or null bitmap reports
     * error 1, which also hides loading. A thrown exception is only logged.
     */
    private fun getBitmapFromView(callback: (Bitmap) -> Unit) {
        showLoading { hideLoading() }
        try {
            val imageView: ImageView? = photoView
            if (imageView != null) {
                // A missing bitmap counts as a failure to set the wallpaper
                loadBitmapAsync(imageView) { bitmap: Bitmap? ->
                    bitmap?.let { callback(it) } ?: showError(1)
                }
                // The callback fires later from loadBitmapAsync, so nothing else runs here.
                return
            } else showError(1)
        } catch (throwable: Throwable) {
            Tools.logCrash(logTag, "ERROR!!! getBitmapFromView()", throwable)
        }
    }

    override fun getTutorialOwner(): TutorialWallpaperInstallContract.ViewOwner {
        return this
    }

    override fun getTutorialActivity(): Activity {
        return this
    }

    /**
     * The tutorial highlights the preview and the three buttons. Install maps to the lock-screen
     * button, cancel to the home-screen button and info to the home-and-lock button.
     */
    override fun getPreviewView(): View? {
        return findViewById<View>(R.id.photoViewInstaller)
    }

    override fun dismissTutorial() {}
    override fun getInstallButtonView(): View? {
        return findViewById(R.id.btnOnLockScreen)
    }

    override fun getCancelButtonView(): View? {
        return findViewById(R.id.btnOnHomeScreen)
    }

    override fun getInfoView(): View? {
        return findViewById(R.id.btnOnHomeAndLockScreen)
    }

    /**
     * Runs only while the preference allows it. The delay's progress values are ignored, and the
     * tutorial is shown when it completes.
     */
    @SuppressLint("CheckResult")
    private fun tryShowTutorial() {
        if (Preferences.isShowTutorialWallpaperInstall()) {
            tutorialDelayDisposable = Tools.createTaskSimulateDelayForPercent(10L, 0, 100L)
                .doOnComplete(io.reactivex.functions.Action { presenter.showTutorial() })
                .subscribe(Consumer { percent: Long? -> })
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so the delay cannot complete during teardown.
        tutorialDelayDisposable?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * Stores the path under the same extra key that readImagePath reads and starts the
         * activity for a result with its request code. A null path makes initData show an error
         * and finish.
         */
        fun open(objContext: Any, imagePath: String?) {
            Tools.log(ImageInstallerActivity::class.java.simpleName, "open()")
            val intent = Intent(Res.getAppContext(), ImageInstallerActivity::class.java)
                .putExtra("IMAGE_PATH", imagePath)
            Tools.startActivityForResult(
                objContext,
                intent,
                ActivityRequestCode.IMAGE_INSTALLER_ACTIVITY.code
            )
        }
    }
}
