/*
 * Copies or moves file items into a destination folder. performAction walks the items one at a
 * time, asks the user through ConflictFileDialog about each name that already exists at the
 * destination, and only then hands the collected choices to CopyMoveTask. The walk is
 * asynchronous: each clash waits for a dialog answer before the next item is checked. The task
 * reports its outcome to the host activity's fileActionListener.
 */
package code.ui.main_section_manager.workWithFile._self

import code.data.FileActionType
import code.jobs.task.manager.CopyMoveTask
import code.ui.base.BasePresenter
import code.ui.dialogs.ConflictFileDialog
import code.utils.tools.FileTools
import com.simplemobiletools.commons.models.FileDirItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.File

class FileWorkPresenter(

        private val copyMoveTask: CopyMoveTask

) : BasePresenter<FileWorkContract.View>(), FileWorkContract.Presenter {

    private val tag = FileWorkPresenter::class.java.simpleName

    private var disposables = CompositeDisposable()

    override fun stop() {

        // Drops any subscriptions held in disposables before the base class stops.
        disposables.clear()
        super.stop()
    }

    override fun onViewAttached() {

    }

    override fun getLogTag(): String {
        return tag
    }

    override fun resolveFile(file: File) = FileTools.getAlternativeFile(file)


    override fun performAction(files: ArrayList<FileDirItem>, destinationPath: String, actionType: FileActionType) {
        // Starts the walk at index 0 with an empty map. The copy or move begins only inside the
        // callback, after every item has been checked.
        checkConflicts(files, destinationPath, 0, LinkedHashMap()) { conflictResolutions ->
            startCopyMove(Pair(files, destinationPath), actionType, conflictResolutions)
        }
    }

    /**
     * Recursive step: index is the next item to check, and the callback fires once, when index
     * reaches files.size. For files [a, b] and destination "/d": if "/d/a" exists, the walk waits
     * for the dialog; a single answer is stored under "/d/a" and the walk moves on to b. If "/d/b"
     * is absent, the walk reaches 2 and calls back.
     */
    override fun checkConflicts(files: ArrayList<FileDirItem>, destinationPath: String, index: Int, conflictResolutions: LinkedHashMap<String, Int>, callback: (destinationPath: LinkedHashMap<String, Int>) -> Unit) {
        if (index == files.size) {
            callback(conflictResolutions)
            return
        }

        val file = files[index]
        val newFile = FileDirItem("$destinationPath/${file.name}", file.name, file.isDirectory)

        if (File(newFile.path).exists()) {

            ConflictFileDialog.newInstance(
                    newFile.name,
                    newFile.isDirectory) { resolution, applyForAll ->
                        if (applyForAll) {
                            // one resolution under an empty key applies to all remaining files
                            conflictResolutions.clear()
                            conflictResolutions[""] = resolution
                            // Passing files.size ends the walk at once, so no further items are
                            // checked.
                            checkConflicts(files, destinationPath, files.size, conflictResolutions, callback)
                        } else {
                            conflictResolutions[newFile.path] = resolution
                            checkConflicts(files, destinationPath, index + 1, conflictResolutions, callback)
                        }
                    }.show(view.activity.supportFragmentManager, "")
        } else {
            checkConflicts(files, destinationPath, index + 1, conflictResolutions, callback)
        }
    }

    private fun startCopyMove(pair: Pair<ArrayList<FileDirItem>, String>, actionType: FileActionType, conflictResolutions: LinkedHashMap<String, Int>) {
        // Sets resolutions, action type and activity on the task before execute is called. A null
        // result is reported to the listener as false.
        view.showLoadingDialog(true)

        copyMoveTask.setConflictResolutions(conflictResolutions)

        copyMoveTask.setActionType(actionType)

        copyMoveTask.setActivity(view.activity)

        copyMoveTask.execute(pair, Consumer { success ->
            view.activity.fileActionListener.invoke(success ?: false, actionType, true)
        })

    }
}
