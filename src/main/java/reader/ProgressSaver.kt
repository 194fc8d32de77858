package reader

class ProgressSaver(private val viewModel: ReaderViewModel, private val timestamp: Long) {
    suspend fun run() {
        // Saves the timestamp under the book title, not a book id.
        viewModel.repository.historyDao.saveLastOpened(
            viewModel.title,
            timestamp
        )
    }
}
