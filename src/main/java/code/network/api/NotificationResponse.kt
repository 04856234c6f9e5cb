package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * The "content" of a pushed "general" notification, and the base of the "update" and "ads" ones.
 * timeFrom/timeTo ("HH:mm") give the window it is shown in, randomRange (ms) spreads the moment;
 * empty times and 0 show it at once.
 */
open class NotificationResponse {

    @SerializedName("title")
    var title: String = ""
        protected set

    @SerializedName("message")
    var text: String = ""
        protected set

    @SerializedName("time_from")
    var timeFrom: String = ""
        protected set

    @SerializedName("time_to")
    var timeTo: String = ""
        protected set

    @SerializedName("random_range")
    var randomRange: Int = 0
        protected set

    override fun toString(): String {
        return toJson(false)
    }

    /**
     * Same layout as AdsNotificationResponse.toJson: every value in quotes, nothing escaped.
     */
    open fun toJson(withNextLine: Boolean): String {
        val nl = if (withNextLine) "\n" else ""
        return "{$nl\"title\": \"$title\"" +
                ",$nl\"message\": \"$text\"" +
                ",$nl\"timeFrom\": \"$timeFrom\"" +
                ",$nl\"timeTo\": \"$timeTo\"" +
                ",$nl\"randomRange\": \"$randomRange\"" +
                "$nl}"
    }
}
