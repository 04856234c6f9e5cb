// Replaces com.onedrive.sdk.extensions.Folder (OneDrive SDK for Android 1.x, not served by any registry): the facet that makes an item a folder.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public class Folder {
}
