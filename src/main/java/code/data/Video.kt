/*
 * Holds a video's path, added and modified dates, and size.
 */
package code.data

data class Video (
    val path: String,
    private val addedDate: Long,
    private val modifiedDate: Long,
    private val size: Long
)
