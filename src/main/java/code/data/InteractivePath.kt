/*
 * Wraps an ordered, mutable list of InteractivePathItem entries as one data value.
 */
package code.data

import code.data.adapters.interactivePathItem.InteractivePathItem

data class InteractivePath(
    val pathItems: ArrayList<InteractivePathItem>
) {
    /**
     * The empty companion lets companion extensions be declared on InteractivePath.
     */
    companion object
}
