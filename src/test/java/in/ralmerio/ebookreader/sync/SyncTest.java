/*
 * Exercises Google sign-in from the sync tab and the SyncWorker that exchanges data with Drive.
 * Sign-in tests feed results to the sign-in intent that the Sync page starts. Worker tests sign in
 * directly, start a local DriveServer, point the app's Drive root URL at it and run SyncWorker by
 * hand. A second Drive client, otherDevice, talks to the same server to seed files before a run
 * and to list and download what the worker wrote. The after-method signs out of Firebase, clears
 * the stored Google account and stops the server, so state does not leak into the next test.
 */
package in.ralmerio.ebookreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;
import storage.BookStore;
import storage.PreferenceStore;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import drive.DriveServer;
import goals.GoalRepository;
import in.ralmerio.ebookreader.AppTest;
import in.ralmerio.ebookreader.Application;
import in.ralmerio.ebookreader.MainActivity;
import in.ralmerio.ebookreader.model.Book;
import in.ralmerio.ebookreader.model.RemoteSyncMetadata;
import in.ralmerio.ebookreader.more.models.GoalInfo;
import in.ralmerio.mohit.bible.R;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTest {
  /**
   * The local Drive server of the current test; startDrive replaces it and signOut stops it.
   */
  private DriveServer server;
  /**
   * A Drive client with its own bearer token that reads and writes the same server, as another
   * device would.
   */
  private Drive otherDevice;

  @After
  public void signOut() {
    FirebaseAuth.getInstance().signOut();
    // Clearing the sign-in Storage removes the saved Google account that signIn or a finished
    // sign-in left behind.
    Storage.getInstance(RuntimeEnvironment.getApplication()).clear();
    if (server != null) server.stop();
  }

  @Test // J135
  public void signInFromTheSyncTabSignsInToFirebaseAndRecordsTheAccount() {
    MainActivity activity = startMain(null);
    Intent signIn = openSyncTab(activity);

    // An account built with the library's internal factory, carrying an email and an id token, as
    // a sign-in result would.
    GoogleSignInAccount account = GoogleSignInAccount.zaa("7", "id-token", "reader@example.com", null, null, null, null, 0L, "7", new HashSet<>());
    // The account travels in EXTRA_SIGN_IN_ACCOUNT, the extra that GoogleSignIn reads from a
    // result intent.
    shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT, account));
    await(() -> activity.getString(R.string.sign_in_success).equals(ShadowToast.getTextOfLatestToast()));

    assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
    assertEquals("reader@example.com", GoogleSignIn.getLastSignedInAccount(activity).getEmail());
    // The sign-in button is checked only after the view model's signed-in flag turns true.
    await(() -> activity.getMainViewModel().getSignedIn().getValue());
    assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
  }

  @Test // J135: a refused or cancelled sign-in signs no one in
  public void signInThatIsRefusedOrCancelledSignsNoOneIn() {
    MainActivity activity = startMain(null);
    Intent signIn = openSyncTab(activity);

    // An OK result that carries no account is treated as refused and shows an error toast.
    shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
    // openSyncTab only peeked, so this takes the first sign-in intent off the queue; the next read
    // returns the one that the button starts.
    shadowOf(activity).getNextStartedActivityForResult();
    activity.findViewById(R.id.sign_in_button).performClick();
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));

    assertEquals(2, ShadowToast.shownToastCount()); // the refusal's error, then the cancellation's
    assertNull(FirebaseAuth.getInstance().getCurrentUser());
    assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
  }

  @Test // J136
  public void syncPageOfASignedInUserOffersTheBooksOptIn() {
    // Signed in before start, so the Sync page shows the last-sync label instead of starting
    // sign-in, and with no metadata the label reads not synced.
    signIn("never-synced");
    MainActivity activity = startMain(null);
    ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.syncPage);
    TextView label = await(() -> activity.findViewById(R.id.last_sync_text));
    String notSynced = activity.getString(R.string.last_sync_time) + " " + activity.getString(R.string.not_synced);
    await(() -> label.getText().toString().equals(notSynced));

    assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
    ((CompoundButton) activity.findViewById(R.id.include_books_switch)).performClick();
    // The switch stores includeBooks as true.
    assertTrue(prefs().preferences.getBoolean("includeBooks", false));
  }

  @Test // J138 J139 J137
  public void workerUploadsTheDevicesDataAndBooksToDrive() throws Exception {
    String uid = signIn("uploader");
    // The app starts with one imported book for the worker to upload.
    MainActivity activity = startMain(epub("psalms.epub", "urn:sync:psalms", "Sync Psalms", "Anonymous", "Blessed is the man."));
    BookStore books = KoinJavaComponent.get(BookStore.class);
    await(() -> book(books, "urn:sync:psalms"));
    startDrive();
    // useDrive reads the port from server, so it must follow startDrive.
    useDrive();
    // With includeBooks on, the worker uploads the book files as well as the JSON files.
    prefs().putBoolean("includeBooks", true);

    assertEquals(ListenableWorker.Result.success(), runWorker());

    Map<String, File> json = list("appDataFolder", null);
    // Each SyncFile value gets exactly one JSON file in the app data folder, matched by name.
    assertEquals(Arrays.stream(SyncFile.values()).map(f -> f.getFileName()).collect(Collectors.toSet()), json.keySet());
    assertTrue(new String(content(json.get("bible_books.json").getId())).contains("urn:sync:psalms"));
    // Book files go into a folder in the user's Drive space, and the book's file is found by its
    // title inside that folder.
    File folder = list("drive", "mimeType='application/vnd.google-apps.folder'").get("Bible- Acme Reader");
    File uploaded = list("drive", "'" + folder.getId() + "' in parents").get("Sync Psalms");
    Book psalms = book(books, "urn:sync:psalms");
    // The book's remoteUrl holds the Drive file id, and the uploaded bytes match the local file in
    // length.
    assertEquals(uploaded.getId(), psalms.getRemoteUrl());
    assertEquals(new java.io.File(psalms.getFilePath()).length(), content(uploaded.getId()).length);
    // The worker stores sync metadata per Firebase uid, and its last-synced time is set.
    RemoteSyncMetadata metadata = offMain(() -> prefs().getRemoteSyncMetadata(uid));
    assertTrue(metadata.getLastSynced() > 0);

    ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.syncPage);
    // The label formats lastSynced as day, month name, year and 12-hour time in the default
    // locale.
    String synced = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(new Date(metadata.getLastSynced()));
    await(() -> activity.findViewById(R.id.last_sync_text) != null
        && ((TextView) activity.findViewById(R.id.last_sync_text)).getText().toString().equals("Last synced: " + synced));
  }

  @Test // J138
  public void workerDownloadsAnotherDevicesDataAndImportsItsBooks() throws Exception {
    String uid = signIn("second-device-user");
    startDrive();
    byte[] ruth = Files.readAllBytes(epub("ruth.epub", "urn:sync:ruth", "Ruth", "Anonymous", "Whither thou goest.").toPath());
    // The other device uploads the EPUB to its root; the books JSON below lists it with that
    // device's path and the Drive id as its remoteUrl.
    String ruthId = create("Ruth", "root", "application/epub+zip", ruth);
    create("bible_books.json", "appDataFolder", "application/json", ("[{\"identifier\":\"urn:sync:ruth\",\"title\":\"Ruth\","
        + "\"filePath\":\"/other/device/ruth.epub\",\"type\":\"application/epub+zip\",\"remoteUrl\":\"" + ruthId + "\"}]").getBytes());
    // The bookmark and the highlight point at the same book identifier; the goal row below is for
    // this uid, with 600 as its reading time.
    create("bible_bookmarks.json", "appDataFolder", "application/json", "[{\"id\":41,\"bookId\":\"urn:sync:ruth\"}]".getBytes());
    create("bible_highlights.json", "appDataFolder", "application/json", "[{\"id\":42,\"bookId\":\"urn:sync:ruth\",\"text\":\"Whither\"}]".getBytes());
    create("bible_goal_info.json", "appDataFolder", "application/json", new Gson().toJson(List.of(new GoalInfo(uid, new Date(), 600L, 900L))).getBytes());

    startMain(null);
    useDrive();
    prefs().putBoolean("includeBooks", true);
    assertEquals(ListenableWorker.Result.success(), runWorker());

    Book book = book(KoinJavaComponent.get(BookStore.class), "urn:sync:ruth");
    assertEquals(ruthId, book.getRemoteUrl());
    // The imported book was downloaded to a local path that exists, not kept at the other device's
    // path.
    assertTrue(new java.io.File(book.getFilePath()).exists());
    assertEquals("Ruth", book.getTitle());
    BookStore store = KoinJavaComponent.get(BookStore.class);
    // Highlights, bookmarks and goal rows from Drive were all merged into the local databases.
    assertEquals("Whither", offMain(() -> store.bookTableDao.getHighlights()).get(0).getText());
    assertEquals(41L, offMain(() -> store.bookTableDao.getBookmarks()).get(0).getId());
    GoalRepository goals = KoinJavaComponent.get(GoalRepository.class);
    assertEquals(600L, offMain(() -> goals.getGoalInfoDao().getGoalInfos(uid)).get(0).getTotalReadingTime());
  }

  @Test // J138: with no Firebase user, or no Google account, the worker succeeds without touching Drive
  public void workerWithoutAUserOrAccountSucceedsWithoutDrive() throws Exception {
    startMain(null);
    startDrive();
    useDrive();
    // First run: there is no Firebase user.
    assertEquals(ListenableWorker.Result.success(), runWorker());
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("no-account", null));
    // Second run: a Firebase user but no saved Google account, since signIn was not called.
    assertEquals(ListenableWorker.Result.success(), runWorker());

    // Neither run wrote to the app data folder or stored sync metadata for the user.
    assertTrue(list("appDataFolder", null).isEmpty());
    assertNull(offMain(() -> prefs().getRemoteSyncMetadata(FirebaseAuth.getInstance().getCurrentUser().getUid())));
  }

  @Test // J138: files gone from Drive (unknown ids answer 404) are created again under their ids
  public void workerCreatesAgainTheFilesThatDriveLost() throws Exception {
    String uid = signIn("lost-files");
    startMain(null);
    startDrive();
    useDrive();
    // The first run creates the sync files and records their ids in the metadata.
    runWorker();
    RemoteSyncMetadata first = offMain(() -> prefs().getRemoteSyncMetadata(uid));
    // A fresh, empty server on a new port, so every recorded id now answers 404.
    server.stop();
    startDrive();
    useDrive();
    offMain(() -> {
      // Sets the books-pending flag before the second run.
      prefs().setBooksSyncPending(true);
      return null;
    });

    assertEquals(ListenableWorker.Result.success(), runWorker());
    // The books file is created again under the id that the first run recorded.
    assertEquals(first.getBooksFileId(), list("appDataFolder", null).get("bible_books.json").getId());
  }

  @Test // J138: with a sync file missing, those found in the app data folder are kept, not made again
  public void workerKeepsTheSyncFilesItFinds() throws Exception {
    String uid = signIn("one-file-missing");
    startDrive();
    // Only the books file exists before the run, and the worker must adopt its id rather than
    // create another.
    String books = create("bible_books.json", "appDataFolder", "application/json", "[]".getBytes());
    startMain(null);
    useDrive();
    assertEquals(ListenableWorker.Result.success(), runWorker());
    assertEquals(books, offMain(() -> prefs().getRemoteSyncMetadata(uid)).getBooksFileId());
  }

  private static PreferenceStore prefs() {
    return KoinJavaComponent.get(PreferenceStore.class);
  }

  private static Book book(BookStore books, String identifier) {
    return offMain(() -> books.getBooks()).stream().filter(b -> b.getIdentifier().equals(identifier)).findFirst().orElse(null);
  }

  /** The sync tab while signed out: it opens the Sync page, which starts the Google sign-in. */
  private static Intent openSyncTab(MainActivity activity) {
    await(() -> true);
    ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.syncPage);
    // peek leaves the intent queued, so a test that needs the next intent must take this one off
    // first.
    return await(() -> shadowOf(activity).peekNextStartedActivityForResult()).intent;
  }

  /** A Firebase user (one per [idToken]) and its Google account, as a finished sign-in leaves them. */
  private static String signIn(String idToken) {
    // Saving a default account in the sign-in Storage is what getLastSignedInAccount then returns.
    Storage.getInstance(RuntimeEnvironment.getApplication()).saveDefaultGoogleSignInAccount(
        GoogleSignInAccount.fromAccount(new Account("reader@example.com", "com.google")), GoogleSignInOptions.DEFAULT_SIGN_IN);
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
    return FirebaseAuth.getInstance().getCurrentUser().getUid();
  }

  /** The Drive stand-in on 127.0.0.1, and a second device's Drive client. */
  private void startDrive() throws Exception {
    server = new DriveServer("127.0.0.1", 0);
    server.start();
    // The interceptor puts a fixed bearer token on every request, and the root URL points at the
    // local server.
    otherDevice = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
        request -> request.getHeaders().setAuthorization("Bearer other-device"))
        .setRootUrl(root()).setApplicationName("other device").build();
  }

  private String root() {
    return "http://127.0.0.1:" + server.getListeningPort() + "/";
  }

  /** Points the app (whose setting names the README's stand-in) at the test's stand-in. */
  private void useDrive() {
    ((Application) RuntimeEnvironment.getApplication()).driveRootUrl = root();
  }

  private static ListenableWorker.Result runWorker() throws Exception {
    java.util.concurrent.Executor executor = Executors.newSingleThreadExecutor();
    // Runs SyncWorker outside WorkManager: the parameters are built by hand with empty input, one
    // single-thread executor serves as both background and task executor, and the default factory
    // is used.
    SyncWorker worker = new SyncWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
        List.of(), new WorkerParameters.RuntimeExtras(), 0, 0, executor, new WorkManagerTaskExecutor(executor),
        WorkerFactory.getDefaultWorkerFactory(), null, null));
    Future<ListenableWorker.Result> result = worker.startWork();
    // The result is read with a 60-second limit, so a hanging worker fails the test instead of
    // blocking it.
    return result.get(60, TimeUnit.SECONDS);
  }

  private String create(String name, String parent, String type, byte[] content) throws Exception {
    File file = new File().setName(name).setParents(List.of(parent)).setMimeType(type);
    // Only the id field is requested and returned.
    return otherDevice.files().create(file, new ByteArrayContent(type, content)).setFields("id").execute().getId();
  }

  private Map<String, File> list(String space, String q) throws Exception {
    List<File> files = otherDevice.files().list().setSpaces(space).setQ(q).execute().getFiles();
    // Maps files by name and keeps the first when two share a name; q may be null to list the
    // whole space.
    return files.stream().collect(Collectors.toMap(File::getName, f -> f, (a, b) -> a));
  }

  private byte[] content(String id) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Downloads the file's media body into memory.
    otherDevice.files().get(id).executeMediaAndDownloadTo(out);
    return out.toByteArray();
  }
}
