/*
 * Runs as a coroutine body for the bookshelf view model. It judges from the MIME type and file
 * name whether the picked URI can be a book and reports progress through the view model's event
 * channel. On the IO dispatcher it copies the file into the app directory and passes it to the
 * book importer as a user import. A successful import sends no further event.
 */
package app.bookshelf

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.library.BookFormats
import app.library.FileToImport
import download.Downloader
import `in`.ralmerio.ebookreader.model.BookSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.Continuation

/**
 * Imports a document the user picked: checks its type, copies it into the app's storage and
 * imports it as a user-imported book. The screen is told of the import and of a failure.
 */
class ImportBookAction(
    private val uri: Uri,
    private val viewModel: BookshelfViewModel,
    private val activity: FragmentActivity?,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val type = viewModel.app.contentResolver.getType(uri)
        val name = uri.lastPathSegment ?: ""
        // An unknown or octet-stream type always passes, so only a known type outside MIME_TYPES
        // whose name lacks every listed extension is refused.
        val supported = (type != null && type in BookFormats.MIME_TYPES) ||
            BookFormats.FILE_EXTENSIONS.any { name.endsWith(".$it", ignoreCase = true) } ||
            type == null || type == "application/octet-stream"
        if (!supported) {
            viewModel.events.send(UnsupportedTypeEvent)
            return
        }
        viewModel.events.send(ImportingEvent)
        val downloader = KoinJavaComponent.get<Downloader>(Downloader::class.java)
        val book = withContext(Dispatchers.IO) {
            // A failed copy ends the block with null, which is reported the same as an import that
            // produced no book.
            val file = downloader.downloadFromUri(uri, viewModel.appDirectory) ?: return@withContext null
            viewModel.bookImporter.processBooks(listOf(FileToImport(file, null)), BookSource.USER_IMPORTED).firstOrNull()
        }
        if (book == null) {
            viewModel.events.send(ImportFailedEvent)
        }
    }
}
