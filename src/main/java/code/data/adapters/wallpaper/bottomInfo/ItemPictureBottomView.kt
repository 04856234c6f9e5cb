/*
 * Shows an Image's details: up to ten tags, author, image URL, license and install count, hiding
 * each optional row when its value is empty. onViewsReady fills tagViews with the ten tag slots,
 * and the model setter reads them through bindTags. So tags only show if onViewsReady ran before
 * the model was assigned. View lookups go through findViewCached, which keeps findViewById results
 * per id. Tag clicks are forwarded to the listener with the clicked ImageTag.
 */
package code.data.adapters.wallpaper.bottomInfo

import android.content.Context
import android.os.Build
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import code.R
import code.data.Image
import code.data.ImageTag
import code.ui.widget.BaseRelativeLayout
import code.utils.Res
import code.utils.interfaces.IModelView

import com.google.android.flexbox.FlexboxLayout

import java.util.HashMap

class ItemPictureBottomView(context: Context, attrs: AttributeSet) : BaseRelativeLayout(context, attrs), IModelView<Image> {

    override var model: Image? = null
        set(value) {
            field = value
            // Assigning null stores it but leaves the previous bindings on screen, since apply
            // runs only for a non-null model.
            model?.apply {
                bindTags(tagViews, tags)

                val author = author
                // Each optional row (author, URL, license) gets a formatted string when non-empty
                // and is set to GONE otherwise, so a rebound view doesn't keep the previous
                // model's row.
                if (!author.isEmpty()) {
                    (findViewCached(R.id.tvAuthor) as AppCompatTextView?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tvAuthor) as AppCompatTextView?)?.text =
                            context.getString(vom.cleanfm.R.string.text_wallpaper_info_author, author)
                } else {
                    (findViewCached(R.id.tvAuthor) as AppCompatTextView?)?.visibility = View.GONE
                }

                val url = img
                if (!url.isEmpty()) {
                    (findViewCached(R.id.tvUrl) as AppCompatTextView?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tvUrl) as AppCompatTextView?)?.text =
                            context.getString(vom.cleanfm.R.string.text_wallpaper_info_url, url)
                } else {
                    (findViewCached(R.id.tvUrl) as AppCompatTextView?)?.visibility = View.GONE
                }

                val license = licenseUrl
                if (!license.isEmpty()) {
                    (findViewCached(R.id.tvLicense) as AppCompatTextView?)?.visibility = View.VISIBLE
                    (findViewCached(R.id.tvLicense) as AppCompatTextView?)?.text =
                            context.getString(vom.cleanfm.R.string.text_wallpaper_info_license, license)
                } else {
                    (findViewCached(R.id.tvLicense) as AppCompatTextView?)?.visibility = View.GONE
                }

                (findViewCached(R.id.tvInstallCount) as AppCompatTextView?)?.text =
                        context.getString(vom.cleanfm.R.string.text_wallpaper_info_install_count, downloadCount)
            }
        }

    override var listener: IModelView.Listener? = null
    private val tag = ItemPictureBottomView::class.java.simpleName
    val TAG: String
        get() = tag

    /**
     * Created lazily on the first lookup; maps a view id to the last findViewById result,
     * including null.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Maps a slot index to a tag view; keys 0 to 9 match a tag's position in the model's tag list.
     */
    private val tagViews: MutableMap<Int, View?> = mutableMapOf()

    override fun onViewsReady() {
        // In the layout editor preview tagViews stays empty, so no tag is ever bound.
        if (isInEditMode) return

        tagViews[0] = findViewCached(R.id.tvTag1)
        tagViews[1] = findViewCached(R.id.tvTag2)
        tagViews[2] = findViewCached(R.id.tvTag3)
        tagViews[3] = findViewCached(R.id.tvTag4)
        tagViews[4] = findViewCached(R.id.tvTag5)
        tagViews[5] = findViewCached(R.id.tvTag6)
        tagViews[6] = findViewCached(R.id.tvTag7)
        tagViews[7] = findViewCached(R.id.tvTag8)
        tagViews[8] = findViewCached(R.id.tvTag9)
        tagViews[9] = findViewCached(R.id.tvTag10)
    }

    fun getSimilarWallpaperTextView(): View? {
        return findViewCached(R.id.similarWallpaperText)
    }

    private fun bindTags(views: Map<Int, View?>, list: List<ImageTag>?) {
        if (list.isNullOrEmpty()) {
            (findViewCached(R.id.flexTags) as FlexboxLayout?)?.visibility = View.GONE
            findViewCached(R.id.viewDividerTag)?.visibility = View.GONE
            (findViewCached(R.id.llTags) as LinearLayout?)?.visibility = View.GONE
        } else {
            (findViewCached(R.id.flexTags) as FlexboxLayout?)?.visibility = View.VISIBLE
            findViewCached(R.id.viewDividerTag)?.visibility = View.VISIBLE
            (findViewCached(R.id.llTags) as LinearLayout?)?.visibility = View.VISIBLE

            // All slots are hidden first, so a model with fewer tags than the previous one doesn't
            // leave old tags visible.
            views.values.forEach { it?.visibility = View.GONE }
            // Tags past the tenth find no slot and are dropped: with 12 tags, indexes 10 and 11
            // give views[i] == null and only ten show. A slot that isn't an AppCompatTextView is
            // skipped too.
            list.forEachIndexed { i, it ->
                (views[i] as? AppCompatTextView)?.apply {
                    // Stores the ImageTag on the view; the click handler reads it back from the
                    // clicked view's tag and passes it to the listener.
                    tag = it
                    text = it.name
                    setOnClickListener {
                        // The ripple drawable is attached to the clicked view only when it is
                        // clicked, not when it is bound.
                        applyRipple(this@ItemPictureBottomView.context, it)
                        // 7 is the listener event code for a tag click
                        listener?.onEvent(7, it.tag)
                    }
                    visibility = View.VISIBLE
                }
            }
        }
    }

    private fun applyRipple(context: Context, view: View?) {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        // View.setForeground exists only from API 23 (M); older devices get the same drawable as
        // their background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view?.foreground = Res.getResources().getDrawable(value.resourceId, context.theme)
        } else {
            view?.setBackgroundResource(value.resourceId)
        }
    }

    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }

        var v: View? = viewCache!![id]
        // A cached null is not trusted: the null check makes a missing id repeat findViewById on
        // every call.
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }

        return v
    }
}
