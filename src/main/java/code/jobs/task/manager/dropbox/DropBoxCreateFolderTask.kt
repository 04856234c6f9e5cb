/*
 * Creates a folder in Dropbox by unpacking the client and path from the task input and returning
 * the result of DropBoxHelper.createFolder, run through BaseTask on the given executor and main
 * thread.
 */
package code.jobs.task.manager.dropbox

import code.jobs.other.cloud.dropBox.DropBoxHelper
import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread

import com.dropbox.core.v2.DbxClientV2

import java.util.concurrent.Executor

class DropBoxCreateFolderTask(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, String>, Boolean>(mainThread, executor) {

    private val tag = DropBoxCreateFolderTask::class.java.simpleName

    override fun buildObservable(src: Pair<DbxClientV2, String>): Boolean {
        return createFolder(src as Pair<DbxClientV2, String>)
    }

    fun createFolder(param: Pair<DbxClientV2, String>): Boolean {
        val dbxClient = param.first
        val path = param.second

        return DropBoxHelper.createFolder(dbxClient, path)
    }
}
