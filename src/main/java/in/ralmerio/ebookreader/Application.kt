/*
 * Sets up the process at start-up and builds the reader modules that the main screen needs.
 * onCreate starts the Koin container and records the stored version code. It also enqueues a
 * twelve-hourly sync, creates the notification channels, and either schedules or cancels a daily
 * notification worker, depending on a remote flag. initEssentialModules runs later, when the
 * activity asks for it, and creates the local publication server, the book store and the
 * publication opener once; it also starts the ad SDKs when remote config allows and counts
 * launches. Koin-injected fields resolve lazily from the global container, so they must not be
 * read before startKoin.
 */
package `in`.ralmerio.ebookreader

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.BackoffPolicy
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import storage.PreferenceStore
import app.library.AppOpenAdManager
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.google.api.services.drive.Drive
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger
import app.callbacks.AppLovinInitListener
import app.library.AppInitializer
import app.config.RemoteConfig
import logging.AppLogFlag
import `in`.ralmerio.ebookreader.notifications.NotificationWorker
import `in`.ralmerio.ebookreader.sync.SyncWorker
import `in`.ralmerio.mohit.bible.R
import java.io.IOException
import java.net.ServerSocket
import java.util.Calendar
import java.util.Properties
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.functions.SwitchingLambda
import messaging.TopicSubscriber
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.KoinApplication
import org.readium.r2.streamer.Streamer
import org.readium.r2.streamer.server.Server
import reader.PublicationOpener
import ads.MobileAdsInit
import timber.log.Timber
import timber.log.Timber.DebugTree
import app.ads.ConfigHolder
import storage.BookStore

class Application : android.app.Application(), KoinComponent, Configuration.Provider {

    /**
     * Storage root for the app, ending in a slash. It is null until initEssentialModules runs, and
     * the useExternalFileDir setting in configs/config.properties chooses between external and
     * internal files.
     */
    @JvmField
    var appDirectory: String? = null

    /**
     * Local publication server. Only initEssentialModules assigns it, which is why onTerminate
     * checks isInitialized before stopping it.
     */
    lateinit var server: Server

    /**
     * Book store from Koin. Its non-null value is also the marker that initEssentialModules checks
     * so that it runs only once.
     */
    @JvmField
    var bookRepository: BookStore? = null

    /** Root URL of the Drive v3 service that SyncWorker talks to (setting `driveRootUrl`). */
    @JvmField
    var driveRootUrl: String = Drive.DEFAULT_ROOT_URL

    /**
     * Opens publications through the streamer and the local server. It is assigned in
     * initEssentialModules after the server it depends on.
     */
    lateinit var readerRepository: PublicationOpener

    /**
     * Main-dispatcher scope that runs the startup job launched by initEssentialModules.
     */
    private val coroutineScope = MainScope()

    /**
     * Resolved lazily from Koin on first read, which in onCreate happens only after startKoin.
     */
    private val preferencesLazy by inject<PreferenceStore>()

    /**
     * Supplies the remote config that decides whether the AppLovin SDK is started.
     */
    private val adsHelperLazy by inject<ConfigHolder>()


    /**
     * Initializes the foreground essential modules; does nothing when they are already initialized.
     */
    fun initEssentialModules() {
        // Guard: the book store is assigned part-way through this method, so a second call (for
        // example from a re-created activity) returns before it creates another server or opener.
        if (bookRepository != null) {
            // foreground only modules already initialized
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Foreground essential modules already initialized, do nothing")
            }
            return
        }
        val properties = Properties()
        // use closes the asset stream even if loading throws. Keys missing from the file fall back
        // to the defaults given below.
        assets.open("configs/config.properties").use { properties.load(it) }
        val useExternalFileDir = properties.getProperty("useExternalFileDir", "false").toBoolean()
        driveRootUrl = properties.getProperty("driveRootUrl", Drive.DEFAULT_ROOT_URL)
        appDirectory = if (useExternalFileDir) {
            "${this.getExternalFilesDir(null)?.path}/"
        } else {
            "${this.filesDir?.path}/"
        }
        // Picks a free port by binding a socket to port 0, letting the system choose, then closing
        // the socket and keeping the number it was given.
        val localPort = ServerSocket(0).let { socket ->
            socket.close()
            socket.localPort
        }
        server = Server(localPort, applicationContext)
        // start is tried only when the server is not already running. An IOException from it is
        // ignored, so set-up goes on with the server not running.
        if (!server.isAlive) {
            try {
                server.start()
            } catch (e: IOException) {
                // do nothing
            }
        }
        val streamer = Streamer(this)
        // The book store must exist before the opener, which takes it as an argument. The final
        // get() resolves the opener's last dependency from Koin.
        bookRepository = get()
        readerRepository = PublicationOpener(
            this, streamer, server, bookRepository!!, get()
        )
        // MainScope dispatches on the main looper, so StartupJob runs after this method has
        // returned, not within it.
        coroutineScope.launch(block = StartupJob(this, null))

        // Initialize AdMob
        val config = get<RemoteConfig>()
        // && binds tighter than ||. AdMob starts when interstitials are on and the user is not
        // ad-free, or when banners are on and the user is not ad-free, or when needsMobileAds is
        // true whatever the ad-free state. For example, an ad-free user with both flags on and
        // needsMobileAds false skips it.
        if (config.getBoolean("enable_admob_interstitial") && !config.isAdFree() || config.getBoolean(
                "enable_admob_banner"
            ) && !config.isAdFree() || config.needsMobileAds()
        ) {
            MobileAds.initialize(this, MobileAdsInit(config, this))
            // Ads loaded after this play muted.
            MobileAds.setAppMuted(true)
        } else {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Do not initialize admob")
            }
        }
        val adsConfig = adsHelperLazy.remoteConfig
        // Same grouping as for AdMob, but with no needsMobileAds case: when isAdFree is true,
        // neither branch holds and AppLovin is not started.
        if (adsConfig.getBoolean("enable_applovin_interstitial") && !adsConfig.isAdFree() || adsConfig.getBoolean(
                "enable_applovin_banner"
            ) && !adsConfig.isAdFree()
        ) {
            // The mediation provider is set before initializeSdk is called.
            AppLovinSdk.getInstance(this).setMediationProvider("max")
            AppLovinSdk.getInstance(this).initializeSdk(AppLovinInitListener(25))
        }


        // count app launches
        val launchStore = get<PreferenceStore>()
        // A missing count reads as 0, so the first call stores 1.
        val launchCount = launchStore.preferences.getInt("launchCount", 0) + 1
        val launchEditor = launchStore.preferences.edit()
        launchEditor.putInt("launchCount", launchCount)
        // commit writes synchronously on the calling thread, so the new count is on disk when this
        // method returns.
        launchEditor.commit()
    }

    // WorkManager starts on demand with this configuration (no start-up provider declares it).
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * Returns the container started by startKoin in onCreate. Every inject and get in this class
     * goes through it, so a lookup before startKoin fails.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }

    override fun onTerminate() {
        super.onTerminate()
        if (this::server.isInitialized && server.isAlive) {
            server.stop()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex must be installed here, before onCreate and before any class from a secondary
        // dex is loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lin/ralmerio/ebookreader/Application;->onCreate()V")
        DexBridge.appClassOnCreateBefore(this)
        super.onCreate()
        // Each log call below also needs a planted tree, which the next line supplies.
        AppLogFlag.enabled = true
        // Plant a tree.
        Timber.plant(DebugTree())
        // Must come before any Koin lookup, including the lazy preferencesLazy read just below.
        startKoin(SwitchingLambda(this, 1) as KoinApplication.() -> Unit)
        // A missing value reads as 0, so a fresh install counts as a version change: 0 differs
        // from 20, and 0 is at most 56, so importBooks is set and then 20 is stored. On later
        // starts 20 is read and the block is skipped.
        val versionChanged =
            preferencesLazy.preferences.getInt("currentStoredVersion", 0) != 20
        if (versionChanged) {
            val oldVersionCode =
                preferencesLazy.preferences.getInt("currentStoredVersion", 0)

            if (oldVersionCode <= 56) {
                // flag book import for installs upgrading from version 56 or older
                preferencesLazy.putBoolean("importBooks", true)
            }

            val versionEditor = preferencesLazy.preferences.edit()
            versionEditor.putInt("currentStoredVersion", 20)
            versionEditor.commit()
        }

        // AppInitializer supplies the context and the unique name that the sync work is enqueued
        // under.
        val appInitializer = get<AppInitializer>()
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Sync runs every 12 hours, only while a network is connected. Failed runs retry with a
        // linearly growing delay that starts at WorkManager's minimum backoff.
        val dailySyncWorkRequest = PeriodicWorkRequest.Builder(
            SyncWorker::class.java,
            12, // Repeat every 12 hours
            TimeUnit.HOURS
        )
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, WorkRequest.MIN_BACKOFF_MILLIS, TimeUnit.MILLISECONDS)
            .build()
        val workManager = WorkManager.getInstance(appInitializer.appContext)
        // KEEP leaves an already-enqueued sync untouched, so calling this on every start does not
        // reset its schedule.
        workManager.enqueueUniquePeriodicWork(appInitializer.syncWorkName, ExistingPeriodicWorkPolicy.KEEP, dailySyncWorkRequest)

        get<AppOpenAdManager>().attach(this)

        /** Create notification channel */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)// The user-visible name of the channel.
            val descriptionText = getString(R.string.channel_description)// The user-visible description of the channel.
            // Creating a channel whose id already exists only updates its name and description and
            // keeps the user's settings, so this can run on every start.
            val channel = NotificationChannel(
                getString(R.string.channel_id),   // The id of the channel.
                name, // The user-visible name of the channel.
                NotificationManager.IMPORTANCE_DEFAULT,
            )
            channel.description = descriptionText // Configure the notification channel.

            val notificationManager = getSystemService(
                NotificationManager::class.java,
            )
            notificationManager?.createNotificationChannel(channel)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val readingGoalName = getString(R.string.reading_goal)
                val readingGoalDescription =
                    getString(R.string.reading_goal_reminders_and_achievements)
                val readingGoalsChannel =
                    NotificationChannel(
                        getString(R.string.reading_goals_channel_id),
                        readingGoalName,
                        NotificationManager.IMPORTANCE_DEFAULT,
                    )
                readingGoalsChannel.description = readingGoalDescription
                val notificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE,
                ) as NotificationManager
                notificationManager.createNotificationChannel(readingGoalsChannel)
            }

        }
        val remote = get<RemoteConfig>()
        // When the flag is true, the daily notification is scheduled locally with WorkManager.
        // Otherwise the local work is cancelled, as the log messages say, in favour of push
        // notifications.
        if (remote.getBoolean("ula")) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Using local alarm for notifications for random reading of the day")
            }
            val workManager = WorkManager.getInstance(this)
            val workRequestBuilder =
                PeriodicWorkRequest.Builder(NotificationWorker::class.java, 1, TimeUnit.DAYS)
            // Builds 07:00 local time today. At 05:00 timeDiff is +2 h, so the first run is 2 h
            // away. At 09:30 it is negative, so a day is added and the delay becomes about 21.5 h.
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 7)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            val dueDate = calendar.timeInMillis
            val currentDate = Calendar.getInstance().timeInMillis
            val timeDiff = dueDate - currentDate

            // If today's 7 AM has already passed, the first notification is scheduled for tomorrow
            if (timeDiff < 0) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber
                        .d("Current time is past today's morning notification time, add 1 day delay")
                }

                calendar.add(Calendar.DATE, 1)
            }
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d(
                    "Initial delay is ${calendar.timeInMillis - Calendar.getInstance().timeInMillis}",
                )
            }
            // The delay is recomputed from a fresh clock reading, so it is slightly smaller than
            // the logged one. It sets only the first run; later runs follow the one-day period.
            workRequestBuilder.setInitialDelay(
                calendar.timeInMillis - Calendar.getInstance().timeInMillis,
                TimeUnit.MILLISECONDS,
            )
            // With KEEP, an existing daily_notifications work keeps its original first-run time;
            // the new delay applies only when none is enqueued.
            workManager.enqueueUniquePeriodicWork(
                "daily_notifications",
                ExistingPeriodicWorkPolicy.KEEP,
                workRequestBuilder.build(),
            )
        } else {
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("Using push notifications for random reading of the day")
            }
            val workManager = WorkManager.getInstance(this)
            // Uses the same unique name, so a schedule made while the flag was on is removed once
            // the flag turns off.
            workManager.cancelUniqueWork("daily_notifications")
        }

        val topicSubscriber = get<TopicSubscriber>()
        topicSubscriber.subscribe("all")
        topicSubscriber.subscribe("com.example.bible")
        topicSubscriber.subscribe("20")
    }
}
