/*
 * Describes one paged image search: paging helpers change the instance in place, toQueryParams
 * turns its fields into request parameters, and Parcel methods carry it between Android
 * components. The paging methods return the same object, so every holder of a reference sees the
 * new page. writeToParcel and createFromParcel must keep the same field order, and each nullable
 * field is preceded by a 1/0 presence flag.
 */
package code.data

import android.os.Parcel
import android.os.Parcelable
import code.data.adapters.wallpaper.IWallPaperItem
import kotlin.random.Random

data class RequestImages (
    val type: IWallPaperItem.From? = null,
    private val categoryId: Long = -1,
    private val tag: ImageTag? = null,
    val tags: List<ImageTag?>? = null,
    private val orderDESC: Boolean = true,
    var page: Int = 1,
    private val perPage: Int = 50,
    val searchTagName: String? = null,
    private val image_ids: Array<Long>? = null,
    var random: Int = -1,
    var pageCount: Int = 1
): Parcelable {

    fun currentPage(): Int = page

    /**
     * Mutates and returns this rather than a copy, so chained calls and other references share the
     * change.
     */
    fun withPage(page: Int): RequestImages {
        this.page = page
        return this
    }

    fun nextPage(): RequestImages {
        page += 1
        return this
    }

    /**
     * The page is decremented even when null is returned, so calling it on page 1 leaves page at
     * 0.
     */
    fun prevPage(): RequestImages? {
        page -= 1
        return if (page <= 0) null else this
    }

    fun randomize(): RequestImages {
        // nextInt's upper bound is exclusive, giving 1..499; -1 means unset and keeps the random
        // parameter out of the query.
        random = Random.nextInt(1,500)
        return this
    }

    fun toQueryParams(): Map<String, String> {
        val sort = mutableMapOf<String, String>()
        sort["per-page"] = perPage.toString()
        sort["page"] = page.toString()
        // A leading "-" marks descending order, so NEW with orderDESC gives "-create_date"; RANDOM
        // ignores this prefix.
        val s = if (orderDESC) "-" else ""
        when(type) {
            IWallPaperItem.From.NEW -> sort["sort"] = "${s}create_date"
            IWallPaperItem.From.BEST -> sort["sort"] = "${s}download_count"
            IWallPaperItem.From.RANDOM -> sort["sort"] = "random"
            else -> {}
        }
        // -1 is the unset value, so no category filter is sent.
        if (categoryId != -1L) sort["search[category_id]"] = "$categoryId"
        if (random != -1) sort["random"] = "$random"
        if (searchTagName != null) sort["search[query]"] = "$searchTagName"
        if (tag != null) sort["search[tag_id]"] = "${tag.tagId}"
        // Tag ids are joined in brackets, for example "[3,7]"; a null list entry becomes "null" in
        // the text.
        if (!tags.isNullOrEmpty()) sort["search[tagIds]"] = tags.map{ it?.tagId }.joinToString(prefix = "[", postfix = "]", separator = ",")
        if (!image_ids.isNullOrEmpty()) sort["search[imageIds]"] = image_ids.joinToString(prefix = "[", postfix = "]", separator = ",")
        return sort
    }

    override fun describeContents() = 0

    /**
     * Field order and the presence flags here must match createFromParcel exactly, or every later
     * read is misaligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        if (type != null) {
            writeInt(1)
            writeString(type.name)
        } else {
            writeInt(0)
        }
        writeLong(categoryId)
        if (tag != null) {
            writeInt(1)
            // The nested tag layout belongs to ImageTag and is read back by ImageTag.CREATOR.
            tag.writeToParcel(parcel, 0)
        } else {
            writeInt(0)
        }
        if (tags != null) {
            writeInt(1)
            writeInt(tags.size)
            for (item in tags) {
                if (item != null) {
                    writeInt(1)
                    item.writeToParcel(parcel, 0)
                } else {
                    writeInt(0)
                }
            }
        } else {
            writeInt(0)
        }
        writeInt(if (orderDESC) 1 else 0)
        writeInt(page)
        writeInt(perPage)
        writeString(searchTagName)
        if (image_ids != null) {
            writeInt(1)
            writeInt(image_ids.size)
            for (item in image_ids) {
                writeLong(item)
            }
        } else {
            writeInt(0)
        }
        writeInt(random)
        // pageCount is carried through the parcel but not sent by toQueryParams.
        writeInt(pageCount)
    }

    companion object CREATOR : Parcelable.Creator<RequestImages> {
        override fun createFromParcel(parcel: Parcel): RequestImages = with(parcel){
            // Named arguments are evaluated in the order written, so the reads happen in the same
            // order as the writes.
            RequestImages(
                type = if (readInt() != 0) IWallPaperItem.From.valueOf(readString()!!) else null,
                categoryId = readLong(),
                tag = if (readInt() != 0) ImageTag.CREATOR.createFromParcel(this) else null,
                tags = if (readInt() != 0) {
                    val ts = readInt()
                    val tl = mutableListOf<ImageTag?>()
                    for (i in 0 until ts) {
                        tl.add(if (readInt() != 0) ImageTag.CREATOR.createFromParcel(this) else null)
                    }
                    tl
                } else null,
                orderDESC = readInt() != 0,
                page = readInt(),
                perPage = readInt(),
                searchTagName = readString(),
                image_ids = if (readInt() != 0) {
                    val ts = readInt()
                    // Builds one placeholder per stored id and reads one long for each, in order.
                    Array(ts) { }.mapIndexed { _, _ ->
                        readLong()
                    }.toTypedArray()
                } else null,
                random = readInt(),
                pageCount = readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestImages?> {
            return arrayOfNulls(size)
        }

    }

}
