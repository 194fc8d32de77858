package download

import app.library.LibraryRepository
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.ebookreader.model.BookSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.java.KoinJavaComponent
import analytics.AnalyticsTracker

/**
 * Downloads books into the app's storage folder and imports them into the library.
 */
class BookshelfSource(
    val downloader: Downloader,
    val libraryRepository: LibraryRepository,
    val application: Application,
    val analytics: AnalyticsTracker,
) {

    constructor(application: android.app.Application) : this(
        KoinJavaComponent.get<Downloader>(Downloader::class.java),
        KoinJavaComponent.get<LibraryRepository>(LibraryRepository::class.java),
        application as Application,
        KoinJavaComponent.get<AnalyticsTracker>(AnalyticsTracker::class.java),
    )

    /**
     * Emits [DownloadStarted], then the download's progress and its end: [BookLoaded] with the
     * imported book, or [DownloadFinished] when the download failed or the file held no book.
     */
    fun downloadBook(url: String, source: BookSource): Flow<DownloadEvent> = flow {
        emit(DownloadStarted)
        UrlDownloadAction(url, downloader, application.appDirectory ?: "")
            .run(BookFetchCollector(this@BookshelfSource, source, this))
    }
}
