package download

import `in`.ralmerio.ebookreader.model.Book
import java.io.File

/**
 * Events of a book download: the downloader's ([DownloadProgress], [DownloadedFile],
 * [DownloadFailed]), the import step's ([DownloadProgressChanged], [BookLoaded],
 * [DownloadFinished]) and the Explore screen's UI states ([DownloadStarted], [DownloadProgress],
 * [DownloadCompleted], [DownloadFailed]).
 */
abstract class AppOpenManager

/** The download has begun. */
object DownloadStarted : AppOpenManager()

/** Percent of the file copied so far. */
class DownloadProgress(val progress: Long) : AppOpenManager()

/** The whole file is saved at [file]. */
class DownloadedFile(val file: File) : AppOpenManager()

/** The file could not be downloaded. */
class DownloadFailed : AppOpenManager()

/** Percent downloaded, passed on by the import step. */
class DownloadProgressChanged(val progress: Long) : AppOpenManager()

/** The download ended without a book (failed, or the file held none). */
class DownloadFinished : AppOpenManager()

/** The downloaded file was imported as [book]. */
open class BookLoaded(val book: Book) : AppOpenManager()

/** UI state: the download ended with [book] on the bookshelf. */
class DownloadCompleted(book: Book) : BookLoaded(book)
