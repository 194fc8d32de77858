// Stand-in for RevenueCat UI's PaywallActivityLauncher (purchases-ui is kept off the class path:
// its Compose paywall cannot run here, and neither the billing backend nor the Play store can be
// reached). launchIfNeeded checks the required entitlement on the customer info; when it is not
// active the paywall would open, but no purchase or restore can go through, so the handler gets
// PaywallResult.Error on the main thread.
package com.revenuecat.purchases.ui.revenuecatui.activity

import androidx.activity.ComponentActivity
import com.revenuecat.purchases.Purchases

class PaywallActivityLauncher(
    activity: ComponentActivity,
    private val resultHandler: PaywallResultHandler,
) {
    fun launchIfNeeded(requiredEntitlementIdentifier: String) {
        Purchases.sharedInstance.getCustomerInfoWith { customerInfo ->
            if (customerInfo.entitlements[requiredEntitlementIdentifier]?.isActive != true) {
                resultHandler.onActivityResult(PaywallResult.Error)
            }
        }
    }
}
