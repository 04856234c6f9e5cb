// Replaces the String extensions of com.simplemobiletools.commons.extensions (Simple-Commons library,
// not served by any registry): file name, parent folder, MIME type and media checks on a path.
package com.simplemobiletools.commons.extensions

import android.webkit.MimeTypeMap
import java.net.URLConnection

private val photoExtensions = setOf("jpg", "jpeg", "png", "webp", "bmp", "heic", "heif", "gif", "svg",
        "dng", "orf", "nef", "arw", "rw2", "cr2", "cr3")
private val videoExtensions = setOf("mp4", "mkv", "webm", "avi", "3gp", "mov", "m4v", "3gpp", "ts", "flv", "wmv", "mpg", "mpeg")
private val audioExtensions = setOf("mp3", "wav", "wma", "ogg", "m4a", "opus", "flac", "aac", "amr", "mid", "midi")

private val knownMimeTypes = mapOf(
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
        "webp" to "image/webp", "bmp" to "image/bmp", "svg" to "image/svg+xml", "heic" to "image/heic",
        "heif" to "image/heif", "mp4" to "video/mp4", "mkv" to "video/x-matroska", "webm" to "video/webm",
        "avi" to "video/x-msvideo", "3gp" to "video/3gpp", "3gpp" to "video/3gpp", "mov" to "video/quicktime",
        "m4v" to "video/x-m4v", "mpg" to "video/mpeg", "mpeg" to "video/mpeg", "wmv" to "video/x-ms-wmv",
        "mp3" to "audio/mpeg", "wav" to "audio/x-wav", "ogg" to "audio/ogg", "m4a" to "audio/mp4",
        "flac" to "audio/flac", "aac" to "audio/aac", "amr" to "audio/amr", "opus" to "audio/ogg",
        "wma" to "audio/x-ms-wma", "mid" to "audio/midi", "midi" to "audio/midi",
        "txt" to "text/plain", "html" to "text/html", "htm" to "text/html", "css" to "text/css",
        "js" to "application/javascript", "json" to "application/json", "xml" to "text/xml",
        "csv" to "text/csv", "pdf" to "application/pdf", "zip" to "application/zip",
        "rar" to "application/x-rar-compressed", "7z" to "application/x-7z-compressed",
        "apk" to "application/vnd.android.package-archive",
        "doc" to "application/msword", "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel", "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "ppt" to "application/vnd.ms-powerpoint", "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation")

/** The last path segment: "/a/b/c.txt" gives "c.txt". */
fun String.getFilenameFromPath() = substring(lastIndexOf("/") + 1)

/** The path without its last segment: "/a/b/c.txt" gives "/a/b". */
fun String.getParentPath() = removeSuffix("/${getFilenameFromPath()}")

private fun String.getFilenameExtension() = getFilenameFromPath().substringAfterLast(".", "").toLowerCase()

/** The MIME type for the path's extension, "" when it is not known. */
fun String.getMimeType(): String {
    val extension = getFilenameExtension()
    if (extension.isEmpty()) return ""
    return knownMimeTypes[extension]
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(getFilenameFromPath())
            ?: ""
}

/** Whether the path names a photo, video or audio file (by its extension). */
fun String.isMediaFile(): Boolean {
    val extension = getFilenameExtension()
    return extension in photoExtensions || extension in videoExtensions || extension in audioExtensions
}
