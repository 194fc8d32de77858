/*
 * Hosts one banner container that shows either an AdMob AdView or an AppLovin MaxAdView, picked by
 * whichever factory the view model's bannerFactoryLiveData emits. onCreateView inflates the layout
 * and builds the binding. onViewCreated creates both ad views, using ad unit ids from RemoteConfig
 * that differ between MainActivity and other hosts, then attaches observers that swap the
 * container's content, take listeners from the factory and request ads. The scope and
 * hideBannerEvent observers empty the container. The view model is the app-open events listener
 * from onResume until onDestroyView, which also drops the binding and destroys both ad views.
 */
package `in`.ralmerio.ebookreader.ads.bannerAd

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import ads.banner.AdmobBannerFactory
import ads.banner.ApplovinBannerFactory
import ads.banner.BannerViewModel
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.config.RemoteConfig
import databinding.BannerAdBinding
import logging.AppLogFlag
import `in`.ralmerio.ebookreader.MainActivity
import `in`.ralmerio.mohit.bible.R
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class BannerAdFragment : Fragment() {
    private var binding: BannerAdBinding? = null
    private val viewModel by viewModel<BannerViewModel>()
    /**
     * Assigned in onViewCreated only when a context is available, then read by the AdMob observer
     * and onDestroyView.
     */
    private lateinit var admobBannerAdView: AdView
    /**
     * Assigned in loadBannerAd, also only when a context is non-null.
     */
    private lateinit var applovinMaxBannerAdView: MaxAdView

    override fun onDestroyView() {
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logger.d("BannerAdFragment - On destroy view")
            }
        }
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logger.d("Deregister app open event listener")
            }
        }
        // Detaches the view model from the app-open events it was attached to in onResume.
        viewModel.appOpenEvents.listener = null
        binding = null
        // Each view creation builds a new pair of ad views, so the current pair is destroyed here
        // along with the view.
        admobBannerAdView.destroy()
        applovinMaxBannerAdView.destroy()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_banner_ad, container, false)
        val adContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.admob_banner_ad_container)
        // Throws with the resource name instead of returning a view without its ad container.
        if (adContainer == null) {
            val resourceName = view.resources.getResourceName(R.id.admob_banner_ad_container)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        val bannerAdBinding = BannerAdBinding(4, view as LinearLayout, adContainer)
        binding = bannerAdBinding
        context
        return binding!!.root
    }

    override fun onResume() {
        if (AppLogFlag.enabled) {
            val logger = Timber.Forest
            if (Timber.Forest.treeCount > 0) {
                logger.d("Register app open event listener")
            }
        }
        // The view model gets app-open events only between this call and onDestroyView.
        viewModel.appOpenEvents.listener = viewModel
        super.onResume()
    }

    @SuppressLint("VisibleForTests")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context
        if (context != null) {
            admobBannerAdView = AdView(context)
            val remoteConfig: RemoteConfig = get()
            // The host activity picks the ad unit: MainActivity uses the main banner id, and any
            // other activity uses the reader banner id.
            admobBannerAdView.adUnitId = if (activity is MainActivity) {
                remoteConfig.getString("admob_banner_id")
            } else {
                remoteConfig.getString("admob_reader_banner_id")
            }
            val activity: Activity? = activity
            if (activity != null) {
                val adSize: AdSize? =
                    getAdSize(activity)
                adSize?.let {
                    admobBannerAdView.setAdSize(adSize)
                }
            }
        }
        // This creates the MaxAdView that the AppLovin observer below adds to the container.
        loadBannerAd()

        // Runs for every emitted factory. It always empties the container, and only for an
        // AdmobBannerFactory does it add the AdMob view back, set the factory's listener and load
        // a new request.
        viewModel.bannerFactoryLiveData.observe(viewLifecycleOwner) {
            binding?.admobBannerAdContainer?.apply {
                removeAllViews()
                if (it is AdmobBannerFactory) addView(admobBannerAdView)
            }
            if (it !is AdmobBannerFactory) return@observe
            admobBannerAdView.adListener = it.createListener() as AdListener
            admobBannerAdView.loadAd(AdRequest.Builder().build())
        }
        // This second observer on the same LiveData acts only for an ApplovinBannerFactory: it
        // clears the container, adds the MaxAdView and loads it. Between them, the two observers
        // leave at most one ad view attached.
        viewModel.bannerFactoryLiveData.observe(viewLifecycleOwner) { factory ->
            if (factory !is ApplovinBannerFactory) return@observe
            binding?.admobBannerAdContainer?.apply {
                removeAllViews()
                addView(applovinMaxBannerAdView)
            }
            applovinMaxBannerAdView.setListener(factory.createListener() as MaxAdViewAdListener)
            applovinMaxBannerAdView.loadAd()
        }
        // Ad-free empties the container.
        viewModel.scope.observe(viewLifecycleOwner) {
            // Only true clears the container; false or null leaves any loaded banner in place.
            if (it == true) binding?.admobBannerAdContainer?.removeAllViews()
        }
        // hideBannerEvent empties the container without loading any ad.
        viewModel.hideBannerEvent.observe(viewLifecycleOwner) {
            binding?.admobBannerAdContainer?.removeAllViews()
        }
    }

    /**
     * Determine the screen width to use for the ad width.
     */
    private fun getAdSize(activity: Activity) : AdSize {
        // Worked example: 1080 widthPixels at density 2.75 gives 392.7 dp, which is truncated to
        // 392, minus 8 gives a 384 dp ad width.
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidthPixels = outMetrics.widthPixels

        val adWidth = (adWidthPixels / density).toInt() - 8  // Margin of 4 on both sides

        // For this width, the SDK chooses the anchored adaptive banner height for the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity,adWidth)
    }

    fun loadBannerAd() {
        context?.let { ctx ->
            val remoteConfig: RemoteConfig = get()
            // Mirrors the AdMob choice: MainActivity gets the main AppLovin id, and other hosts
            // get the reader-screen id.
            val adUnitId = if (activity is MainActivity) {
                remoteConfig.getString("aplmx_banner_id")
            } else {
                remoteConfig.getString("aplmx_reader_screen_banner")
            }
            applovinMaxBannerAdView = MaxAdView(adUnitId, ctx)
            // Full width and a fixed height from a dimension resource, unlike the AdMob view,
            // which takes its size from getAdSize.
            val heightPx = resources.getDimensionPixelSize(R.dimen.applovin_banner_height)
            applovinMaxBannerAdView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx,
            )
        }
    }

    companion object {
        const val BANNER_TYPE = 0
    }
}
