package app.more

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import app.config.RemoteConfig
import app.library.CustomTabLauncher
import app.library.ShareUseCase
import app.ui.SingleLiveEvent
import bb.NetworkClient
import `in`.ralmerio.ebookreader.more.models.MoreItemUi
import `in`.ralmerio.mohit.bible.R
import kotlinx.coroutines.launch
import analytics.AnalyticsTracker

/**
 * View model of the More tab: its list of items and the events their taps send to the screen.
 */
@Suppress("UNCHECKED_CAST")
class MoreViewModel(
    val app: Application,
    val settings: RemoteConfig,
    val subscription: NetworkClient,
    val analytics: AnalyticsTracker,
    val shareUseCase: ShareUseCase,
) : ViewModel() {

    // Events are delivered once: a screen shown again does not repeat them.
    val navigation: MutableLiveData<NavDirections> = SingleLiveEvent() as MutableLiveData<NavDirections>

    val intentEvent: MutableLiveData<Intent> = SingleLiveEvent() as MutableLiveData<Intent>

    val paywall: MutableLiveData<Any?> = SingleLiveEvent() as MutableLiveData<Any?>

    private val _moreItems = MutableLiveData<List<MoreItemUi>>()

    val moreItems: LiveData<List<MoreItemUi>> = _moreItems

    init {
        viewModelScope.launch { collectMoreFlow(this@MoreViewModel) }
    }

    /**
     * Rebuilds the list for the subscription state: "Manage Subscription" while subscribed,
     * otherwise "Remove Ads".
     */
    fun showMoreItems(subscribed: Boolean) {
        _moreItems.value = listOf(
            MoreItemUi(R.string.more_app_theme, R.drawable.ic_app_theme, MoreClickHandler(this, 0)),
            MoreItemUi(R.string.more_reading_goal, R.drawable.ic_reading_goal, MoreClickHandler(this, 1)),
            MoreItemUi(R.string.more_other_apps, R.drawable.ic_other_apps_more, MoreClickHandler(this, 2)),
            MoreItemUi(R.string.more_rate_app, R.drawable.ic_rate_app, MoreClickHandler(this, 3)),
            MoreItemUi(R.string.more_share_app, R.drawable.ic_share_app, MoreClickHandler(this, 4)),
            MoreItemUi(R.string.more_privacy_policy, R.drawable.ic_privacy_policy, MoreClickHandler(this, 5)),
            MoreItemUi(R.string.more_about, R.drawable.ic_about, MoreClickHandler(this, 6)),
            MoreItemUi(R.string.more_contact, R.drawable.ic_contact, MoreClickHandler(this, 7)),
            if (subscribed) {
                MoreItemUi(R.string.more_manage_subscription, R.drawable.ic_manage_subscription, MoreClickHandler(this, 8))
            } else {
                MoreItemUi(R.string.more_remove_ads, R.drawable.ic_remove_ads, MoreClickHandler(this, 9))
            },
        )
    }

    /**
     * Sends a Custom Tab intent for [url] (URL bar hiding on scroll, page title shown, toolbar in
     * the primary colour); browsers without Custom Tabs open it as a plain view intent.
     */
    fun openUrl(url: String) {
        if (url.isEmpty()) return
        val customTab = CustomTabLauncher.builder(app).build()
        customTab.intent.data = Uri.parse(url)
        intentEvent.postValue(customTab.intent)
    }
}
