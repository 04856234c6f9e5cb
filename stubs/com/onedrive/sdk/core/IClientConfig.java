// Replaces com.onedrive.sdk.core.IClientConfig (OneDrive SDK for Android 1.x, not served by any
// registry): the configuration a client is built from.
package com.onedrive.sdk.core;

public interface IClientConfig {
}
