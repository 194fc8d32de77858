package `in`.ralmerio.ebookreader.model

/**
 * One bookshelf section: a title string resource, its books and the layout (0 horizontal row,
 * 1 grid).
 */
data class BookshelfFeedItem(
    val title: Int,
    val books: List<Book>,
    val layout: Int,
)
