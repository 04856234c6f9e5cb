/*
 * Shows one banner from AdsData as a borderless dialog with an image, a title, a description, and
 * cancel and ok buttons, each hidden when its text is missing or empty. show() hands the data,
 * callback and cancel action to a new instance before it is shown, and onViewCreated binds them to
 * the views found in onCreateView. A click on the image or the ok button passes the data to the
 * Callback, and the cancel button runs the cancel action. Each of these then closes the dialog,
 * and opening it reports a tracking event.
 */
package code.ui.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import code.network.api.AdsData
import code.utils.consts.Action
import code.utils.consts.Category
import code.utils.consts.Label
import code.utils.tools.Tools
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import vom.cleanfm.R

class BannersDialog : DialogFragment() {

    companion object {

        val TAG: String = BannersDialog::class.java.simpleName

        /**
         * The fields are set before the transaction is committed, so onCreate finds them. A
         * failure is logged, and the instance is returned even if it was never shown.
         */
        fun show(adsData: AdsData, transaction: FragmentTransaction, callback: BannersDialog.Callback, cancelAction: (() -> Unit)? = null): BannersDialog {
            val dialog = BannersDialog()
            try {
                dialog.adsData = adsData
                dialog.callback = callback
                dialog.cancelAction = cancelAction
                dialog.show(transaction, TAG)
            } catch (ex: Throwable) {
                Tools.logCrash(TAG, "ERROR!!! show($adsData)", ex)
            }
            return dialog
        }
    }

    private val layoutId = R.layout.dialog_fragment_banner

    private var bannerImage: ImageView? = null
    private var titleView: TextView? = null
    private var cancelButton: Button? = null
    private var okButton: Button? = null
    private var descriptionView: TextView? = null

    /**
     * These are held only in memory and not in the fragment arguments, so they are lost when the
     * system recreates the dialog.
     */
    private var adsData: AdsData? = null
    private var callback: Callback? = null
    private var cancelAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system, the dialog has no banner to show: it closes.
        if (adsData == null) dismissAllowingStateLoss()
        trackOpenEvent()
    }

    private fun trackOpenEvent(){
        val application = activity?.application
        val activity = activity as Activity?
        val event = Action.getAction()

        // screenName and label both carry the same Label.getLabel() value.
        val param = Bundle()
        run {
            param.putString("screenName", Label.getLabel())
            param.putString("category", Category.getCategory())
            param.putString("label", Label.getLabel())
        }
        Tools.trackEvent(application, activity, event, param)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root layout's size attributes are dropped; the size is
        // set in onStart instead.
        val view = inflater.inflate(layoutId, null)

        bannerImage = view.findViewById(code.R.id.bannerImage)
        titleView = view.findViewById(code.R.id.bannersTitle)
        descriptionView = view.findViewById(code.R.id.bannersDescription)
        cancelButton = view.findViewById(code.R.id.bannerCancelBtn)
        okButton = view.findViewById(code.R.id.bannerOkBtn)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each bind step reads the views found in onCreateView and does nothing for a view that is
        // null.
        bindImage()
        bindTitle()
        bindDescription()
        bindCancelButton()
        bindOkButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindTitle() {
        val title = adsData?.title
        val view: TextView? = titleView
        if (view != null) {
            // A null or empty title hides the view with GONE, which also frees its space in the
            // layout.
            if (title != null && !title.isEmpty()) {
                view.visibility = View.VISIBLE
                view.text = title
            } else {
                view.visibility = View.GONE
            }
        }

    }

    private fun bindDescription() {
        val description = adsData?.description
        val view: TextView? = descriptionView
        if (view != null) {
            if (description != null && !description.isEmpty()) {
                view.visibility = View.VISIBLE
                view.text = description
            } else {
                view.visibility = View.GONE
            }
        }
    }

    private fun bindCancelButton() {
        val cancel = adsData?.cancel
        val view: Button? = cancelButton
        if (view != null) {
            // The cancel text also decides whether cancelling is offered at all, because without
            // it the button is gone.
            if (cancel != null && !cancel.isEmpty()) {
                view.visibility = View.VISIBLE
                view.text = cancel
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        try {
                            // The cancel action runs first. If it throws, dismiss is skipped and
                            // the error is only logged.
                            cancelAction?.invoke()
                            dismiss()
                        } catch (ex: Throwable) {
                            Tools.logCrash(TAG, "ERROR!!! cancelBtn()", ex)
                        }
                    }
                })
            } else {
                view.visibility = View.GONE
            }
        }
    }


    private fun bindOkButton() {
        val ok = adsData?.click
        val view: Button? = okButton
        if (view != null) {
            if (ok != null && !ok.isEmpty()) {
                view.visibility = View.VISIBLE
                view.text = ok
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        try {
                            val callbackOk = callback
                            // The dialog closes whether or not a callback was given, and the
                            // callback fires only when both it and the data are set.
                            if (callbackOk != null && adsData != null) {
                                // adsData is a mutable property and cannot be smart-cast, hence
                                // the non-null assertion after the check.
                                callbackOk.onClick(adsData!!)
                            }
                            dismiss()
                        } catch (ex: Throwable) {
                            Tools.logCrash(TAG, "ERROR!!! bannerBrn()", ex)
                        }
                    }
                })
            } else {
                view.visibility = View.GONE
            }
        }
    }

    private fun bindImage() {
        val context = this.context
        val url = adsData?.banner
        loadBannerImage(context, url, bannerImage)
        val view: ImageView? = bannerImage
        if (view != null) {
            // The image click does the same as the ok button and works even while that button is
            // hidden.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // This url is read only for the crash log message.
                    val url = adsData?.url
                    try {
                        val callbackOk = callback
                        if (callbackOk != null && adsData != null) {
                            callbackOk.onClick(adsData!!)
                        }
                        dismiss()
                    } catch (ex: Throwable) {
                        Tools.logCrash(TAG, "ERROR!!! onViewCreated($url)", ex)
                    }
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // A transparent window background leaves only the layout's own drawing visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // style 2: dialog without frame
        setStyle(2, R.style.AppTheme)
        // Width comes from a dimension resource and height wraps the content. This runs in
        // onStart, when the dialog window exists.
        val width = resources.getDimension(R.dimen.width_dialog).toInt()
        dialog?.window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)

        val dialog = this.dialog
        // The platform title divider is looked up by name; if it is not found, the lookup gives
        // null and nothing is recolored.
        val divider = dialog?.findViewById<View>(dialog.context.resources.getIdentifier("android:id/titleDivider", null, null))
        divider?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    private fun loadBannerImage(context: Context?, imageUrl: String?, imageView: ImageView?) {
        try {
            // The image loads only when the context, the url and the view are all present;
            // otherwise the view keeps what it already shows.
            if (context != null && imageUrl != null && imageView != null) {
                // centerInside scales the picture down to fit without cropping, and the
                // placeholder shows until it loads.
                val options = RequestOptions()
                        .centerInside()
                        .placeholder(R.drawable.ic_images)

                Glide.with(context)
                        .load(imageUrl)
                        .apply(options)
                        .into(imageView)
            }
        } catch (ex: Throwable) {
            Tools.logCrash(TAG, "ERROR!!! loadBannerImage($imageUrl)", ex)
        }
    }

    abstract class Callback {

        /**
         * A no-op default, so a caller overrides onClick only when it needs the click.
         */
        open fun onClick(data: AdsData) {}

    }
}
