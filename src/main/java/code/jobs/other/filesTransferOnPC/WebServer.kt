/*
 * Runs an embedded NanoHTTPD server on port 7777 that lets a browser browse and manage the
 * device's storage. serve routes each request. Every POST goes to handlePost, which reads a JSON
 * "postData" field into a Request and dispatches by action to a StorageTools operation, or treats
 * a multipart form without that field as an upload. GETs return index.html, bundled assets chosen
 * by extension, file downloads or image previews. Request paths are mapped with
 * StorageTools.getRealPath, and results are wrapped by jsonResult as {"result": ...}. The Context
 * constructor sets context and gson and starts the server, so handlers rely on it having been
 * used.
 */
package code.jobs.other.filesTransferOnPC

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import code.SuperCleanerApp
import code.data.FileForTransfer
import code.data.Request
import code.utils.Res
import code.utils.loadBitmapSync
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.google.gson.Gson
import com.simplemobiletools.commons.extensions.getFilenameFromPath
import com.simplemobiletools.commons.extensions.getParentPath
import com.simplemobiletools.commons.extensions.humanizePath

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.URLDecoder

import vom.cleanfm.R

class WebServer : NanoHTTPD {

    private val tag = WebServer::class.java.simpleName
    /**
     * Assigned only by the Context constructor; handlers read these fields, so a server built with
     * the no-arg constructor cannot serve them.
     */
    lateinit var context: Context
    lateinit var gson: Gson

    companion object {

        /**
         * Builds the address from the device's local IP and the same port 7777 passed to super, so
         * the two numbers must stay in sync.
         */
        fun getServerUrl(): String {
            return "http://" + Tools.getLocalIP(SuperCleanerApp.appContext) + ":" + 7777
        }
    }

    /**
     * Only binds the server to port 7777; nothing listens until start is called.
     */
    constructor() : super(7777)

    @Throws(IOException::class)
    constructor(mContext: Context) : this() {
        context = mContext
        gson = Gson()
        // With daemon set to false the listener thread keeps the process alive until stop is
        // called. An IOException from start, for example when the port cannot be bound, reaches
        // the caller, hence @Throws.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
        Tools.logI(tag, "\nRunning! Point your browsers to http://" + Tools.getLocalIP(mContext) + ":" + 7777 + " \n")
    }

    /**
     * The order of branches matters. Any POST goes to handlePost whatever its URI. Next comes the
     * root page, and then any URI whose extension is in the MIME map is served from assets. That
     * check runs before the handler.php checks, so download and preview are reached only while
     * "php" is not a key of that map. Everything else gets 404.
     */
    override fun serve(session: NanoHTTPD.IHTTPSession?): NanoHTTPD.Response {
        if (session == null) {
            return serveInternalError()
        }

        val uri = session.uri
        val method = session.method
        val mUri = Uri.parse(uri)

        Tools.logI(tag, "$method $uri")

        return when {
            NanoHTTPD.Method.POST == method -> handlePost(session)
            uri.equals("/", true) -> serveIndex()
            MimeTypesKt.getMimeTypes().containsKey(getFileExtension(mUri)) -> serveResource(mUri)
            isDownloadRequest(session) -> download(session)
            isPreviewRequest(session) -> showPreview(session)
            else -> serveNotFound()
        }
    }

    private fun isPreviewRequest(session: NanoHTTPD.IHTTPSession?) = session != null && ("/bridges/php/handler.php" == session.uri && "preview" == session.parms["action"])
    private fun handlePost(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        try {
            // Must run before parseBody so form fields are decoded as UTF-8.
            addCharsetToContentType(session)

            val files = LinkedHashMap<String, String>()
            // For a non-multipart body NanoHTTPD stores the raw body under "postData". For
            // multipart, each file part maps its field name to a temporary file path, while text
            // fields and file names go to session.parms.
            session.parseBody(files)

            val content = files["postData"]

            return if (content != null) {
                // A known action is dispatched to its handler. An unknown one still gets HTTP 200
                // with success false in the JSON body.
                val postData = gson.fromJson(content, Request::class.java)
                when (postData.action) {
                    "list"                -> listFiles(postData)
                    "copy"                -> copyFiles(postData)
                    "move"                -> moveFiles(postData)
                    "remove"              -> deleteFiles(postData)
                    "rename"              -> renameFile(postData)
                    "createFolder"        -> createNewFolder(postData)
                    "compress"            -> compressFiles(postData)
                    "extract"             -> extractFiles(postData)
                    "downloadMultiple"    -> downloadMultiple(postData)
                    else -> NanoHTTPD.newFixedLengthResponse(Status.OK, "text/plain", "{\"result\":{\"success\":false,\"error\":\"" + Res.getString(R.string.server_error_unknown_post_request) + "\"}}")
                }
            } else {
                val destination = session.parms["destination"]
                val filename = session.parms["file-0"]

                // An upload needs a non-empty destination and at least a "file-0" field; otherwise
                // 404.
                if (destination?.isNotEmpty() == true && filename?.isNotEmpty() == true) {
                    uploadFiles(files, session.parms)
                } else serveNotFound()
            }
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! post($session)", e)}
        return serveInternalError()
    }

    private fun addCharsetToContentType(session: NanoHTTPD.IHTTPSession) {
        // Appends to the header as sent, e.g. "application/x-www-form-urlencoded" becomes
        // "application/x-www-form-urlencoded; charset=utf-8".
        val contentType = session.headers["content-type"] + "; charset=utf-8"
        session.headers.put("content-type", contentType)
    }

    private fun isDownloadRequest(session: NanoHTTPD.IHTTPSession?) = session != null && ("/bridges/php/handler.php" == session.uri && "download" == session.parms["action"])

    private fun serveIndex(): NanoHTTPD.Response {
        try {
            val inputStream = context.assets.open("index.html")
            // A length of -1 tells NanoHTTPD the size is unknown, so the asset is sent chunked.
            return NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html", inputStream, -1)
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! index()", e)}
        return serveInternalError()
    }

    private fun serveResource(uri: Uri): NanoHTTPD.Response {
        try {
            val mimeType = MimeTypesKt.getMimeTypes()[getFileExtension(uri)]
            // Drops the leading slash so "/css/app.css" opens asset "css/app.css"; a missing asset
            // throws and yields 404, not 500.
            return NanoHTTPD.newFixedLengthResponse(Status.OK, mimeType, context.assets.open(uri.path!!.substring(1)), -1)
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! resource(" + Tools.getToString(uri) + ")", e)}
        return serveNotFound()
    }

    /**
     * Each "file-N" param holds the browser's file name, and files holds the temp path under the
     * same key.
     */
    private fun uploadFiles(files: Map<String, String>, params: Map<String, String>): NanoHTTPD.Response {
        try {
            val destination = StorageTools.getRealPath(URLDecoder.decode(params["destination"]) ?: "")
            val result = ArrayList<String>()
            for (entry in params.entries) {
                if (entry.key.startsWith("file-")) {
                    val oldFile = File(files[entry.key])
                    // The temp file is renamed in its own directory to the browser's name, e.g.
                    // "photo.jpg", so the copy at the destination keeps that name.
                    val tmpFile = File(File(files[entry.key]).path.getParentPath() + "/" + File(entry.value).name)
                    oldFile.renameTo(tmpFile)
                    result.add(tmpFile.path)
                }
            }

            val res = StorageTools.copyFiles(result, destination)
            // The renamed temp files are deleted after the copy, whether or not it succeeded.
            for (path in result)
                File(path).delete()
            return sendResult(res)
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! uploadFiles($files; $params)", e)}
        return serveInternalError()
    }

    /**
     * For "/" two virtual directory entries are returned: internal storage and, when an SD card
     * path is non-empty, the SD card, both with humanized names. Any other path is listed from its
     * real directory.
     */
    private fun listFiles(postData: Request): NanoHTTPD.Response {
        val path = postData.path
        val internalStoragePathM = StorageTools.getInternalStoragePathM()
        val internalStoragePath = SuperCleanerApp.appContext.humanizePath(internalStoragePathM)
        val sdCardPathM = StorageTools.getSDCardPathM()
        val hasSdCard = sdCardPathM!=null && sdCardPathM.isNotEmpty()
        val sdCardPath = SuperCleanerApp.appContext.humanizePath(sdCardPathM)

        val files = if (path == "/") {
            val list = ArrayList<FileForTransfer>()
            list.add(FileForTransfer(internalStoragePath, "", "", "", "dir"))
            if (hasSdCard) {
                list.add(FileForTransfer(sdCardPath, "", "", "", "dir"))
            }
            list
        } else {
            StorageTools.getPathDirContentRAW(StorageTools.getRealPath(path!!)).map { it.toFileForTransfer() }.toMutableList()
        }

        return jsonResult(gson.toJson(files))
    }

    /**
     * These action handlers use !! on required Request fields and have no try of their own, so a
     * missing field ends in handlePost's 500 response.
     */
    private fun compressFiles(postData: Request): NanoHTTPD.Response {
        val newPathPrefix = StorageTools.getRealPath(postData.destination!!)
        val paths = postData.items!!.map { StorageTools.getRealPath(it)}
        return sendResult(StorageTools.zipFiles(ArrayList(paths), postData.compressedFilename, newPathPrefix))
    }

    private fun extractFiles(postData: Request): NanoHTTPD.Response {
        val destination = StorageTools.getRealPath(postData.destination!!)
        val source = StorageTools.getRealPath(postData.item!!)
        return sendResult(StorageTools.unzipFile(source, postData.folderName, destination))
    }

    private fun renameFile(postData: Request): NanoHTTPD.Response {
        val oldName = StorageTools.getRealPath(postData.item!!)
        val newName = StorageTools.getRealPath(postData.newItemPath!!)
        return sendResult(StorageTools.renameFile(oldName, newName))
    }

    private fun moveFiles(postData: Request): NanoHTTPD.Response {
        val file = StorageTools.getRealPath(postData.newPath!!)
        val paths = postData.items!!.map { StorageTools.getRealPath(it)}
        return sendResult(StorageTools.moveFiles(ArrayList(paths), file))
    }

    private fun copyFiles(postData: Request): NanoHTTPD.Response {
        // newPath is the target directory; singleFilename is passed through to
        // StorageTools.copyFiles as given.
        val file = StorageTools.getRealPath(postData.newPath!!)
        val singleFileName = postData.singleFilename
        val paths = postData.items!!.map { StorageTools.getRealPath(it)}
        return sendResult(StorageTools.copyFiles(ArrayList(paths), file, singleFileName))
    }

    private fun deleteFiles(postData: Request): NanoHTTPD.Response {
        val paths = postData.items!!.map { StorageTools.getRealPath(it)}

        return sendResult(StorageTools.deleteFiles(ArrayList(paths)))
    }

    private fun createNewFolder(postData: Request): NanoHTTPD.Response {
        val file = StorageTools.getRealPath(postData.newPath!!)
        return sendResult(StorageTools.createNewFolder(file))
    }

    /**
     * Zips the selected items into a file named by the current time in "yyyy-MM-dd_HHmmss" form.
     * The zip is placed in the parent directory of the first item, so an empty item list throws
     * and yields 500.
     */
    private fun downloadMultiple(postData: Request): NanoHTTPD.Response {
        try {
            val newFilename = Tools.convertLongToDateString(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss") + ".zip"
            val paths = postData.items!!.map { StorageTools.getRealPath(URLDecoder.decode(it) ?: "")}
            val zipPath = paths[0].getParentPath() + "/" + newFilename

            val res = StorageTools.zipFiles(ArrayList(paths), newFilename, zipPath.getParentPath())
            // Only a created zip is registered with addTempZipToList.
            if (res.first) StorageTools.addTempZipToList(zipPath)

            // Success returns the zip path as a JSON string; failure returns a Response object
            // with the error text.
            val result = if (res.first) gson.toJson(zipPath) else gson.toJson(code.data.Response(res.first, res.second))
            return jsonResult(result)
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! downloadMultiple($postData)", e)}
        return serveInternalError()
    }

    private fun download(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        try {
            val originalPath = session.parms["path"]!!
            val path = StorageTools.getRealPath(originalPath)
            val file = File(path)
            val inputStream = FileInputStream(file)
            // Streams the file with its known length; a missing "path" param or file throws and
            // yields 500.
            val response: NanoHTTPD.Response = NanoHTTPD.newFixedLengthResponse(Status.OK, "application/octet-stream", inputStream, file.length())
            response.addHeader("Accept-Ranges", "bytes")
            // Content-Disposition makes the browser save the body under the file's own name.
            response.addHeader("Content-Disposition", "attachment; filename=\"" + path.getFilenameFromPath() + "\"")
            return response
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! download($session)", e)}
        return serveInternalError()
    }

    private fun showPreview(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        try {
            val originalPath = session.parms["path"]!!
            val path = StorageTools.getRealPath(originalPath)
            val out = ByteArrayOutputStream()
            val bitmap = loadBitmapSync(context,path)
            // The image is decoded and re-encoded as PNG in memory; PNG is lossless, so the
            // quality value does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            val inputStream = ByteArrayInputStream(out.toByteArray())
            // For a ByteArrayInputStream, available() is the full encoded size, which serves as
            // the content length.
            val response = NanoHTTPD.newFixedLengthResponse(Status.OK, "application/octet-stream", inputStream, inputStream.available().toLong())
            response.addHeader("Accept-Ranges", "bytes")
            response.addHeader("Content-Disposition", "attachment; filename=\"" + path.getFilenameFromPath() + "\"")
            return response
        } catch (e: Throwable) {Tools.logCrash(tag, "ERROR!!! showPreview($session)", e)}
        return serveInternalError()
    }

    private fun sendResult(result: Pair<Boolean, String?>): NanoHTTPD.Response {
        // Turns a StorageTools (success, message) pair into the JSON Response body.
        return jsonResult(gson.toJson(code.data.Response(result.first, result.second)))
    }

    private fun jsonResult(result: String): NanoHTTPD.Response {
        // Expects already serialized JSON, e.g. "[...]" becomes {"result":[...]}.
        return NanoHTTPD.newFixedLengthResponse(Status.OK, "text/html", "{\"result\":$result}")
    }

    private fun getFileExtension(uri: Uri): String {
        // "/js/app.min.js" gives "js". A segment with no dot gives "", which serve then looks up
        // in the MIME map.
        return uri.lastPathSegment?.substringAfterLast(".", "") ?: ""
    }

    private fun serveNotFound(): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", Res.getString(R.string.server_error_not_found))
    }
    private fun serveInternalError(): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(Status.INTERNAL_ERROR, "text/plain", Res.getString(R.string.server_error_internal_error))
    }
}
