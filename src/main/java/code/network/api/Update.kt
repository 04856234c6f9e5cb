package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * The update offer inside app-configuration (AppParams.update), also kept in Preferences.
 * Installed version codes from versionMin to versionMax (inclusive) are offered this update with
 * its own type; older codes below version get an optional offer. type 1 marks a required update.
 * urlIsApp 1 means url is a package name opened in the Play Store, otherwise a web address.
 * Every field has a default, so Gson can build it from a partial object.
 */
data class Update(
        @SerializedName("version")
        val version: Int = 0,
        @SerializedName("version_min")
        val versionMin: Int = 0,
        @SerializedName("version_max")
        val versionMax: Int = -1,
        @SerializedName("url")
        val url: String = "",
        @SerializedName("type")
        val type: Int = 0,
        @SerializedName("text")
        val text: String = "",
        @SerializedName("url_is_app")
        val urlIsApp: Int = 1,
        @SerializedName("package")
        val packageName: String = ""
)
