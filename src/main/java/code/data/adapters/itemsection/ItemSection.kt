/*
 * Holds a section's text, an integer type and a mutable checked flag.
 */
package code.data.adapters.itemsection

data class ItemSection(
        val text: String="",
        val type: Int=0,
        var checked: Boolean=false
)
