// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads-api is not served):
// the events of a full-screen ad being shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
