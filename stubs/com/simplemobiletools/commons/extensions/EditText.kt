// Replaces the EditText extension of com.simplemobiletools.commons.extensions (Simple-Commons library,
// not served by any registry): the entered text without surrounding blanks.
package com.simplemobiletools.commons.extensions

import android.widget.EditText

val EditText.value: String
    get() = text.toString().trim()
