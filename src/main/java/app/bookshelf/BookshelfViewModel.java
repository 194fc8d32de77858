/*
 * Holds the bookshelf screen's state: it turns Room queries on the books table into LiveData,
 * assembles the sectioned feed the screen shows, and starts coroutines that open books. The
 * constructor reads the repository and storage path from the Application, then sets up a
 * reading-now query and two mediators, recentBooks and userImportedBooks, each fed by exactly one
 * query source at a time. setSortingOrder swaps those sources for queries ordered by title or
 * author, and buildFeed reads the current values of all three lists to build feed sections and
 * post the empty state. Several public fields are aliases that point at the same LiveData objects.
 */
package app.bookshelf;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;
import androidx.room.RoomSQLiteQuery;

import app.ads.InterstitialAdManager;
import analytics.AnalyticsTracker;
import storage.BookStore;
import storage.PreferenceStore;
import app.common.ObserverWrapper;
import app.config.RemoteConfig;
import app.db.BookDao;
import app.db.BookQueryCallable;
import logging.AppLogFlag;
import app.flow.EventChannel;
import app.di.ContextHelper;
import kotlinx.coroutines.BuildersKt;
import app.library.LibraryRepository;
import timber.log.Timber;
import timber.log.Timber.Tree;
import kotlinx.coroutines.CoroutineStart;
import bb.NetworkClient;
import app.support.SortingOrderUtils;
import app.ui.SingleLiveEvent;
import in.ralmerio.ebookreader.Application;
import in.ralmerio.ebookreader.model.Book;
import in.ralmerio.ebookreader.model.BookSource;
import in.ralmerio.ebookreader.model.BookshelfFeedItem;
import in.ralmerio.mohit.bible.R;
import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.java.KoinJavaComponent;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.readium.r2.streamer.Streamer;

public final class BookshelfViewModel extends AndroidViewModel implements KoinComponent {
    public final Application app;
    public final BookStore bookRepository;
    public final AnalyticsTracker analytics;
    public final ContextHelper fileStore;
    public final LibraryRepository bookImporter;
    public final String appDirectory;
    /**
     * LiveData view of the network client's language flow; it collects only while it has active
     * observers.
     */
    public final LiveData bookListFlow;
    public final EventChannel events;
    /**
     * Starts false; it is not read or changed anywhere in this class.
     */
    public final AtomicBoolean importInProgress;
    public final SingleLiveEvent exploreUrl;
    public final Lazy preferenceStore$delegate;
    public final Lazy interstitialAdManager$delegate;
    public final Lazy analyticsTracker$delegate;
    public final LiveData readingNowBooks;
    public final MediatorLiveData recentBooks;
    public final MediatorLiveData userImportedBooks;
    // The query each of the two lists shows now: setSortingOrder swaps it for the chosen order's.
    private LiveData recentBooksQuery;
    private LiveData userImportedBooksQuery;
    /**
     * Written only by buildFeed, with an EmptyFeedState or null; emptyStateView is the same
     * object.
     */
    public final MutableLiveData emptyState;
    public final MutableLiveData emptyStateView;
    /**
     * Starts as BookLoadState(false, null); feedStateView and importResult refer to this same
     * object.
     */
    public final MutableLiveData feedState;
    public final MutableLiveData feedStateView;
    /**
     * Starts as SearchTitleInfo(false, ""); searchStateView is the same object.
     */
    public final MutableLiveData searchState;
    public final MutableLiveData searchStateView;
    /**
     * Read and cleared by LastBookAutoOpener, so the automatic open of the first book happens at
     * most once per setting.
     */
    public boolean pendingAutoOpen;
    /**
     * When null or empty, buildFeed adds the reading-now section and may post the empty state; a
     * non-empty query suppresses both.
     */
    public String searchQuery;
    public final MutableLiveData remoteBooks;
    // Names other screens read: the analytics, the all-books list, the import state and the
    // preferences store.
    public final AnalyticsTracker eventLogger;
    /**
     * Same object as recentBooks, as is bookshelfState, so observers of any of these names see the
     * same list.
     */
    public final MediatorLiveData booksLiveData;
    public final MediatorLiveData bookshelfState;
    public final MutableLiveData importResult;
    public final Lazy<PreferenceStore> preferences;

    /**
     * The Application fields are read before any query is built, because every query below goes
     * through bookRepository.
     */
    public BookshelfViewModel(android.app.Application application, NetworkClient observeLanguageFlow, AnalyticsTracker analyticsTracker, RemoteConfig remoteConfig, LibraryRepository bookImporter, ContextHelper fileStore) {
        super(application);
        analytics = analyticsTracker;
        this.bookImporter = bookImporter;
        this.fileStore = fileStore;

        // A single MutableLiveData backs feedState, feedStateView and, at the end of the
        // constructor, importResult, so a write through any one name reaches observers of all
        // three.
        MutableLiveData importState = new MutableLiveData();
        importState.setValue(new BookLoadState(false, null));
        feedState = importState;
        feedStateView = importState;
        MutableLiveData searchTitle = new MutableLiveData();
        searchTitle.setValue(new SearchTitleInfo(false, ""));
        searchState = searchTitle;
        searchStateView = searchTitle;
        app = (Application) application;
        // The Application must have repository and storagePath set before this view model is
        // created, or construction throws.
        BookStore repository = app.bookRepository;
        if (repository == null) {
            Intrinsics.throwUninitializedPropertyAccessException("repository");
            throw null;
        }
        bookRepository = repository;
        new Streamer(application, null, false, null, null, null, null, null, 254, null);
        String storagePath = app.appDirectory;
        if (storagePath == null) {
            Intrinsics.throwUninitializedPropertyAccessException("storagePath");
            throw null;
        }
        appDirectory = storagePath;
        // Buffered channel whose senders suspend when the buffer is full rather than dropping
        // events; it is tied to viewModelScope, so it ends when the view model is cleared.
        events = new EventChannel(ChannelKt.Channel(Channel.BUFFERED, BufferOverflow.SUSPEND, null), ViewModelKt.getViewModelScope(this));
        preferenceStore$delegate = KoinJavaComponent.inject(PreferenceStore.class);
        MediatorLiveData recent = new MediatorLiveData();
        // The initial recentBooks source is the repository's observeBooks query; storing it in
        // recentBooksQuery lets setSortingOrder remove exactly this source later.
        LiveData allBooksQuery = bookRepository.observeBooks();
        ObserverWrapper recentObserver = new ObserverWrapper(4, new ListLiveDataForwarder(recent, 0));
        recent.addSource(allBooksQuery, recentObserver);
        recentBooksQuery = allBooksQuery;
        this.recentBooks = recent;
        emptyState = new MutableLiveData();
        emptyStateView = emptyState;
        bookListFlow = FlowLiveDataConversions.asLiveData(observeLanguageFlow.languageFlow);
        remoteBooks = remoteConfig.remoteBooks;
        BookDao bookDao = (BookDao) bookRepository.bookDao;
        bookDao.getClass();
        // Reading now keeps non-deleted books that were opened at least once or whose stored
        // progression differs from the bound "{}". For example, a book with last_opened_ts 0 and
        // progression "{}" is left out, and the most recently opened book comes first.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 AND (last_opened_ts > 0 or progression != ?) ORDER BY last_opened_ts desc", 1);
        roomSQLiteQuery.bindString(1, "{}");
        // Room reruns this query whenever the books table changes; false means it does not run
        // inside a transaction.
        readingNowBooks = bookDao.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao, roomSQLiteQuery, 7));
        MediatorLiveData imported = new MediatorLiveData();
        BookSource bookSource = BookSource.USER_IMPORTED;
        bookDao.getClass();
        RoomSQLiteQuery roomSQLiteQuery2 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 AND src = ? ORDER BY last_opened_ts desc", 1);
        // Matches rows whose src column holds the USER_IMPORTED name as written by
        // BookDao.sourceName.
        roomSQLiteQuery2.bindString(1, BookDao.sourceName(bookSource));
        LiveData roomTrackingLiveData2 = bookDao.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao, roomSQLiteQuery2, 8));
        ObserverWrapper importedObserver = new ObserverWrapper(4, new ListLiveDataForwarder(imported, 1));
        imported.addSource(roomTrackingLiveData2, importedObserver);
        // Kept so setSortingOrder can detach this source before attaching the reordered one.
        userImportedBooksQuery = roomTrackingLiveData2;
        this.userImportedBooks = imported;
        this.interstitialAdManager$delegate = KoinJavaComponent.inject(InterstitialAdManager.class);
        this.analyticsTracker$delegate = KoinJavaComponent.inject(AnalyticsTracker.class);
        this.importInProgress = new AtomicBoolean(false);
        this.exploreUrl = new SingleLiveEvent();
        this.eventLogger = analyticsTracker;
        this.booksLiveData = recentBooks;
        this.bookshelfState = recentBooks;
        this.importResult = feedState;
        this.preferences = preferenceStore$delegate;
    }

    // Drops downloaded or imported books whose file no longer exists on disk
    public static ArrayList filterExistingBooks(List list) {
        // A null input list gives null, not an empty list. Books from any other source are kept
        // without a disk check. For example, [bundled, imported with a missing file, downloaded
        // with a file present] gives [bundled, downloaded with a file present]. Each checked book
        // costs one File.exists call on the calling thread.
        ArrayList existing = null;
        if (list != null) {
            Iterable iterable = (Iterable) list;
            existing = new ArrayList();
            for (Object item : iterable) {
                Book book = (Book) item;
                if ((book.getSource() == BookSource.DOWNLOADED_FROM_EXPLORE || book.getSource() == BookSource.USER_IMPORTED) && !new File(book.getFilePath()).exists()) {
                    book = null;
                }
                if (book != null) {
                    existing.add(item);
                }
            }
        }
        return existing;
    }

    @Override
    public final Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Sections are added in a fixed order: reading now (horizontal layout 0, only when there is no
     * search query), imported (grid layout 1), then the whole collection (grid layout 1). Each
     * section is filtered through filterExistingBooks and skipped when it ends up null or empty.
     */
    public final ArrayList buildFeed() {
        ArrayList feed = new ArrayList();
        String query = this.searchQuery;
        if (query == null || query.length() == 0) {
            List readingNow = filterExistingBooks((List) readingNowBooks.getValue());
            if (readingNow != null && !readingNow.isEmpty()) {
                feed.add(new BookshelfFeedItem(R.string.reading_now, readingNow, 0));
            }
        }
        List imported = filterExistingBooks((List) userImportedBooks.getValue());
        if (imported != null && !imported.isEmpty()) {
            feed.add(new BookshelfFeedItem(R.string.user_imported_books, imported, 1));
        }
        List recent = filterExistingBooks((List) recentBooks.getValue());
        if (recent != null && !recent.isEmpty()) {
            int recentCount = recent.size();
            List list = (List) userImportedBooks.getValue();
            // The collection section appears only when it holds more books than the imported list,
            // so a shelf made up only of imported books is not shown twice. The filtered recent
            // count is compared with the unfiltered imported count: with 7 recent and 5 imported
            // the section shows, with 5 and 5 it does not.
            if (recentCount > (list != null ? list.size() : 0)) {
                feed.add(new BookshelfFeedItem(R.string.collection, recent, 1));
            }
        }
        // postValue lets this run off the main thread; posting null clears an earlier empty state
        // when the feed has items or a search is active.
        boolean isEmpty = feed.isEmpty();
        Object emptyFeedState = null;
        if (isEmpty) {
            String currentQuery = this.searchQuery;
            if (currentQuery == null || currentQuery.length() == 0) {
                emptyFeedState = new EmptyFeedState();
            }
        }
        emptyState.postValue(emptyFeedState);
        return feed;
    }

    /**
     * Returns the Job from viewModelScope, so the caller can cancel or join the open; the
     * coroutine is also cancelled when the view model is cleared.
     */
    public final Job openBook(Activity activity, String bookId) {
        return BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenBookAction(this, bookId, activity, null));
    }

    /**
     * The book and activity are captured in a MultiActionLambda of kind 0 and handed to the ad
     * manager as its callback; whether and when that callback runs is decided by the ad manager.
     */
    public final void openBookAfterInterstitial(Book book, FragmentActivity activity) {
        Intrinsics.checkNotNullParameter(book, "book");
        ((InterstitialAdManager) interstitialAdManager$delegate.getValue()).showInterstitial(activity, (Function0) new MultiActionLambda(this, book, activity, 0));
    }

    /**
     * An order of 0 throws a NullPointerException right after the check. Values 1 to 4 select
     * title ascending, title descending, author ascending and author descending.
     */
    public final void setSortingOrder(int sortingOrder) {
        SortingOrderUtils.check(sortingOrder, "sortingOrder");
        if (sortingOrder == 0) {
            throw null;
        }
        // Each list keeps one query, its chosen order's, so a later write re-runs no earlier order.
        recentBooks.removeSource(recentBooksQuery);
        userImportedBooks.removeSource(userImportedBooksQuery);
        // After this switch, recentBooks lists all non-deleted books of every source in the chosen
        // order instead of the initial observeBooks query, while userImportedBooks keeps its
        // USER_IMPORTED filter.
        switch (sortingOrder - 1) {
            case 0:
                MediatorLiveData mediatorLiveData = recentBooks;
                BookDao bookDao = (BookDao) bookRepository.bookDao;
                bookDao.getClass();
                RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 ORDER BY title asc", 0);
                LiveData roomTrackingLiveData = bookDao.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao, roomSQLiteQuery, 4));
                // The reordered queries feed their mediators through BookListObserver rather than
                // the ListLiveDataForwarder used at construction.
                ObserverWrapper observer = new ObserverWrapper(4, new BookListObserver(this, 1));
                mediatorLiveData.addSource(roomTrackingLiveData, observer);
                recentBooksQuery = roomTrackingLiveData;
                MediatorLiveData mediatorLiveData2 = userImportedBooks;
                BookStore bookRepository1 = this.bookRepository;
                bookRepository1.getClass();
                BookSource bookSource = BookSource.USER_IMPORTED;
                BookDao bookDao2 = (BookDao) bookRepository1.bookDao;
                bookDao2.getClass();
                RoomSQLiteQuery roomSQLiteQuery2 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 AND src = ? ORDER BY title asc", 1);
                roomSQLiteQuery2.bindString(1, BookDao.sourceName(bookSource));
                LiveData roomTrackingLiveData2 = bookDao2.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao2, roomSQLiteQuery2, 11));
                ObserverWrapper observer2 = new ObserverWrapper(4, new BookListObserver(this, 2));
                mediatorLiveData2.addSource(roomTrackingLiveData2, observer2);
                userImportedBooksQuery = roomTrackingLiveData2;
                break;
            case 1:
                MediatorLiveData mediatorLiveData3 = recentBooks;
                BookDao bookDao3 = (BookDao) bookRepository.bookDao;
                bookDao3.getClass();
                RoomSQLiteQuery roomSQLiteQuery3 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 ORDER BY title desc", 0);
                LiveData roomTrackingLiveData3 = bookDao3.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao3, roomSQLiteQuery3, 6));
                ObserverWrapper observer3 = new ObserverWrapper(4, new BookListObserver(this, 3));
                mediatorLiveData3.addSource(roomTrackingLiveData3, observer3);
                recentBooksQuery = roomTrackingLiveData3;
                MediatorLiveData mediatorLiveData4 = this.userImportedBooks;
                BookStore bookRepository2 = this.bookRepository;
                bookRepository2.getClass();
                BookSource bookSource2 = BookSource.USER_IMPORTED;
                BookDao bookDao4 = (BookDao) bookRepository2.bookDao;
                bookDao4.getClass();
                RoomSQLiteQuery roomSQLiteQuery4 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 AND src = ? ORDER BY title desc", 1);
                roomSQLiteQuery4.bindString(1, BookDao.sourceName(bookSource2));
                LiveData roomTrackingLiveData4 = bookDao4.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao4, roomSQLiteQuery4, 12));
                ObserverWrapper observer4 = new ObserverWrapper(4, new BookListObserver(this, 4));
                mediatorLiveData4.addSource(roomTrackingLiveData4, observer4);
                userImportedBooksQuery = roomTrackingLiveData4;
                break;
            case 2:
                MediatorLiveData mediatorLiveData5 = recentBooks;
                BookDao bookDao5 = (BookDao) bookRepository.bookDao;
                bookDao5.getClass();
                RoomSQLiteQuery roomSQLiteQuery5 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 ORDER BY author asc", 0);
                LiveData roomTrackingLiveData5 = bookDao5.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao5, roomSQLiteQuery5, 2));
                ObserverWrapper observer5 = new ObserverWrapper(4, new BookListObserver(this, 5));
                mediatorLiveData5.addSource(roomTrackingLiveData5, observer5);
                recentBooksQuery = roomTrackingLiveData5;
                MediatorLiveData mediatorLiveData6 = userImportedBooks;
                BookStore bookRepository3 = bookRepository;
                bookRepository3.getClass();
                BookSource bookSource3 = BookSource.USER_IMPORTED;
                BookDao bookDao6 = (BookDao) bookRepository3.bookDao;
                bookDao6.getClass();
                RoomSQLiteQuery roomSQLiteQuery6 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 AND src = ? ORDER BY author asc", 1);
                roomSQLiteQuery6.bindString(1, BookDao.sourceName(bookSource3));
                LiveData roomTrackingLiveData6 = bookDao6.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao6, roomSQLiteQuery6, 9));
                ObserverWrapper observer6 = new ObserverWrapper(4, new BookListObserver(this, 6));
                mediatorLiveData6.addSource(roomTrackingLiveData6, observer6);
                userImportedBooksQuery = roomTrackingLiveData6;
                break;
            case 3:
                MediatorLiveData mediatorLiveData7 = recentBooks;
                BookDao bookDao7 = (BookDao) bookRepository.bookDao;
                bookDao7.getClass();
                RoomSQLiteQuery roomSQLiteQuery7 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 ORDER BY author desc", 0);
                LiveData roomTrackingLiveData7 = bookDao7.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao7, roomSQLiteQuery7, 3));
                ObserverWrapper observer7 = new ObserverWrapper(4, new BookListObserver(this, 7));
                mediatorLiveData7.addSource(roomTrackingLiveData7, observer7);
                recentBooksQuery = roomTrackingLiveData7;
                MediatorLiveData mediatorLiveData8 = userImportedBooks;
                BookStore bookRepository4 = bookRepository;
                bookRepository4.getClass();
                BookSource bookSource4 = BookSource.USER_IMPORTED;
                BookDao bookDao8 = (BookDao) bookRepository4.bookDao;
                bookDao8.getClass();
                RoomSQLiteQuery roomSQLiteQuery8 = RoomSQLiteQuery.acquire("SELECT * FROM books WHERE is_deleted = 0 AND src = ? ORDER BY author desc", 1);
                roomSQLiteQuery8.bindString(1, BookDao.sourceName(bookSource4));
                LiveData roomTrackingLiveData8 = bookDao8.database.getInvalidationTracker().createLiveData(new String[]{"books"}, false, new BookQueryCallable(bookDao8, roomSQLiteQuery8, 10));
                ObserverWrapper observer8 = new ObserverWrapper(4, new BookListObserver(this, 8));
                mediatorLiveData8.addSource(roomTrackingLiveData8, observer8);
                userImportedBooksQuery = roomTrackingLiveData8;
                break;
        }
        if (AppLogFlag.enabled) {
            Tree logger = Timber.Forest;
            String message = "Sorting order changed to " + SortingOrderUtils.describe(sortingOrder);
            logger.getClass();
            if (Timber.treeCount() > 0) {
                logger.d(message);
            }
        }
        // Tracked on every call, even when the order chosen equals the current one; the text
        // matches the debug log message.
        AnalyticsTracker eventTracker = this.analytics;
        String analyticsMessage = "Sorting order changed to " + SortingOrderUtils.describe(sortingOrder);
        ((AnalyticsTracker) eventTracker).track(analyticsMessage);
    }
}
