package in.ubee.api.private_;

import java.io.File;
import java.io.InputStream;

public class DiskCacheWithExpiry extends DiskCache2 {
    @Override
    protected Object readEntry(Object key, InputStream stream) {
        return filterStream((String) key, stream);
    }
    public DiskCacheWithExpiry(File cacheDir, String name, String customPrefix) {
        // Entries expire after 72 hours: 1000 * 60 * 60 * 72 = 259,200,000 ms.
        super(cacheDir, name, customPrefix, 1000 * 60 * 60 * 72);
    }
    protected InputStream filterStream(String key, InputStream stream) {
        return stream;
    }
}
