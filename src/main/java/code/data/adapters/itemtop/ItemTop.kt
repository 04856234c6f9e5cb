package code.data.adapters.itemtop

/**
 * Item for top list.
 */
data class ItemTop(
        val icon: Int? = null,
        val text: String = "",
        val count: Int = -1
)
