/*
 * Moves or renames Dropbox entries in pairs: the first list holds source paths and the second
 * their targets, matched by index. moveFiles walks the pairs in order and reports true only if
 * each move it runs succeeds. Any exception is logged and turned into false rather than thrown.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools
import com.dropbox.core.v2.DbxClientV2
import java.util.concurrent.Executor

class DropBoxMoveTask(mainThread: MainThread, executor: Executor) :
        BaseTask<Pair<DbxClientV2, Pair<List<String>, List<String>>>, Boolean>(mainThread, executor) {

    private val logTag = DropBoxMoveTask::class.java.simpleName

    override fun buildObservable(params: Pair<DbxClientV2, Pair<List<String>, List<String>>>): Boolean {
        return moveFiles(params)
    }

    fun moveFiles(params: Pair<DbxClientV2, Pair<List<String>, List<String>>>): Boolean {
        try {
            val dropBoxProcessClient = params.first
            val firstPathRequested = params.second.first
            val secondPathRequested = params.second.second

            var isRenamed = true

            if (firstPathRequested.size == secondPathRequested.size) {
                for (index in firstPathRequested.indices) {
                    val firstPath = firstPathRequested[index]
                    val secondPath = secondPathRequested[index]
                    // Because && short-circuits, the later pairs are not attempted after the first
                    // failed move; with sources [a, b] and targets [c, d], a failing a→c leaves b
                    // where it was.
                    isRenamed = isRenamed && moveFile(dropBoxProcessClient, firstPath, secondPath)
                }
            }

            return isRenamed
        } catch (e: Throwable) {
            Tools.logE(logTag, "error DropBoxRenameTask", e)
        }
        return false
    }

    private fun moveFile(dropBoxProcessClient: DbxClientV2, firstPath: String, secondPath: String): Boolean {
        try {
            // moveFile logs any failure of this call and turns it into false.
            dropBoxProcessClient.files().moveBuilder(firstPath, secondPath).start()
            return true
        } catch (e: Throwable) {
            Tools.logE(logTag, "", e)
        }
        return false
    }
}
