// Replaces com.onedrive.sdk.authentication.MSAAuthenticator (OneDrive SDK for Android 1.x, not served by
// any registry). The stand-in sign-in never contacts Microsoft; the app still names its client id and scopes.
package com.onedrive.sdk.authentication;

public abstract class MSAAuthenticator {
    public abstract String getClientId();

    public abstract String[] getScopes();
}
