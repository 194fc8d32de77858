/*
 * Drives the bookshelf through MainActivity under Robolectric: importing picked, remote, scanned
 * and engine-fed books, the feed's sections, search and sort, opening, deleting and auto-opening
 * books, the reading-goal widget, the premium item, storage permission flows, the downloader,
 * cover paths and custom tabs. The static helpers read the feed adapter's current list, find rows
 * and book items among the feed RecyclerView's children, reach the toolbar menu and its search
 * view, and run the app's suspend repository calls through runBlocking on the test thread. Book
 * files come from AppTest's epub helper; shared storage and the all-files app-op are set per test
 * through storageAccess before MainActivity starts.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.ads.AdSessionFlags;
import app.library.CustomTabLauncher;
import app.library.FileToImport;
import app.library.LibraryRepository;
import storage.PreferenceStore;
import bb.NetworkClient;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import download.DownloadEvent;
import download.DownloadFailed;
import download.DownloadProgress;
import download.DownloadedFile;
import download.Downloader;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.Application;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.ebookreader.bookshelf.BookshelfFragment;
import in.ralmerio.ebookreader.model.Book;
import in.ralmerio.ebookreader.model.BookSource;
import in.ralmerio.ebookreader.model.BookshelfFeedItem;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.ebookreader.scanFilesForBooks.ui.ScanAllFiles;
import in.ralmerio.mohit.bible.R;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.FlowCollector;
import org.json.JSONObject;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.readium.r2.shared.publication.Locator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Part C of JOBS.md: the bookshelf and the library, driven through MainActivity and its bookshelf. */
@Config(qualifiers = "h1000dp") // the whole feed on screen
public class BookshelfTest extends AppTest {
  static final String LANTERN = "A Lantern by the River"; // the pre-packaged book (assets/books)
  /**
   * The pre-packaged book's identifier, checked against the bookId extras and used for repository
   * lookups.
   */
  static final String LANTERN_ID = "urn:uuid:5c0e7f3a-2b1d-4c8e-9a6f-7d3e21b4a9c0";

  /**
   * Polls until some section lists the title, then returns the activity so calls can be chained.
   */
  static MainActivity shelfWith(MainActivity activity, String title) {
    await(() -> feed(activity).toString().contains(title));
    return activity;
  }

  /** The shelf's feed as its adapter holds it, a "section: title, title" line per section. */
  static List<String> feed(MainActivity activity) {
    // One line per section, e.g. "Collection: Psalms, A Lantern by the River", with the section
    // title resolved from its string resource.
    List<String> feed = new ArrayList<>();
    for (Object item : shelf(activity).getBookshelfFeedAdapter().getCurrentList()) {
      BookshelfFeedItem section = (BookshelfFeedItem) item;
      feed.add(activity.getString(section.getTitle()) + ": "
          + section.getBooks().stream().map(Book::getTitle).collect(Collectors.joining(", ")));
    }
    return feed;
  }

  /** The book list of the feed section with this title. */
  static RecyclerView section(Activity activity, String title) {
    // Only rows laid out as children are searched, which the tall-screen qualifier makes all of
    // them; null when no row has that title.
    RecyclerView feed = activity.findViewById(R.id.bookshelf_feed);
    for (int i = 0; i < feed.getChildCount(); i++) {
      View row = feed.getChildAt(i);
      if (title.equals(((TextView) row.findViewById(R.id.bookshelf_feed_title)).getText().toString())) {
        return row.findViewById(R.id.bookshelf_feed_book_list);
      }
    }
    return null;
  }

  /** The shelf item (cover and title) of the book with this title. */
  static View item(Activity activity, String title) {
    RecyclerView feed = activity.findViewById(R.id.bookshelf_feed);
    // Rows are scanned from the last upward, so a book shown in several sections is found in the
    // lowest one; no match fails the test.
    for (int i = feed.getChildCount() - 1; i >= 0; i--) {
      for (View view : feed.getChildAt(i).findViewById(R.id.bookshelf_feed_book_list).getTouchables()) {
        if (texts(view, R.id.book_title).contains(title)) return view;
      }
    }
    throw new AssertionError("no book " + title);
  }

  /**
   * The shelf is taken as the first child fragment of the nav host, so it must be the current
   * destination.
   */
  static BookshelfFragment shelf(MainActivity activity) {
    return (BookshelfFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
        .getChildFragmentManager().getFragments().get(0);
  }

  static Menu menu(Activity activity) {
    // The first Toolbar found under the decor view holds the activity's menu.
    return ((Toolbar) find(activity.getWindow().getDecorView(), Toolbar.class::isInstance)).getMenu();
  }

  static SearchView search(Activity activity, String query) {
    SearchView view = (SearchView) menu(activity).findItem(R.id.search).getActionView();
    // Passing false changes the text without submitting, and the shelf filters on that text
    // change.
    view.setQuery(query, false);
    return view;
  }

  /** Pulls the swipe-to-scan layout's refresh listener, as a swipe does. */
  static void refresh(BookshelfFragment shelf) throws Exception {
    // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh runs
    // the scan without a gesture.
    Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
    listener.setAccessible(true);
    ((SwipeRefreshLayout.OnRefreshListener) listener.get(shelf.getBinding().swipeToScanFilesLayout)).onRefresh();
  }

  /** The reader that the activity started, once it has. */
  static Intent readerStarted(Activity activity) {
    // Drains the intents started for a result and returns the first aimed at ReaderActivity,
    // dropping the others; null makes await try again.
    return await(() -> {
      for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
        if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(ReaderActivity.class.getName())) {
          return started.intent;
        }
      }
      return null;
    });
  }

  /** Shared storage, with or without the all-files access that the scan needs (API 30+). */
  static File storageAccess(int mode) {
    // Makes a shadow external folder the external storage directory and sets the all-files app-op
    // for this app's uid to the given mode.
    File storage = ShadowEnvironment.addExternalDir("storage");
    ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    shadowOf(app().getSystemService(AppOpsManager.class))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app().getApplicationInfo().uid, app().getPackageName(), mode);
    return storage;
  }

  static Application app() {
    return (Application) RuntimeEnvironment.getApplication();
  }

  static <T> T run(Function2<CoroutineScope, Continuation<? super T>, Object> block) throws Exception {
    // Blocks the test thread until the suspend block finishes, with the scope and continuation
    // passed in as a Java Function2.
    return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
  }

  static Book book(String id) throws Exception {
    return run((scope, c) -> app().bookRepository.getBook(id, true, c));
  }

  /** Saves a reading position of the book titled so, as the reader does. */
  static void read(String title) throws Exception {
    // A locator for the chapter c0.xhtml; a saved position is what puts a book under Reading now.
    Locator locator = Locator.fromJSON(new JSONObject("{\"href\":\"/OEBPS/c0.xhtml\",\"type\":\"application/xhtml+xml\"}"));
    run((scope, c) -> app().bookRepository.saveProgression(locator, title, 1, c));
  }

  /** Imports the files as user-imported books, as the app's import jobs call the engine. */
  static List<Book> importBooks(File... files) throws Exception {
    List<FileToImport> list = new ArrayList<>();
    for (File file : files) list.add(new FileToImport(file, null));
    LibraryRepository library = KoinJavaComponent.get(LibraryRepository.class);
    return run((scope, c) -> library.processBooks(list, BookSource.USER_IMPORTED, c));
  }

  File notABook(File dir, String name) throws IOException {
    // A null folder means the temporary root; the plain-text content cannot be opened as a book
    // despite the .epub name.
    File file = new File(dir == null ? folder.getRoot() : dir, name);
    Files.write(file.toPath(), "Shopping list: bread, milk.".getBytes());
    return file;
  }

  @Test // J29, J44
  public void importsAPickedDocumentAndReportsAFileThatIsNotABook() throws Exception {
    MainActivity activity = startMain(null);
    File picked = epub("picked.epub", "urn:test:picked", "Picked Tale", "Ann", "Once.");
    // Hands the URI to the shelf as if the picker had returned it; the picked file is still there
    // after the import.
    new BookshelfResultCallback(shelf(activity), 1).onActivityResult(Uri.fromFile(picked));
    shelfWith(activity, "Picked Tale");
    assertTrue(picked.exists());
    assertEquals(activity.getString(R.string.importing_book), ShadowToast.getTextOfLatestToast());

    // A failed import through this path reports a toast and leaves the file, unlike the engine in
    // importBooks, which deletes it.
    File notes = notABook(null, "notes.epub");
    new BookshelfResultCallback(shelf(activity), 1).onActivityResult(Uri.fromFile(notes));
    await(() -> activity.getString(R.string.book_importing_failed).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(notes.exists());
  }

  @Test // J30, J37
  public void withNothingToImportTheShelfShowsItsEmptyState() {
    ((PreferenceStore) KoinJavaComponent.get(PreferenceStore.class)).putBoolean("importBooks", false);
    MainActivity activity = startMain(null);
    // Returns the message view only once it is shown; null makes await retry.
    TextView message = await(() -> activity.<TextView>findViewById(R.id.empty_books_reason_text).isShown()
        ? activity.<TextView>findViewById(R.id.empty_books_reason_text) : null);
    assertEquals(activity.getString(R.string.empty_bookshelf_message), message.getText().toString());
    assertTrue(activity.findViewById(R.id.empty_books_reason_image).isShown());
    assertEquals(View.GONE, activity.findViewById(R.id.bookshelf_feed).getVisibility());
    assertTrue(feed(activity).isEmpty());
  }

  @Test // J32
  public void downloadsAndImportsTheRemoteConfigBooks() throws Exception {
    MainActivity activity = startMain(null);
    BookshelfViewModel viewModel = shelf(activity).getViewModel();
    // Waits for the first remote list and its import to finish, so the value set next is the one
    // processed.
    await(() -> viewModel.remoteBooks.getValue() != null && !viewModel.importInProgress.get());
    File remote = epub("remote.epub", "urn:test:remote", "Remote Tale", "Ann", "Far away.");
    // The file URI is fetched and imported as a REMOTE book, stored under appDirectory.
    viewModel.remoteBooks.setValue(List.of(remote.toURI().toString()));
    shelfWith(activity, "Remote Tale");
    Book book = book("urn:test:remote");
    assertEquals(BookSource.REMOTE, book.getSource());
    assertTrue(book.getFilePath().startsWith(app().appDirectory));
    await(() -> !viewModel.importInProgress.get());
  }

  @Test // J33
  public void theImportEngineKeepsTheProgressOfKnownBooksAndDeletesFilesItCannotOpen() throws Exception {
    startMain(null);
    File notes = notABook(null, "notes.epub");
    File first = epub("first.epub", "urn:test:tale", "Tale", "Ann", "One.");
    // The unopenable file is skipped and deleted, the EPUB imported and kept, so one book comes
    // back.
    List<Book> imported = importBooks(notes, first);
    assertEquals(1, imported.size());
    assertEquals("Tale", imported.get(0).getTitle());
    assertFalse(notes.exists());
    assertTrue(first.exists());

    // Re-importing the same identifier after reading moves the stored path to the new file and
    // keeps the saved position.
    read("Tale");
    File again = epub("again.epub", "urn:test:tale", "Tale", "Ann", "One.");
    importBooks(again);
    Book stored = book("urn:test:tale");
    assertEquals(again.getPath(), stored.getFilePath());
    assertTrue(stored.getProgression().contains("c0.xhtml"));
  }

  @Test // J35, J36
  public void theFeedShowsReadingNowMyBooksAndCollectionAndDropsBooksWhoseFileIsGone() throws Exception {
    // Starting with a file opens and imports it; only after a position is saved does Reading now
    // appear.
    MainActivity activity = shelfWith(startMain(epub("psalms.epub", "urn:test:psalms", "Psalms", "Anonymous", "Blessed.")), "Psalms");
    shelfWith(activity, LANTERN);
    read("Psalms");
    await(() -> feed(activity).equals(List.of("Reading now: Psalms", "My books: Psalms", "Collection: Psalms, " + LANTERN)));
    // Reading now scrolls horizontally while My books is a three-column grid.
    LinearLayoutManager row = (LinearLayoutManager) section(activity, "Reading now").getLayoutManager();
    assertEquals(RecyclerView.HORIZONTAL, row.getOrientation());
    assertEquals(3, ((GridLayoutManager) section(activity, "My books").getLayoutManager()).getSpanCount());

    // With the Psalms file gone, the refresh caused by saving Lantern's position drops Psalms from
    // every section.
    new File(book("urn:test:psalms").getFilePath()).delete();
    read(LANTERN);
    await(() -> feed(activity).equals(List.of("Reading now: " + LANTERN)));
  }

  @Test // J38, J40
  public void searchFiltersTheShelfAndOffersToSearchOnline() {
    MainActivity activity = shelfWith(startMain(null), LANTERN);
    // The lower-case query matches the title regardless of case and fills the online-search header
    // with the query.
    SearchView search = search(activity, "lantern");
    await(() -> activity.findViewById(R.id.search_online_header).isShown());
    assertEquals("Not what you need? Search \"lantern\" online",
        activity.<TextView>findViewById(R.id.search_online_header_text).getText().toString());
    assertEquals(List.of("Collection: " + LANTERN), feed(activity));

    // With no match the feed empties, yet the empty-books view stays hidden, unlike a truly empty
    // shelf.
    search.setQuery("tractor", false);
    await(() -> feed(activity).isEmpty());
    assertFalse(activity.findViewById(R.id.empty_books_view).isShown());
    search.setQuery("", false);
    shelfWith(activity, LANTERN);
    // The search must be logged as an analytics event named search.
    assertTrue(FirebaseAnalytics.getInstance(null).getLoggedEvents().stream().anyMatch(e -> e.name.equals("search")));
  }

  @Test // J39
  public void sortingReordersTheShelf() throws Exception {
    MainActivity activity = shelfWith(startMain(epub("psalms.epub", "urn:test:psalms", "Psalms", "Anonymous", "Blessed.")), "Psalms");
    // Both books stored and listed before the sort, so no earlier write re-runs the first query after it.
    await(() -> feed(activity).size() > 1 && feed(activity).get(1).contains("Psalms") && feed(activity).get(1).contains(LANTERN));
    // Title descending puts Psalms before Lantern since P sorts after L; author descending then
    // puts Lantern first, so its author sorts after Anonymous.
    menu(activity).performIdentifierAction(R.id.titleDesc, 0);
    await(() -> feed(activity).get(1).equals("Collection: Psalms, " + LANTERN));
    assertTrue(tracked("Sorting order changed to TITLE_DESC"));
    menu(activity).performIdentifierAction(R.id.authorDesc, 0);
    await(() -> feed(activity).get(1).equals("Collection: " + LANTERN + ", Psalms"));

    // A later import re-runs the chosen order's query alone: every list that either list delivers is in that order.
    BookshelfViewModel viewModel = shelf(activity).getViewModel();
    // Records the authors of every list either LiveData delivers, to check each one's order.
    List<List<String>> delivered = new ArrayList<>();
    androidx.lifecycle.Observer<List<Book>> record = books -> delivered.add(books.stream().map(Book::getAuthor).collect(Collectors.toList()));
    viewModel.recentBooks.observeForever(record);
    viewModel.userImportedBooks.observeForever(record);
    delivered.clear();
    importBooks(epub("amos.epub", "urn:test:amos", "Amos", "Zephaniah", "The words of Amos."));
    // Both lists must deliver a list with the new author; in reverse author order Zephaniah comes
    // first.
    await(() -> delivered.stream().filter(authors -> authors.contains("Zephaniah")).count() >= 2);
    // Lets any other query's deliveries arrive too, so a list in a different order would be
    // caught.
    settle(); // the lists of any other query land too
    for (List<String> authors : delivered) {
      List<String> sorted = new ArrayList<>(authors);
      sorted.sort(java.util.Comparator.reverseOrder());
      assertEquals(sorted, authors);
    }
  }

  @Test // J41
  public void searchingOnlineOpensTheExplorePageWithTheQuery() {
    MainActivity activity = shelfWith(startMain(null), LANTERN);
    search(activity, "river");
    await(() -> activity.findViewById(R.id.search_online_header).isShown());
    activity.findViewById(R.id.search_online_header_button).performClick();
    await(() -> activity.navController.getCurrentDestination().getId() == R.id.navigation_explore);
    assertEquals("https://www.gutenberg.org/ebooks/search/?query=river&submit_search=Go",
        activity.navController.getCurrentBackStackEntry().getArguments().getString("url"));
    assertTrue(tracked("Search Books Online"));
  }

  @Test // J42, J43
  public void tappingABookOpensTheReaderAndItsReturnRefreshesTheShelf() throws Exception {
    MainActivity activity = shelfWith(startMain(null), LANTERN);
    item(activity, LANTERN).performClick();
    Intent reader = readerStarted(activity);
    assertEquals(LANTERN_ID, reader.getStringExtra("bookId"));
    assertTrue(tracked("Open book " + LANTERN));
    // The pre-packaged book's file, deleted after its import, is restored from its asset.
    assertTrue(new File(book(LANTERN_ID).getFilePath()).exists());

    // J43: the reader's return drops the book's opened reader data, so the next open reads it again.
    assertTrue(app().readerRepository.getOpenedPublications().containsKey(LANTERN_ID));
    // A RESULT_OK carrying the bookId makes the shelf drop that book's opened publication.
    shadowOf(activity).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("bookId", LANTERN_ID));
    await(() -> !app().readerRepository.getOpenedPublications().containsKey(LANTERN_ID));
  }

  @Test // J45
  public void deletingAnImportedBookRemovesItsFilesWhilePrePackagedBooksOfferNoDelete() throws Exception {
    MainActivity activity = shelfWith(startMain(epub("psalms.epub", "urn:test:psalms", "Psalms", "Anonymous", "Blessed.")), "Psalms");
    shelfWith(activity, LANTERN);
    // A long click on the pre-packaged book opens no dialog, so the latest dialog is still the
    // earlier one.
    Dialog before = ShadowDialog.getLatestDialog();
    item(activity, LANTERN).performLongClick();
    assertSame(before, ShadowDialog.getLatestDialog());

    item(activity, "Psalms").performLongClick();
    File file = new File(book("urn:test:psalms").getFilePath());
    // The cover is written asynchronously under covers/<id>.png; waiting for it proves the delete
    // later removes it.
    File cover = await(() -> {
      File written = new File(app().appDirectory + "covers/urn:test:psalms.png");
      return written.exists() ? written : null;
    });
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await(() -> !cover.exists() && !file.exists() && feed(activity).equals(List.of("Collection: " + LANTERN)));
    // The record stays in the repository, marked deleted.
    assertTrue(book("urn:test:psalms").isDeleted());
  }

  @Test // J46, J48
  public void resumingTheShelfOpensAPendingBookAndClearsTheAdFlag() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    MainActivity activity = shelfWith(controller.get(), LANTERN);
    AdSessionFlags adSession = KoinJavaComponent.get(AdSessionFlags.class);
    // The ad flag is set on purpose so the resume can be seen clearing it.
    adSession.setEnabled(true);
    shelf(activity).getViewModel().pendingAutoOpen = true;
    // On resume the pending flag opens the shelf's book, Lantern here, and clears both flags.
    controller.pause().resume();
    assertEquals(LANTERN_ID, readerStarted(activity).getStringExtra("bookId"));
    assertFalse(shelf(activity).getViewModel().pendingAutoOpen);
    assertFalse(adSession.isEnabled());
  }

  @Test // J47
  public void theDailyNotificationOpensItsBook() {
    shelfWith(startMain(null), LANTERN);
    // The notification extra names the book to open; afterwards it is removed from the activity's
    // intent.
    Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("notification_book_id", LANTERN_ID);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    assertEquals(LANTERN_ID, readerStarted(activity).getStringExtra("bookId"));
    assertNull(activity.getIntent().getStringExtra("notification_book_id"));
    assertTrue(tracked("Open book from daily notification"));
  }

  @Test // J49
  public void theReadingGoalWidgetShowsTodaysGoalAndOpensTheGoalScreen() throws Exception {
    MainActivity activity = startMain(null);
    TextView goal = activity.findViewById(R.id.tv_todays_reading_time);
    // With no reading yet the whole 15-minute goal is left; adding 15 * 60 = 900 seconds meets it.
    await(() -> "15 minutes left".equals(goal.getText().toString()));
    goals.GoalRepository goals = KoinJavaComponent.get(goals.GoalRepository.class);
    // Runs off the main thread, and get waits until the time is recorded.
    CompletableFuture.runAsync(() -> goals.addReadingTime(15 * 60)).get();
    await(() -> activity.getString(R.string.goal_achieved).equals(goal.getText().toString()));
    assertTrue(activity.findViewById(R.id.animationView).isShown());

    activity.findViewById(R.id.tv_todays_reading).performClick();
    assertEquals(R.id.goalFragment, activity.navController.getCurrentDestination().getId());
    assertTrue(tracked("Tapp Reading Goal from Bookshelf Screen"));
  }

  @Test // J50
  public void thePremiumItemShowsUntilTheSubscriptionIsActive() {
    MainActivity activity = startMain(null);
    // The item shows while unpaid; an active entitlement pushed through NetworkClient hides it.
    await(() -> menu(activity).findItem(R.id.premium_custom).isVisible());
    // Opens the paywall; the billing stand-in answers unpaid.
    assertTrue(menu(activity).performIdentifierAction(R.id.premium_custom, 0));
    EntitlementInfo active = new EntitlementInfo(NetworkClient.ENTITLEMENT_ID, true);
    ((NetworkClient) KoinJavaComponent.get(NetworkClient.class)).updateCustomerInfo(
        new CustomerInfo(new EntitlementInfos(Map.of(NetworkClient.ENTITLEMENT_ID, active)), null));
    await(() -> !menu(activity).findItem(R.id.premium_custom).isVisible());
  }

  @Test // J51, J52
  public void aScanWithoutStorageAccessAsksForItInTheSettings() throws Exception {
    // MODE_ERRORED denies all-files access, so the scan shows a snackbar whose action opens this
    // package's settings page.
    storageAccess(AppOpsManager.MODE_ERRORED);
    MainActivity activity = startMain(null);
    refresh(shelf(activity));
    SnackbarContentLayout bar = await(() -> (SnackbarContentLayout) find(activity.getWindow().getDecorView(), SnackbarContentLayout.class::isInstance));
    assertEquals(activity.getString(R.string.req_perm_text), bar.getMessageView().getText().toString());
    bar.getActionView().performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
    assertEquals("package:" + activity.getPackageName(), settings.getDataString());
  }

  @Test // J52, J53
  public void aScanImportsCopiesOfTheBooksFoundAndLeavesTheFilesInPlace() throws Exception {
    // Access allowed; the scan looks in the Download folder under the shared storage.
    File downloads = new File(storageAccess(AppOpsManager.MODE_ALLOWED), "Download");
    MainActivity activity = shelfWith(startMain(null), LANTERN);
    downloads.mkdirs();
    File story = new File(downloads, "story.epub");
    Files.copy(epub("story.epub", "urn:test:story", "Found Tale", "Ann", "Found.").toPath(), story.toPath());
    File notes = notABook(downloads, "notes.epub");

    refresh(shelf(activity));
    // The in-progress message is already shown when refresh returns.
    assertEquals(activity.getString(R.string.empty_bookshelf_message_scan_in_progress),
        activity.<TextView>findViewById(R.id.empty_books_reason_text).getText().toString());
    shelfWith(activity, "Found Tale");
    // The found book is imported as a copy under appDirectory; the original and the non-book stay
    // in place.
    assertTrue(book("urn:test:story").getFilePath().startsWith(app().appDirectory));
    await(() -> !shelf(activity).storagePermissionViewModel.getValue().getScanning().getValue());
    assertTrue(story.exists());
    assertTrue(notes.exists());
  }

  @Test // J54
  public void deniedStorageAccessOnTheScanScreenIsExplained() throws Exception {
    storageAccess(AppOpsManager.MODE_ERRORED);
    MainActivity activity = startMain(null);
    // commitNow attaches the scan screen at once, so its permission request is recorded before it
    // is read.
    activity.getSupportFragmentManager().beginTransaction().add(new ScanAllFiles(), "scan").commitNow();
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(activity.getString(R.string.deny_perm_text), ShadowToast.getTextOfLatestToast());
  }

  @Test // J55
  public void theDownloaderReportsProgressAndTheSavedFileOrItsFailure() throws Exception {
    startMain(null);
    Downloader downloader = KoinJavaComponent.get(Downloader.class);
    String prefix = folder.getRoot() + "/download-";
    List<DownloadEvent> events = new ArrayList<>();
    FlowCollector<DownloadEvent> collector = (event, c) -> {
      events.add(event);
      return Unit.INSTANCE;
    };
    // A 4096-byte stream of known length 4096 gives two progress events, 50 then 100, and then the
    // saved file.
    File saved = run((scope, c) -> downloader.saveStream(4096L, new ByteArrayInputStream(new byte[4096]), prefix, collector, c));
    assertEquals(4096, saved.length());
    assertTrue(saved.getPath().startsWith(prefix));
    assertEquals(50, ((DownloadProgress) events.get(0)).getProgress());
    assertEquals(100, ((DownloadProgress) events.get(1)).getProgress());
    assertEquals(saved, ((DownloadedFile) events.get(2)).getFile());

    // A stream that fails on its first read: saveStream returns null and the fourth event is a
    // DownloadFailed.
    InputStream broken = new InputStream() {
      @Override
      public int read() throws IOException {
        throw new IOException("connection lost");
      }
    };
    assertNull(run((scope, c) -> downloader.saveStream(null, broken, prefix, collector, c)));
    assertTrue(events.get(3) instanceof DownloadFailed);
  }

  @Test // J56
  public void coversOfUrlIdentifiersAreWrittenInsideTheCoversFolderOnly() throws Exception {
    startMain(null);
    // The identifier with ".." must not put a cover outside covers, while the URL identifier's
    // slashes become folders inside it.
    File escaping = epub("escaping.epub", "../../escaped", "Escaping Tale", "Ann", "Out.");
    File gutenberg = epub("gutenberg.epub", "http://www.gutenberg.org/ebooks/1342", "Url Tale", "Ann", "In.");
    assertEquals(2, importBooks(escaping, gutenberg).size());
    await(() -> new File(app().appDirectory + "covers/http://www.gutenberg.org/ebooks/1342.png").exists());
    assertFalse(new File(app().appDirectory + "covers/../../escaped.png").exists());
  }

  @Test // J57
  public void customTabsOpenTheUrlWithItsTitleAndAHidingUrlBar() {
    MainActivity activity = startMain(null);
    // The custom tab intent carries the URL as its data, a visible page title and URL-bar hiding.
    CustomTabLauncher.openUrl(activity, "https://example.org/help");
    Intent tab = shadowOf(activity).getNextStartedActivity();
    assertEquals("https://example.org/help", tab.getDataString());
    assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, tab.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));
    assertTrue(tab.getBooleanExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, false));
  }
}
