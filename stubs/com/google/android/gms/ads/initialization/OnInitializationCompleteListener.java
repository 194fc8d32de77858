// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (play-services-ads-api is not
// served; ad services cannot be reached here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
