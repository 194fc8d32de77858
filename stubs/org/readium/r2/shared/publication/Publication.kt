// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.Publication (no Readium artifact is served).
package org.readium.r2.shared.publication

import org.readium.r2.shared.fetcher.Fetcher

/**
 * An opened publication: its [manifest] and the [fetcher] giving its resources.
 * [protectionError] is set when the resources cannot be read (DRM).
 */
class Publication(
    val manifest: Manifest,
    val fetcher: Fetcher? = null,
    internal val protection: Throwable? = null
) {
    /** A kind of publication a publication can conform to. */
    data class Profile(val uri: String) {
        companion object {
            @JvmField val EPUB = Profile("https://readium.org/webpub-manifest/profiles/epub")
            @JvmField val PDF = Profile("https://readium.org/webpub-manifest/profiles/pdf")
            @JvmField val DIVINA = Profile("https://readium.org/webpub-manifest/profiles/divina")
        }
    }

    val metadata: Metadata get() = manifest.metadata

    val readingOrder: List<Link> get() = manifest.readingOrder

    val resources: List<Link> get() = manifest.resources

    val tableOfContents: List<Link> get() = manifest.tableOfContents

    /** Whether the publication declares [profile] (each parser declares its own). */
    fun conformsTo(profile: Profile): Boolean = profile in metadata.conformsTo

    /** The link of the resource at [href] (fragment ignored), in the reading order or the resources. */
    fun linkWithHref(href: String): Link? {
        val path = href.substringBefore('#')
        fun find(links: List<Link>): Link? {
            for (link in links) {
                if (link.href.substringBefore('#') == path) return link
                find(link.children)?.let { return it }
            }
            return null
        }
        return find(readingOrder) ?: find(resources)
    }

    /** The locator of [link] (e.g. a table of contents entry); null when it is not a resource of the publication. */
    fun locatorFromLink(link: Link): Locator? {
        val resource = linkWithHref(link.href) ?: return null
        val fragment = link.href.substringAfter('#', "")
        return Locator(
            href = resource.href,
            type = resource.type ?: link.type ?: "",
            title = link.title ?: resource.title,
            locations = Locator.Locations(
                fragments = if (fragment.isEmpty()) emptyList() else listOf(fragment),
                progression = if (fragment.isEmpty()) 0.0 else null
            )
        )
    }

    /** The bytes of the resource at [href], or null. */
    fun get(href: String): ByteArray? = fetcher?.get(href)

    /** Positions computed once by the positions service. */
    internal var positionsCache: List<Locator>? = null
}
