// Replaces the java.io.File extensions of com.simplemobiletools.commons.extensions (Simple-Commons
// library, not served by any registry).
package com.simplemobiletools.commons.extensions

import android.content.Context
import com.simplemobiletools.commons.models.FileDirItem
import java.io.File

/** The number of entries directly inside this folder (0 for a file), hidden ones only if asked. */
fun File.getDirectChildrenCount(countHiddenItems: Boolean): Int =
        (listFiles() ?: arrayOf()).count { countHiddenItems || !it.isHidden }

fun File.toFileDirItem(context: Context) =
        FileDirItem(absolutePath, name, isDirectory, getDirectChildrenCount(false), length())
