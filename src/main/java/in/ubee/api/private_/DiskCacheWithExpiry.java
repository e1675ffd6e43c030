package in.ubee.api.private_;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DiskCacheWithExpiry extends BaseDiskCache {
    @Override
    protected Object readEntry(Object key, InputStream stream) {
        return stream;
    }
    public DiskCacheWithExpiry(File cacheDir, String name, String customPrefix) {
        // Entries expire after 72 hours: 1000 * 60 * 60 * 72 = 259,200,000 ms.
        super(cacheDir, name, customPrefix, 1000 * 60 * 60 * 72);
    }
    /**
     * Stores the stream under the key and returns a stream over the stored copy.
     */
    protected InputStream store(String key, InputStream stream) throws IOException {
        return put(key, stream);
    }
}
