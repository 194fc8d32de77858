package `in`.ralmerio.ebookreader.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A highlight or underline made in a book, with an optional note. [locator] is the Readium locator
 * as JSON.
 */
@Entity(tableName = "highlights")
data class Highlight(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    @ColumnInfo(name = "creation_date")
    val creationDate: Long = 0L,
    @ColumnInfo(name = "book_id")
    val bookId: String = "",
    @ColumnInfo(name = "style")
    val style: Style = Style.HIGHLIGHT,
    @ColumnInfo(name = "color")
    val color: Int = 0,
    @ColumnInfo(name = "locator")
    val locator: String = "{}",
    @ColumnInfo(name = "text")
    val text: String = "",
    @ColumnInfo(name = "annotation")
    val annotation: String = "",
) {
    enum class Style {
        HIGHLIGHT,
        UNDERLINE,
    }
}
