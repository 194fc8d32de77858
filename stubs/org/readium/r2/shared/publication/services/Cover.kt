// Stands in for Readium kotlin-toolkit 2.x org.readium.r2.shared.publication.services cover() (no Readium artifact is served).
package org.readium.r2.shared.publication.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Publication

/** The cover image of the publication (the resource with rel "cover"), or null when it has none. */
suspend fun Publication.cover(): Bitmap? = withContext(Dispatchers.IO) {
    val link = (resources + readingOrder).firstOrNull { "cover" in it.rels && it.mediaType.isBitmap }
        ?: return@withContext null
    val bytes = get(link.href) ?: return@withContext null
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
