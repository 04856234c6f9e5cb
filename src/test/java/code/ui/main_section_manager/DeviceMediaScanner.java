package code.ui.main_section_manager;

import android.content.Context;
import android.media.MediaScannerConnection;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's media scanner: reports each scanned path as done (Robolectric's only records them). */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null || callback == null) return;
        for (String path : paths) callback.onScanCompleted(path, null);
    }
}
