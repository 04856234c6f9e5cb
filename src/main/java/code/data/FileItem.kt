/*
 * List entry for a file or an app. It can be filtered by search text, is identified by its path
 * and name, and can be converted into the FileForTransfer shape for export.
 */
package code.data

import code.utils.tools.Tools
import eu.davidea.flexibleadapter.items.IFilterable

class FileItem(
        val path: String = "",
        val type: Int,
        val preview: Any = "",
        val name: String = "",
        val appPackage: String = "",
        val countChildren: Int = 0,
        val cloudData: String = "",
        val fileSize: Long = 0,
        val dateLastChange: Long = 0,
        val rights: String = "",
        val width: Int = 0,
        val height: Int = 0,
        private val dataDir: String = ""
) : IFilterable<String> {
    /**
     * The constraint is split on runs of commas and spaces, and trailing empty pieces are dropped.
     * An item matches if its lowercased name contains any piece. For example, "cat, dog" gives
     * ["cat","dog"], which matches "Dog.png". An empty constraint gives no pieces, so nothing
     * matches. " cat" keeps a leading "", which every name contains.
     */
    override fun filter(constraint: String): Boolean {
        val searchText = Regex("([, ]+)").split(constraint).dropLastWhile { it.isEmpty() }
        return searchText.any { name.toLowerCase().contains(it)}
    }

    /**
     * Only path and name count, and the classes must match exactly. Two items with different sizes
     * or types are still equal.
     */
    override fun equals(other: Any?): Boolean {
        return (this === other)
                || (other?.javaClass == javaClass && this.path == (other as FileItem).path && this.name == other.name)
    }

    /**
     * The hash uses the same two fields as equals. If it fails, the error is logged and 0 is
     * returned.
     */
    override fun hashCode(): Int {
        var result = 0
        try {
            result = 31 * result + path.hashCode()
            result = 31 * result + name.hashCode()
        } catch (e: Throwable) {
            Tools.logCrash("FileItem_hashCode()", "!!ERROR hashCode $path $type $name", e)
            result = 0
        }

        return result
    }

    /**
     * Type 3 is sent as "dir" and every other type as "file". The size becomes a decimal string,
     * and the date is formatted with the pattern shown.
     */
    fun toFileForTransfer(): FileForTransfer =
            FileForTransfer(
                    name = name,
                    rights = rights,
                    size = fileSize.toString(),
                    date = Tools.convertLongToDateString(dateLastChange, "yyyy-MM-dd HH:mm:ss"),
                    type = if (type == 3) "dir" else "file")

    override fun toString(): String {
        return "FileItem(path=$path, type=$type, preview=$preview, name=$name, appPackage=$appPackage, countChildren=$countChildren, cloudData=$cloudData, fileSize=$fileSize, dateLastChange=$dateLastChange, rights=$rights, width=$width, height=$height, dataDir=$dataDir)"
    }
}
