// Stand-in for RevenueCat's CustomerInfo (RevenueCat is kept off the class path: its billing
// backend cannot be reached here).
package com.revenuecat.purchases

import android.net.Uri

class CustomerInfo(
    val entitlements: EntitlementInfos,
    val managementURL: Uri?,
)
