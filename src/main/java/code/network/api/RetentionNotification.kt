package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * The retention reminder settings: shown between fromTime and toTime ("HH:mm") after numberDay
 * days away from the app, with text as the message.
 */
data class RetentionNotification(
        @SerializedName("from_time")
        val fromTime: String = "",
        @SerializedName("to_time")
        val toTime: String = "",
        @SerializedName("number_day")
        val numberDay: Int = 0,
        @SerializedName("text")
        var text: String = ""
)
