// Replaces com.simplemobiletools.commons.helpers (Simple-Commons library, not served by any registry):
// the copy/move conflict answers and their lookup, as the file manager calls them.
package com.simplemobiletools.commons.helpers

// The values are the result codes that code.ui.dialogs.ConflictFileDialog sends:
// skip = 1, overwrite = 3, the remaining choice (keep both) = 2.
const val CONFLICT_SKIP = 1
const val CONFLICT_KEEP_BOTH = 2
const val CONFLICT_OVERWRITE = 3

/**
 * One answer stored under the empty key applies to every path; otherwise the answer is looked up by
 * the full destination path. A path nobody answered for is skipped.
 */
fun getConflictResolution(resolutions: LinkedHashMap<String, Int>, path: String): Int {
    return if (resolutions.size == 1 && resolutions.containsKey("")) {
        resolutions[""]!!
    } else {
        resolutions[path] ?: CONFLICT_SKIP
    }
}
