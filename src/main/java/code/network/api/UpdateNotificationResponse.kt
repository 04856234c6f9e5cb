package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * The "content" of a pushed "update" notification: shown when versionCode is newer than the
 * installed one; a non-empty storePackage is opened in the store instead of this app.
 */
class UpdateNotificationResponse : NotificationResponse() {

    @SerializedName("version_code")
    var versionCode: Int = 0
        private set

    @SerializedName("store_package")
    var storePackage: String = ""
        private set

    override fun toJson(withNextLine: Boolean): String {
        val nl = if (withNextLine) "\n" else ""
        return "{$nl\"versionCode\": \"$versionCode\"" +
                ",$nl\"storePackage\": \"$storePackage\"" +
                ",$nl\"title\": \"$title\"" +
                ",$nl\"message\": \"$text\"" +
                "$nl}"
    }
}
