/*
 * Reads every audio row from MediaStore external storage, newest added first, and maps each row to
 * a Music with its path, added and modified dates and size. BaseTask provides the main thread and
 * executor, and buildObservable forwards its String to findMusic. Unlike the image lookup, no
 * selection is passed and no exception is caught here. Query or column errors therefore propagate
 * to the caller after the cursor has been closed.
 */
package code.jobs.task.manager

import android.provider.MediaStore

import code.data.Music
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.Res

import java.util.concurrent.Executor

class GetMusicTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<String, List<Music>>(mainThread, executor) {

    private val tag = GetMusicTask::class.java.simpleName

    override fun buildObservable(src: String): List<Music> {
        return findMusic(src as String)
    }

    fun findMusic(bucket: String) : List<Music> {
        val items = ArrayList<Music>()
        val columns = arrayOf(
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED)

        // Sorting by DATE_ADDED DESC in the query makes the first element of the list the most
        // recently added track.
        val orderBy = MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC"

        val images = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        val cur = Res.currentContext().contentResolver.query(
                images,
                columns,
                null,
                null,
                orderBy
        )

        try {
        // A null cursor or an empty result leaves the list empty.
        if (cur != null && cur.moveToFirst()) {
            var columnIndex: Int
            do {
                var path: String
                var dateAdded: Long
                var dateModified: Long
                var size: Long

                columnIndex = cur.getColumnIndex(MediaStore.Audio.Media.DATA)
                path = cur.getString(columnIndex)

                columnIndex = cur.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)
                dateAdded = cur.getLong(columnIndex)

                columnIndex = cur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED)
                dateModified = cur.getLong(columnIndex)

                columnIndex =  cur.getColumnIndex(MediaStore.Audio.Media.SIZE)
                size = cur.getLong(columnIndex)

                // Add to the list
                items.add(Music(path, dateAdded, dateModified, size))
            } while (cur.moveToNext())
        }
        } finally {
            // This runs whether the loop completes or a column read throws, so the cursor is
            // released in both cases.
            cur?.close()
        }
        return items
    }

}
