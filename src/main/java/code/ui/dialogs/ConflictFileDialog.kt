/*
 * Asks the user how to settle a name clash for an existing file or folder and reports the choice
 * through the callback passed to newInstance. newInstance sets the name, the folder flag and the
 * callback directly on the fragment rather than in arguments, so they live only as long as this
 * instance. onViewCreated builds the header from them, and the OK button runs sendResult before
 * dismissing. The second button closes without calling the callback, so the callback only ever
 * receives positiveClick as true.
 */
package code.ui.dialogs

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView

import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

import vom.cleanfm.R

class ConflictFileDialog : DialogFragment() {

    /**
     * Only newInstance sets this, so it stays null on an instance the system rebuilds, which is
     * what onCreate checks.
     */
    private var resultCallback: ((resultCode: Int, positiveClick: Boolean) -> Unit)? = null
    private var isFolder = false
    val logTag: String = this::class.java.simpleName
    private var fileName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has no callback to answer: it closes.
        if (resultCallback == null) dismissAllowingStateLoss()
        // On a rebuilt instance fileName is still empty, so the tracked screen name is the label
        // followed by one space.
        trackScreen()
    }

    override fun onStart() {
        super.onStart()

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setStyle(STYLE_NO_FRAME, R.style.AppTheme)

        val widthDialog = resources.getDimension(R.dimen.width_dialog).toInt()
        dialog.window?.setLayout(widthDialog, WindowManager.LayoutParams.WRAP_CONTENT)
        // getIdentifier gives 0 when the platform has no such id; the ?. call then does nothing
        // when no view is found.
        val resourceIdTitleDivider = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        dialog.findViewById<View>(resourceIdTitleDivider)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_file_conflict, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The chosen template is filled with fileName through String.format, so it is expected to
        // hold one string placeholder.
        val headerTemplate = if (isFolder) Res.getString(R.string.text_folder_already_exists) else Res.getString(R.string.text_file_already_exists)
        val headerText =  String.format(headerTemplate, fileName)
        view.findViewById<TextView>(code.R.id.tvHeader)?.text = headerText
        // sendResult runs before dismiss so the radio group is read while the view still exists;
        // if view is null, the !! throws and the catch only logs it.
        view.findViewById<AppCompatButton>(code.R.id.btnOk).setOnClickListener {
            try {
                sendResult()
                dismiss()
            } catch (e: Throwable) {
                Tools.logCrash(logTag, "ERROR!!! btnOkClick()", e)
            }
        }
        view.findViewById<AppCompatButton>(code.R.id.btnSecond).setOnClickListener {
            try {
                dismiss()
            } catch (e: Throwable) {
                Tools.logCrash(logTag, "ERROR!!! btnSecondClick()", e)
            }
        }
    }

    // Maps the selected conflict option to a result code for the callback
    private fun sendResult() {
        val rg = view!!.findViewById<RadioGroup>(code.R.id.rg_conflict_dialog)
        val selectedRadioButtonId = rg.checkedRadioButtonId
        // Overwrite gives 3 and skip gives 1. Any other checked button gives 2, and so does no
        // selection, where checkedRadioButtonId is -1.
        val resultCode = when (selectedRadioButtonId) {
            code.R.id.rb_overwrite_conflict_dialog -> 3
            code.R.id.rb_skip_conflict_dialog -> 1
            else  -> 2
        }
        resultCallback?.invoke(resultCode, true)
    }

    private fun trackScreen() {
        Tools.trackEvent(activity?.application, activity as Activity?, Action.openScreen(), Bundle().apply {
            putString("screenName", Label.conflictFile() + " " + fileName)
            putString("category", Category.dialog())
            putString("label", Label.conflictFile())
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Builds the dialog with everything it needs; the caller still has to show it through a
         * fragment manager.
         */
        fun newInstance(fileOrDirName: String,
                        isFolder: Boolean,
                        callback: (resultCode: Int, positiveClick: Boolean) -> Unit): ConflictFileDialog {

            return ConflictFileDialog().apply {
                resultCallback = callback
                this.isFolder = isFolder
                fileName = fileOrDirName
            }
        }
    }
}
