package code.data.database.category

import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

class ImageCategory(

        @SerializedName("category_id")
        var categoryId: Long = 0,

        @SerializedName("name")
        var name: String = "",

        @SerializedName("url_preview")
        var preview: String = "",

        @SerializedName("image_count")
        var imageCount: Int = 0,

        @SerializedName("position")
        var position: Int = 0
) {
    /**
     * The names the category list rows and the Room DAO read and write name and preview under.
     */
    var categoryName: String
        get() = name
        set(value) {
            name = value
        }

    var previewUrl: String
        get() = preview
        set(value) {
            preview = value
        }

    /**
     * Two categories are equal when categoryId and name match. Preview, imageCount and position
     * are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageCategory

        if (categoryId != other.categoryId) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Combines name and the string form of categoryId with factor 31, matching equals. For
     * example, categoryId 5 contributes "5".hashCode(), which is 53.
     */
    override fun hashCode(): Int {
        return try {
            var result = name.hashCode()
            result = 31 * result + categoryId.toString().hashCode()
            result
        } catch (t: Throwable) {
            Tools.logCrash("ImageCategory_hashCode()",
                    "!!ERROR hashCode $preview $categoryId $name $position", t)
            0
        }
    }

    override fun toString(): String {
        return "ImageCategory(categoryId=$categoryId, name=$name, preview=$preview, imageCount=$imageCount, position=$position)"
    }
}
