@file:JvmName("FileToolsValues")

package code.utils.tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import android.text.format.Formatter
import android.webkit.MimeTypeMap
import code.data.FileItem
import code.utils.Res
import vom.cleanfm.R
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Locale

/**
 * Binary kilobyte (the value FileToolsKt holds), for Kotlin callers.
 */
val kilobyte: Long
    get() = FileToolsKt.getKilobyte()

/**
 * File and APK helpers: listing a folder as FileItems, file types, names, sizes, hashes, and
 * starting, installing and removing apps.
 */
class FileTools {

    companion object {
        private val TAG: String = FileTools::class.java.simpleName

        /**
         * Request code of the launch / install / uninstall screens; the fragment reloads its list
         * when it comes back.
         */
        const val REQUEST_CODE_ACTION_APK = 1230

        /*
         * FileItem.type codes: 0 video, 1 image, 3 folder, 5 audio, 6 any other file.
         */
        private const val TYPE_VIDEO = 0
        private const val TYPE_IMAGE = 1
        private const val TYPE_FOLDER = 3
        private const val TYPE_AUDIO = 5
        private const val TYPE_OTHER = 6

        /**
         * The children of [path] as FileItems, folders first, each group by name ignoring case.
         * A path that is no readable folder gives an empty list.
         */
        fun getAllFilesFromDirPath(path: String): List<FileItem> {
            val files = File(path).listFiles() ?: return emptyList()
            return files
                .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.toLowerCase(Locale.getDefault()) }))
                .map { toFileItem(it) }
        }

        private fun toFileItem(file: File): FileItem {
            val type = getFileType(file)
            return FileItem(
                path = file.absolutePath,
                type = type,
                preview = if (type == TYPE_IMAGE || type == TYPE_VIDEO) file.absolutePath else "",
                name = file.name,
                countChildren = if (file.isDirectory) file.list()?.size ?: 0 else 0,
                fileSize = if (file.isDirectory) 0L else file.length(),
                dateLastChange = file.lastModified(),
                rights = getRights(file)
            )
        }

        /**
         * "d" or "-", then the r/w/x the app has on the file, e.g. "drwx" or "-rw-".
         */
        private fun getRights(file: File): String {
            return (if (file.isDirectory) "d" else "-") +
                    (if (file.canRead()) "r" else "-") +
                    (if (file.canWrite()) "w" else "-") +
                    (if (file.canExecute()) "x" else "-")
        }

        fun getFileType(file: File): Int {
            return if (file.isDirectory) TYPE_FOLDER else getTypeByExtension(getFileExtension(file.name))
        }

        /**
         * The part after the last dot, in lower case; "" when there is none.
         */
        fun getFileExtension(name: String): String {
            val index = name.lastIndexOf('.')
            return if (index < 0 || index == name.length - 1) "" else name.substring(index + 1).toLowerCase(Locale.ROOT)
        }

        fun getTypeByExtension(extension: String): Int {
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT)) ?: ""
            return when {
                mimeType.startsWith("video/") -> TYPE_VIDEO
                mimeType.startsWith("image/") -> TYPE_IMAGE
                mimeType.startsWith("audio/") -> TYPE_AUDIO
                else -> TYPE_OTHER
            }
        }

        /**
         * A name is valid when it is not empty, shorter than 40 characters, holds none of
         * * / : ? | < > and is not only dots; with [checkFileExist] no file of that name may exist
         * in [parentPath] yet. No name at all (null) is valid: the caller then picks its own.
         */
        fun validateFileName(newName: String?, parentPath: String?, checkFileExist: Boolean = true): Boolean {
            val error = fileNameError(newName, parentPath, checkFileExist) ?: return true
            // The user's dialogs (rename, create folder) run on the main thread and tell why the
            // name is refused; background callers (the PC web server) only get false.
            if (Looper.myLooper() == Looper.getMainLooper()) Tools.showToast(error)
            return false
        }

        /**
         * Why [newName] is refused (StorageTools' validation), or null when it is valid.
         */
        fun fileNameError(newName: String?, parentPath: String?, checkFileExist: Boolean = true): String? =
            newName?.let { StorageTools.validateFileName(it, if (checkFileExist) parentPath else null).second }

        /**
         * The file's MD5 as lower-case hex, or null when it cannot be read.
         */
        fun getMD5(path: String): String? {
            return try {
                val digest = MessageDigest.getInstance("MD5")
                FileInputStream(path).use { input ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read > 0) {
                        digest.update(buffer, 0, read)
                        read = input.read(buffer)
                    }
                }
                digest.digest().joinToString("") { String.format("%02x", it) }
            } catch (e: Throwable) {
                Tools.logE(TAG, "getMD5($path)", e)
                null
            }
        }

        /**
         * "Keep both": the first of "name(1).ext", "name(2).ext", ... beside [file] that does not
         * exist yet.
         */
        fun getAlternativeFile(file: File): File {
            val parent = file.parentFile
            val extension = if (file.isDirectory) "" else getFileExtension(file.name)
            val baseName = if (extension.isEmpty()) file.name else file.name.substring(0, file.name.length - extension.length - 1)
            var i = 1
            var newFile: File
            do {
                val newName = if (extension.isEmpty()) "$baseName($i)" else "$baseName($i).$extension"
                newFile = File(parent, newName)
                i++
            } while (newFile.exists())
            return newFile
        }

        fun calculateFileSize(file: File): Long {
            return if (file.isDirectory) calculateDirectorySize(file) else file.length()
        }

        fun calculateDirectorySize(file: File): Long {
            var size = 0L
            file.listFiles()?.forEach {
                size += if (it.isDirectory) calculateDirectorySize(it) else it.length()
            }
            return size
        }

        fun humanReadableByteCount(context: Context?, size: Long): String {
            return Formatter.formatFileSize(context ?: Res.requireContext, size)
        }

        fun humanReadableByteCountSimple(context: Context?, size: Long): String {
            return Formatter.formatShortFileSize(context ?: Res.requireContext, size)
        }

        fun longToDateStr(millis: Long): String {
            return Tools.convertLongToDateString(millis, "dd.MM.yyyy HH:mm")
        }

        /**
         * A content:// uri of the app's file provider, to hand a file to another app.
         */
        fun getFileUri(activity: Activity, file: File): Uri {
            return FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        }

        //region [APK]

        /**
         * The label of the installed app whose package (or process name, without its ":suffix")
         * is [name]; [name] itself when no such app is installed.
         */
        fun getApkName(pm: PackageManager, name: String): String {
            return try {
                val info = pm.getApplicationInfo(name.substringBefore(":"), 0)
                pm.getApplicationLabel(info).toString()
            } catch (e: Throwable) {
                name
            }
        }

        /**
         * The label of the installed app [name], else the label inside the APK at [apkPath], else
         * [name], else the APK's file name.
         */
        fun getApkName(pm: PackageManager, name: String?, apkPath: String?): String {
            if (!name.isNullOrEmpty()) {
                try {
                    val info = pm.getApplicationInfo(name, 0)
                    return pm.getApplicationLabel(info).toString()
                } catch (e: Throwable) {
                }
            }
            if (apkPath == null) return name ?: ""
            try {
                val appInfo = getArchiveInfo(pm, apkPath)?.applicationInfo
                if (appInfo != null) {
                    val label = pm.getApplicationLabel(appInfo).toString()
                    if (label.isNotEmpty()) return label
                }
            } catch (e: Throwable) {
                Tools.logE(TAG, "getApkName($name, $apkPath)", e)
            }
            return if (!name.isNullOrEmpty()) name else File(apkPath).name
        }

        /**
         * The package info read from the APK file at [apkPath]; throws when the file is no APK.
         */
        fun getPackageInfoForApkByPath(pm: PackageManager, apkPath: String): PackageInfo {
            return getArchiveInfo(pm, apkPath)
                ?: throw IllegalArgumentException("not an apk: $apkPath")
        }

        private fun getArchiveInfo(pm: PackageManager, apkPath: String): PackageInfo? {
            val info = pm.getPackageArchiveInfo(apkPath, 0) ?: return null
            // Without the source paths the label and icon of an archive cannot be loaded.
            info.applicationInfo?.sourceDir = apkPath
            info.applicationInfo?.publicSourceDir = apkPath
            return info
        }

        /**
         * The launcher icon of the installed app [appPackage] as a bitmap, or null.
         */
        fun getApkIconByPackage(appPackage: String): Bitmap? {
            return try {
                drawableToBitmap(Res.packageManager.getApplicationIcon(appPackage))
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * The icon inside the APK at [apkPath], or null.
         */
        fun getApkIconByPath(apkPath: String?): Drawable? {
            if (apkPath == null) return null
            val pm = Res.packageManager
            return getArchiveInfo(pm, apkPath)?.applicationInfo?.loadIcon(pm)
        }

        /**
         * The version name of the installed app, else the one inside the APK; null when neither is
         * known.
         */
        fun getApkVersion(pm: PackageManager, appPackage: String, apkPath: String?): String? {
            try {
                return pm.getPackageInfo(appPackage, 0).versionName
            } catch (e: Throwable) {
            }
            return try {
                if (apkPath == null) null else getArchiveInfo(pm, apkPath)?.versionName
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * The APK's size for display, or null when the file does not exist.
         */
        fun getApkSizeByPath(apkPath: String?): String? {
            if (apkPath == null) return null
            val file = File(apkPath)
            return if (file.exists()) Res.formatFileSize(file.length()) else null
        }

        fun launchApk(activity: Activity, appPackage: String, fragment: Fragment) {
            val intent = activity.packageManager.getLaunchIntentForPackage(appPackage) ?: return
            fragment.startActivityForResult(intent, REQUEST_CODE_ACTION_APK)
        }

        fun installApk(activity: FragmentActivity, apkPath: String, fragment: Fragment) {
            val file = File(apkPath)
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent(Intent.ACTION_INSTALL_PACKAGE)
                        .setData(getFileUri(activity, file))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            }
            fragment.startActivityForResult(intent, REQUEST_CODE_ACTION_APK)
        }

        fun uninstallApk(activity: FragmentActivity, appPackage: String, fragment: Fragment) {
            val intent = Intent(Intent.ACTION_DELETE, Uri.parse("package:$appPackage"))
            fragment.startActivityForResult(intent, REQUEST_CODE_ACTION_APK)
        }

        private fun drawableToBitmap(drawable: Drawable): Bitmap {
            if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        //endregion
    }
}
