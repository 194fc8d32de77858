package download

import `in`.ralmerio.ebookreader.model.Book
import java.io.File

/**
 * Events of a book download: the downloader's ([DownloadProgress], [DownloadedFile],
 * [DownloadFailed]), the import step's ([DownloadProgressChanged], [BookLoaded],
 * [DownloadFinished]) and the Explore screen's UI states ([DownloadStarted], [DownloadProgress],
 * [DownloadCompleted], [DownloadFailed]).
 */
abstract class DownloadEvent

/** The download has begun. */
object DownloadStarted : DownloadEvent()

/** Percent of the file copied so far. */
class DownloadProgress(val progress: Long) : DownloadEvent()

/** The whole file is saved at [file]. */
class DownloadedFile(val file: File) : DownloadEvent()

/** The file could not be downloaded. */
class DownloadFailed : DownloadEvent()

/** Percent downloaded, passed on by the import step. */
class DownloadProgressChanged(val progress: Long) : DownloadEvent()

/** The download ended without a book (failed, or the file held none). */
class DownloadFinished : DownloadEvent()

/** The downloaded file was imported as [book]. */
open class BookLoaded(val book: Book) : DownloadEvent()

/** UI state: the download ended with [book] on the bookshelf. */
class DownloadCompleted(book: Book) : BookLoaded(book)
