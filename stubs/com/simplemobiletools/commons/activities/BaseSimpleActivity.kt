// Replaces com.simplemobiletools.commons.activities.BaseSimpleActivity (Simple-Commons library, not
// served by any registry): only the pending SD-card (SAF) permission action that callers clear.
package com.simplemobiletools.commons.activities

import android.support.v7.app.AppCompatActivity

open class BaseSimpleActivity : AppCompatActivity() {
    companion object {
        /** The action waiting for the SD card tree permission; set to null to drop it. */
        var funAfterSAFPermission: ((success: Boolean) -> Unit)? = null
    }
}
