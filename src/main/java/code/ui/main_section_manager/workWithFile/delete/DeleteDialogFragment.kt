/*
 * Shows a confirmation dialog for deleting the selected file items. The dialog text is built from
 * the selection count, and the OK button hands the selection to the presenter. The selection lives
 * in a companion list that newInstance fills before creating the fragment, so newInstance must run
 * first, and each call replaces what every existing instance sees. Cancel finishes the host
 * activity. A loading dialog is shown only when the host is a FileWorkActivity. A tracking event
 * is sent each time initData runs.
 */
package code.ui.main_section_manager.workWithFile.delete

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.TextView
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.items.IFlexible
import javax.inject.Inject
import vom.cleanfm.R

@SuppressLint("ValidFragment")
class DeleteDialogFragment : BaseListFragment<IFlexible<*>>(), DeleteDialogContract.View {

    private val tag: String = DeleteDialogFragment::class.java.simpleName

    @Inject override lateinit var presenter: DeleteDialogContract.Presenter

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    /**
     * The context is the hosting activity, which is null while the fragment is detached.
     */
    override fun getContext(): Context? = getActivity()

    override fun onBindViews() {
        // The presenter calls back into this view to toggle loading, so it must be attached before
        // the OK button triggers deleteFiles.
        presenter.attachView(this)
    }

    override fun initData(view: View, bundle: Bundle?) {
        super.initData(view, bundle)
        trackScreen()
        this.view?.findViewById<AppCompatButton>(code.R.id.fileActionCancelBtn)?.setOnClickListener {
            getActivity()?.finish()
        }
        val itemsCount = selectedItems.size
        // Example: with 3 selected items the plural form for 3 is chosen and formatted with 3, and
        // that phrase is then inserted into the delete description through String.format.
        val text = resources.getQuantityString(R.plurals.fileItems, itemsCount, itemsCount)
        val description = resources.getString(R.string.text_description_dialog_delete)
        val format = String.format(description, text)
        // These two lookups use view!!, so they require the layout to be inflated by the time
        // initData runs. Unlike the cancel lookup above, they are not null-safe.
        this.view!!.findViewById<TextView>(code.R.id.fileActionDescription).text = format
        this.view!!.findViewById<AppCompatButton>(code.R.id.fileActionOkBtn).setOnClickListener {
            // The companion list itself is passed, not a copy, and it is read at click time, so it
            // reflects the latest newInstance call.
            presenter.deleteFiles(selectedItems)
        }
    }

    override fun setLoading(load: Boolean) {
        val activity = getActivity()
        // Hosts of any other type get no loading indicator at all.
        if (activity is FileWorkActivity) {
            activity.showLoadingDialog(load)
        }
    }

    override fun getLayoutId() = R.layout.dialog_fragment_delete

    private fun trackScreen() {
        Tools.trackEvent(
            getActivity()?.application, getActivity() as Activity?, Action.actionName, Bundle().apply {
                // The screen name is the label followed by every selected item's string form,
                // joined with commas.
                putString("screenName", "${Label.labelName} ${selectedItems.joinToString()}")
                putString("category", Category.categoryName)
                putString("label", Label.labelName)
            })
    }

    override fun getLogTag(): String = tag

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        // items chosen for deletion, shared with the dialog instance
        private val selectedItems = ArrayList<FileItem>()

        /**
         * The list replaces the previous selection, which lives in the companion and outlives
         * every instance; a null list leaves nothing selected.
         */
        fun newInstance(list: ArrayList<FileItem>?): DeleteDialogFragment {
            selectedItems.clear()
            if (list != null) {
                selectedItems.addAll(list)
            }
            return DeleteDialogFragment()
        }
    }

}
