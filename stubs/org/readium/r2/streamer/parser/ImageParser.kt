// Part of the stand-in for Readium kotlin-toolkit 2.x's streamer (no Readium artifact is served):
// reads a comic book (CBZ) or DIVINA package as a ZIP of images, one position an image.
package org.readium.r2.streamer.parser

import java.io.File
import java.util.zip.ZipFile
import org.readium.r2.shared.fetcher.ZipFetcher
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.pagePositions
import org.readium.r2.shared.util.mediatype.MediaType

internal object ImageParser {

    /**
     * Parses [file]: the reading order is its images in name order, the first one the cover; the
     * title is the folder holding all of them, else the file name. Throws when it holds no image.
     */
    fun parse(file: File): Publication {
        val images = ZipFile(file).use { zip ->
            zip.entries().toList().map { it.name }
                .filter { MediaType.ofExtension(it.substringAfterLast('.', ""))?.isBitmap == true }
                .sorted()
        }
        if (images.isEmpty()) throw Exception("No image in ${file.name}")
        val readingOrder = images.mapIndexed { index, name ->
            Link(
                href = "/$name",
                type = MediaType.ofExtension(name.substringAfterLast('.'))!!.toString(),
                rels = if (index == 0) setOf("cover") else emptySet()
            )
        }
        val folder = images.map { it.substringBeforeLast('/', "") }.distinct().singleOrNull()
        val manifest = Manifest(
            metadata = Metadata(
                localizedTitle = LocalizedString(folder?.takeIf { it.isNotEmpty() }?.substringAfterLast('/') ?: file.nameWithoutExtension),
                conformsTo = setOf(Publication.Profile.DIVINA)
            ),
            readingOrder = readingOrder
        )
        return Publication(manifest, ZipFetcher(file)).apply { positionsCache = pagePositions(readingOrder) }
    }
}
