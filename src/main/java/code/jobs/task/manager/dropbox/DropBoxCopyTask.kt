/*
 * Copies Dropbox files pairwise, the i-th source path to the i-th destination path, using the
 * given DbxClientV2. It reports whether all copies succeeded. Each copy is a single copyBuilder
 * call, and its errors are logged and turned into false.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools

import com.dropbox.core.v2.DbxClientV2

import java.util.concurrent.Executor

class DropBoxCopyTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, Pair<List<String>, List<String>>>, Boolean>(mainThread, executor) {

    private val tag = DropBoxCopyTask::class.java.simpleName

    override fun buildObservable(src: Pair<DbxClientV2, Pair<List<String>, List<String>>>): Boolean {
        return copyFiles(src as Pair<DbxClientV2, Pair<List<String>, List<String>>>)
    }

    fun copyFiles(param : Pair<DbxClientV2, Pair<List<String>, List<String>>>): Boolean {
        try {

            val dbxClient = param.first
            val fromPaths = param.second.first
            val toPaths = param.second.second

            var result = true

            // Copies run only when both lists have the same length. Because && short-circuits,
            // once one copy returns false the remaining pairs are not attempted; with three pairs
            // and the first failing, only one copy call is made.
            if (fromPaths.size == toPaths.size) {
                fromPaths.forEachIndexed { index, from ->
                    result = result && copyFile(dbxClient, from, toPaths[index])
                }
            }

            return result

        } catch (throwable: Throwable){
            Tools.logE(tag, "error DropBoxCopyTask", throwable)
            return false
        }
    }

    private fun copyFile(dbxClient : DbxClientV2, from: String, to: String): Boolean {
        try {
            dbxClient.files().copyBuilder(from, to).start()

            return true
        } catch (throwable: Throwable){
            Tools.logE(tag, "", throwable)
            return false
        }
    }

}
