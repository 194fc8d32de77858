// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.Injectable (no Readium artifact is served).
package org.readium.r2.shared

/** Kinds of resources injected in the publication pages; [rawValue] is their folder name. */
enum class Injectable(val rawValue: String) {
    Style("styles")
}
