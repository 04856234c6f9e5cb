// Replaces com.onedrive.sdk.core.ClientException (OneDrive SDK for Android 1.x, not served by any
// registry): the failure of a drive call.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
