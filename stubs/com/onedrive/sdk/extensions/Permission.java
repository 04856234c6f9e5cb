// Replaces com.onedrive.sdk.extensions.Permission (OneDrive SDK for Android 1.x, not served by any registry): a sharing permission, as the service sends it (id, roles, link {type, webUrl}).
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

public class Permission {
    private final JsonObject rawObject;

    Permission(JsonObject rawObject) {
        this.rawObject = rawObject;
    }

    public JsonObject getRawObject() {
        return rawObject;
    }
}
