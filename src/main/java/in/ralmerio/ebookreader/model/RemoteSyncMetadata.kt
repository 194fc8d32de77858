/*
 * Room entity holding one sync-state row per user: a last-synced time, the ids of the synced files
 * and a folder, and a pending flag for each file.
 */
package `in`.ralmerio.ebookreader.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The userId primary key allows at most one row per user. The books folder id has no pending flag
 * of its own.
 */
@Entity
data class RemoteSyncMetadata(
    @PrimaryKey
    @ColumnInfo
    val userId: String,
    @ColumnInfo
    val lastSynced: Long,
    @ColumnInfo
    val booksFileId: String,
    @ColumnInfo
    val booksProgressSyncPending: Boolean,
    @ColumnInfo
    val highlightsFileId: String,
    @ColumnInfo
    val highlightsSyncPending: Boolean,
    @ColumnInfo
    val bookmarksFileId: String,
    @ColumnInfo
    val bookmarksSyncPending: Boolean,
    @ColumnInfo
    val booksFolderId: String,
    @ColumnInfo
    val dailyGoalsFileId: String,
    @ColumnInfo
    val dailyGoalsSyncPending: Boolean,
)
