// Replaces com.dropbox.client2.android.AndroidAuthSession (Dropbox's old Android SDK, used here
// only for sign-in), which no registry here serves. A stand-in written for this build: no OAuth
// is done. startOAuth2Authentication(context) opens AuthActivity, which takes the access token
// from a local setting (see AuthActivity: the system property "dropbox.token", else the
// SharedPreferences file "dropbox_auth", key "access_token").
// Then authenticationSuccessful() is true when a token was found, finishAuthentication() takes
// it into the session, getOAuth2AccessToken() gives it.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String accessToken;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this(appKeyPair, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, String accessToken) {
        this.appKeyPair = appKeyPair;
        this.accessToken = accessToken;
    }

    public void startOAuth2Authentication(Context context) {
        AuthActivity.result = null;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        String token = AuthActivity.result;
        return token != null && !token.isEmpty();
    }

    /** Throws when sign-in did not succeed, as the SDK does. */
    public void finishAuthentication() throws IllegalStateException {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("Dropbox authentication did not succeed");
        }
        accessToken = AuthActivity.result;
        AuthActivity.result = null;
    }

    public String getOAuth2AccessToken() {
        return accessToken;
    }
}
