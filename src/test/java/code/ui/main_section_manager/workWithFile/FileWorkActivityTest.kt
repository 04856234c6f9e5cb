/*
 * End-to-end tests of FileWorkActivity. Each test opens the main screen, selects items and starts
 * an action with helpers from the manager package; those helpers also keep workController and
 * lastRequest. Copy and move embed a file browser fragment as the destination picker, which
 * pickDestination drives step by step. A name clash appears as a ConflictFileDialog, answered by
 * checking a radio button and pressing OK. Each test then waits for the activity to finish and
 * checks the files on disk and the latest toast. returnResult is used where the refreshed main
 * list is also checked. DeviceMediaScanner is installed as a shadow for the whole class.
 */
package code.ui.main_section_manager.workWithFile

import android.app.Activity
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import code.ui.main_section_manager.ManagerTestSupport.dir
import code.ui.main_section_manager.ManagerTestSupport.file
import code.ui.main_section_manager.ManagerTestSupport.files
import code.ui.main_section_manager.ManagerTestSupport.idle
import code.ui.main_section_manager.ManagerTestSupport.openMain
import code.ui.main_section_manager.ManagerTestSupport.page
import code.ui.main_section_manager.ManagerTestSupport.position
import code.ui.main_section_manager.ManagerTestSupport.storage
import code.ui.main_section_manager.ManagerTestSupport.waitUntil
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.openAction
import code.ui.main_section_manager.returnResult
import code.ui.main_section_manager.selectFiles
import code.ui.main_section_manager.workController
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import code.ui.main_section_manager.DeviceMediaScanner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vom.cleanfm.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMediaScanner::class])
class FileWorkActivityTest {

    /**
     * Idles after the click so the main-thread work it posts has run before the caller asserts.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        idle()
    }

    /** The file browser embedded in the copy / move dialog. */
    private fun picker(work: FragmentActivity): MultimediaFragment =
            work.supportFragmentManager.findFragmentById(code.R.id.faManagerContainer) as MultimediaFragment

    /** Walks the destination picker: storage menu, internal storage, then [folder]. */
    private fun pickDestination(work: FragmentActivity, folder: String) {
        // The picker lists its entries in the background, so the search waits until the list is
        // non-empty.
        waitUntil { picker(work).adapter?.currentItems?.isNotEmpty() == true }
        val menu = picker(work)
        // The internal storage entry is found by its wrapped file's type rather than by its
        // position in the list.
        val internal = menu.adapter!!.currentItems.indexOfFirst {
            ((it as? code.data.adapters.file.FileItemInfo)?.model as? code.data.adapters.file.FileItemWrapper)?.file?.type == 11
        }
        menu.onItemClick(menu.view!!, internal)
        waitUntil { files(picker(work)).any { it.name == folder } }
        // The picker is fetched again after each navigation and not reused, since the container
        // may then hold a new fragment.
        val root = picker(work)
        root.onItemClick(root.view!!, position(root, folder))
        // Navigation is complete only when the picker reports the target folder as its path.
        waitUntil { picker(work).getPath() == File(storage, folder).path }
    }

    /**
     * Null while no conflict dialog is attached; used both to wait for one and to check that one
     * is gone.
     */
    private fun conflictDialog(work: FragmentActivity): DialogFragment? =
            work.supportFragmentManager.fragments.firstOrNull { it is code.ui.dialogs.ConflictFileDialog } as DialogFragment?

    @Test
    fun deleteRemovesSelectedFileAndFolderAndListRefreshes() {
        file("old.txt")
        file("Trash/inner.txt")
        file("keep.txt")
        val main = openMain(10)
        selectFiles(main, "old.txt", "Trash")
        val work = openAction(main, code.R.id.rlDeleteItem)
        // The expected text is built from the same format string and plural for 2 items, so the
        // check covers the count as well as the wording.
        assertEquals(String.format(Res.getString(R.string.text_description_dialog_delete),
                work.resources.getQuantityString(R.plurals.fileItems, 2, 2)),
                work.findViewById<TextView>(code.R.id.fileActionDescription).text.toString())

        click(work, code.R.id.fileActionOkBtn)
        // The activity finishing marks the end of the background deletion.
        waitUntil { work.isFinishing }
        assertFalse(File(storage, "old.txt").exists())
        assertFalse(File(storage, "Trash").exists())
        assertTrue(File(storage, "keep.txt").exists())
        assertEquals(Res.getString(R.string.text_success_delete), ShadowToast.getTextOfLatestToast())

        // Hands the finished activity's result back to the main screen, which triggers the refresh
        // awaited below.
        returnResult(main, work)
        waitUntil { files(page(main)).none { it.name == "old.txt" } }
        assertEquals(listOf("keep.txt"), files(page(main)).map { it.name })
    }

    @Test
    fun renameValidatesTheNameThenRenames() {
        file("draft.txt", "text")
        file("taken.txt")
        val main = openMain(10)
        selectFiles(main, "draft.txt")
        val work = openAction(main, code.R.id.rlRenameItem)
        val input = work.findViewById<EditText>(code.R.id.inputFileNewName)
        assertEquals("draft.txt", input.text.toString())

        // Each invalid name is rejected with its own toast, while the file and the open activity
        // stay as they were.
        input.setText("")
        click(work, code.R.id.btnOk)
        assertEquals(Res.getString(R.string.text_empty_name_rename_edit_dialog), ShadowToast.getTextOfLatestToast())
        input.setText("a:b.txt")
        click(work, code.R.id.btnOk)
        assertEquals(Res.getString(R.string.error_text_spec_symbol_in_name_rename_edit_dialog), ShadowToast.getTextOfLatestToast())
        input.setText("taken.txt")
        click(work, code.R.id.btnOk)
        assertEquals(Res.getString(R.string.error_file_already_exist), ShadowToast.getTextOfLatestToast())
        assertTrue(File(storage, "draft.txt").exists())
        assertFalse(work.isFinishing)
        // No loading dialog means a rejected name never started any file work.
        assertEquals(null, work.supportFragmentManager.findFragmentByTag(code.ui.dialogs.LoadingDialog.getLogTag()))

        input.setText("final.txt")
        click(work, code.R.id.btnOk)
        waitUntil { work.isFinishing }
        assertFalse(File(storage, "draft.txt").exists())
        // The renamed file keeps the content "text".
        assertEquals("text", File(storage, "final.txt").readText())
        assertEquals(Res.getString(R.string.text_success_rename), ShadowToast.getTextOfLatestToast())
    }

    /** Copies Src/a.txt and Src/b.txt into Dest, which holds an a.txt, answering the conflict dialog with [choice]. */
    private fun copyWithConflict(choice: Int) {
        val work = openConflict()
        val dialog = conflictDialog(work)!!
        // The choice is set on the radio button itself; the OK press then reads it.
        dialog.view!!.findViewById<RadioButton>(choice).isChecked = true
        dialog.view!!.findViewById<android.view.View>(code.R.id.btnOk).performClick()
        waitUntil { work.isFinishing }
    }

    /** Starts copying Src/a.txt and Src/b.txt into Dest, which holds an a.txt, up to the conflict dialog. */
    private fun openConflict(): FileWorkActivity {
        file("Src/a.txt", "new")
        file("Src/b.txt", "bee")
        file("Dest/a.txt", "old")
        val main = openMain(10)
        // The Src folder is opened from the root listing, so both files are selected from inside
        // it.
        val root = code.ui.main_section_manager.ManagerTestSupport.waitForNames(main, "Src")
        root.onItemClick(root.view!!, position(root, "Src"))
        waitUntil { files(page(main)).map { it.name }.containsAll(listOf("a.txt", "b.txt")) }
        selectFiles(main, "a.txt", "b.txt")
        val work = openAction(main, code.R.id.rlCopyItem)
        pickDestination(work, "Dest")
        click(work, code.R.id.fileActionOkBtn)

        // Src/a.txt clashes with Dest/a.txt, so the copy stops at the dialog and waits for an
        // answer.
        waitUntil { conflictDialog(work) != null }
        return work
    }

    @Test
    fun aConflictDialogThatTheSystemRecreatesCloses() {
        openConflict()
        // Recreating stands for the system destroying and rebuilding the activity; the dialog must
        // not come back with it.
        workController!!.recreate()
        idle()
        // After recreate, workController returns the new activity instance.
        assertEquals(null, conflictDialog(workController!!.get()))
    }

    @Test
    fun copyAsksOnConflictAndKeepsBoth() {
        copyWithConflict(code.R.id.rb_keep_both_conflict_dialog)
        assertEquals("old", File(storage, "Dest/a.txt").readText())
        // Keep both writes the copy under the first free number, (1), and leaves the existing file
        // untouched.
        assertEquals("new", File(storage, "Dest/a(1).txt").readText())
        // b.txt does not clash, so it is copied whatever the choice.
        assertEquals("bee", File(storage, "Dest/b.txt").readText())
        assertTrue(File(storage, "Src/a.txt").exists())
        assertEquals(Res.getString(R.string.text_copying_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copySkipsTheNameThatExists() {
        copyWithConflict(code.R.id.rb_skip_conflict_dialog)
        assertEquals("old", File(storage, "Dest/a.txt").readText())
        assertEquals("bee", File(storage, "Dest/b.txt").readText())
        // Skip leaves the clashing file alone and makes no numbered copy.
        assertFalse(File(storage, "Dest/a(1).txt").exists())
    }

    @Test
    fun copyFromPicksDeviceFilesIntoTheOpenCloudFolder() {
        // A temporary folder acts as the cloud root through a system property, which the finally
        // block clears so later tests do not see it.
        val drive = java.nio.file.Files.createTempDirectory("onedrive").toFile()
        System.setProperty("onedrive.root", drive.path)
        try {
            File(drive, "old.txt").writeText("o")
            file("Pick/a.txt", "aa")
            file("Pick/b.txt", "bb")
            file("Pick/c.txt")
            val main = openMain(16)
            val clouds = code.ui.main_section_manager.ManagerTestSupport.waitForNames(main, Res.getString(R.string.one_drive_name))
            clouds.onItemClick(clouds.view!!, position(clouds, Res.getString(R.string.one_drive_name)))
            val folder = code.ui.main_section_manager.ManagerTestSupport.waitForNames(main, "old.txt")
            // The button in the open cloud folder reverses the roles: the picker then chooses the
            // device files to bring here.
            folder.view!!.findViewById<android.view.View>(code.R.id.copy_to_here_fab).performClick()
            idle()
            val intent = shadowOf(main).nextStartedActivity!!
            // Set by hand to match what openAction records, because this activity is built
            // directly from the started intent.
            code.ui.main_section_manager.lastRequest = intent
            val work = org.robolectric.Robolectric.buildActivity(FileWorkActivity::class.java, intent).setup().get()
            idle()
            pickDestination(work, "Pick")
            // the folder's path is set before its files are listed
            waitUntil { files(picker(work)).map { it.name }.containsAll(listOf("a.txt", "b.txt")) }
            val pick = picker(work)
            // In this mode a tap selects an item; c.txt stays unselected and must not be copied.
            pick.onItemClick(pick.view!!, position(pick, "a.txt"))
            pick.onItemClick(pick.view!!, position(pick, "b.txt"))
            click(work, code.R.id.fileActionOkBtn)
            waitUntil { work.isFinishing }

            assertEquals("aa", File(drive, "a.txt").readText())
            assertEquals("bb", File(drive, "b.txt").readText())
            assertFalse(File(drive, "c.txt").exists())
            // A copy leaves its source in place.
            assertTrue(File(storage, "Pick/a.txt").exists())
            returnResult(main, work)
            waitUntil { files(page(main)).map { it.name }.containsAll(listOf("a.txt", "b.txt")) }
            // The old file stays next to the two new ones.
            assertEquals(setOf("old.txt", "a.txt", "b.txt"), files(page(main)).map { it.name }.toSet())
        } finally {
            System.clearProperty("onedrive.root")
        }
    }

    @Test
    fun copyIntoItselfIsRefused() {
        file("Docs/in.txt")
        val main = openMain(10)
        selectFiles(main, "Docs")
        val work = openAction(main, code.R.id.rlCopyItem)
        // The destination is the selected folder itself.
        pickDestination(work, "Docs")
        click(work, code.R.id.fileActionOkBtn)
        idle()
        assertEquals(Res.getString(R.string.text_source_and_destination_same), ShadowToast.getTextOfLatestToast())
        // The refusal keeps the activity open and the folder unchanged.
        assertFalse(work.isFinishing)
        assertEquals(listOf("in.txt"), File(storage, "Docs").list()!!.toList())
    }

    @Test
    fun moveOverwritesOnConflict() {
        file("m.txt", "new")
        file("Dest/m.txt", "old")
        val main = openMain(10)
        selectFiles(main, "m.txt")
        // Move is reached through the selection bar's menu rather than openAction.
        val work = moreMenu(main, -1)
        pickDestination(work, "Dest")
        click(work, code.R.id.fileActionOkBtn)

        waitUntil { conflictDialog(work) != null }
        val dialog = conflictDialog(work)!!
        dialog.view!!.findViewById<RadioButton>(code.R.id.rb_overwrite_conflict_dialog).isChecked = true
        dialog.view!!.findViewById<android.view.View>(code.R.id.btnOk).performClick()
        waitUntil { work.isFinishing }

        // Overwrite removes the source and replaces the destination's content with "new".
        assertFalse(File(storage, "m.txt").exists())
        assertEquals("new", File(storage, "Dest/m.txt").readText())
    }

    /** An entry of the selection bar's "more" menu (-1 replace/move, 4 properties), as the menu hands it on. */
    private fun moreMenu(main: FragmentActivity, action: Int): FileWorkActivity {
        val bar = code.ui.main_section_manager.ManagerTestSupport.manager(main).view!!
                .findViewById<code.ui.widget.SelectedItemActionMenuView>(code.R.id.llMenuAction)
        // Calls the bar's listener directly, as a tap on the entry would, with the bar's own
        // model.
        bar.listener!!.onItemChanged(action, bar.model!!)
        idle()
        val intent = shadowOf(main).nextStartedActivity
        // Recorded by hand as in the cloud test, since the activity is again built from the
        // started intent.
        code.ui.main_section_manager.lastRequest = intent
        return org.robolectric.Robolectric.buildActivity(FileWorkActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun detailsShowPathSizeAndType() {
        file("Docs/report.txt", "12345")
        file("Docs/more.txt", "1234567")
        val main = openMain(10)
        selectFiles(main, "Docs")
        val work = moreMenu(main, 4)
        // The size is computed in the background, so the view is awaited until it has text.
        waitUntil { work.findViewById<TextView>(code.R.id.sizeValue)?.text?.isNotEmpty() == true }

        assertEquals(File(storage, "Docs").path, work.findViewById<TextView>(code.R.id.pathValue).text.toString())
        assertEquals(Res.getString(R.string.text_detail_type_folder), work.findViewById<TextView>(code.R.id.typeValue).text.toString())
        // Only the leading "12" is checked: 5 plus 7 bytes, and the unit text that follows depends
        // on formatting.
        assertTrue(work.findViewById<TextView>(code.R.id.sizeValue).text.toString().startsWith("12"))
    }
}
