// Stand-in for Google Mobile Ads' AdListener (play-services-ads-api is not served; the served
// play-services-ads-lite 19.0.1 only has onAdFailedToLoad(int)).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }
}
