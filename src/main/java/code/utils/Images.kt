/*
 * Loads images into ImageViews through Glide and renders views into bitmaps. The load helpers each
 * build one Glide request from a context, a source and caller-supplied RequestOptions, and send it
 * into the given view. loadBitmapAsync passes a view to loadBitmapFromView through an RxJava chain
 * and returns the bitmap through a callback. setNoDoubleClickListener wraps a click listener with
 * a time gate.
 */
package code.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.ImageView

import code.utils.tools.Tools

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

fun loadFromString(context: Context, string: String?, view: ImageView, options : RequestOptions) {
    Glide.with(context).asBitmap().load(string).apply(options).into(view)
}

fun loadFromResId(context: Context, resId: Int?, view: ImageView, options : RequestOptions) {
    Glide.with(context).asBitmap().load(resId).apply(options).into(view)
}

fun loadFromObject(context: Context, obj: Any?, view: ImageView, options: RequestOptions) {
    Glide.with(context).load(obj).apply(options).into(view)
}

fun loadFromUri(context: Context, url: Uri, view: ImageView, options: RequestOptions, onLoad : RequestListener<Bitmap>?) {
    val glide =
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)

    // When onLoad is given, a second request carrying that listener is submitted as well as the
    // load into the view.
    onLoad?.let {
        glide.listener(onLoad).submit()
    }

    glide.into(view)
}

/**
 * Blocks the calling thread until Glide delivers a center-cropped bitmap sized 90×51; a failed
 * load reaches the caller as an exception thrown by get().
 */
fun loadBitmapSync(context: Context, path: String): Bitmap {
    val glideOptions = RequestOptions()
            .centerCrop()
            .override(90, 51)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .priority(Priority.HIGH)

    return Glide.with(context)
            .asBitmap()
            .load(path)
            .apply(glideOptions)
            .submit().get()
}

/**
 * The empty string only triggers one emission on the main thread. Any error reaches callBack as null
 * on the main thread.
 */
fun loadBitmapAsync(v: View, width: Int = 0, callBack: (bitmap: Bitmap?) -> Unit) {
    // Both subscribeOn and observeOn use the main thread, so the view is drawn there. A null
    // result from loadBitmapFromView is not a legal RxJava 2 value, so that case also ends in
    // callBack(null).
    CompositeDisposable().add(Observable.just("")
            .subscribeOn(AndroidSchedulers.mainThread())
            .map { loadBitmapFromView(v, width) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callBack(it) }, { callBack(null) }))
}

fun loadBitmapFromView(v: View, width: Int): Bitmap? {
    var b: Bitmap? = null
    try {
        Tools.log("Images", "width=" + v.width + "; height=" + v.layoutParams.height + "; top=" + v.top + "; bottom=" + v.bottom)
        // A nonzero width is used as the bitmap height: a view 300 px wide with width 500 gives a
        // 300×500 bitmap, and the view is laid out from top to top + 500.
        b = if (width == 0)
            Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        else
            Bitmap.createBitmap(v.width, width, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        if (width == 0)
            v.layout(v.left, v.top, v.right, v.bottom)
        else
            v.layout(v.left, v.top, v.right, v.top + width)
        v.draw(c)

    } catch (e: Throwable) {
        // Any failure, such as createBitmap rejecting a view whose size is zero, is logged and
        // gives null.
        Tools.logCrash("Images", "ERROR!!! loadBitmapFromView()", e)
        return null
    }
    return b
}

fun View.setNoDoubleClickListener(listener: View.OnClickListener, delay: Long = 1000) {
    var lastClickTime: Long = 0
    this.setOnClickListener {
        // lastClickTime belongs to this one call of the function. With the default delay of 1000,
        // a click passes only after more than 1000 ms have gone by. That time is counted from when
        // the previous accepted listener call returned.
        if (System.currentTimeMillis() > lastClickTime + delay) {
            listener.onClick(it)
            lastClickTime = System.currentTimeMillis()
        }
    }
}
