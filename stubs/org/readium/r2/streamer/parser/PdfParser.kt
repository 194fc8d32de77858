// Part of the stand-in for Readium kotlin-toolkit 2.x's streamer (no Readium artifact is served):
// reads a PDF file through PDFBox (title, author, page count), one position a page.
package org.readium.r2.streamer.parser

import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSString
import org.readium.r2.shared.fetcher.FileFetcher
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.LocalizedString
import org.readium.r2.shared.publication.Manifest
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.pagePositions
import org.readium.r2.shared.util.mediatype.MediaType

internal object PdfParser {

    /** Parses [file] as a PDF (the document's own ID as identifier); throws when PDFBox cannot read it. */
    fun parse(file: File): Publication = Loader.loadPDF(file).use { document ->
        val info = document.documentInformation
        val title = info.title?.trim()?.takeIf { it.isNotEmpty() }
        val link = Link(href = "/${file.name}", type = MediaType.PDF.toString(), title = title)
        val manifest = Manifest(
            metadata = Metadata(
                identifier = (document.document.documentID?.getObject(0) as? COSString)?.toHexString(),
                localizedTitle = LocalizedString(title ?: file.nameWithoutExtension),
                authors = listOfNotNull(info.author?.trim()?.takeIf { it.isNotEmpty() }?.let(::Contributor)),
                conformsTo = setOf(Publication.Profile.PDF)
            ),
            readingOrder = listOf(link)
        )
        Publication(manifest, FileFetcher(link.href, file)).apply {
            positionsCache = pagePositions(List(document.numberOfPages) { link })
        }
    }
}
