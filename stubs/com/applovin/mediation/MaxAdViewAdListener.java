// Stand-in for AppLovin MAX's MaxAdViewAdListener (the AppLovin SDK is kept off the class path): the
// events of a full-screen MAX ad, and a banner's own.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
