/*
 * Looks up images on external storage whose bucket display name equals a given name, ignoring
 * case. Each matching MediaStore row becomes a Picture with its path, bucket, added and modified
 * dates and size. BaseTask supplies the main thread and executor, and buildObservable hands the
 * bucket name to findImages. Any failure during the query or while reading rows is logged and
 * yields an empty list. Once the query has returned, the cursor is closed on every path.
 */
package code.jobs.task.manager

import android.provider.MediaStore

import code.data.Picture
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.Tools

import java.util.concurrent.Executor

class GetImagesTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<String, List<Picture>>(mainThread, executor) {

    private val tag = GetImagesTask::class.java.simpleName

    override fun buildObservable(src: String): List<Picture> {
        return findImages(src as String)
    }

    fun findImages(bucket: String) : List<Picture> {
        try {
            val imageList = ArrayList<Picture>()
            val columns = arrayOf(
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.SIZE)

            val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // The selection has one ? placeholder, so one selection argument is needed, and the
            // loop below fills it with the bucket name.
            @Suppress("SameParameterValue")
            val bucketArg = arrayOfNulls<String>(1)
            for ((i, item) in bucketArg.withIndex()) {
                bucketArg[i] = bucket
            }
            // COLLATE NOCASE makes the comparison case-insensitive, so a bucket argument of
            // "camera" also matches rows whose bucket is "Camera".
            @Suppress("SpellCheckingInspection")
            val selectionBucket = (MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
                    + "=?" + " COLLATE NOCASE")

            val cur = Res.currentContext().contentResolver.query(
                    images,
                    columns,
                    selectionBucket,
                    bucketArg,
                    null
            )

            try {
            // moveToFirst returns false on an empty result, so no matching rows gives an empty
            // list rather than a pass over an invalid row.
            if (cur != null && cur.moveToFirst()) {
                var columnIndex: Int
                do {
                    var bucketName: String
                    var path: String
                    var dateAdded: Long
                    var dateModified: Long
                    var size: Long

                    columnIndex = cur.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
                    bucketName = cur.getString(columnIndex)

                    columnIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA)
                    path = cur.getString(columnIndex)

                    columnIndex = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
                    dateAdded = cur.getLong(columnIndex)

                    columnIndex = cur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                    dateModified = cur.getLong(columnIndex)

                    columnIndex =  cur.getColumnIndex(MediaStore.Images.Media.SIZE)
                    size = cur.getLong(columnIndex)

                    // Add to the list
                    imageList.add(Picture(path, bucketName, dateAdded, dateModified, size))
                } while (cur.moveToNext())
            }

            // Closed once iteration has finished or a row has failed.
            } finally {
                cur?.close()
            }

            return imageList
        } catch (throwable: Throwable) {
            Tools.logE(tag, "FindGetImagesTask", throwable)
            return emptyList()
        }
    }

}
