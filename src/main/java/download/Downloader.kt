/*
 * Copies bytes from a content URI, a URL or a given stream into a new file named by the target
 * prefix plus a random UUID. downloadFromUri and downloadFromUrl open a stream and pass it to
 * saveStream without a flow, so they only return the file or null. Callers that pass a flow get
 * progress events, then DownloadedFile or DownloadFailed. Errors are caught, logged through Timber
 * when logging is enabled and a tree is planted, and turned into a null result.
 */
package download

import android.content.Context
import android.net.Uri
import logging.AppLogFlag
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class Downloader(val context: Context) {

    /**
     * Copies [stream] into a new file named [targetPrefix] plus a random UUID.
     * Progress is only reported when [contentSize] is known and a [flow] is given.
     */
    suspend fun saveStream(
        contentSize: Long?,
        stream: InputStream,
        targetPrefix: String,
        flow: FlowCollector<DownloadEvent>?
    ): File? {
        // The random UUID keeps repeated downloads with the same prefix from overwriting each
        // other.
        val file = File("$targetPrefix${UUID.randomUUID()}")
        try {
            BufferedInputStream(stream).use { srcStream ->
                FileOutputStream(file).use { out ->
                    val buffer = ByteArray(2048)
                    var bytesRead: Int
                    var totalBytesRead = 0L
                    // Reads at most 2048 bytes per pass; read returns -1 at end of stream, which
                    // ends the loop.
                    while (srcStream.read(buffer, 0, 2048).also { bytesRead = it } != -1) {
                        totalBytesRead += bytesRead
                        out.write(buffer, 0, bytesRead)
                        // -1 means the total size is unknown
                        if (contentSize != null && contentSize != -1L && flow != null) {
                            // Percent comes from the running total, so 512 of 2048 bytes gives 25.
                            // Multiplying before dividing stops integer division from rounding
                            // every step to zero.
                            val progress: Long = (100 * totalBytesRead) / contentSize
                            flow.emit(DownloadProgress(progress))
                        }
                    }
                }
            }
            // Reached only after both streams are closed, so listeners receive a fully written
            // file.
            flow?.emit(DownloadedFile(file))
            return file
        } catch (e: Exception) {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.Forest.treeCount > 0) {
                    logger.e(e, "Error while downloading the file from input stream")
                }
            }
        }
        // Reached only when the copy threw, since the success path returns inside the try block.
        flow?.emit(DownloadFailed())
        return null
    }

    suspend fun downloadFromUri(uri: Uri, targetPrefix: String): File? {
        try {
            val stream = context.contentResolver.openInputStream(uri)
            return stream?.let { saveStream(null, it, targetPrefix, null) }
        } catch (e: Exception) {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.Forest.treeCount > 0) {
                    logger.e(e, "Error while downloading content from the content uri")
                }
            }
        }
        return null
    }

    suspend fun downloadFromUrl(fileUrl: String, targetPrefix: String): File? {
        val url = URL(fileUrl)
        try {
            url.openStream().use { srcStream ->
                return saveStream(null, srcStream, targetPrefix, null)
            }
        } catch (e: Exception) {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.Forest.treeCount > 0) {
                    logger.e(e, "Error while downloading the file $url")
                }
            }
        }
        return null
    }
}
