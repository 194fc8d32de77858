/*
 * Logs the package name and the two AdMob placement switches from remote config once the Mobile
 * Ads SDK reports its start. It logs only while app logging is on and a Timber tree is planted.
 */
package ads

import android.app.Application
import app.config.RemoteConfig
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import logging.AppLogFlag
import timber.log.Timber

/**
 * Told when the Mobile Ads SDK has started (Application.initEssentialModules); logs which AdMob
 * placements are on.
 */
class MobileAdsInit(
    private val remoteConfig: RemoteConfig,
    private val app: Application,
) : OnInitializationCompleteListener {

    override fun onInitializationComplete(initializationStatus: InitializationStatus) {
        // Checking the tree count skips the remote config reads when no tree would receive the
        // message.
        if (AppLogFlag.enabled && Timber.treeCount > 0) {
            Timber.d(
                "Mobile ads initialized for ${app.packageName}: interstitial %s, banner %s",
                remoteConfig.getBoolean("enable_admob_interstitial"),
                remoteConfig.getBoolean("enable_admob_banner"),
            )
        }
    }
}
