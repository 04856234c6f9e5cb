/*
 * Pairs a mutable display name with a fixed path for one list entry.
 */
package code.data.adapters.interactivePathItem

class InteractivePathItem(
        var name: String,
        val path: String
) {

    constructor(): this("","")

    /**
     * Only the path decides equality, so two items that differ just in name are equal, and
     * hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null || javaClass != other.javaClass -> false
            else -> path == (other as InteractivePathItem).path
        }
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return "InteractivePathItem(name=$name, path=$path)"
    }

}
