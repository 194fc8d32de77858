package download

import logging.AppLogFlag
import java.net.URL
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class UrlDownloadAction(
    val fileUrl: String,
    val downloader: Downloader,
    val targetPrefix: String
) {
    suspend fun run(flow: FlowCollector<DownloadEvent>) {
        val url = URL(fileUrl)
        try {
            // The length comes from the connection that streams the file; -1 when the server sends
            // no length, which turns progress off.
            val connection = url.openConnection()
            val contentSize = connection.contentLengthLong
            connection.getInputStream().use { inputStream ->
                downloader.saveStream(contentSize, inputStream, targetPrefix, flow)
            }
        } catch (e: Exception) {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.Forest.treeCount > 0) {
                    logger.e(e, "Error while downloading the file $url")
                }
            }
            // saveStream reports its own copy failures; this covers opening the connection or
            // stream.
            flow.emit(DownloadFailed())
        }
    }

}
