// Replaces com.llew.huawei.verifier.LoadedApkHuaWei (the Huawei "too many receivers" verifier
// hook), which no registry here serves. A plain stand-in written for this build:
// LoadedApkHuaWei.hookHuaWeiVerifier(application) does nothing, since the hook only matters on
// Huawei devices' own framework.
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application) {
    }
}
