// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.Locator (no Readium artifact is served).
package org.readium.r2.shared.publication

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/** A location in a publication: a resource [href] plus where in it ([locations]) and the text around it ([text]). */
data class Locator(
    val href: String,
    val type: String,
    val title: String? = null,
    val locations: Locations = Locations(),
    val text: Text = Text()
) : Parcelable {

    data class Locations(
        val fragments: List<String> = emptyList(),
        val progression: Double? = null,
        val position: Int? = null,
        val totalProgression: Double? = null
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            if (fragments.isNotEmpty()) put("fragments", JSONArray(fragments))
            progression?.let { put("progression", it) }
            position?.let { put("position", it) }
            totalProgression?.let { put("totalProgression", it) }
        }

        companion object {
            @JvmStatic
            fun fromJSON(json: JSONObject?): Locations {
                json ?: return Locations()
                val fragments = json.optJSONArray("fragments")
                    ?.let { array -> (0 until array.length()).mapNotNull { array.optString(it).takeIf(String::isNotEmpty) } }
                    ?: json.optString("fragment").takeIf { it.isNotEmpty() }?.let { listOf(it) }
                    ?: emptyList()
                // Keys other than these four are dropped here; Readium keeps them in
                // otherLocations.
                return Locations(
                    fragments = fragments,
                    progression = json.optDouble("progression").takeUnless { it.isNaN() }?.takeIf { it in 0.0..1.0 },
                    position = json.optInt("position", 0).takeIf { it > 0 },
                    totalProgression = json.optDouble("totalProgression").takeUnless { it.isNaN() }?.takeIf { it in 0.0..1.0 }
                )
            }
        }
    }

    data class Text(
        val before: String? = null,
        val highlight: String? = null,
        val after: String? = null
    ) {
        fun toJSON(): JSONObject = JSONObject().apply {
            before?.let { put("before", it) }
            highlight?.let { put("highlight", it) }
            after?.let { put("after", it) }
        }

        companion object {
            @JvmStatic
            fun fromJSON(json: JSONObject?): Text = Text(
                before = json?.optNullableString("before"),
                highlight = json?.optNullableString("highlight"),
                after = json?.optNullableString("after")
            )
        }
    }

    fun toJSON(): JSONObject = JSONObject().apply {
        put("href", href)
        put("type", type)
        title?.let { put("title", it) }
        val locationsJson = locations.toJSON()
        if (locationsJson.length() > 0) put("locations", locationsJson)
        val textJson = text.toJSON()
        if (textJson.length() > 0) put("text", textJson)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(toJSON().toString())
    }

    companion object {
        /** Parses a locator saved with [toJSON]; null when [json] has no href. */
        @JvmStatic
        fun fromJSON(json: JSONObject?): Locator? {
            val href = json?.optNullableString("href") ?: return null
            // A missing type gives an empty string here, where Readium's fromJSON returns null.
            return Locator(
                href = href,
                type = json.optNullableString("type") ?: "",
                title = json.optNullableString("title"),
                locations = Locations.fromJSON(json.optJSONObject("locations")),
                text = Text.fromJSON(json.optJSONObject("text"))
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Locator> = object : Parcelable.Creator<Locator> {
            override fun createFromParcel(source: Parcel): Locator =
                fromJSON(JSONObject(source.readString() ?: "{}")) ?: Locator("", "")

            override fun newArray(size: Int): Array<Locator?> = arrayOfNulls(size)
        }
    }
}

private fun JSONObject.optNullableString(name: String): String? =
    if (has(name) && !isNull(name)) optString(name) else null
