package app.callbacks

import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import logging.AppLogFlag
import timber.log.Timber

/**
 * Told when the AppLovin SDK has started (Application.initEssentialModules); [kind] tells the
 * caller's request apart in the log.
 */
class AppLovinInitListener(private val kind: Int) : AppLovinSdk.SdkInitializationListener {

    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        if (AppLogFlag.enabled && Timber.treeCount > 0) {
            Timber.d("AppLovin SDK initialized ($kind)")
        }
    }
}
