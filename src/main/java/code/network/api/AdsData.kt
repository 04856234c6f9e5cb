/*
 * Holds one advertisement entry as Gson maps it from JSON, with each field bound to a JSON key and
 * settable only through the constructor or deserialization. Because every constructor argument has
 * a default, Kotlin also provides a no-argument constructor, so fields absent from the JSON keep
 * their zero or empty value. equals, hashCode and toString all cover the same thirteen fields, so
 * two entries match in sets or as map keys only when every field is equal.
 */
package code.network.api

import com.google.gson.annotations.SerializedName

class AdsData(
        id: Long = 0L,
        status: Int = 0,
        banner: String = "",
        url: String = "",
        title: String = "",
        description: String = "",
        cancel: String = "",
        click: String = "",
        isApp: Int = 0,
        sessionStart: Int = 0,
        sessionDuration: Long = 0L,
        timeFromStart: Long = 0L,
        appPackage: String = ""
) {
    /**
     * Each JSON key is fixed by its annotation, and several differ from the property name (is_app,
     * sessions_start, sessions_duration, time_from_start, package). Renaming a property therefore
     * does not affect parsing, but changing an annotation value does.
     */
    @SerializedName("id")
    var id: Long = id
        private set

    @SerializedName("status")
    var status: Int = status
        private set

    @SerializedName("banner")
    var banner: String = banner
        private set

    @SerializedName("url")
    var url: String = url
        private set

    @SerializedName("title")
    var title: String = title
        private set

    @SerializedName("description")
    var description: String = description
        private set

    @SerializedName("cancel")
    var cancel: String = cancel
        private set

    @SerializedName("click")
    var click: String = click
        private set

    @SerializedName("is_app")
    var isApp: Int = isApp
        private set

    @SerializedName("sessions_start")
    var sessionStart: Int = sessionStart
        private set

    @SerializedName("sessions_duration")
    var sessionDuration: Long = sessionDuration
        private set

    @SerializedName("time_from_start")
    var timeFromStart: Long = timeFromStart
        private set

    @SerializedName("package")
    var appPackage: String = appPackage
        private set

    /**
     * Any non-zero status counts as active; status 0, the default, means inactive.
     */
    fun isActive(): Boolean {
        return status != 0
    }

    override fun toString(): String {
        return "AdsData(id=$id, status=$status, banner=$banner, url=$url, title=$title, description=$description, cancel=$cancel, click=$click, isApp=$isApp, sessionStart=$sessionStart, sessionDuration=$sessionDuration, timeFromStart=$timeFromStart, appPackage=$appPackage)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdsData) return false
        return id == other.id
                && status == other.status
                && banner == other.banner
                && url == other.url
                && title == other.title
                && description == other.description
                && cancel == other.cancel
                && click == other.click
                && isApp == other.isApp
                && sessionStart == other.sessionStart
                && sessionDuration == other.sessionDuration
                && timeFromStart == other.timeFromStart
                && appPackage == other.appPackage
    }

    /**
     * Combines the field hashes in declaration order with the usual multiply-by-31 scheme, over
     * the same fields equals compares, so equal objects hash alike; changing one list without the
     * other breaks hash-based collections.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + banner.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + cancel.hashCode()
        result = 31 * result + click.hashCode()
        result = 31 * result + isApp.hashCode()
        result = 31 * result + sessionStart.hashCode()
        result = 31 * result + sessionDuration.hashCode()
        result = 31 * result + timeFromStart.hashCode()
        result = 31 * result + appPackage.hashCode()
        return result
    }
}
