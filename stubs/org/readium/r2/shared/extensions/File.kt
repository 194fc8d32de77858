// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.extensions (File.mediaType) (no Readium artifact is served).
package org.readium.r2.shared.extensions

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.util.mediatype.MediaType

/** Sniffs the media type of this file, [MediaType.BINARY] when it cannot be told. */
suspend fun File.mediaType(): MediaType = withContext(Dispatchers.IO) {
    MediaType.ofFile(this@mediaType) ?: MediaType.BINARY
}
