/*
 * Holds an optional list of file paths together with an integer type, and compares by value on
 * both.
 */
package code.data

class ActionMenuItem(
    private var files: ArrayList<String>?,
    val type: Int = -1
) {

    override fun equals(other: Any?): Boolean {
        return (this === other)
                || (other is ActionMenuItem && this.files == other.files && this.type == other.type)
    }

    override fun hashCode(): Int {
        // A null list hashes as 0, which agrees with equals, since two null lists count as equal.
        val result = files?.hashCode() ?: 0
        return 31 * result + type.hashCode()
    }

    override fun toString(): String {
        return "ActionMenuItem(files=$files, type=$type)"
    }
}
