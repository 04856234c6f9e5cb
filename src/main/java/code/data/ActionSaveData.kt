/*
 * Saved entry with a name, a path and a timestamp, whose identity is the name alone.
 */
package code.data

class ActionSaveData(val name: String, val path: String, val date: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Comparing exact classes keeps a subclass instance from ever equalling a base instance.
        if (other?.javaClass != javaClass) return false

        other as ActionSaveData

        // Path and date are ignored, so same-named entries count as duplicates in sets.
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "ActionSaveData(name=$name, path=$path, date=$date)"
    }
}
