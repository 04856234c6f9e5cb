package code.network.api

import com.google.gson.annotations.SerializedName

/**
 * The data of GET app-configuration. A part the server leaves out stays null, and
 * Preferences.saveAppParams then keeps the value saved before.
 */
class AppParams(
        @SerializedName("interstitial_ads")
        val interstitialAds: Int? = null,
        @SerializedName("retention_notification")
        val retentionNotification: RetentionNotification? = null,
        @SerializedName("update")
        val update: Update? = null,
        @SerializedName("ads_data")
        val adsData: AdsData? = null
)
