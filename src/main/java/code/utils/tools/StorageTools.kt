/*
 * Provides the app's storage toolkit: finding the internal and SD card roots, classifying paths
 * and document tree URIs, searching folders, and validating names. It also creates, deletes, zips,
 * unzips, copies, moves and renames files, scans for cache and logs, tracks temporary zips and
 * downloads over HTTP. Most file operations return a Pair of success flag and localized error
 * text. Copy, move and rename run copyFiles, moveFiles or renameFile → startFileAction →
 * moveFilesTo, then either a direct File.renameTo pass or action → copy → copyDirectory/copyFile.
 * That copy path fills a shared directFiles list, and action deletes the listed sources for moves.
 * Writes go through java.io or DocumentFile depending on isOnSdCard or
 * needsStupidWritePermissions.
 */
package code.utils.tools

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.annotation.Keep
import android.support.v4.provider.DocumentFile

import code.SuperCleanerApp
import code.data.FileActionType
import code.data.FileItem
import code.data.ProcessInfo
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.jobs.other.findMemoryForClean.CacheFind
import code.jobs.other.findMemoryForClean.LogsFind
import code.jobs.services.workers.RetentionNotificationWorker
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.Tools.Companion.closeQuietly
import code.utils.tools.Tools.Companion.convertLongToDateString
import code.utils.tools.Tools.Companion.log
import code.utils.tools.Tools.Companion.logCrash
import code.utils.tools.Tools.Companion.logE
import code.utils.tools.Tools.Companion.runInNewThread

import com.simplemobiletools.commons.extensions.*
import com.simplemobiletools.commons.models.FileDirItem

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import net.lingala.zip4j.ZipFile

import vom.cleanfm.R

/**
 * Has no instance state; every member lives in the companion object and reads paths and services
 * from SuperCleanerApp.appContext.
 */
class StorageTools {
    @Keep
    companion object {
        /**
         * Log tag passed to logCrash, logE and log throughout this object.
         */
        val TAG: String = StorageTools::class.java.simpleName

        /**
         * SD card root from the app context; hasExternalSDCard and isOnSdCard both treat an empty
         * value as having no card.
         */
        fun getSDCardPathM(): String = SuperCleanerApp.appContext.sdCardPath

        /**
         * The custom JvmName keeps this getter from clashing with getInternalStoragePathM below,
         * which would otherwise compile to the same JVM signature.
         */
        val internalStoragePathM: String
            @JvmName("getInternalStoragePathValue") get() = SuperCleanerApp.appContext.internalStoragePath

        /**
         * Function form of the same root, for callers that use a method rather than the property.
         */
        fun getInternalStoragePathM(): String = internalStoragePathM

        /**
         * Public Downloads folder path from Environment.
         */
        fun getDownloadsDirPath() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path

        fun getPicturesDirPath() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path

        /**
         * Wallpaper download folder: a fixed subfolder name appended under the public Pictures
         * folder.
         */
        fun getDownloadedWallpaperDiePath() = getPicturesDirPath() + "/Cleaner + File Manager"

        /**
         * Returns FileItem objects as FileTools lists them, copied into a new mutable list.
         */
        fun getPathDirContentRAW(pathDir: String): List<FileItem> =
                FileTools.getAllFilesFromDirPath(pathDir).toMutableList()

        /**
         * Same listing as getPathDirContentRAW, with each item wrapped in FileItemWrapper and then
         * FileItemInfo for adapters.
         */
        fun getPathDirContent(pathDir: String): List<FileItemInfo> =
                FileTools.getAllFilesFromDirPath(pathDir)
                        .map { FileItemWrapper(it) }
                        .map { FileItemInfo(it) }
                        .toMutableList()

        /**
         * Both tests are needed: a non-empty path that names no mounted partition gives
         * File.totalSpace == 0, which also counts as no card.
         */
        fun hasExternalSDCard() = getSDCardPathM().isNotEmpty() && getSDCardTotalSpace() != 0L

        fun getSDCardTotalSpace(): Long = File(getSDCardPathM()).totalSpace

        /**
         * Used space is total minus free for the card root; with no card both are 0, so the result
         * is 0.
         */
        fun getSDCardBusySpace(): Long = getSDCardTotalSpace() - File(getSDCardPathM()).freeSpace

        /**
         * Cloud items are recognised only by one of two fixed root prefixes in their path string;
         * any throwable is logged and treated as not on cloud.
         */
        fun isOnCloud(cloudData: String): Boolean {
            return try {
                cloudData.startsWith("oneDriveRootDirectory")
                        || cloudData.startsWith("dropBoxRootDirectory")
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! isItemFromCloud($cloudData)", e)
                false
            }
        }

        /**
         * Case-insensitive prefix match against the internal storage root or the app's own
         * dataDir; null is never internal.
         */
        fun isOnInternalStorage(path: String?): Boolean {
            return if (path != null) {
                path.startsWith(internalStoragePathM, true)
                        || path.startsWith((SuperCleanerApp.appContext.applicationInfo.dataDir), true)
            } else false
        }

        /**
         * Case-sensitive, unlike isOnInternalStorage. The non-empty check matters because every
         * path starts with "", so without it every path would count as SD card when no card is
         * known.
         */
        fun isOnSdCard(path: String?): Boolean {
            return if (path != null) {
                getSDCardPathM().isNotEmpty() && path.startsWith(getSDCardPathM())
            } else false
        }

        /**
         * Accepts only a tree URI from the external storage documents provider that points at a
         * volume root which is not the primary volume. For example, a tree id of "1A2B-3C4D:"
         * passes, "primary:" fails, and "1A2B-3C4D:Music" fails because it is not a root.
         */
        fun isCorrectSdCardPath(treeUri: Uri?): Boolean =
                isExternalStorageDocument(treeUri) && isRootUri(treeUri) && !isInternalStorage(treeUri)

        /**
         * Compares the provider authority; a null URI gives a null authority and so false.
         */
        fun isExternalStorageDocument(uri: Uri?): Boolean =
                "com.android.externalstorage.documents" == uri?.authority

        /**
         * Tree document ids have the form volume + ":" + relative path, so only a volume root ends
         * with ":". isCorrectSdCardPath checks the authority before reaching this call.
         */
        fun isRootUri(treeUri: Uri?): Boolean =
                DocumentsContract.getTreeDocumentId(treeUri).endsWith(":")

        fun isInternalStorage(treeUri: Uri?): Boolean =
                if (isExternalStorageDocument(treeUri)) {
                    // Only URIs from the external storage provider are examined; the primary
                    // volume is recognised by "primary" in its tree id.
                    DocumentsContract.getTreeDocumentId(treeUri).contains("primary")
                } else {
                    false
                }

        /**
         * Turns a displayed path back into a file system path. humanizePath gives the display
         * label of each root, and a path starting with "/" + label gets the real root in its
         * place. For example, if the internal root displays as L, "/L/Download" becomes
         * internalStoragePathM + "/Download". Internal storage is tried before the SD card. Paths
         * matching neither label, and any failure, return the input unchanged.
         */
        fun getRealPath(path: String): String {
            var newPath = path
            try {
                val internalStorageCut = SuperCleanerApp.appContext.humanizePath(internalStoragePathM)
                val sdCardStorageCut = SuperCleanerApp.appContext.humanizePath(getSDCardPathM())

                if (newPath.startsWith("/$internalStorageCut")) {
                    newPath = newPath.replace("/$internalStorageCut", internalStoragePathM, false)
                } else if (newPath.startsWith("/$sdCardStorageCut")) {
                    newPath = newPath.replace("/$sdCardStorageCut", getSDCardPathM(), false)
                }
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! getRealPath($newPath)", e)
            }
            return newPath
        }

        /**
         * String overload; converts the folder to a File and delegates.
         */
        fun asyncFindAllFilesByExtension(startFolder: String,
                                         extension: String,
                                         callBack: (List<File>?) -> Unit) {
            asyncFindAllFilesByExtension(File(startFolder), extension, callBack)
        }

        /**
         * Runs the recursive search on the RxJava io scheduler and delivers the list on the main
         * thread. An error reaching the subscriber is turned into an empty list, so the callback
         * receives a list on both routes.
         */
        fun asyncFindAllFilesByExtension(startFolder: File,
                                         extension: String,
                                         callBack: (List<File>?) -> Unit) {
            CompositeDisposable().add(
                    Observable.just(extension)
                            .subscribeOn(Schedulers.io())
                            .map(Function<String, List<File>> { findAllFilesByExtension(startFolder, it) })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    Consumer<List<File>> { callBack.invoke(it) },
                                    Consumer<Throwable> { callBack.invoke(emptyList()) }
                            )
            )
        }

        /**
         * Depth-first search: subdirectories are searched recursively and files are matched by a
         * plain case-sensitive suffix test on the full path. This means "zip" also matches
         * "a.gzip", so pass the dot when it matters. A start that is not a directory, or any
         * throwable, yields an empty list.
         */
        fun findAllFilesByExtension(startFolder: File,
                                    extension: String): List<File> {
            return try {
                if (startFolder.isDirectory) {
                    // listFiles is null for unreadable folders; the safe call then skips them and
                    // adds nothing.
                    val listFiles: Array<File>? = startFolder.listFiles()
                    val result = ArrayList<File>()
                    listFiles?.forEach {
                        if (it.isDirectory) {
                            result.addAll(findAllFilesByExtension(it, extension))
                        } else if (it.path.endsWith(extension)) {
                            result.add(it)
                        }
                    }
                    // Logged at every level of the recursion, not only for the final result.
                    logE(TAG, "result = $result")
                    result
                } else {
                    emptyList()
                }
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! findAllFilesByExtension()", e)
                emptyList()
            }
        }

        /**
         * Collects directories whose full path contains value, without descending into a match, so
         * folders nested inside a match are not listed separately. Because the whole path is
         * tested, if startFolder's own path contains value then every direct subfolder matches.
         * Files are ignored.
         */
        fun findAllDirContainValue(startFolder: File,
                                   value: String): List<File> {
            return try {
                if (startFolder.isDirectory) {
                    val listFiles: Array<File>? = startFolder.listFiles()
                    val result = ArrayList<File>()
                    listFiles?.forEach {
                        if (it.isDirectory) {
                            if (it.path.contains(value)) {
                                result.add(it)
                            } else {
                                result.addAll(findAllDirContainValue(it, value))
                            }
                        }
                    }
                    result
                } else {
                    emptyList()
                }
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! findAllDirContainValue()", e)
                emptyList()
            }
        }

        /**
         * Returns (true, null) through the early returns on success. Otherwise the try expression
         * yields false and the trailing run pairs it with the error text set on that route.
         * Validation failures come back as the validator's own pair.
         */
        fun createNewFolder(fullPath: String): Pair<Boolean, String?> {
            var errorMessage: String? = null
            return try {
                val validateFileName = validateFileName(fullPath)
                if (!validateFileName.first) return validateFileName
                // Internal paths use plain mkdirs, which also creates missing parents. Elsewhere
                // the parent's DocumentFile must already exist, and only the last segment is
                // created.
                if (isOnInternalStorage(fullPath)) {
                    // mkdirs returns false when the folder already exists; validation above has
                    // already flagged that case as "already exist", because it checks the parent
                    // folder.
                    if (File(fullPath).mkdirs()) {
                        return Pair(true, null)
                    }
                } else {
                    val documentFile = SuperCleanerApp.appContext.getDocumentFile(fullPath.parentPath)
                    if (documentFile != null && documentFile.createDirectory(fullPath.filenameFromPath) != null) {
                        return Pair(true, null)
                    }
                }
                errorMessage = Res.getString(
                        R.string.text_could_not_create_folder, fullPath)

                false
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! createNewFolder($fullPath)", e)
                errorMessage = Res.getString(
                        R.string.text_could_not_create_folder, fullPath)
                false
            }
                    .run {
                        Pair(this, errorMessage)
                    }
        }

        /**
         * Splits the full path into its name and parent so the existence check runs in the right
         * folder.
         */
        private fun validateFileName(path: String): Pair<Boolean, String?> {
            val filename = path.filenameFromPath
            val parentPath = path.parentPath
            return validateFileName(filename, parentPath)
        }

        /**
         * Rules are checked in order and the first failure sets the message. Names must be
         * non-empty, at most 39 characters, contain none of * / : ? | < >, and not consist only of
         * dots ("." , "..", "..."). When parentPath is given, an existing parentPath/filename also
         * fails. For example, "notes.txt" in a folder that already holds it gives (false,
         * already-exist text).
         */
        fun validateFileName(filename: String, parentPath: String? = null): Pair<Boolean, String?> {
            var errorMessage: String? = null
            val filenameIsOk: Boolean = if (filename.isEmpty()) {
                errorMessage = Res.getString(R.string.text_empty_name_rename_edit_dialog)
                false
            } else if (filename.length >= 40) {
                errorMessage = Res.getString(R.string.error_text_long_name_rename_edit_dialog)
                false
            } else if (Pattern.compile("[*/:?|<>]").matcher(filename).find()) {
                errorMessage = Res.getString(R.string.error_text_spec_symbol_in_name_rename_edit_dialog)
                false
            } else if (filename == "." || Pattern.compile("^[.]+$").matcher(filename).find()) {
                errorMessage = Res.getString(R.string.error_text_dot_name_rename_edit_dialog)
                false
            } else {
                if (parentPath.isNullOrEmpty().not()) {
                    if (File("$parentPath/$filename").exists()) {
                        errorMessage = Res.getString(R.string.error_file_already_exist)
                    }
                }
                // Only the existence check can set a message on this branch, so the name is valid
                // exactly when none was set.
                errorMessage == null
            }
            return Pair(filenameIsOk, errorMessage)
        }

        /**
         * Deletes every path and reports (true, null) only if all succeeded. Otherwise it returns
         * the failure text followed by ":" and the failing paths. For example, two failures give
         * "<text>: /a, /b" after the trailing comma is trimmed. An empty list, or a first item
         * with an empty path, fails at once.
         */
        fun deleteFiles(deleteList: ArrayList<String>): Pair<Boolean, String?> {
            var fullErrorMessage = Res.getString(R.string.text_failure_delete)
            var everythingOk = true
            try {
                val deleteFileList = getFileDirItemFromList(deleteList)
                if (deleteFileList.isEmpty()) return Pair(false, fullErrorMessage)
                // Computed once for the whole list: if any item is a folder, every deleteFile call
                // may delete folders through the storage access framework.
                val hasFolder = deleteFileList.any { return@any it.isDirectory }
                val path = deleteFileList.firstOrNull()?.path
                if (path.isNullOrEmpty()) return Pair(false, fullErrorMessage)

                fullErrorMessage += ":"
                for (fileForDelete in deleteFileList) {
                    if (!deleteFile(fileForDelete, hasFolder)) {
                        fullErrorMessage = "$fullErrorMessage ${fileForDelete.path},"
                        everythingOk = false
                    }
                }
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! deleteFiles(${deleteList.joinToString()})", e)
                everythingOk = false
            }
            // Drops the last character, which is the comma after the last failed path when
            // something failed.
            fullErrorMessage = fullErrorMessage.substring(0, fullErrorMessage.length - 1)
            return if (everythingOk) Pair(true, null)
            else Pair(false, fullErrorMessage)
        }

        /**
         * An internal-storage path the app cannot write to is reported as not deleted without
         * trying. Otherwise it tries java.io deletion first, which also clears the media store
         * entry. If that fails it falls back to trySAFFileDelete with allowDeleteFolder.
         */
        private fun deleteFile(fileForDelete: FileDirItem, allowDeleteFolder: Boolean = false): Boolean {
            return try {
                val filePath = fileForDelete.path
                val fileDocument = File(filePath)
                if (fileDocument.absolutePath.startsWith(internalStoragePathM) && !fileDocument.canWrite()) {
                    false
                } else {
                    // A missing file has length 0, so a path that is already gone counts as
                    // deleted.
                    var everythingOk: Boolean = if ((!fileDocument.exists() && fileDocument.length() == 0L)
                            || fileDocument.deleteRecursively()) {
                        SuperCleanerApp.appContext.deleteFromMediaStore(filePath)
                        true
                    } else {
                        false
                    }
                    if (!everythingOk) {
                        SuperCleanerApp.appContext.trySAFFileDelete(fileForDelete, allowDeleteFolder) {
                            everythingOk = it
                        }
                    }
                    // The file being gone afterwards also counts as success, whatever the flag
                    // holds.
                    if (everythingOk || fileDocument.exists().not()) true else false
                }
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! deleteFile(${fileForDelete.path})", e)
                false
            }
        }

        /**
         * Builds one FileDirItem per path in input order, with duplicates kept. Each carries the
         * name, folder flag, direct child count and byte length read from disk at this moment.
         */
        private fun getFileDirItemFromList(deleteList: ArrayList<String>): ArrayList<FileDirItem> {
            return ArrayList<FileDirItem>().apply {
                for (path in deleteList) {
                    val file = File(path)
                    val fileItem = FileDirItem(path, file.name, file.isDirectory,
                            file.getDirectChildrenCount(true), file.length())
                    this.add(fileItem)
                }
            }
        }

        /**
         * Extracts into destinationFolderPath/name, creating that folder. Without a name it uses
         * "unzip_" plus the current time in the format below; the format uses underscores because
         * ':' is rejected in names. Any throwable is logged and reported with the unzip error
         * text.
         */
        fun unzipFile(realFilePath: String,
                      fileNameForZipFolder: String? = null,
                      destinationFolderPath: String): Pair<Boolean, String?> {
            val errorMessage: String = Res.getString(R.string.server_error_unzip)
            try {
                if (realFilePath.isEmpty() || destinationFolderPath.isEmpty()) return Pair(false, errorMessage)
                if (FileTools.validateFileName(
                                newName = fileNameForZipFolder,
                                parentPath = destinationFolderPath).not()) {
                    return Pair(false, errorMessage)
                }

                var unzipFolderName = fileNameForZipFolder
                if (fileNameForZipFolder.isNullOrEmpty()) {
                    unzipFolderName = "unzip_${convertLongToDateString(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss")}"
                }
                val destinationZipFileName = "$destinationFolderPath/$unzipFolderName"

                // For destinations off the SD card, zip4j reads the archive and extracts it
                // directly. For SD card destinations the archive is streamed through DocumentFile
                // by unzip, with the source opened as an SD card document or a plain file
                // document.
                if (isOnSdCard(destinationZipFileName).not()) {
                    val zipFileOnLocalStorage = ZipFile(realFilePath)
                    zipFileOnLocalStorage.extractAll(destinationZipFileName)
                } else {
                    val zipFileOnSdCard = if (isOnSdCard(realFilePath)) {
                        // Throws when the SD card document cannot be resolved; the catch below
                        // turns that into a failure result.
                        SuperCleanerApp.appContext.getDocumentFile(realFilePath)!!
                    } else {
                        DocumentFile.fromFile(File(realFilePath))
                    }
                    val result = unzip(
                            zipFileOnSdCard = zipFileOnSdCard,
                            destinationZipFilePath = destinationZipFileName)
                    if (result.first.not()) return result
                }
                return Pair(true, null)
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! unzipFile($realFilePath, $fileNameForZipFolder, $destinationFolderPath)", e)
            }
            return Pair(false, errorMessage)
        }

        /**
         * Streams the archive entry by entry into the destination through DocumentFile. First it
         * makes sure the destination folder exists and resolves it. Each entry's path is walked
         * from that folder, finding or creating each subfolder in turn. A file entry then gets a
         * new document with a MIME type guessed from its name, and its bytes are copied in 8 KB
         * chunks. The stream is closed in finally whatever happens.
         */
        private fun unzip(zipFileOnSdCard: DocumentFile,
                          destinationZipFilePath: String): Pair<Boolean, String?> {
            val errorMessage = Res.getString(R.string.server_error_unzip)
            val inputStream = SuperCleanerApp.appContext.contentResolver.openInputStream(zipFileOnSdCard.uri)!!
            val zis = ZipInputStream(BufferedInputStream(inputStream, 8192))
            createDirectorySync(destinationZipFilePath)
            val documentFileDistributionFolder = SuperCleanerApp.appContext.getDocumentFile(destinationZipFilePath)
            try {
                while (true) {
                    val nextEntry = zis.nextEntry ?: break
                    val documentFile: DocumentFile?
                    var documentFileFolder: DocumentFile? = null
                    if (nextEntry.isDirectory) {
                        // create directory
                        val arrayFilePath = nextEntry.name.removePrefix("/").split("/").filter { return@filter it.isNotEmpty() }
                        // Entries naming ".." or using backslashes could resolve outside the
                        // destination, so the whole unzip stops with the error text.
                        if (hasParentDirReference(arrayFilePath)) {
                            return Pair(false, errorMessage)
                        }
                        for (fileItemName in arrayFilePath) {
                            documentFileFolder = if (documentFileFolder == null) {
                                documentFileDistributionFolder?.findFile(fileItemName) ?:
                                        documentFileDistributionFolder?.createDirectory(fileItemName)
                            } else {
                                documentFileFolder.findFile(fileItemName) ?:
                                        documentFileFolder.createDirectory(fileItemName)
                            }
                        }
                        documentFile = documentFileFolder
                        // A folder chain that could not be found or created fails the whole unzip
                        // instead of skipping the entry.
                        if (documentFile == null || documentFile.exists().not()) {
                            return Pair(false, errorMessage)
                        }
                        continue
                    } else {
                        // create file
                        val arrayFilePath = nextEntry.name.removePrefix("/").split('/')
                        if (hasParentDirReference(arrayFilePath)) {
                            return Pair(false, errorMessage)
                        }
                        for (index in 0 until arrayFilePath.size - 1) {
                            documentFileFolder = if (documentFileFolder == null) {
                                documentFileDistributionFolder?.findFile(arrayFilePath[index]) ?:
                                        documentFileDistributionFolder?.createDirectory(arrayFilePath[index])
                            } else {
                                documentFileFolder.findFile(arrayFilePath[index]) ?:
                                        documentFileFolder.createDirectory(arrayFilePath[index])
                            }
                        }
                        // With no folder segments, for example an entry named "c.txt", the file is
                        // created directly in the destination folder.
                        documentFile = if (documentFileFolder == null) {
                            documentFileDistributionFolder?.createFile(
                                    URLConnection.guessContentTypeFromName(nextEntry.name),
                                    arrayFilePath[arrayFilePath.size - 1])
                        } else {
                            documentFileFolder.createFile(
                                    URLConnection.guessContentTypeFromName(nextEntry.name),
                                    arrayFilePath[arrayFilePath.size - 1])
                        }
                        // A document that could not be created throws here; the outer catch
                        // reports it as a failed unzip.
                        val output = SuperCleanerApp.appContext.contentResolver.openOutputStream(documentFile!!.uri)
                        var count: Int
                        val data = ByteArray(8192)
                        try {
                            do {
                                // ZipInputStream.read returns -1 at the end of the current entry,
                                // not the whole archive, so this copies exactly one entry.
                                count = zis.read(data, 0, 8192)
                                if (count != -1) {
                                    output?.write(data, 0, count)
                                }
                            } while (count != -1)
                        } finally {
                            output?.close()
                        }
                    }
                    // Moves the stream past the rest of this entry before nextEntry is read.
                    zis.closeEntry()
                }
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! unzip()", e)
                return Pair(false, errorMessage)

            } finally {
                zis.close()
            }

            return Pair(true, null)
        }

        /**
         * True if any segment is ".." or contains a backslash; unzip rejects such entries.
         */
        private fun hasParentDirReference(pathParts: List<String>): Boolean =
                pathParts.any { it == ".." || it.contains('\\') }

        /**
         * Writes destinationFolderPath/name.zip, adding ".zip" when missing, so "photos" becomes
         * "photos.zip" and "photos.zip" stays as it is. Without a name it uses "zip_" plus the
         * current time. Name validation runs with checkFileExist = false, so an existing file of
         * that name does not stop it.
         */
        fun zipFiles(filesForZipList: ArrayList<String>,
                     fileNameForZipFolder: String? = null,
                     destinationFolderPath: String): Pair<Boolean, String?> {
            val errorMessage = Res.getString(R.string.server_error_zip)
            try {
                if (filesForZipList.isEmpty() || destinationFolderPath.isEmpty()) return Pair(false, errorMessage)
                if (FileTools.validateFileName(
                                newName = fileNameForZipFolder,
                                parentPath = destinationFolderPath,
                                checkFileExist = false).not()) {
                    return Pair(false, errorMessage)
                }

                val zipFileName = if (fileNameForZipFolder.isNullOrEmpty()) {
                    "zip_${convertLongToDateString(System.currentTimeMillis(), "yyyy-MM-dd HH_mm_ss")}.zip"
                } else {
                    if (fileNameForZipFolder.endsWith(".zip")) fileNameForZipFolder
                    else "$fileNameForZipFolder.zip"
                }
                val destinationZipFilePath = "$destinationFolderPath/$zipFileName"

                val result = startZipFiles(
                        zipList = filesForZipList,
                        destinationZipFilePath = destinationZipFilePath)
                if (result.first.not()) return result
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! zipFiles(${filesForZipList.joinToString()}, $fileNameForZipFolder, $destinationFolderPath)", e)
                return Pair(false, errorMessage)
            }
            return Pair(true, null)
        }

        /**
         * Two routes. Off the SD card, zip4j adds each listed path, using addFolder for folders
         * and addFile for files. On the SD card, the tree is flattened into single paths, the
         * archive is written through a DocumentFile output stream, and each file is streamed into
         * its own entry.
         */
        private fun startZipFiles(zipList: ArrayList<String>,
                                  destinationZipFilePath: String): Pair<Boolean, String?> {
            val errorMessage = Res.getString(R.string.server_error_zip)
            if (isOnSdCard(destinationZipFilePath).not()) {
                try {
                    val zipFile = ZipFile(destinationZipFilePath)
                    val filesListSize = zipList.size
                    zipList.forEachIndexed { index, path ->
                        log(TAG, "add to zip ${index + 1}/$filesListSize: $path")
                        val fileDocument = java.io.File(path)
                        if (fileDocument.isDirectory) {
                            zipFile.addFolder(fileDocument)
                        } else {
                            zipFile.addFile(fileDocument)
                        }
                    }

                } catch (e: Throwable) {
                    logCrash(TAG, "ERROR!!! startZipFiles(${zipList.joinToString()}, $destinationZipFilePath)", e)
                    return Pair(false, errorMessage)
                }
            } else {
                var outputStream: ZipOutputStream? = null
                try {
                    // Entry names are paths with this parent removed. For a destination
                    // "/sd/Docs/out.zip" and file "/sd/Docs/a/b.txt", the entry is "/a/b.txt".
                    // Files outside that parent keep their full path.
                    val parentPath = destinationZipFilePath.parentPath
                    val data = ByteArray(8192)
                    val fileOutputStream = getFileOutputStreamSync(
                            path = destinationZipFilePath,
                            mimeType = destinationZipFilePath.mimeType,
                            parentFile = SuperCleanerApp.appContext.getDocumentFile(parentPath))

                    outputStream = ZipOutputStream(BufferedOutputStream(fileOutputStream))
                    // Folders are expanded to their files plus "path/" markers for empty folders.
                    val filesList = getListAllFilesWithChildren(zipList)

                    val filesListSize = filesList.size
                    filesList.forEachIndexed { index, path ->
                        log(TAG, "add to zip ${index + 1}/$filesListSize: $path")
                        val itemFileDirItem = FileDirItem(path, path.filenameFromPath, java.io.File(path).isDirectory)
                        val adjustedPath = itemFileDirItem.path.removePrefix(parentPath)
                        val entry = ZipEntry(adjustedPath)
                        outputStream.putNextEntry(entry)

                        //folder is finished with '/'
                        if (path.endsWith("/").not()) {
                            val fileInputStream = BufferedInputStream(
                                    getFileInputStreamSync(itemFileDirItem.path))
                            var count: Int
                            try {
                                do {
                                    count = fileInputStream.read(data, 0, 8192)
                                    if (count != -1) {
                                        outputStream.write(data, 0, count)
                                    }
                                } while (count != -1)
                            } finally {
                                fileInputStream.close()
                            }
                        }
                        outputStream.closeEntry()
                    }
                } catch (e: Throwable) {
                    logCrash(TAG, "ERROR!!! startZipFiles(${zipList.joinToString()}, $destinationZipFilePath)", e)
                    return Pair(false, errorMessage)

                } finally {
                    // Closing the ZipOutputStream writes the archive's central directory; it runs
                    // in finally so the stream is closed on failure as well.
                    outputStream?.close()
                }
            }

            return Pair(true, null)
        }

        /**
         * Keeps files as given and replaces each folder with all files below it, in list order.
         */
        private fun getListAllFilesWithChildren(zipList: ArrayList<String>): ArrayList<String> {
            return ArrayList<String>().apply {
                zipList.forEach {
                    val isDirectory = java.io.File(it).isDirectory
                    if (isDirectory) {
                        addAll(getAllChildrenFiles(it))
                    } else {
                        add(it)
                    }
                }
            }
        }

        /**
         * Only empty folders get an entry, marked by a trailing "/". Non-empty folders appear
         * through their files' paths. listFiles on an unreadable folder is null and throws here.
         */
        private fun getAllChildrenFiles(path: String): Collection<String> {
            val result = ArrayList<String>()
            if (java.io.File(path).listFiles()!!.isEmpty()) {
                result.add("$path/")
            }
            java.io.File(path).listFiles()!!.forEach {
                if (it.isDirectory) {
                    result.addAll(getAllChildrenFiles(it.path))
                } else {
                    result.add(it.path)
                }
            }
            return result
        }

        /**
         * With several items the destination is the folder itself. A single item goes to
         * destinationFolderPath/(newFileName or its own name), which action then uses as the full
         * target path.
         */
        fun copyFiles(copyFilesList: ArrayList<String>,
                      destinationFolderPath: String,
                      newFileName: String? = null): Pair<Boolean, String?> {
            val errorMessage = Res.getString(R.string.text_copying_success_partial)
            try {
                if (copyFilesList.isEmpty() || destinationFolderPath.isEmpty()) return Pair(false, errorMessage)
                val suffixDestinationPath: String
                if (copyFilesList.size > 1) {
                    suffixDestinationPath = destinationFolderPath
                } else {
                    val fileNameNew = newFileName?: copyFilesList[0].filenameFromPath
                    suffixDestinationPath = "$destinationFolderPath/$fileNameNew"
                    // One item is copied to its full new path, which the folder conflict check doesn't see.
                    if (File(suffixDestinationPath).exists()) return Pair(false, Res.getString(R.string.error_file_already_exist))
                }
                return startFileAction(
                        oldPathList = copyFilesList,
                        destinationPath = suffixDestinationPath,
                        fileAction = FileActionType.COPY)
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! copyFiles(${copyFilesList.joinToString()})", e)
            }
            return Pair(false, errorMessage)
        }

        /**
         * Only the file name part of newPath is used, placed in the old file's parent, so renaming
         * never changes folder. For example, old "/a/x.txt" with new "/b/y.txt" targets
         * "/a/y.txt". Invalid names and exceptions return the rename failure text.
         */
        fun renameFile(oldPath: String, newPath: String): Pair<Boolean, String?> {
            try {
                val newName = newPath.filenameFromPath
                val file = File(oldPath)
                val validateFileName = FileTools.validateFileName(newName, file.parent)
                if (validateFileName) {
                    val renamedPath = "${file.parent}/$newName"
                    return startFileAction(
                            oldPathList = arrayListOf(oldPath),
                            destinationPath = renamedPath,
                            fileAction = FileActionType.RENAME)
                }
            } catch (e: Throwable) {
                logE(TAG, "ERROR: renameFile($oldPath, $newPath)")
            }
            return Pair(false, Res.getString(R.string.text_failure_rename))
        }

        /**
         * destinationFolderPath is a folder; each item keeps its name inside it.
         */
        fun moveFiles(moveFilesList: ArrayList<String>, destinationFolderPath: String): Pair<Boolean, String?> {
            val errorMessage = Res.getString(R.string.text_moving_success_partial)
            try {
                if (moveFilesList.isEmpty() || destinationFolderPath.isEmpty()) return Pair(false, errorMessage)
                return startFileAction(
                        oldPathList = moveFilesList,
                        destinationPath = destinationFolderPath,
                        fileAction = FileActionType.MOVE)
            } catch (e: Throwable) {
                logCrash(TAG, "ERROR!!! moveFiles(${moveFilesList.joinToString()})", e)
            }
            return Pair(false, errorMessage)
        }

        /**
         * Callers ensure the list is non-empty, since copyFiles and moveFiles return early on an
         * empty list and renameFile passes one path. The first item's path serves as the source
         * for the same-path and SD card checks.
         */
        private fun startFileAction(oldPathList: ArrayList<String>,
                                    destinationPath: String,
                                    fileAction: FileActionType): Pair<Boolean, String?> {
            val fileDirItemsList = getFileDirItemFromList(oldPathList)
            return moveFilesTo(
                    fileDirItems = fileDirItemsList,
                    source = fileDirItemsList[0].path,
                    destination = destinationPath,
                    fileAction = fileAction)
        }

        /**
         * Refuses a destination equal to the first source, and refuses when any item's name
         * already exists under destination. For a single copy or a rename the destination is
         * already the full target path, so that check looks inside it. Copies always use action.
         * Moves and renames use File.renameTo when neither side is on the SD card and the last
         * item is a file; otherwise they use action.
         */
        private fun moveFilesTo(fileDirItems: ArrayList<FileDirItem>,
                                source: String,
                                destination: String,
                                fileAction: FileActionType): Pair<Boolean, String?> {
            if (source == destination) {
                return Pair(false, Res.getString(R.string.text_source_and_destination_same))
            }
            if (checkConflicts(fileDirItems, destination)) {
                return Pair(false, Res.getString(R.string.error_file_already_exist))
            }

            return if (FileActionType.COPY == fileAction) {
                action(fileDirItems, destination, FileActionType.COPY)
            } else {
                // Only the last item is checked: if it is a folder, the whole move goes through
                // copy-and-delete.
                val fileStructure = !fileDirItems.last().isDirectory
                if ((isOnSdCard(source).not() && isOnSdCard(destination).not() && fileStructure)) {
                    try {
                        val newPaths = ArrayList<String>(fileDirItems.size)
                        var allMoved = true
                        val destinationFile = File(destination)
                        for (item in fileDirItems) {
                            val path = item.path
                            val newFile = when (fileAction) {
                                // For a rename, destination is the full new path; for a move, each
                                // item keeps its name inside destination.
                                FileActionType.RENAME -> File(destination)
                                else -> File(destinationFile, item.name)
                            }
                            // Existing targets and failed renames are skipped and mark the result
                            // as partial, while the remaining items still move.
                            if (newFile.exists() || !File(path).renameTo(newFile)) {
                                allMoved = false
                                continue
                            }

                            // File.renameTo keeps the timestamp, so it is reset to now only when
                            // keepLastModified is off.
                            if (!SuperCleanerApp.appContext.baseConfig.keepLastModified) {
                                newFile.setLastModified(System.currentTimeMillis())
                            }
                            newPaths.add(newFile.absolutePath)
                            // The old path is dropped from the media store here, and all new paths
                            // are rescanned together after the loop.
                            deleteFromMediaStore(path)
                        }
                        SuperCleanerApp.appContext.rescanPaths(newPaths)
                        if (allMoved) Pair(true, null)
                        else Pair(false, Res.getString(
                                if (FileActionType.RENAME == fileAction) R.string.text_failure_rename
                                else R.string.text_moving_success_partial))
                    } catch (e: Throwable) {
                        logCrash(
                                tag = TAG,
                                text = "ERROR!!! moveFilesTo(${fileAction.name}, source = $source, destination = $destination)",
                                tw = e)
                        val message = when (fileAction) {
                            FileActionType.RENAME -> Res.getString(R.string.text_failure_rename)
                            FileActionType.COPY -> Res.getString(R.string.text_copying_success_partial)
                            FileActionType.MOVE -> Res.getString(R.string.text_moving_success_partial)
                            else -> Res.getString(R.string.text_unknown_error_occurred)
                        }
                        Pair(false, message)
                    }
                } else {
                    if (FileActionType.RENAME == fileAction) {
                        action(fileDirItems, destination, FileActionType.RENAME)
                    } else {
                        action(fileDirItems, destination, FileActionType.MOVE)
                    }
                }
            }
        }

        /**
         * Copies each item to its target and, for moves and renames, then deletes only the sources
         * recorded in directFiles as fully copied. The first exception stops the loop and returns
         * the action's failure text. Items already copied stay, and no sources are deleted for
         * that run.
         */
        private fun action(fileDirItems: ArrayList<FileDirItem>,
                           destination: String,
                           fileAction: FileActionType): Pair<Boolean, String?> {
            var oldPathList = fileDirItems
            val directFiles = ArrayList<FileDirItem>()
            for (fileDirItem in oldPathList) {
                // copyFile treats a copy as complete only when the bytes written equal size, so a
                // zero size is filled in from getProperSize first.
                if (fileDirItem.size == 0L) {
                    fileDirItem.size = fileDirItem.getProperSize(Res.getContext(), false)
                }
            }

            for (fileDirItem in oldPathList) {
                try {
                    // For a rename or a single-item copy, destination is the full target path;
                    // otherwise the item's name is appended.
                    val newPath = if ((FileActionType.RENAME == fileAction) ||
                            (FileActionType.COPY == fileAction && oldPathList.size == 1)) {
                        destination
                    } else {
                        "$destination/${fileDirItem.name}"
                    }

                    val newFileDirItem = FileDirItem(
                            path = newPath,
                            name = newPath.filenameFromPath,
                            isDirectory = fileDirItem.isDirectory)
                    copy(fileDirItem, newFileDirItem, directFiles, fileAction)
                } catch (e: Throwable) {
                    logCrash(
                            tag = TAG,
                            text = "ERROR!!! action(${fileAction.name}, oldPath = ${fileDirItem.path}, destination = $destination)",
                            tw = e)
                    val message = when (fileAction) {
                        FileActionType.RENAME -> Res.getString(R.string.text_failure_rename)
                        FileActionType.COPY -> Res.getString(R.string.text_copying_success_partial)
                        FileActionType.MOVE -> Res.getString(R.string.text_moving_success_partial)
                        else -> Res.getString(R.string.text_unknown_error_occurred)
                    }
                    return Pair(false, message)
                }
            }

            // Sources whose copy was skipped or not verified are missing from directFiles and
            // therefore stay in place. The deleteFiles result is not used in the value returned
            // below.
            if (FileActionType.COPY != fileAction) {
                val files = ArrayList(directFiles.map { it.path })
                deleteFiles(files)
            }

            return Pair(true, null)
        }

        /**
         * True as soon as any item's name already exists directly under destination.
         */
        private fun checkConflicts(fileDirItems: ArrayList<FileDirItem>, destination: String): Boolean {
            for (fileDirItem in fileDirItems) {
                val newPath = "$destination/${fileDirItem.name}"
                val newFileDirItem = FileDirItem(
                        path = newPath,
                        name = fileDirItem.name,
                        isDirectory = fileDirItem.isDirectory)
                if (File(newFileDirItem.path).exists()) {
                    return true
                }
            }
            return false
        }

        /**
         * Sends folders to copyDirectory and files to copyFile, passing the same directFiles list
         * through.
         */
        private fun copy(oldFileDirItem: FileDirItem,
                         newFileDirItem: FileDirItem,
                         directFiles: ArrayList<FileDirItem>,
                         fileAction: FileActionType) {
            when {
                oldFileDirItem.isDirectory -> copyDirectory(oldFileDirItem, newFileDirItem.path, directFiles, fileAction)
                else -> copyFile(oldFileDirItem, newFileDirItem, directFiles, fileAction)
            }
        }

        /**
         * Creates the target folder, then copies each child recursively. The folder is added to
         * directFiles only when every child was fully copied, so a move deletes only folders whose
         * whole contents arrived. If the target cannot be created, it returns without adding
         * anything.
         */
        private fun copyDirectory(oldFileDirItem: FileDirItem,
                                  newPath: String,
                                  directFiles: ArrayList<FileDirItem>,
                                  fileAction: FileActionType) {
            if (!createDirectorySync(newPath)) {
                return
            }

            val children = File(oldFileDirItem.path).list()
            var allCopied = true
            for (child in children) {
                val newChildPath = "$newPath/$child"
                // A child that already exists at the target is left untouched and keeps this
                // folder out of directFiles. For example, with children a and b where b exists,
                // only a gets recorded, and a move deletes a but keeps the folder and b.
                if (File(newChildPath).exists()) {
                    allCopied = false
                    continue
                }
                val oldFileDirItemFolder = File(oldFileDirItem.path, child)

                val newFileDirItem = FileDirItem(
                        path = newChildPath,
                        name = newChildPath.filenameFromPath,
                        isDirectory = oldFileDirItemFolder.isDirectory)
                val oldChildItem = oldFileDirItemFolder.toFileDirItem(SuperCleanerApp.appContext.applicationContext)
                copy(
                        oldFileDirItem = oldChildItem,
                        newFileDirItem = newFileDirItem,
                        directFiles = directFiles,
                        fileAction = fileAction)
                // copyFile and copyDirectory append the exact object they were given when they
                // succeed, so an identity test on the last element shows whether this child made
                // it.
                if (directFiles.lastOrNull() !== oldChildItem) {
                    allCopied = false
                }
            }

            if (allCopied) {
                directFiles.add(oldFileDirItem)
            }
        }

        /**
         * Copies one file in 8 KB chunks. It records the source in directFiles only when the byte
         * count equals its known size and the target exists. On that success it optionally carries
         * over media dates, scans the new path, and for moves drops the old media store entry.
         * Exceptions are logged and rethrown so action reports failure.
         */
        private fun copyFile(oldFileDirItem: FileDirItem,
                             newFileDirItem: FileDirItem,
                             directFiles: ArrayList<FileDirItem>,
                             fileAction: FileActionType) {
            val newDirectory = newFileDirItem.parentPath
            if (!createDirectorySync(newDirectory)) {
                return
            }

            // The map is created per call, so it holds at most the parent folder looked up here.
            // That DocumentFile is passed on so the output stream is created inside it.
            val documentFiles = mutableMapOf<String, DocumentFile?>()
            var outputStream: OutputStream? = null
            var inputStream: InputStream? = null
            try {
                if (!documentFiles.containsKey(newDirectory)
                        && SuperCleanerApp.appContext.needsStupidWritePermissions(newFileDirItem.path)) {
                    documentFiles[newDirectory] = SuperCleanerApp.appContext.getDocumentFile(newDirectory)
                }

                outputStream = getFileOutputStreamSync(newFileDirItem.path, oldFileDirItem.path.mimeType, documentFiles[newDirectory])
                inputStream = getFileInputStreamSync(oldFileDirItem.path)
                var copiedSize = 0L
                val buffer = ByteArray(1024 * 8)
                // A null stream from getFileOutputStreamSync or a failed open throws here and is
                // rethrown by the catch below.
                var read = inputStream!!.read(buffer)
                while (read >= 0) {
                    outputStream!!.write(buffer, 0, read)
                    copiedSize += read
                    read = inputStream.read(buffer)
                }

                if (oldFileDirItem.size == copiedSize && File(newFileDirItem.path).exists()) {
                    directFiles.add(oldFileDirItem)
                    if (SuperCleanerApp.appContext.baseConfig.keepLastModified) {
                        copyOldLastModified(oldFileDirItem.path, newFileDirItem.path)
                    }
                    SuperCleanerApp.appContext.scanPathRecursively(newFileDirItem.path)

                    if (FileActionType.COPY != fileAction && File(oldFileDirItem.path).exists()) {
                        deleteFromMediaStore(oldFileDirItem.path)
                    }
                }
            } catch (e: Exception) {
                logE(TAG, "copyFile:", e)
                throw e
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        }

        /**
         * Returns true when the folder already exists. Paths that need write access through the
         * storage access framework create only the last segment inside an existing parent
         * document. Other paths use mkdirs, which creates all missing parents.
         */
        private fun createDirectorySync(directory: String): Boolean {
            if (File(directory).exists()) {
                return true
            }

            if (SuperCleanerApp.appContext.needsStupidWritePermissions(directory)) {
                val documentFile = SuperCleanerApp.appContext.getDocumentFile(directory.parentPath)
                return if (documentFile != null) {
                    val newDocumentFile = documentFile.createDirectory(directory.filenameFromPath)
                    newDocumentFile != null
                } else {
                    false
                }
            }

            return File(directory).mkdirs()
        }

        /**
         * Reads always go through java.io, even for SD card paths.
         */
        private fun getFileInputStreamSync(path: String): FileInputStream =
                File(path).inputStream()

        /**
         * Paths that need write access through the storage access framework get a new document in
         * the parent: parentFile when given, else the parent looked up by path, created one level
         * down from the grandparent if missing. If no parent can be resolved, it clears the saved
         * treeUri and returns null. Other paths create missing parents and open a
         * FileOutputStream, returning null if it cannot be opened.
         */
        fun getFileOutputStreamSync(path: String,
                                    mimeType: String,
                                    parentFile: DocumentFile? = null): OutputStream? {
            val file = File(path)
            return if (SuperCleanerApp.appContext.needsStupidWritePermissions(path)) {
                val parentDocumentFile = parentFile ?:
                if (file.parentFile!!.exists()) {
                    SuperCleanerApp.appContext.getDocumentFile(file.parent!!)
                } else {
                    SuperCleanerApp.appContext.getDocumentFile(file.parentFile!!.parent!!)!!
                            .createDirectory(file.parentFile!!.name)
                }

                if (parentDocumentFile == null) {
                    SuperCleanerApp.appContext.baseConfig.treeUri = ""
                    return null
                }

                val newDocument: DocumentFile =
                        parentDocumentFile.createFile(mimeType, path.filenameFromPath)!!
                SuperCleanerApp.appContext.contentResolver.openOutputStream(newDocument.uri)
            } else {
                if (!file.parentFile!!.exists()) {
                    file.parentFile!!.mkdirs()
                }

                val fileOutputStream: OutputStream? = try {
                    FileOutputStream(file)
                } catch (e: Exception) {
                    null
                }
                fileOutputStream
            }
        }

        /**
         * Copies the source's DATE_TAKEN and DATE_MODIFIED from its media store row to the
         * destination's row, matched by DATA path. Nothing happens if the source has no row.
         * copyFile calls this before scanPathRecursively, so the update only changes a destination
         * row that already exists.
         */
        private fun copyOldLastModified(sourcePath: String, destinationPath: String) {
            val cols = arrayOf(
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED)
            val uri = MediaStore.Files.getContentUri("external")


            SuperCleanerApp.appContext.contentResolver.query(uri,
                    cols,
                    "${MediaStore.MediaColumns.DATA} = ?",
                    arrayOf(sourcePath), null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val dateTaken = cursor.getLongValue(MediaStore.Images.ImageColumns.DATE_TAKEN)
                    // MediaStore keeps DATE_MODIFIED in seconds, which fits in an Int; DATE_TAKEN
                    // is in milliseconds and is read as a Long.
                    val dateModified = cursor.getIntValue(MediaStore.Images.ImageColumns.DATE_MODIFIED)

                    val values = ContentValues().apply {
                        put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken)
                        put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateModified)
                    }
                    SuperCleanerApp.appContext.contentResolver.update(uri,
                            values,
                            "${MediaStore.MediaColumns.DATA} = ?",
                            arrayOf(destinationPath))
                }
            }
        }

        /**
         * Removes the row whose DATA equals path. Folders are skipped and return false. The result
         * is true only when exactly one row was deleted, and any exception gives false.
         */
        private fun deleteFromMediaStore(path: String): Boolean {
            return if (File(path).isDirectory) {
                false
            } else {
                try {
                    val where = "${MediaStore.MediaColumns.DATA} = ?"
                    SuperCleanerApp.appContext.contentResolver.delete(SuperCleanerApp.appContext.getFileUri(path), where, arrayOf(path)) == 1
                } catch (ignored: Exception) {
                    false
                }
            }
        }

        /**
         * Runs the cache finder and the log finder over the same folders (null is passed through
         * as null) and merges their results per app name; any throwable gives an empty list.
         */
        fun findFullCache(folders: List<File>? = null): List<ProcessInfo> {
            return try {
                val cacheList = CacheFind().collectTrash(folders?.toTypedArray())
                val logsList = LogsFind().collectTrash(folders?.toTypedArray())
                concatTrashItemLists(cacheList, logsList)
            } catch (e: Throwable) {
                logE(TAG, "findFullCache", e)
                emptyList()
            }
        }

        /**
         * Starts from the first list, then adds each entry of the second. An entry whose appName
         * is already present adds its size and paths into the first match; otherwise it is
         * appended. For example, cache entry A of size 10 plus log entry A of size 5 gives one A
         * of size 15 with both path lists. Matched objects from the first list are changed in
         * place.
         */
        private fun concatTrashItemLists(list: List<ProcessInfo>, anotherList: List<ProcessInfo>): List<ProcessInfo> {
            return try {
                val newList = ArrayList<ProcessInfo>()
                newList.addAll(list)
                // newList grows as entries are appended, so two entries with the same name in
                // anotherList merge: the second is added into the first.
                anotherList.forEach { anotherElement ->
                    val elementWithSuchAppName = newList.filter { it.appName == anotherElement.appName }
                    if (elementWithSuchAppName.isEmpty()) {
                        newList.add(anotherElement)
                    } else {
                        val elementAppInfoFounded = elementWithSuchAppName.firstOrNull()
                        elementAppInfoFounded?.size = elementAppInfoFounded!!.size + anotherElement.size
                        elementAppInfoFounded.pathList.addAll(anotherElement.pathList)
                    }
                }
                newList
            } catch (e: Throwable) {
                logE(RetentionNotificationWorker.getTag(), "concatTrashItemLists", e)
                emptyList()
            }
        }

        /**
         * Adds the path to the stored set and assigns it back so the setter stores the updated
         * set; a path already present leaves the set unchanged.
         */
        fun addTempZipToList(path: String) {
            val tempZipSet = Preferences.tempSavedZipFiles
            tempZipSet.add(path)
            Preferences.tempSavedZipFiles = tempZipSet
        }

        /**
         * Tries to delete every recorded temp zip, then keeps in the stored set only paths that
         * still exist, so failed deletions are tried again next time. An empty set stays empty. On
         * an exception the stored set is left as it was.
         */
        fun deleteAllTempZips() {
            var newTempZipSet = mutableSetOf<String>()
            try {
                val oldTempZipSet = Preferences.tempSavedZipFiles
                deleteFiles(ArrayList(oldTempZipSet.toList())) // Delete old temp zip
                oldTempZipSet.forEach {
                    if (File(it).exists()) {
                        newTempZipSet.add(it)
                    }
                }
                Preferences.tempSavedZipFiles = newTempZipSet // Apply new temp zip list
            } catch (e: Throwable) {
                logCrash(TAG, "!!ERROR deleteAllTempZips() set = ${Preferences.tempSavedZipFiles}", e)
            }
        }

        /**
         * Runs downloadFile with the md5 check on a new thread and posts the outcome to the
         * handler's thread. onSuccess receives the target file name; either callback may be
         * omitted.
         */
        fun downloadFileAsync(fromUrl: String,
                              toFullFileName: String,
                              md5: String,
                              handler: Handler,
                              onSuccess: ((String) -> Unit)? = null,
                              onFail: (() -> Unit)? = null) {
            runInNewThread(Runnable {
                val resultOfDownload = downloadFile(fromUrl, toFullFileName, md5)
                handler.post(Runnable {
                    if (resultOfDownload) {
                        onSuccess?.invoke(toFullFileName)
                    } else {
                        onFail?.invoke()
                    }
                })
            })
        }

        /**
         * Same as the other downloadFileAsync but without a checksum, so any completed download
         * counts as success.
         */
        fun downloadFileAsync(fromUrl: String,
                              toFullFileName: String,
                              handler: Handler,
                              onSuccess: ((String) -> Unit)? = null,
                              onFail: (() -> Unit)? = null) {
            runInNewThread(Runnable {
                val resultOfDownload = downloadFile(fromUrl, toFullFileName, null)
                handler.post(Runnable {
                    if (resultOfDownload) {
                        onSuccess?.invoke(toFullFileName)
                    } else {
                        onFail?.invoke()
                    }
                })
            })
        }

        /**
         * Downloads without checksum verification.
         */
        fun downloadFile(fromUrl: String, toFullFileName: String): Boolean {
            return downloadFile(fromUrl, toFullFileName, null)
        }

        /**
         * If the target exists and its MD5 matches md5, it returns true without network access;
         * otherwise the old file is deleted first. After downloading it returns true when md5 is
         * null, or else only when the new file's MD5 matches. Any throwable deletes the partial
         * file and returns false.
         */
        fun downloadFile(fromUrl: String,
                         toFullFileName: String,
                         md5: String?): Boolean {
            var output: FileOutputStream? = null
            var input: BufferedInputStream? = null
            var ourFile: File? = null
            try {
                ourFile = File(toFullFileName)
                if (ourFile.exists()) {
                    if (FileTools.getMD5(toFullFileName) == md5) {
                        closeQuietly(output, input)
                        return true
                    } else ourFile.delete()
                }
                val url = URL(fromUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.connect()
                input = BufferedInputStream(connection.inputStream)
                // Opened in append mode; any earlier file at this path was deleted above, so
                // normally the download starts from an empty file.
                output = FileOutputStream(toFullFileName, true)
                val dataArray = ByteArray(1024)
                var count = input.read(dataArray)
                while (count != -1) {
                    output.write(dataArray, 0, count)
                    count = input.read(dataArray)
                }
                connection.disconnect()
                closeQuietly(output, input)
                // A checksum mismatch returns false but leaves the downloaded file in place; only
                // exceptions remove it.
                return if (md5 != null) FileTools.getMD5(toFullFileName) == md5 else true
            } catch (e: Throwable) {
                if (ourFile != null && ourFile.exists()) ourFile.delete()
                closeQuietly(output, input)
                return false
            }
        }
    }
}
