// Stand-in for Google Mobile Ads' AdLoadCallback (play-services-ads-api is not served): the result
// of a full-screen ad request.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    /**
     * A full-screen ad request never fills: the callback hears onAdFailedToLoad on the main thread,
     * as for a request that got no ad, so no ad is ever handed out.
     */
    public static void failLoad(Context context, String adUnitId, AdRequest adRequest, AdLoadCallback<?> callback) {
        LoadAdError error = AdView.loadError(context != null && adUnitId != null && !adUnitId.isEmpty() && adRequest != null,
                "Invalid request: a context, an ad unit ID and a request are needed.");
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
        }
    }
}
