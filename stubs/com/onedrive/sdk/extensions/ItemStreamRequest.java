// Replaces com.onedrive.sdk.extensions.ItemStreamRequest (OneDrive SDK for Android 1.x, not served by any registry): download (get) and upload (put) of an item's content.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import java.io.InputStream;

public class ItemStreamRequest {
    private final LocalDrive drive;
    private final String id;

    ItemStreamRequest(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public InputStream get() {
        return drive.openContent(id);
    }

    public Item put(byte[] content) {
        return drive.putContent(id, content);
    }
}
