package app.bookshelf

import `in`.ralmerio.ebookreader.model.Book

/**
 * State of a book import: loading, then the imported book (null when the import failed).
 */
data class BookLoadState(val isLoading: Boolean, val book: Book?)
