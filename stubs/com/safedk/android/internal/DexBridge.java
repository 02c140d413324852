// Stand-in for SafeDK's instrumentation bridge com.safedk.android.internal.DexBridge: SafeDK is not in this build,
// so the application hook has nothing to start.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge {
    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
