// Replaces com.simplemobiletools.commons.helpers.BaseConfig (Simple-Commons library, not served by any
// registry): the storage settings the file manager keeps (SD card / USB tree URIs, storage roots,
// keep-last-modified), stored in the SharedPreferences file "Prefs".
package com.simplemobiletools.commons.helpers

import android.content.Context
import android.os.Environment
import java.io.File

class BaseConfig(val context: Context) {
    private val prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    companion object {
        private const val TREE_URI = "tree_uri_2"
        private const val OTG_TREE_URI = "otg_tree_uri_2"
        private const val SD_CARD_PATH = "sd_card_path_2"
        private const val INTERNAL_STORAGE_PATH = "internal_storage_path"
        private const val KEEP_LAST_MODIFIED = "keep_last_modified"

        fun newInstance(context: Context) = BaseConfig(context)
    }

    /** The SAF tree URI granted for the SD card root, "" when none is granted. */
    var treeUri: String
        get() = prefs.getString(TREE_URI, "") ?: ""
        set(uri) = prefs.edit().putString(TREE_URI, uri).apply()

    /** The SAF tree URI granted for a USB (OTG) drive, "" when none is granted. */
    var otgTreeUri: String
        get() = prefs.getString(OTG_TREE_URI, "") ?: ""
        set(uri) = prefs.edit().putString(OTG_TREE_URI, uri).apply()

    /** The same setting as otgTreeUri, under the spelling some callers use. */
    var OTGTreeUri: String
        get() = otgTreeUri
        set(uri) {
            otgTreeUri = uri
        }

    /** The SD card root ("" without a card): the stored value, else the one found on the device. */
    var sdCardPath: String
        get() = prefs.getString(SD_CARD_PATH, null) ?: findSdCardPath()
        set(path) = prefs.edit().putString(SD_CARD_PATH, path).apply()

    /** The primary shared storage root, without a trailing slash. */
    var internalStoragePath: String
        get() = prefs.getString(INTERNAL_STORAGE_PATH, null) ?: findInternalStoragePath()
        set(path) = prefs.edit().putString(INTERNAL_STORAGE_PATH, path).apply()

    /** Whether copied and moved files keep their original modification time. */
    var keepLastModified: Boolean
        get() = prefs.getBoolean(KEEP_LAST_MODIFIED, true)
        set(keep) = prefs.edit().putBoolean(KEEP_LAST_MODIFIED, keep).apply()

    private fun findInternalStoragePath(): String =
            Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')

    /**
     * The app's external files dirs are "<storage root>/Android/data/<package>/files"; the root of a
     * removable one, other than the primary storage, is the card.
     */
    private fun findSdCardPath(): String {
        val internal = findInternalStoragePath()
        val roots = try {
            context.getExternalFilesDirs(null).filterNotNull().filter { isRemovable(it) }.map { dir ->
                val path = dir.absolutePath
                val index = path.indexOf("/Android/data/")
                (if (index > 0) path.substring(0, index) else path).trimEnd('/')
            }
        } catch (e: Exception) {
            emptyList<String>()
        }
        return roots.firstOrNull { it.isNotEmpty() && it != internal && File(it).exists() } ?: ""
    }

    private fun isRemovable(dir: File): Boolean = try {
        Environment.isExternalStorageRemovable(dir)
    } catch (e: Exception) {
        false
    }
}
