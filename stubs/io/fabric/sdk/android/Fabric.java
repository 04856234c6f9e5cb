// Replaces io.fabric.sdk.android.Fabric, which no registry here serves.
// A plain stand-in written for this build: Fabric.with(Builder(context).kits(...).debuggable(b)
// .build()) just records the kits; Fabric.a(context) (the app's obfuscated name for an early
// set-up call taking a Context) keeps the context. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {

    private static volatile Fabric singleton;
    private static volatile Context context;

    private final List<Kit> kits;
    private final boolean debuggable;

    private Fabric(List<Kit> kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    public static void a(Context context) {
        Fabric.context = context.getApplicationContext();
    }

    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = fabric;
            }
        }
        return singleton;
    }

    public static final class Builder {

        private final Context context;
        private List<Kit> kits = Collections.emptyList();
        private boolean debuggable;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            this.kits = Collections.unmodifiableList(Arrays.asList(kits));
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Fabric build() {
            if (Fabric.context == null) {
                Fabric.context = context;
            }
            return new Fabric(kits, debuggable);
        }
    }
}
