package app.bookshelf

import android.net.Uri

import app.ads2.AppConfig
import app.flags.AppLogFlag
import app.library.FileToImport
import app.logging.LogConfig
import download.Downloader

import `in`.ralmerio.ebookreader.model.BookSource

class ImportDownloadedFileJob(
    private val repository: BookshelfViewModel,
    private val downloader: Downloader,
    private val uri: Uri,
    private val loadingState: AppConfig
) {
    suspend fun run() {
        // Loading is published before the download, so observers can show progress while it runs.
        repository.feedState.j(BookLoadState(true, null))
        val downloaded = downloader.downloadFromUri(uri, repository.appDirectory)
        if (downloaded != null) {
            if (AppLogFlag.LOG_ACTIVE && LogConfig.outputs.isNotEmpty()) {
                LogConfig.logger.log("File download completed")
            }
            // processBooks may return no book, in which case firstOrNull reports null.
            val book = repository.bookImporter.processBooks(
                listOf(FileToImport(downloaded, "")),
                BookSource.USER_IMPORTED
            ).firstOrNull()
            repository.feedState.j(BookLoadState(false, book))
        } else {
            repository.feedState.j(BookLoadState(false, null))
        }
        // Reached after both success and failed download, so isLoading is cleared either way.
        loadingState.isLoading = false
    }
}
