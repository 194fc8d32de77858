// Stand-in for Google Mobile Ads' MobileAds (play-services-ads-api is not served; ad services cannot
// be reached here). Initialisation completes on the main thread with no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
        };
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    /** No ad plays here, so there is no sound to mute. */
    public static void setAppMuted(boolean muted) {
    }
}
