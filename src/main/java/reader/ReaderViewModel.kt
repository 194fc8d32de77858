/*
 * Holds the state of one open book for the reader screens and brings together the store,
 * analytics, preferences and coroutine work. In-book search results reach the results list through
 * a Pager, and each paging source the Pager creates is kept so that SearchCanceller can invalidate
 * it and start paging again. Highlights stream from the book store and turn into decorations for
 * the navigator. Bookmark feedback goes out through the `state` LiveData, and activity and search
 * events go out through two buffered EventChannels. Reading time needs resumeReadingTime before
 * pauseReadingTime, and a pause with no resume before it counts nothing.
 */
package reader

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.config.RemoteConfig
import app.flow.EventChannel
import app.search.LocatorPagingSource
import storage.BookStore
import storage.PreferenceStore
import bb.NetworkClient
import `in`.ralmerio.ebookreader.model.Highlight
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.context.GlobalContext
import org.readium.r2.navigator.Decoration
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.search.SearchIterator
import analytics.AnalyticsTracker

/**
 * State of one open book: its publication, highlights, bookmarks, in-book search, reading time and
 * the events the reader screens exchange.
 */
class ReaderViewModel(
    val readerData: ReaderInitData,
    val analyticsTracker: AnalyticsTracker,
    val networkClient: NetworkClient,
    val preferenceStore: PreferenceStore,
    val remoteConfig: RemoteConfig,
    val bookRepository: BookStore
) : ViewModel() {

    /**
     * Taken once from the init data and fixed for the view model's lifetime, whereas title is read
     * from the metadata on every access.
     */
    val publication: Publication = readerData.publication
    val bookId: String = readerData.bookId
    val title: String get() = publication.metadata.title
    /**
     * These getters are second names for the constructor properties and return the same objects.
     */
    val repository: BookStore get() = bookRepository
    val analytics: AnalyticsTracker get() = analyticsTracker
    val preferences: PreferenceStore get() = preferenceStore

    /**
     * Extends ReaderResult so outline requests can travel through the same
     * EventChannel<ReaderResult> as search failures.
     */
    sealed class Event : ReaderResult() {
        object OpenOutlineRequested : Event()
    }

    /** Events for the activity: outline requests and search failures. */
    val events = EventChannel<ReaderResult>(Channel(Channel.BUFFERED), viewModelScope)

    /** Search events for the results list ([Empty] when a new search starts). */
    val channel = EventChannel<ReaderResult>(Channel(Channel.BUFFERED), viewModelScope)

    /** Feedback of the last bookmark request: a string resource id. */
    val state = MutableLiveData<Int>()

    /** The book's load state; the activity refreshes its title on each change. */
    val bookLoadState = MutableLiveData<Boolean>(true)

    /** Id of the highlight whose popup is shown, null when none is. */
    @JvmField
    val popupState = MutableLiveData<Long?>()

    // Search
    @JvmField
    var query: String? = null
    var searchIterator: SearchIterator? = null
    /**
     * The single mutable source of hits: locators and searchState expose this same flow as
     * read-only views.
     */
    val searchLocators = MutableStateFlow<List<Locator>>(emptyList())
    @JvmField
    val locators: StateFlow<List<Locator>> = searchLocators
    val searchState: Flow<List<Locator>> get() = searchLocators
    private var pagingSource: LocatorPagingSource? = null
    val searchCanceller = SearchCanceller()
    /**
     * The Pager calls its factory again after every invalidation, building a new
     * LocatorPagingSource with 20 locators per page.
     */
    val searchResults: Flow<PagingData<Locator>> =
        Pager(PagingConfig(pageSize = 20)) {
            // Keeps the newest source so that cancel invalidates the one the Pager is using now.
            LocatorPagingSource(SearchResultsLoader(this)).also { pagingSource = it }
        }.flow.cachedIn(viewModelScope)

    /** Restarts the result paging from the current search iterator. */
    inner class SearchCanceller {
        fun cancel() {
            // Invalidating makes the Pager drop this source and call its factory again; before any
            // source has been built this does nothing.
            pagingSource?.invalidate()
        }
    }

    /**
     * Runs in viewModelScope, so the search stops when the view model is cleared; returns the Job.
     */
    fun search(query: String) = viewModelScope.launch { BookSearcher(query, this@ReaderViewModel).run() }

    /** The search hits drawn over the text. */
    val searchDecorations: Flow<List<Decoration>> get() = ReaderFlowFactory(this).invoke()

    /** The book's highlights (and note marks) drawn over the text. */
    val highlightDecorations: Flow<List<Decoration>> =
        bookRepository.highlights(bookId).map { highlights -> highlights.flatMap { it.toDecorations() } }

    /**
     * A locator that does not parse gives no decorations, so that highlight is skipped. The ids
     * "$id" and "$id-annotation" must differ so both can be shown: highlight 7 with a note gives
     * "7" and "7-annotation", and both carry 7 under "id".
     */
    private fun Highlight.toDecorations(): List<Decoration> {
        val locator = Locator.fromJSON(JSONObject(locator)) ?: return emptyList()
        val extras = android.os.Bundle().apply { putLong("id", id) }
        // Only UNDERLINE draws an underline; every other style draws a filled highlight.
        val style = if (style == Highlight.Style.UNDERLINE) Decoration.Style.Underline(color) else Decoration.Style.Highlight(color)
        val mark = Decoration("$id", locator, style, extras)
        if (annotation.isEmpty()) return listOf(mark)
        return listOf(mark, Decoration("$id-annotation", locator, NoteDecorationStyle(color), extras))
    }

    // Highlights
    suspend fun addHighlight(locator: Locator, style: Highlight.Style, tint: Int, annotation: String) {
        val text = locator.text.highlight ?: ""
        // Only a highlight with a note is written here and logged as "Add Highlight"; one without
        // a note goes to the overload that takes the style first.
        if (annotation.isEmpty()) {
            addHighlight(style, tint, locator, text)
        } else {
            bookRepository.addHighlight(bookId, style, tint, locator, text, annotation)
            analyticsTracker.logEvent("Add Highlight")
        }
    }

    fun saveHighlight(locator: Locator, style: Highlight.Style, tint: Int, note: String) {
        viewModelScope.launch { addHighlight(locator = locator, style = style, tint = tint, annotation = note) }
    }

    fun applyHighlightStyle(id: Long, style: Highlight.Style, tint: Int) {
        viewModelScope.launch { HighlightStyleAdder(this@ReaderViewModel, id, style, tint).run() }
    }

    fun updateHighlightAnnotation(note: String, id: Long) {
        viewModelScope.launch { AnnotationUpdater(this@ReaderViewModel, id, note).run() }
    }

    suspend fun highlightById(id: Long): Highlight? = bookRepository.highlightById(id)

    // Bookmarks
    fun addBookmark(locator: Locator) {
        viewModelScope.launch {
            val id = bookRepository.addBookmark(bookId, locator)
            // An id of -1 is reported as bookmark_exists and is not logged; ReaderStateObserver
            // toasts the chosen string.
            state.value = if (id == -1L) `in`.ralmerio.mohit.bible.R.string.bookmark_exists else `in`.ralmerio.mohit.bible.R.string.bookmark_added
            if (id != -1L) analyticsTracker.logEvent("Add Bookmark")
        }
    }

    // Progression
    fun saveProgression(locator: Locator) {
        viewModelScope.launch {
            // Both steps are called one after the other in one coroutine, and the save time is
            // read when the second step starts.
            PositionsUpdater(this@ReaderViewModel, locator).run()
            ProgressSaver(this@ReaderViewModel, System.currentTimeMillis()).run()
        }
    }

    // Translation
    fun applyTranslation(context: Context, query: String) {
        // With no stored locale this returns silently; SelectionAction checks the same key first
        // and asks for a language instead.
        val locale = preferenceStore.preferences.getString("translation_locale", null) ?: return
        // appendQueryParameter encodes the selected text, while the locale goes into the URL as
        // stored.
        val uri = android.net.Uri.parse("https://translate.google.com/?sl=auto&tl=$locale&op=translate")
            .buildUpon().appendQueryParameter("text", query).build()
        // NEW_TASK lets a non-activity context start the activity.
        val intent = Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            timber.log.Timber.e(e)
        }
    }

    // Reading time
    private var resumedAt = 0L

    /**
     * A value of 0 means the timer is stopped.
     */
    fun resumeReadingTime() {
        resumedAt = System.currentTimeMillis()
    }

    /** Adds the time read since [resumeReadingTime] to today's reading goal. */
    fun pauseReadingTime() {
        // A pause without a resume, or a second pause, adds nothing. For example, resumed at 10000
        // ms and paused at 75500 ms gives 65 seconds, because the division truncates.
        if (resumedAt == 0L) return
        val readingSeconds = (System.currentTimeMillis() - resumedAt) / 1000
        // The timer is cleared before the goal lookup, so the time is counted at most once; if no
        // GoalRepository is available the time is dropped.
        resumedAt = 0L
        // Returns null when Koin is not started or has no GoalRepository.
        val goals = GlobalContext.getOrNull()?.getOrNull<goals.GoalRepository>() ?: return
        viewModelScope.launch(Dispatchers.IO) { goals.addReadingTime(readingSeconds) }
    }
}
