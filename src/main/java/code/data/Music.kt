/*
 * Value record for one audio file: path, added and modified times, size.
 */
package code.data

data class Music(val path: String,
                 val addedDate: Long,
                 val modifiedDate: Long,
                 val size: Long)
