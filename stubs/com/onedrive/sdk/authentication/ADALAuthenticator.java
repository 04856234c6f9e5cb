// Replaces com.onedrive.sdk.authentication.ADALAuthenticator (OneDrive SDK for Android 1.x, not served by
// any registry). The stand-in sign-in never contacts Azure AD; the app still names its redirect and client id.
package com.onedrive.sdk.authentication;

public abstract class ADALAuthenticator {
    public abstract String getRedirectUrl();

    public abstract String getClientId();
}
