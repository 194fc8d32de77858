// Stand-in for AppLovin MAX's MaxAdView (the AppLovin SDK is kept off the class path: its services
// cannot be reached here). A banner never fills: every load ends in onAdLoadFailed on the main
// thread with MAX's "no fill" code.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public final class MaxAdView extends RelativeLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxError error = MaxInterstitialAd.error(MaxInterstitialAd.ERROR_CODE_NO_FILL, "No Fill");
        mainHandler.post(() -> {
            MaxAdViewAdListener current = listener;
            if (!destroyed && current != null) {
                current.onAdLoadFailed(adUnitId, error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
