// Replaces com.dropbox.client2.session.AppKeyPair (Dropbox's old Android SDK), which no registry
// here serves. A plain stand-in written for this build: the app's key and secret.
package com.dropbox.client2.session;

public final class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
