// Replaces com.onedrive.sdk.extensions.IThumbnailSetCollectionPage (OneDrive SDK for Android 1.x, not served by any registry): an item's thumbnail sets ({"value": [{small, medium, large}]}).
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public interface IThumbnailSetCollectionPage {
    JsonObject getRawObject();
}
