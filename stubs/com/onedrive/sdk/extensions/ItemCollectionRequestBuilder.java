// Replaces com.onedrive.sdk.extensions.ItemCollectionRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): a folder's children.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class ItemCollectionRequestBuilder {
    private final LocalDrive drive;
    private final String folderId;

    ItemCollectionRequestBuilder(LocalDrive drive, String folderId) {
        this.drive = drive;
        this.folderId = folderId;
    }

    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(drive, folderId);
    }

    /** The child with this name (an item's id under its folder is the folder id plus its name). */
    public ItemRequestBuilder byId(String name) {
        return new ItemRequestBuilder(drive, LocalDrive.childId(folderId, name));
    }
}
