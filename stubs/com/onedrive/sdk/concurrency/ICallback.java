// Replaces com.onedrive.sdk.concurrency.ICallback (OneDrive SDK for Android 1.x, not served by any
// registry): the result of an asynchronous SDK call, delivered on the main thread.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface ICallback<Result> {
    void success(Result result);

    void failure(ClientException ex);
}
