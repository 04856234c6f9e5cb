// Replaces com.llew.huawei.verifier.LoadedApkHuaWei (the Huawei "too many receivers" verifier
// hook), which no registry here serves. A plain stand-in written for this build:
// LoadedApkHuaWei.a(application) (the app's obfuscated name for the hook call) does nothing,
// since the hook only matters on Huawei devices' own framework.
package com.llew.huawei.verifier;

import android.app.Application;

public final class LoadedApkHuaWei {

    private LoadedApkHuaWei() {
    }

    public static void a(Application application) {
    }
}
