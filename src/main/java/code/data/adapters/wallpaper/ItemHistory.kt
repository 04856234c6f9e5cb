/*
 * Immutable row model for a history list, holding an optional image.
 */
package code.data.adapters.wallpaper

import code.data.Image

data class ItemHistory(val image: Image? = null)
