// Replaces com.onedrive.sdk.extensions.ItemCollectionPage / ThumbnailSetCollectionPage (OneDrive SDK for Android 1.x, not served by any registry): the pages the requests return.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

class CollectionPage implements IItemCollectionPage, IThumbnailSetCollectionPage {
    private final JsonObject rawObject;

    CollectionPage(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    @Override
    public JsonObject getRawObject() {
        return rawObject;
    }

    /** A local folder is listed whole, in one page. */
    public ItemCollectionRequestBuilder getNextPage() {
        return null;
    }
}
