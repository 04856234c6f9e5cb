/*
 * Asks the user for a name in an edit field and reports the result to a
 * CreateFolderDialogListener. Callers set the listener, the header and hint string resources, and
 * the current folder path through setters before showing; none of these are kept in arguments. The
 * field's contents are copied into text on every change. OK succeeds only when
 * FileTools.validateFileName accepts that text for the folder, and the listener reads the text
 * back through getText. Creation also sends a tracking event.
 */
package code.ui.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import code.utils.Res
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.FileTools
import code.utils.tools.Tools

import kotlinx.android.synthetic.main.dialog_fragment_text_edit.*

import vom.cleanfm.R

class TextEditDialog: DialogFragment() {


    /**
     * Both methods receive the dialog itself, so the listener can read getText.
     */
    interface CreateFolderDialogListener {
        fun onConfirm(dialog: TextEditDialog)
        fun onCancel(dialog: TextEditDialog)
    }

    private var listener: CreateFolderDialogListener? = null

    fun setListener(listener: CreateFolderDialogListener) {
        this.listener = listener
    }
    private var header = ""
    private var hint = ""
    private var initialText = ""
    /**
     * Last contents of editView, updated by the TextWatcher; it stays "" until the user types.
     */
    private var text = ""

    /**
     * Resolved to a string through Res as soon as the setter is called, not when the view is
     * bound.
     */
    fun setHeaderRes(id:Int) {
        header = Res.getString(id)
    }

    fun setHintRes(id: Int){
        hint = Res.getString(id)
    }

    fun getText() = text

    /**
     * Passed with text to FileTools.validateFileName; it stays "" unless set before OK is pressed.
     */
    private var currentFolderPath = ""

    fun setCurrentFolderPath(currentFolderPath: String){
        this.currentFolderPath = currentFolderPath
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has no listener to answer: it closes.
        if (listener == null) dismissAllowingStateLoss()
        trackScreen()
    }

    override fun onStart() {
        super.onStart()
        // remove background from fragment
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme)
        val width = resources.getDimension(R.dimen.width_dialog).toInt()
        // Same sizing as the message dialog: width from width_dialog, height wraps the content.
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // remove underline under title
        val titleDividerId = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        val titleDivider = dialog.findViewById<View>(titleDividerId)
        if (titleDivider != null) {
            val transparent = resources.getColor(android.R.color.transparent)
            titleDivider.setBackgroundColor(transparent)
        }
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_text_edit, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty header or hint leaves the layout's own value in place.
        if (header.isNotEmpty() ) tvHeader.text = header
        if (hint.isNotEmpty() ) editView.hint = hint
        if (initialText.isNotEmpty() ) editView.setText(initialText)
        btnOk.setOnClickListener {
          // When validation fails, the dialog stays open and the listener is not called.
          if(FileTools.validateFileName(text,currentFolderPath)){
              // The keyboard is hidden before dismiss, while the dialog window and its focused
              // view still exist.
              hideSoftInput()
              listener?.onConfirm(this)
              dismiss()
          }
        }
        btnSecond.setOnClickListener{
            // Cancel skips validation and notifies the listener before closing.
            listener?.onCancel(this)
            hideSoftInput()
            dismiss()
        }
        editView?.addTextChangedListener(object :TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is stored as "", so getText never returns null.
                text = editable?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }


    private fun hideSoftInput() {
        val inputMethodManager = editView?.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (inputMethodManager is InputMethodManager) {
            // Uses the token of whichever view in the dialog window has focus; with no focused
            // view, the token is null.
            inputMethodManager.hideSoftInputFromWindow(dialog.window?.currentFocus?.windowToken, 0)
        }
    }

    private fun trackScreen(){
        val application = activity?.application
        val activity = activity as Activity?
        val action = Action.getAction()
        val bundle = Bundle()
        // The same screen name from Label serves as both the screen name and the label.
        bundle.putString("screenName", Label.getScreenName())
        bundle.putString("category", Category.getCategory())
        bundle.putString("label", Label.getScreenName())
        Tools.trackEvent(application, activity, action, bundle)
    }

}
