// Stand-in for RevenueCat's PurchasesError and PurchasesErrorCode (RevenueCat is kept off the
// class path).
package com.revenuecat.purchases

enum class PurchasesErrorCode {
    StoreProblemError,
}

class PurchasesError(val code: PurchasesErrorCode)
