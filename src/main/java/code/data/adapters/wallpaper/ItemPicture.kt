/*
 * Row model shared by category tiles and image tiles; type 0 marks a category.
 */
package code.data.adapters.wallpaper

import code.data.Image
import code.data.database.category.ImageCategory
import code.utils.tools.Tools

/**
 * @param type 0 - categories
 */
data class ItemPicture(
        val category: ImageCategory? = null,
        val image: Image? = null,
        val type: Int = -1 //0 - categories
) {
    /**
     * Two items are equal when both image and category match; type is ignored, so items that
     * differ only by type compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ItemPicture
        // custom equals
        return when {
            image == other.image && category == other.category -> true
            else -> false
        }
    }

    /**
     * Combines the category and image hashes as 31 * category + image. A null part counts as 0,
     * and type is left out to stay consistent with equals.
     */
    override fun hashCode() = try {
        var result = category.hashCode()!!
        result = 31 * result + image.hashCode()!!
        result
    } catch (e: Throwable) {
        Tools.logCrash("ItemPicture_hashCode()", "!!ERROR hashCode $category $image $type", e)
        0
    }
}
