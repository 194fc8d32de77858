// Stand-in for RevenueCat UI's PaywallResult (purchases-ui is kept off the class path: its Compose
// paywall cannot run here).
package com.revenuecat.purchases.ui.revenuecatui.activity

import com.revenuecat.purchases.CustomerInfo

sealed class PaywallResult {
    object Cancelled : PaywallResult()

    class Purchased(val customerInfo: CustomerInfo) : PaywallResult()

    /** No purchase or restore could go through. */
    object Error : PaywallResult()

    class Restored(val customerInfo: CustomerInfo) : PaywallResult()
}
