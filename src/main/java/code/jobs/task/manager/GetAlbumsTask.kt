/*
 * Builds photo albums from the device's image media store. loadAlbums reads every image row into a
 * Picture, and addToBucketsList groups the pictures by bucket display name, ignoring case, into
 * PicturesBucket entries. The list is sorted by newest added date when LAST_CREATED is requested.
 * Because grouping is by name, images from different folders that share a bucket name land in one
 * bucket, whose path comes from the first image seen.
 */
package code.jobs.task.manager

import android.provider.MediaStore
import code.data.Picture
import code.data.PicturesBucket
import code.data.SortedListType
import code.data.StorageType
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools
import com.simplemobiletools.commons.extensions.baseConfig
import java.io.File
import java.util.concurrent.Executor

class GetAlbumsTask(mainThread: MainThread, executor: Executor) :
    BaseTask<SortedListType, List<PicturesBucket>>(mainThread, executor) {

    override fun buildObservable(params: SortedListType): List<PicturesBucket> {
        return loadAlbums(params)
    }

    private val tag = GetAlbumsTask::class.java.simpleName

    fun loadAlbums(params: SortedListType): List<PicturesBucket> {
        val bucketsList: ArrayList<PicturesBucket> = arrayListOf()

        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE
        )

        // There is no selection and no sort order, so all images are read in the provider's
        // default order.
        val cursor = Res.context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            null
        )

        // The cursor is closed even if reading fails.
        try {
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                val nameColumn =
                    cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val addedDateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                val dateModifiedColumn =
                    cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val sizeColumn =
                    cursor.getColumnIndex(MediaStore.Images.Media.SIZE)

                val name = cursor.getString(nameColumn)
                val path = cursor.getString(pathColumn)
                val addedDate = cursor.getLong(addedDateColumn)
                val dateModified = cursor.getLong(dateModifiedColumn)
                val size = cursor.getLong(sizeColumn)

                val info = Picture(path, name, addedDate, dateModified, size)
                addToBucketsList(bucketsList, info)
                } catch (e: Throwable) {
                    // A row that cannot be read drops only that image; the others are still grouped.
                    Tools.logCrash(tag, "!!ERROR loadAlbums row", e)
                }

            } while (cursor.moveToNext())
        }
        } finally {
            cursor?.close()
        }

        // Other sort types keep the order in which buckets were first created from the cursor
        // rows.
        if (params == SortedListType.LAST_CREATED) {
            bucketsList.sortByDescending { it.lastCreatedDate }
        }
        return bucketsList
    }


    /**
     * Adds the picture to a bucket with the same name, or starts a new bucket. A new bucket's path
     * is the picture's parent folder with a trailing slash, and its latest date starts at this
     * picture's added date.
     */
    private fun addToBucketsList(
        bucketsList: ArrayList<PicturesBucket>,
        info: Picture
    ) {
        if (!tryAddToExistingBucket(bucketsList, info)) {
            try {
                val bucketPath = File(info.path).parent + "/"
                bucketsList.add(
                    PicturesBucket(
                        bucketPath,
                        info.bucketName,
                        detectStorageType(info),
                        arrayListOf(info),
                        info.addedDate
                    )
                )
            } catch (e: Throwable) {
                // A failure while building a new bucket drops only that picture.
                Tools.logCrash(tag, "!!ERROR addToBucketsList(" + info.path + ")", e)
                //ignore
            }
        }
    }

    private fun tryAddToExistingBucket(
        bucketsList: List<PicturesBucket>,
        info: Picture
    ): Boolean {
        // Linear search; the first bucket whose name matches wins.
        for (bucket in bucketsList) {
            if (bucket.name.equals(info.bucketName, ignoreCase = true)) {
                bucket.list.add(info)
                updateLatestDate(bucket, info)
                return true
            }
        }
        return false
    }

    private fun updateLatestDate(bucket: PicturesBucket, info: Picture) {
        // lastCreatedDate keeps the largest addedDate seen in the bucket.
        if (bucket.lastCreatedDate < info.addedDate) {
            bucket.lastCreatedDate = info.addedDate
        }
    }

    /**
     * Classifies a picture by path prefix, checking the SD card path first.
     */
    private fun detectStorageType(info: Picture): StorageType {
        val sdPath = Res.context.baseConfig.sdCardPath
        val intPath = Res.context.baseConfig.internalStoragePath
        return when {
            // The emptiness check stops an unset path from matching, since every string starts
            // with an empty one.
            info.path.startsWith(sdPath) && sdPath.isNotEmpty() -> {
                StorageType.SD_CARD
            }
            info.path.startsWith(intPath) && intPath.isNotEmpty() -> {
                StorageType.INTERNAL
            }
            else -> {
                StorageType.UNKNOWN
            }
        }
    }

}
