// Stand-in for Google Mobile Ads' AdSize (play-services-ads-api is not served). No ad is drawn here,
// so a size keeps no dimensions.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
