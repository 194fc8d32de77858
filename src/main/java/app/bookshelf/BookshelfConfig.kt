package app.bookshelf

/**
 * Constructor argument of the storage-scan view model; it holds no state and no member is read.
 */
class BookshelfConfig
