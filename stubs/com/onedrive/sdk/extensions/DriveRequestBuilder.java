// Replaces com.onedrive.sdk.extensions.DriveRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): the drive, its root and its items by id.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    private final LocalDrive drive;

    DriveRequestBuilder(LocalDrive drive) {
        this.drive = drive;
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(drive, "");
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(drive, id);
    }
}
