package app.bookshelf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Runs when the reader returns: reads the book [bookId] again and drops its opened reader data, so
 * the next open starts at the progression saved since.
 */
class OpenBookByIdAction(
    private val viewModel: BookshelfViewModel,
    private val bookId: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { viewModel.bookRepository.getBook(bookId, false) } ?: return
        viewModel.app.readerRepository.openedPublications.remove(bookId)
    }
}
