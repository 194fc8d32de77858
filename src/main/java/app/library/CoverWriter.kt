/*
 * Saves a publication's cover as a 120x200 PNG at appDirectory + "covers/" + bookId + ".png".
 * appDirectory is joined by plain concatenation, so it is expected to end with a separator.
 */
package app.library

import android.graphics.Bitmap
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.cover
import java.io.File
import java.io.FileOutputStream

class CoverWriter(private val appDirectory: String, private val bookId: String, private val publication: Publication) {

    suspend fun write() {
        val path = File(appDirectory + "covers/")
        if (!path.exists()) {
            path.mkdirs()
        }
        val outputFile = File(appDirectory + "covers/" + bookId + ".png")
        // Nothing is written when the resolved path leaves covers/: for example, bookId "../x"
        // canonicalizes to appDirectory + "x.png" and the method returns.
        if (!outputFile.canonicalPath.startsWith(path.canonicalPath + File.separator)) {
            return
        }
        // An identifier with "/" in it (a URL) names sub-folders of covers/.
        outputFile.parentFile?.mkdirs()
        val bitmap = publication.cover()
        var scaledBitmap: Bitmap? = null
        if (bitmap != null) {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, 120, 200, true)
        }
        val outputStream = FileOutputStream(outputFile)
        // PNG is lossless, so Android ignores the quality value 80.
        scaledBitmap?.compress(Bitmap.CompressFormat.PNG, 80, outputStream)
        outputStream.flush()
        outputStream.close()
    }
}
