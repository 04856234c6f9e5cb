/*
 * Describes a process: its ids, names, package, size, start time, a visibility flag, an optional
 * icon bitmap and a list of paths. It is Parcelable so it can pass between Android components.
 * writeToParcel and createFromParcel must keep the same field order: two ints, three strings, two
 * longs, the flag as an int, a presence marker before the optional bitmap, then a count-prefixed
 * path list. equals and hashCode cover every constructor field, including the vars, so changing
 * size, timeStart, needShow or icon changes both equality and hash.
 */
package code.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateFormat
import code.utils.Res
import java.util.Date

class ProcessInfo(
    val pid: Int = 0,
    val uid: Int = 0,
    val name: String = "",
    val appName: String = "",
    val appPackage: String = "",
    var size: Long = 0,
    var timeStart: Long = 0,
    var needShow: Boolean = true,
    var icon: Bitmap? = null,
    val pathList: ArrayList<String> = ArrayList()
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<ProcessInfo> {
        override fun createFromParcel(parcel: Parcel): ProcessInfo {
            val pid = parcel.readInt()
            val uid = parcel.readInt()
            val name = parcel.readString()!!
            val appName = parcel.readString()!!
            val appPackage = parcel.readString()!!
            val size = parcel.readLong()
            val timeStart = parcel.readLong()
            val needShow = parcel.readInt() != 0
            // A marker of 1 means bitmap data written by Bitmap.writeToParcel follows; 0 means
            // none, so icon stays null.
            val icon = if (parcel.readInt() != 0) Bitmap.CREATOR.createFromParcel(parcel) else null
            // The list is stored as its size followed by that many strings. For example, count 2
            // reads two strings and stops, and count 0 gives an empty list.
            var count = parcel.readInt()
            val pathList = ArrayList<String>(count)
            while (count != 0) {
                pathList.add(parcel.readString()!!)
                count--
            }
            return ProcessInfo(pid, uid, name, appName, appPackage, size, timeStart, needShow, icon, pathList)
        }

        override fun newArray(size: Int): Array<ProcessInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        // Passes size through Res.formatFileSize and reads timeStart as epoch milliseconds,
        // formatted as MMM dd HH:mm:ss. The icon is left out of the text.
        return StringBuilder()
            .append("pid= $pid").append(", ")
            .append("uid= $uid").append(", ")
            .append("name= $name").append(", ")
            .append("appName= $appName").append(", ")
            .append("appPackage= $appPackage").append(", ")
            .append("size= ${Res.formatFileSize(size)}").append(", ")
            .append("timeStart= ${DateFormat.format("MMM dd HH:mm:ss", Date(timeStart))}").append(", ")
            .append("pathList= ${pathList.joinToString()}").append(", ")
            .append("isNeedShow= $needShow")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProcessInfo) return false
        // pathList is compared element by element through ArrayList equality, so order matters.
        return pid == other.pid
                && uid == other.uid
                && name == other.name
                && appName == other.appName
                && appPackage == other.appPackage
                && size == other.size
                && timeStart == other.timeStart
                && needShow == other.needShow
                && icon == other.icon
                && pathList == other.pathList
    }

    override fun hashCode(): Int {
        var result = pid.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + appName.hashCode()
        result = 31 * result + appPackage.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + timeStart.hashCode()
        // needShow adds 1 or 0, the same encoding that writeToParcel uses for the flag.
        result = 31 * result + (if (needShow) 1 else 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + pathList.hashCode()
        return result
    }

    /**
     * The with block must yield Unit to match the override's return type, hence the trailing Unit.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) =
        with(parcel) {
            writeInt(pid)
            writeInt(uid)
            writeString(name)
            writeString(appName)
            writeString(appPackage)
            writeLong(size)
            writeLong(timeStart)
            writeInt(if (needShow) 1 else 0)
            val bitmap = icon
            // The presence marker lets createFromParcel decide whether to read a bitmap.
            if (bitmap != null) {
                writeInt(1)
                bitmap.writeToParcel(this, 0)
            } else
                writeInt(0)
            // The size goes first so the reader knows how many strings follow.
            writeInt(pathList.size)
            pathList.forEach { writeString(it) }
            Unit
        }
}
