// Stand-in for AppLovin MAX's MaxError (the AppLovin SDK is kept off the class path).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
