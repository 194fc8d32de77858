// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.LocalizedString (no Readium artifact is served).
package org.readium.r2.shared.publication

/** A text of the publication metadata, such as its title. */
data class LocalizedString(val string: String) {
    override fun toString(): String = string
}
