// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.LocatorCollection (no Readium artifact is served).
package org.readium.r2.shared.publication

/** A page of locators, e.g. search results. */
data class LocatorCollection(val locators: List<Locator> = emptyList())
