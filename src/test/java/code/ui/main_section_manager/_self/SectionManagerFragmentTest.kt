/*
 * Exercises the file manager's device-storage section from the main screen, with Robolectric's
 * looper idled between steps. Each test seeds files under the test storage and opens drawer entry
 * 10 through openMain. It acts as a user would, through item taps, the breadcrumb, back, search,
 * the options menu and the selection bar. It asserts on what becomes visible: the listed names,
 * the page's path, toasts, and the intents the screen starts. Started activities are never
 * launched by Robolectric, so a test builds FileWorkActivity from the recorded intent when it
 * needs the next screen.
 */
package code.ui.main_section_manager._self

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import code.ui.dialogs.TextEditDialog
import code.ui.main_section_manager.ManagerTestSupport.dir
import code.ui.main_section_manager.ManagerTestSupport.file
import code.ui.main_section_manager.ManagerTestSupport.files
import code.ui.main_section_manager.ManagerTestSupport.idle
import code.ui.main_section_manager.ManagerTestSupport.mainController
import code.ui.main_section_manager.ManagerTestSupport.manager
import code.ui.main_section_manager.ManagerTestSupport.openMain
import code.ui.main_section_manager.ManagerTestSupport.page
import code.ui.main_section_manager.ManagerTestSupport.position
import code.ui.main_section_manager.ManagerTestSupport.started
import code.ui.main_section_manager.ManagerTestSupport.storage
import code.ui.main_section_manager.ManagerTestSupport.waitForNames
import code.ui.main_section_manager.ManagerTestSupport.waitUntil
import code.ui.main_section_manager.selectFiles
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.ui.main_section_manager.workWithFile.copy.CopyDialogFragment
import code.ui.main_section_manager.workWithFile.delete.DeleteDialogFragment
import code.ui.main_section_manager.workWithFile.rename.RenameDialogFragment
import code.utils.Res
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vom.cleanfm.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SectionManagerFragmentTest {

    @Test
    fun browseOpensFoldersAndBackGoesUp() {
        // Docs holds a file and a subfolder, so each level of browsing has its own name to wait
        // for.
        dir("Docs")
        file("Docs/note.txt")
        file("Docs/Sub/deep.txt")
        file("song.mp3")
        val activity = openMain(10)
        val root = waitForNames(activity, "Docs", "song.mp3")
        // The breadcrumb is shown on the storage root page.
        assertEquals(View.VISIBLE, root.view!!.findViewById<View>(code.R.id.pathView).visibility)

        // Opening a folder replaces the page, so each level is fetched anew through waitForNames
        // rather than reusing the old reference.
        root.onItemClick(root.view!!, position(root, "Docs"))
        val docs = waitForNames(activity, "note.txt")
        assertEquals(File(storage, "Docs").path, docs.getPath())

        // the breadcrumb (Internal > Docs > Sub): tapping "Docs" goes back to it
        docs.onItemClick(docs.view!!, position(docs, "Sub"))
        val sub = waitForNames(activity, "deep.txt")
        // Breadcrumb index 0 is the root and 1 is Docs, so this jumps back two levels' worth of
        // path to Docs in one tap.
        sub.view!!.findViewById<code.ui.widget.InteractivePathView>(code.R.id.pathView).onItemClick(null, 1)
        waitUntil { page(activity)?.getPath() == docs.getPath() }
        // Sub being listed again shows Docs was reloaded, not just its path set.
        assertTrue(files(waitForNames(activity, "note.txt")).any { it.name == "Sub" })

        // Back from Docs goes up one level to the root, where both Docs and song.mp3 are listed.
        activity.onBackPressed()
        waitUntil { page(activity)?.getPath() == root.getPath() }
        assertTrue(files(waitForNames(activity, "song.mp3")).any { it.name == "Docs" })
    }

    @Test
    fun aFileOpensWithAViewIntentOfItsMimeType() {
        file("Media/clip.mp4")
        file("tune.mp3")
        // One viewer handles both types, so each tap below has an app to resolve to.
        code.ui.main_section_manager.ManagerTestSupport.installViewer("video/*", "audio/*")
        val activity = openMain(10)
        val root = waitForNames(activity, "Media", "tune.mp3")
        root.onItemClick(root.view!!, position(root, "Media"))
        val media = waitForNames(activity, "clip.mp4")
        media.onItemClick(media.view!!, position(media, "clip.mp4"))
        idle()
        val video = started(activity)!!
        assertEquals(Intent.ACTION_VIEW, video.action)
        // The MIME type comes from the extension: .mp4 gives video/mp4 here, and .mp3 gives
        // audio/mpeg below.
        assertEquals("video/mp4", video.type)
        // "data" is what file() writes by default, so the URI reads back clip.mp4's own bytes.
        assertEquals("data", activity.contentResolver.openInputStream(video.data!!)!!.bufferedReader().readText())

        // Back from Media returns to the root, where the second file is opened.
        activity.onBackPressed()
        waitUntil { page(activity)?.getPath() == root.getPath() }
        val back = waitForNames(activity, "tune.mp3")
        back.onItemClick(back.view!!, position(back, "tune.mp3"))
        idle()
        val audio = started(activity)!!
        assertEquals(Intent.ACTION_VIEW, audio.action)
        assertEquals("audio/mpeg", audio.type)
    }

    @Test
    fun selectionShowsTheActionBarAndEachButtonOpensItsAction() {
        file("a.txt")
        val activity = openMain(10)
        val bar = manager(activity).view!!.findViewById<View>(code.R.id.llMenuAction)
        // The bar stays hidden until something is selected.
        assertEquals(View.GONE, bar.visibility)
        selectFiles(activity, "a.txt")
        assertEquals(View.VISIBLE, bar.visibility)

        val expected = mapOf(code.R.id.rlDeleteItem to DeleteDialogFragment::class.java,
                code.R.id.rlRenameItem to RenameDialogFragment::class.java,
                code.R.id.rlCopyItem to CopyDialogFragment::class.java)
        // The main screen gets no result between rounds, so the selection and the bar stay in
        // place for the next button. Each click's recorded intent is built into a FileWorkActivity
        // by hand, and the fragment in its dialog container must be the one mapped to that button.
        for ((button, dialog) in expected) {
            bar.findViewById<View>(button).performClick()
            idle()
            val intent = started(activity)!!
            val work = Robolectric.buildActivity(FileWorkActivity::class.java, intent).setup().get()
            idle()
            assertEquals(dialog, work.supportFragmentManager.findFragmentById(code.R.id.fileDialogContainer)!!.javaClass)
        }
    }

    @Test
    fun searchFiltersTheCurrentList() {
        file("alpha.txt")
        file("beta.txt")
        file("alphabet.mp3")
        val activity = openMain(10)
        waitForNames(activity, "alpha.txt", "beta.txt", "alphabet.mp3")
        // The query is fed straight to the manager's text listener; "alph" matches alpha.txt and
        // alphabet.mp3 but not beta.txt, so the list shrinks from 3 to 2.
        manager(activity).onQueryTextChange("alph")
        waitUntil { files(page(activity)).size == 2 }
        assertEquals(setOf("alpha.txt", "alphabet.mp3"), files(page(activity)).map { it.name }.toSet())
    }

    @Test
    fun createFolderChecksTheNameAndCreatesIt() {
        file("Existing/x.txt")
        val activity = openMain(10)
        waitForNames(activity, "Existing")
        // The menu comes from the activity's shadow, so the create-folder item is the one the
        // options menu actually inflated.
        val menu = shadowOf(activity).optionsMenu
        manager(activity).onOptionsItemSelected(menu.findItem(code.R.id.action_create_folder))
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("createFolder") as TextEditDialog
        val edit = dialog.view!!.findViewById<EditText>(code.R.id.editView)

        // A name that already exists only raises the toast; the dialog stays added, so the same
        // field is reused for the second try.
        edit.setText("Existing")
        dialog.view!!.findViewById<View>(code.R.id.btnOk).performClick()
        idle()
        assertEquals(Res.getString(R.string.error_file_already_exist), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)

        // A new name creates the folder on disk, lists it, and shows a success toast naming it.
        edit.setText("Photos")
        dialog.view!!.findViewById<View>(code.R.id.btnOk).performClick()
        waitUntil { files(page(activity)).any { it.name == "Photos" } }
        assertTrue(File(storage, "Photos").isDirectory)
        assertTrue(files(page(activity)).any { it.name == "Photos" })
        assertEquals(Res.getString(R.string.create_folder_success_dialog_title, "Photos"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCreateFolderDialogThatTheSystemRecreatesCloses() {
        val activity = openMain(10)
        waitUntil { page(activity) != null }
        manager(activity).onOptionsItemSelected(shadowOf(activity).optionsMenu.findItem(code.R.id.action_create_folder))
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("createFolder") is TextEditDialog)

        // mainController is the one openMain kept; recreating through it is what a configuration
        // change would do.
        mainController!!.recreate()
        idle()
        // After recreation no fragment is found under the "createFolder" tag.
        assertNull(mainController!!.get().supportFragmentManager.findFragmentByTag("createFolder"))
    }

    @Test
    fun sendSharesTheSelectedFilesThroughTheFileProvider() {
        file("one.txt")
        file("two.jpg")
        dir("Folder")
        val activity = openMain(10)
        // Two files are selected: a long press on one.txt, then a tap on two.jpg.
        selectFiles(activity, "one.txt", "two.jpg")
        manager(activity).view!!.findViewById<View>(code.R.id.rlSendItem).performClick()
        idle()
        val chooser = started(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(2, uris.size)
        // Each shared URI must be a content URI under the app's own provider authority, package
        // name plus ".provider", never a file path.
        assertTrue(uris.all { it.scheme == "content" && it.authority == activity.packageName + ".provider" })
        val resolver = activity.contentResolver
        // Reading through the resolver returns one.txt's default "data", so the provider maps its
        // URI back to the file.
        assertEquals("data", resolver.openInputStream(uris.first { it.path!!.endsWith("one.txt") })!!.bufferedReader().readText())

        // a folder can't be sent
        manager(activity).setLoading(false)
        selectFiles(activity, "Folder")
        manager(activity).view!!.findViewById<View>(code.R.id.rlSendItem).performClick()
        idle()
        assertEquals(Res.getString(R.string.text_error_cannot_send_folder), ShadowToast.getTextOfLatestToast())
        // The refusal starts no activity, so nothing is left in the shadow's started list.
        assertFalse(started(activity) != null)
    }
}
