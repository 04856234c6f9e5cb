/*
 * Calls FileTools directly on files made under the test storage root, with no activity involved.
 * fileNameError returns null for an accepted name, or the exact error string for each rejected
 * case. getAlternativeFile finds a free sibling name. The size and listing helpers are checked on
 * a small two-level tree.
 */
package code.ui.main_section_manager.workWithFile

import code.ui.main_section_manager.ManagerTestSupport.dir
import code.ui.main_section_manager.ManagerTestSupport.file
import code.ui.main_section_manager.ManagerTestSupport.storage
import code.utils.Res
import code.utils.tools.FileTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vom.cleanfm.R
import java.io.File

/** The rules under rename / create folder / copy: name checks, "keep both" names, sizes. */
@RunWith(RobolectricTestRunner::class)
class FileRulesTest {

    @Test
    fun fileNamesAreCheckedWithTheirReasons() {
        file("Docs/exists.txt")
        val parent = File(storage, "Docs").path
        assertNull(FileTools.fileNameError("new name.txt", parent))
        assertEquals(Res.getString(R.string.text_empty_name_rename_edit_dialog), FileTools.fileNameError("", parent))
        // A 40-character name must already exceed the allowed length.
        assertEquals(Res.getString(R.string.error_text_long_name_rename_edit_dialog), FileTools.fileNameError("x".repeat(40), parent))
        // Each forbidden character is tried alone, and the name is passed as the assertion message
        // so a failure shows which character slipped through.
        for (bad in listOf("a*b", "a/b", "a:b", "a?b", "a|b", "a<b", "a>b")) {
            assertEquals(bad, Res.getString(R.string.error_text_spec_symbol_in_name_rename_edit_dialog), FileTools.fileNameError(bad, parent))
        }
        assertEquals(Res.getString(R.string.error_text_dot_name_rename_edit_dialog), FileTools.fileNameError("..", parent))
        assertEquals(Res.getString(R.string.error_file_already_exist), FileTools.fileNameError("exists.txt", parent))
        // The same name passes once the existence check is off, so that check is the only one
        // rejecting it.
        assertNull(FileTools.fileNameError("exists.txt", parent, checkFileExist = false))
    }

    @Test
    fun keepBothPicksTheFirstFreeNumberedName() {
        file("D/a.txt")
        file("D/a(1).txt")
        dir("D/Album")
        // a.txt and a(1).txt both exist, so the first free number is 2; the number goes before the
        // extension.
        assertEquals(File(storage, "D/a(2).txt"), FileTools.getAlternativeFile(File(storage, "D/a.txt")))
        // A folder has no extension, so the number is appended to the whole name.
        assertEquals(File(storage, "D/Album(1)"), FileTools.getAlternativeFile(File(storage, "D/Album")))
    }

    @Test
    fun folderSizesAndCountsAddUpTheirFiles() {
        file("S/a.txt", "12345")
        file("S/sub/b.txt", "1234567")
        // 5 bytes in S plus 7 bytes in S/sub add up to 12, so the size counts nested files too.
        assertEquals(12L, FileTools.calculateFileSize(File(storage, "S")))
        // Only direct children are listed: sub appears but b.txt does not. The names are sorted
        // because the listing order is not fixed.
        assertEquals(listOf("a.txt", "sub"), FileTools.getAllFilesFromDirPath(File(storage, "S").path).map { it.name }.sorted())
    }
}
