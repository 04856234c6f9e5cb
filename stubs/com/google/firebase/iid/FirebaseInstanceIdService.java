// Replaces com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID), which no
// registry here serves. A plain stand-in written for this build: the app names it only as a type
// bound (BasePresenterModule), so it is an empty Service that binds nothing.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
