/*
 * Drives the SD-card grant flow on a simulated device. It mounts a removable volume with
 * filesystem UUID 1234-5678 beside the primary storage, registers the system tree picker and opens
 * drawer entry 11. It answers the picker twice: first with the primary tree, which the app refuses
 * before asking again, then with the card's tree. It then checks that the grant is stored and
 * persisted, that the card's files are listed, and that a file on the card opens through a content
 * URI.
 */
package code.ui.main_section_manager._self

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import code.ui.dialogs.InfoGrantSdCardPermissionDialog
import code.ui.main_section_manager.ManagerTestSupport.files
import code.ui.main_section_manager.ManagerTestSupport.idle
import code.ui.main_section_manager.ManagerTestSupport.manager
import code.ui.main_section_manager.ManagerTestSupport.openMain
import code.ui.main_section_manager.ManagerTestSupport.page
import code.ui.main_section_manager.ManagerTestSupport.storage
import code.ui.main_section_manager.ManagerTestSupport.waitUntil
import code.utils.Res
import com.simplemobiletools.commons.helpers.BaseConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StorageVolumeBuilder
import vom.cleanfm.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SdCardPermissionTest {

    @Test
    fun sdCardSectionAsksForTheTreeKeepsTheGrantAndOpens() {
        val app = RuntimeEnvironment.getApplication()
        // The card folder sits beside the storage folder, not inside it, so its files can only
        // show up through the card's own volume.
        val sd = File(storage.parentFile, "sdcard-1234").apply { mkdirs() }
        File(sd, "card.txt").writeText("x")
        File(sd, "song.mp3").writeText("tune")
        // Gives the later VIEW intent for song.mp3 an app that can handle audio from content URIs.
        code.ui.main_section_manager.ManagerTestSupport.installViewer("audio/*")
        // The card's path is stored in the library's config before the main screen opens, so the
        // section starts out knowing where the card is.
        BaseConfig.newInstance(app).sdCardPath = sd.path
        // the device's volumes: the shared storage and the removable card
        val volumes = shadowOf(app.getSystemService(StorageManager::class.java))
        volumes.addStorageVolume(StorageVolumeBuilder("primary", storage, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).build())
        // The UUID set here is what the accepted tree URI must carry after "tree/"; the "primary"
        // volume is what the refused URI names.
        volumes.addStorageVolume(StorageVolumeBuilder("public:1234", sd, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).setFsUuid("1234-5678").build())
        // the system's folder picker
        val picker = ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        // Without this filter, no activity on the device would handle ACTION_OPEN_DOCUMENT_TREE.
        shadowOf(app.packageManager).addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_OPEN_DOCUMENT_TREE).apply { addCategory(Intent.CATEGORY_DEFAULT) })

        val main = openMain(11)
        val section = manager(main).childFragmentManager
        // The dialog is added to the manager's child fragments after opening; waiting for its view
        // to exist ensures the OK button can be found.
        waitUntil { section.fragments.any { it is InfoGrantSdCardPermissionDialog && it.view != null } }
        val dialog = section.fragments.first { it is InfoGrantSdCardPermissionDialog }
        dialog.view!!.findViewById<View>(code.R.id.btnOk).performClick()
        idle()
        // Robolectric only records started activities, so the picker request is taken from the
        // shadow and answered by hand.
        val request = shadowOf(main).nextStartedActivity!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.action)

        // the internal storage picked instead of the card: refused, and the picker opens again
        val internal = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")
        // RESULT_OK with a tree of the primary volume: the app shows the wrong-root toast and
        // starts a second picker request, which is checked next.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, Intent().setData(internal))
        idle()
        assertEquals(Res.getString(R.string.text_wrong_root_selected), ShadowToast.getTextOfLatestToast())
        val again = shadowOf(main).nextStartedActivity!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, again.action)

        // "%3A" is an encoded colon, so the tree id is "1234-5678:", the root of the card's
        // volume.
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A")
        shadowOf(main).receiveResult(again, Activity.RESULT_OK, Intent().setData(tree))
        // The card's listing loads in the background; card.txt appearing shows the section
        // switched to the card.
        waitUntil { files(page(main)).any { it.name == "card.txt" } }
        // The grant must outlive this screen: the tree URI is saved in the config and kept as a
        // persisted permission of the content resolver.
        assertEquals(tree.toString(), BaseConfig.newInstance(app).treeUri)
        assertTrue(app.contentResolver.persistedUriPermissions.any { it.uri == tree })
        assertEquals(14, page(main)!!.getCategory())

        // a file on the card opens, as one in the device storage does
        val card = page(main)!!
        // The tap uses the adapter position of song.mp3 in the card page, the same path a file in
        // device storage takes.
        card.onItemClick(card.view!!, code.ui.main_section_manager.ManagerTestSupport.position(card, "song.mp3"))
        idle()
        val view = shadowOf(main).nextStartedActivity!!
        // The file must go out as a content URI, not as a file path.
        assertEquals(Intent.ACTION_VIEW to "content", view.action to view.data!!.scheme)
        // Reading the URI back through the resolver yields "tune", which proves it points at the
        // card's song.mp3.
        assertEquals("tune", main.contentResolver.openInputStream(view.data!!)!!.bufferedReader().readText())
    }
}
