// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.asset.FileAsset (no Readium artifact is served).
package org.readium.r2.shared.publication.asset

import java.io.File
import org.readium.r2.shared.extensions.mediaType
import org.readium.r2.shared.util.mediatype.MediaType

/** A publication file on disk, with its media type when already known. */
class FileAsset(val file: File, private val knownMediaType: MediaType? = null) {

    val name: String get() = file.name

    private var sniffed: MediaType? = null

    /** The known media type, else the one sniffed from the file. */
    suspend fun mediaType(): MediaType =
        knownMediaType ?: sniffed ?: file.mediaType().also { sniffed = it }
}
