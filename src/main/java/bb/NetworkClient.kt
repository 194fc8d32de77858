package bb

import android.content.Context
import android.net.Uri
import app.functions.SwitchingLambda
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import `in`.ralmerio.mohit.bible.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The subscription client (RevenueCat). Its state is whether the subscription entitlement is active:
 * that makes the app ad-free and premium. The state is stored, so it starts from the last known
 * entitlement, and it follows every customer info received.
 */
class NetworkClient(context: Context) {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val entitlementActive = MutableStateFlow(preferences.getBoolean(KEY_AD_FREE, false))

    // Ad-free state: no banner, interstitial or app-open ad while true.
    @JvmField
    val adFreeFlow: StateFlow<Boolean> = entitlementActive.asStateFlow()

    // Premium state, read by the bookshelf (premium menu item).
    @JvmField
    val languageFlow: Flow<Boolean> = entitlementActive

    // Subscription state, read by the More tab (remove ads / manage subscription).
    @JvmField
    val stateFlow: Flow<Boolean> = entitlementActive

    // Where the subscription is managed: RevenueCat's management URL once known, else the Play
    // store's subscription page.
    var manageUrl: Uri = Uri.parse(PLAY_SUBSCRIPTIONS_URL)
        private set

    init {
        if (!Purchases.isConfigured) {
            Purchases.configure(
                PurchasesConfiguration.Builder(context, context.getString(R.string.revenuecat_api_key)).build()
            )
        }
        // The customer info RevenueCat reports reaches onCustomerInfo through SwitchingLambda case 9.
        Purchases.sharedInstance.getCustomerInfoWith(onSuccess = SwitchingLambda(this, 9) as (CustomerInfo) -> Unit)
    }

    fun onCustomerInfo(customerInfo: CustomerInfo) = updateCustomerInfo(customerInfo)

    fun updateCustomerInfo(customerInfo: CustomerInfo) {
        val active = customerInfo.entitlements[ENTITLEMENT_ID]?.isActive == true
        preferences.edit().putBoolean(KEY_AD_FREE, active).apply()
        customerInfo.managementURL?.let { manageUrl = it }
        entitlementActive.value = active
    }

    companion object {
        // The entitlement the paywall sells (MainActivity.showPaywall).
        const val ENTITLEMENT_ID = "bible-en-sub"

        const val PREFS_NAME = "subscription"

        const val KEY_AD_FREE = "adFree"

        const val PLAY_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions"
    }
}
