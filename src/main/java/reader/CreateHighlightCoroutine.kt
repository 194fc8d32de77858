/*
 * Restyles an existing highlight when an id is given; otherwise it highlights the navigator's
 * current selection, if there is one, and then clears it.
 */
package reader

import `in`.ralmerio.ebookreader.model.Highlight
import org.readium.r2.navigator.SelectableNavigator

suspend fun ReaderFragment.createHighlight(
    highlightId: Long?,
    style: Highlight.Style,
    tint: Int
) {
    if (highlightId != null) {
        viewModel.applyHighlightStyle(highlightId, style, tint)
    } else (navigator as? SelectableNavigator)?.let { navigator ->
        navigator.currentSelection()?.let { selection ->
            viewModel.addHighlight(
                locator = selection.locator,
                style = style,
                tint = tint,
                annotation = ""
            )
        }
        // Cleared even when there was no selection.
        navigator.clearSelection()
    }
    // Dismissed on every path, including when the navigator cannot select.
    popupWindow?.dismiss()
}
