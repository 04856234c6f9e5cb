package code.jobs.task.manager.dropbox

import android.os.Build
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.io.InputStream
import java.util.concurrent.Executor
import java.util.stream.Collectors

/**
 * Runs off the main thread through BaseTask and returns one stream per thumbnail that was fetched,
 * or fewer if a fetch fails.
 */
class DropBoxGetThumbnailTask(mainThread: MainThread, executor: Executor) :
        BaseTask<Pair<DbxClientV2, List<String>>, List<InputStream?>>(mainThread, executor) {

    private val logTag = DropBoxGetThumbnailTask::class.java.simpleName

    override fun buildObservable(params: Pair<DbxClientV2, List<String>>): List<InputStream?> {
        return getThumbnails(params)
    }

    /**
     * Any failure is logged and ends the loop, so the caller gets only the streams collected up to
     * that point. An empty path list gives an empty list.
     */
    fun getThumbnails(params: Pair<DbxClientV2, List<String>>): List<InputStream?> {
        val list = ArrayList<InputStream?>()
        try {
            val dropBoxClient = params.first
            val listRequested = params.second

            // API 25 and above fetch the paths in parallel. Older devices fetch them one after
            // another.
            if (Build.VERSION.SDK_INT > 24) {
                // The streams are collected in request order, so stream i belongs to path i as on
                // older devices.
                // A failed fetch leaves the list empty and closes the streams already opened.
                val streams = listRequested.toList().parallelStream().map { try { dropBoxClient.files().getThumbnail(it).inputStream } catch (e: Exception) { Tools.logE(logTag, "error DropBoxGetThumbnailTask: ", e); null } }.collect(Collectors.toList())
                if (streams.contains(null)) streams.forEach { it?.close() } else list.addAll(streams)
            } else {
                listRequested.map { downloadThumbnail(dropBoxClient, it, list) }
            }
        } catch (e: Throwable) {
            Tools.logE(logTag, "error DropBoxGetThumbnailTask: ", e)
        }
        return list
    }

    private fun downloadThumbnail(dropBoxClient: DbxClientV2, path: String, list: ArrayList<InputStream?>) {
        val downloader = dropBoxClient.files().getThumbnail(path)
        // may be called from several threads of a parallel stream
        synchronized(list) {
            list.add(downloader.inputStream)
        }
    }
}
