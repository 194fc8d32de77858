package `in`.ralmerio.ebookreader.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A book offered by URL in the remote config: one row of `remote_books`. The file path is set once
 * the book is downloaded.
 */
@Entity(tableName = "remote_books")
data class RemoteBook(
    @ColumnInfo(name = "file_path")
    var filePath: String?,
    @PrimaryKey
    @ColumnInfo(name = "remote_url")
    val remoteUrl: String?,
) {
    fun isDownloaded(): Boolean = filePath != null
}
