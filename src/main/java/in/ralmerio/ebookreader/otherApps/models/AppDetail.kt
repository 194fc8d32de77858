/*
 * Data model for another app, parsed from JSON by Gson through short keys, with a derived link to
 * open when it is chosen.
 */
package `in`.ralmerio.ebookreader.otherApps.models

import com.google.gson.annotations.SerializedName

public data class AppDetail (
    @SerializedName("n") public val title: String?,
    @SerializedName("i") public val imageUrl: String?,
    @SerializedName("id") public val bundleId: String?,
    @SerializedName("url") public val actionUrl: String?,
    @SerializedName("cct") public val isUseCCT: Boolean,
) {
    public val launchUrl: String
        get() {
            // A null or empty actionUrl falls back to the Play Store page for bundleId, which may
            // render as "id=null".
            if (!actionUrl.isNullOrEmpty()) return actionUrl
            return "https://play.google.com/store/apps/details?id=$bundleId"
        }
}
