/*
 * Builds File paths under the app cache directory: a "vendor.example" folder and two named
 * subfolders inside it. Only paths are built; no directory is created.
 */
package in.ubee.api.private_;

import android.content.Context;

import java.io.File;

public final class CacheDirs {
    public static File cacheDir(Context context) {
        return new File(context.getCacheDir(), "vendor.example");
    }

    public static class NamedCacheDirs {
        public static File cswifiDir(Context context) {
            return new File(CacheDirs.cacheDir(context), "cswifi");
        }

        public static File cslogsDir(Context context) {
            return new File(CacheDirs.cacheDir(context), "cslogs");
        }
    }
}
