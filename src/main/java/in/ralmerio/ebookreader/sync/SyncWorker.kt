/*
 * Syncs the signed-in user's reading data and, if they opted in, their book files with Google
 * Drive as a background job. doWork needs a Firebase user and a Google account, builds a Drive
 * client, then runs the JSON pass, the book-file pass and the JSON pass again. The JSON pass
 * downloads four appDataFolder files (books, bookmarks, highlights, daily goals) into BookStore
 * and GoalRepository, then uploads local copies. It relies on the file ids and pending flags in
 * PreferenceStore's remote sync metadata. The book-file pass uploads new books to a Drive folder,
 * downloads missing book files and deletes remote copies of deleted books.
 */
package `in`.ralmerio.ebookreader.sync

import android.content.Context
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import storage.BookStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes
import com.google.api.services.drive.model.File
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import goals.GoalRepository
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookSource
import `in`.ralmerio.ebookreader.model.Bookmark
import `in`.ralmerio.ebookreader.model.Highlight
import `in`.ralmerio.ebookreader.model.RemoteSyncMetadata
import `in`.ralmerio.ebookreader.more.models.GoalInfo
import java.io.ByteArrayOutputStream
import java.io.IOException
import app.library.FileToImport
import app.library.LibraryRepository
import logging.AppLogFlag
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import analytics.AnalyticsTracker
import storage.BookTableDao
import storage.PreferenceStore
import timber.log.Timber
import util.toJson

/**
 * Worker run by WorkManager; as a KoinComponent its methods pull BookStore, PreferenceStore,
 * GoalRepository, LibraryRepository and AnalyticsTracker from Koin with get() rather than taking
 * them as constructor parameters.
 */
class SyncWorker(
    val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams), KoinComponent {

    /**
     * Returns Result.success on every path it reaches, including no user and no Google account, so
     * WorkManager treats each run as finished and schedules no retry for it.
     */
    override suspend fun doWork(): Result {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Start syncing")
        // The Firebase uid keys the stored sync metadata, the last-sync row and the daily goals.
        val userId = FirebaseAuth.getInstance().currentUser?.uid

        if (userId.isNullOrEmpty()) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("UserId is null or empty, no need to sync")
            return Result.success()
        }
        val bookStore: BookStore = get()
        val prefs: PreferenceStore = get()
        val goalRepository: GoalRepository = get()
        // Null when the user has not signed in with Google, which leaves service null and skips
        // all syncing.
        val lastAccount = GoogleSignIn.getLastSignedInAccount(appContext)

        // DRIVE_APPDATA covers the hidden JSON files and DRIVE_FILE covers the visible books
        // folder and the book files this app creates.
        val service: Drive? = lastAccount?.let { account ->
            val scopes = listOf(
                DriveScopes.DRIVE_APPDATA, // For appDataFolder
                DriveScopes.DRIVE_FILE // For file/folder access in user Drive also required
            )
            val credential = GoogleAccountCredential.usingOAuth2(
                appContext,
                scopes
            ).apply {
                setSelectedAccount(account.account!!)
            }

            // Requests go to the root URL supplied by Application.driveRootUrl rather than one
            // fixed here.
            Drive.Builder(
                NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                credential
            ).setApplicationName("in.acme.sample.bible")
                .setRootUrl((appContext.applicationContext as Application).driveRootUrl)
                .build()
        }

        // The first pass makes sure the file ids and booksFolderId exist, which uploadNewBooks
        // needs. The second pass runs after syncBooks may have set new remote ids and the books
        // pending flag, so the changed book list is uploaded in the same run.
        service?.let {
            //create or retrieve file ids
            syncRemoteFiles(it, bookStore, goalRepository, prefs, userId)
            syncBooks(it, bookStore, prefs, userId)
            syncRemoteFiles(it, bookStore, goalRepository, prefs, userId)
            return Result.success()
        } ?: return Result.success().also {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Drive service is null")
        }
    }

    /**
     * Syncs user data files between Google Drive appDataFolder and local storage.
     */
    suspend fun syncRemoteFiles(
        service: Drive,
        bookStore: BookStore,
        goalRepository: GoalRepository,
        prefs: PreferenceStore,
        userId: String
    ): Result {
        // Download runs before upload, so remote entries are saved locally first and are then part
        // of the local data that gets uploaded.
        downloadRemoteFiles(service, bookStore, goalRepository, prefs, userId)
        uploadLocalFiles(service, bookStore, goalRepository, prefs, userId)
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Sync operation complete")
        // Always success; doWork ignores this return value.
        return Result.success()
    }

    /**
     * Makes sure the sync metadata is complete, then applies the four remote JSON files to local
     * storage.
     */
    suspend fun downloadRemoteFiles(
        service: Drive,
        bookStore: BookStore,
        goalRepository: GoalRepository,
        prefs: PreferenceStore,
        userId: String
    ) {
        //fetch meta data
        val remoteSyncMetadata = prefs.getRemoteSyncMetadata(userId)

        // One empty id is enough to refetch everything. For example, if the books folder lookup
        // failed on the last run and stored an empty booksFolderId, the whole metadata is rebuilt.
        if (remoteSyncMetadata == null || remoteSyncMetadata.booksFileId.isEmpty() || remoteSyncMetadata.bookmarksFileId.isEmpty()
            || remoteSyncMetadata.booksFolderId.isEmpty()
            || remoteSyncMetadata.highlightsFileId.isEmpty()
            || remoteSyncMetadata.dailyGoalsFileId.isEmpty()
        ) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Either all or some of the file ids are missing, retrieve or create file ids")
            }
            fetchRemoteMetadata(service, userId, prefs)
        }

        //Download data files
        downloadAllFiles(userId, prefs.getRemoteSyncMetadata(userId), service, bookStore, goalRepository)
    }

    /**
     * Null metadata happens when fetchRemoteMetadata failed before saving anything; then nothing
     * is downloaded.
     */
    suspend fun downloadAllFiles(
        userId: String,
        remoteSyncMetadata: RemoteSyncMetadata?,
        service: Drive?,
        bookStore: BookStore,
        goalRepository: GoalRepository
    ) {
        if (remoteSyncMetadata == null || service == null) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Either remoteSyncMetadata or service is null")
            return
        }
        // The four downloads are independent: each catches its own errors, so a failed books file
        // does not stop the bookmarks, highlights or goals downloads.
        downloadAndStoreFileFromGDrive(userId, remoteSyncMetadata.booksFileId, service, SyncFile.BOOKS_FILE, bookStore, goalRepository)
        downloadAndStoreFileFromGDrive(
            userId,
            remoteSyncMetadata.bookmarksFileId,
            service,
            SyncFile.BOOKMARKS_FILE,
            bookStore,
            goalRepository
        )
        downloadAndStoreFileFromGDrive(
            userId,
            remoteSyncMetadata.highlightsFileId,
            service,
            SyncFile.HIGHLIGHTS_FILE,
            bookStore,
            goalRepository
        )
        downloadAndStoreFileFromGDrive(
            userId,
            remoteSyncMetadata.dailyGoalsFileId,
            service,
            SyncFile.DAILY_GOALS,
            bookStore,
            goalRepository
        )
    }

    /**
     * Downloads one file, parses it as a JSON list of the model that matches type and hands the
     * whole list to the matching store. A null download or any exception, including malformed
     * JSON, is logged and nothing is saved. A freshly created file holding "[]" yields an empty
     * list.
     */
    suspend fun downloadAndStoreFileFromGDrive(
        userId: String,
        fileId: String,
        service: Drive,
        type: SyncFile,
        bookStore: BookStore,
        goalRepository: GoalRepository
    ) {
        try {
            val fileContent = downloadFile(fileId, service)
            if (fileContent == null) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("File content is null")
                return
            }

            // Kotlin's String(ByteArray) decodes as UTF-8, which matches the encoding used by
            // uploadOrUpdateFile.
            val content = String(fileContent)
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("File Id: $fileId File content: $content")
            val gson = Gson()
            when (type) {
                SyncFile.BOOKS_FILE -> {
                    // The anonymous TypeToken subclass keeps the List<Book> element type at
                    // runtime; without it Gson would build untyped maps instead of Book objects.
                    val books = gson.fromJson<List<Book>>(
                        content,
                        object : TypeToken<List<Book>>() {}.type
                    )
                    bookStore.saveBooks(books)
                }

                SyncFile.HIGHLIGHTS_FILE -> {
                    val highlights = gson.fromJson<List<Highlight>>(
                        content,
                        object : TypeToken<List<Highlight>>() {}.type
                    )
                    bookStore.saveHighlights(highlights)
                }

                SyncFile.BOOKMARKS_FILE -> {
                    val bookmarks = gson.fromJson<List<Bookmark>>(
                        content,
                        object : TypeToken<List<Bookmark>>() {}.type
                    )
                    bookStore.saveBookmarks(bookmarks)
                }

                SyncFile.DAILY_GOALS -> {
                    val goals = gson.fromJson<List<GoalInfo>>(
                        content,
                        object : TypeToken<List<GoalInfo>>() {}.type
                    )
                    // Goals are saved under the user id, whereas the other three lists go to
                    // BookStore with no user key.
                    goalRepository.saveGoals(userId, goals)
                }
            }
        } catch (e: Exception) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("An error occurred: ${e.message}")
        }
    }

    /**
     * Download books from Drive to local storage when their local file is missing.
     */
    suspend fun downloadBooks(
        service: Drive,
        bookStore: BookStore,
    ) {
        // Picks books that have a Drive file id but no file at filePath, such as entries that
        // arrived through the books JSON from Drive.
        val books = bookStore.getBooks().filter { !it.remoteUrl.isNullOrEmpty() }
            .filter { !java.io.File(it.filePath).exists() }
        val libraryRepository: LibraryRepository = get()
        // Downloaded books are written straight into the app's private files directory.
        val bookFolderPath = appContext.filesDir.path
        for (book in books) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Download book ${book.title}")
            val fileId = book.remoteUrl
            if (fileId.isNullOrEmpty()) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("File Id is empty, could not download book")
                return
            }
            // A null result means the Drive download failed; that book is skipped and picked up
            // again on the next run because its file is still missing.
            downloadFile(fileId, service)?.let {
                // Named by fileName, falling back to title; writeBytes replaces any file that
                // already has that name.
                val file = java.io.File(bookFolderPath, book.fileName ?: book.title)
                file.writeBytes(it)
                // The file is handed to the library import with the book's original source.
                libraryRepository.processBooks(listOf(FileToImport(file, null)), book.source)
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Book download complete for ${book.title}")
            }
        }
    }

    /**
     * Upload new books.
     */
    suspend fun uploadNewBooks(
        service: Drive,
        bookStore: BookStore,
        prefs: PreferenceStore,
        userId: String
    ) {
        //get NEW books, imported or downloaded from explore section
        val newBooks = bookStore.getBooks()
            .filter { it.source == BookSource.USER_IMPORTED || it.source == BookSource.DOWNLOADED_FROM_EXPLORE }
            .filter { it.remoteUrl.isNullOrEmpty() }
        // An empty folder id, for example after findOrCreateBooksFolder failed, uploads nothing
        // this run; the books keep an empty remote id and are picked up again next time.
        val folderId = prefs.getRemoteSyncMetadata(userId)?.booksFolderId ?: ""
        if (folderId.isEmpty()) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Books folder id is empty, could not upload books")
            return
        }
        //upload
        newBooks.forEach { book ->
            uploadBook(service, folderId, book, bookStore, prefs)
        }
    }

    /**
     * Creates a Drive file named after the book title in the books folder and uploads the local
     * file's bytes. On success it stores the new Drive id as the book's remote id, so
     * uploadNewBooks skips the book next time. It also raises the books pending flag so the book
     * list carrying that id is uploaded.
     */
    suspend fun uploadBook(
        service: Drive,
        folderId: String,
        book: Book,
        bookStore: BookStore,
        prefs: PreferenceStore
    ) {
        try {
            val fileMetadata = File().apply {
                setName(book.title)
                setParents(listOf(folderId)) // Specify the folder ID here
                // The MIME type comes only from book.type; when it is empty, no type is set on the
                // metadata.
                if (book.type.isNotEmpty()) {
                    setMimeType(book.type)
                }
            }
            val filePath = book.filePath
            val file = java.io.File(filePath)
            // A null type on the content leaves the MIME type to the file metadata set above.
            val mediaContent = FileContent(null, file)

            // Create file and set parent folder
            val createdFile = service.files().create(fileMetadata, mediaContent)
                .setFields("id, name")
                .execute()
            // The remote id is recorded only after create succeeds; any failure below leaves it
            // empty, so the upload is tried again on a later run.
            bookStore.setRemoteId(book.identifier, createdFile.id)
            prefs.setBooksSyncPending(true)
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Uploaded book ${book.title} with File ID: ${createdFile.id}")
            }
        } catch (e: GoogleJsonResponseException) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.e(e, "Error while uploading a book: ${e.details.message}")
            }
        } catch (e: IOException) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e, "Error while uploading a book: ${e.message}")
        } catch (e: Exception) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e, "Error while uploading a book")
        }
    }

    /**
     * Reads the rows flagged is_deleted through a hand-written Room query and maps each one to a
     * Book. It deletes the Drive file of every such book that has a remote id, then clears that id
     * once the delete succeeds. A failed delete keeps the id, so the next run tries again.
     */
    suspend fun deleteRemovedBooks(
        service: Drive,
        bookStore: BookStore
    ) {
        //get deleted books
        val bookTableDao = bookStore.bookTableDao
        // Zero bind arguments because the SQL has no placeholders.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 1", 0)
        // Room check that throws if this thread is inside a suspending Room transaction, where a
        // blocking query is not allowed.
        bookTableDao.db.assertNotSuspendingTransaction()
        // The boolean false asks for a cursor without a cancellation signal; the null means none
        // is passed.
        val cursor = query(bookTableDao.db, query, false, null)
        val deletedBooks = try {
            // Each lookup throws if the column is absent; the finally below still closes the
            // cursor.
            val creationDateIndex = getColumnIndexOrThrow(cursor, "CREATION_DATE")
            val filePathIndex = getColumnIndexOrThrow(cursor, "file_path")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val authorIndex = getColumnIndexOrThrow(cursor, "author")
            val identifierIndex = getColumnIndexOrThrow(cursor, "identifier")
            val progressionIndex = getColumnIndexOrThrow(cursor, "progression")
            val typeIndex = getColumnIndexOrThrow(cursor, "type")
            val assetNameIndex = getColumnIndexOrThrow(cursor, "asset_name")
            val lastOpenedIndex = getColumnIndexOrThrow(cursor, "last_opened_ts")
            val popularityIndex = getColumnIndexOrThrow(cursor, "popularity")
            val totalPagesIndex = getColumnIndexOrThrow(cursor, "total_pages")
            val sourceIndex = getColumnIndexOrThrow(cursor, "src")
            val remoteUrlIndex = getColumnIndexOrThrow(cursor, "remote_url")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "is_deleted")
            // Capacity is presized to the row count so the list does not grow while rows are read.
            val books = ArrayList<Book>(cursor.count)
            while (cursor.moveToNext()) {
                val creationDate = if (cursor.isNull(creationDateIndex)) null else cursor.getLong(creationDateIndex)
                val filePath = if (cursor.isNull(filePathIndex)) null else cursor.getString(filePathIndex)
                val title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                val author = if (cursor.isNull(authorIndex)) null else cursor.getString(authorIndex)
                val identifier = if (cursor.isNull(identifierIndex)) null else cursor.getString(identifierIndex)
                val progression = if (cursor.isNull(progressionIndex)) null else cursor.getString(progressionIndex)
                val type = if (cursor.isNull(typeIndex)) null else cursor.getString(typeIndex)
                val assetName = if (cursor.isNull(assetNameIndex)) null else cursor.getString(assetNameIndex)
                // These three columns are read without a null check, unlike the nullable text
                // columns above.
                val lastOpened = cursor.getLong(lastOpenedIndex)
                val popularity = cursor.getLong(popularityIndex)
                val totalPages = cursor.getLong(totalPagesIndex)
                // The stored text is turned back into a BookSource by the DAO's converter.
                val source = BookTableDao.stringToBookSource(cursor.getString(sourceIndex))
                val remoteUrl = if (cursor.isNull(remoteUrlIndex)) null else cursor.getString(remoteUrlIndex)
                // SQLite has no boolean type: any non-zero integer means deleted.
                val isDeleted = cursor.getInt(isDeletedIndex) != 0
                books.add(
                    Book(
                        creationDate, filePath, title, author, identifier, progression, type, assetName,
                        lastOpened, popularity, totalPages, source, remoteUrl, isDeleted
                    )
                )
            }
            books
        } finally {
            cursor.close()
            query.release()
        }
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("deleted books: $deletedBooks")
        deletedBooks.forEach {
            // A book with a null remote id was never uploaded; let returns null and no Drive call
            // is made.
            val isBookDeletedOnRemote = it.remoteUrl?.let { remoteId ->
                try {
                    //delete
                    service.files()?.delete(remoteId)?.execute()
                    if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("File deleted")
                    true
                } catch (e: GoogleJsonResponseException) {
                    if (AppLogFlag.enabled && Timber.treeCount > 0) {
                        Timber.e(e, "An error occurred while deleting file: ${e.details.code} : ${e.details.message}")
                    }
                    false
                } catch (e: Exception) {
                    if (AppLogFlag.enabled && Timber.treeCount > 0) {
                        Timber.e(e, "An error occurred while deleting file: ${e.message}")
                    }
                    false
                }
            }
            // Comparing with true treats both null (nothing to delete) and false (delete failed)
            // as "keep the remote id".
            if (isBookDeletedOnRemote == true) {
                //delete entry from database
                bookStore.setRemoteId(it.identifier, "")
            }
        }
    }

    /**
     * Book files sync only when the boolean "includeBooks" in AnalyticsTracker's shared
     * preferences is true; it defaults to false when unset. Upload runs before download and
     * delete, so books imported on this device get their Drive ids first.
     */
    suspend fun syncBooks(
        service: Drive,
        bookStore: BookStore,
        prefs: PreferenceStore,
        userId: String
    ) {
        if (!get<AnalyticsTracker>().sharedPreferences.getBoolean("includeBooks", false)) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("User has not opted to sync books")
            return
        }

        uploadNewBooks(service, bookStore, prefs, userId)

        downloadBooks(service, bookStore)

        deleteRemovedBooks(service, bookStore) //delete
    }

    /**
     * Serializes local books, bookmarks, highlights and goals and uploads each one through
     * uploadOrUpdateFile, then records the current time as this user's last sync. Each upload
     * result is inverted into a pending flag: a successful write or skip stores false, and a
     * failure stores true, so the file is written on the next run.
     */
    suspend fun uploadLocalFiles(
        service: Drive,
        bookStore: BookStore,
        goalRepository: GoalRepository,
        prefs: PreferenceStore,
        userId: String
    ) {
        val booksJson = bookStore.getBooks().toJson()
        val bookTableDao = bookStore.bookTableDao
        val highlightsJson = bookTableDao.getHighlights().toJson()
        val bookmarksJson = bookTableDao.getBookmarks().toJson()
        // Read once, so all four uploads use the ids and flags as they stood when this pass began.
        val remoteSyncMetadata = prefs.getRemoteSyncMetadata(userId)
        //books
        val isBooksSyncPending = !uploadOrUpdateFile(
            remoteSyncMetadata?.booksFileId,
            "bible_books.json",
            booksJson,
            remoteSyncMetadata?.booksProgressSyncPending == true, service
        )
        // For the books file the flag passed in is booksProgressSyncPending, and the result is
        // stored back through setBooksSyncPending.
        prefs.setBooksSyncPending(isBooksSyncPending)

        //bookmarks
        val isBookmarksSyncPending = !uploadOrUpdateFile(
            remoteSyncMetadata?.bookmarksFileId,
            "bible_bookmarks.json",
            bookmarksJson,
            remoteSyncMetadata?.bookmarksSyncPending == true, service
        )
        prefs.setBookmarksSyncPending(isBookmarksSyncPending)

        //highlights
        val isHighlightsSyncPending = !uploadOrUpdateFile(
            remoteSyncMetadata?.highlightsFileId,
            "bible_highlights.json",
            highlightsJson,
            remoteSyncMetadata?.highlightsSyncPending == true, service
        )
        prefs.setHighlightsSyncPending(isHighlightsSyncPending)

        //upload goals
        val isGoalsSyncPending = !uploadOrUpdateFile(
            remoteSyncMetadata?.dailyGoalsFileId,
            "bible_goal_info.json",
            goalRepository.goalInfoDao.getGoalInfos(userId).toJson(),
            remoteSyncMetadata?.dailyGoalsSyncPending == true, service
        )
        // The goals flag is written through remoteSyncMetadataDao directly rather than through a
        // PreferenceStore setter.
        prefs.remoteSyncMetadataDao.setGoalsSyncPending(isGoalsSyncPending)

        // store the time of this sync for the user
        val currentTime = System.currentTimeMillis()
        val remoteSyncMetadataDao = prefs.remoteSyncMetadataDao
        val db = remoteSyncMetadataDao.db
        db.assertNotSuspendingTransaction()
        // A shared prepared statement borrowed with acquire and given back with release. The time
        // goes to the first placeholder and the user id to the second.
        val updateStatement = remoteSyncMetadataDao.updateLastSyncStatement
        val statement = updateStatement.acquire()
        statement.bindLong(1, currentTime)
        if (userId == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, userId)
        }
        try {
            // setTransactionSuccessful before endTransaction commits the update; if
            // executeUpdateDelete throws, endTransaction rolls it back. The outer finally returns
            // the statement either way.
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            updateStatement.release(statement)
        }
    }

    /**
     * Rebuilds the sync metadata from Drive. If every SyncFile name is listed in appDataFolder, it
     * maps names to ids and takes the newest modification time as lastSyncedAt. Otherwise it finds
     * or creates all four files, with lastSyncedAt set to 0. The saved metadata has every pending
     * flag true and includes the books folder id. Any exception saves nothing, so the ids stay
     * missing and the next run retries.
     */
    suspend fun fetchRemoteMetadata(
        service: Drive,
        userId: String,
        prefs: PreferenceStore
    ) {
        try {
            // Only the first page is read, holding at most 10 files with their id, name and
            // modified time.
            val files = service.files().list()
                ?.setSpaces("appDataFolder")
                ?.setFields("nextPageToken, files(id, name, modifiedTime)")
                ?.setPageSize(10)
                ?.execute()
                ?.files

            val requiredFileNames = SyncFile.values().map { it.fileName }
            val existingFileNames = files?.map { it.name } ?: emptyList()
            // Names still missing. Example: if the books, bookmarks and highlights files exist,
            // only the goals file's name is left and the else branch runs.
            val missingFileNames = requiredFileNames - existingFileNames.toSet()

            val lastSyncedAt: Long
            var booksFileId = ""
            var bookmarksFileId = ""
            var highlightsFileId = ""
            var dailyGoalsFileId = ""
            if (!files.isNullOrEmpty() && missingFileNames.isEmpty()) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Files:")
                // Safe because files is non-empty here. DateTime.value is epoch milliseconds; for
                // files modified at 1000 and 2500 the result is 2500.
                lastSyncedAt = files.maxOf { it.modifiedTime.value }
                for (file in files) {
                    //maintain mapping of file name and id
                    val name = file.name
                    // If two listed files share a name, the later one in the list wins.
                    if (name == "bible_books.json") {
                        booksFileId = file.id
                    } else if (name == "bible_bookmarks.json") {
                        bookmarksFileId = file.id
                    } else if (name == "bible_highlights.json") {
                        highlightsFileId = file.id
                    } else if (name == "bible_goal_info.json") {
                        dailyGoalsFileId = file.id
                    }
                    if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("${file.name} (${file.id})")
                }
            } else {
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("No files found. create Empty Json")
                // In this branch findOrCreateFile returns existing ids for the files that are
                // present and creates only the missing ones, each holding "[]".
                lastSyncedAt = 0L
                //create or retrieve these file ids
                booksFileId = findOrCreateFile(service, SyncFile.BOOKS_FILE)
                bookmarksFileId = findOrCreateFile(service, SyncFile.BOOKMARKS_FILE)
                highlightsFileId = findOrCreateFile(service, SyncFile.HIGHLIGHTS_FILE)
                dailyGoalsFileId = findOrCreateFile(service, SyncFile.DAILY_GOALS)
            }

            // All four pending flags are true, so the upload pass that follows writes every file.
            // The books folder is looked up here on each fetch and is empty if that lookup failed.
            prefs.saveRemoteSyncMetadata(
                RemoteSyncMetadata(
                    userId,
                    lastSyncedAt,
                    booksFileId,
                    true,
                    highlightsFileId,
                    true,
                    bookmarksFileId,
                    true,
                    findOrCreateBooksFolder(service),
                    dailyGoalsFileId,
                    true
                )
            )
        } catch (e: GoogleJsonResponseException) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.e(
                    e,
                    "An error occurred while downloading remote sync metadata: " + e.details.code + " " +
                        e.details.message + " "
                )
            }
        } catch (e: Exception) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.e(e, "An error occurred while downloading remote sync metadata: ${e.message}")
            }
        }
    }

    /**
     * Stateless Drive helpers: each receives the Drive client as an argument and reads no worker
     * state.
     */
    companion object {
        /**
         * Returns the id of the first non-trashed JSON file with this name in appDataFolder, or
         * creates one holding "[]" so a later download parses it as an empty list. Drive
         * exceptions are not caught here and reach the caller.
         */
        fun findOrCreateFile(service: Drive, fileType: SyncFile): String {
            val fileName = fileType.fileName
            //check if file is already present
            //else create a new file
            val query =
                "'appDataFolder' in parents and mimeType='application/json' and name='$fileName' and trashed=false"
            val result = service.files().list()
                .setQ(query)
                .setSpaces("appDataFolder")
                .execute()

            val files = result.files
            // When several files match, the first one in the result is used.
            if (files.isNotEmpty()) {
                //already exists
                val existingFile = result.files[0]
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("File for $fileName already exists with ID: ${existingFile.id}")
                }
                return existingFile.id
            } else {
                //create a new file
                val fileMetadata = File().apply {
                    setName(fileName)
                    setMimeType("application/json")
                    setParents(listOf("appDataFolder"))
                }
                val createdFile = service.files().create(
                    fileMetadata,
                    ByteArrayContent("application/json", "[]".toByteArray())
                )
                    .setFields("id")
                    .execute()
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("Created empty file with ID: ${createdFile.id} and name: $fileName")
                }
                return createdFile.id
            }
        }

        /**
         * Looks up a non-trashed folder by name and folder MIME type anywhere in the user's Drive,
         * and creates one under root if none is found. Every error gives "", which
         * downloadRemoteFiles later treats as a missing id.
         */
        fun findOrCreateBooksFolder(service: Drive): String {
            return try {
                // Lookup goes by this exact name, so changing it makes any folder made under the
                // old name invisible, and a new folder is created.
                val folderName = "Bible- Acme Reader"
                // Query to search for the folder
                val query =
                    "mimeType='application/vnd.google-apps.folder' and name='$folderName' and trashed=false"
                val result = service.files().list()
                    .setQ(query) // Filter to find the folder
                    .setSpaces("drive")
                    .execute()
                val folders = result.files
                if (folders.isNotEmpty()) {
                    // Folder already exists
                    if (AppLogFlag.enabled && Timber.treeCount > 0) {
                        Timber.d("Folder already exists with ID: ${result.files[0].id}")
                    }
                    result.files[0].id
                } else {
                    // Create a new folder
                    val folderMetadata = File().apply {
                        setName(folderName)
                        setParents(listOf("root")) // Create in the root of My Drive
                        setMimeType("application/vnd.google-apps.folder")
                    }
                    val createdFolder = service.files().create(folderMetadata)
                        .setFields("id, name")
                        .execute()
                    if (AppLogFlag.enabled && Timber.treeCount > 0) {
                        Timber.d("Folder created with ID: ${createdFolder.id} and name: ${createdFolder.name}")
                    }
                    createdFolder.id
                }
            } catch (e: GoogleJsonResponseException) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.e(
                        e,
                        "An error occurred while creating books folder: ${e.details.code} : ${e.details.message}"
                    )
                }
                ""
            } catch (e: IOException) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.e(e, "An error occurred while creating books folder : ${e.message}")
                }
                ""
            } catch (e: Exception) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e, "Error while creating books folder")
                ""
            }
        }

        /**
         * Buffers the whole file in memory; executeMediaAndDownloadTo fetches the file content
         * rather than its metadata. Any error gives null, which callers treat as nothing to apply.
         */
        fun downloadFile(fileId: String, drive: Drive): ByteArray? {
            return try {
                // Create a ByteArrayOutputStream to hold the file's content
                val outputStream = ByteArrayOutputStream()

                // Get the file and download it
                drive.files().get(fileId)
                    .executeMediaAndDownloadTo(outputStream)

                // Return the file content as a byte array
                outputStream.toByteArray()
            } catch (e: GoogleJsonResponseException) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("An error occurred while downloading file: ${e.details.code} : ${e.details.message}")
                }
                null
            } catch (e: Exception) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("An error occurred while downloading file: ${e.message}")
                }
                null
            }
        }

        /**
         * Creates the JSON file in appDataFolder when there is no remote id yet, otherwise updates it
         * if [isSyncPending] is set. Returns whether the file was written or skipped without error.
         */
        fun uploadOrUpdateFile(
            remoteId: String?,
            fileName: String,
            content: String,
            isSyncPending: Boolean,
            service: Drive
        ): Boolean {
            //set file name and content
            val meta = File().apply { setName(fileName) }
            // The same UTF-8 bytes serve the create, the update and the re-create below.
            val jsonContent = ByteArrayContent("application/json", content.toByteArray())

            // Check or create file on Drive under appDataFolder
            return try {
                // With no remote id yet, the file is always created in appDataFolder, whatever the
                // value of isSyncPending.
                if (remoteId.isNullOrEmpty()) {
                    // This path creates a new appDataFolder file; the new id is not returned.
                    meta.setId(remoteId)
                    meta.setParents(listOf("appDataFolder"))
                    service.files().create(meta, jsonContent).setFields("id").execute()
                    return true
                }
                try {
                    if (isSyncPending) {
                        // check that the file exists before updating it
                        service.files().get(remoteId).execute()
                        service.files().update(remoteId, meta, jsonContent).execute()
                    } else {
                        // Nothing pending means the remote copy is treated as current.
                        if (AppLogFlag.enabled && Timber.treeCount > 0) {
                            Timber.d("File $fileName already synced, skipping upload")
                        }
                    }
                    // True after an update and after a skip alike. Example: with isSyncPending
                    // false, the caller gets true and stores its pending flag as false.
                    true
                } catch (e: GoogleJsonResponseException) {
                    // Only a 404 re-creates the file; any other HTTP error returns false, so the
                    // caller keeps the file pending.
                    if (e.statusCode == 404) {
                        // the remote file is gone, create it again
                        meta.setId(remoteId)
                        meta.setParents(listOf("appDataFolder"))
                        service.files().create(meta, jsonContent).setFields("id").execute()
                        true
                    } else {
                        if (AppLogFlag.enabled && Timber.treeCount > 0) {
                            Timber.e(e, "Error while querying or updating file")
                        }
                        false
                    }
                } catch (e: Exception) {
                    if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e, "Error while querying or updating file")
                    false
                }
            } catch (e: Exception) {
                // Catches failures of the two create calls, the first branch and the 404
                // re-create, which the inner catch blocks do not cover.
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.e(e, "Error while creating or updating file")
                false
            }
        }
    }
}
