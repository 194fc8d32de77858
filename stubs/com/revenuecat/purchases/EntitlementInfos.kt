// Stand-in for RevenueCat's EntitlementInfos and EntitlementInfo (RevenueCat is kept off the class
// path).
package com.revenuecat.purchases

class EntitlementInfos(val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String): EntitlementInfo? = all[identifier]
}

class EntitlementInfo(
    identifier: String,
    val isActive: Boolean,
)
