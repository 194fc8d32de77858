package shelf

import app.bookshelf.BookshelfViewModel
import app.bookshelf.SearchTitleInfo
import `in`.ralmerio.ebookreader.model.Book
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Filters the bookshelf lists by [query] (title or author, ignoring case) and shows the search
 * header; an empty query restores the full lists.
 */
class SearchBooksTask(
    private val viewModel: BookshelfViewModel,
    private val query: String,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val all = withContext(Dispatchers.IO) { viewModel.bookRepository.getBooks() }
        val matching = if (query.isEmpty()) all else all.filter { book: Book ->
            book.title.contains(query, ignoreCase = true) || book.author.contains(query, ignoreCase = true)
        }
        viewModel.recentBooks.postValue(matching)
        viewModel.userImportedBooks.postValue(matching.filter { it.source == `in`.ralmerio.ebookreader.model.BookSource.USER_IMPORTED })
        viewModel.searchState.postValue(SearchTitleInfo(query.isNotEmpty(), query))
    }
}
