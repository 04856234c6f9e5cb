// Replaces com.onedrive.sdk.extensions.CopyRequest (OneDrive SDK for Android 1.x, not served by any registry): running the copy (it completes before post returns).
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class CopyRequest {
    private final LocalDrive drive;
    private final String id;
    private final String name;
    private final ItemReference parentReference;

    CopyRequest(LocalDrive drive, String id, String name, ItemReference parentReference) {
        this.drive = drive;
        this.id = id;
        this.name = name;
        this.parentReference = parentReference;
    }

    public Item post() {
        return drive.copy(id, name, parentReference);
    }
}
