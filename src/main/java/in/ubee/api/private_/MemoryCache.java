/*
 * Process-wide in-memory bitmap cache backed by an LruCache whose budget is counted in bitmap
 * bytes. put can shrink a bitmap to fit an ImageView before caching it. If building the LruCache
 * throws, cache stays null, and put and get then only pass values through.
 */
package in.ubee.api.private_;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

public final class MemoryCache {
    private LruCache<String, Bitmap> cache;
    private static MemoryCache instance;

    public synchronized static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    private MemoryCache() {
        try {
            // 1024*1024*4 is 4,194,304 bytes. sizeOf returns bytes, so the LRU evicts once the
            // cached bitmaps total more than that.
            this.cache = new LruCache<String, Bitmap>(1024*1024*4) {

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return sizeOfBitmap(key, value);
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                protected int sizeOfBitmap(String key, Bitmap value) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        return value.getByteCount();
                    } else {
                        // getByteCount is not used before API 12, so the size is row stride times
                        // rows, e.g. 100 rows of 400 bytes gives 40,000.
                        return value.getRowBytes() * value.getHeight();
                    }
                }
            };
        } catch (Throwable tr) {
            if (DebugFlags.isEnabled()) Log.e("MemoryCache", tr.getMessage(), tr);
        }
    }

    /**
     * With a view, the scaled bitmap is always stored, replacing any entry under the id. Without a
     * view, an existing entry is kept. The return value is the bitmap as scaled, or the input when
     * no view is given.
     */
    public Bitmap put(String id, Bitmap bitmap, ImageView view) {
        if (this.cache != null) {
            if (view != null) {
                float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), view.getWidth(), view.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()), Math.round(scale * bitmap.getHeight()), true);
                this.cache.put(id, bitmap);
            } else if (get(id) == null) {
                this.cache.put(id, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap get(String id) {
        return this.cache != null ? this.cache.get(id) : null;
    }

    private float computeScale(int width, int height, int viewWidth, int viewHeight) {
        float scale = 1;
        // Scales only when the view has a size and the bitmap is bigger on both axes. For example,
        // 2000x1000 into a 500x400 view gives 500/2000 = 0.25, so 500x250. A bitmap larger on only
        // one axis stays at scale 1.
        if (viewWidth > 0 && viewHeight > 0 && width > viewWidth && height > viewHeight) {
            scale = width > height ? ((float)viewWidth) / width : ((float)viewHeight) / height;
        }
        return scale;
    }


}
