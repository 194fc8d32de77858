// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.navigator.Decoration (no Readium artifact is served).
package org.readium.r2.navigator

import android.os.Bundle
import org.readium.r2.shared.publication.Locator

/** A mark drawn over the text of [locator] with [style]; [extras] carry the caller's data (e.g. an id). */
data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
    val extras: Bundle = Bundle()
) {

    /** How a decoration is drawn. */
    interface Style {

        /** A background of colour [tint]. */
        data class Highlight(val tint: Int, val isActive: Boolean = false) : Style

        /** An underline of colour [tint]. */
        data class Underline(val tint: Int, val isActive: Boolean = false) : Style
    }
}
