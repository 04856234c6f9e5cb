/*
 * Shows a rename form for one file and passes the new name to the presenter. The target item lives
 * in a companion field that newInstance sets. That field is shared by every instance and is
 * overwritten by the next newInstance call. The presenter is injected first and then attached in
 * onBindViews. This fragment turns the presenter's loading requests into the host
 * FileWorkActivity's loading dialog. Cancel finishes the host activity, and OK hands the item and
 * the typed text to the presenter.
 */
package code.ui.main_section_manager.workWithFile.rename

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.FragmentActivity
import android.view.View
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseContract
import code.ui.base.BaseListFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools
import com.simplemobiletools.commons.extensions.value
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject
import kotlinx.android.synthetic.main.dialog_fragment_file_wok_rename.*
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class RenameDialogFragment : BaseListFragment<IFlexible<*>>(),
        RenameDialogContract.View {

    override fun getHostActivity(): FragmentActivity? {
        return activity
    }

    override fun setLoading(busy: Boolean) {
        val activity = activity
        // Only a FileWorkActivity host shows the loading dialog. With any other host, or with no
        // activity attached, the call does nothing.
        if (activity is FileWorkActivity) activity.showLoadingDialog(busy)
    }

    companion object {

        fun newInstance(item: FileItem): RenameDialogFragment {
            // The item is stored in the companion, not in fragment arguments. initData reads it,
            // so this call has to come before the fragment's views are set up.
            selectedItem = item
            return RenameDialogFragment()
        }

        private var selectedItem: FileItem? = null

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //================================================================================
    // Var's
    //================================================================================

    fun getBasePresenter(): BaseContract.Presenter<*> {
        return requirePresenter()
    }

    override fun getContext(): Context? {
        return getHostActivity()
    }

    protected fun requirePresenter(): RenameDialogContract.Presenter {
        return presenter
    }

    override fun getLogTag(): String {
        return screenTag
    }

    private val screenTag = RenameDialogFragment::class.java.simpleName

    override fun getLayoutId(): Int {
        return layoutId
    }

    @LayoutRes
    private val layoutId: Int = R.layout.dialog_fragment_file_wok_rename

    @Inject
    override lateinit var presenter: RenameDialogContract.Presenter

    //================================================================================
    // Listeners
    //================================================================================

    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        trackScreen()

        // The input starts with the current name, so the user edits it rather than typing a new
        // name from scratch.
        inputFileNewName?.setText(selectedItem?.name)

        btnSecond?.setOnClickListener {
            activity?.finish()
        }

        btnOk.setOnClickListener {
            val value = inputFileNewName?.value

            val fileItem = selectedItem
            val mActivity = activity
            // A click does nothing when the item, the activity or the input text is null. Name
            // validation is left to the presenter.
            if (fileItem != null && mActivity != null) {
                if (value != null)
                    requirePresenter().renameFile(fileItem, value)
            }
        }
    }

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        // Attaching here gives the presenter its view before any OK click can reach renameFile,
        // which calls view.setLoading.
        requirePresenter().attachView(this)
    }

    private fun trackScreen() {
        val currentActivity = activity
        // The screen name is the label followed by the selected item's string form.
        val screenName = Label.label() + " " + selectedItem
        Tools.trackEvent(currentActivity?.application,
                currentActivity as Activity?,
                Action.openScreen(), Bundle().apply {
            putString("screenName", screenName)
            putString("category", Category.screen())
            putString("label", Label.label())
        })
    }
}
