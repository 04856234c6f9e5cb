/*
 * Fixed table of ten web file extensions to MIME types. Keys are lowercase with no leading dot,
 * and HashMap lookup is case-sensitive, so "HTML" or ".html" find nothing.
 */
package code.jobs.other.filesTransferOnPC;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class MimeTypesKt {

    // File extension -> MIME type
    private static final HashMap<String, String> mimeTypes = MapsKt.hashMapOf(TuplesKt.to("html", "text/html"),
            TuplesKt.to("js", "text/javascript"), TuplesKt.to("css", "text/css"), TuplesKt.to("png", "image/png"),
            TuplesKt.to("ico", "image/x-icon"), TuplesKt.to("woff", "font/woff"), TuplesKt.to("woff2", "font/woff2"),
            TuplesKt.to("ttf", "application/x-font-ttf"), TuplesKt.to("json", "application/json"),
            TuplesKt.to("txt", "text/plain"));

    /**
     * Returns the shared map itself, so a change made through it is seen by every later caller.
     */
    public static final HashMap<String, String> getMimeTypes() {
        return mimeTypes;
    }
}
