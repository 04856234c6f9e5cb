// Replaces com.dropbox.client2.android.AuthActivity (Dropbox's old Android SDK, declared in the
// manifest), which no registry here serves. A stand-in written for this build: instead of the
// Dropbox OAuth page it reads the access token from a local setting and finishes at once.
// The setting: the Java system property "dropbox.token"; if that is unset or empty, the
// SharedPreferences file "dropbox_auth", key "access_token". No token means sign-in failed.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class AuthActivity extends Activity {

    /** The token of the last sign-in, read by AndroidAuthSession. */
    static volatile String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = System.getProperty("dropbox.token");
        if (token == null || token.isEmpty()) {
            token = getSharedPreferences("dropbox_auth", Context.MODE_PRIVATE).getString("access_token", null);
        }
        result = token;
        finish();
    }
}
