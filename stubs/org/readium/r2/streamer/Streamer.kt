// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.streamer.Streamer (no Readium artifact is served).
package org.readium.r2.streamer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.parser.EpubParser
import org.readium.r2.streamer.parser.ImageParser
import org.readium.r2.streamer.parser.PdfParser

/** Opens publication files: EPUB packages, PDF files and comic books (ZIPs of images). */
class Streamer(context: Context) {
    /**
     * The shape of Kotlin's default-arguments constructor with the optional parameters (custom
     * parsers, content protections, archive / PDF factories, HTTP client, publication hook), for
     * Java callers: they are accepted for the call shape and not used.
     */
    constructor(
        context: Context,
        parsers: List<Any>?,
        ignoreDefaultParsers: Boolean,
        contentProtections: List<Any>?,
        archiveFactory: Any?,
        pdfFactory: Any?,
        httpClient: Any?,
        onCreatePublication: Any?,
        defaults: Int,
        marker: Any?
    ) : this(context)

    /**
     * Opens [asset] as a publication. Fails for anything but a readable EPUB, PDF or comic book.
     * [allowUserInteraction] and [sender] would let a content protection ask for credentials;
     * no protection is unlocked here (a protected EPUB opens restricted).
     */
    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean,
        sender: Any? = null
    ): Try<Publication, Exception> = withContext(Dispatchers.IO) {
        try {
            when (val mediaType = asset.mediaType()) {
                MediaType.EPUB -> Try.success(EpubParser.parse(asset.file))
                MediaType.PDF -> Try.success(PdfParser.parse(asset.file))
                MediaType.CBZ -> Try.success(ImageParser.parse(asset.file))
                else -> Try.failure(Exception("Unsupported publication format: $mediaType (${asset.name})"))
            }
        } catch (e: Exception) {
            Try.failure(e)
        }
    }
}
