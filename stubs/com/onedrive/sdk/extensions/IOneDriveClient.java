// Replaces com.onedrive.sdk.extensions.IOneDriveClient (OneDrive SDK for Android 1.x, not served by any registry): a signed-in client.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

public interface IOneDriveClient {
    DriveRequestBuilder getDrive();
}
