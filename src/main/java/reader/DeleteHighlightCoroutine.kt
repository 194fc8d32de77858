package reader

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Deletes the highlight [id] (launched from the highlight popup's delete button). */
class DeleteHighlightCoroutine(
    private val viewModel: ReaderViewModel,
    private val id: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.repository.deleteHighlight(id)
        viewModel.analytics.logEvent("Delete Highlight")
    }
}
