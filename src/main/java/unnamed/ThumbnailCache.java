/*
 * A lazily created singleton wraps an LruCache whose size is counted in kilobytes, so the least
 * recently used thumbnails are evicted once their total passes an eighth of the heap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Recording thumbnails in memory, keyed by file name, shared by the whole app.
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;
    public final LruCache<String, Bitmap> cache;

    public ThumbnailCache() {
        // An eighth of the heap, counted in kilobytes.
        this.cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Integer division counts a bitmap under 1 KB as 0.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * synchronized, so two threads cannot both create an instance.
     */
    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public Bitmap get(String name) {
        return this.cache.get(name);
    }

    /**
     * A null bitmap throws NullPointerException, as LruCache rejects null values.
     */
    public void put(String name, Bitmap bitmap) {
        this.cache.put(name, bitmap);
    }

    public void remove(String name) {
        this.cache.remove(name);
    }
}
