package app.bookshelf

/**
 * The search header state: shown while a query is set, with that query.
 */
data class SearchTitleInfo(val isVisible: Boolean, val query: String)
