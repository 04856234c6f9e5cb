// Replaces com.simplemobiletools.commons.models.FileDirItem (Simple-Commons library, not served by
// any registry): a file or folder on the device, as the copy/move/delete code passes it around.
package com.simplemobiletools.commons.models

import android.content.Context
import com.simplemobiletools.commons.extensions.getParentPath
import java.io.File

open class FileDirItem(val path: String,
                       val name: String = "",
                       var isDirectory: Boolean = false,
                       var children: Int = 0,
                       var size: Long = 0L) {

    /** The folder that holds this item. */
    val parentPath: String
        get() = path.getParentPath()

    /** The file's length, or for a folder the total length of the files inside it. */
    fun getProperSize(context: Context, countHidden: Boolean): Long = sizeOf(File(path), countHidden)

    private fun sizeOf(file: File, countHidden: Boolean): Long {
        return if (file.isDirectory) {
            (file.listFiles() ?: arrayOf()).filter { countHidden || !it.isHidden }.map { sizeOf(it, countHidden) }.sum()
        } else {
            file.length()
        }
    }
}
