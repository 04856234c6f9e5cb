/*
 * Presenter for the settings screen. It holds a disposable container that stop clears before the
 * base stop runs. onViewAttached only reads the host activity and discards the result.
 */
package code.ui.main_section_setting._self

import code.ui.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable

class SectionSettingPresenter
() : BasePresenter<SectionSettingContract.View>(), SectionSettingContract.Presenter {

    private val tag = SectionSettingPresenter::class.java.simpleName

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun getLogTag(): String {
        return tag
    }

    override fun onViewAttached() {
        view.getHostActivity()
    }

    override fun stop() {
        compositeDisposable.clear()
        super.stop()
    }
}
