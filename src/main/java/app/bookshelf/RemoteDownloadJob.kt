package app.bookshelf

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil

import app.database.RemoteBookDaoImpl
import app.flags.AppLogFlag
import app.library.FileToImport
import app.logging.LogConfig
import app.room.DaoCallable
import download.Downloader

import `in`.ralmerio.ebookreader.model.BookSource
import `in`.ralmerio.ebookreader.model.RemoteBook

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import java.util.ArrayList

class RemoteDownloadJob(
    private val repository2: BookshelfViewModel,
    private val remoteBooks: List<String?>
) : KoinComponent {
    suspend fun run() {
        if (AppLogFlag.LOG_ACTIVE && LogConfig.outputs.isNotEmpty()) {
            LogConfig.logger.log("Remote Books: $remoteBooks")
        }
        val dao = repository2.bookRepository.dao as RemoteBookDaoImpl
        val database = dao.database

        // Store the remote URLs in one transaction
        database.b()
        database.c()
        try {
            // Each URL is stored with a null file path.
            dao.insertionAdapter.g(remoteBooks.map { RemoteBook(null, it) })
            database.p()
        } finally {
            database.f()
        }

        // Read back every remote book
        val query = RoomSQLiteQuery.d(0, "SELECT * FROM remote_books")
        database.b()
        val cursor = DBUtil.b(database, query, false)
        val remoteBooksList = try {
            // Column indices are looked up by name once, before the loop.
            val filePathIndex = CursorUtil.b(cursor, "file_path")
            val remoteUrlIndex = CursorUtil.b(cursor, "remote_url")
            val books = ArrayList<RemoteBook>(cursor.count)
            while (cursor.moveToNext()) {
                // Null columns stay null instead of being read as strings.
                val filePath = if (cursor.isNull(filePathIndex)) null else cursor.getString(filePathIndex)
                val remoteUrl = if (cursor.isNull(remoteUrlIndex)) null else cursor.getString(remoteUrlIndex)
                books.add(RemoteBook(filePath, remoteUrl))
            }
            books
        } finally {
            // Cursor and query are released even when reading a row throws.
            cursor.close()
            query.release()
        }

        val pending = remoteBooksList.filter { !it.isDownloaded() }
        if (AppLogFlag.LOG_ACTIVE && LogConfig.outputs.isNotEmpty()) {
            LogConfig.logger.log("Pending downloads: $pending")
        }
        // importInProgress is cleared on this early return as well as after the loop.
        if (pending.isEmpty()) {
            repository2.importInProgress.set(false)
            return
        }

        val downloader = get<Downloader>()
        for (remoteBook in pending) {
            // A failed download skips that book and leaves its row unchanged.
            val file = downloader.downloadFromUrl(remoteBook.remoteUrl, repository2.appDirectory) ?: continue
            // The path is set before the row is saved, so the stored record points at the new
            // file.
            remoteBook.filePath = file.path
            CoroutinesRoom.c(dao.database, DaoCallable(6, dao, remoteBook))
            repository2.bookImporter.processBooks(listOf(FileToImport(file, null)), BookSource.REMOTE)
        }

        repository2.importInProgress.set(false)
    }
}
