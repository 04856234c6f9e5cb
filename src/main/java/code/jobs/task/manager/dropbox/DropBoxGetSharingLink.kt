/*
 * Gets a Dropbox sharing URL for each given path, in the input order. For each path it reuses the
 * first shared link already listed for that path. When none exists, it creates a new link with
 * public visibility.
 */
package code.jobs.task.manager.dropbox

import code.jobs.task.base.BaseTask
import code.jobs.task.base.MainThread
import code.utils.tools.Tools

import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.sharing.RequestedVisibility
import com.dropbox.core.v2.sharing.SharedLinkMetadata
import com.dropbox.core.v2.sharing.SharedLinkSettings

import java.util.concurrent.Executor

class DropBoxGetSharingLink(
        mainThread: MainThread,
        executor: Executor
) : BaseTask<Pair<DbxClientV2, List<String>>, List<String>>(mainThread, executor) {

    private val tag = DropBoxGetSharingLink::class.java.simpleName

    override fun buildObservable(src: Pair<DbxClientV2, List<String>>): List<String> {
        return getSharingLinks(src as Pair<DbxClientV2, List<String>>)
    }

    fun getSharingLinks(param: Pair<DbxClientV2, List<String>>): List<String> {
        try {
            val dbxClient = param.first
            val stringLinks = param.second

            val links = ArrayList<String>()
            // getSharingLink returns an empty string on failure instead of throwing, so the output
            // has one entry per input path. For paths a and b where b fails, the result is [url of
            // a, ""].
            stringLinks.forEach {
                links.add(getSharingLink(dbxClient, it))
            }

            return links
        } catch (throwable : Throwable) {
            Tools.logE(tag, "error DropBoxGetSharingLink", throwable)
            return ArrayList()
        }
    }

    private fun getSharingLink(dbxClient: DbxClientV2, cloudData: String): String {
        try {
            val req = dbxClient.sharing()
            var sharedLinkMetadata: SharedLinkMetadata

            val linkData = req.listSharedLinksBuilder().withPath(cloudData).start()
            val setOfLinks = linkData.links

            // Only the first existing link is used when several are listed, and the four null
            // arguments leave the other SharedLinkSettings options unspecified.
            sharedLinkMetadata = if (setOfLinks.size > 0)
                setOfLinks[0]
            else
                req.createSharedLinkWithSettings(
                        cloudData,
                        SharedLinkSettings(
                                RequestedVisibility.PUBLIC,
                                null,
                                null,
                                null,
                                null)
                )

            return sharedLinkMetadata.url
        } catch (throwable: Throwable) {
            Tools.logE(tag, "error getShareLinkFromDropBoxApi($cloudData)", throwable)
            return ""
        }
    }

}
