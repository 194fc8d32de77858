// Stand-in for SafeDK's com.safedk.android.internal.DexBridge (injected by an ads build plugin,
// never published). The hook has nothing to set up without the plugin, so it does nothing.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context context) {
    }
}
