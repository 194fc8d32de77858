/*
 * Hosts a reader screen for one book, identified by the "bookId" intent extra. In onCreate it
 * builds a ReaderViewModel through its own factory, then picks a reader fragment from the
 * publication's profile and wires insets, events, ad visibility and outline results to it. The
 * action bar title is recomputed from the top fragment after back-stack changes, model events,
 * load-state changes and onStart. Back presses may first show an interstitial ad, then may request
 * an in-app review.
 */
package `in`.ralmerio.ebookreader.reader

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import app.ads.InterstitialAdManager
import app.callbacks.CallbackDispatcher
import app.functions.SwitchingLambda
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import logging.AppLogFlag
import `in`.ralmerio.ebookreader.Application
import `in`.ralmerio.mohit.bible.R
import `in`.ralmerio.mohit.bible.databinding.ActivityReaderBinding
import timber.log.Timber
import org.koin.android.ext.android.get
import org.readium.r2.shared.publication.Publication
import outline.OutlineFragment
import reader.BackStackListener
import reader.BaseReaderFragment
import reader.ImageReaderFragment
import reader.InsetsAwareFragment
import reader.OutlineDisplayer
import reader.PdfReaderFragment
import reader.ReaderArguments
import reader.ReaderFragment
import reader.ReaderInsetsObserver
import reader.ReaderViewModel
import reader.ReaderViewModelFactory
import review.ReviewStatus
import review.ReviewCompleteListener

open class ReaderActivity : AppCompatActivity() {

    lateinit var readerFragment: BaseReaderFragment

    /**
     * Must be assigned before any ViewModelProvider lookup, because
     * defaultViewModelProviderFactory returns it and an unset lateinit would throw.
     */
    lateinit var modelFactory: ReaderViewModelFactory
    lateinit var model: ReaderViewModel

    /**
     * Every exit reports RESULT_OK and hands back the launching intent unchanged.
     */
    final override fun finish() {
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        return modelFactory
    }

    /**
     * The publication title and up arrow appear only while an OutlineFragment is the last
     * fragment; otherwise the title is cleared.
     */
    fun updateTitle() {
        val isHome = supportFragmentManager.fragments.lastOrNull() is OutlineFragment
        title = if (isHome) model.publication.metadata.title else null
        supportActionBar!!.setDisplayHomeAsUpEnabled(isHome)
    }

    final override fun onBackPressed() {
        // When the ad manager reports it is showing an interstitial, the real back navigation runs
        // later from its callback.
        if (get<InterstitialAdManager>().showInterstitial(this) {
                super.onBackPressed()
            })
            return
        val reviewStatus = get<ReviewStatus>()
        if (!reviewStatus.hasRated) {
            val launchCount = reviewStatus.prefs.preferences.getInt("launchCount", 0)
            // With the threshold of 3, a launchCount of 2 skips the review, while 3 or more
            // requests a review flow whose result ReviewCompleteListener handles.
            if (launchCount < 3) {
                if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Launch count $launchCount is less than minimum count 3, do not show review")
            } else {
                val manager = ReviewManagerFactory.create(applicationContext ?: this)
                val flow = manager.requestReviewFlow()
                flow.addOnCompleteListener(ReviewCompleteListener(reviewStatus, manager, this))
            }
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Reader activity onCreate with extras: ${intent.extras?.keySet()?.associateWith { intent.extras!!.get(it) }}")
        (application as? Application)?.initEssentialModules()
        // Arguments exist only when the extras hold a non-null "bookId" string.
        val readerArguments = intent.extras?.run {
            val bookId = getString("bookId") ?: return@run null
            return@run ReaderArguments(bookId)
        }
        if (readerArguments == null) {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Invalid arguments for the activity, finishing the activity, intentExtras: ${intent.extras}")
            // finish() only schedules the close, so the rest of onCreate still runs.
            finish()
        }

        modelFactory = ReaderViewModelFactory(applicationContext as Application, readerArguments)
        // The model is read before super.onCreate so its publication can decide whether saved
        // state may be restored.
        model = ViewModelProvider(this).get(ReaderViewModel::class.java)

        var bundle = savedInstanceState
        // An empty reading order or the "dummy" identifier both mark placeholder data.
        if (model.publication.readingOrder.isEmpty() || model.publication.metadata.identifier == "dummy") {
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Dummy reader data, finish the activity")
            finish()
            // Dummy data: finish without restoring the saved state
            bundle = null
        }

        // Passing a null bundle stops the fragment manager from restoring fragments saved for
        // placeholder data.
        super.onCreate(bundle)

        val binding = ActivityReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val tag = "reader"
        // After a configuration change the restored fragment is reused, so a second reader is not
        // added.
        var fragment = supportFragmentManager.findFragmentByTag(tag) as BaseReaderFragment?
        if (fragment == null) {
            val readerData = model.readerData
            if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Create reader fragment for readerData: $readerData")
            // The profile picks the fragment class: EPUB, PDF or DIVINA; any other profile adds
            // nothing, leaving fragment null.
            val fragmentClass = when {
                readerData.publication.conformsTo(Publication.Profile.EPUB) -> ReaderFragment::class.java
                readerData.publication.conformsTo(Publication.Profile.PDF) -> PdfReaderFragment::class.java
                readerData.publication.conformsTo(Publication.Profile.DIVINA) -> ImageReaderFragment::class.java
                else -> null
            }
            if (fragmentClass != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.activity_container, fragmentClass, Bundle(), tag)
                transaction.commitNow()
            }
            // commitNow() is synchronous, so this lookup finds the fragment once the transaction
            // executes.
            fragment = supportFragmentManager.findFragmentByTag(tag) as BaseReaderFragment?
        }

        if (fragment is InsetsAwareFragment) {
            val insetsObserver = ReaderInsetsObserver(this, fragment as ReaderFragment, binding)
            lifecycle.addObserver(insetsObserver)
        }

        if (fragment != null) {
            // Only a found fragment is stored, so readerFragment stays uninitialised when no
            // profile matched.
            readerFragment = fragment
            (fragment as? ReaderFragment)?.let { it.readerColors = SwitchingLambda(it, 5); it.translationLanguagePicker = SwitchingLambda(it, 7); it.childFragmentManager.addOnBackStackChangedListener(BackStackListener(it, 2)) }
        }

        model.events.collectIn(this) { OutlineDisplayer(this).display(it); updateTitle() }
        // Ads are switched off when either the ad-free flow emits true or remote config says to
        // hide them.
        model.networkClient.adFreeFlow.asLiveData().observe(this) { SwitchingLambda(this, 6).invoke(it || model.remoteConfig.shouldHideAds()) }
        updateTitle()

        // Results posted under OutlineFragment.RESULT_KEY are delivered to CallbackDispatcher
        // while this activity is at least started.
        supportFragmentManager.setFragmentResultListener(OutlineFragment.RESULT_KEY, this, CallbackDispatcher(this, 0))

        supportFragmentManager.addOnBackStackChangedListener {
            updateTitle()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, window content may extend into cutouts on the screen's short edges.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        model.bookLoadState.observe(this) {
            updateTitle()
        }
    }

    final override fun onResume() {
        super.onResume()
        // Fires the "can_show_message" in-app messaging trigger on every resume.
        FirebaseInAppMessaging.getInstance().triggerEvent("can_show_message")
    }

    final override fun onStart() {
        super.onStart()
        if (AppLogFlag.enabled && Timber.treeCount > 0) Timber.d("Reader activity onStart")
        updateTitle()
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the toolbar up arrow is handled here; it pops the back stack, whose listener then
        // refreshes the title.
        if (item.itemId != android.R.id.home)
            return super.onOptionsItemSelected(item)

        supportFragmentManager.popBackStack()
        return true
    }
}
