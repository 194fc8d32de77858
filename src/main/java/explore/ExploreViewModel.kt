package explore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import download.BookLoaded
import download.BookshelfSource
import download.DownloadCompleted
import download.DownloadEvent
import download.DownloadFailed
import download.DownloadFinished
import download.DownloadProgress
import download.DownloadProgressChanged
import download.DownloadStarted
import `in`.ralmerio.ebookreader.explore.ExploreBooksFragmentArgs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import analytics.AnalyticsTracker

/**
 * View model of the Explore screen: the page to show and the state of the current book download.
 */
class ExploreViewModel(val bookshelfSource: BookshelfSource, val analytics: AnalyticsTracker) : ViewModel() {

    /** The page the Explore screen shows (the screen's `url` argument). */
    var url: String = ExploreBooksFragmentArgs.DEFAULT_URL

    private val _downloadState = MutableLiveData<DownloadEvent?>()

    /**
     * UI state of the download: [DownloadStarted], [DownloadProgress], then [DownloadCompleted]
     * or [DownloadFailed]; null when no download is shown.
     */
    val downloadState: LiveData<DownloadEvent?> = _downloadState

    fun exploreUrl(): String = url

    /**
     * Turns an event of [BookshelfSource.downloadBook] into the UI state. A finished download is
     * shown once: the state goes back to null right after it.
     */
    suspend fun handleDownloadEvent(event: DownloadEvent) {
        val state = when (event) {
            is DownloadStarted -> DownloadStarted
            is DownloadProgressChanged -> DownloadProgress(event.progress)
            is BookLoaded -> DownloadCompleted(event.book)
            is DownloadFinished, is DownloadFailed -> DownloadFailed()
            else -> return
        }
        withContext(Dispatchers.Main) {
            _downloadState.value = state
            if (state is DownloadCompleted || state is DownloadFailed) {
                _downloadState.value = null
            }
        }
    }
}
