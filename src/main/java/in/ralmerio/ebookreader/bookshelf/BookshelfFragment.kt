/*
 * Shows the user's bookshelf and connects its search, sort, storage-permission and notification
 * flows to BookshelfViewModel. onCreateView inflates the layout, checks each required child view,
 * builds the binding and attaches the first listeners. onViewCreated then creates the feed
 * adapter, registers the reader launcher and attaches view-lifecycle observers whose handlers are
 * BookshelfCallback instances told apart by a number. Search text goes from the SearchView through
 * onQueryTextChange into the view model's searchQuery and a SearchBooksTask coroutine, while sort
 * menu items pass 1 to 4 to setSortingOrder. binding and bookshelfFeedAdapter are usable only
 * after onCreateView and onViewCreated have run.
 */
package `in`.ralmerio.ebookreader.bookshelf

import analytics.AnalyticsTracker
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBindings
import goals.ReadingGoalViewModel
import app.callbacks.CallbackDispatcher
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import app.ads.AdSessionFlags
import org.koin.core.context.GlobalContext
import databinding.FragmentBookshelfBinding
import delegates.fragmentProperty
import logging.AppLogFlag
import `in`.ralmerio.mohit.bible.R
import storage.PreferenceStore
import org.koin.android.ext.android.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import reader.ReaderResultContract
import app.core.ScopeRegistry
import app.bookshelf.BookshelfCallback
import app.bookshelf.BookshelfClickListener
import app.bookshelf.BookshelfEventHandler
import app.bookshelf.BookshelfResultCallback
import app.bookshelf.BookshelfViewModel
import app.bookshelf.FeedAdapter
import shelf.InitBookshelfTask
import app.bookshelf.LastBookAutoOpener
import app.bookshelf.MultiLambda
import shelf.SearchBooksTask
import `in`.ralmerio.ebookreader.scanFilesForBooks.ScanFilesViewModel
import app.fragment.FragmentSource
import app.fragment.FragmentViewModelFactory
import kotlin.reflect.KProperty

/**
 * Acts as its own SearchView listener, so the search box in the options menu calls straight into
 * this fragment's query methods.
 */
class BookshelfFragment : Fragment(), SearchView.OnQueryTextListener {
    /**
     * Built in onViewCreated and read in onResume; the fragment lifecycle runs onViewCreated
     * before onResume, so the adapter is set by the time onResume reads it.
     */
    lateinit var bookshelfFeedAdapter: FeedAdapter

    lateinit var readerLauncher: ActivityResultLauncher<Any?>

    init {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            val userId = user.uid
        }
    }

    /**
     * The view model is built on the first read of value, not when the fragment is constructed.
     * LazyThreadSafetyMode.NONE takes no lock, so that first read must not happen on two threads
     * at once; the reads shown are in lifecycle, menu and SearchView methods.
     */
    private val _bookshelfViewModel: Lazy<BookshelfViewModel> = lazy(
        LazyThreadSafetyMode.NONE,
        FragmentViewModelFactory(this, null, FragmentSource(this, 2), null, null, 2)
    ) as Lazy<BookshelfViewModel>

    /**
     * Built in the same lazy way as the bookshelf view model; it is first read in onCreateView to
     * observe readingProgress.
     */
    private val _readingGoalViewModel: Lazy<ReadingGoalViewModel> = lazy(
        LazyThreadSafetyMode.NONE,
        FragmentViewModelFactory(this, null, FragmentSource(this, 3), null, null, 3)
    ) as Lazy<ReadingGoalViewModel>

    /**
     * Backed by the fragmentProperty delegate and assigned only in onCreateView, so any read
     * before that goes through the delegate with nothing stored yet. The private setter keeps
     * other classes from replacing it.
     */
    var binding: FragmentBookshelfBinding by fragmentProperty(this)
        private set

    /**
     * Lazily built like the other view models and exposed as a plain JVM field;
     * requestAllFilesAccess and the scanning observer in onCreateView both read it through value.
     */
    @JvmField val storagePermissionViewModel: Lazy<ScanFilesViewModel> = lazy(
        LazyThreadSafetyMode.NONE,
        FragmentViewModelFactory(this, null, FragmentSource(this, 4), null, null, 4)
    ) as Lazy<ScanFilesViewModel>

    init {
        val prefs = get<PreferenceStore>()
    }

    /**
     * Resolved from Koin when the fragment instance is constructed, not when its view is created.
     */
    val analyticsHelper = get<AnalyticsTracker>()

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, before it is created. The Boolean grant result goes to
     * BookshelfResultCallback(this, 0).
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), BookshelfResultCallback(this, 0) as ActivityResultCallback<Boolean>)

    /**
     * Each change stores the new text in the view model and starts a search for it. When the box
     * goes from a non-empty query to empty, the old query is logged first. Example: searchQuery
     * "dune" and new text "" log a search event with search_term "dune". If emptyState also holds
     * a value, a select_content event records "dune" as having no results. Then searchQuery
     * becomes "" and a search for "" is launched. A null s skips all of this and only logs the
     * debug line.
     */
    override fun onQueryTextChange(s: String?): Boolean {
        if (s != null) {
            val viewModel = getViewModel()
            // Log the search once the user clears a non-empty query
            if (s.isEmpty() && viewModel.searchQuery != null && viewModel.searchQuery!!.isNotEmpty()) {
                val analytics = viewModel.analytics
                val firebaseAnalytics = analytics.firebaseAnalytics.value
                val bundle = Bundle()
                bundle.putString("search_term", viewModel.searchQuery)
                firebaseAnalytics.logEvent("search", bundle)
                if (viewModel.emptyState.value != null) {
                    // searchQuery was checked non-null just above, so the empty-string fallback is
                    // only there to satisfy the nullable type.
                    val query = viewModel.searchQuery ?: ""
                    val noResultsAnalytics = analytics.firebaseAnalytics.value
                    val noResultsBundle = Bundle()
                    noResultsBundle.putString("content_type", "No search results found")
                    noResultsBundle.putString("item_name", query)
                    noResultsBundle.putString("item_id", query)
                    noResultsAnalytics.logEvent("select_content", noResultsBundle)
                }
            }
            // This must come after the analytics block, because that block reads the previous
            // query from searchQuery; assigning first would log the new, empty text instead.
            viewModel.searchQuery = s
            // Every keystroke launches a new coroutine in viewModelScope, and earlier ones are not
            // cancelled here. All of them stop when the view model is cleared.
            viewModel.viewModelScope.launch(block = SearchBooksTask(viewModel, s, null))
        }
        // The debug line is written only when AppLogFlag is on and at least one Timber tree is
        // planted; the same guard is used throughout the fragment.
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logger.d("on query text change: $s")
            }
        }

        // Returning true tells the SearchView the change was handled.
        return true
    }

    // Results already update on each text change, so submitting only logs
    override fun onQueryTextSubmit(s: String?): Boolean {
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logger.d("on query text submit")
            }
        }
        // Returning true marks the submit as handled, so the SearchView does not run its own
        // default submit action.
        return true
    }

    /**
     * Does nothing when ScanFilesViewModel reports that storage permission is already granted.
     * Otherwise it takes one of two routes by API level. On API 30 and above it opens the
     * all-files-access settings screen, and the user grants access there. Below API 30 it asks for
     * READ_EXTERNAL_STORAGE at runtime through permissionLauncher.
     */
    fun requestAllFilesAccess() {
        val viewModel = storagePermissionViewModel.value
        val context = requireContext()
        if (!viewModel.hasStoragePermission(context)) {
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    // This settings action shows the toggle for one app, chosen by the package URI
                    // set on the intent below, for example "package:" followed by the activity's
                    // package name.
                    val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setData(
                        Uri.parse(
                            String.format(
                                "package:%s",
                                requireActivity().getPackageName()
                            )
                        )
                    )

                    // Bundle.EMPTY is passed as the options bundle, so the launch carries no
                    // activity options.
                    startActivity(intent, Bundle.EMPTY)
                } catch (ex: Exception) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                    startActivity(intent)
                }
            } else {
                // The grant or denial comes back asynchronously through the callback registered on
                // permissionLauncher, not as a return value here.
                permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
    }

    /**
     * Returns the same lazily built instance as the viewModel property, so both paths share one
     * view model.
     */
    fun getViewModel(): BookshelfViewModel {
        return _bookshelfViewModel.value
    }

    /** The same view model as a property, as the Kotlin callbacks read it. */
    val viewModel: BookshelfViewModel
        /**
         * A Kotlin property named viewModel would get a JVM getter called getViewModel, which
         * would clash with the method above. The JvmName renames that getter to viewModelProperty.
         */
        @JvmName("viewModelProperty") get() = _bookshelfViewModel.value

    /**
     * The action button of the storage-permission dialog asks for file access.
     */
    fun handleDialogAction() {
        requestAllFilesAccess()
    }

    /**
     * The resource id is shown as a long toast only while the fragment has a context. Once the
     * fragment is detached, context is null, so the call only writes a debug log and returns.
     */
    fun showToast(id: Int) {
        val context = context
        context?.let {
            Toast.makeText(it, id, Toast.LENGTH_LONG).apply {
                show()
            }
        } ?: run {
            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.Forest.treeCount > 0) {
                    logger.d("Could not show toast because context is null")
                }
            }
        }
    }

    /**
     * Called because onViewCreated calls setHasOptionsMenu(true). It inflates the sort menu, finds
     * the search and premium items, and makes this fragment the listener for the search view.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_sort, menu)

        var searchItem = menu.findItem(R.id.search)
        var premiumItem = menu.findItem(R.id.premium_custom)

        // The search item's action view is cast straight to SearchView, so the menu resource must
        // declare that class as the item's action view.
        val searchView = searchItem.actionView as SearchView
        // Observed with the fragment as owner; the previous menu's observer is removed first, so
        // only the current menu item is updated.
        getViewModel().bookListFlow.removeObservers(this)
        getViewModel().bookListFlow
            .observe(this, Observer(MultiLambda(1, premiumItem, this)))
        // After this, typing in the menu's search box calls onQueryTextChange and
        // onQueryTextSubmit on this fragment.
        searchView.setOnQueryTextListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each required child view is looked up in turn. The first one missing sets missingId to its id,
        // and the throw below reports that id's resource name.
        val view: View = inflater.inflate(R.layout.fragment_bookshelf, container, false)
        val missingId: Int
        val animationView = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.animationView)
        if (animationView != null) {
            val bookshelfAddBookFab =
                ViewBindings.findChildViewById<FloatingActionButton>(view, R.id.bookshelf_addBookFab)
            if (bookshelfAddBookFab != null) {
                val bookshelfFeed = ViewBindings.findChildViewById<RecyclerView>(view, R.id.bookshelf_feed)
                if (bookshelfFeed != null) {
                    val emptyBooksReasonImage =
                        ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.empty_books_reason_image)
                    if (emptyBooksReasonImage != null) {
                        val emptyBooksReasonText =
                            ViewBindings.findChildViewById<TextView>(view, R.id.empty_books_reason_text)
                        if (emptyBooksReasonText != null) {
                            val emptyBooksView =
                                ViewBindings.findChildViewById<LinearLayout>(view, R.id.empty_books_view)
                            if (emptyBooksView != null) {
                                val readingGoalLayout =
                                    ViewBindings.findChildViewById<RelativeLayout>(view, R.id.reading_goal_layout)
                                if (readingGoalLayout != null) {
                                    val searchOnlineHeader =
                                        ViewBindings.findChildViewById<LinearLayout>(view, R.id.search_online_header)
                                    if (searchOnlineHeader != null) {
                                        val searchOnlineHeaderButton =
                                            ViewBindings.findChildViewById<AppCompatButton>(view, R.id.search_online_header_button)
                                        if (searchOnlineHeaderButton != null) {
                                            val searchOnlineHeaderText =
                                                ViewBindings.findChildViewById<TextView>(view, R.id.search_online_header_text)
                                            if (searchOnlineHeaderText != null) {
                                                val smallBookshelfProgress =
                                                    ViewBindings.findChildViewById<ProgressBar>(view, R.id.small_progress_bookshelf)
                                                if (smallBookshelfProgress != null) {
                                                    val swipeToScanFilesLayout =
                                                        ViewBindings.findChildViewById<SwipeRefreshLayout>(view, R.id.swipe_to_scan_files_layout)
                                                    if (swipeToScanFilesLayout != null) {
                                                        val todaysReading =
                                                            ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_todays_reading)
                                                        if (todaysReading != null) {
                                                            val todaysReadingTime =
                                                                ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_todays_reading_time)
                                                            if (todaysReadingTime != null) {
                                                                val bookshelfBinding =
                                                                    FragmentBookshelfBinding(
                                                                        view as CoordinatorLayout,
                                                                        animationView,
                                                                        bookshelfAddBookFab,
                                                                        bookshelfFeed,
                                                                        emptyBooksReasonImage,
                                                                        emptyBooksReasonText,
                                                                        emptyBooksView,
                                                                        readingGoalLayout,
                                                                        searchOnlineHeader,
                                                                        searchOnlineHeaderButton,
                                                                        searchOnlineHeaderText,
                                                                        smallBookshelfProgress,
                                                                        swipeToScanFilesLayout,
                                                                        todaysReading,
                                                                        todaysReadingTime
                                                                    )
                                                                // The binding is stored before any listener is
                                                                // attached, because the lines below and the
                                                                // lifecycle methods that follow read the views
                                                                // through binding.
                                                                binding = bookshelfBinding
                                                                binding.tvTodaysReading
                                                                    .setOnClickListener(
                                                                        BookshelfClickListener(
                                                                            this,
                                                                            0
                                                                        )
                                                                    )
                                                                // This observer is tied to the view's lifecycle, like
                                                                // scanning below.
                                                                _readingGoalViewModel.value.readingProgress.observe(
                                                                    viewLifecycleOwner,
                                                                    Observer(
                                                                        BookshelfCallback(
                                                                            this,
                                                                            2
                                                                        )
                                                                    )
                                                                )
                                                                // The refresh gesture is routed to
                                                                // CallbackDispatcher, but onViewCreated disables
                                                                // this layout, so the gesture does not fire while it
                                                                // stays disabled.
                                                                binding.swipeToScanFilesLayout.setOnRefreshListener(
                                                                    CallbackDispatcher(
                                                                        this,
                                                                        9
                                                                    )
                                                                )
                                                                storagePermissionViewModel.value.scanning.observe(
                                                                    getViewLifecycleOwner(),
                                                                    Observer(
                                                                        BookshelfCallback(
                                                                            this,
                                                                            3
                                                                        )
                                                                    )
                                                                )
                                                                // The cast to CoordinatorLayout when the binding was
                                                                // built requires the layout's root to be a
                                                                // CoordinatorLayout; any other root throws
                                                                // ClassCastException there.
                                                                return binding
                                                                    .root
                                                            }
                                                            missingId = R.id.tv_todays_reading_time
                                                        } else {
                                                            missingId = R.id.tv_todays_reading
                                                        }
                                                    } else {
                                                        missingId = R.id.swipe_to_scan_files_layout
                                                    }
                                                } else {
                                                    missingId = R.id.small_progress_bookshelf
                                                }
                                            } else {
                                                missingId = R.id.search_online_header_text
                                            }
                                        } else {
                                            missingId = R.id.search_online_header_button
                                        }
                                    } else {
                                        missingId = R.id.search_online_header
                                    }
                                } else {
                                    missingId = R.id.reading_goal_layout
                                }
                            } else {
                                missingId = R.id.empty_books_view
                            }
                        } else {
                            missingId = R.id.empty_books_reason_text
                        }
                    } else {
                        missingId = R.id.empty_books_reason_image
                    }
                } else {
                    missingId = R.id.bookshelf_feed
                }
            } else {
                missingId = R.id.bookshelf_addBookFab
            }
        } else {
            missingId = R.id.animationView
        }
        // This is reached only when a lookup above returned null; missingId always holds that view's id.
        val resourceName = view.getResources().getResourceName(missingId)
        // getResourceName returns the full package:type/name form, so the message names the exact
        // view id that was missing from the inflated layout.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Each of the four sort items passes its own number to setSortingOrder, from titleAsc as 1 to
     * authorDesc as 4. Any other item returns false, which lets normal menu processing continue
     * elsewhere.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            R.id.titleAsc -> getViewModel().setSortingOrder(1)
            R.id.titleDesc -> getViewModel().setSortingOrder(2)
            R.id.authorAsc -> getViewModel().setSortingOrder(3)
            R.id.authorDesc -> getViewModel().setSortingOrder(4)
            else -> return false
        }
        return true
    }

    /**
     * On every resume this does four things in order. It opens a book named in the launching
     * intent, refreshes the feed, logs the screen and clears the ad session flag. Then it starts
     * LastBookAutoOpener on the IO dispatcher.
     */
    override fun onResume() {
        super.onResume()
        val activity = getActivity()
        if (activity != null) {
            val viewModel = getViewModel()

            if (AppLogFlag.enabled) {
                val logger = Timber.Forest
                if (Timber.Forest.treeCount > 0) {
                    logger.d("activity intent " + activity.getIntent().getStringExtra("notification_book_id"))
                }
            }

            // Example: an intent carrying notification_book_id "42" logs the action and opens book
            // "42". The extra is then removed, so a later resume of the same activity does not
            // open it again. A null or empty id skips the opening, but the extra is still removed.
            activity.getIntent()
                ?.let { intent ->
                    val bookId: String? = intent.getStringExtra("notification_book_id")
                    if (bookId != null && !bookId.isEmpty()) {
                        if (AppLogFlag.enabled) {
                            val logger = Timber.Forest
                            if (Timber.Forest.treeCount > 0) {
                                logger.d("Morning notification tapped, Open the book")
                            }
                        }

                        val analytics = viewModel.analytics
                        analytics.logAction("Open book from daily notification")

                        viewModel.openBook(activity, bookId)
                    }

                    intent.removeExtra("notification_book_id")
                }
        }

        // The adapter is told to redraw every time. Only when its current list has items is it
        // refreshed again, set back on the RecyclerView and the activity reported as fully drawn.
        // With an empty list, reportFullyDrawn is not called here.
        bookshelfFeedAdapter.notifyDataSetChanged()
        val feedItems = bookshelfFeedAdapter.currentList
        if (feedItems.size != 0) {
            bookshelfFeedAdapter.notifyDataSetChanged()
            binding.bookshelfFeed.setAdapter(bookshelfFeedAdapter)
            // reportFullyDrawn tells the platform the activity's content is ready, which marks the
            // end of its launch-to-fully-drawn timing.
            this.requireActivity().reportFullyDrawn()
        }

        val viewModel = getViewModel()
        val activity2 = getActivity()
        val analytics = viewModel.analytics
        analytics.logScreen("Bookshelf screen")
        // AdSessionFlags is taken from the Koin root scope, so this sets a shared instance, not
        // one owned by the fragment; isEnabled goes back to false on every resume.
        val appConfig = ScopeRegistry(GlobalContext.get()).rootScope
            .get<AdSessionFlags>(AdSessionFlags::class, null, null)
        appConfig.isEnabled = false

        // activity2 comes from getActivity and can be null. It is handed to LastBookAutoOpener as
        // it is, and that work runs on the IO dispatcher.
        viewModel.viewModelScope.launch(Dispatchers.IO, block = LastBookAutoOpener(viewModel, activity2, null) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * Sets up everything that depends on the view. This starts the bookshelf load, collects view
     * model events and builds the feed adapter. It also registers result callbacks and configures
     * the RecyclerView before attaching the LiveData observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = getViewModel()

        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logger.d("Bookshelf viewmodel init")
            }
        }

        // The initial load runs on the IO dispatcher in viewModelScope and is launched again each
        // time the view is recreated.
        viewModel.viewModelScope.launch(Dispatchers.IO, block = InitBookshelfTask(viewModel, null))

        // Events are collected against viewLifecycleOwner, so collection is tied to this view
        // instance, not to the fragment.
        viewModel.events.collectIn(
            viewLifecycleOwner,
            BookshelfEventHandler(this, null) as suspend (Any?) -> Unit
        )

        // Its two callbacks are BookshelfCallback instances 9 and 10, which receive the adapter's
        // events.
        bookshelfFeedAdapter = FeedAdapter(
            BookshelfCallback(this, 9),
            BookshelfCallback(this, 10)
        )
        registerForActivityResult(
            ActivityResultContracts.OpenDocument(),
            BookshelfResultCallback(this, 1) as ActivityResultCallback<Uri?>
        )
        // readerLauncher is lateinit and set only here, so using it before onViewCreated
        // throws UninitializedPropertyAccessException.
        readerLauncher = registerForActivityResult(
            ReaderResultContract(),
            BookshelfResultCallback(this, 2)
        )
        // Removing the item animator means list updates are applied without RecyclerView's change
        // animations.
        binding.bookshelfFeed.setItemAnimator(null)
        val feedRecycler = binding.bookshelfFeed
        feedRecycler.setLayoutManager(LinearLayoutManager(requireContext()))
        feedRecycler.setAdapter(bookshelfFeedAdapter)
        binding.searchOnlineHeaderButton
            .setOnClickListener(BookshelfClickListener(this, 1))
        // Each LiveData below is observed against viewLifecycleOwner and handed to a
        // BookshelfCallback chosen by its number, so the handlers stop with the view, not the
        // fragment.
        viewModel.emptyStateView.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 5)))
        viewModel.readingNowBooks.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 6)))
        viewModel.bookshelfState.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 7)))
        viewModel.userImportedBooks.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 8)))
        viewModel.searchStateView.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 4)))
        // The pull-to-scan gesture starts disabled, so the refresh listener set in onCreateView
        // does not run while it stays disabled.
        binding.swipeToScanFilesLayout.setEnabled(false)
        viewModel.remoteBooks.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 0)))
        viewModel.exploreUrl.observe(viewLifecycleOwner, Observer(BookshelfCallback(this, 1)))
        // 8 is View.GONE, so the add-book button is hidden and takes no space in the layout.
        binding.bookshelfAddBookFab.setVisibility(8)
        // This makes the host call onCreateOptionsMenu, which attaches the search view and the
        // premium item observer.
        setHasOptionsMenu(true)
    }

    companion object {
        /** The delegated properties (Java callers read it and ignore it). */
        @JvmField
        val delegatedProperties: Array<KProperty<*>> = arrayOf(BookshelfFragment::binding)
    }
}
