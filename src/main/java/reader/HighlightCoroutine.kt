package reader

import `in`.ralmerio.ebookreader.model.Highlight
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.readium.r2.navigator.SelectableNavigator

/** Shows the colour popup for a new highlight of [style] made from the current selection. */
class HighlightCoroutine(
    private val fragment: ReaderFragment,
    private val style: Highlight.Style,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val selection = (fragment.navigator as? SelectableNavigator)?.currentSelection() ?: return
        HighlightActions.showPopup(fragment, null, selection.rect, style)
    }
}
