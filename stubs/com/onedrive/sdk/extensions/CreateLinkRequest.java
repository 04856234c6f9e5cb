// Replaces com.onedrive.sdk.extensions.CreateLinkRequest (OneDrive SDK for Android 1.x, not served by any registry): creating the sharing link.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class CreateLinkRequest {
    private final LocalDrive drive;
    private final String id;
    private final String type;

    CreateLinkRequest(LocalDrive drive, String id, String type) {
        this.drive = drive;
        this.id = id;
        this.type = type;
    }

    public Permission post() {
        return drive.createLink(id, type);
    }
}
