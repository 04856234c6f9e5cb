// Replaces io.fabric.sdk.android.Kit (Fabric), which no registry here serves.
// A plain stand-in written for this build: the type of what Fabric.Builder.kits(...) takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
