package `in`.ralmerio.ebookreader.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

/**
 * A book of the library: one row of `books`, keyed by the publication identifier. Also the element
 * of the synced books JSON (Gson), so every column has a default.
 */
@Entity(tableName = "books")
data class Book(
    @ColumnInfo(name = "CREATION_DATE")
    val creationDate: Long = 0L,
    @ColumnInfo(name = "file_path")
    val filePath: String = "",
    @ColumnInfo(name = "title")
    val title: String = "",
    @ColumnInfo(name = "author")
    val author: String = "",
    @PrimaryKey
    @ColumnInfo(name = "identifier")
    val identifier: String = "",
    /** The last locator as JSON; "{}" until the book is read. */
    @ColumnInfo(name = "progression")
    val progression: String = "{}",
    /** Media type. */
    @ColumnInfo(name = "type")
    val type: String = "",
    @ColumnInfo(name = "asset_name")
    val assetName: String = "",
    @ColumnInfo(name = "last_opened_ts")
    val lastOpenedTimestamp: Long = 0L,
    @ColumnInfo(name = "popularity")
    val popularity: Long = 0L,
    @ColumnInfo(name = "total_pages")
    val totalPages: Long = 0L,
    @ColumnInfo(name = "src")
    val source: BookSource = BookSource.USER_IMPORTED,
    /** Drive file id once the book file is synced. */
    @ColumnInfo(name = "remote_url")
    val remoteUrl: String? = null,
    @ColumnInfo(name = "is_deleted")
    val isDeleted: Boolean = false,
) {
    /**
     * Builds a book from a `books` row, whose first eight columns may be NULL: NULL text reads as
     * "", a NULL creation date as 0 and a NULL progression as "{}".
     */
    constructor(
        creationDate: Long?, filePath: String?, title: String?, author: String?, identifier: String?,
        progression: String?, type: String?, assetName: String?, lastOpenedTimestamp: Long,
        popularity: Long, totalPages: Long, source: BookSource, remoteUrl: String?, isDeleted: Boolean,
    ) : this(
        creationDate ?: 0L, filePath ?: "", title ?: "", author ?: "", identifier ?: "", progression ?: "{}",
        type ?: "", assetName ?: "", lastOpenedTimestamp, popularity, totalPages, source, remoteUrl, isDeleted,
    )

    /** Name of the book file, null while the book has no file path. */
    val fileName: String?
        get() = if (filePath.isEmpty()) null else File(filePath).name
}
