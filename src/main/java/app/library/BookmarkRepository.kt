package app.library

/**
 * A service definition of the bookmark store; it holds no state and no member is read.
 */
class BookmarkRepository
