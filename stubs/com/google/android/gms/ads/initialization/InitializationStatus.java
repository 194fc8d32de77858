// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads-api is not served). No
// member of it is called; no mediation adapter exists here to report on.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
