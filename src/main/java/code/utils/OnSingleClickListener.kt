package code.utils

import android.os.SystemClock
import android.view.View

/**
 * The timestamp is per instance. elapsedRealtime ignores wall-clock changes.
 */
class OnSingleClickListener(
        private val block: () -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        // Ignore clicks within 1000 ms of the previous accepted one
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()

        block()
    }
}
