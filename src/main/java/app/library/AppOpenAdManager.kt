/*
 * Once attach registers it, this counts started activities to detect returns to the foreground. On
 * such a return it shows the cached ad, or, if none is cached, starts loading one, so the first
 * return after launch only loads. isLoadingAd keeps at most one load in flight. Both dismissal and
 * a failure to show clear isShowingAd and start the next load.
 */
package app.library

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ads.banner.BannerViewModel
import app.ads.AdSessionFlags
import app.ads.AppOpenEvents
import app.config.RemoteConfig
import bb.NetworkClient
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import logging.AppLogFlag
import timber.log.Timber

/**
 * The app-open ad: shown when the app comes back to the foreground, unless the user is ad-free or the
 * ad-session flags ([AdSessionFlags]) hold it back. Its dismissal is reported to [AppOpenEvents.listener].
 */
class AppOpenAdManager(
    private val remoteConfig: RemoteConfig,
    private val adSessionFlags: AdSessionFlags,
    private val networkClient: NetworkClient,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Set by onAdLoaded and taken by showAdIfAvailable. It holds at most one ad at a time.
     */
    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false

    // Started activities; the app is in the foreground while this is above 0.
    private var startedActivities = 0
    /**
     * Written on each stop and read and cleared on the next start. For example, on rotation the
     * count goes from 1 to 0 with this flag true, then back to 1 without showing the ad.
     */
    private var changingConfigurations = false

    fun attach(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Either source reporting ad-free is enough to block both showing and loading.
     */
    private fun isAdFree(): Boolean = networkClient.adFreeFlow.value || remoteConfig.isAdFree()

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        // An activity recreated for a configuration change is no return to the foreground.
        if (startedActivities == 1 && !changingConfigurations) {
            showAdIfAvailable(activity)
        }
        changingConfigurations = false
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfigurations = activity.isChangingConfigurations
        startedActivities--
    }

    private fun showAdIfAvailable(activity: Activity) {
        if (isShowingAd || isAdFree()) return
        // Either session flag holds the ad back. No load is started in that case.
        if (adSessionFlags.isLoading || adSessionFlags.isEnabled) {
            log("App open ad suppressed")
            return
        }
        val ad = appOpenAd
        if (ad == null) {
            log("App open ad not loaded")
            loadAd(activity.application)
            return
        }
        // The ad is cleared before it is shown, so each ad is shown once. Later returns need a
        // fresh load.
        appOpenAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                isShowingAd = false
                log("App open ad dismissed")
                AppOpenEvents.listener?.onAppOpenDismissed()
                loadAd(activity.application)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                isShowingAd = false
                log("App open ad failed to show $adError")
                loadAd(activity.application)
            }
        })
        isShowingAd = true
        // The banner on screen goes while the ad shows; the dismissal above brings it back.
        (AppOpenEvents.listener as? BannerViewModel)?.hideBannerEvent?.postValue(null)
        ad.show(activity)
    }

    private fun loadAd(application: Application) {
        // A failed load is not retried by itself. The next attempt comes from the next return to
        // the foreground or from the end of a shown ad.
        if (isLoadingAd || appOpenAd != null || isAdFree()) return
        isLoadingAd = true
        // The ad unit id is read from remote config on each load.
        val unitId = remoteConfig.getString("admob_app_open_id")
        AppOpenAd.load(application, unitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                isLoadingAd = false
                appOpenAd = ad
                log("App open ad loaded")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                isLoadingAd = false
                log("App open ad load error $adError")
            }
        })
    }

    private fun log(message: String) {
        // Messages are logged only when the flag is on and at least one Timber tree is planted.
        if (AppLogFlag.enabled && Timber.treeCount > 0) {
            Timber.d(message)
        }
    }

    /**
     * The interface requires these callbacks. Only start and stop matter here.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
