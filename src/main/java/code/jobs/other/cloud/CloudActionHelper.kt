/*
 * Lets cloud operations report status lines, show remote file pairs, and optionally create or
 * delete device folders or toggle busy state; these three default to doing nothing.
 */
package code.jobs.other.cloud

import code.data.FileItem

interface CloudActionHelper {

    fun showStatus(
        isEmptyLine: Boolean,
        line: String
    )

    fun showCloudFiles(list: List<Pair<String, String>>)

    fun createDirectoryOnDevice(
        path: String,
        showNotification: Boolean = true
    ) {

    }

    fun deleteOnDevice(
        deleteList: ArrayList<FileItem>,
        back: CloudCallBack? = null
    ) {

    }

    fun setBusy(busy: Boolean) {

    }

}
