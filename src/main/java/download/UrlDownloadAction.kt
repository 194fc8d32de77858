package download

import ig.AppLogFlag
import java.net.URL
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class UrlDownloadAction(
    val fileUrl: String,
    val downloader: Downloader,
    val targetPrefix: String
) {
    suspend fun run(flow: FlowCollector<AppOpenManager>) {
        val url = URL(fileUrl)
        try {
            // A separate connection from the stream below; -1 when the server sends no length,
            // which turns progress off.
            val contentSize = url.openConnection().contentLengthLong
            url.openStream().use { inputStream ->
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
