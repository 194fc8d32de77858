/*
 * Passes the selected text of the reader's navigator, together with the host activity, to the
 * onHighlight callback, and clears the selection before that.
 */
package reader

import androidx.fragment.app.FragmentActivity
import org.readium.r2.navigator.SelectableNavigator

class HighlightSelectionHandler(
    val fragment: ReaderFragment,
    private val onHighlight: (String, FragmentActivity) -> Unit
) {

    suspend fun handle() {
        val selectionTextBody = (fragment.navigator as? SelectableNavigator)
            ?.currentSelection()
            ?.locator
            ?.text
            ?.highlight

        (fragment.navigator as? SelectableNavigator)?.clearSelection()

        // With no activity it stops here, and the selection is already cleared.
        val activity = fragment.activity ?: return

        selectionTextBody?.let { highlight ->
            onHighlight(highlight, activity)
        }
    }
}
