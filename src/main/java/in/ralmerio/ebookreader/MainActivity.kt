/*
 * Hosts the app's bottom-tab navigation and is where the application's heavier modules get
 * started. onCreate triggers the application's one-time module set-up and applies the stored
 * theme. It then imports a file the activity was opened with, wires the navigation controller to
 * the action bar and the bottom bar, observes the bookshelf view model and asks for notification
 * permission. requestSignIn and showPaywall are entry points for other code. Paywall outcomes come
 * back through onActivityResult, which passes purchase and restore results to the subscription
 * client.
 */
package `in`.ralmerio.ebookreader

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import storage.PreferenceStore
import bb.NetworkClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler
import download.Downloader
import app.callbacks.CallbackDispatcher
import app.config.RemoteConfig
import logging.AppLogFlag
import `in`.ralmerio.mohit.bible.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.common.ObserverWrapper
import timber.log.Timber
import app.ads.AdSessionFlags
import app.bookshelf.BookshelfViewModel
import app.bookshelf.ImportDownloadedFileJob
import theme.AppTheme
import home.HomeViewModel

class MainActivity : AppCompatActivity() , PaywallResultHandler {

    /**
     * Set in onCreate from the nav host fragment; onSupportNavigateUp and requestSignIn assume
     * onCreate has already run.
     */
    lateinit var navController: NavController

    var progressDialog: ProgressDialog? = null

    /**
     * Bookshelf view model that runs the import job and supplies the data observed in onCreate.
     */
    val viewModel by viewModel<BookshelfViewModel>()

    val mainViewModel by viewModel<HomeViewModel>()

    private val preferencesLazy by inject<PreferenceStore>()

    /**
     * Subscription client that receives customer info after a purchase or a restore.
     */
    private val subscriptionLazy by inject<NetworkClient>()

    /**
     * Created in onCreate with this activity as both host and result handler. It is null before
     * that, so showPaywall then does nothing.
     */
    private var paywallLauncher: PaywallActivityLauncher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Module set-up is guarded against repeats, so every activity creation can call it. The
        // type check skips it when the application object is of another class.
        if (application is Application) {
            (application as Application).initEssentialModules()
        }

        // Stored values 0, 1 and 2 map to light, dark and follow-system; any other value falls
        // back to light.
        val theme = when (preferencesLazy.preferences.getInt("theme", 0)) {
            0 -> AppTheme.LIGHT
            1 -> AppTheme.DARK
            2 -> AppTheme.SYSTEM_DEFAULT
            else -> AppTheme.LIGHT
        }

        val nightMode = when (theme) {
            AppTheme.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            AppTheme.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            AppTheme.SYSTEM_DEFAULT -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // Applies process-wide, not only to this activity.
        AppCompatDelegate.setDefaultNightMode(nightMode)


        // Handle possible file download intents, once: a re-created activity has imported it already
        intent.data?.takeIf { savedInstanceState == null }?.let { uri ->
            if (AppLogFlag.enabled && Timber.treeCount > 0) {
                Timber.d("download book with Uri: $uri")
            }
            // The flag is set before the import starts, and the import job receives this same
            // object, so it sees the import as coming from the app chooser.
            val adSessionState = get<AdSessionFlags>()
            adSessionState.importFromChooser = true
            viewModel.eventLogger.logEvent("Import book using App chooser")
            val bookImporter = get<Downloader>()
            // The import runs on the IO dispatcher in the view model's scope, so it outlives an
            // activity re-creation and ends with the view model.
            viewModel.viewModelScope.launch(
                Dispatchers.IO,
                block = ImportDownloadedFileJob(viewModel, bookImporter, uri, adSessionState, null),
            )
        }



        // !! fails at once if the layout has no bottom bar.
        val navView: BottomNavigationView = findViewById<BottomNavigationView>(R.id.nav_view)!!

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(
                setOf(
                        R.id.navigation_bookshelf,
                        R.id.navigation_explore,
                        R.id.navigation_other_apps,
                        R.id.navigation_more,
                        R.id.syncPage,
                ),
        )
        // Top-level destinations show no up arrow in the action bar.
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)


        // The explore item is removed after wiring, so it cannot be selected from the bar even
        // though it stays a top-level destination.
        navView.menu.removeItem(R.id.navigation_explore)
        paywallLauncher = PaywallActivityLauncher(this,this)

        // Both observers are bound to this activity's lifecycle: they stop when it is destroyed,
        // and a re-created activity receives the latest value.
        val booksObserver = MainActivityObserver(this, 1)
        viewModel.booksLiveData.observe(
            this, ObserverWrapper(0, booksObserver)
        )
        val importResultObserver = MainActivityObserver(this, 0)
        viewModel.importResult.observe(
            this, ObserverWrapper(0, importResultObserver)
        )
        val remoteConfig = get<RemoteConfig>()

        // Replaces the selection listener that setupWithNavController installed, so tab taps go
        // through this dispatcher instead.
        navView.setOnItemSelectedListener(CallbackDispatcher(this, 8))


        // The notification permission exists only from Android 13 on. If it is granted, nothing
        // happens. If the system advises a rationale, that is only logged and no request is made.
        // Otherwise it is requested with request code 141.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            when {
                // check if permission is already granted
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) ==
                    PackageManager.PERMISSION_GRANTED -> {
                    if (AppLogFlag.enabled && Timber.treeCount > 0) {
                        Timber.d("notification permission granted")
                    }
                }

                shouldShowRequestPermissionRationale(
                            Manifest.permission.POST_NOTIFICATIONS,
                    ) -> {
                    if (AppLogFlag.enabled && Timber.treeCount > 0) {
                        Timber.d("notification permission denied")
                    }
                }

                else ->
                    requestPermissions(
                        arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        141,
                    )
            }
        }


    }


    override fun onSupportNavigateUp(): Boolean {
        // Falls back to the default behaviour when the controller has nothing to pop.
        return navController.navigateUp() || super.onSupportNavigateUp()
    }

    /**
     * Opens the sync page and asks it to start Google sign-in at once: the sign-in result is
     * handled there (its launcher belongs to the page). It opens with a tab's navigation options,
     * so the page does not stay on the bookshelf tab's back stack, but always afresh: a restored
     * page starts no sign-in.
     */
    fun requestSignIn() {
        val tabOptions = NavOptions.Builder().setLaunchSingleTop(true)
            .setPopUpTo(navController.graph.findStartDestination().id, inclusive = false, saveState = true)
            .build()
        navController.navigate(R.id.syncPage, bundleOf(SIGN_IN_ARG to true), tabOptions)
    }

    fun showPaywall() {
        // The paywall is shown only if the customer lacks the entitlement named here, and its
        // result arrives in onActivityResult below.
        paywallLauncher?.launchIfNeeded("bible-en-sub")
    }

    /**
     * Purchases and restores pass the new customer info to the subscription client; cancellations
     * and errors are only logged.
     */
    override fun onActivityResult(result: PaywallResult) {
        val subscriptionHandler = subscriptionLazy

        when (result) {
            is PaywallResult.Purchased -> {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("Purchase successful")
                }
                subscriptionHandler.updateCustomerInfo(result.customerInfo)
            }
            is PaywallResult.Cancelled -> {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.i("Purchase canceled")
                }
            }
            is PaywallResult.Error -> {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("Purchase error")
                }
            }
            is PaywallResult.Restored -> {
                if (AppLogFlag.enabled && Timber.treeCount > 0) {
                    Timber.d("Purchase restored")
                }
                subscriptionHandler.updateCustomerInfo(result.customerInfo)
            }
        }
    }

    companion object {
        // Argument of the sync page: start the sign-in as soon as the page opens.
        const val SIGN_IN_ARG = "requestSignIn"
    }
}
