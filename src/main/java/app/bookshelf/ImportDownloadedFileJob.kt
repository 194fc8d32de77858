/*
 * Downloads a file from a URI into the app directory and imports it as a user-imported book,
 * reporting progress through feedState. A loading state is posted first. One non-loading state
 * follows, carrying the imported book, or null when the download or import yields nothing. The ad
 * session's loading flag is cleared after either outcome.
 */
package app.bookshelf

import android.net.Uri

import app.ads.AdSessionFlags
import logging.AppLogFlag
import app.library.FileToImport
import timber.log.Timber
import download.Downloader

import `in`.ralmerio.ebookreader.model.BookSource
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class ImportDownloadedFileJob(
    private val viewModel: BookshelfViewModel,
    private val downloader: Downloader,
    private val uri: Uri,
    private val adSessionFlags: AdSessionFlags,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        viewModel.feedState.postValue(BookLoadState(true, null))
        val downloaded = downloader.downloadFromUri(uri, viewModel.appDirectory)
        if (downloaded != null) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.Forest.d("File download completed")
            }
            // An empty result list becomes a null book.
            val book = viewModel.bookImporter.processBooks(
                listOf(FileToImport(downloaded, "")),
                BookSource.USER_IMPORTED
            ).firstOrNull()
            viewModel.feedState.postValue(BookLoadState(false, book))
        } else {
            viewModel.feedState.postValue(BookLoadState(false, null))
        }
        adSessionFlags.isLoading = false
    }
}
