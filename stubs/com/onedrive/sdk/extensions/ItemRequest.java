// Replaces com.onedrive.sdk.extensions.ItemRequest (OneDrive SDK for Android 1.x, not served by any registry): update (PATCH: new name and/or parent) and delete of one item.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.SimpleExecutors;

import java.util.concurrent.Callable;

public class ItemRequest {
    private final LocalDrive drive;
    private final String id;

    ItemRequest(LocalDrive drive, String id) {
        this.drive = drive;
        this.id = id;
    }

    public Item patch(Item changes) {
        return drive.update(id, changes);
    }

    public void update(final Item changes, ICallback<Item> callback) {
        SimpleExecutors.performAsync(new Callable<Item>() {
            @Override
            public Item call() {
                return drive.update(id, changes);
            }
        }, callback);
    }

    public void delete() {
        drive.delete(id);
    }
}
