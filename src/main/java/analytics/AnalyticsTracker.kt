package analytics

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics: user actions are logged as "select_content" events whose content type is
 * the action's description, screens as "screen_view" events. It also exposes the app's shared
 * preferences: the default preferences file ("<package>_preferences", what
 * PreferenceManager.getDefaultSharedPreferences opens), the same one the preferences store uses.
 */
class AnalyticsTracker(context: Context) {
    private val appContext: Context = context.applicationContext ?: context

    val firebaseAnalytics: Lazy<FirebaseAnalytics> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FirebaseAnalytics.getInstance(appContext) }

    val sharedPreferences: SharedPreferences =
        appContext.getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)

    /** Logs a user action described by [name]. */
    fun logEvent(name: String) {
        val params = Bundle()
        params.putString("content_type", name)
        firebaseAnalytics.value.logEvent("select_content", params)
    }

    fun track(name: String) = logEvent(name)

    fun trackEvent(name: String) = logEvent(name)

    fun logAction(name: String) = logEvent(name)

    /** Logs that the screen [name] was shown. */
    fun trackScreen(name: String) {
        val params = Bundle()
        params.putString("screen_name", name)
        firebaseAnalytics.value.logEvent("screen_view", params)
    }

    fun logScreen(name: String) = trackScreen(name)
}
