/*
 * Mutable record of one candidate process, used during collection. sizeAllocated and timeStart are
 * filled in after construction by addMemoryInfo. equals and hashCode cover all eight properties.
 * Two entries for the same package with different pids are therefore unequal, which is why
 * de-duplication uses an explicit key rather than equality.
 */
package code.jobs.task.cleaner

internal class ProcessTemp(
    val pid: Int = 0,
    val uid: Int,
    val name: String = "",//processName

    val appName: String = "",
    val appPackage: String = "",
    var sizeAllocated: Long = 0,
    var timeStart: Long = 0,
    val isNeedShow: Boolean = true
) {

    override fun equals(o: Any?): Boolean {
        if (this === o)
            return true
        if (o is ProcessTemp) {
            return this.pid == o.pid
                    && this.uid == o.uid
                    && this.name == o.name
                    && this.appName == o.appName
                    && this.appPackage == o.appPackage
                    && this.sizeAllocated == o.sizeAllocated
                    && this.timeStart == o.timeStart
                    && this.isNeedShow == o.isNeedShow
        }
        return false
    }

    /**
     * This uses the usual 31-multiplier hash over the same fields as equals, keeping the two
     * consistent. Because sizeAllocated and timeStart are mutable, changing them alters the hash,
     * so an entry should not be modified while it sits in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = pid.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + appName.hashCode()
        result = 31 * result + appPackage.hashCode()
        result = 31 * result + sizeAllocated.hashCode()
        result = 31 * result + timeStart.hashCode()
        result = 31 * result + if (isNeedShow) 1 else 0
        return result
    }

    override fun toString(): String {
        return "ProcessTemp(pid=$pid, uid=$uid, name=$name, appName=$appName, appPackage=$appPackage, sizeAllocated=$sizeAllocated, timeStart=$timeStart, isNeedShow=$isNeedShow)"
    }

}
