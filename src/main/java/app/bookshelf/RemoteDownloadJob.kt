/*
 * Saves a batch of remote book URLs, then downloads and imports every stored entry that is not yet
 * downloaded. Rows are inserted in one Room transaction, and the whole remote_books table is read
 * back through a raw cursor. Pending entries are fetched one at a time, and each is saved with its
 * local path before it is imported as a remote-sourced book. importInProgress is reset to false
 * when nothing is pending or when the loop ends.
 */
package app.bookshelf

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow


import app.database.RemoteBookDaoImpl
import logging.AppLogFlag
import app.library.FileToImport
import timber.log.Timber
import app.room.DaoCallable
import download.Downloader

import `in`.ralmerio.ebookreader.model.BookSource
import `in`.ralmerio.ebookreader.model.RemoteBook

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import java.util.ArrayList

class RemoteDownloadJob(
    private val viewModel: BookshelfViewModel,
    private val remoteBooks: List<String?>
) : KoinComponent {
    suspend fun run() {
        if (AppLogFlag.enabled && Timber.treeCount > 0) {
            Timber.Forest.d("Remote Books: $remoteBooks")
        }
        val dao = viewModel.bookRepository.historyDao as RemoteBookDaoImpl
        val database = dao.database

        // Store the remote URLs in one transaction
        database.assertNotSuspendingTransaction()
        // Begin, success mark and end bracket the insert so the batch commits together. If the
        // insert throws, endTransaction in the finally block ends the transaction without it being
        // marked successful.
        database.beginTransaction()
        try {
            dao.insertionAdapter.insert(remoteBooks.map { RemoteBook(null, it) })
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }

        // Read back every remote book
        val query = RoomSQLiteQuery.acquire("SELECT * FROM remote_books", 0)
        database.assertNotSuspendingTransaction()
        // Reading the full table, not just the new rows, also picks up earlier entries that still
        // lack a download.
        val cursor = androidx.room.util.query(database, query, false, null)
        val remoteBooksList = try {
            val filePathIndex = getColumnIndexOrThrow(cursor, "file_path")
            val remoteUrlIndex = getColumnIndexOrThrow(cursor, "remote_url")
            val books = ArrayList<RemoteBook>(cursor.count)
            while (cursor.moveToNext()) {
                val filePath = if (cursor.isNull(filePathIndex)) null else cursor.getString(filePathIndex)
                val remoteUrl = if (cursor.isNull(remoteUrlIndex)) null else cursor.getString(remoteUrlIndex)
                books.add(RemoteBook(filePath, remoteUrl))
            }
            books
        } finally {
            // The cursor and query are released even if a column is missing and
            // getColumnIndexOrThrow throws.
            cursor.close()
            query.release()
        }

        val pending = remoteBooksList.filter { !it.isDownloaded() }
        if (AppLogFlag.enabled && Timber.treeCount > 0) {
            Timber.Forest.d("Pending downloads: $pending")
        }
        if (pending.isEmpty()) {
            viewModel.importInProgress.set(false)
            return
        }

        val downloader = get<Downloader>()
        for (remoteBook in pending) {
            // Entries with a null URL or a failed download are skipped without updating their row.
            val file = downloader.downloadFromUrl(remoteBook.remoteUrl ?: continue, viewModel.appDirectory) ?: continue
            remoteBook.filePath = file.path
            CoroutinesRoom.execute(dao.database, true, DaoCallable(6, dao, remoteBook))
            viewModel.bookImporter.processBooks(listOf(FileToImport(file, null)), BookSource.REMOTE)
        }

        viewModel.importInProgress.set(false)
    }
}
