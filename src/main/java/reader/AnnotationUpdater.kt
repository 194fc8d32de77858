/*
 * Stores a highlight's new note through the repository, then logs an analytics event.
 */
package reader

class AnnotationUpdater(private val viewModel: ReaderViewModel, private val highlightId: Long, private val note: String) {
    suspend fun run() {
        viewModel.repository.updateHighlightAnnotation(note, highlightId)
        viewModel.analytics.logEvent("Update Highlight Annotation")
    }
}
