/*
 * Holds one kilobyte as 1024 bytes and exposes it through a static getter.
 */
package code.utils.tools;

public final class FileToolsKt {
    private static final long KILOBYTE = 1024L;

    public static final long getKilobyte() {
        return KILOBYTE;
    }
}
