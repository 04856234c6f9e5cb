/*
 * Shows one AppItem as a row: setting model loads the process icon, name, selection state and size
 * into the row's views. Setting it to null keeps whatever the views showed before.
 */
package code.data.adapters.acceleration.item

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.loadFromObject
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.view_acceleration_item.view.*
import vom.cleanfm.R

class AppItemView(context: Context, attrs: AttributeSet): BaseRelativeLayout(context, attrs)
    , IModelView<AppItem> {

    val TAG = AppItemView::class.java.simpleName

    override var model: AppItem? = null
        set(value) {
            field = value
            if (value != null) {
                try {
                    // The default app icon is used both while the icon loads and when loading
                    // fails. If building or starting the request throws, the catch sets the same
                    // icon directly.
                    val options = RequestOptions()
                            .dontTransform()
                            .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                            .error(ContextCompat.getDrawable(context, R.drawable.ic_app_default))
                            .priority(Priority.HIGH)
                    loadFromObject(context, value.process.icon, iconApp, options)
                } catch (e: Throwable) {
                    iconApp.setImageDrawable(Res.getAppContext().getDrawable(R.drawable.ic_app_default))
                }
                nameApp.text = value.process.appName
                selectedApp.isSelected = value.selected

                // Size is shown only when it is positive; zero or below hides the text and frees
                // its space with GONE.
                if (value.process.size > 0) {
                    sizeApp.visibility = View.VISIBLE
                    sizeApp.text = Res.formatSize(value.process.size, context)
                } else {
                    sizeApp.visibility = View.GONE
                }
            }
        }

    override var listener: IModelView.Listener? = null

    override fun onViewsReady() {
        if (isInEditMode) return
    }

}
