// Replaces com.onedrive.sdk.extensions.ItemStreamRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): an item's content.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class ItemStreamRequestBuilder {
    private final LocalDrive drive;
    private final String id;

    ItemStreamRequestBuilder(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public ItemStreamRequest buildRequest() {
        return new ItemStreamRequest(drive, id);
    }
}
