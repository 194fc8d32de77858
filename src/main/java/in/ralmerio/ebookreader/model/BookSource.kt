package `in`.ralmerio.ebookreader.model

/**
 * Where a book came from. Stored by name in the `src` column of `books`.
 */
enum class BookSource {
    USER_IMPORTED,
    DOWNLOADED_FROM_EXPLORE,
    PRE_PACKAGED,
    REMOTE,
}
