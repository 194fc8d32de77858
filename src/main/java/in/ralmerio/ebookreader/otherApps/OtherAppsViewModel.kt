package `in`.ralmerio.ebookreader.otherApps

import android.content.Intent
import android.net.Uri
import app.library.CustomTabLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.ads.AdSessionFlags
import app.config.RemoteConfig
import app.functions.SwitchingLambda
import app.ui.SingleLiveEvent
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import `in`.ralmerio.ebookreader.otherApps.models.AppDetail
import `in`.ralmerio.ebookreader.otherApps.models.AppDetailUi
import analytics.AnalyticsTracker

/**
 * View model of the Other apps screen: the app tiles from the remote setting "other_apps" (a JSON
 * array of [AppDetail]) and the events that open a tile's URL.
 */
@Suppress("UNCHECKED_CAST")
class OtherAppsViewModel(
    val remoteConfig: RemoteConfig,
    val analytics: AnalyticsTracker,
    val appState: AdSessionFlags,
) : ViewModel() {

    // The ad-session flags; a tile sets tileClicked on them.
    val state: AdSessionFlags = appState

    private val _otherApps = MutableLiveData<List<AppDetailUi>>()

    val otherApps: LiveData<List<AppDetailUi>> = _otherApps

    // Tile URLs to open in a Custom Tab / in the browser.
    val openCustomTabEvent = MutableLiveData<String>()

    val openUrlEvent = MutableLiveData<String>()

    // Events are delivered once: a screen shown again does not repeat them.
    private val _openAppEvent = SingleLiveEvent()

    val openAppEvent: LiveData<Intent> = _openAppEvent as LiveData<Intent>

    private val _messageEvent = SingleLiveEvent()

    val messageEvent: LiveData<String> = _messageEvent as LiveData<String>

    private val openCustomTab = Observer<String> { url ->
        val intent = CustomTabLauncher.builder(remoteConfig.appContext).build().intent
        intent.data = Uri.parse(url)
        _openAppEvent.value = intent
    }

    private val openInBrowser = Observer<String> { url ->
        _openAppEvent.value = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    init {
        openCustomTabEvent.observeForever(openCustomTab)
        openUrlEvent.observeForever(openInBrowser)
        loadOtherApps()
    }

    private fun loadOtherApps() {
        val json = remoteConfig.getString("other_apps")
        val apps: List<AppDetail> = try {
            if (json.isEmpty()) emptyList()
            else Gson().fromJson(json, object : TypeToken<List<AppDetail>>() {}.type) ?: emptyList()
        } catch (e: JsonParseException) {
            _messageEvent.value = "Could not load the list of apps"
            emptyList()
        }
        val onClick = SwitchingLambda(this, 3)
        _otherApps.value = apps.map { AppDetailUi(it, onClick) }
    }

    override fun onCleared() {
        openCustomTabEvent.removeObserver(openCustomTab)
        openUrlEvent.removeObserver(openInBrowser)
    }
}
