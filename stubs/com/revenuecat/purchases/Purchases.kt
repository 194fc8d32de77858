// Stand-in for RevenueCat's Purchases (RevenueCat is kept off the class path: its billing backend
// and the Play store cannot be reached here). No purchase can be made through it, so the customer
// it reports holds no entitlement: the app stays unpaid unless a test hands the app a paid
// CustomerInfo itself.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper

class Purchases private constructor() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** What the backend knows of this customer: nothing was ever bought. */
    private val customerInfo = CustomerInfo(EntitlementInfos(emptyMap()), null)

    fun getCustomerInfoWith(onSuccess: (CustomerInfo) -> Unit) {
        mainHandler.post { onSuccess(customerInfo) }
    }

    companion object {
        private var instance: Purchases? = null

        @JvmStatic
        val isConfigured: Boolean
            @Synchronized get() = instance != null

        @JvmStatic
        val sharedInstance: Purchases
            @Synchronized
            get() = instance
                ?: throw UninitializedPropertyAccessException("Purchases has not been configured. Call Purchases.configure() first.")

        @JvmStatic
        @Synchronized
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases().also { instance = it }
    }
}
