/*
 * Deletes a list of Dropbox paths with the given client and returns whether every delete
 * succeeded.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools

import com.dropbox.core.v2.DbxClientV2

import java.util.concurrent.Executor

class DropBoxDeleteTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, List<String>>, Boolean>(mainThread, executor) {

    private val tag = DropBoxDeleteTask::class.java.simpleName

    override fun buildObservable(src: Pair<DbxClientV2, List<String>>): Boolean {
        return deleteFiles(src as Pair<DbxClientV2, List<String>>)
    }

    fun deleteFiles(param: Pair<DbxClientV2, List<String>>): Boolean {
        try {
            val dbxClient = param.first
            val path = param.second

            var result = true
            // Each path is tried on its own: a null result or an exception sets the result to
            // false, but the loop goes on. With three paths where the second fails, the first and
            // third are still deleted and false is returned.
            path.forEach {
                try {
                    if (dbxClient.files().delete(it) == null) {
                        result = false
                    }
                } catch (throwable: Throwable) {
                    Tools.logE(tag, "error DropBoxDeleteTask", throwable)
                    result = false
                }
            }

            return result
        } catch (throwable: Throwable){
            Tools.logE(tag, "error DropBoxDeleteTask", throwable)
            return false
        }
    }

}
