// Replaces com.onedrive.sdk.extensions.ThumbnailSetCollectionRequest (OneDrive SDK for Android 1.x, not served by any registry): fetching an item's thumbnails in the background.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.SimpleExecutors;

import java.util.concurrent.Callable;

public class ThumbnailSetCollectionRequest {
    private final LocalDrive drive;
    private final String id;

    ThumbnailSetCollectionRequest(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public void get(ICallback<IThumbnailSetCollectionPage> callback) {
        SimpleExecutors.performAsync(new Callable<IThumbnailSetCollectionPage>() {
            @Override
            public IThumbnailSetCollectionPage call() {
                return new CollectionPage(drive.thumbnails(id));
            }
        }, callback);
    }
}
