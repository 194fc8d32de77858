package reader

class ProgressSaver(private val viewModel: ReaderViewModel, private val position: Long) {
    suspend fun run() {
        // Saves the position under the book title, not a book id.
        viewModel.repository.historyDao.saveLastPosition(
            viewModel.title,
            position
        )
    }
}
