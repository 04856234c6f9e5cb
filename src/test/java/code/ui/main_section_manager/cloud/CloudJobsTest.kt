/*
 * Runs each cloud job from the main screen against two local backends. A Dropbox server is started
 * per test over a temp folder, and a OneDrive root is another temp folder; both locations go into
 * system properties that are cleared again afterwards. Every assertion reads the files on disk on
 * both sides. A job goes through select, openAction or openMove, pickCloud or pickDevice, then
 * confirm. reloaded must hand the work screen's result back before the list is used again. Because
 * Robolectric never launches started activities, each work screen is built from the recorded
 * intent.
 */
package code.ui.main_section_manager.cloud

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import code.data.adapters.file.FileItemInfo
import code.data.adapters.file.FileItemWrapper
import code.ui.dialogs.LoadingDialog
import code.ui.dialogs.TextEditDialog
import code.ui.main.MainActivity
import code.ui.main_section_manager.ManagerTestSupport.files
import code.ui.main_section_manager.ManagerTestSupport.grantStorage
import code.ui.main_section_manager.ManagerTestSupport.idle
import code.ui.main_section_manager.ManagerTestSupport.manager
import code.ui.main_section_manager.ManagerTestSupport.page
import code.ui.main_section_manager.ManagerTestSupport.position
import code.ui.main_section_manager.ManagerTestSupport.storage
import code.ui.main_section_manager.ManagerTestSupport.waitForNames
import code.ui.main_section_manager.ManagerTestSupport.waitUntil
import code.ui.main_section_manager.item.MultimediaFragment
import code.ui.main_section_manager.lastRequest
import code.ui.main_section_manager.openAction
import code.ui.main_section_manager.returnResult
import code.ui.main_section_manager.selectFiles
import code.ui.main_section_manager.workWithFile._self.FileWorkActivity
import code.utils.Preferences
import code.utils.Res
import code.utils.tools.StorageTools
import com.dropbox.client2.android.AuthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import stubs.dropboxserver.DropboxServer
import vom.cleanfm.R
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/**
 * The cloud entry of the file manager against the replacement Dropbox server on loopback and the
 * local OneDrive folder: each job from the screen, checking the files on both sides.
 */
@RunWith(RobolectricTestRunner::class)
class CloudJobsTest {

    /**
     * The same token starts the server and is saved as the signed-in Dropbox token in main.
     */
    private val token = "test-token"
    private lateinit var server: DropboxServer
    private lateinit var dropbox: File
    private lateinit var oneDrive: File

    /**
     * The Downloads folder is moved under the device storage here, before any test reads
     * StorageTools.getDownloadsDirPath.
     */
    @Before
    fun startClouds() {
        dropbox = Files.createTempDirectory("dropbox").toFile()
        oneDrive = Files.createTempDirectory("onedrive").toFile()
        // The server serves the dropbox temp folder, so files written there are what the app
        // lists, and files the app writes land there.
        server = DropboxServer.start(dropbox, 0, token)
        System.setProperty("dropbox.host", server.host)
        System.setProperty("onedrive.root", oneDrive.path)
        // Downloads inside the device storage, as on a device (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath())
    }

    @After
    fun stopClouds() {
        // dropbox.token is cleared too, though only the sign-in test sets it, so no later test
        // starts out with it.
        server.stop()
        System.clearProperty("dropbox.host")
        System.clearProperty("onedrive.root")
        System.clearProperty("dropbox.token")
    }

    private fun cloudFile(root: File, path: String, text: String = "data") =
            File(root, path).apply { parentFile.mkdirs(); writeText(text) }

    /**
     * A real 64 × 48 JPEG rather than text, since the subfolder tests wait for a preview made from
     * it.
     */
    private fun image(root: File, path: String) = File(root, path).apply {
        parentFile.mkdirs()
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpeg", this)
    }

    /**
     * Unlike openMain, this returns the controller, which the sign-in test needs to pause and
     * resume the screen. It does not clear the FileProvider cache and does not set mainController.
     * With signedIn the token is saved first, so the Dropbox entry opens without the sign-in
     * screen.
     */
    private fun main(signedIn: Boolean = true, nav: Int = 16): ActivityController<MainActivity> {
        if (signedIn) Preferences.setDropBoxToken(token)
        grantStorage()
        Preferences.setDefaultSection(nav)
        Preferences.dismissTutorialDrawerMenu()
        Preferences.dismissTutorialWallpaperInDrawerMenu()
        return Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
    }

    /** Taps the cloud entry [nameRes] of the cloud section and waits for [names] in its root. */
    private fun openCloud(activity: FragmentActivity, nameRes: Int, vararg names: String): MultimediaFragment {
        // The cloud entries are matched by their display string, so a change to those strings
        // changes what is tapped.
        val clouds = waitForNames(activity, Res.getString(nameRes))
        clouds.onItemClick(clouds.view!!, position(clouds, Res.getString(nameRes)))
        idle()
        return waitForNames(activity, *names)
    }

    /**
     * Hands [work]'s result back to the list, which reloads under a non-cancelable loading dialog:
     * waits until the dialog is gone, as the user must before tapping or going back.
     */
    private fun reloaded(activity: FragmentActivity, work: Activity) {
        returnResult(activity, work)
        waitUntil { page(activity)?.childFragmentManager?.findFragmentByTag(LoadingDialog.getLogTag()) == null }
    }

    /**
     * Idles after the click so handlers posted by it have run before the next step.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The `as` cast throws if anything other than a MultimediaFragment sits in that container.
     */
    private fun picker(work: FragmentActivity): MultimediaFragment =
            work.supportFragmentManager.findFragmentById(code.R.id.faManagerContainer) as MultimediaFragment

    /**
     * Picks the first listed item whose file type equals type, regardless of its name.
     */
    private fun tapType(page: MultimediaFragment, type: Int) = page.onItemClick(page.view!!,
            page.adapter!!.currentItems.indexOfFirst { ((it as? FileItemInfo)?.model as? FileItemWrapper)?.file?.type == type })

    /** Walks the copy / move picker: storage menu, clouds, the root of cloud [nameRes], then its [folder] if given. */
    private fun pickCloud(work: FragmentActivity, nameRes: Int, folder: String? = null) {
        // The picker lists its first page asynchronously; tapping before items exist would find no
        // position.
        waitUntil { picker(work).adapter?.currentItems?.isNotEmpty() == true }
        tapType(picker(work), 16)
        waitUntil { files(picker(work)).any { it.name == Res.getString(nameRes) } }
        val clouds = picker(work)
        clouds.onItemClick(clouds.view!!, position(clouds, Res.getString(nameRes)))
        // The picker reports category 23 once the cloud's root is open; category 26 marks that a
        // folder inside the cloud has opened.
        waitUntil { picker(work).category == 23 }
        idle()
        if (folder != null) openPicked(work, folder) { picker(work).category == 26 }
    }

    /** Walks the copy / move picker: storage menu, internal storage, then its [folder]. */
    private fun pickDevice(work: FragmentActivity, folder: String) {
        // Here the item of type 11 is tapped, and the folder counts as opened once the picker's
        // path equals that folder under storage.
        waitUntil { picker(work).adapter?.currentItems?.isNotEmpty() == true }
        tapType(picker(work), 11)
        openPicked(work, folder) { picker(work).getPath() == File(storage, folder).path }
    }

    /**
     * Waits for the name, taps it, waits for the caller's opened condition, then idles so the new
     * page has settled before OK is pressed.
     */
    private fun openPicked(work: FragmentActivity, folder: String, opened: () -> Boolean) {
        waitUntil { files(picker(work)).any { it.name == folder } }
        val page = picker(work)
        page.onItemClick(page.view!!, position(page, folder))
        waitUntil(done = opened)
        idle()
    }

    /** The move dialog, from the selection bar's "more" menu. */
    private fun openMove(activity: FragmentActivity): FileWorkActivity {
        val bar = manager(activity).view!!.findViewById<code.ui.widget.SelectedItemActionMenuView>(code.R.id.llMenuAction)
        // The bar's listener is called directly with -1 and its model instead of tapping a view.
        bar.listener!!.onItemChanged(-1, bar.model!!)
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        // Stored so returnResult can hand the result back against this request; workController is
        // not updated here, unlike in openAction.
        lastRequest = intent
        return Robolectric.buildActivity(FileWorkActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Confirms the copy / move / rename dialog of [work] and waits until it has finished. */
    private fun confirm(work: FragmentActivity, id: Int = code.R.id.fileActionOkBtn) {
        click(work, id)
        // The assert right after the wait makes a timeout fail here, not at a later file check.
        waitUntil { work.isFinishing }
        assertTrue(work.isFinishing)
    }

    /** The latest "downloaded" notification. */
    private fun downloadedNotification(): Notification? {
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // Only notifications on that channel count; the newest by `when` wins, and null comes back
        // if none was posted.
        return shadowOf(manager).allNotifications.filter { it.channelId == "NOTIFICATION_DOWNLOADED_CHANNEL_ID" }.maxByOrNull { it.`when` }
    }

    @Test
    fun dropboxSignInListsFoldersAndOpensSubfolderWithThumbnails() {
        cloudFile(dropbox, "notes.txt")
        image(dropbox, "Photos/pic.jpg")
        // Set before the main screen opens and with no saved token, so tapping Dropbox must go
        // through the sign-in screen.
        System.setProperty("dropbox.token", token)
        val controller = main(signedIn = false)
        val activity = controller.get()
        val clouds = waitForNames(activity, Res.getString(R.string.drop_box_name))
        clouds.onItemClick(clouds.view!!, position(clouds, Res.getString(R.string.drop_box_name)))
        idle()
        // sign-in: the Dropbox sign-in screen opens, returns, and the app lists the root
        val auth = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthActivity::class.java.name, auth.component!!.className)
        Robolectric.buildActivity(AuthActivity::class.java, auth).setup()
        // Pausing and resuming the main screen stands in for returning from sign-in; after it the
        // root lists and Preferences holds the token.
        controller.pause().resume()
        val root = waitForNames(activity, "notes.txt", "Photos")
        assertEquals(token, Preferences.getDropBoxToken())

        root.onItemClick(root.view!!, position(root, "Photos"))
        // The file is listed before its thumbnail arrives; a preview other than "" marks the
        // thumbnail as loaded.
        waitUntil { files(page(activity)).any { it.name == "pic.jpg" && it.preview != "" } }
        val pic = files(page(activity)).single { it.name == "pic.jpg" }
        assertEquals(1, pic.type)
        // For Dropbox the preview is raw bytes; the OneDrive test below only checks that a preview
        // is set.
        assertTrue(pic.preview is ByteArray)
    }

    @Test
    fun oneDriveSignInListsFoldersAndOpensSubfolder() {
        cloudFile(oneDrive, "todo.txt")
        image(oneDrive, "Pics/photo.jpg")
        val activity = main().get()
        val root = openCloud(activity, R.string.one_drive_name, "todo.txt", "Pics")
        root.onItemClick(root.view!!, position(root, "Pics"))
        waitUntil { files(page(activity)).any { it.name == "photo.jpg" && it.preview != "" } }
        val photo = files(page(activity)).single { it.name == "photo.jpg" }
        assertEquals(1, photo.type)
        assertTrue(photo.preview != "")
    }

    @Test
    fun tappingACloudFileDownloadsItToDownloads() {
        cloudFile(dropbox, "report.txt", "dropbox text")
        cloudFile(oneDrive, "report.txt", "onedrive text")
        val activity = main().get()
        // Read after the Downloads folder was moved under storage in startClouds.
        val downloads = File(StorageTools.getDownloadsDirPath())
        val box = openCloud(activity, R.string.drop_box_name, "report.txt")
        box.onItemClick(box.view!!, position(box, "report.txt"))
        waitUntil { File(downloads, "report.txt").exists() }
        assertEquals("dropbox text", File(downloads, "report.txt").readText())

        // Goes back from the Dropbox root to the list of clouds, so OneDrive can be opened.
        manager(activity).onBackPressedInternal()
        idle()
        val drive = openCloud(activity, R.string.one_drive_name, "report.txt")
        drive.onItemClick(drive.view!!, position(drive, "report.txt"))
        // the name is taken: the download gets a new one
        waitUntil { File(downloads, "report(1).txt").exists() }
        assertEquals("onedrive text", File(downloads, "report(1).txt").readText())
        // the "downloaded" notification names the file under its new name and opens its folder
        assertTrue(waitUntil { downloadedNotification()?.extras?.getString(Notification.EXTRA_TEXT)?.endsWith("/report(1).txt") == true })
        // The notification's content intent is pending; its last saved intent carries the
        // downloaded file's path in "PATH".
        val opens = shadowOf(downloadedNotification()!!.contentIntent).savedIntents.last()
        assertEquals(File(downloads, "report(1).txt").path, opens.getStringExtra("PATH"))
        // Downloading copies, so both cloud originals remain.
        assertTrue(File(oneDrive, "report.txt").exists() && File(dropbox, "report.txt").exists())
    }

    @Test
    fun deleteRemovesTheSelectedCloudFiles() {
        cloudFile(dropbox, "old.txt")
        cloudFile(dropbox, "Trash/inner.txt")
        cloudFile(dropbox, "keep.txt")
        val activity = main().get()
        openCloud(activity, R.string.drop_box_name, "old.txt", "Trash")
        // A file and a folder are selected together; the folder's inner file must go with it.
        selectFiles(activity, "old.txt", "Trash")
        val work = openAction(activity, code.R.id.rlDeleteItem)
        // Delete is confirmed with a plain click and a wait, without confirm's assert on
        // finishing.
        click(work, code.R.id.fileActionOkBtn)
        waitUntil { work.isFinishing }
        assertFalse(File(dropbox, "old.txt").exists())
        assertFalse(File(dropbox, "Trash").exists())
        assertTrue(File(dropbox, "keep.txt").exists())
        assertEquals(Res.getString(R.string.text_success_delete), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun createFolderMakesItInTheOpenCloudFolder() {
        cloudFile(dropbox, "a.txt")
        val activity = main().get()
        openCloud(activity, R.string.drop_box_name, "a.txt")
        manager(activity).onOptionsItemSelected(shadowOf(activity).optionsMenu.findItem(code.R.id.action_create_folder))
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("createFolder") as TextEditDialog
        dialog.view!!.findViewById<EditText>(code.R.id.editView).setText("Albums")
        dialog.view!!.findViewById<View>(code.R.id.btnOk).performClick()
        waitUntil { files(page(activity)).any { it.name == "Albums" } }
        // The folder must exist in the server's folder, not only in the list.
        assertTrue(File(dropbox, "Albums").isDirectory)
        assertEquals(Res.getString(R.string.create_folder_success_dialog_title, "Albums"),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyUploadsDeviceFilesToTheCloud() {
        File(storage, "Up").mkdirs()
        File(storage, "Up/up.txt").writeText("up")
        // Drawer entry 10 starts on device storage, so the copy source is local.
        val activity = main(nav = 10).get()
        val root = waitForNames(activity, "Up")
        root.onItemClick(root.view!!, position(root, "Up"))
        waitForNames(activity, "up.txt")
        selectFiles(activity, "up.txt")
        val work = openAction(activity, code.R.id.rlCopyItem)
        // No folder is given, so the copy lands in the Dropbox root.
        pickCloud(work, R.string.drop_box_name)
        click(work, code.R.id.fileActionOkBtn)
        waitUntil { work.isFinishing }
        assertEquals("up", File(dropbox, "up.txt").readText())
        assertTrue(File(storage, "Up/up.txt").exists())
    }

    @Test
    fun copyBetweenTheTwoCloudsGoesThroughTheDevice() {
        cloudFile(dropbox, "moved.txt", "m")
        cloudFile(dropbox, "copied.txt", "c")
        val activity = main().get()
        openCloud(activity, R.string.drop_box_name, "moved.txt", "copied.txt")
        selectFiles(activity, "copied.txt")
        val work = openAction(activity, code.R.id.rlCopyItem)
        pickCloud(work, R.string.one_drive_name)
        click(work, code.R.id.fileActionOkBtn)
        waitUntil { work.isFinishing }
        // Dropbox to OneDrive passes through the device, yet only the OneDrive copy and the
        // Dropbox source are left.
        assertEquals("c", File(oneDrive, "copied.txt").readText())
        assertTrue(File(dropbox, "copied.txt").exists())
        // the temporary device folder is gone
        assertTrue(File(StorageTools.getDownloadsDirPath()).listFiles().orEmpty().none { it.name.startsWith("temp") })
    }

    @Test
    fun moveBetweenTheTwoCloudsRemovesTheSource() {
        cloudFile(dropbox, "moved.txt", "m")
        cloudFile(dropbox, "stays.txt")
        val activity = main().get()
        openCloud(activity, R.string.drop_box_name, "moved.txt")
        selectFiles(activity, "moved.txt")
        val work = openMove(activity)
        pickCloud(work, R.string.one_drive_name)
        click(work, code.R.id.fileActionOkBtn)
        waitUntil { work.isFinishing }
        assertEquals("m", File(oneDrive, "moved.txt").readText())
        // stays.txt was never selected and must survive the move of its neighbour.
        assertFalse(File(dropbox, "moved.txt").exists())
        assertTrue(File(dropbox, "stays.txt").exists())
    }

    @Test
    fun moveAFolderFromOneDriveToDropbox() {
        cloudFile(oneDrive, "Album/a.txt", "a")
        cloudFile(oneDrive, "stays.txt")
        val activity = main().get()
        openCloud(activity, R.string.one_drive_name, "Album")
        selectFiles(activity, "Album")
        val work = openMove(activity)
        pickCloud(work, R.string.drop_box_name)
        confirm(work)
        assertEquals("a", File(dropbox, "Album/a.txt").readText())
        // The whole folder is gone from OneDrive once its contents reach Dropbox.
        assertFalse(File(oneDrive, "Album").exists())
        assertTrue(File(oneDrive, "stays.txt").exists())
    }

    @Test
    fun sendSharesDropboxLinks() {
        cloudFile(dropbox, "shared.txt", "shared")
        val activity = main().get()
        openCloud(activity, R.string.drop_box_name, "shared.txt")
        selectFiles(activity, "shared.txt")
        manager(activity).view!!.findViewById<View>(code.R.id.rlSendItem).performClick()
        // Peeking leaves the chooser intent in place for the next line to take.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The whole text must be exactly one line: the name, a colon, and an http(s) link whose
        // path holds shared.txt, followed by a newline.
        assertTrue(text, Regex("shared\\.txt: https?://\\S+/shared\\.txt\\S*\n").matches(text))
    }

    /** Copies copied.txt, then moves moved.txt, into Sub of the cloud [nameRes] whose files are in [root]. */
    private fun copyAndMoveWithin(root: File, nameRes: Int) {
        // Sub exists with a file in it, so the picker has a folder to open inside the cloud.
        cloudFile(root, "copied.txt", "c")
        cloudFile(root, "moved.txt", "m")
        cloudFile(root, "Sub/old.txt")
        val activity = main().get()
        openCloud(activity, nameRes, "copied.txt", "moved.txt")
        selectFiles(activity, "copied.txt")
        val copy = openAction(activity, code.R.id.rlCopyItem)
        pickCloud(copy, nameRes, "Sub")
        confirm(copy)
        assertEquals("c", File(root, "Sub/copied.txt").readText())
        assertTrue(File(root, "copied.txt").exists())
        assertEquals(Res.getString(R.string.text_copying_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        // The copy's result must come back and the reload finish before moved.txt can be selected
        // in the refreshed list.
        reloaded(activity, copy)
        selectFiles(activity, "moved.txt")
        val move = openMove(activity)
        pickCloud(move, nameRes, "Sub")
        confirm(move)
        assertEquals("m", File(root, "Sub/moved.txt").readText())
        assertFalse(File(root, "moved.txt").exists())
        assertEquals(Res.getString(R.string.text_moving_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyAndMoveWithinDropbox() = copyAndMoveWithin(dropbox, R.string.drop_box_name)

    @Test
    fun copyAndMoveWithinOneDrive() = copyAndMoveWithin(oneDrive, R.string.one_drive_name)

    /**
     * The first half copies a Dropbox folder to device storage and keeps the source. The second
     * half moves a OneDrive folder to the same place and removes the source. Both land under Dest.
     */
    @Test
    fun copyAFolderFromDropboxAndMoveOneFromOneDriveToTheDevice() {
        cloudFile(dropbox, "Docs/d.txt", "d")
        cloudFile(oneDrive, "Album/a.txt", "a")
        File(storage, "Dest").mkdirs()
        val activity = main().get()
        openCloud(activity, R.string.drop_box_name, "Docs")
        selectFiles(activity, "Docs")
        val copy = openAction(activity, code.R.id.rlCopyItem)
        pickDevice(copy, "Dest")
        confirm(copy)
        assertEquals("d", File(storage, "Dest/Docs/d.txt").readText())
        assertTrue(File(dropbox, "Docs/d.txt").exists())

        reloaded(activity, copy)
        // Back from the Dropbox root to the cloud list, so the OneDrive entry can be tapped.
        manager(activity).onBackPressedInternal()
        idle()
        openCloud(activity, R.string.one_drive_name, "Album")
        selectFiles(activity, "Album")
        val move = openMove(activity)
        pickDevice(move, "Dest")
        confirm(move)
        assertEquals("a", File(storage, "Dest/Album/a.txt").readText())
        assertFalse(File(oneDrive, "Album").exists())
    }

    @Test
    fun moveUploadsDeviceFilesToOneDriveAndRemovesThem() {
        File(storage, "Up/Folder").mkdirs()
        File(storage, "Up/Folder/in.txt").writeText("in")
        File(storage, "Up/up.txt").writeText("up")
        val activity = main(nav = 10).get()
        val root = waitForNames(activity, "Up")
        root.onItemClick(root.view!!, position(root, "Up"))
        // A file and a folder under Up are both moved; the folder's contents must arrive and both
        // must leave the device.
        selectFiles(activity, "up.txt", "Folder")
        val work = openMove(activity)
        pickCloud(work, R.string.one_drive_name)
        confirm(work)
        assertEquals("up", File(oneDrive, "up.txt").readText())
        assertEquals("in", File(oneDrive, "Folder/in.txt").readText())
        assertFalse(File(storage, "Up/up.txt").exists())
        assertFalse(File(storage, "Up/Folder").exists())
    }

    @Test
    fun renameRenamesInBothClouds() {
        cloudFile(dropbox, "draft.txt", "box")
        cloudFile(oneDrive, "draft.txt", "drive")
        val activity = main().get()
        // Each cloud holds its own draft.txt with different text, so the check after renaming
        // shows which cloud's file was renamed.
        for ((nameRes, root) in listOf(R.string.drop_box_name to dropbox, R.string.one_drive_name to oneDrive)) {
            openCloud(activity, nameRes, "draft.txt")
            selectFiles(activity, "draft.txt")
            val work = openAction(activity, code.R.id.rlRenameItem)
            work.findViewById<EditText>(code.R.id.inputFileNewName).setText("final.txt")
            // The rename screen confirms with btnOk, not the copy and move button.
            confirm(work, code.R.id.btnOk)
            assertFalse(File(root, "draft.txt").exists())
            assertEquals(if (root == dropbox) "box" else "drive", File(root, "final.txt").readText())
            assertEquals(Res.getString(R.string.text_success_rename), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
            reloaded(activity, work)
            // Each round ends on the cloud list, where the next round's openCloud looks for its
            // entry.
            manager(activity).onBackPressedInternal()
            idle()
        }
    }
}
