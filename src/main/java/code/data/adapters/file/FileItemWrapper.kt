/*
 * Pairs a FileItem with a selection mode and a selection side for a list row. Equality and hashing
 * look only at file and selectedMode, so wrappers that differ only in selectedSide are equal.
 */
package code.data.adapters.file

import code.data.FileItem
import code.utils.tools.Tools

data class FileItemWrapper(var file: FileItem, var selectedMode: Int = 0, var selectedSide: Int = 0) {

    override fun hashCode(): Int {
        var result = 0
        try {
            result = file.hashCode()
            // selectedMode is hashed through its string form, which still matches equals.
            result = 31 * result + selectedMode.toString().hashCode()
        } catch (e: Throwable) {
            // If file.hashCode() throws, the error is logged and the hash falls back to 0.
            Tools.logCrash("FileItemWrapper_hashCode()", "!!ERROR hashCode $file $selectedMode $selectedSide", e)
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileItemWrapper

        if (file != other.file) return false
        if (selectedMode != other.selectedMode) return false

        return true
    }

}
