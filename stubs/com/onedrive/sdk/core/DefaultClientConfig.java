// Replaces com.onedrive.sdk.core.DefaultClientConfig (OneDrive SDK for Android 1.x, not served by any
// registry). The stand-in sign-in needs no account settings, so the authenticators are only accepted.
package com.onedrive.sdk.core;

import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;

public class DefaultClientConfig implements IClientConfig {
    public static IClientConfig createWithAuthenticators(MSAAuthenticator msaAuthenticator,
                                                         ADALAuthenticator adalAuthenticator) {
        return new DefaultClientConfig();
    }
}
