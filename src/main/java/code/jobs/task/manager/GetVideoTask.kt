/*
 * Reads all video rows from MediaStore external storage and maps them to Video objects with path,
 * added and modified dates and size. The SortedListType argument picks both the query order and an
 * optional filter. DOWNLOAD keeps only videos whose path contains the downloads directory path
 * from StorageTools. Errors are not caught here, and the cursor is closed in a finally either way.
 */
package code.jobs.task.manager

import android.provider.MediaStore

import code.data.SortedListType
import code.data.Video
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res
import code.utils.tools.StorageTools

import java.util.concurrent.Executor

class GetVideoTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<SortedListType, List<Video>>(mainThread, executor) {

    private val tag = GetVideoTask::class.java.simpleName

    override fun buildObservable(src: SortedListType): List<Video> {
        return findVideos(src as SortedListType)
    }

    fun findVideos(sortedBy: SortedListType) : List<Video> {
        // The when has no else branch, so it must cover every SortedListType. NON and DOWNLOAD
        // pass a null order, leaving the row order to the provider. LAST_CREATED sorts newest
        // first by added date, and LAST_PLAYING sorts newest first by modified date.
        val orderBy = when(sortedBy) {
            SortedListType.NON -> null
            SortedListType.LAST_CREATED -> MediaStore.Video.VideoColumns.DATE_ADDED + " DESC"
            SortedListType.LAST_PLAYING -> MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC"
            SortedListType.DOWNLOAD-> null
        }

        val items = ArrayList<Video>()
        val columns = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE)

        val images = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        val cur = Res.currentContext().contentResolver.query(
                images,
                columns,
                null,
                null,
                orderBy
        )

        try {
        if (cur != null && cur.moveToFirst()) {
            var columnIndex: Int
            do {
                var path: String
                var dateAdded: Long
                var dateModified: Long
                var size: Long

                columnIndex = cur.getColumnIndex(MediaStore.Video.Media.DATA)
                path = cur.getString(columnIndex)

                columnIndex = cur.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)
                dateAdded = cur.getLong(columnIndex)

                columnIndex = cur.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)
                dateModified = cur.getLong(columnIndex)

                columnIndex =  cur.getColumnIndex(MediaStore.Video.Media.SIZE)
                size = cur.getLong(columnIndex)

                // Add to the list
                val video = Video(path, dateAdded, dateModified, size)
                // The DOWNLOAD filter is a substring match on the full path, applied to each row
                // after it is read. A path inside the downloads directory is kept, while a path
                // under another folder is read and then skipped.
                if (sortedBy == SortedListType.DOWNLOAD) {
                    if (video.path.contains(StorageTools.getDownloadsDirPath())) {
                        items.add(video)
                    }
                } else {
                    items.add(video)
                }
            } while (cur.moveToNext())
        }
        } finally {
            cur?.close()
        }
        return items
    }

}
