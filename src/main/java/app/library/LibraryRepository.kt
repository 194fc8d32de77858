/*
 * Imports lists of files into the library. processBooks runs one BookImportJob per file in turn
 * and sorts each resulting Book into either a progression update (its identifier is already
 * stored) or an insert. storeBatch receives these ten at a time, plus a final partial batch. It
 * writes them to BookStore and, for pre-packaged sources, then deletes the imported files.
 * importBooks and loadBook take untyped arguments and cast them for the typed calls.
 */
package app.library

import storage.BookStore
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookProgressionUpdate
import `in`.ralmerio.ebookreader.model.BookSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.readium.r2.streamer.Streamer
import java.io.File

class LibraryRepository constructor(val bookStore: BookStore, helper: LibraryHelper, val application: Application) {

    /**
     * SupervisorJob keeps one failed child coroutine, such as a cover write, from cancelling the
     * others on this scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Imports the files one by one and writes the results in batches of 10
    suspend fun processBooks(filesToImport: List<FileToImport>, bookSource: BookSource): List<Book> {
        val newBooksList = ArrayList<Book>()
        val progressionsToUpdate = ArrayList<BookProgressionUpdate>()
        val booksToInsert = ArrayList<Book>()
        // One Streamer is shared by every import job of this call.
        val streamer = Streamer(context = application)
        for (file in filesToImport) {
            val importJob = BookImportJob(file, streamer, this, bookSource)
            // run suspends until the job resumes, so files are imported strictly in list order.
            val book = importJob.run()
            if (book != null) {
                // The returned list holds every imported book, whether it is later inserted or
                // only updated.
                newBooksList.add(book)
                // check if already in db
                val existingBook = bookStore.getBook(book.identifier, true)
                if (existingBook != null) {
                    // book already in the library,
                    var existingBookProgression = existingBook.progression
                    if (existingBookProgression == "{}") {
                        // if existing one is default then override
                        existingBookProgression = book.progression
                    }
                    progressionsToUpdate.add(BookProgressionUpdate(
                            identifier = book.identifier,
                            progression = existingBookProgression,
                            filePath = book.filePath,
                            lastOpenedTimestamp = book.lastOpenedTimestamp,
                            isUpdateTimestamp = false
                    ))
                } else {
                    booksToInsert.add(book)
                }
                // Each imported book adds exactly one entry, so the total reaches 10 exactly (for
                // example 7 updates + 3 inserts) and never skips past it.
                if (progressionsToUpdate.size + booksToInsert.size == 10) {
                    storeBatch(progressionsToUpdate, booksToInsert, bookSource)
                    progressionsToUpdate.clear()
                    booksToInsert.clear()
                }
            }
        }
        // Flushes the last partial batch. With nothing pending, storeBatch returns at once.
        storeBatch(progressionsToUpdate, booksToInsert, bookSource)
        return newBooksList
    }

    suspend fun storeBatch(progressionsToUpdate: List<BookProgressionUpdate>,
                           booksToInsert: List<Book>,
                           bookSource: BookSource) {
        if (progressionsToUpdate.isEmpty() && booksToInsert.isEmpty()) {
            return
        }
        // Within a batch, updates are written before inserts.
        bookStore.updateProgressions(data = progressionsToUpdate)
        bookStore.insertBooks(data = booksToInsert)

        // Files are deleted only after both writes return, using the file paths carried by the
        // updates and the books.
        if (bookSource == BookSource.PRE_PACKAGED) {
            // pre-packaged books: remove their files
            progressionsToUpdate.forEach { update ->
                val fromFile = File(update.filePath)
                fromFile.delete()
            }
            booksToInsert.forEach {
                val fromFile = File(it.filePath)
                fromFile.delete()
            }
        }

    }

    /** Imports [files] (a list of [FileToImport]) as [bookSource] books; see [processBooks]. */
    @Suppress("UNCHECKED_CAST")
    suspend fun importBooks(files: Any?, bookSource: Any?): Any? =
        processBooks(files as List<FileToImport>? ?: emptyList(), bookSource as BookSource? ?: BookSource.USER_IMPORTED)

    /** Opens one [file] with [streamer] and returns its [Book], or null when it cannot be opened. */
    suspend fun loadBook(file: Any?, streamer: Any?, bookSource: Any?): Any? =
        BookImportJob(file as FileToImport, streamer as Streamer, this, bookSource as BookSource).run()
}
