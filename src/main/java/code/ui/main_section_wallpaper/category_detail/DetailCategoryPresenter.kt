/*
 * Presenter for the category detail screen that only handles its lifecycle: attaching a view does
 * nothing, and stop clears the disposable container before the base stop runs.
 */
package code.ui.main_section_wallpaper.category_detail

import code.ui.base.BasePresenter

import io.reactivex.disposables.CompositeDisposable

class DetailCategoryPresenter : BasePresenter<DetailCategoryContract.View>(), DetailCategoryContract.Presenter {

    private val tag: String = DetailCategoryPresenter::class.java.simpleName
    override fun getLogTag(): String = tag

    private val compositeDisposable = CompositeDisposable()


    override fun onViewAttached() {

    }

    override fun stop() {
        compositeDisposable.clear()
        super.stop()
    }
}
