/*
 * Routes cloud file operations to one of two Cloud backends, chosen by markers in the cloudData
 * strings, and reports progress through a CloudActionHelper. Each public operation resolves a
 * backend with getCloud and returns false when none matches, or true once the work has been handed
 * to a backend. Moves and copies between two different backends go through a temporary device
 * folder: download from the source, upload to the destination, then delete the temp folder. A move
 * also deletes the uploaded originals from the source. Results come back through CloudCallBack
 * objects, which call setBusy on the helper.
 */
package code.jobs.other.cloud

import code.data.FileItem
import code.utils.tools.StorageTools
import code.utils.tools.Tools
import kotlin.random.Random

/**
 * oneDrive and dropBox are the only backends that getCloud can return.
 */
class CloudHelperImpl(private val oneDrive: Cloud, private val dropBox: Cloud) : CloudHelper {

    private val className: String = CloudHelperImpl::class.java.simpleName

    override fun createFolder(
        name: String, cloudData: String,
        cloudActionHelper: CloudActionHelper
    ): Boolean {
        val cloud = getCloud(cloudData)
        if (cloud != null) {
            // True means only that the request was handed off; the outcome reaches the user
            // through cloudActionHelper, not through this return value.
            cloud.createFolder(name, cloudData, cloudActionHelper)
            return true
        }
        return false
    }

    override fun moveFiles(
        moveList: List<FileItem>,
        destinationPath: String,
        destinationCloudData: String,
        cloudActionHelper: CloudActionHelper
    ): Boolean {
        // moveList must not be empty; only the first item's cloudData picks the source backend, so
        // a mixed list goes entirely to that backend.
        val cloud = getCloud(moveList[0].cloudData)
        val destinationCloud = getCloud(destinationCloudData)

        // Dispatches on which ends are cloud-backed. Example: a source containing
        // "oneDriveRootDirectory" and a destination with neither marker takes the second branch,
        // so OneDrive moves the items to destinationPath. With a "dropBoxRootDirectory"
        // destination it takes the between-clouds branch instead.
        return when {
            cloud == null && destinationCloud == null -> false
            cloud != null && destinationCloud == null -> {
                cloud.moveFiles(moveList, destinationPath, cloudActionHelper)
                true
            }
            // Only the destination is a cloud, so that backend receives destinationCloudData as
            // its target.
            cloud == null && destinationCloud != null -> {
                destinationCloud.moveFiles(moveList, destinationCloudData, cloudActionHelper)
                true
            }
            // Two different backends cannot move files directly, so the items go through a
            // temporary device folder.
            cloud != null && destinationCloud != null && destinationCloud != cloud -> {
                moveBetweenClouds(cloud, destinationCloud, moveList, destinationCloudData, cloudActionHelper)
                true
            }
            cloud != null && destinationCloud == cloud -> {
                cloud.moveFiles(moveList, destinationCloudData, cloudActionHelper)
                true
            }
            else -> false
        }
    }

    override fun uploadFiles(
        copyList: List<FileItem>,
        destinationPath: String,
        destinationCloudData: String,
        cloudActionHelper: CloudActionHelper
    ): Boolean {
        // Mirrors moveFiles branch for branch, but calls copyFiles and copyBetweenClouds, so the
        // source items are kept.
        val cloud = getCloud(copyList[0].cloudData)
        val destinationCloud = getCloud(destinationCloudData)

        return when {
            cloud == null && destinationCloud == null -> false
            cloud != null && destinationCloud == null -> {
                cloud.copyFiles(copyList, destinationPath, cloudActionHelper)
                true
            }
            cloud == null && destinationCloud != null -> {
                destinationCloud.copyFiles(copyList, destinationCloudData, cloudActionHelper)
                true
            }
            cloud != null && destinationCloud != null && destinationCloud != cloud -> {
                copyBetweenClouds(cloud, destinationCloud, copyList, destinationCloudData, cloudActionHelper)
                true
            }
            cloud != null && destinationCloud == cloud -> {
                cloud.copyFiles(copyList, destinationCloudData, cloudActionHelper)
                true
            }
            else -> false
        }
    }

    override fun deleteFiles(
        deleteList: List<FileItem>,
        cloudActionHelper: CloudActionHelper
    ): Boolean {
        val cloud = getCloud(deleteList[0].cloudData)
        if (cloud != null) {
            // This callback only sets busy state. onFilesLoaded sets busy true when every item in
            // deleteList comes back as deleted, and false otherwise; onCompleted clears it.
            cloud.deleteFiles(deleteList, object : CloudCallBack {
                override fun onCompleted(response: String?) {
                    cloudActionHelper.setBusy(false)
                }

                override fun onFilesLoaded(successList: List<FileItem>) {
                    if (successList.size == deleteList.size) {
                        cloudActionHelper.setBusy(true)
                    } else {
                        cloudActionHelper.setBusy(false)
                    }
                }
            })
            return true
        }
        return false
    }

    override fun renameFile(
        fileItem: FileItem,
        newName: String,
        cloudActionHelper: CloudActionHelper
    ): Boolean {
        val cloud = getCloud(fileItem.cloudData)
        if (cloud != null) {
            cloud.renameFile(fileItem, newName, cloudActionHelper)
            return true
        }
        return false
    }

    override fun copyFiles(
        filesToSend: List<FileItem>,
        cloudActionHelper: CloudActionHelper
    ): Boolean {
        // The first item's backend sends the whole list.
        val cloud = getCloud(filesToSend[0].cloudData)
        if (cloud != null) {
            cloud.sendFiles(filesToSend, cloudActionHelper)
            return true
        }
        return false
    }

    override fun getSharingLink(
        fileItem: FileItem,
        back: CloudCallBack
    ) {
        try {
            val cloud = getCloud(fileItem.cloudData)
            if (cloud != null) {
                // Downloads the item into the device downloads folder, with back as the result
                // callback and no action helper.
                cloud.download(
                    listOf(fileItem),
                    StorageTools.getDownloadsDirPath(),
                    back, null
                )
            }
        } catch (e: Throwable) {
            // A throwable from getCloud or from the backend is logged, and its message is passed
            // to back.onCompleted so the caller still gets a completion.
            Tools.logE(className, "error downloadItemFromCloud: ", e)
            back.onCompleted(e.message)
        }
    }

    override fun openFile(
        fileItem: FileItem,
        view: CloudView?
    ): Boolean {
        try {
            val cloud = getCloud(fileItem.cloudData)
            if (cloud != null) {
                // Lists fileItem's contents into view. With no backend, or on an exception, the
                // view gets an empty list instead (plus the error message for an exception), and
                // the method returns false.
                cloud.listFiles(fileItem, view)
                return true
            } else {
                view?.showItems(arrayListOf())
            }
        } catch (e: Throwable) {
            Tools.logE(className, "error getFilesList: ", e)
            view?.showItems(arrayListOf())
            view?.showMessage(e.message)
        }
        return false
    }

    override fun getCloud(cloudData: String): Cloud? {
        var cloud: Cloud? = null
        // The oneDrive marker is checked first, so a string with both markers resolves to
        // oneDrive; a string with neither gives null, which callers treat as a non-cloud location.
        if (cloudData.contains("oneDriveRootDirectory")) {
            cloud = oneDrive
        } else if (cloudData.contains("dropBoxRootDirectory")) {
            cloud = dropBox
        }
        return cloud
    }

    private fun moveBetweenClouds(
        cloud: Cloud,
        destinationCloud: Cloud,
        list: List<FileItem>,
        destinationPath: String,
        helper: CloudActionHelper
    ) {
        // A new randomly named folder holds this transfer's downloaded copies; it is created
        // without a notification.
        val tempPath = buildTempPath()
        helper.createDirectoryOnDevice(tempPath, false)

        // Last step: the source-deletion result sets busy true only when every file in the
        // original list was deleted.
        val deleteCallBack = object : CloudCallBack {
            override fun onCompleted(response: String?) {
                helper.setBusy(false)
            }

            override fun onFilesLoaded(successList: List<FileItem>) {
                if (successList.size == list.size) {
                    helper.setBusy(true)
                } else {
                    helper.setBusy(false)
                }
            }
        }
        // Runs after the destination upload. It deletes the uploaded files from the source cloud
        // and, without waiting for that, removes the temp folder from the device.
        val uploadCallBack = object : CloudCallBack {
            override fun onCompleted(response: String?) {
                helper.setBusy(false)
            }

            override fun onFilesLoaded(successList: List<FileItem>) {
                cloud.deleteFiles(successList, deleteCallBack)
                helper.deleteOnDevice(arrayListOf(FileItem(tempPath, 3)), object : CloudCallBack {
                    override fun onCompleted(response: String?) {
                        helper.setBusy(false)
                    }

                    override fun onFilesLoaded(successList: List<FileItem>) {}
                })
            }
        }

        // Starts the chain: downloaded files go to the destination upload, while onCompleted
        // clears busy and removes the temp folder.
        cloud.download(list, tempPath, object : CloudCallBack {
            override fun onCompleted(response: String?) {
                helper.setBusy(false)
                helper.deleteOnDevice(arrayListOf(FileItem(tempPath, 3)))
            }

            override fun onFilesLoaded(successList: List<FileItem>) {
                destinationCloud.uploadFiles(
                    successList,
                    destinationPath,
                    uploadCallBack
                )
            }
        }, helper)
    }

    private fun copyBetweenClouds(
        cloud: Cloud,
        destinationCloud: Cloud,
        list: List<FileItem>,
        destinationPath: String,
        helper: CloudActionHelper
    ) {
        val tempPath = buildTempPath()
        helper.createDirectoryOnDevice(tempPath, false)

        // Unlike moveBetweenClouds, a finished upload only removes the temp folder, so the source
        // files stay.
        val uploadCallBack = object : CloudCallBack {
            override fun onCompleted(response: String?) {
                helper.setBusy(false)
            }

            override fun onFilesLoaded(successList: List<FileItem>) {
                helper.deleteOnDevice(arrayListOf(FileItem(tempPath, 3)), object : CloudCallBack {
                    override fun onCompleted(response: String?) {
                        helper.setBusy(false)
                    }

                    override fun onFilesLoaded(successList: List<FileItem>) {}
                })
            }
        }

        cloud.download(list, tempPath, object : CloudCallBack {
            override fun onCompleted(response: String?) {
                helper.setBusy(false)
                helper.deleteOnDevice(arrayListOf(FileItem(tempPath, 3)))
            }

            override fun onFilesLoaded(successList: List<FileItem>) {
                destinationCloud.uploadFiles(
                    successList,
                    destinationPath,
                    uploadCallBack
                )
            }
        }, helper)
    }

    private fun buildTempPath(): String {
        // Prefers the downloads directory and falls back to internal storage when that path is
        // empty; the result is that base, a slash, and the random name.
        var tempPath = StorageTools.getDownloadsDirPath()
        if (tempPath.isEmpty()) {
            tempPath = StorageTools.getInternalStoragePathM()
        }

        return "$tempPath/${generateRandomName()}"
    }

    private fun generateRandomName(): String {
        // There are 62 allowed characters, and each of the 10 picks is uniform over them, giving
        // names such as "tempa8Kq2ZxP0m".
        val allowedChars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val randomName = (1..10)
            .map { Random.nextInt(0, allowedChars.size) }
            .map(allowedChars::get)
            .joinToString("")
        return "temp$randomName"
    }

}
