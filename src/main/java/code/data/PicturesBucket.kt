/*
 * Groups Picture records under one path, name and StorageType; only lastCreatedDate can be
 * reassigned.
 */
package code.data

data class PicturesBucket(val path: String,
                          val name: String,
                          val type: StorageType,
                          val list: ArrayList<Picture>,
                          var lastCreatedDate: Long)
