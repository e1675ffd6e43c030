/*
 * Process-wide singleton that stores and reads streams through a DiskCacheWithExpiry rooted at the
 * app cache directory. getInstance builds it lazily from the first context it receives, and every
 * later caller shares that instance.
 */
package in.ubee.api.private_;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DiskCache {
    private final DiskCacheWithExpiry diskCache;
    private static DiskCache instance;

    public static DiskCache getInstance(Context context) {
        if (instance == null) {
            instance = new DiskCache(context.getCacheDir());
        }
        return instance;
    }

    private DiskCache(File cacheRoot) {
        diskCache = new DiskCacheWithExpiry(cacheRoot, "<sdk name=\"", "\"><\\sdk>");
    }

    /**
     * Returns null when the entry can't be read. IOExceptions are swallowed and printed only in
     * debug mode.
     */
    public InputStream get(String path) {
        InputStream is = null;
        if (diskCache != null) {
            try {
                is = (InputStream) diskCache.get(path);
            } catch (IOException e) {
                if (DebugFlags.isEnabled()) e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Returns the stream given back by diskCache.store, or the input stream unchanged when there
     * is no cache.
     */
    public InputStream put(String name, InputStream stream) throws FileNotFoundException, IOException {
        return (diskCache != null) ? diskCache.store(name, stream) : stream;
    }

    /**
     * Appends type only when it is non-null, e.g. ("map", ".svg") gives "map.svg" and ("map",
     * null) gives "map".
     */
    public static String joinNonNull(String path, String type) {
        return (type != null) ? path + type : path;
    }

    public void trimToSize(long maxDiskCacheSize) {
        diskCache.trimToSize(maxDiskCacheSize);
    }
}
