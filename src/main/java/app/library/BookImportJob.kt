/*
 * Turns one FileToImport into a Book by opening it with the Readium Streamer on the repository's
 * IO scope. suspendCoroutine bridges that launched coroutine back to the caller. LCP license
 * documents and files the streamer cannot open yield null, and a failed open also deletes the
 * source file. On success the cover is written by CoverWriter in its own coroutine, which run does
 * not wait for.
 */
package app.library

import `in`.ralmerio.ebookreader.model.Book
import `in`.ralmerio.ebookreader.model.BookSource
import org.joda.time.DateTime
import org.readium.r2.shared.extensions.mediaType
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.Streamer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Opens one file on the repository's IO scope and resumes with the imported [Book], or null.
 */
class BookImportJob constructor(private val request: FileToImport,
                                         private val streamer: Streamer,
                                         private val repository: LibraryRepository,
                                         private val bookSource: BookSource) {

    suspend fun run(): Book? = suspendCoroutine { continuation ->
        repository.scope.launch(Dispatchers.IO) {
            val sourceMediaType = request.sourceFile.mediaType()
            var book: Book? = null
            // License documents are never opened, so book stays null for them.
            if (sourceMediaType != MediaType.LCP_LICENSE_DOCUMENT) {
                val asset = FileAsset(request.sourceFile, sourceMediaType)
                val mediaType = asset.mediaType()
                val result = streamer.open(asset = asset, allowUserInteraction = false)
                if (result.isSuccess) {
                    val publication = result.getOrThrow()
                    // A missing identifier becomes "", and this same value is the bookId
                    // CoverWriter uses in the cover file name.
                    val publicationIdentifier = publication.metadata.identifier ?: ""
                    val coverWriter = CoverWriter(repository.application.appDirectory!!, publicationIdentifier, publication)
                    // This coroutine is launched but not joined, so run can resume before the
                    // cover file exists.
                    repository.scope.launch(Dispatchers.IO) {
                        coverWriter.write()
                    }
                    // Progression "{}" is the default value that processBooks treats as
                    // replaceable by a stored progression.
                    book = Book(
                            DateTime().toDate().time,
                            asset.file.path,
                            publication.metadata.title,
                            publication.metadata.authors.firstOrNull()?.name ?: "",
                            publicationIdentifier,
                            "{}",
                            mediaType.toString(),
                            request.uri ?: "",
                            source = bookSource
                    )
                } else if (result.isFailure) {
                    try {
                        // Any error while deleting is swallowed, and the result is still null.
                        asset.file.delete()
                    } catch (ignored: Exception) {
                    }
                }
            }
            continuation.resume(book)
        }
    }
}
