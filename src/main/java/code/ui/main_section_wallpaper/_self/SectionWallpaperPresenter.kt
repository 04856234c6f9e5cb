/*
 * Backs the wallpaper section screen: on attach it gets an activity-scoped category view model and
 * starts the initial category load, and selectPage sends later page loads to it. The tutorial
 * methods each show one step of the injected tutorial for the view's ViewOwner.
 */
package code.ui.main_section_wallpaper._self

import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders

import code.data.database.category.ImageCategoryViewModel
import code.ui.base.BasePresenter
import code.ui.tutorial.wallpaperMain.TutorialWallpaperMainContract

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class SectionWallpaperPresenter : BasePresenter<SectionWallpaperContract.View>(),
    SectionWallpaperContract.Presenter {

    @Inject
    lateinit var tutorial: TutorialWallpaperMainContract.TutorialImpl
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Set only in onViewAttached; calling selectPage before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageCategoryViewModel: ImageCategoryViewModel

    private val logTag: String = SectionWallpaperPresenter::class.java.simpleName
    override fun getLogTag(): String = logTag
    private val disposables = CompositeDisposable()

    override fun onViewAttached() {
        // Without an activity it returns early, leaving the view model unset.
        val activity = view.getFragmentActivity() ?: return

        // Scoped to the activity, so the same instance survives fragment recreation and is shared
        // with other users of that activity.
        imageCategoryViewModel = ViewModelProviders.of(activity, viewModelFactory).get(ImageCategoryViewModel::class.java)
        imageCategoryViewModel.loadInitialCategories()
    }

    override fun stop() {
        disposables.clear()
        super.stop()
    }

    override fun selectPage(page: Int) {
        imageCategoryViewModel.loadCategoriesPage(page)
    }

    override fun showTutorial() {
        tutorial.showHomeStep(view.getViewOwner())
    }

    override fun openSearch() {
        tutorial.showCategoryStep(view.getViewOwner())
    }

    override fun onBackPressed() {
        tutorial.showSearchStep(view.getViewOwner())
    }

    override fun showMyTabTutorial() {
        tutorial.showMyStep(view.getViewOwner())
    }
}
