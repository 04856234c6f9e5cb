/*
 * Shows one image as a small round-cropped thumbnail first, then as the full picture, both loaded
 * with Glide. The init block inflates the layout and finds the thumbnail, photo and progress views
 * once. Assigning the model starts both loads. When the full picture arrives, the thumbnail is
 * cleared and hidden, and the progress bar is hidden whether the load succeeds or fails.
 */
package code.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import code.data.Image
import code.utils.interfaces.IModelView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import java.util.HashMap

import vom.cleanfm.R

class PhotoViewWrapper @JvmOverloads constructor(context: Context) : BaseRelativeLayout(context), IModelView<Image?>, IModelView.Listener {

    override var listener: IModelView.Listener? = null
    private var photoView: ImageView? = null
    private var thumbView: ImageView? = null
    private var progressBar: ProgressBar? = null

    override fun getLayoutToInflate(): Int {
        return layoutId
    }

    /**
     * Declared before the init block so it is already set when initViews reads it through
     * getLayoutToInflate, since property initializers and init blocks run in source order.
     */
    private val layoutId = R.layout.view_photo

    init {
        initViews()
    }

    private fun initViews() {
        val v = View.inflate(context, getLayoutToInflate(), this)
        // The three lookups use nullable casts, so if the layout lacks one of these views its
        // field stays null and the model setter skips that part.
        thumbView = v.findViewById(code.R.id.thumbView) as ImageView?
        photoView = v.findViewById(code.R.id.photoView) as ImageView?
        progressBar = v.findViewById(code.R.id.progress) as ProgressBar?
    }

    @Suppress("UNCHECKED_CAST")
    override fun onModelChanged(position: Int, model: Any) {

    }

    override fun onViewsReady() {
        if (isInEditMode) {
            return
        }

    }

    override var model : Image? = null
        @Suppress("DEPRECATION", "RedundantSetter")
        set(value) {
            // A null model is only stored; the views keep whatever they showed before.
            field = value
            if (value != null) {
                if (thumbView != null) {
                    // The thumbnail request caches the decoded resource on disk and runs at high
                    // priority, the same settings the full photo uses.
                    val requestOptions = RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .circleCrop()
                            .dontTransform()
                            .priority(Priority.HIGH)
                    Glide.with(this)
                            .asBitmap()
                            .load(value.imgThumb)
                            .apply(requestOptions)
                            .into(thumbView!!)
                }

                // Copied to a local val so the listener below can use it without a null check,
                // even if the field changes later.
                val photo = photoView
                if (photo != null) {
                    val listener = object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            progressBar?.visibility = View.GONE
                            // Returning false lets Glide carry on with its default handling; on
                            // failure only the spinner is hidden and the thumbnail stays in place.
                            return false
                        }
                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // Once the full photo is ready, the thumbnail's Glide request is
                            // cleared, its image dropped and its view hidden.
                            photo.visibility = View.VISIBLE
                            progressBar?.visibility = View.GONE
                            thumbView?.let {
                                Glide.with(this@PhotoViewWrapper).clear(it)
                                it.setImageResource(0)
                                it.visibility = View.GONE
                            }
                            return false
                        }
                    }
                    val options = RequestOptions()
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .priority(Priority.HIGH)
                    Glide.with(this)
                            .load(value.img)
                            .apply(options)
                            .listener(listener)
                            .into(photo)
                }
            }
        }

    fun getPhotoView(): ImageView? {
        return photoView
    }

    // <editor-fold desc="Caching views">
    private var viewCache44 : HashMap<Int, View?>? = null

    override fun findViewCached(id: Int): View? {
        if (viewCache44 == null) {
            viewCache44 = HashMap()
        }

        // HashMap returns null both for a missing id and for a stored null, so an id whose view is
        // not found is searched again on every call.
        var view = viewCache44!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache44!![id] = view
        }
        return view
    }
    // </editor-fold>

    companion object {
        val TAG = PhotoViewWrapper::class.java.simpleName
        fun getTagPrefix() = TAG
    }
}
