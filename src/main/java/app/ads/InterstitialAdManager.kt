package app.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import app.config.RemoteConfig
import bb.NetworkClient
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import logging.AppLogFlag
import timber.log.Timber

/**
 * Shows the interstitial ad between screens (opening a book, leaving the reader). The AdMob
 * interstitial is used when enabled, else the AppLovin one; none while the user is ad-free. One ad is
 * kept loaded ahead: a show that finds none ready lets the caller go on at once and asks for the next.
 */
class InterstitialAdManager(
    private val remoteConfig: RemoteConfig,
    private val context: Context,
    private val networkClient: NetworkClient,
    private val application: Application,
) {
    private var admobAd: InterstitialAd? = null
    private var maxAd: MaxInterstitialAd? = null
    private var isLoadingAd = false

    // What to run once the ad on screen closes (or fails to show).
    private var pendingDone: (() -> Unit)? = null


    private fun isAdFree(): Boolean = networkClient.adFreeFlow.value || remoteConfig.isAdFree()

    private fun admobEnabled() = remoteConfig.getBoolean("enable_admob_interstitial")

    private fun applovinEnabled() = remoteConfig.getBoolean("enable_applovin_interstitial")

    /**
     * Shows the loaded interstitial and runs [onDone] after it closes; when ads are off, the user is
     * ad-free or no ad is loaded, runs [onDone] at once. Returns whether an ad was shown.
     */
    fun showInterstitial(activity: Activity, onDone: () -> Unit): Boolean {
        if (isAdFree() || !(admobEnabled() || applovinEnabled())) {
            onDone()
            return false
        }
        val admob = admobAd
        val max = maxAd
        if (admobEnabled() && admob != null) {
            admobAd = null
            pendingDone = onDone
            admob.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    log("Interstitial ad dismissed")
                    adClosed()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    log("Interstitial ad failed to show $adError")
                    adClosed()
                }
            })
            admob.show(activity)
            return true
        }
        if (!admobEnabled() && max != null && max.isReady) {
            pendingDone = onDone
            max.showAd()
            return true
        }
        log("Interstitial ad not loaded")
        loadAd()
        onDone()
        return false
    }

    private fun adClosed() {
        val done = pendingDone
        pendingDone = null
        done?.invoke()
        loadAd()
    }

    /**
     * Asks the enabled network for the next interstitial, unless one is loaded or on its way.
     */
    private fun loadAd() {
        if (isLoadingAd || isAdFree()) return
        if (admobEnabled()) {
            if (admobAd != null) return
            val unitId = remoteConfig.getString("admob_interstitial_id")
            isLoadingAd = true
            InterstitialAd.load(context, unitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    isLoadingAd = false
                    admobAd = ad
                    log("Admob interstitial ad loaded")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoadingAd = false
                    log("Admob interstitial ad load error $adError")
                }
            })
        } else if (applovinEnabled()) {
            val max = maxAd ?: MaxInterstitialAd(remoteConfig.getString("aplmx_interstitial_id"), application).also {
                it.setListener(maxListener)
                maxAd = it
            }
            if (max.isReady) return
            isLoadingAd = true
            max.loadAd()
        }
    }

    private val maxListener = object : MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            isLoadingAd = false
            log("Applovin interstitial ad loaded")
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            isLoadingAd = false
            log("Applovin interstitial ad load failed ${error.code} ${error.message}")
        }

        override fun onAdDisplayed(ad: MaxAd) {
        }

        override fun onAdClicked(ad: MaxAd) {
        }

        override fun onAdHidden(ad: MaxAd) {
            log("Applovin interstitial ad hidden")
            adClosed()
        }

        override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError) {
            log("Applovin interstitial ad display failed ${error.code} ${error.message}")
            adClosed()
        }
    }

    init {
        loadAd()
    }

    private fun log(message: String) {
        if (AppLogFlag.enabled && Timber.treeCount > 0) {
            Timber.d(message)
        }
    }
}
