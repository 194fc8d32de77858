// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.Contributor (no Readium artifact is served).
package org.readium.r2.shared.publication

/** A person or organisation that contributed to the publication, such as an author. */
data class Contributor(val name: String)
