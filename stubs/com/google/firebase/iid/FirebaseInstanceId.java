// Replaces com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID), which no registry
// here serves. A plain stand-in written for this build: getToken() gives a token made locally once
// per process (a random UUID); no Firebase server is asked.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
