/*
 * Shows a configurable message dialog about granting SD card access, with an optional header and
 * second button, and routes button, back and cancel events to callbacks supplied by the caller.
 * show4 packs the texts and flags into the arguments bundle, which onCreate reads back, while the
 * Callback object and the cancel lambda are set directly on the instance. A companion-level
 * isAttached flag is raised in onAttach and cleared by either button click or by onDetach. All
 * instances share this flag, and show4 adds no new dialog while it is set. Each creation logs an
 * analytics screen event built from the gaText argument.
 */
package code.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

import vom.cleanfm.R

class InfoGrantSdCardPermissionDialog : DialogFragment() {

    /**
     * Both hooks do nothing by default, so callers override only the clicks they care about.
     */
    abstract class Callback {
        open fun onOkClick() {}
        open fun onSecondClick() {}
    }

    private var callback: Callback? = null
    /**
     * Besides being run on back and cancel, its presence decides cancelability: onViewCreated sets
     * isCancelable only when this is non-null.
     */
    private var cancelCallback: (() -> Unit)? = null
    /**
     * When true, the back key no longer dismisses, but it still reports to cancelCallback.
     */
    private var blockBackPressed = false

    private var title = ""
    private var message = ""
    private var buttonOkText = ""
    private var buttonSecondText = ""
    private var gaText = ""

    override fun onAttach(context: Context) {
        Tools.log(logTag, "onAttach()")
        super.onAttach(context)
        isAttached = true
    }

    override fun onStart() {
        super.onStart()

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setStyle(STYLE_NO_FRAME, R.style.AppTheme)

        // The width is the screen width minus one margin on each side; for example, 1080 px with a
        // 24 px margin gives 1032 px.
        val allMargins = 2 * resources.getDimension(R.dimen.margin_dialog).toInt()
        val myWidth = Tools.screenWidth - allMargins
        dialog.window?.setLayout(myWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        val resourceIdTitleDivider = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        dialog.findViewById<View>(resourceIdTitleDivider)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // activity!! throws if the fragment is not attached when the dialog is created.
        return object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                if (!blockBackPressed) dismiss()
                // Runs on every back press, whether or not the dialog was dismissed.
                cancelCallback?.invoke()
            }
        }.apply { window?.requestFeature(Window.FEATURE_NO_TITLE) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getString with a default returns "" also when the stored value is null, so a gaText left
        // null by show arrives as an empty string.
        if(arguments != null) {
            title = arguments!!.getString(KEY_TITLE, "")
            message = arguments!!.getString(KEY_MESSAGE, "")
            buttonOkText = arguments!!.getString(KEY_BUTTON_OK, "")
            buttonSecondText = arguments!!.getString(KEY_BUTTON_SECOND, "")
            gaText = arguments!!.getString(KEY_TEXT_GA, "")
            blockBackPressed = arguments!!.getBoolean(KEY_BLOCK_BACK_PRESSED, false)
        }
        trackScreen(gaText)
    }

    private fun trackScreen(text: String?) {
        Tools.trackEvent(activity?.application, activity as Activity?, Action.openScreen(), Bundle().apply {
            // The text is appended with no separator, so an empty gaText leaves only the label as
            // the screen name.
            putString("screenName", Label.grantSdCardPermission() + text)
            putString("category", Category.dialog())
            putString("label", text)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(code.R.id.tvContent).text = message
        // The header is changed only for a non-empty title; otherwise it keeps the visibility set
        // in the layout.
        if (title.isNotEmpty()) {
            view.findViewById<TextView>(code.R.id.tvHeader).text = title
            view.findViewById<TextView>(code.R.id.tvHeader).visibility = View.VISIBLE
        }
        if (buttonOkText.isNotEmpty()) {
            view.findViewById<AppCompatButton>(code.R.id.btnOk).text = buttonOkText
        }
        if (buttonSecondText.isNotEmpty()) {
            view.findViewById<AppCompatButton>(code.R.id.btnSecond).text = buttonSecondText
            view.findViewById<AppCompatButton>(code.R.id.btnSecond).visibility = View.VISIBLE
        }

        view.findViewById<AppCompatButton>(code.R.id.btnOk).setOnClickListener {
            try {
                // The flag is cleared before the callback, so a callback that calls show4 again is
                // not blocked by this still-attached dialog.
                isAttached = false
                callback?.onOkClick()
                dismiss()
            } catch (e: Throwable) {
                Tools.logCrash(logTag, "ERROR!!! btnOkClick()", e)
            }
        }
        view.findViewById<AppCompatButton>(code.R.id.btnSecond).setOnClickListener {
            try {
                isAttached = false
                // With no second-button text the button is never made visible by this code, and a
                // click on it only dismisses.
                if (buttonSecondText.isNotEmpty()) {
                    callback?.onSecondClick()
                }
                dismiss()
            } catch (e: Throwable) {
                Tools.logCrash(logTag, "ERROR!!! btnSecondClick()", e)
            }
        }
        // This runs after the arguments are applied and depends only on whether a cancel lambda
        // was set.
        isCancelable = cancelCallback != null
    }

    override fun onDestroyView() {
        Tools.log(logTag, "onDestroyView")
        super.onDestroyView()
    }

    override fun onDetach() {
        Tools.log(logTag, "onDetach()")
        super.onDetach()
        isAttached = false
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        Tools.log(logTag, "onDetach()")
        super.onDismiss(dialogInterface)
    }

    override fun onCancel(dialogInterface: DialogInterface) {
        Tools.log(logTag, "onCancel()")
        super.onCancel(dialogInterface)
        // Runs after the base class handles the cancel; it is the same lambda the back key runs.
        cancelCallback?.invoke()
    }

    companion object {

        /**
         * One flag for the whole process, shared by every instance, rather than one per dialog.
         */
        private var isAttached = false

        private val logTag = InfoGrantSdCardPermissionDialog::class.java.simpleName
        val tag: String
            get() = logTag

        private val layoutRes = R.layout.dialog_fragment_grant_sd_card_permission
        private const val KEY_TITLE = "EXTRA_TITLE"
        private const val KEY_MESSAGE = "EXTRA_MESSAGE"
        private const val KEY_BUTTON_OK = "EXTRA_BUTTON_OK"
        private const val KEY_BUTTON_SECOND = "EXTRA_BUTTON_SECOND"
        private const val KEY_TEXT_GA = "EXTRA_TEXT_GA"
        private const val KEY_BLOCK_BACK_PRESSED = "EXTRA_BLOCK_BACK_PRESSED"

        private val isShowing: Boolean
            get() = isAttached

        fun show4(transaction: FragmentTransaction?,
                  title: String,
                  message: String,
                  buttonOk: String,
                  buttonSecond: String,
                  callback: Callback?,
                  cancelCallback: (() -> Unit)? = null,
                  gaText: String? = null,
                  blockBackPressed: Boolean = false): InfoGrantSdCardPermissionDialog? {
            // A null transaction gives null. Otherwise the new instance is always returned, even
            // when isShowing blocked it, and then it has no arguments and is never added.
            if (transaction == null) return null
            val retInfoDialog = InfoGrantSdCardPermissionDialog()
            try {
                if (!isShowing) {
                    val bundle = Bundle()
                    bundle.putString(KEY_TITLE, title )
                    bundle.putString(KEY_MESSAGE, message )
                    bundle.putString(KEY_BUTTON_OK, buttonOk )
                    bundle.putString(KEY_BUTTON_SECOND, buttonSecond )
                    bundle.putString(KEY_TEXT_GA, gaText )
                    bundle.putBoolean(KEY_BLOCK_BACK_PRESSED, blockBackPressed)
                    retInfoDialog.run {
                        this.callback = callback
                        this.cancelCallback = cancelCallback
                        arguments = bundle
                    }
                    // commit throws IllegalStateException once the host state is saved; the catch
                    // below only logs that.
                    transaction.add(retInfoDialog, tag)
                    transaction.commit()
                }
            } catch (err: Throwable) {
                Tools.logE(tag, "ERROR!!! show()", err)
            }
            return retInfoDialog
        }

        /**
         * show4 under the names SdCardPermissionManager passes: message is the header, text the
         * content, btnCalcel the second button and logTag the analytics text.
         */
        fun show(mFragmentTransaction: FragmentTransaction?, message: String, text: String, btnOk: String, btnCalcel: String, callback: Callback?, logTag: String? = null): InfoGrantSdCardPermissionDialog? =
            show4(mFragmentTransaction, message, text, btnOk, btnCalcel, callback, gaText = logTag)
    }
}
