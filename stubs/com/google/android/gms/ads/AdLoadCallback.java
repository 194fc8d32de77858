// Stand-in for Google Mobile Ads' AdLoadCallback (play-services-ads-api is not served): the result
// of a full-screen ad request.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
