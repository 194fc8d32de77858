/*
 * Removes a book's database record, then its book file and its PNG cover from the app directory,
 * and finally signals the deletion through onBookDeleted with the file store.
 */
package app.bookshelf

import app.events.onBookDeleted

import `in`.ralmerio.ebookreader.model.Book

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class DeleteBookFilesJob(
    private val book: Book,
    private val viewModel: BookshelfViewModel,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        viewModel.bookRepository.deleteBook(book.identifier)
        // Any exception here is ignored, so the cover removal and the notification still run.
        try {
            File(book.filePath).delete()
        } catch (_: Exception) {
        }
        try {
            File("${viewModel.app.appDirectory}covers/${book.identifier}.png").delete()
        } catch (_: Exception) {
        }
        onBookDeleted(viewModel.fileStore)
    }
}
