/*
 * Shows a frameless message dialog with an optional header, a message, an OK button and an
 * optional second button. It reports button clicks to a Callback and cancellation to an optional
 * dismissAction. The companion's show packs the texts into the arguments bundle and commits the
 * fragment through the given transaction; onCreate reads them back into fields, onViewCreated
 * binds them to the views, and onStart sizes the window. A flag shared by all instances is set in
 * onAttach and cleared on clicks and in onDetach; show skips adding a new dialog while it is set.
 * Each creation also sends a tracking event named by gaText.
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
import android.view.LayoutInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.Window

import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

import kotlinx.android.synthetic.main.dialog_fragment_simple.*

import vom.cleanfm.R

class SimpleDialog: DialogFragment() {



/**
 * Held only in this field, not in the arguments, so an instance recreated by the system has no
 * callback; the same holds for dismissAction.
 */
private var  callback:Callback? = null
     private var blockBackPressed = false
     private var title = ""
     private var message = ""
     private var okText = ""
     private var secondText = ""
     private var gaText = ""

companion object{
     /**
      * Shared by all instances; while true, show builds an instance but neither adds nor commits
      * it.
      */
     private var attached = false

    private val TAG = SimpleDialog::class.java.simpleName
    fun getTag() = TAG


        private var layoutRes: Int = R.layout.dialog_fragment_simple

        /**
         * Keys under which show stores each argument and onCreate reads it back; both sides must
         * use the same names.
         */
        private var titleKey = "EXTRA_TITLE"
        private var messageKey = "EXTRA_MESSAGE"
        private var okKey = "EXTRA_BUTTON_OK"
        private var secondKey = "EXTRA_BUTTON_SECOND"
        private var gaTextKey = "EXTRA_TEXT_GA"
        private var blockBackPressedKey = "EXTRA_BLOCK_BACK_PRESSED"


        fun show(transaction: FragmentTransaction?, title: String, message: String, btnOk: String, btnSecond: String, callback: Callback?, dismissAction: (() -> Unit)? = null, gaText: String? = null, blockBackPressed: Boolean = false): SimpleDialog?{
            // With no transaction nothing is built and null is returned.
            if (transaction == null) return null
            val dialog = SimpleDialog().apply {
                try {
                if (!attached) {
                val bundle = Bundle()
                bundle.putString(titleKey, title)
                bundle.putString(messageKey, message)
                bundle.putString(okKey, btnOk)
                bundle.putString(secondKey, btnSecond)
                // gaText may be null; onCreate's getString with a default then yields "", so the
                // tracked label is empty and the screen name is just the prefix.
                bundle.putString(gaTextKey, gaText)
                bundle.putBoolean(blockBackPressedKey, blockBackPressed)
                this.callback = callback
                this.dismissAction = dismissAction
                arguments = bundle
                transaction.add(this, SimpleDialog.getTag())
                transaction.commit()}
                } catch (e: Throwable) {Tools.logE( TAG,"ERROR!!! show()", e)}
                    }
            // The instance is returned even when it was not added, or when adding failed and the
            // error was logged.
            return dialog
            }

        /**
         * The same as show(); label is passed on as gaText.
         */
        fun show5(transaction: FragmentTransaction?, title: String, message: String, btnOk: String, btnSecond: String, callback: Callback?, dismissAction: (() -> Unit)? = null, label: String? = null, blockBackPressed: Boolean = false): SimpleDialog? =
            show(transaction, title, message, btnOk, btnSecond, callback, dismissAction, label, blockBackPressed)



}

interface Callback{
    /**
     * Both methods have empty defaults, so a caller overrides only the clicks it needs.
     */
    open fun onOkClick() {}
    open fun onSecondClick(){}
}
    private var dismissAction: (() -> Unit)? = null

    override fun onAttach(context: Context?) {
        Tools.log(TAG,"onAttach()")
        super.onAttach(context)
        attached = true
    }



    override fun onStart() {
        super.onStart()
        // remove background from fragment
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
        val width = resources.getDimension(R.dimen.width_dialog).toInt()
        // Fixed width from the width_dialog dimension and wrap-content height, applied in onStart
        // after the dialog's content has been set.
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // remove underline under title
        val titleDividerId = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        val titleDivider = dialog.findViewById<View>(titleDividerId)
        if (titleDivider != null) {
            val transparent = resources.getColor(android.R.color.transparent)
            titleDivider.setBackgroundColor(transparent)
        }


    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! throws if the fragment is not attached. Back presses bypass the default
        // cancel path: the dialog closes unless blockBackPressed is set, and dismissAction is then
        // invoked if present.
        val dialog = object : Dialog(activity!!, theme) {
            override fun onBackPressed() {
                if(!blockBackPressed) dismiss()
                dismissAction?.invoke()
            }
        }
        // Must be requested before the dialog's content view is set, which DialogFragment does
        // after onCreateDialog returns.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each value falls back to "" or false when missing, so later code checks only for
        // emptiness, never for null.
        if (arguments != null) {
            title = arguments!!.getString(titleKey,"")
            message = arguments!!.getString(messageKey,"")
            okText = arguments!!.getString(okKey,"")
            secondText = arguments!!.getString(secondKey,"")
            gaText = arguments!!.getString(gaTextKey,"")
            blockBackPressed = arguments!!.getBoolean(blockBackPressedKey,false)
        }
        trackScreen(gaText)
    }

    private fun trackScreen(name: String?){
        val application = activity?.application
        val activity = activity as Activity?
        val action = Action.getAction()
        val bundle = Bundle()
        bundle.putString("screenName", "${Label.getScreenPrefix()}$name")
        bundle.putString("category", Category.getCategory())
        bundle.putString("label", name)
        Tools.trackEvent(application, activity, action, bundle)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root's layout params are not applied; the window size
        // comes from onStart.
        return inflater.inflate(layoutRes, null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvContent.text = message
        // An empty title leaves tvHeader with its layout visibility. The second button is shown
        // only for a non-empty secondText, and OK keeps its layout text when okText is empty.
        if (title.isNotEmpty() ) {
            tvHeader.text = title
            tvHeader.visibility = VISIBLE
        }
        if (okText.isNotEmpty() ) btnOk.text = okText
        if (secondText.isNotEmpty() ) {
            btnSecond.text = secondText
            btnSecond.visibility = VISIBLE
        }

        btnOk.setOnClickListener {
            try {
            // Cleared before the callback, so a dialog shown from inside onOkClick is not skipped
            // by show.
            attached = false
            callback?.onOkClick()
            dismiss()
            } catch (e: Throwable) {Tools.logCrash( TAG,"ERROR!!! btnOkClick()", e)}
        }
        btnSecond.setOnClickListener{
            try {
            attached = false
            if(secondText.isNotEmpty())callback?.onSecondClick()
            dismiss()
            } catch (e: Throwable) {Tools.logCrash( TAG,"ERROR!!! btnSecondClick()", e)}
        }
        // Touch-outside and system cancel are allowed only when a dismissAction was given;
        // onCancel then runs it.
        isCancelable = dismissAction != null
    }


    override fun onDestroyView() {
        Tools.log(TAG,"onDestroyView")
        super.onDestroyView()
    }


    override fun onDetach() {
        Tools.log(TAG,"onDetach()")
        super.onDetach()
        // Clearing the shared flag here also covers closes that do not go through either button.
        attached = false
    }


    override fun onDismiss(dialog: DialogInterface?) {
        Tools.log(TAG,"onDetach()")
        super.onDismiss(dialog)
    }


    override fun onCancel(dialog: DialogInterface?) {
        Tools.log(TAG,"onCancel()")
        super.onCancel(dialog)
        dismissAction?.invoke()
    }

}
