/*
 * Carries the extra data of an advertising push notification: an app flag, a link, a button label
 * and a rule string, on top of the title and text inherited from NotificationResponse. Gson fills
 * it, it can be passed between Android components as a Parcelable, it renders itself as a
 * JSON-like string, and it parses its rule string into AppRuleItem entries.
 */
package code.network.api

import android.os.Parcel
import android.os.Parcelable
import code.utils.tools.Tools
import com.google.gson.annotations.SerializedName

class AdsNotificationResponse() : NotificationResponse(), Parcelable {

    private var logTag = ""

    /**
     * Reads fields in the same order writeToParcel writes them: isApp, url, button, rule.
     * Reordering either side scrambles the values.
     */
    constructor(parcel: Parcel) : this() {
        isApp = parcel.readInt()
        url = parcel.readString()
        button = parcel.readString()
        rule = parcel.readString()
    }

    @SerializedName("is_app")
    private var isApp = 0

    @SerializedName("url")
    var url: String? = null
        private set

    @SerializedName("button")
    var button: String? = null
        private set

    @SerializedName("rule")
    var rule: String? = null
        private set

    override fun toString(): String {
        return toJson(false)
    }

    override fun toJson(withNextLine: Boolean): String {
        val nl = when {
            withNextLine -> "\n"
            else -> ""
        }
        var string = "{$nl"
        try {
            string += "\"isApp\": \"$isApp\""
            string += ",$nl\"url\": \"$url\""
            string += ",$nl\"button\": \"$button\""
            string += ",$nl\"rule\": \"${this.rule}\""
            string += ",$nl\"title\": \"${title}\""
            string += ",$nl\"message\": \"${text}\""
            string += "$nl}"
        } catch (ignored: Exception) {
        }

        return string
    }

    fun isApp(): Boolean {
        return isApp == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isApp)
        dest.writeString(url)
        dest.writeString(button)
        dest.writeString(rule)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getAppRules(): ArrayList<AppRuleItem> {
        val result = ArrayList<AppRuleItem>()
        try {
            // Non-app notifications and empty rules give an empty list; a null rule throws here,
            // is logged, and also yields an empty list.
            if (!isApp() || rule!!.isEmpty()) return result

            // Entries are separated by | and each splits on a colon into a value and a type.
            // "a:1|b:|c:2" yields items for a and c, because "b:" loses its empty trailing part
            // and is left with fewer than two pieces.
            val rulesArray = rule!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            rulesArray.indices.forEach {
                val rule = rulesArray[it].split(":".toRegex()).dropLastWhile { valueRule -> valueRule.isEmpty() }.toTypedArray()
                if (rule.size > 1 && rule[0].isNotEmpty() && rule[1].isNotEmpty()) {
                    val value = rule[0]
                    val type = Tools.convertStringToInt(rule[1], AppRuleItem.TYPE_UNKNOWN)
                    result.add(AppRuleItem(value, type))
                }
            }
        } catch (e: Throwable) {
            Tools.logCrash(logTag, "ERROR!!! getListRules()", e)
        }

        return result
    }

    companion object CREATOR : Parcelable.Creator<AdsNotificationResponse> {
        override fun createFromParcel(parcel: Parcel): AdsNotificationResponse {
            return AdsNotificationResponse(parcel)
        }

        override fun newArray(size: Int): Array<AdsNotificationResponse?> {
            return arrayOfNulls(size)
        }
    }

}
