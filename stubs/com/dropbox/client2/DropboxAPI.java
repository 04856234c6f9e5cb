// Replaces com.dropbox.client2.DropboxAPI (Dropbox's old Android SDK), which no registry here
// serves. A plain stand-in written for this build: the app uses it only to hold its sign-in
// session (getSession()); the file calls go through the served Dropbox v2 SDK.
package com.dropbox.client2;

public class DropboxAPI<SESS_T> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }
}
