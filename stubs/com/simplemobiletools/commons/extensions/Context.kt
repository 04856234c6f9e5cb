// Replaces the Context extensions of com.simplemobiletools.commons.extensions (Simple-Commons library,
// not served by any registry): storage roots and their display names, SD-card access through the SAF
// tree URI kept in BaseConfig (DocumentFile), media store upkeep (delete, rescan), content URIs.
package com.simplemobiletools.commons.extensions

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.provider.DocumentFile
import com.simplemobiletools.commons.helpers.BaseConfig
import com.simplemobiletools.commons.models.FileDirItem
import java.io.File

val Context.baseConfig: BaseConfig
    get() = BaseConfig.newInstance(this)

val Context.sdCardPath: String
    get() = baseConfig.sdCardPath

val Context.internalStoragePath: String
    get() = baseConfig.internalStoragePath

/** Whether the path lies on the removable SD card. */
fun Context.isPathOnSD(path: String): Boolean {
    val sdPath = sdCardPath
    return sdPath.isNotEmpty() && (path == sdPath || path.startsWith("$sdPath/"))
}

/** SD-card paths can only be written through the storage access framework (Lollipop and later). */
fun Context.needsStupidWritePermissions(path: String) =
        isPathOnSD(path) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

/** Whether the path is the file system root or the root of the internal storage or SD card. */
fun Context.isAStorageRootFolder(path: String): Boolean {
    val trimmed = path.trimEnd('/')
    return trimmed.isEmpty() || trimmed == internalStoragePath.trimEnd('/') ||
            (sdCardPath.isNotEmpty() && trimmed == sdCardPath.trimEnd('/'))
}

/** The display name of a storage root: "Root", "Internal" or "SD card". */
fun Context.getHumanReadablePath(path: String): String = when (path.trimEnd('/')) {
    "" -> "Root"
    internalStoragePath.trimEnd('/') -> "Internal"
    else -> "SD card"
}

/** The path with its storage root replaced by that root's display name: "Internal/DCIM". */
fun Context.humanizePath(path: String): String {
    val trimmed = path.trimEnd('/')
    val internal = internalStoragePath.trimEnd('/')
    val sd = sdCardPath.trimEnd('/')
    val basePath = when {
        internal.isNotEmpty() && trimmed.startsWith(internal) -> internal
        sd.isNotEmpty() && trimmed.startsWith(sd) -> sd
        else -> "/"
    }
    return if (basePath == "/") {
        getHumanReadablePath(basePath) + trimmed
    } else {
        trimmed.replaceFirst(basePath, getHumanReadablePath(basePath))
    }
}

private fun Context.relativeSdPath(path: String) = path.removePrefix(sdCardPath).trim('/')

/**
 * The SD-card file or folder at path, found by walking the granted tree URI name by name; null when
 * the path is not on the card, no tree URI is granted or a segment does not exist.
 */
fun Context.getDocumentFile(path: String): DocumentFile? {
    val treeUri = baseConfig.treeUri
    if (!isPathOnSD(path) || treeUri.isEmpty()) {
        return null
    }
    return try {
        var document = DocumentFile.fromTreeUri(applicationContext, Uri.parse(treeUri))
        for (part in relativeSdPath(path).split("/").filter { it.isNotEmpty() }) {
            document = document?.findFile(part)
        }
        document
    } catch (e: Exception) {
        null
    }
}

/**
 * Like getDocumentFile, but when the walk finds nothing the document URI is built straight from the
 * tree's root document id and the relative path.
 */
fun Context.getSomeDocumentFile(path: String): DocumentFile? {
    getDocumentFile(path)?.let { return it }
    val treeUri = baseConfig.treeUri
    if (!isPathOnSD(path) || treeUri.isEmpty()) {
        return null
    }
    return try {
        val tree = Uri.parse(treeUri)
        val rootId = DocumentsContract.getTreeDocumentId(tree)
        val relative = relativeSdPath(path)
        val documentId = when {
            relative.isEmpty() -> rootId
            rootId.endsWith(":") || rootId.endsWith("/") -> rootId + relative
            else -> "$rootId/$relative"
        }
        DocumentFile.fromSingleUri(applicationContext, DocumentsContract.buildDocumentUriUsingTree(tree, documentId))
    } catch (e: Exception) {
        null
    }
}

/** The media store table a path belongs in, by its extension. */
fun Context.getFileUri(path: String): Uri {
    val mimeType = path.getMimeType()
    return when {
        mimeType.startsWith("image") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        mimeType.startsWith("video") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        mimeType.startsWith("audio") -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }
}

/** Removes the path's row from the media store; true when a row was removed. */
fun Context.deleteFromMediaStore(path: String): Boolean {
    return try {
        val where = "${MediaStore.MediaColumns.DATA} = ?"
        contentResolver.delete(getFileUri(path), where, arrayOf(path)) > 0
    } catch (e: Exception) {
        false
    }
}

/** Asks the media scanner to scan the paths; callback runs once every path is scanned. */
fun Context.rescanPaths(paths: ArrayList<String>, callback: (() -> Unit)? = null) {
    if (paths.isEmpty()) {
        callback?.invoke()
        return
    }
    var remaining = paths.size
    MediaScannerConnection.scanFile(applicationContext, paths.toTypedArray(), null) { _, _ ->
        synchronized(paths) {
            remaining--
            if (remaining == 0) {
                callback?.invoke()
            }
        }
    }
}

/** Scans the path and, for a folder, everything inside it. */
fun Context.scanPathRecursively(path: String) {
    val paths = ArrayList<String>()
    File(path).walkTopDown().forEach { paths.add(it.absolutePath) }
    rescanPaths(paths)
}

/**
 * Deletes an SD-card item through its DocumentFile (a folder only if allowDeleteFolder), drops it from
 * the media store, and reports the outcome to callback.
 */
fun Context.trySAFFileDelete(fileDirItem: FileDirItem, allowDeleteFolder: Boolean = false, callback: ((wasSuccess: Boolean) -> Unit)? = null) {
    var deleted = false
    val document = getDocumentFile(fileDirItem.path)
    if (document != null && (document.isFile || allowDeleteFolder)) {
        deleted = try {
            document.delete()
        } catch (e: Exception) {
            false
        }
    }
    if (deleted) {
        deleteFromMediaStore(fileDirItem.path)
    }
    callback?.invoke(deleted)
}
