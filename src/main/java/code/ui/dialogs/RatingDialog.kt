/*
 * Shows a five-smiley rating dialog and reports the chosen rating to a callback. A companion flag
 * is set in onAttach and cleared in onDetach. show() adds and commits the fragment only while that
 * flag is false, yet it always returns the new instance. The callback comes from show() or,
 * failing that, from the host context when it implements Callback. Creating the fragment sends an
 * analytics event. Pressing OK with a smiley selected saves the rating, reports it and dismisses.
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
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import code.utils.Preferences
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools

import com.hsalf.smilerating.SmileRating

import vom.cleanfm.R

class RatingDialog : DialogFragment() {
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance. It holds whatever the latest
         * onAttach or onDetach call set.
         */
        private var attached: Boolean = false
        private var logTag = "RatingDialogFragment"
        private var layoutId = R.layout.dialog_fragment_rating

        fun getLogTag(): String {
            return RatingDialog.logTag
        }

        fun isAttached(): Boolean {
            return attached
        }

        /**
         * When a dialog is already attached, the returned instance is never added. Its callback
         * then never fires.
         */
        fun show(transaction: FragmentTransaction, callback: Callback): RatingDialog {
            val dialog = RatingDialog()
            dialog.callback = callback
            if (!RatingDialog.isAttached()) {
                transaction.add(dialog, RatingDialog.getLogTag())
                transaction.commit()
            }
            return dialog
        }
    }

    interface Callback {
        fun onRated(countOfActions: Int)
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        attached = true
        // A callback passed to show() takes priority. Otherwise the host is used only if it
        // implements Callback; if not, the field stays null.
        if (null == callback) {
            callback = context as? Callback
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackRatingView()
    }

    /**
     * Builds a bundle with screen name, category and label and passes it to Tools.trackEvent.
     * Label.getName() fills both screenName and label.
     */
    private fun trackRatingView() {
        val app = activity?.application
        var activity = activity as Activity?

        var action = Action.getName()
        var params = Bundle()
        params.putString("screenName", Label.getName())
        params.putString("category", Category.getName())
        params.putString("label", Label.getName())
        Tools.trackEvent(app, activity, action, params)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(layoutId, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // Indices 0 to 4 name the smileys from worst to best, using string resources.
        requireView().findViewById<SmileRating>(code.R.id.smileRating).setNameForSmile(0, getString(R.string.status_rating_terrible))
        requireView().findViewById<SmileRating>(code.R.id.smileRating).setNameForSmile(1, getString(R.string.status_rating_bad))
        requireView().findViewById<SmileRating>(code.R.id.smileRating).setNameForSmile(2, getString(R.string.status_rating_okay))
        requireView().findViewById<SmileRating>(code.R.id.smileRating).setNameForSmile(3, getString(R.string.status_rating_good))
        requireView().findViewById<SmileRating>(code.R.id.smileRating).setNameForSmile(4, getString(R.string.status_rating_great))
        requireView().findViewById<TextView>(code.R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no callback or no smiley view, OK just closes the dialog and saves nothing.
                if (null != callback && null != this@RatingDialog.view?.findViewById<SmileRating>(code.R.id.smileRating)) {
                    var rating: SmileRating = this@RatingDialog.view?.findViewById<SmileRating>(code.R.id.smileRating)!!
                    var userRating = rating.getRating()
                    // 0 means no smiley has been selected
                    if (0 == userRating) {
                        // Only a toast is shown and the dialog stays open, so the user can still
                        // pick a smiley.
                        Tools.showToast(getString(R.string.text_empty_rating), true)
                    } else {
                        // The rating is saved before the callback runs and the dialog closes.
                        Preferences.setApplicationRating(userRating)
                        callback!!.onRated(userRating)
                        dismiss()
                    }
                } else {
                    dismiss()
                }
            }
        })
    }

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    private fun requireView(): View = view!!

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = object : Dialog(activity!!, theme) {
            // Back calls dismiss() directly instead of cancel(), so pressing back closes the
            // dialog without reaching onCancel.
            override fun onBackPressed() {
                dismiss()
            }
        }
        // Window features must be requested before content is set, which is why this happens while
        // the dialog is created.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Same window setup as the loading dialog, but it uses width_dialog and has no try block.
        // A missing window therefore throws here.
        var dialog: Dialog = getDialog()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        val widthDialog = resources.getDimension(R.dimen.width_dialog).toInt()
        dialog.window!!.setLayout(widthDialog, WindowManager.LayoutParams.WRAP_CONTENT)
        val id = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        val decorView = dialog.findViewById<View>(id)
        if (null != decorView) {
            decorView.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the flag lets the next show() call add a new dialog.
        attached = false
    }

    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)

    }

    override fun onCancel(di: DialogInterface?) {
        super.onCancel(di)

    }
}
