// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads-api is not served; the served
// play-services-ads-lite 19.0.1 lacks it).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
