/*
 * Shows a list of Image models as full-size swipeable pages. instantiateItem builds a
 * PhotoViewWrapper tagged with its position and adds it to the container. bindPage then finds that
 * page again by its tag and sets its model. checkPreload asks the Callback for more images when
 * the page is near either end of images. Clicks and upward swipes on the photo go to the same
 * Callback. The page view itself is the key object, so destroyItem and isViewFromObject work on it
 * directly.
 */
package code.data.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import code.data.Image
import code.ui.widget.OnSwipeTouchListener
import code.ui.widget.PhotoViewWrapper
import code.utils.tools.Tools

class PhotosPagerAdapter(
        private var context: Context?,
        private var callback: Callback?,
        list: ArrayList<Image>
) : PagerAdapter() {

    private val tag: String = PhotosPagerAdapter::class.java.simpleName

    /**
     * The JVM getter is renamed so it does not clash with the explicit getImages() below.
     */
    @get:JvmName("imagesList") val images: ArrayList<Image>
    private val preloadDistance = 10

    init {
        // Copies the passed list, so later changes to the caller's list do not reach the adapter.
        this.images = arrayListOf()
        this.images.addAll(list)
    }

    fun getImages(): ArrayList<Image> = images

    interface Callback {
        fun isBusy(): Boolean
        fun onEdgeReached(toEnd: Boolean)
        fun onPhotoClicked()
        fun onSwipe()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any
            = createPage(container, position)

    override fun getCount() = images.size

    @SuppressLint("ClickableViewAccessibility")
    fun createPage(container: ViewGroup, position: Int): View {
        Tools.log(tag, "instantiateItem(position=$position)")
        val view = PhotoViewWrapper(context!!).apply {
            // This tag is what bindPage uses to find the page under its parent.
            tag = PhotoViewWrapper.getTagPrefix() + position.toString()
            getPhotoView()?.apply {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        callback!!.onPhotoClicked()
                    }
                })
            }
            getPhotoView()?.setOnTouchListener(object :
                    OnSwipeTouchListener(context) {
                override fun onSwipeUp() {
                    callback?.onSwipe()
                }
            })
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        bindPage(container, position)

        checkPreload(position)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        Tools.log(tag, "destroyItem(position=$position)")
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    fun bindPage(parent: View, position: Int): PhotosPagerAdapter {
        // Positions outside images are ignored, and a page not found under parent is left without
        // a model.
        if (position < 0 || position >= images.size) return this
        val view = parent.findViewWithTag<View>(PhotoViewWrapper.getTagPrefix() + position.toString())
        val viewWrapper = view as? PhotoViewWrapper
        val model = images[position]
        viewWrapper?.model = model
        return this
    }

    fun checkPreload(position: Int) {
        if (callback == null) return
        if (callback!!.isBusy()) return

        // With 30 images, position 22 gives 32 >= 30 and reports the end edge; position 5 gives -5
        // <= 0 and reports the start edge. Both can fire for one position in a short list, and
        // nothing fires while isBusy() is true.
        if (position + preloadDistance >= images.size) {
            callback?.onEdgeReached(true)
        }
        if (position - preloadDistance <= 0) {
            callback?.onEdgeReached(false)
        }
    }
}
