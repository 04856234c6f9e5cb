// Replaces com.onedrive.sdk.extensions.Item (OneDrive SDK for Android 1.x, not served by any registry): a drive item.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class Item {
    public String id;
    public String name;
    public ItemReference parentReference;
    /** Set when the item is a folder. */
    public Folder folder;
}
