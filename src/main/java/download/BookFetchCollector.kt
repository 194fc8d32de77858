/*
 * Turns download events into events for the caller. A downloaded file is imported through the
 * library repository under the given source and announced as a loaded book. Failures are forwarded
 * to the wrapped flow as DownloadFinished, and progress as DownloadProgressChanged.
 */
package download

import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookSource
import kotlinx.coroutines.flow.FlowCollector
import app.library.FileToImport

class BookFetchCollector(
    val repository: BookshelfSource,
    val source: BookSource,
    val flow: FlowCollector<DownloadEvent>
) : FlowCollector<DownloadEvent> {

    override suspend fun emit(value: DownloadEvent) {
        handleEvent(value)
    }

    suspend fun handleEvent(event: DownloadEvent) {
        when (event) {
            is DownloadedFile -> {
                // Wraps the single downloaded file in a one-item list so it goes through the same
                // import call as a batch.
                val toImport = listOf(FileToImport(event.file, ""))
                val books = repository.libraryRepository.processBooks(toImport, source)

                val book = books.firstOrNull()
                // An import that yields no book still ends the download, so the caller gets the
                // same end signal as a failed download.
                if (book == null) {
                    flow.emit(DownloadFinished())
                } else {
                    flow.emit(BookLoaded(book))
                }
            }
            is DownloadFailed -> {
                flow.emit(DownloadFinished())
            }
            is DownloadProgress -> {
                flow.emit(DownloadProgressChanged(event.progress))
            }
        }
    }
}
