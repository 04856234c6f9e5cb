// Replaces com.onedrive.sdk.extensions.ItemCollectionRequest (OneDrive SDK for Android 1.x, not served by any registry): listing a folder and creating an item in it.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class ItemCollectionRequest {
    private final LocalDrive drive;
    private final String folderId;

    ItemCollectionRequest(LocalDrive drive, String folderId) {
        this.drive = drive;
        this.folderId = folderId;
    }

    public IItemCollectionPage get() {
        return new CollectionPage(drive.listChildren(folderId));
    }

    public Item post(Item newItem) {
        return drive.createChild(folderId, newItem);
    }
}
