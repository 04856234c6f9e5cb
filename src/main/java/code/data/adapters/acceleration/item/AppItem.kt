/*
 * Pairs a ProcessInfo with a selection flag; two items are equal only when both the process and
 * the flag match, and hashCode mixes both so it agrees with equals.
 */
package code.data.adapters.acceleration.item

import code.data.ProcessInfo

class AppItem(val process: ProcessInfo, var selected: Boolean) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is AppItem -> (process == other.process)
                && selected == other.selected
        else -> false
    }

    override fun hashCode() = process.hashCode() * 31 + if (selected) 1 else 0

    override fun toString() = "AppItem(process=$process, selected=$selected)"
}
