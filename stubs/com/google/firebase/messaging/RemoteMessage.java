// Replaces com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which no
// registry here serves. A plain stand-in written for this build: a push message built from its
// data map (new RemoteMessage(map)), so the push job can be driven without a server; getData()
// gives that map back.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
