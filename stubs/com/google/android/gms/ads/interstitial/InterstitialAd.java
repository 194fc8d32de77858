// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads-api is not served; ad services cannot be
// reached here). A request never fills: the load callback hears onAdFailedToLoad on the main thread,
// as for a request that got no ad, so no instance is ever handed out.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        final LoadAdError error;
        if (context == null || adUnitId == null || adUnitId.isEmpty() || adRequest == null) {
            error = new LoadAdError(AdView.ERROR_CODE_INVALID_REQUEST, "Invalid request: a context, an ad unit ID and a request are needed.", ERROR_DOMAIN);
        } else {
            error = new LoadAdError(AdView.ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN);
        }
        if (loadCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(error));
        }
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
