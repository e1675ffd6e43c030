package in.ubee.api.private_;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File cache: one file per key in the folder {@code name} of the cache dir, named the prefix
 * plus the MD5 of the key. Entries older than the maximum age are dropped when read.
 */
public abstract class BaseDiskCache {

    private final File directory;
    private final String prefix;
    private final long maxAge;

    public BaseDiskCache(File cacheDir, String name, String prefix, long maxAge) {
        this.directory = new File(cacheDir, name);
        this.prefix = prefix;
        this.maxAge = maxAge;
    }

    /**
     * Turns the stream of a stored entry into the cached value.
     */
    protected abstract Object readEntry(Object key, InputStream stream);

    /**
     * @return the entry for the key, or null when there is none or it is older than the
     * maximum age (it is then deleted)
     */
    public Object get(String key) throws IOException {
        File file = getFile(key);
        if (!file.isFile()) {
            return null;
        }
        if (System.currentTimeMillis() - file.lastModified() > maxAge) {
            file.delete();
            return null;
        }
        return readEntry(key, new FileInputStream(file));
    }

    /**
     * Stores the whole stream under the key and closes it.
     *
     * @return a stream over the stored copy
     */
    protected InputStream put(String key, InputStream stream) throws IOException {
        directory.mkdirs();
        File file = getFile(key);
        File temp = new File(directory, file.getName() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            stream.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Could not store cache entry " + file);
        }
        return new FileInputStream(file);
    }

    /**
     * Deletes the oldest entries until the cache holds at most maxSize bytes.
     */
    public void trimToSize(long maxSize) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File getFile(String key) {
        return new File(directory, prefix + Md5Utils.computeMd5(new ByteArrayInputStream(key.getBytes()), null));
    }
}
