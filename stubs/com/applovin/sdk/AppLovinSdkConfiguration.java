// Stand-in for AppLovin's AppLovinSdkConfiguration (the AppLovin SDK is kept off the class path: its
// services cannot be reached here). No member of it is called.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
