package app.config

import android.content.Context
import androidx.lifecycle.MutableLiveData
import bb.NetworkClient
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.ralmerio.mohit.bible.R

/**
 * The app's remote settings (ad switches and unit ids, support links, the remote book list): Firebase
 * Remote Config values over the in-app defaults of res/xml/remote_config_defaults.xml.
 */
class RemoteConfig(context: Context) {

    val appContext: Context = context.applicationContext ?: context

    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    // The remote book URLs (key "books"), set after each successful fetch.
    @JvmField
    val remoteBooks = MutableLiveData<List<String>>()

    @JvmField
    val books = MutableLiveData<List<String>>()

    init {
        val defaults: Map<String, Any> =
            DefaultsXmlParser.getDefaultsFromXml(appContext, R.xml.remote_config_defaults)
        firebaseRemoteConfig.setDefaultsAsync(defaults)
    }

    /**
     * Fetches and activates the remote values. The caller hands the returned task's completion to
     * `CallbackDispatcher(this, 3)`, which fills [books] and [remoteBooks] on success.
     */
    fun fetch(): Task<Boolean> = firebaseRemoteConfig.fetchAndActivate()

    fun getBoolean(key: String): Boolean = firebaseRemoteConfig.getBoolean(key)

    fun getString(key: String): String = firebaseRemoteConfig.getString(key)

    /**
     * The book URLs of the active "books" value (a JSON string array; empty when the value is empty).
     */
    fun loadBooks(): List<String> {
        val booksJson = getString("books")
        if (booksJson.isEmpty()) return emptyList()
        return Gson().fromJson(booksJson, object : TypeToken<List<String>>() {}.type)
    }

    /**
     * Whether the user holds the subscription that removes ads, as last stored by [NetworkClient].
     */
    fun isAdFree(): Boolean =
        appContext.getSharedPreferences(NetworkClient.PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(NetworkClient.KEY_AD_FREE, false)

    /**
     * Whether banners are to be hidden: the subscriber sees none.
     */
    fun shouldHideAds(): Boolean = isAdFree()

    /**
     * Whether the Mobile Ads SDK must be started apart from the AdMob placements: AppLovin MAX
     * mediates Google demand through the Google adapter, which needs it, so this holds while an
     * AppLovin placement is enabled.
     */
    fun needsMobileAds(): Boolean =
        getBoolean("enable_applovin_interstitial") || getBoolean("enable_applovin_banner")
}
