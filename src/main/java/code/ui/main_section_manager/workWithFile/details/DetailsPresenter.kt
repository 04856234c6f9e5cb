/*
 * Computes the values shown on a file's details screen and hands each back through a callback,
 * invoked within the call itself. Values already stored on the FileItem (size, last-change date,
 * width and height) are preferred. The file at the item's path is read only when a stored value is
 * zero. A null item or an unreadable file gives a neutral result: the generic file type, size 0,
 * an empty date string or a null resolution.
 */
package code.ui.main_section_manager.workWithFile.details

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.text.format.DateFormat
import code.data.FileItem
import code.ui.base.BasePresenter
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.Tools
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import vom.cleanfm.R

class DetailsPresenter : BasePresenter<DetailsContract.View>(), DetailsContract.Presenter {

    override fun getLogTag(): String = tag
    private val tag: String = DetailsPresenter::class.java.simpleName

    // type codes: 3 folder, 1 image, 0 video, 5 audio
    override fun loadDetails(fileItem: FileItem?, callBack: (String) -> Unit) {
        // A null item or any unlisted type code falls through to the generic file label.
        when (fileItem?.type) {
            3 -> callBack(Res.getString(R.string.text_detail_type_folder))
            1 -> callBack(Res.getString(R.string.text_detail_type_image))
            0 -> callBack(Res.getString(R.string.text_detail_type_video))
            5 -> callBack(Res.getString(R.string.text_detail_type_audio))
            else -> callBack(Res.getString(R.string.text_detail_type_file))
        }
    }

    override fun loadSize(fileItem: FileItem?, callBack: (Long) -> Unit) {
        fileItem?.let {
            // A stored size of 0 counts as unknown and is recomputed from disk, so a truly empty
            // file also goes through getFileSize and still yields 0.
            val size = if (it.fileSize != 0L) it.fileSize else getFileSize(it)
            callBack.invoke(size)
        } ?: run {
            callBack.invoke(0)
        }
    }

    override fun loadDetailsWithContext(fileItem: FileItem?, context: Context?, callBack: (String) -> Unit) {
        fileItem?.let {
            val file = File(fileItem.path)
            // The stored timestamp wins, then the file's modification time, and 0L marks that no
            // date is available. The stored value stays a Long, which SimpleDateFormat.format
            // treats as milliseconds since the epoch, while the disk value is wrapped in a Date.
            val any: Any = when {
                it.dateLastChange != 0L -> it.dateLastChange
                file.exists() -> Date(file.lastModified())
                else -> 0L
            }
            if (any is Long && any == 0L) {
                callBack("")
                return@let
            }
            // getBestDateTimePattern rearranges the fields and separators of this skeleton to suit
            // the default locale, so the displayed layout can differ from the skeleton text.
            val lastChange = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy.MM.dd 'at' HH:mm:ss zzz")
            val sdf = SimpleDateFormat(lastChange, Locale.getDefault())
            callBack(sdf.format(any))
        } ?: run {
            callBack("")
        }
    }

    /**
     * Reports a resolution such as "1920x1080" for videos and images. It reports null when the
     * item is missing, has another type or a zero dimension, or when anything throws.
     */
    override fun loadPath(fileItem: FileItem?, callBack: (String?) -> Unit) {
        try {
            fileItem?.let {
                when (it.type) {
                    // video
                    0 -> {
                        // Stored dimensions are used only when both are nonzero; for example,
                        // width 1920 with height 0 triggers a read from the file.
                        val videoResolution: Pair<Int, Int> = if (it.width != 0 && it.height != 0) {
                            Pair(it.width, it.height)
                        } else {
                            getVideoResolution(it)
                        }
                        // A (0, 0) pair from the file readers signals failure and becomes null.
                        if (videoResolution.first != 0 && videoResolution.second != 0) {
                            callBack("${videoResolution.first}x${videoResolution.second}")
                        } else {
                            callBack(null)
                        }
                    }
                    // image
                    1 -> {
                        val imageResolution = if (it.width != 0 && it.height != 0) {
                            Pair(it.width, it.height)
                        } else {
                            getImageResolution(it)
                        }
                        if (imageResolution.first != 0 && imageResolution.second != 0) {
                            callBack("${imageResolution.first}x${imageResolution.second}")
                        } else {
                            callBack(null)
                        }
                    }
                    else -> {
                        callBack(null)
                    }
                }
            } ?: run {
                callBack(null)
            }
        } catch (e: Throwable) {
            // Errors are logged and reported to the view as no resolution.
            Tools.logE(getLogTag(), "error getResolutionStr", e)
            callBack(null)
        }
    }

    private fun getImageResolution(fileItem: FileItem): Pair<Int, Int> {
        try {
            if (File(fileItem.path).exists()) {
                val options = BitmapFactory.Options()
                // Only the header is decoded, so outWidth and outHeight are filled without
                // allocating pixels. They are -1 when decoding fails, which coerceAtLeast turns
                // into 0 so loadPath reports null.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(fileItem.path, options)
                return Pair(options.outWidth.coerceAtLeast(0), options.outHeight.coerceAtLeast(0))
            }
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error getImageResolution", e)
        }
        return Pair(0, 0)
    }

    private fun getVideoResolution(fileItem: FileItem): Pair<Int, Int> {
        try {
            if (File(fileItem.path).exists()) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(fileItem.path)
                    // extractMetadata returns null when the key is absent, and parseInt then
                    // throws; the outer catch turns that into (0, 0).
                    val height = Integer.parseInt(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                    val width = Integer.parseInt(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                    return Pair(width, height)
                } finally {
                    // Releasing in finally frees the retriever both after the early return and
                    // when parsing throws.
                    retriever.release()
                }
            }
        } catch (e: Throwable) {
            Tools.logE(getLogTag(), "error getImageResolution", e)
        }
        return Pair(0, 0)
    }

    private fun getFileSize(fileItem: FileItem): Long {
        val file = File(fileItem.path)
        return when {
            // A missing file gives 0 instead of an error, so calculateFileSize is only handed
            // files that exist.
            file.exists() -> FileTools.calculateFileSize(file)
            else -> 0
        }
    }
}
