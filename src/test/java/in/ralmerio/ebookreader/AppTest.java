package in.ralmerio.ebookreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import in.ralmerio.ebookreader.db.BookDatabase;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;
import bb.NetworkClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import in.ralmerio.mohit.bible.R;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import androidx.work.WorkInfo;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shared ground of the app's tests: each test boots the app's own Application under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void stopKoin() throws Exception {
    // Background work that a test's last steps started (e.g. Room running a query again after a
    // sign-out) lands on this test's main looper, not during the start of the next test.
    settle();
    // WorkManager lives as long as the process: the next test's start enqueues its work afresh.
    WorkManager work = WorkManager.getInstance(RuntimeEnvironment.getApplication());
    work.cancelAllWork().getResult().get();
    work.pruneWork().getResult().get();
    // Robolectric makes a new Application, which starts Koin again, for every test.
    GlobalContext.INSTANCE.stopKoin();
  }

  /** Runs the main looper for a while, so that background work already started lands on it. */
  public static void settle() throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(40);
    }
  }

  /** Runs the main looper (and waits for background work) until the probe gives non-null/true, at most 10 s. */
  public static <T> T await(Supplier<T> probe) {
    for (int i = 0; i < 200; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      T value = probe.get();
      if (value != null && !Boolean.FALSE.equals(value)) return value;
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("condition not reached");
  }

  /** MainActivity started as the launcher starts it, or with a file opened with the app. */
  public static MainActivity startMain(File opened) {
    Intent intent = opened == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.fromFile(opened));
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /** A small EPUB 3 file; each chapter text becomes one XHTML document of the spine, listed in its table of contents. */
  public File epub(String name, String identifier, String title, String author, String... chapters) throws Exception {
    File book = folder.newFile(name);
    StringBuilder manifest = new StringBuilder();
    StringBuilder spine = new StringBuilder();
    StringBuilder toc = new StringBuilder();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
      put(zip, "mimetype", "application/epub+zip");
      put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
          + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
      for (int i = 0; i < chapters.length; i++) {
        manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
        spine.append("<itemref idref=\"c").append(i).append("\"/>");
        toc.append("<li><a href=\"c").append(i).append(".xhtml\">Chapter ").append(i + 1).append("</a></li>");
        put(zip, "OEBPS/c" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + (i + 1)
            + "</title></head><body><p>" + chapters[i] + "</p></body></html>");
      }
      manifest.append("<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>");
      put(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol>" + toc + "</ol></nav></body></html>");
      put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
          + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">" + identifier + "</dc:identifier>"
          + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator></metadata>"
          + "<manifest>" + manifest + "</manifest><spine>" + spine + "</spine></package>");
    }
    return book;
  }

  public static void put(ZipOutputStream zip, String name, String text) throws Exception {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(text.getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
  }

  /** The first view under root (root included, depth first) that passes test; null when none does. */
  public static View find(View view, Predicate<View> test) {
    if (test.test(view)) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), test);
      if (found != null) return found;
    }
    return null;
  }

  /** The texts of the TextViews with this id under root, in layout order (e.g. the book titles of the shelf). */
  public static List<String> texts(View root, int id) {
    List<String> found = new ArrayList<>();
    if (root.getId() == id && root instanceof TextView) found.add(((TextView) root).getText().toString());
    for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
      found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
    }
    return found;
  }

  @After
  public void forgetDatabase() throws Exception {
    // The app keeps one database per process (BookDatabase.getDatabase): each test starts on its own, empty one.
    Field instance = BookDatabase.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  /** The result of [query] run off the main thread, where Room refuses to run. */
  public static <T> T offMain(Supplier<T> query) {
    return CompletableFuture.supplyAsync(query).join();
  }

  /** MainActivity on the bottom tab tabId, selected as a tap on the tab selects it. */
  public static MainActivity startTab(int tabId) {
    MainActivity activity = startMain(null);
    ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tabId);
    await(() -> true);
    return activity;
  }

  /** Taps the row (or tile) of the list that shows text. */
  public static void tap(RecyclerView list, String text) {
    await(() -> list.getChildCount() > 0);
    for (int i = 0; i < list.getChildCount(); i++) {
      ArrayList<View> found = new ArrayList<>();
      list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
      if (!found.isEmpty()) {
        list.getChildAt(i).performClick();
        await(() -> true);
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  /** Whether a log line holding text was written in this test. */
  public static boolean logged(String text) {
    return ShadowLog.getLogs().stream().anyMatch(line -> line.msg != null && line.msg.contains(text));
  }

  /** Remote settings for this test: the in-app defaults with the given keys and values changed. */
  public static void remote(String... keysAndValues) {
    Map<String, Object> values = new HashMap<>(DefaultsXmlParser.getDefaultsFromXml(RuntimeEnvironment.getApplication(), R.xml.remote_config_defaults));
    for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
  }

  /** Customer info of a user whose subscription entitlement is active. */
  public static CustomerInfo paidCustomer() {
    EntitlementInfo subscription = new EntitlementInfo(NetworkClient.ENTITLEMENT_ID, true);
    return new CustomerInfo(new EntitlementInfos(Map.of(NetworkClient.ENTITLEMENT_ID, subscription)), Uri.parse("https://example.com/manage"));
  }

  private final int eventsBefore = FirebaseAnalytics.getInstance(null).getLoggedEvents().size();

  /** Whether this test tracked the user action name (an analytics event's content_type). */
  public boolean tracked(String name) {
    List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(null).getLoggedEvents();
    return events.subList(eventsBefore, events.size()).stream()
        .anyMatch(e -> e.params != null && name.equals(e.params.getString("content_type")));
  }

  /**
   * Runs the app's enqueued unique work of that name now, through WorkManager's own processor
   * (constraints aside), and returns the notification it posts. WorkManager is a process
   * singleton, so its context may be the Application of an earlier test: its workers post there.
   */
  public static Notification runWork(String uniqueName) throws Exception {
    WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
    WorkInfo work = workManager.getWorkInfosForUniqueWork(uniqueName).get().stream()
        .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
    NotificationManager manager = workManager.getApplicationContext().getSystemService(NotificationManager.class);
    int before = shadowOf(manager).size();
    // The processor writes WorkManager's database, which Room keeps off the main thread.
    String id = work.getId().toString();
    Thread start = new Thread(() -> {
      // As if the delay of its first run had passed: a periodic work run before its time is skipped.
      workManager.getWorkDatabase().workSpecDao().setLastEnqueueTime(id, 0);
      workManager.getProcessor().startWork(new StartStopToken(new WorkGenerationalId(id, work.getGeneration())));
    });
    start.start();
    start.join();
    return await(() -> {
      List<Notification> all = shadowOf(manager).getAllNotifications();
      return all.size() > before ? all.get(all.size() - 1) : null;
    });
  }
}
