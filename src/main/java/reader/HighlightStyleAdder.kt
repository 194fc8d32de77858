/*
 * Changes one highlight's style and color through the repository, then logs an analytics event.
 */
package reader

import `in`.ralmerio.ebookreader.model.Highlight

class HighlightStyleAdder(
    private val viewModel: ReaderViewModel, private val highlightId: Long, private val style: Highlight.Style, private val color: Int
) {
    suspend fun run() {
        viewModel.repository.updateHighlightStyle(highlightId, style, color)
        viewModel.analytics.logEvent("Add Highlight Style")
    }
}
