// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.Metadata (no Readium artifact is served).
package org.readium.r2.shared.publication

/** Metadata of a publication. */
data class Metadata(
    val identifier: String? = null,
    val localizedTitle: LocalizedString,
    val authors: List<Contributor> = emptyList(),
    val conformsTo: Set<Publication.Profile> = emptySet()
) {
    val title: String get() = localizedTitle.string
}
