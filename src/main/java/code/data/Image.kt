/*
 * Image record read from JSON by Gson and passed between Android components as a Parcelable.
 * Identity rests on imageId plus hash. writeToParcel and createFromParcel must walk the fields in
 * the same order, with the tags stored as a count followed by each tag.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

/** Дданные по изображению*/
class Image(
    @SerializedName("image_id")
    val imageId: Long = 0,
    @SerializedName("width")
    private val width: Int = 0,
    @SerializedName("height")
    private val height: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("orginal_name")
    private val originalName: String = "",
    @SerializedName("hash")
    val hash: String = "",
    @SerializedName("comments")
    private val comments: String = "",
    @SerializedName("ext")
    val ext: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("download_count")
    val downloadCount: Int = 0,
    @SerializedName("size")
    val size: Long = 0,
    @SerializedName("create_date")
    private val createDate: Long = 0,
    @SerializedName("history_data")
    val historyDate: Long = 0,
    @SerializedName("author")
    val author: String = "",
    @SerializedName("license_url")
    val licenseUrl: String = "",
    @SerializedName("img")
    val img: String = "",
    @SerializedName("img_thumb")
    val imgThumb: String = "",
    @SerializedName("tags")
    val tags: List<ImageTag> = listOf(),
    @SerializedName("favorite")
    var favorite: Boolean = false
): Parcelable {

    /**
     * Both imageId and hash must match. Name, size and favorite are ignored, so toggling favorite
     * does not change equality.
     */
    override fun equals(other: Any?): Boolean {
        return (this === other)
                || (other?.javaClass == javaClass && this.imageId == (other as Image).imageId && this.hash == other.hash)
    }

    /**
     * The hash uses the same two fields as equals, with imageId converted to its string form. If
     * this fails, it is logged and 0 is returned.
     */
    override fun hashCode(): Int {
        var result = 0
        try {
            result = 31 * result + hash.hashCode()
            result = 31 * result + imageId.toString().hashCode()
        } catch (e: Throwable) {
            Tools.logCrash("Image_hashCode()", "!!ERROR hashCode $hash $type $name $imageId $size", e)
            result = 0
        }

        return result
    }

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Image(imageId=$imageId, width=$width, height=$height, name=$name, originalName=$originalName, hash=$hash, comments=$comments, ext=$ext, type=$type, downloadCount=$downloadCount, size=$size, createDate=$createDate, historyDate=$historyDate, author=$author, licenseUrl=$licenseUrl, img=$img, imgThumb=$imgThumb, tags=$tags, favorite=$favorite)"
    }

    /**
     * The write order here must match the argument order in createFromParcel exactly. A field
     * added in one place but not the other shifts every read after it and corrupts the object.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(imageId)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(name)
        parcel.writeString(originalName)
        parcel.writeString(hash)
        parcel.writeString(comments)
        parcel.writeString(ext)
        parcel.writeString(type)
        parcel.writeInt(downloadCount)
        parcel.writeLong(size)
        parcel.writeLong(createDate)
        parcel.writeLong(historyDate)
        parcel.writeString(author)
        parcel.writeString(licenseUrl)
        parcel.writeString(img)
        parcel.writeString(imgThumb)
        // The count comes first, so the reader knows how many tags follow before it reads
        // favorite.
        parcel.writeInt(tags.size)
        tags.forEach {
            it.writeToParcel(parcel, 0)
        }
        // The boolean is stored as the int 1 or 0, and the reader maps any nonzero value back to
        // true.
        parcel.writeInt(if (favorite) 1 else 0)
    }

    /**
     * Android looks up a static field named CREATOR, and naming the companion object CREATOR
     * provides that field.
     */
    companion object CREATOR : Parcelable.Creator<Image> {
        /**
         * The arguments are positional, so they follow constructor order. readString()!! throws if
         * a null string was written. The writer only writes non-null properties.
         */
        override fun createFromParcel(parcel: Parcel): Image =
            Image(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                mutableListOf<ImageTag>().apply {
                    // Reads the tag count, then that many tags, before the favorite flag, matching
                    // the order in which they were written.
                    repeat(parcel.readInt()) {
                        add(ImageTag.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readInt() != 0
            )

        /**
         * Returns an empty array of the requested size, which the framework fills when it
         * unparcels arrays of images.
         */
        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }

}
