/*
 * Wraps Dropbox v2 client calls for cloud browsing: creating a folder, listing a folder's full
 * contents across paged results, turning a stored cloud string into a Dropbox path, and mapping an
 * entry's metadata to an integer category. Every function is a stateless companion function that
 * takes the client or metadata as an argument. createFolder and getPath log errors and return
 * false or an empty string, while listFolder logs and rethrows.
 */
package code.jobs.other.cloud.dropBox

import android.webkit.MimeTypeMap

import code.utils.tools.Tools

import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.ListFolderResult
import com.dropbox.core.v2.files.Metadata
import com.dropbox.core.v2.files.PhotoMetadata
import com.dropbox.core.v2.files.VideoMetadata

class DropBoxHelper{

    companion object {
        private val TAG = DropBoxHelper::class.java.simpleName

        /**
         * Returns true only when the call completes without throwing; any Throwable is logged and
         * turned into false.
         */
        fun createFolder(client: DbxClientV2, path: String): Boolean {
            try {
                client.files().createFolder(path)
                return true
            }catch (e: Throwable) {Tools.logE(TAG, "error createFolder", e)}
            return false
        }

        /**
         * Starts a listing and then follows each page's cursor with listFolderContinue, so the
         * caller gets the entries of every page in one list. Each entry's lowercase path is
         * logged. Any failure is logged as a crash and rethrown, so callers must catch it and get
         * no partial list.
         */
        fun listFolder(client: DbxClientV2, path: String): List<Metadata> {
            val result = ArrayList<Metadata>()

            var temp: ListFolderResult? = null
            try {
                // Including media info is what lets getFileType find photo or video metadata on
                // FileMetadata entries.
                temp = client.files().listFolderBuilder(path).withIncludeMediaInfo(true).start()
                while (true) {
                    val items = temp?.entries ?: emptyList<Metadata>()
                    for (metaData in items)
                        Tools.log(TAG, metaData.pathLower)

                    result.addAll(temp?.entries ?: emptyList())

                    if (temp != null)
                        // The loop ends after the page whose hasMore is false; otherwise that
                        // page's cursor requests the next page.
                        if (!temp.hasMore) break
                    temp = client.files().listFolderContinue(temp?.cursor)
                }
            } catch (e: Throwable) {
                Tools.logCrash(TAG, "!ERROR DropBoxLoadFilesTask process($path)", e)
                throw e
            }
            return result
        }


        /**
         * Removes every occurrence of the prefix, so "dropBoxRootDirectory//Photos/a.jpg" becomes
         * "/Photos/a.jpg".
         */
        fun getPath(cloudData: String): String{
            try {
                return cloudData.replace("dropBoxRootDirectory/","")
            }catch (e: Throwable){Tools.logE(TAG, "error clearCloudData($cloudData)", e)}
            return ""
        }


        //6 OTHER
        fun getFileType(metaData: Metadata, folderType: Int): Int{
            // Folders get the caller-supplied code instead of a fixed one.
            if (metaData is FolderMetadata) {
                return folderType
            }
            if (metaData is FileMetadata) {
                val mime = metaData.mediaInfo
                if(mime != null){
                    // When the media info is not in its metadata form, metadata stays null and the
                    // file falls through to 6.
                    val metadata = if (mime.isMetadata) mime.metadataValue else null
                    if (metadata is PhotoMetadata){
                        //1 PHOTO
                        return 1
                    }else if (metadata is VideoMetadata){
                        //0 VIDEO
                        return 0
                    }
                } else {
                    // у файлов без медиа-метаданных определяем mimeType по расширению вручную,
                    // распознаётся только звуковой тип
                    if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(metaData.name.substring(metaData.name.lastIndexOf(".")+1))?.startsWith("audio") == true){
                        //5 MUSIC
                        return 5
                    }
                }
            }
            // Also reached by files whose media info is neither photo nor video, since the
            // extension check runs only when media info is absent.
            return 6
        }
    }
}
