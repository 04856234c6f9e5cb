/*
 * Answers MediaStore queries in tests by walking the test's external storage on each query, with
 * no index kept. A file falls in the queried table when the MIME type of its extension starts with
 * that table's kind. The images table can be narrowed to one parent folder name. Rows come out
 * newest modified first, with only the requested columns filled. install registers it under the
 * "media" authority, and writes are not kept.
 */
package code.ui.main_section_manager

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import org.robolectric.Robolectric

/**
 * The device's MediaStore ("media" authority) over the test's storage: the audio, video and images
 * tables hold a row for each such file there, newest first; images answer the bucket (folder name)
 * selection.
 */
class DeviceMediaStore : ContentProvider() {

    /**
     * Must run before the code under test queries the "media" authority, or its queries don't
     * reach this provider.
     */
    companion object {
        fun install() {
            Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }

    override fun onCreate() = true

    /**
     * The kind is the second path segment with one trailing "s" dropped: "audio" and "video" stay
     * as they are, and "images" becomes "image", so a .jpg of type image/jpeg matches. Any other
     * selection text and sortOrder are not read.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // content://media/external/<audio|video|images>/media
        val kind = uri.pathSegments[1].removeSuffix("s")
        // Only a selection that begins with the bucket column is honoured, and then only its first
        // argument, which is compared with the parent folder name ignoring case.
        val bucket = if (selection?.startsWith(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME) == true) args?.get(0) else null
        val columns = projection ?: arrayOf(MediaStore.MediaColumns.DATA)
        val cursor = MatrixCursor(columns)
        ManagerTestSupport.storage.walkTopDown()
                .filter { it.isFile && mime(it.name).startsWith("$kind/") }
                .filter { bucket == null || it.parentFile!!.name.equals(bucket, ignoreCase = true) }
                .sortedByDescending { it.lastModified() }
                .forEach { file ->
                    cursor.addRow(columns.map { column ->
                        when (column) {
                            MediaStore.MediaColumns.DATA -> file.path
                            // Derived from the path, so the same file keeps the same id across
                            // queries.
                            MediaStore.MediaColumns._ID -> file.path.hashCode().toLong()
                            MediaStore.MediaColumns.SIZE -> file.length()
                            // MediaStore dates are in seconds, e.g. 12 345 ms gives 12.
                            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED -> file.lastModified() / 1000
                            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME -> file.parentFile!!.name
                            else -> null
                        }
                    })
                }
        return cursor
    }

    /**
     * A name with no dot, or an extension the map doesn't know, gives "", which starts with no
     * kind and so is left out of every table.
     */
    private fun mime(name: String): String =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase()) ?: ""

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
