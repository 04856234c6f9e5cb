// Replaces com.onedrive.sdk.extensions.CreateLinkRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): a sharing link for an item.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class CreateLinkRequestBuilder {
    private final LocalDrive drive;
    private final String id;
    private final String type;

    CreateLinkRequestBuilder(LocalDrive drive, String id, String type) {
        this.drive = drive;
        this.id = id;
        this.type = type;
    }

    public CreateLinkRequest buildRequest() {
        return new CreateLinkRequest(drive, id, type);
    }
}
