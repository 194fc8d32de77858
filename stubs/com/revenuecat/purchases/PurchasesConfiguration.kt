// Stand-in for RevenueCat's PurchasesConfiguration (RevenueCat is kept off the class path).
package com.revenuecat.purchases

import android.content.Context

class PurchasesConfiguration private constructor() {
    /** The store and its key are never reached here, so nothing of them is kept. */
    class Builder(context: Context, apiKey: String) {
        fun build(): PurchasesConfiguration = PurchasesConfiguration()
    }
}
