// Replaces com.onedrive.sdk.extensions.ThumbnailSetCollectionRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): an item's thumbnails.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class ThumbnailSetCollectionRequestBuilder {
    private final LocalDrive drive;
    private final String id;

    ThumbnailSetCollectionRequestBuilder(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public ThumbnailSetCollectionRequest buildRequest() {
        return new ThumbnailSetCollectionRequest(drive, id);
    }
}
