package unnamed;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache to hold all bitmaps.
 */
public final class BitmapCache {

    /**
     * Map holding the bitmaps in memory.
     */
    public Map<Integer, Bitmap> cache;

    /**
     * Default constructor to {@link BitmapCache}.
     */
    public BitmapCache() {
        // A concurrent map allows lookups from any thread, and it rejects null keys and values.
        cache = new ConcurrentHashMap<>();
    }

    /**
     * Provides access to a {@link Bitmap}.
     *
     * @param index the index of the bitmap to be accessed.
     * @return the {@link Bitmap}. Returns null if it isn't available at that index.
     */
    public final Bitmap getBitmap(final Integer index) {
        // A null index throws NullPointerException because the map rejects null keys.
        return cache.get(index);
    }

}
