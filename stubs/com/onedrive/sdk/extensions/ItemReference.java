// Replaces com.onedrive.sdk.extensions.ItemReference (OneDrive SDK for Android 1.x, not served by any registry): the folder an item is in, by id or by path.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class ItemReference {
    public String id;
    /** "/drive/root:" followed by the percent-encoded folder path. */
    public String path;
}
