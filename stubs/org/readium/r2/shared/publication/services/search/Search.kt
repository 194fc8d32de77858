// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.services.search search() (no Readium artifact is served).
package org.readium.r2.shared.publication.services.search

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.ResourceText
import org.readium.r2.shared.util.Try

/** Characters of context kept before and after each hit. */
private const val CONTEXT_LENGTH = 50

/**
 * Searches [query] (case-insensitive) in the text of the reading order. Each page of the
 * iterator holds the hits of the next resource that has any.
 */
suspend fun Publication.search(query: String): Try<SearchIterator, SearchException> {
    if (query.isBlank()) return Try.failure(SearchException.BadQuery())
    return Try.success(TextSearchIterator(this, query))
}

private class TextSearchIterator(
    private val publication: Publication,
    private val query: String
) : SearchIterator {
    private var index = 0

    @Volatile
    private var closed = false

    override suspend fun next(): Try<LocatorCollection?, SearchException> = withContext(Dispatchers.IO) {
        try {
            while (!closed && index < publication.readingOrder.size) {
                val link = publication.readingOrder[index++]
                val locators = find(link)
                if (locators.isNotEmpty()) return@withContext Try.success(LocatorCollection(locators))
            }
            Try.success(null)
        } catch (e: Exception) {
            Try.failure(SearchException.ResourceError(e))
        }
    }

    override fun close() {
        closed = true
    }

    private fun find(link: Link): List<Locator> {
        val text = ResourceText.of(publication, link)
        val title = titleOf(link)
        val locators = ArrayList<Locator>()
        // Matching is a plain case-insensitive String.indexOf that cannot be changed; Readium's
        // search also takes SearchService.Options, such as case and diacritic sensitivity.
        var start = text.indexOf(query, ignoreCase = true)
        while (start >= 0) {
            val end = start + query.length
            locators.add(
                Locator(
                    href = link.href,
                    type = link.type ?: "",
                    title = title,
                    locations = Locator.Locations(
                        progression = if (text.isEmpty()) 0.0 else start / text.length.toDouble()
                    ),
                    text = Locator.Text(
                        before = text.substring(maxOf(0, start - CONTEXT_LENGTH), start),
                        highlight = text.substring(start, end),
                        after = text.substring(end, minOf(text.length, end + CONTEXT_LENGTH))
                    )
                )
            )
            start = text.indexOf(query, end, ignoreCase = true)
        }
        return locators
    }

    /** The table of contents title of the resource, else its own title. */
    private fun titleOf(link: Link): String? {
        fun find(links: List<Link>): String? {
            for (entry in links) {
                if (entry.href.substringBefore('#') == link.href) return entry.title
                find(entry.children)?.let { return it }
            }
            return null
        }
        return find(publication.tableOfContents) ?: link.title
    }
}
