/*
 * Routes each emitted book list into the view model's LiveData fields, and the mode decides which
 * fields receive it.
 */
package app.bookshelf

import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookSource

/**
 * Observes a List<Book> and updates the bookshelf lists; the mode selects which lists are updated.
 */
class BookListObserver(
    private val viewModel: BookshelfViewModel,
    private val mode: Int
) : (List<Book>) -> Unit {
    override fun invoke(list: List<Book>) {
        when (mode) {
            0 -> {
                viewModel.recentBooks.setValue(BookshelfViewModel.filterExistingBooks(list))
                // Mode 0 keeps only user-imported books here, whereas the fallback branch stores
                // the whole list unfiltered.
                viewModel.userImportedBooks.setValue(list.filter { it.source == BookSource.USER_IMPORTED })
            }
            // Modes 1, 3, 5 and 7 refresh recent books only.
            1, 3, 5, 7 -> viewModel.recentBooks.setValue(BookshelfViewModel.filterExistingBooks(list))
            else -> viewModel.userImportedBooks.setValue(list)
        }
    }
}
