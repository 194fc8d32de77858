// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.Manifest (no Readium artifact is served).
package org.readium.r2.shared.publication

/** The structure of a publication: its metadata, reading order, other resources and table of contents. */
data class Manifest(
    val metadata: Metadata,
    val readingOrder: List<Link> = emptyList(),
    val resources: List<Link> = emptyList(),
    val tableOfContents: List<Link> = emptyList()
)
