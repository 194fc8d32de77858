package app.bookshelf

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import reader.ReaderArguments
import timber.log.Timber
import kotlin.coroutines.Continuation

/**
 * Opens the publication of [bookId] and, once it is open, asks the screen to show the reader.
 */
class OpenBookAction(
    private val viewModel: BookshelfViewModel,
    private val bookId: String,
    private val activity: Activity,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.app.readerRepository.openBook(bookId, activity)
        if (result.isSuccess) {
            viewModel.events.send(OpenReaderEvent(ReaderArguments(bookId)))
        } else {
            Timber.e(result.exceptionOrNull(), "Could not open book $bookId")
            viewModel.events.send(ImportFailedEvent)
        }
    }
}
