/*
 * Host for SD card permission handling: gives a package manager and fragment transaction, starts
 * intents for a result, and handles results by request code.
 */
package code.utils.managers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTransaction;

public interface ISdCardPermission {
    PackageManager getPackageManager();

    void startIntentForResult(Intent intent, int requestCode);

    void handlePermissionResult(int requestCode);

    FragmentTransaction getFragmentTransaction();
}
