/*
 * Lists every entry of one Dropbox folder, following paged results to the end. buildObservable
 * hands the client and path pair to loadFiles, which strips a placeholder root token from the path
 * and requests the first page with media info. It then keeps calling listFolderContinue with each
 * page's cursor until the server reports no more pages. Failures are logged and rethrown to the
 * caller instead of being turned into an empty list.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.Metadata
import java.util.concurrent.Executor

class DropBoxLoadFilesTask(mainThread: MainThread, executor: Executor) :
        BaseTask<Pair<DbxClientV2, String>, List<Metadata>>(mainThread, executor) {

    private val logTag = DropBoxLoadFilesTask::class.java.simpleName

    override fun buildObservable(params: Pair<DbxClientV2, String>): List<Metadata> {
        return loadFiles(params)
    }

    fun loadFiles(params: Pair<DbxClientV2, String>): List<Metadata> {
        val dropBoxProcessClient = params.first
        val pathRequested = params.second
        val list = ArrayList<Metadata>()
        try {
            // Removes the token wherever it appears, so "dropBoxRootDirectory/Photos" becomes
            // "/Photos".
            val path = pathRequested.replace("dropBoxRootDirectory", "")
            var result = dropBoxProcessClient.files().listFolderBuilder(path)
                    .withIncludeMediaInfo(true).start()
            while (true) {
                val entries: List<Metadata> = result?.entries ?: listOf()
                for (metadata in entries) {
                    Tools.log(logTag, metadata.pathLower)
                }

                list.addAll(result?.entries ?: listOf())

                if (result?.hasMore == false) {
                    return list
                }
                result = dropBoxProcessClient.files().listFolderContinue(result?.cursor)
            }
        } catch (e: Throwable) {
            Tools.logCrash(logTag, "!ERROR DropBoxLoadFilesTask process($pathRequested)", e)
            throw e
        }
    }
}
