/*
 * A list row that shows one FileItemWrapper. Setting model picks a label, a container size, an
 * icon size and an optional fixed icon from the file's type code, and for some types it loads a
 * preview image through loadFromString or loadFromObject with Glide RequestOptions. Every branch
 * goes through bindItem, which sets the label and then calls setParentPreview and setIconSize,
 * with the alpha taken from getTransparency. onViewsReady attaches two click handlers that report
 * to listener, and setActivated keeps the selection marker in step with the activated state. Child
 * views are found through findViewCached, which remembers each findViewById result in viewCache3.
 */
package code.data.adapters.file

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import code.R
import code.ui.widget.BaseLinearLayout
import code.utils.Res
import code.utils.interfaces.IModelView
import code.utils.loadFromObject
import code.utils.loadFromString
import code.utils.tools.Tools

import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.common.util.IOUtils

import java.io.File
import java.io.InputStream
import java.util.HashMap

/**
 * Only a (Context, AttributeSet) constructor is declared, so instances come from layout inflation
 * rather than from code.
 */
class FileItemView : BaseLinearLayout, IModelView<FileItemWrapper> {

    val TAG: String = FileItemView::class.java.simpleName

    /**
     * Backing field for model; the getter returns it unchanged.
     */
    private var wrapper: FileItemWrapper? = null

    override var model: FileItemWrapper?
        get() = wrapper
        set(c) {
            // The wrapper is stored before the null check, so a null model clears the reference
            // but leaves the views showing the last bound item.
            wrapper = c
            if (c != null) {
                // selectedMode 0 hides the selection marker and 1 shows it; any other value leaves
                // its visibility as the previous bind set it.
                when (c.selectedMode) {
                    0 -> (findViewCached(R.id.selectedFile) as AppCompatImageView).visibility = View.GONE
                    1 -> {
                        (findViewCached(R.id.selectedFile) as AppCompatImageView).visibility = View.VISIBLE
                    }
                }

                (findViewCached(R.id.iconPlay) as? AppCompatImageView)?.visibility = View.GONE
                // The play icon was hidden just above, so only the type 0 branch turns it back on
                // and no other type keeps it from an earlier bind.
                when (c.file.type) {
                    0 -> {
                        (findViewCached(R.id.iconPlay) as? AppCompatImageView)?.visibility = View.VISIBLE
                        // A null icon resource makes setIconSize skip setting a drawable, so the
                        // picture comes only from the Glide load below.
                        this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection,  vom.cleanfm.R.dimen.size_icon_small, null, 0, c.file.path)
                        // dontTransform keeps the loaded image as is, the same drawable serves as
                        // placeholder and error image, and HIGH priority asks Glide to load it
                        // ahead of normal requests.
                        val options = RequestOptions()
                                .dontTransform()
                                .placeholder(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_video_def))
                                .error(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_video_def))
                                .priority(Priority.HIGH)
                        var o = c.file.preview
                        // an empty preview falls back to the file itself
                        if (o is String && o.isEmpty()) o = c.file.path

                        // The iconFile view is the load target, and the string is either the
                        // preview or, when that was empty, the file path.
                        loadFromString(context, o as String, findViewCached(R.id.iconFile) as AppCompatImageView, options)
                    }
                    1 -> {
                        this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,  null, 0, c.file.path)
                        val options = RequestOptions()
                                .dontTransform()
                                .placeholder(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_image_def))
                                .error(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_image_def))
                                .priority(Priority.HIGH)

                        val o = c.file.preview
                        // The preview is handled by its runtime type: a String (an empty one falls
                        // back to the path), an InputStream read fully into bytes first, or a
                        // ByteArray passed as is; any other type, null included, starts no load.
                        when (o) {
                            is String -> {
                                val path = if(o.isEmpty()) c.file.path else o
                                loadFromString(context, path, findViewCached(R.id.iconFile) as AppCompatImageView, options)
                            }
                            is InputStream -> loadFromObject(context, IOUtils.readInputStreamFully(o), findViewCached(R.id.iconFile) as AppCompatImageView, options)
                            is ByteArray -> loadFromObject(context, o, findViewCached(R.id.iconFile) as AppCompatImageView, options)
                        }
                    }
                    // Types 5, 3 and 19 only set a fixed drawable, and 3 and 19 use the same
                    // folder icon.
                    5 -> this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection,  vom.cleanfm.R.dimen.size_icon_small, vom.cleanfm.R.drawable.ic_music_file, 0, c.file.path)
                    3 -> this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection,  vom.cleanfm.R.dimen.size_icon_small, vom.cleanfm.R.drawable.ic_folder_def, 0, c.file.path)
                    19 -> this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection,  vom.cleanfm.R.dimen.size_icon_small, vom.cleanfm.R.drawable.ic_folder_def, 0, c.file.path)
                    2 -> {
                        // Only this branch passes countChildren, so only these rows get a count
                        // suffix; for example a name "Camera" with 12 children shows "Camera
                        // (12)". It also uses the big container and icon sizes.
                        this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_big_with_selection,  vom.cleanfm.R.dimen.size_icon_big, null, c.file.countChildren, c.file.path)
                        val options = RequestOptions()
                                .dontTransform()
                                .placeholder(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_image_def_big))
                                .error(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_image_def_big))
                                .priority(Priority.HIGH)
                        // The preview goes in as a String, with ic_image_def_big as placeholder
                        // and error image.
                        loadFromString(context, c.file.preview as String, findViewCached(R.id.iconFile) as AppCompatImageView, options)
                    }
                    4 -> {
                        this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small, null, 0, c.file.path)
                        val options = RequestOptions().dontTransform().placeholder(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_app_default)).error(ContextCompat.getDrawable(context, vom.cleanfm.R.drawable.ic_app_default)).priority(Priority.HIGH)
                        // The preview goes to loadFromObject without a type check, with
                        // ic_app_default as placeholder and error image.
                        loadFromObject(context, c.file.preview,  findViewCached(R.id.iconFile) as AppCompatImageView, options)
                    }
                    // Section entries (types 10, 7, 8, 9, 13, 16, 15, 11, 12 and 20) take their
                    // label from string resources rather than the file name and pass a null path,
                    // so getTransparency gives them full opacity 1F.
                    10 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_apps), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_apps, 0, null)
                    7 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_music), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_music, 0, null)
                    8 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_video), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_videos, 0, null)
                    9 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_images), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_images, 0, null)
                    13 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_cloud), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_cloud, 0, null)
                    16 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_cloud), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_cloud, 0, null)
                    15 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_section_file_pc), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_files_pc, 0, null)
                    11 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_internal_memory), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_folder_internal_memory, 0, null)
                    12 -> this.bindItem(Res.getString(vom.cleanfm.R.string.text_flash_memory), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_folder_sdcard, 0, null)
                    14 -> {
                        // The icon is chosen by comparing the file name with the one_drive_name
                        // and drop_box_name strings; any other name gets ic_file_def.
                        if (c.file.name == Res.getString(vom.cleanfm.R.string.one_drive_name)) {
                            this.bindItem(c.file.name,  vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,vom.cleanfm.R.drawable.ic_one_drive_folder, 0, c.file.path)
                        } else if (c.file.name == Res.getString(vom.cleanfm.R.string.drop_box_name)) {
                            this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,vom.cleanfm.R.drawable.ic_drop_box_folder, 0, c.file.path)
                        } else {
                            this.bindItem(c.file.name,  vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,vom.cleanfm.R.drawable.ic_file_def, 0, c.file.path)
                        }
                    }
                    20 -> {
                        this.bindItem(Res.getString(vom.cleanfm.R.string.text_main_saved_wallpapers), vom.cleanfm.R.dimen.size_icon_manager_section_item_with_selection, vom.cleanfm.R.dimen.size_icon_manager_section_item, vom.cleanfm.R.drawable.ic_folder_wallpaper, 0, null)
                    }
                    // Same name test as type 14, but with a different drawable for each provider.
                    17 -> {
                        if (c.file.name == Res.getString(vom.cleanfm.R.string.one_drive_name)) {
                            this.bindItem(c.file.name,  vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,vom.cleanfm.R.drawable.ic_onedrive, 0, c.file.path)
                        } else if (c.file.name == Res.getString(vom.cleanfm.R.string.drop_box_name)) {
                            this.bindItem(c.file.name, vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,vom.cleanfm.R.drawable.ic_dropbox_icon, 0, c.file.path)
                        } else {
                            this.bindItem(c.file.name,  vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small,vom.cleanfm.R.drawable.ic_file_def, 0, c.file.path)
                        }
                    }
                    else -> this.bindItem(c.file.name,  vom.cleanfm.R.dimen.size_icon_small_with_selection, vom.cleanfm.R.dimen.size_icon_small, vom.cleanfm.R.drawable.ic_file_def, 0, c.file.path )
                }
            }
        }

    /**
     * Receives onAction calls from both click handlers; while it is null, clicks change only the
     * local selection state.
     */
    override var listener: IModelView.Listener? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onViewsReady() {
        // In the layout editor no listeners are attached.
        if (isInEditMode) return
        (findViewCached(R.id.selectedFile) as AppCompatImageView).setOnClickListener { v ->
            val w = model
            if (w != null) {
                // A tap on the marker reports action 5 first; the local toggle below runs only
                // when selectedSide is 0, otherwise selection is left unchanged here.
                listener?.onAction(5, w)
                if (w.selectedSide == 0) {
                    val stateSelected = (findViewCached(R.id.selectedFile) as? AppCompatImageView)?.isSelected ?: false
                    (findViewCached(R.id.selectedFile) as? AppCompatImageView)?.isSelected = !stateSelected
                    // super.setActivated skips this class's override because the marker's selected
                    // flag has just been flipped, which leaves activated equal to the new flag.
                    super.setActivated(!stateSelected)
                }
            }
        }

        // A tap on the row sends the file type as the action code, so a type 3 item sends
        // onAction(3, w).
        setOnClickListener { _ ->
            val w = model
            if (w != null) listener?.onAction(w.file.type, w)
        }
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // Activating forces the marker visible even when selectedMode 0 hid it, while deactivating
        // only clears its selected flag and leaves it visible.
        if (activated) {
            if ((findViewCached(R.id.selectedFile) as AppCompatImageView).visibility == View.GONE) (findViewCached(R.id.selectedFile) as AppCompatImageView).visibility = View.VISIBLE
            (findViewCached(R.id.selectedFile) as? AppCompatImageView)?.isSelected = true
        } else {
            (findViewCached(R.id.selectedFile) as? AppCompatImageView)?.isSelected = false
        }
    }

    /**
     * Makes rlIconFile square at the given pixel size. The cast needs its layout params to be
     * LinearLayout.LayoutParams; assigning them back asks the view to lay out again with the new
     * size.
     */
    private fun setParentPreview(dimenParent: Int) {

        val params = (findViewCached(R.id.rlIconFile) as? RelativeLayout)?.layoutParams as? LinearLayout.LayoutParams

        params?.height = dimenParent
        params?.width = dimenParent

        (findViewCached(R.id.rlIconFile) as? RelativeLayout)?.layoutParams = params
    }

    /**
     * Makes iconFile square, which needs RelativeLayout.LayoutParams. The drawable and alpha
     * change only when iconResource is non-null, so rows whose image comes from Glide keep the
     * alpha left by an earlier bind.
     */
    private fun setIconSize(iconResource: Int?, dimenPreview: Int, transparent: Float) {
        val paramsPreview = (findViewCached(R.id.iconFile) as? AppCompatImageView)?.layoutParams as? RelativeLayout.LayoutParams
        paramsPreview?.height = dimenPreview
        paramsPreview?.width = dimenPreview
        (findViewCached(R.id.iconFile) as? AppCompatImageView)?.layoutParams = paramsPreview
        (findViewCached(R.id.iconFile) as? AppCompatImageView)?.invalidate()
        iconResource?.let {
            (findViewCached(R.id.iconFile) as? AppCompatImageView)?.setImageDrawable(ContextCompat.getDrawable(context, it))
            (findViewCached(R.id.iconFile) as? AppCompatImageView)?.alpha = transparent
        }
    }

    private fun bindItem(name: String, dimenParent: Int, dimenPreview: Int, iconResource: Int?, countChildren: Int, path: String?) {
        // A positive count is appended in parentheses, so ("Music", 3) becomes "Music (3)", while
        // 0 or a negative count leaves the name alone.
        val namePrefix = if (countChildren > 0) "$name ($countChildren)" else name
        (findViewCached(R.id.nameFile) as? AppCompatTextView)?.text = namePrefix

        // getDimension returns pixels as a float and toInt truncates them, so 40.5 becomes 40.
        setParentPreview(Res.resources.getDimension(dimenParent).toInt())
        getTransparency(path)
        setIconSize(iconResource, Res.resources.getDimension(dimenPreview).toInt(), getTransparency(path))
    }

    private fun getTransparency(path: String?): Float {
        path?.let {
            try {
                val file = File(path)
                // A writable, visible file is fully opaque and anything else is drawn at half
                // alpha; a path that does not exist cannot be written, so it also gets 0.5F.
                return if (file.canWrite() && !file.isHidden) 1F else 0.5F
            } catch (e: Throwable) {
                // An exception such as a SecurityException from the file checks is logged and the
                // row is treated as opaque.
                Tools.logE(TAG, "error getTransparent", e)
                return 1F
            }
        }
        // A null path, as passed for section entries, means full opacity.
        return 1F
    }

    /**
     * Maps a view id to its lookup result, which may be null.
     */
    private val viewCache3 = HashMap<Int, View?>()

    override fun findViewCached(id: Int): View? {
        var view = viewCache3[id]
        // A cached null looks the same as a missing entry, so ids not found in the layout are
        // searched again on every call.
        if (view == null) {
            view = findViewById(id)
            viewCache3[id] = view
        }
        return view

    }
}
