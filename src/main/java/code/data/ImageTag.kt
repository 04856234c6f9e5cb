/*
 * Holds an image tag (numeric id and name) that Gson maps from the keys tag_id and name and that
 * Android can pass in a Parcel. writeToParcel and createFromParcel must keep the same order: the
 * long id, then the name. Two tags are equal only when both fields match.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

class ImageTag(@SerializedName("tag_id") val tagId: Long = 0,
               @SerializedName("name") val name: String = "") : Parcelable {
    companion object CREATOR : Parcelable.Creator<ImageTag> {
        override fun createFromParcel(parcel: Parcel): ImageTag {
            // Reads in the order writeToParcel writes, the id first and then the name; the !!
            // requires that a non-null name was written.
            return ImageTag(parcel.readLong(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ImageTag?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ImageTag

        if (tagId != other.tagId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return try {
            var result = name.hashCode()
            // The id enters the hash through its decimal text, so tagId 5 adds "5".hashCode() = 53
            // to 31 × the name hash; equal tags still get equal hashes.
            result = 31 * result + tagId.toString().hashCode()
            result
        } catch (e: Throwable) {
            Tools.logCrash("Image_hashCode()", "!!ERROR hashCode $tagId $name", e)
            0
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeLong(tagId)
            writeString(name)
        }
    }

    override fun toString(): String {
        return "ImageTag(tagId=$tagId, name=$name)"
    }
}
