/*
 * Finds APK files in internal storage that belong to the package resolved from a uid. It collects
 * their paths into a single ProcessInfo and records the combined size. It returns null when the
 * uid is -1, when no APK matches, or when any step throws.
 */
package code.jobs.services.workers

import android.content.Context
import android.content.pm.PackageInfo
import code.data.ProcessInfo
import code.utils.Res
import code.utils.tools.FileTools
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import java.io.File

private val TAG = "WorkersUtils"

fun findApkFile(uid: Int, dataString: String?, schemeString: String?, context: Context): ProcessInfo? {
    Tools.logE(TAG, "findApkFile($uid, $dataString, $schemeString)")
    try {
        var processInfo: ProcessInfo? = null
        if (uid != -1) {
            // The name comes from the uid's package, else the text after ':' in the data string
            // (e.g. "package:com.example.app" gives "com.example.app"), else the scheme text
            // before ':'.
            var appName: String? = context.packageManager.getNameForUid(uid)
            if (appName == null) {
                appName = dataString?.substringAfter(":")
            }
            if (appName == null) {
                appName = schemeString?.substringBefore(":")
            }
            // Every .apk under internal storage is parsed, using the package manager from
            // Res.requireContext() rather than the passed context.
            val apks: List<File> = StorageTools.findAllFilesByExtension(File(StorageTools.getInternalStoragePathM()), ".apk")
            val pm = Res.requireContext().packageManager
            for (apk: File in apks) {
                val apkPath = apk.path
                val apkInfo: PackageInfo = FileTools.getPackageInfoForApkByPath(pm, apkPath)
                Tools.log(TAG, "apk name: ${apkInfo.packageName}")
                Tools.log(TAG, "appName: $appName")
                Tools.log(TAG, "apkPath: $apkPath")
                // The first match creates the ProcessInfo named via FileTools.getApkName; later
                // matches only add their paths, so one result can cover several copies.
                if (appName != null && appName == apkInfo.packageName) {
                    Tools.logE(TAG, "appName == info.packageName == $appName")
                    val apkNames = apkInfo.applicationInfo?.name
                    val realApkName: String = FileTools.getApkName(pm, apkNames, apkPath)
                    if (processInfo == null) {
                        processInfo = ProcessInfo(name = realApkName)
                    }
                    processInfo?.pathList?.add(apkPath)
                }
            }
            // Sums the file lengths of all matched paths; e.g. copies of 10 MB and 12 MB give 22
            // MB.
            var size = 0L
            processInfo?.pathList?.forEach {
                size += File(it).length()
            }
            processInfo?.size = size
        }
        if (processInfo == null) {
            Tools.logE(TAG, "not fond apk for $dataString")
        } else {
            Tools.logE(TAG, "fond apk ${processInfo?.pathList} \nfor $dataString")
        }
        return processInfo
    } catch (ignored: Throwable) {
        Tools.logCrash(TAG, "!!ERROR findApkFile($uid, $dataString, $schemeString)", ignored)
        return null
    }
}
