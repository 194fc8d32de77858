// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.services positions() (no Readium artifact is served).
package org.readium.r2.shared.publication.services

import kotlin.math.ceil
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/** Characters of text per position. */
internal const val POSITION_LENGTH = 1024

/**
 * The positions of the publication: one per [POSITION_LENGTH] characters of each reading-order
 * resource's text, at least one per resource. Computed once per publication.
 */
suspend fun Publication.positions(): List<Locator> {
    positionsCache?.let { return it }
    val computed = withContext(Dispatchers.IO) {
        val perResource = readingOrder.map { link ->
            val length = ResourceText.of(this@positions, link).length
            link to max(1, ceil(length / POSITION_LENGTH.toDouble()).toInt())
        }
        val total = perResource.sumOf { it.second }
        var position = 0
        perResource.flatMap { (link, count) ->
            (0 until count).map { index ->
                position++
                Locator(
                    href = link.href,
                    type = link.type ?: "",
                    title = link.title,
                    locations = Locator.Locations(
                        progression = index / count.toDouble(),
                        position = position,
                        totalProgression = (position - 1) / total.toDouble()
                    )
                )
            }
        }
    }
    positionsCache = computed
    return computed
}

/**
 * One position a page of a paged publication; [pages] gives the resource of each page in order
 * (a PDF repeats its one link, a comic lists its images).
 */
internal fun pagePositions(pages: List<Link>): List<Locator> = pages.mapIndexed { index, link ->
    val first = pages.indexOfFirst { it.href == link.href }
    val count = pages.count { it.href == link.href }
    Locator(
        href = link.href,
        type = link.type ?: "",
        title = link.title,
        locations = Locator.Locations(
            progression = (index - first) / count.toDouble(),
            position = index + 1,
            totalProgression = index / pages.size.toDouble()
        )
    )
}
