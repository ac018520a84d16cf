/*
 * Base class for list adapters whose rows show images. loadBitmap first checks the shared LRU
 * cache and sets a cached bitmap on the view at once. On a miss it starts a LoadImagesTask,
 * passing the view, the strategy and the same cache. Subclasses supply the item count, the items
 * and the row views. Cache reads lock on the cache object itself.
 */
package net.obmetra.zdravo.habitizer_library.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.obmetra.zdravo.habitizer_library.strategies.bitmap.LoadBitmapStrategy;
import net.obmetra.zdravo.habitizer_library.tasks.LoadImagesTask;

public abstract class WeakImagesListAdapter extends BaseAdapter {
	protected Context context;
	protected LoadBitmapStrategy strategy;
	protected LoadImagesTask task;
	protected LruCache<Object, Bitmap> memoryCache;

	/**
	 * Row view holder for subclasses, with one image and two text views.
	 */
	public class Holder {
		public ImageView img;
		public TextView txt;
		public TextView email;
	}
	
	public WeakImagesListAdapter(Context context, LruCache<Object, Bitmap> memoryCache, LoadBitmapStrategy strategy) {
		this.context = context;
		this.memoryCache = memoryCache;
		this.strategy = strategy;
	}
	
	/**
	 * Rows are not recycled, so a row is never reused for another position, however the list
	 * grows.
	 */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}
	
	/**
	 * Matches the single type reported by getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the row position, so it is not a stable identity when items move.
		return position;
	}

	/**
	 * A null path does nothing, so the image view keeps whatever it showed before.
	 */
	protected void loadBitmap(ImageView image, Object path) {
		if (path != null) {
			Bitmap bm = getBitmapFromMemCache(path);
			if (bm == null) {
				// The view is held weakly, so a pending task does not stop the view from being
				// collected.
				LoadImagesTask.newInstance(new WeakReference<ImageView>(image), strategy, memoryCache, path).execute();
			} else {
				image.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Locks on the cache instance, so the read is serialized with any other code that locks the
	 * same object.
	 */
	protected Bitmap getBitmapFromMemCache(Object key) {
		synchronized (memoryCache) {
			return memoryCache.get(key);
		}
	}
}
