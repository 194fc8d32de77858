package `in`.ralmerio.ebookreader.model

/**
 * New progression and file path for a stored book; the last-opened time is written only when
 * [isUpdateTimestamp] is set.
 */
data class BookProgressionUpdate(
    val identifier: String,
    val progression: String,
    val filePath: String,
    val lastOpenedTimestamp: Long,
    val isUpdateTimestamp: Boolean,
)
