// Stand-in for AppLovin MAX's MaxAd (the AppLovin SDK is kept off the class path). No ad is ever
// loaded here, so no member of it is called.
package com.applovin.mediation;

public interface MaxAd {
}
