// Replaces the property spellings of the String path helpers of com.simplemobiletools.commons.extensions
// (Simple-Commons library, not served by any registry). They live in their own file because their
// getters have the JVM names of the functions in String.kt.
package com.simplemobiletools.commons.extensions

/** Same as getFilenameFromPath(). */
val String.filenameFromPath: String
    get() = getFilenameFromPath()

/** Same as getParentPath(). */
val String.parentPath: String
    get() = getParentPath()

/** Same as getMimeType(). */
val String.mimeType: String
    get() = getMimeType()
