/*
 * Shows a modal progress dialog with optional message text and an optional cancel callback. The
 * static showDialog dismisses any earlier instance passed in and creates a new fragment. It stores
 * the callback on that fragment, puts non-empty text into its arguments, and shows it under the
 * shared tag. The fragment reads the text back in onCreate and puts it on the label once the view
 * exists. It is cancelable only when a callback was set, and cancelling forwards to that callback.
 * onStart sizes the window and clears its background.
 */
package code.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView

import code.utils.tools.Tools

import vom.cleanfm.R

class LoadingDialog : DialogFragment() {
    companion object {

        private var logTag = "LoadingDialogFragment"
        private var extraTextKey = "EXTRA_TEXT"

        fun getLogTag(): String {
            return LoadingDialog.logTag
        }

        /**
         * Wraps a Kotlin lambda in the Callback interface and takes both the earlier dialog and
         * the transaction from the SupportLoadingDialog. A null lambda gives a null Callback, so
         * the new dialog cannot be cancelled by the user.
         */
        fun show(supportLoadingDialog: SupportLoadingDialog, text: String?, callback: (() -> Unit)?): LoadingDialog? {
            return showDialog(supportLoadingDialog.loadingDialog, supportLoadingDialog.getFragmentTransaction(), text, if (callback == null) null else object : Callback {
                override fun onCancelled() {
                    callback()
                }
            })
        }

        fun show(dialog: LoadingDialog?, transaction: FragmentTransaction?, text: String?, callback: Callback?): LoadingDialog? = showDialog(dialog, transaction, text, callback)

        /**
         * With no transaction it returns null and leaves the old dialog alone. If dismissing or
         * constructing throws, the old dialog is returned unchanged. Otherwise the new fragment is
         * returned even when showing it failed, because that exception is swallowed.
         */
        fun showDialog(dialog: LoadingDialog?, transaction: FragmentTransaction?, text: String?, callback: Callback?): LoadingDialog? {
            if (null == transaction) return null
            val fragment = try {
                dismissDialog(dialog)
                LoadingDialog()
            } catch (e: Exception) {
                return dialog
            }
            try {
                fragment.callback = callback
                // Only non-empty text goes into the arguments: "" leaves arguments null and the
                // layout's own text stays.
                text?.let {
                    if (it.isNotEmpty()) {
                        var args = Bundle()
                        args.putString(extraTextKey, it)
                        fragment.arguments = args
                    }
                }
                fragment.show(transaction, getLogTag())
            } catch (e: Exception) {
            }
            return fragment
        }

        fun dismissDialog(dialog: LoadingDialog?) {
            try {
                dialog?.dismiss()
            } catch (e: Throwable) {
            }
        }

        interface Callback {
            fun onCancelled()
        }
    }

    private var loadingText: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set directly by showDialog, so it lives only on this instance and is not part of the
     * arguments bundle.
     */
    private var callback: Callback? = null
    private var text: String? = null
    private val layoutId = R.layout.dialog_fragment_loading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when showDialog stored no text.
        text = arguments?.getString(extraTextKey, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(layoutId, null)
        // Without a callback, back presses and outside touches do not close the dialog, so callers
        // must close it with dismissDialog.
        isCancelable = callback != null
        loadingText = view.findViewById(code.R.id.tv_text_loading_dialog)
        progressBar = view.findViewById(code.R.id.progressBar)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        text?.let {
            if (it.isNotEmpty()) {
                loadingText?.text = it
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment has no activity at this point.
        return Dialog(activity!!, theme)
    }

    override fun onStart() {
        super.onStart()
        // Any failure in the window setup is ignored, so the dialog still appears with its default
        // look.
        try {
            dialog?.let { dialog ->
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setStyle(STYLE_NO_TITLE, R.style.AppTheme)
                // The width comes from a dimension resource and the height wraps the content.
                val widthDialog = resources.getDimension(R.dimen.width_loading_dialog).toInt()
                dialog.window!!.setLayout(widthDialog, WindowManager.LayoutParams.WRAP_CONTENT)
                // Hide the system title divider, if present
                val decorView = dialog.findViewById<View>(dialog.context.resources.getIdentifier("android:id/titleDivider", null, null))
                if (null != decorView) {
                    decorView.setBackgroundColor(Color.parseColor("#00000000"))
                }
            }
        } catch (e: Throwable) {
        }
    }

    override fun onCancel(di: DialogInterface?) {
        Tools.log(logTag, "onCancel()")
        super.onCancel(di)
        // Runs after the framework's own cancel handling, and only when a callback was given.
        callback?.onCancelled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
