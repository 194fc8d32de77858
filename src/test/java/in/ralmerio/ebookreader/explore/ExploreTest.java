/*
 * Drives the Explore screen of MainActivity under Robolectric by calling its
 * ExploreWebViewClient's callbacks directly rather than letting the WebView load anything. A test
 * either clicks the search-online button or navigates to navigation_explore with a "url" argument.
 * It then feeds onPageFinished, shouldOverrideUrlLoading or onReceivedError, and checks the views,
 * tracked events, dialogs and the book store. Downloads come from a local NanoHTTPD site whose
 * body each test chooses; stopSite stops that site after every test. The request and error helpers
 * build the main-frame request and host-lookup error that onReceivedError receives.
 */
package in.ralmerio.ebookreader.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import storage.BookStore;
import explore.ExploreWebViewClient;
import fi.iki.elonen.NanoHTTPD;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.ebookreader.model.Book;
import in.ralmerio.ebookreader.model.BookSource;
import in.ralmerio.ebookreader.reader.ReaderActivity;
import in.ralmerio.mohit.bible.R;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExploreTest extends AppTest {
  /**
   * The local HTTP server of the current test, set by serve and null in tests that never call it.
   */
  private NanoHTTPD site;

  @After
  public void stopSite() {
    // Runs after every test, failed ones included, so the server's port and thread do not outlive
    // the test; it is skipped when nothing was served.
    if (site != null) site.stop();
  }

  @Test // J127
  public void searchOnlineOpensTheCatalogueOnTheExploreScreen() {
    MainActivity activity = startMain(null);
    View searchOnline = await(() -> activity.findViewById(R.id.search_online_header_button));
    searchOnline.performClick();
    ExploreBooksFragment explore = explore(activity);

    // Only the prefix of the search URL is checked, so whatever query text follows it may vary.
    assertTrue(shadowOf(explore.getWebView()).getLastLoadedUrl().startsWith("https://www.gutenberg.org/ebooks/search/?query="));
    assertTrue(explore.getWebView().getSettings().getJavaScriptEnabled());
    // Right after the load starts, the loading indicator shows and the error group is hidden; the
    // other tests check how page events change these two.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.error_group).getVisibility());
  }

  @Test // J128
  public void finishedPageHidesLoadingAndAddsTheDownloadButton() {
    MainActivity activity = startMain(null);
    WebView webView = explore(activity, "http://127.0.0.1:9/top").getWebView();
    // A finished event for a URL other than the start URL must not count as the page loading, so
    // nothing is tracked and the indicator stays up until the start URL itself finishes.
    client(webView).onPageFinished(webView, "http://127.0.0.1:9/other");
    assertFalse(tracked("Explore page loaded"));
    client(webView).onPageFinished(webView, "http://127.0.0.1:9/top");

    assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
    // Once the start page finishes, the client injects JavaScript; the check looks only for the
    // text that labels the added download button.
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("downloadButton.textContent = 'Download Book'"));
    assertTrue(tracked("Explore page loaded"));
  }

  @Test // J129 J132 J133
  public void epubLinkIsDownloadedImportedAndOffered() throws Exception {
    MainActivity activity = startMain(null);
    String url = serve(Files.readAllBytes(epub("ruth.epub", "urn:test:ruth", "Ruth", "Anonymous", "Whither thou goest.").toPath()));
    ExploreBooksFragment explore = explore(activity, url + "top");
    WebView webView = explore.getWebView();
    client(webView).onPageFinished(webView, url + "top");
    // A plain page link returns false, which lets the WebView load it, and the loading indicator
    // stays visible; only the file link below is taken over.
    assertFalse(client(webView).shouldOverrideUrlLoading(webView, url + "ebooks/1581"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());

    // The book-file link returns true, so the client downloads it itself; the test then waits for
    // the completion alert rather than a page load.
    assertTrue(client(webView).shouldOverrideUrlLoading(webView, url + "ebooks/1581.epub3.images"));
    // shownDialog skips ProgressDialog, so this waits for the completion alert and not for the
    // download progress.
    AlertDialog done = await(ExploreTest::shownDialog);

    assertEquals(activity.getString(R.string.download_completed), shadowOf(done).getTitle().toString());
    assertEquals(activity.getString(R.string.download_complete_description), shadowOf(done).getMessage().toString());
    ProgressDialog progress = explore.getProgressDialog();
    // After a success, the progress dialog reads 100 of 100 and has been closed.
    assertEquals(100, progress.getMax());
    assertEquals(100, progress.getProgress());
    assertFalse(progress.isShowing());
    // The served EPUB was imported into the store with the Explore download source, found by the
    // identifier written into the file.
    assertEquals(BookSource.DOWNLOADED_FROM_EXPLORE, book("urn:test:ruth").getSource());

    done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    // The dismissal is tracked and awaited before the test checks that the alert has closed.
    await(() -> tracked("Dismiss book after download from Explore page"));
    assertFalse(done.isShowing());
  }

  @Test // J134
  public void openAfterDownloadOpensTheBookFromTheBookshelf() throws Exception {
    MainActivity activity = startMain(null);
    String url = serve(Files.readAllBytes(epub("ruth.epub", "urn:test:ruth", "Ruth", "Anonymous", "Whither thou goest.").toPath()));
    WebView webView = explore(activity, url + "top").getWebView();
    // This link ends in .epub, and the test still expects the completion alert, so this suffix is
    // handled as a download too.
    client(webView).shouldOverrideUrlLoading(webView, url + "ruth.epub");
    await(ExploreTest::shownDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    await(() -> tracked("Open book after download from Explore page"));
    // Opening first moves navigation to the bookshelf, which then starts ReaderActivity for a
    // result; that start is awaited because it follows the navigation.
    assertEquals(R.id.navigation_bookshelf, activity.navController.getCurrentDestination().getId());
    await(() -> {
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      return started != null && started.intent.getComponent() != null
          && started.intent.getComponent().getClassName().equals(ReaderActivity.class.getName());
    });
  }

  @Test // J132 J133: a link that answers 404, or a file that holds no book, ends in "download failed"
  public void failedDownloadOrAFileWithoutABookShowsDownloadFailed() throws Exception {
    MainActivity activity = startMain(null);
    // Every path serves bytes that are not a zip archive, except paths containing missing, which
    // answer 404.
    String url = serve("not a zip".getBytes());
    ExploreBooksFragment explore = explore(activity, url + "top");
    WebView webView = explore.getWebView();

    // Both links must end the same way: missing.epub fails with 404, and broken.epub downloads but
    // holds no book.
    for (String link : new String[] {url + "missing.epub", url + "broken.epub"}) {
      client(webView).shouldOverrideUrlLoading(webView, link);
      await(() -> shown(activity, activity.getString(R.string.download_failed)));
      assertFalse(explore.getProgressDialog().isShowing());
      // Advancing the main looper by five seconds lets the failure message leave, so the second
      // link's await cannot be met by the first link's message.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      await(() -> shown(activity, activity.getString(R.string.download_failed)) == null);
    }
    // After both failures no completion alert may be showing; the assertion message carries the
    // title of any alert that is, so a failing run names it.
    assertTrue(String.valueOf(shownDialog() == null ? null : shadowOf(shownDialog()).getTitle()), shownDialog() == null);
  }

  @Test // J130 J131
  public void pageThatFailsOfflineShowsTheErrorScreenAndRetryReloads() {
    MainActivity activity = startMain(null);
    String url = "http://127.0.0.1:9/top";
    WebView webView = explore(activity, url).getWebView();
    // With no active network, the main-frame failure must be reported as no internet rather than
    // as a generic error.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    // The request is for the start URL, so the client treats it as the page itself failing.
    client(webView).onReceivedError(webView, request(url), error());

    assertEquals(View.GONE, webView.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.error_group).getVisibility());
    assertEquals(activity.getString(R.string.error_no_internet_title), ((TextView) activity.findViewById(R.id.title_view)).getText());
    assertTrue(tracked("Explore page load failed"));

    // Retry hides the error group, shows the WebView and the loading indicator again, and reloads
    // the same start URL; the tracked text names the error type.
    activity.findViewById(R.id.retry_button).performClick();
    assertEquals(View.GONE, activity.findViewById(R.id.error_group).getVisibility());
    assertEquals(View.VISIBLE, webView.getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());
    assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    assertTrue(tracked("Error action button clicked on Explore page for error: NO_INTERNET_CONNECTION"));
  }

  @Test // J130: a failing part of the page is only logged; the page failing while online is a generic error
  public void failingPartKeepsThePageAndAnOnlineFailureIsGeneric() {
    MainActivity activity = startMain(null);
    String url = "http://127.0.0.1:9/top";
    WebView webView = explore(activity, url).getWebView();
    // request() always reports a main frame, so this sub-resource URL is told apart from the page
    // by its URL alone; the page and the error group stay as they were.
    client(webView).onReceivedError(webView, request(url + "/cover.jpg"), error());
    assertEquals(View.VISIBLE, webView.getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.error_group).getVisibility());

    // The network was not cleared in this test, so the same failure on the start URL shows the
    // generic title and message.
    client(webView).onReceivedError(webView, request(url), error());
    assertEquals(activity.getString(R.string.error_generic_title), ((TextView) activity.findViewById(R.id.title_view)).getText());
    assertEquals(activity.getString(R.string.error_generic_message), ((TextView) activity.findViewById(R.id.message_view)).getText());
  }

  /** Serves [body] on 127.0.0.1 at every path but "missing" ones (404); returns the site's root URL. */
  private String serve(byte[] body) throws Exception {
    // Port 0 lets the system pick a free port; getListeningPort reads that port back after start.
    site = new NanoHTTPD("127.0.0.1", 0) {
      @Override
      public Response serve(IHTTPSession session) {
        // Any URI containing missing answers 404 with a short text body; all others get the whole
        // body as a fixed-length EPUB response.
        return session.getUri().contains("missing") ? newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "none")
            : newFixedLengthResponse(Response.Status.OK, "application/epub+zip", new ByteArrayInputStream(body), body.length);
      }
    };
    site.start();
    // The trailing slash lets callers append paths such as top or ruth.epub directly.
    return "http://127.0.0.1:" + site.getListeningPort() + "/";
  }

  /** The Explore screen opened on [url], its destination argument. */
  private static ExploreBooksFragment explore(MainActivity activity, String url) {
    await(() -> true);
    Bundle arguments = new Bundle();
    arguments.putString("url", url);
    // The url argument becomes the screen's start URL, which the page events in the tests are
    // compared against.
    activity.navController.navigate(R.id.navigation_explore, arguments);
    return explore(activity);
  }

  private static ExploreBooksFragment explore(MainActivity activity) {
    return await(() -> {
      // The Explore fragment is the nav host's primary navigation fragment; it is returned only
      // once its view exists, so callers can read its WebView.
      Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
          .getChildFragmentManager().getPrimaryNavigationFragment();
      return shown instanceof ExploreBooksFragment && shown.getView() != null ? (ExploreBooksFragment) shown : null;
    });
  }

  private static ExploreWebViewClient client(WebView webView) {
    // The shadow exposes the client that the fragment installed on the WebView; the cast fails if
    // it is another WebViewClient.
    return (ExploreWebViewClient) shadowOf(webView).getWebViewClient();
  }

  private static AlertDialog shownDialog() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Only a showing alert that is not a ProgressDialog counts, so the download progress is never
    // mistaken for the result alert.
    return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
  }

  private static Book book(String identifier) {
    BookStore books = KoinJavaComponent.get(BookStore.class);
    // Reads the store off the main thread and returns the first book with the identifier, or null
    // when none has it.
    return offMain(() -> books.getBooks()).stream().filter(b -> b.getIdentifier().equals(identifier)).findFirst().orElse(null);
  }

  /** The shown text view that says text, null when none does. */
  private static View shown(Activity activity, String text) {
    // The text must match exactly and the view must be shown, so a hidden view with the same text
    // does not count.
    return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown());
  }

  private static WebResourceRequest request(String url) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  private static WebResourceError error() {
    return new WebResourceError() {
      // A host-lookup failure, the error code a missing network gives.
      public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
      public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
    };
  }
}
