// Stand-in for AppLovin MAX's MaxInterstitialAd (the AppLovin SDK is kept off the class path: its
// services cannot be reached here). An interstitial never fills: every load ends in onAdLoadFailed on
// the main thread with MAX's "no fill" code, so the ad is never ready.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.function.Consumer;

public final class MaxInterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 204;
    public static final int ERROR_CODE_FULLSCREEN_AD_NOT_READY = -24;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxError error = error(ERROR_CODE_NO_FILL, "No Fill");
        tell(current -> current.onAdLoadFailed(adUnitId, error));
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Nothing is ever ready, so the display fails (on the main thread), as MAX reports showing an ad
     * that is not ready.
     */
    public void showAd() {
        MaxError error = error(ERROR_CODE_FULLSCREEN_AD_NOT_READY, "Attempting to show ad that is not ready");
        tell(current -> current.onAdDisplayFailed(null, error));
    }

    /** Tells the listener set by then of an event, on the main thread. */
    private void tell(Consumer<MaxAdListener> event) {
        mainHandler.post(() -> {
            MaxAdListener current = listener;
            if (current != null) {
                event.accept(current);
            }
        });
    }

    /** An error of MAX's (its banner reports the same). */
    static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
