package app.bookshelf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Runs when the reader returns: reads the book [bookId] again so the lists show its new
 * progression, and rebuilds the feed.
 */
class OpenBookByIdAction(
    private val viewModel: BookshelfViewModel,
    private val bookId: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) { viewModel.bookRepository.getBook(bookId, false) } ?: return
        viewModel.buildFeed()
    }
}
