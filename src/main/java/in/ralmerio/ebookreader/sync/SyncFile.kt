package `in`.ralmerio.ebookreader.sync

/**
 * The JSON files the sync keeps in the Drive appDataFolder; [fileName] is the name SyncWorker
 * looks for and creates.
 */
enum class SyncFile(val fileName: String) {
    BOOKS_FILE("bible_books.json"),
    BOOKMARKS_FILE("bible_bookmarks.json"),
    HIGHLIGHTS_FILE("bible_highlights.json"),
    DAILY_GOALS("bible_goal_info.json"),
}
