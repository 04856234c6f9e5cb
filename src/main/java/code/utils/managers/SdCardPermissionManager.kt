/*
 * Gets and checks write access to the SD card tree through the Storage Access Framework.
 * hasPermission reads the stored SD card path and tree URI from BaseConfig and compares that URI
 * with the content resolver's persisted grants. requestPermission remembers the caller's code and
 * starts either the per-volume access intent or, after an explanation dialog, the document-tree
 * picker. The host passes its activity results to onActivityResult, which stores the chosen tree,
 * takes a persistable read/write grant and reports back through handlePermissionResult. All screen
 * work, such as starting intents, fragment transactions and package lookups, goes through the
 * ISdCardPermission last given to getInstance.
 */
package code.utils.managers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.storage.StorageManager

import code.SuperCleanerApp
import code.ui.dialogs.InfoGrantSdCardPermissionDialog
import code.utils.Res
import code.utils.SingletonHolder
import code.utils.consts.Label
import code.utils.tools.StorageTools
import code.utils.tools.Tools

import com.simplemobiletools.commons.activities.BaseSimpleActivity
import com.simplemobiletools.commons.helpers.BaseConfig

import vom.cleanfm.R

class SdCardPermissionManager private constructor(private var permission: ISdCardPermission) {

    private val logTag = SdCardPermissionManager::class.java.simpleName
    /**
     * The volume-access intent uses this code and the picker uses 1000; onActivityResult accepts
     * both.
     */
    private val sdCardRequestCode = 1212
    /**
     * This is the caller's own code, kept across the round trip and handed back to
     * handlePermissionResult. It stays 0 until the first request.
     */
    private var requestCode: Int = 0

    private val sdCardPath: String
        get() = getConfig().sdCardPath

    /**
     * Each call goes through BaseConfig.newInstance, so every read and write below goes to the
     * stored settings at that moment.
     */
    private fun getConfig() = BaseConfig.newInstance(SuperCleanerApp.appContext)

    /**
     * Если путь не относится к SDCard, то разрешение не нужно.
     * Если treeUri не указан, то разрешение само не выдастся.
     */
    fun hasPermission() = !isSdCardPath(sdCardPath) || (getConfig().treeUri.isNotEmpty() && hasPersistedPermission(false))

    fun requestPermission(requestCode: Int) {
        // The code is stored before branching, so it is available on every path, including the
        // fallback dialog.
        this.requestCode = requestCode
        // Nougat to Pie try the per-volume access intent (from Q on it finishes at once, cancelled);
        // other versions show an explanation dialog, then the document-tree picker.
        if (Tools.isNougat() && android.os.Build.VERSION.SDK_INT < 29) {
            requestPermissionByNewWay()
        } else {
            showInfoDialogForRequestPermissionByOldWay {
                requestPermissionsActionForOldVersion()
            }
        }
    }

    @SuppressLint("NewApi")
    private fun requestPermissionByNewWay() {
        try {
            val sm = SuperCleanerApp.appContext.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // This takes the second volume in the list. With only one volume the index throws, and
            // the catch below falls back to the dialog and picker.
            val intent = sm.getStorageVolumes()[1].createAccessIntent(null)
            permission.startIntentForResult(intent,sdCardRequestCode)
        } catch (e: Throwable) {
            Tools.logCrash(logTag,"ERROR!! requestPermissionByNewWay()", e)
            showInfoDialogForRequestPermissionByOldWay {
                requestPermissionsActionForOldVersion()
            }
        }
    }

    private fun requestPermissionsActionForOldVersion() {
        try {
            val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
            // This extra asks the picker to list advanced storage roots, so the SD card can be
            // chosen.
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true)
            // Without a handler for the plain intent, retry with a wildcard MIME type
            if (intent.resolveActivity(permission.getPackageManager()) == null) {
                intent.type = "*/*"
            }
            if (intent.resolveActivity(permission.getPackageManager()) != null) {
                // The result returns under code 1000, which onActivityResult handles together with
                // sdCardRequestCode.
                permission.startIntentForResult(intent, 1000)
            } else {
                // If nothing handles the intent even with the wildcard type, no result ever
                // arrives; the user only sees a generic error.
                Tools.showToast(Res.getString(R.string.text_unknown_error_occurred))
            }
        } catch (e: Throwable) {
            Tools.logCrash(logTag,"ERROR!! requestPermissionsActionForOldVersion()", e)
        }
    }

    /**
     * function runs only when OK is pressed. The second button runs no request and drops any
     * pending action.
     */
    private fun showInfoDialogForRequestPermissionByOldWay(function: () -> Unit) {
        val message = Res.getString(R.string.text_confirm_storage_access_title)
        val text = Res.getString(R.string.confirm_storage_access_text_m)
        val btnOk = Res.getString(R.string.btn_ok_access_to_appusage)
        val btnCancel = Res.getString(R.string.btn_cancel)
        // This local value hides the field of the same name; it serves as the dialog's tag, not
        // for logging.
        val logTag = Label.getSdCardPermissionDialogTag()

        InfoGrantSdCardPermissionDialog.show(
            mFragmentTransaction = permission.getFragmentTransaction(),
            message = message,
            text = text,
            btnOk = btnOk,
            btnCalcel = btnCancel,
            callback = object: InfoGrantSdCardPermissionDialog.Callback() {
                override fun onOkClick() {
                    function()
                }
                override fun onSecondClick() {
                    BaseSimpleActivity.funAfterSAFPermission = null
                }
            },
            logTag = logTag
        )
    }


    /**
     * For example, with sdCardPath "/storage/AB12-CD34", the path "/storage/AB12-CD34/DCIM" gives
     * true. An empty stored path always gives false.
     */
    private fun isSdCardPath(targetPath: String): Boolean = sdCardPath.isNotEmpty() && targetPath.startsWith(sdCardPath)

    /**
     * This matches by the string form of each persisted URI. When nothing matches, the stored URI
     * is cleared, so later hasPermission calls stop at the isNotEmpty check without querying the
     * resolver.
     */
    private fun hasPersistedPermission(isOtg: Boolean): Boolean {
        val treeUri = if (isOtg) getConfig().otgTreeUri else getConfig().treeUri
        val persistedUris = SuperCleanerApp.appContext.contentResolver.persistedUriPermissions
        val hasPermission = persistedUris.any { it.uri.toString() == treeUri }
        if (!hasPermission) {
            if (isOtg)
                getConfig().otgTreeUri = ""
            else
                getConfig().treeUri = ""
        }
        return hasPermission
    }

    /**
     * Returns true for both request codes whatever the outcome, including cancel. Any other code
     * returns false so the host can handle it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) : Boolean {
        if (requestCode == sdCardRequestCode || requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                if (StorageTools.isCorrectSdCardPath(resultData.data))               {
                    // Picking the same tree already stored for OTG only shows a toast: nothing is
                    // saved and the caller is not notified.
                    if (resultData.dataString == getConfig().otgTreeUri) {
                        Tools.showToast(Res.getString(R.string.sd_card_usb_same))
                    } else {
                        saveTreeUri(resultData)
                        // The caller receives its own code from requestPermission, not 1212 or
                        // 1000.
                        permission.handlePermissionResult(this.requestCode)
                    }
                } else {
                    Tools.showToast(Res.getString(R.string.text_wrong_root_selected))
                    // The picker reopens under the incoming code, so its next result comes back
                    // here again. This plain intent lacks the advanced-roots extra.
                    permission.startIntentForResult(Intent("android.intent.action.OPEN_DOCUMENT_TREE"), requestCode)
                }
            }
            return true
        }
        return false
    }

    private fun saveTreeUri(resultData: Intent) {
        // If no URI is returned, nothing is stored and no grant is taken.
        val treeUri = resultData.data ?: return
        getConfig().treeUri = treeUri.toString()

        val takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        // The persistable grant is what makes the URI show up in persistedUriPermissions, which
        // hasPersistedPermission checks on later launches.
        SuperCleanerApp.appContext.contentResolver.takePersistableUriPermission(treeUri, takeFlags)
    }

    // One manager keeps the pending request code, and each getInstance hands it the screen that
    // is asking now, so results and dialogs reach a live fragment rather than the first one.
    companion object {
        private val holder = SingletonHolder<SdCardPermissionManager, ISdCardPermission>(::SdCardPermissionManager)
        fun getInstance(permission: ISdCardPermission) = holder.getInstance(permission).also { it.permission = permission }
    }
}
