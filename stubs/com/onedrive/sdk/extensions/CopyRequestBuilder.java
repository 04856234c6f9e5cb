// Replaces com.onedrive.sdk.extensions.CopyRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): copying an item into another folder under a name.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class CopyRequestBuilder {
    private final LocalDrive drive;
    private final String id;
    private final String name;
    private final ItemReference parentReference;

    CopyRequestBuilder(LocalDrive drive, String id, String name, ItemReference parentReference) {
        this.drive = drive;
        this.id = id;
        this.name = name;
        this.parentReference = parentReference;
    }

    public CopyRequest buildRequest() {
        return new CopyRequest(drive, id, name, parentReference);
    }
}
