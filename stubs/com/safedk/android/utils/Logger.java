// Stand-in for SafeDK's com.safedk.android.utils.Logger (injected by an ads build plugin, never
// published). The app's calls are the plugin's trace lines; without the plugin they do nothing.
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
    }
}
