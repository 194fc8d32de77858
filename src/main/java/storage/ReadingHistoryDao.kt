package storage

/**
 * Reading history: when a book was last read, and the remote books downloaded so far. Implemented
 * by app.database.RemoteBookDaoImpl.
 */
abstract class ReadingHistoryDao {
    /** Stores [timestamp] (epoch milliseconds of the latest reading position) as the book's last-opened time. */
    abstract suspend fun saveLastOpened(title: String, timestamp: Long)
}
