// Replaces io.fabric.sdk.android.Fabric, which no registry here serves.
// A plain stand-in written for this build: Fabric.a(context) (the app's obfuscated name for an early
// set-up call taking a Context) and Fabric.with(Builder(context).kits(...).debuggable(b).build()) do
// nothing. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void a(Context context) {
    }

    public static Fabric with(Fabric fabric) {
        return fabric;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder kits(Kit... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
