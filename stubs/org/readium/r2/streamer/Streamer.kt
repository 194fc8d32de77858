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

/**
 * Opens publication files. This stand-in reads EPUB packages only; the optional parameters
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
     * Opens [asset] as a publication. Fails for anything but a readable EPUB package.
     * [allowUserInteraction] and [sender] would let a content protection ask for credentials;
     * no protection is unlocked here (a protected EPUB opens restricted).
     */
    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean,
        sender: Any? = null
    ): Try<Publication, Exception> = withContext(Dispatchers.IO) {
        try {
            val mediaType = asset.mediaType()
            if (mediaType != MediaType.EPUB) {
                Try.failure(Exception("Unsupported publication format: $mediaType (${asset.name})"))
            } else {
                Try.success(EpubParser.parse(asset.file))
            }
        } catch (e: Exception) {
            Try.failure(e)
        }
    }
}
