// Replaces com.onedrive.sdk.extensions.ItemRequestBuilder (OneDrive SDK for Android 1.x, not served by any registry): one item and the requests about it.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {
    private final LocalDrive drive;
    private final String id;

    ItemRequestBuilder(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(drive, id);
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(drive, id);
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(drive, id);
    }

    public ThumbnailSetCollectionRequestBuilder getThumbnails() {
        return new ThumbnailSetCollectionRequestBuilder(drive, id);
    }

    public CreateLinkRequestBuilder createLink(String type) {
        return new CreateLinkRequestBuilder(drive, id, type);
    }

    public CopyRequestBuilder copy(String name, ItemReference parentReference) {
        return new CopyRequestBuilder(drive, id, name, parentReference);
    }
}
