/*
 * Value record for one image file, including the name of its bucket.
 */
package code.data

data class Picture(val path: String,
                   val bucketName: String,
                   val addedDate: Long,
                   val modifiedDate: Long,
                   val size: Long)
