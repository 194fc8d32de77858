// Stand-in for firebase-inappmessaging's FirebaseInAppMessaging (not served; its campaign service
// cannot be reached here). Campaigns come only from that service, so no triggered event ever
// matches one and no message is shown.
package com.google.firebase.inappmessaging;

import android.util.Log;

public final class FirebaseInAppMessaging {
    private static final String TAG = "FIAM.Headless";
    private static FirebaseInAppMessaging instance;

    private FirebaseInAppMessaging() {
    }

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void triggerEvent(String eventName) {
        Log.i(TAG, "Event '" + eventName + "' matches no campaign: no campaigns were fetched.");
    }
}
