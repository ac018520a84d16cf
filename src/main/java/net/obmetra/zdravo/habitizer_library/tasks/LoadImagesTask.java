/*
 * Loads one bitmap off the UI thread through a LoadBitmapStrategy. On the UI thread it caches the
 * bitmap and sets it on an ImageView held only weakly, so a discarded view is skipped rather than
 * kept alive. Instances are created only through newInstance.
 */
package net.obmetra.zdravo.habitizer_library.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapStrategy;

public class LoadImagesTask extends AsyncTask<Void, Void, Void>
{
    protected WeakReference<ImageView> img;
    protected LruCache<Object, Bitmap> memoryCache;
    protected LoadBitmapStrategy loadStrategy;
    protected Object path;
    protected Bitmap bitmap;

    private LoadImagesTask() {
    }

    public static LoadImagesTask newInstance(WeakReference<ImageView> img,
                                  LoadBitmapStrategy loadStrategy, LruCache<Object, Bitmap> memoryCache, Object path)
    {
        LoadImagesTask loader = new LoadImagesTask();
        loader.loadStrategy = loadStrategy;
        loader.img = img;
        loader.memoryCache = memoryCache;
        loader.path = path;
        return loader;

    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // path goes to the strategy unchanged and also serves as the cache key.
        bitmap = loadStrategy.load(path);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        // Nothing is cached or shown when loading returned null or the view has been collected.
        if (bitmap!=null && img.get()!=null)
        {
            addBitmapToMemoryCache(path, bitmap);
            img.get().setImageBitmap(bitmap);
        }
    }

    /**
     * Skips a null cache and never replaces an existing entry for the key; the lookup and the put
     * each take the lock separately.
     */
    public void addBitmapToMemoryCache(Object key, Bitmap bitmap)
    {
        if (memoryCache != null)
        {
            if (getBitmapFromMemCache(key)==null)
            {
                synchronized (memoryCache)
                {
                    memoryCache.put(key, bitmap);
                }
            }
        }
    }

    /**
     * Requires a non-null cache, since it locks on it.
     */
    public Bitmap getBitmapFromMemCache(Object key)
    {
        synchronized (memoryCache)
        {
            return memoryCache.get(key);
        }
    }
}
