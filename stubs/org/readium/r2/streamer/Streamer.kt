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

/**
 * Opens publication files: EPUB packages, PDF files and comic books (ZIPs of images). The optional parameters
 * (custom parsers, content protections, archive / PDF factories, HTTP client, publication hook)
 * are accepted for the call shape and not used.
 */
class Streamer(
    private val context: Context,
    private val parsers: List<Any> = emptyList(),
    private val ignoreDefaultParsers: Boolean = false,
    private val contentProtections: List<Any> = emptyList(),
    private val archiveFactory: Any? = null,
    private val pdfFactory: Any? = null,
    private val httpClient: Any? = null,
    private val onCreatePublication: Any? = null
) {
    /**
     * The shape of Kotlin's default-arguments constructor, for Java callers: bit i of [defaults]
     * set means parameter i takes its default value.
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
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(
        context,
        if (defaults and (1 shl 1) != 0 || parsers == null) emptyList() else parsers,
        if (defaults and (1 shl 2) != 0) false else ignoreDefaultParsers,
        if (defaults and (1 shl 3) != 0 || contentProtections == null) emptyList() else contentProtections,
        if (defaults and (1 shl 4) != 0) null else archiveFactory,
        if (defaults and (1 shl 5) != 0) null else pdfFactory,
        if (defaults and (1 shl 6) != 0) null else httpClient,
        if (defaults and (1 shl 7) != 0) null else onCreatePublication
    )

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
