// Stand-in for RevenueCat UI's PaywallResultHandler (purchases-ui is kept off the class path).
package com.revenuecat.purchases.ui.revenuecatui.activity

import androidx.activity.result.ActivityResultCallback

interface PaywallResultHandler : ActivityResultCallback<PaywallResult>
