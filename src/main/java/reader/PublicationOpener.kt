/*
 * Opens a stored book as a Readium publication and caches the result by book id. openBook wraps
 * loadPublication so that any exception becomes a failed Try. Loading fetches the book record and
 * copies its bundled asset to disk when the file is missing. It then opens the file with the
 * streamer, rejects restricted publications, and registers the publication with the HTTP server
 * before caching the reader data.
 */
package reader

import android.app.Activity
import android.app.Application
import storage.BookStore
import app.library.ReaderRepositoryFactory
import app.internal.FileCopier
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.json.JSONObject
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.isRestricted
import org.readium.r2.shared.publication.services.protectionError
import org.readium.r2.shared.util.Try
import org.readium.r2.streamer.Streamer
import org.readium.r2.streamer.server.Server

class PublicationOpener(
    private val application: Application,
    private val streamer: Streamer,
    private val server: Server,
    private val repository: BookStore,
    readerRepositoryFactory: ReaderRepositoryFactory
) {
    // Publications opened so far, by book id.
    val openedPublications = mutableMapOf<String, ReaderInitData>()
    private lateinit var scope: CoroutineScope

    init {
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    suspend fun openBook(bookId: String, activity: Activity): Try<Unit, Exception> {
        return try {
            loadPublication(bookId, activity)
            Try.success(Unit)
        } catch (e: Exception) {
            Try.failure(e)
        }
    }

    /**
     * Opens the book with [bookId] and stores it in [openedPublications].
     *
     * @param bookId Used to look up the book and as the key of the opened publication.
     */
    suspend fun loadPublication(bookId: String, activity: Activity) {
        // Already opened
        if (openedPublications.keys.contains(bookId))
            // A second call for the same id keeps the first cached data and skips reopening.
            return

        // Start opening the publication.
        val book =
            repository.getBook(bookId, false) ?: throw Exception("Cannot find book in database.")
        var bookFile = File(book.filePath)
        // A missing file is rebuilt from the asset named by the book record.
        if (!bookFile.exists()) {
            // Copy the bundled asset to the book's file path.
            bookFile = FileCopier.copyToFile(
                application.assets.open(book.assetName),
                book.filePath
            )
        }
        require(bookFile.exists())
        val asset = FileAsset(bookFile)
        val publication = streamer.open(asset, allowUserInteraction = true, sender = activity)
            .getOrThrow()
        // Restricted publications throw their protection error, or ReaderException.instance when
        // none is given.
        if (publication.isRestricted) {
            throw publication.protectionError ?: ReaderException.instance
        }

        // Saved progression is a JSON locator string, and a null progression leaves the start
        // locator null.
        val publicationLastLocator =
            book.progression?.let { Locator.fromJSON(JSONObject(it)) }

        // The user properties path is filesDir/<style raw value>/UserProperties.json and is handed
        // to the server with the publication.
        val userPropertiesPath = "${application.filesDir.path}/${Injectable.Style.rawValue}/UserProperties.json"
        val destinationFile = File(userPropertiesPath)
        val url =
            server.addPublication(publication, destinationFile)
                ?: throw Exception("Cannot add the publication to the HTTP server.")
        val readerInitData =
            ReaderInitData(bookId, publication, url, publicationLastLocator)
        // Caching happens only after every step succeeds, so a failure leaves no entry and a later
        // call retries.
        openedPublications[bookId] = readerInitData
    }
}
