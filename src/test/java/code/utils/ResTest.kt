/*
 * Checks that Res, once built with the application context, reads string resources and formats
 * sizes, where 1000 bytes gives "1.00 kB".
 */
package code.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vom.cleanfm.R

@RunWith(RobolectricTestRunner::class)
class ResTest {

    @Test
    fun readsTheAppResourcesThroughTheApplicationContext() {
        Res(RuntimeEnvironment.getApplication())
        assertEquals("Cleaner", Res.getString2(R.string.app_name))
        assertEquals("1.00 kB", Res.formatFileSize(1000))
    }
}
