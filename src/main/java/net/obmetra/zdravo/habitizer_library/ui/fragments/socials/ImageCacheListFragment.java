package net.obmetra.zdravo.habitizer_library.ui.fragments.socials;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.List;
import java.util.Map;

/**
 * List of contacts whose pictures are kept in a memory cache; retained fragments keep the cache
 * across rotation.
 */
public abstract class ImageCacheListFragment extends SherlockListFragment {

    private LruCache<Object, Bitmap> memoryCache;

    protected LruCache<Object, Bitmap> getMemoryCache() {
        if (memoryCache == null) {
            // An eighth of the memory this process may use, counted in kilobytes
            int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            memoryCache = new LruCache<Object, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(Object key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
        return memoryCache;
    }

    /**
     * @return the rows of the list, each with the keys "id", "name" and "path" (a picture URL)
     */
    protected abstract List<Map<String, Object>> getContacts();
}
