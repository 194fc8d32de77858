// Stand-in for Google Mobile Ads' AdView (play-services-ads-api is not served; ad services cannot
// be reached here). An ad request never fills: every load ends in onAdFailedToLoad on the main
// thread, as the real view reports a request that got no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError error = loadError(adUnitId != null && !adUnitId.isEmpty() && adSize != null,
                "The ad size and ad unit ID must be set before loadAd is called.");
        mainHandler.post(() -> {
            AdListener listener = adListener;
            if (!destroyed && listener != null) {
                listener.onAdFailedToLoad(error);
            }
        });
    }

    /** The error of a request that gets no ad: no fill, or {@code invalidMessage} when it is invalid. */
    static LoadAdError loadError(boolean valid, String invalidMessage) {
        return valid ? new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN)
                : new LoadAdError(ERROR_CODE_INVALID_REQUEST, invalidMessage, ERROR_DOMAIN);
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
