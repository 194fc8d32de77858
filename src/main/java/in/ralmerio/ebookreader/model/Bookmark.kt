package `in`.ralmerio.ebookreader.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A bookmarked position in a book. [locator] is the Readium locator as JSON; a book holds one
 * bookmark per locator.
 */
@Entity(tableName = "bookmarks", indices = [Index(value = ["book_id", "locator"], unique = true)])
data class Bookmark(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    @ColumnInfo(name = "creation_date")
    val creationDate: Long = 0L,
    @ColumnInfo(name = "book_id")
    val bookId: String = "",
    @ColumnInfo(name = "locator")
    val locator: String = "{}",
)
