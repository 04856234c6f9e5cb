/*
 * Displays the details screen for one file item: its path, type, size, last-change date, an
 * optional resolution and a preview icon. newInstance stores the item in a companion field that
 * every DetailsFragment reads, so newInstance must run before the fragment sets up its views.
 * initData fills each row by calling the presenter with that item and a callback that writes into
 * the matching view. The resolution row is shown only when a value comes back, and the icon and
 * analytics event follow.
 */
package code.ui.main_section_manager.workWithFile.details

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.util.IOUtils
import code.data.FileItem
import code.di.PresenterComponent
import code.ui.base.BaseListFragment
import code.utils.loadFromObject
import code.utils.loadFromString
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.FileTools
import code.utils.tools.Tools
import eu.davidea.flexibleadapter.items.IFlexible
import java.io.InputStream
import javax.inject.Inject
import vom.cleanfm.R

class DetailsFragment : BaseListFragment<IFlexible<*>>(), DetailsContract.View {

    override fun getLogTag(): String = tag
    override fun getLayoutId(): Int = R.layout.dialog_fragment_detail
    private val tag: String = DetailsFragment::class.java.simpleName

    /**
     * Set by the inject call in injectPresenter; because it is lateinit, reading it before that
     * call throws.
     */
    @Inject
    override lateinit var presenter: DetailsContract.Presenter

    override fun injectPresenter(presenterComponent: PresenterComponent) {
        presenterComponent.inject(this)
    }

    override fun onBindViews() {
        presenter.attachView(this)
    }

    /**
     * Each presenter call below hands its value to a callback rather than returning it. Each
     * callback looks its view up again through requireView, so the fragment's view must still
     * exist when the callback runs.
     */
    override fun initData(view: View, savedInstanceState: Bundle?) {
        super.initData(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(code.R.id.fileActionCancelBtn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<AppCompatImageView>(code.R.id.iconCopyPathBtn).setOnClickListener {
            Tools.copyPaste(context, currentItem?.path, getString(R.string.text_copy_to_clipboard))
        }
        val pathValue = requireView().findViewById<AppCompatTextView>(code.R.id.pathValue)
        pathValue.text = currentItem?.path

        presenter.loadDetails(currentItem) { str: String ->
            val typeValue = requireView().findViewById<AppCompatTextView>(code.R.id.typeValue)
            typeValue.text = str
        }

        // The size is written only while the fragment has a context, which the byte-count
        // formatting needs; a null item arrives here as size 0.
        presenter.loadSize(currentItem) { size: Long ->
            context?.let { context ->
                val sizeValue = requireView().findViewById<AppCompatTextView>(code.R.id.sizeValue)
                sizeValue.text = FileTools.humanReadableByteCount(context, size)
            }
        }

        presenter.loadDetailsWithContext(currentItem, context) { str: String ->
            val changeValue = requireView().findViewById<AppCompatTextView>(code.R.id.changeValue)
            changeValue.text = str
        }

        // A null result means there is no resolution to show: the item is not a video or image, a
        // dimension is zero, or reading failed. In that case the whole row is removed from the
        // layout rather than left blank.
        presenter.loadPath(currentItem) { str: String? ->
            if (str != null) {
                val resolutionLine =
                    requireView().findViewById<LinearLayoutCompat>(code.R.id.resolutionLine)
                resolutionLine.visibility = View.VISIBLE
                val resolutionValue =
                    requireView().findViewById<AppCompatTextView>(code.R.id.resolutionValue)
                resolutionValue.text = str
            } else {
                val resolutionLine =
                    requireView().findViewById<LinearLayoutCompat>(code.R.id.resolutionLine)
                resolutionLine.visibility = View.GONE
            }
        }
        showFileIcon()
        trackScreenView()
    }

    private fun showFileIcon() {
        val context = context
        val file = currentItem
        val fileIcon = requireView().findViewById<AppCompatImageView>(code.R.id.iconFile)
        // No icon is shown when there is no item, no preview object, or no context because the
        // fragment is detached.
        if (file == null || file.preview == null || context == null) {
            fileIcon.visibility = View.GONE
            return
        }
        // a preview is shown only for images (1) and videos (0)
        if (!(file.type == 1 || file.type == 0)) {
            fileIcon.visibility = View.GONE
            return
        }
        // The placeholder and the error image are the same default drawable, so a failed load
        // still shows a visible icon.
        fileIcon.visibility = View.VISIBLE
        val options = RequestOptions().centerCrop()
                .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_image_def))
                .error(ContextCompat.getDrawable(context, R.drawable.ic_image_def))
                .priority(Priority.HIGH)
        // The preview is dispatched by its runtime type; any other type leaves the icon visible
        // with nothing loaded into it.
        when (val obj = file.preview) {
            is String -> if (obj.isNotEmpty()) {
                loadFromString(context, obj, fileIcon, options)
            } else {
                // An empty preview string falls back to loading the file itself from its path.
                loadFromString(context, file.path, fileIcon, options)
            }
            is InputStream -> {
                // The stream is read fully into bytes so the same byte-array loader can be used as
                // for ByteArray previews.
                val img = IOUtils.readInputStreamFully(obj)
                loadFromObject(context, img, fileIcon, options)
            }
            is ByteArray -> loadFromObject(context, obj, fileIcon, options)
        }
    }

    /**
     * Throws NullPointerException if called while the fragment has no view.
     */
    private fun requireView(): View = view!!

    private fun trackScreenView() {
        // The screen name joins the file-details label with the item name; a missing item puts the
        // text "null" into the name.
        Tools.trackEvent(activity?.application, activity as Activity?, Action.openScreen, Bundle()
                .apply {
                    putString("screenName", "${Label.fileDetails} ${currentItem?.name}")
                    putString("category", Category.screen)
                    putString("label", Label.fileDetails)
                })
    }

    companion object {

        /**
         * This field is shared by all instances, and each newInstance call overwrites it. Any
         * fragment therefore reads the item from the most recent newInstance call when it sets up
         * its views.
         */
        private var currentItem: FileItem? = null

        fun newInstance(item: FileItem?): DetailsFragment {
            currentItem = item
            return DetailsFragment()
        }
    }
}
