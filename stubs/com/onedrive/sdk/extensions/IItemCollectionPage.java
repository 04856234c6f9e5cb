// Replaces com.onedrive.sdk.extensions.IItemCollectionPage (OneDrive SDK for Android 1.x, not served by any registry): one page of a folder listing ({"value": [items]}).
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public interface IItemCollectionPage {
    JsonObject getRawObject();

    /** The request for the next page, or null on the last page. */
    ItemCollectionRequestBuilder getNextPage();
}
