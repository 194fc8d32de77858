package app.bookshelf

/**
 * Marks an empty bookshelf with no search query.
 */
class EmptyFeedState
