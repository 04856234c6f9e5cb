// Replaces com.onedrive.sdk.extensions.OneDriveClient (OneDrive SDK for Android 1.x, not served by any registry): the client and its builder. Sign-in is a stand-in that
// reports signed in at once (on the main thread, as the SDK delivers it), with a client whose drive is the
// folder named by the system property "onedrive.root", else "<files dir>/onedrive" of the app.
// The drive lives in a local folder: see LocalDrive.
package com.onedrive.sdk.extensions;

import android.app.Activity;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.SimpleExecutors;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.util.concurrent.Callable;

public class OneDriveClient implements IOneDriveClient {
    private final DriveRequestBuilder drive;

    OneDriveClient(LocalDrive localDrive) {
        this.drive = new DriveRequestBuilder(localDrive);
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return drive;
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            final String rootProperty = System.getProperty(LocalDrive.ROOT_PROPERTY);
            final File root = rootProperty != null && !rootProperty.isEmpty()
                    ? new File(rootProperty)
                    : new File(activity.getApplicationContext().getFilesDir(), "onedrive");
            SimpleExecutors.performAsync(new Callable<IOneDriveClient>() {
                @Override
                public IOneDriveClient call() {
                    return new OneDriveClient(new LocalDrive(root));
                }
            }, callback);
        }
    }
}
