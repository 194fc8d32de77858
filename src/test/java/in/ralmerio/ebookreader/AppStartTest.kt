/*
 * Tests what the app's Application sets up on process start and what MainActivity does on its
 * first screen, using the Application that Robolectric creates for each test. Start-up tests read
 * the state it leaves behind: Timber trees, the Koin context, registered lifecycle callbacks,
 * preferences, WorkManager unique work, notification channels and log lines. Screen tests start
 * MainActivity through AppTest.startMain and drive its bottom navigation, view model and
 * navigation controller. They read Robolectric's shadow of the activity for permission requests
 * and for started sign-in intents. Steps that finish asynchronously go through await, which idles
 * the main looper until a probe holds.
 */
package `in`.ralmerio.ebookreader

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.NetworkType
import androidx.work.WorkManager
import app.bookshelf.BookLoadState
import app.callbacks.CallbackDispatcher
import app.config.RemoteConfig
import app.library.AppOpenAdManager
import storage.PreferenceStore
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import logging.AppLogFlag
import `in`.ralmerio.mohit.bible.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import timber.log.Timber

/** The process start as the manifest's Application runs it (part A) and the main screen (part B). */
class AppStartTest : AppTest() {
    /**
     * A getter, not a stored value, because each test gets a new Application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as Application
    /**
     * Reads the same preferences the app writes, taken through Koin's PreferenceStore.
     */
    private val prefs get() = GlobalContext.get().get<PreferenceStore>().preferences

    /**
     * single() fails unless exactly one work item is registered under the name; AppTest cancels
     * and prunes all work after each test so entries from earlier tests do not count.
     */
    private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()

    /** The Google sign-in that the activity started, null when none. */
    private fun signIn(activity: MainActivity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .firstOrNull { it.intent.action == GoogleSignInClient.ACTION_SIGN_IN }?.intent

    @Test // J1 (attachBaseContext ran MultiDex.install), J2, J3, J6, J14
    fun startsLoggingKoinAndTheAppOpenHook() {
        // Both the app's log flag and a planted DebugTree are required.
        assertTrue(AppLogFlag.enabled && Timber.forest().any { it is Timber.DebugTree })
        assertSame(GlobalContext.get(), app.getKoin())
        assertSame(app, app.getKoin().get<Context>())
        // Reads Application's private callback list by reflection, since the framework offers no
        // getter; an AppOpenAdManager must be among the registered callbacks.
        assertTrue(ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks").any { it is AppOpenAdManager })
    }

    @Test // J4
    fun freshInstallStoresTheVersionAndFlagsTheBookImport() {
        // The default 0 makes a missing key fail rather than pass.
        assertEquals(20, prefs.getInt("currentStoredVersion", 0))
        assertTrue(prefs.getBoolean("importBooks", false))
    }

    @Test // J5, J8
    fun schedulesDriveSyncAndTheDailyNotification() {
        val sync = work("drive_sync")
        // Drive sync must repeat every 12 hours and only on a connected network.
        assertEquals(TimeUnit.HOURS.toMillis(12), sync.periodicityInfo!!.repeatIntervalMillis)
        assertEquals(NetworkType.CONNECTED, sync.constraints.requiredNetworkType)
        val daily = work("daily_notifications")
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.periodicityInfo!!.repeatIntervalMillis)
        // The next schedule time is read in the device's default time zone, so the first run falls
        // at 07:00 local time.
        val firstRun = Calendar.getInstance().apply { timeInMillis = daily.nextScheduleTimeMillis }
        assertEquals(listOf(7, 0), listOf(firstRun.get(Calendar.HOUR_OF_DAY), firstRun.get(Calendar.MINUTE)))
    }

    @Test // J7
    fun createsBothNotificationChannels() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        for ((id, name, description) in listOf(
            Triple(R.string.channel_id, R.string.channel_name, R.string.channel_description),
            Triple(R.string.reading_goals_channel_id, R.string.reading_goal, R.string.reading_goal_reminders_and_achievements)
        )) {
            // A missing channel gives null here, and the next line then throws.
            val channel = manager.getNotificationChannel(app.getString(id))
            assertEquals(listOf(app.getString(name), app.getString(description)), listOf(channel.name, channel.description))
        }
    }

    @Test // J9, J147
    fun subscribesToTheThreeTopicsAndLogsEachOutcome() {
        for (topic in listOf("all", "com.example.bible", "20")) {
            // The pattern accepts either outcome, and \Q…\E quotes the topic so its dots match
            // literally.
            await { ShadowLog.getLogs().any { it.msg.matches(Regex("Subscribe(d| failed) for topic \\Q$topic\\E")) } }
        }
    }

    @Test // J10, J11, J12, J13
    fun essentialModulesStartOnceAndTheServerStopsOnTerminate() {
        app.initEssentialModules()
        val server = app.server
        // The second call must return without replacing the running server.
        app.initEssentialModules()
        assertSame(server, app.server)
        // The app directory is the files directory with a trailing slash.
        assertEquals(app.filesDir.path + "/", app.appDirectory)
        assertTrue(server.isAlive)
        assertSame(GlobalContext.get().get<storage.BookStore>(), app.bookRepository)
        assertNotNull(app.readerRepository)
        // A count of 1 after two calls shows the repeated call did not count another launch.
        assertEquals(1, prefs.getInt("launchCount", 0))
        // The startup job fetched the remote config: its completion filled the book lists.
        await { GlobalContext.get().get<RemoteConfig>().remoteBooks.value }
        // onTerminate must stop the server started above.
        app.onTerminate()
        assertFalse(server.isAlive)
    }

    @Test // J23, J26, J27
    fun mainScreenWiresTheTabsAndAsksForNotifications() {
        // commit() writes synchronously, so the activity reads theme 2 when it starts; the test
        // expects that value to mean following the system.
        prefs.edit().putInt("theme", 2).commit()
        val activity = startMain(null)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        val menu = activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.menu
        assertNull(menu.findItem(R.id.navigation_explore))
        // With the explore item removed, four items remain.
        assertEquals(4, menu.size())
        assertEquals(R.id.navigation_bookshelf, activity.navController.currentDestination!!.id)
        val request = shadowOf(activity).lastRequestedPermission
        // The permission request must use request code 141 and ask for POST_NOTIFICATIONS alone.
        assertEquals(141, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        activity.navController.navigate(R.id.goalFragment)
        // Navigating up from the goal page returns to the bookshelf.
        assertTrue(activity.onSupportNavigateUp())
        assertEquals(R.id.navigation_bookshelf, activity.navController.currentDestination!!.id)
    }

    @Test // J24
    fun importStateShowsAProgressDialogUntilDone() {
        val activity = startMain(null)
        // While the load state reports loading, a progress dialog shows; once it reports done, the
        // activity drops the dialog reference.
        activity.viewModel.importResult.value = BookLoadState(true, null)
        assertTrue(activity.progressDialog!!.isShowing)
        activity.viewModel.importResult.value = BookLoadState(false, null)
        assertNull(activity.progressDialog)
    }

    @Test // J25
    fun syncTabAsksForSignInWhileSignedOut() {
        val activity = startMain(null)
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)!!
        nav.selectedItemId = R.id.navigation_more
        assertEquals(R.id.navigation_more, activity.navController.currentDestination!!.id)
        // The dispatcher's item handler must report the sync item as handled before navigation
        // finishes asynchronously.
        assertTrue(CallbackDispatcher(activity, 8).onNavigationItemSelected(nav.menu.findItem(R.id.syncPage)))
        await { activity.navController.currentDestination!!.id == R.id.syncPage }
        // Signed out, the sync page is opened with the sign-in flag set in its arguments.
        assertTrue(activity.navController.currentBackStackEntry!!.arguments!!.getBoolean(MainActivity.SIGN_IN_ARG))
        assertNotNull(signIn(activity))
    }

    @Test // J25: after the sign-in gate, each tab keeps its own page
    fun bookshelfTabReturnsAfterTheSignInGate() {
        val activity = startMain(null)
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)!!
        repeat(3) { // J135: every signed-out visit starts the sign-in
            nav.selectedItemId = R.id.syncPage
            await { activity.navController.currentDestination!!.id == R.id.syncPage }
            // The !! fails the test if a visit started no sign-in; cancelling it must not trap the
            // user on the sync page.
            shadowOf(activity).receiveResult(signIn(activity)!!, Activity.RESULT_CANCELED, null)
            nav.selectedItemId = R.id.navigation_bookshelf
            await { activity.navController.currentDestination!!.id == R.id.navigation_bookshelf }
        }
    }

    @Test // J25: once signed in, the sync tab opens without a sign-in
    fun syncTabOpensDirectlyOnceSignedIn() {
        // Signs in before the activity starts; the finally block signs out so the signed-in state
        // does not reach later tests.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("tab-reader", null))
        try {
            val activity = startMain(null)
            activity.findViewById<BottomNavigationView>(R.id.nav_view)!!.selectedItemId = R.id.syncPage
            await { activity.navController.currentDestination!!.id == R.id.syncPage }
            // Null shows that no sign-in activity was started.
            assertNull(signIn(activity))
        } finally {
            FirebaseAuth.getInstance().signOut()
        }
    }
}
