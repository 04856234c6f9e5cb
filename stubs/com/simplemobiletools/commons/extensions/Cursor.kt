// Replaces the Cursor extensions of com.simplemobiletools.commons.extensions (Simple-Commons library,
// not served by any registry): column reads by column name.
package com.simplemobiletools.commons.extensions

import android.database.Cursor

fun Cursor.getIntValue(key: String) = getInt(getColumnIndex(key))

fun Cursor.getLongValue(key: String) = getLong(getColumnIndex(key))
