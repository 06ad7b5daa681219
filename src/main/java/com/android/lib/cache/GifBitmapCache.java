package com.android.lib.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.android.lib.utils.CacheUtil;
import com.android.lib.utils.CommonUtil;
import com.android.volley.gif.GifDrawable;
import com.android.volley.gif.gifbitmap.GifBitmapWrapper;

public class GifBitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache{

    private static final float DEFAULT_MEM_CACHE_PERCENT = 0.15f;
    
    private static final String TAG = "BitmapCache";

    // Memory cache contents
    private LruCache<String, GifBitmapWrapper> mMemoryCache;
    
    private GifBitmapCache(int memCacheSize) {
    	//LruCache参数，每次put加入缓存或者remove时，会回调sizeOf() 计算已缓存对象的大小，用最大size减去LRU缓存对象大小得到剩余可用大小，剩余大小的可用空间用来缓存接下来的对象，当可用空间不足时，移除最不经常使用的对象。
    	init(memCacheSize);
    }
    
    /**
     * Creates the memory cache.
     * @param memCacheSize maximum cache size
     */
    private void init(int memCacheSize) {
		mMemoryCache = new LruCache<String, GifBitmapWrapper>(memCacheSize) {

            /**
             * Measure bitmaps and gifs (by the length of their data) in kilobytes
             */
            @Override
            protected int sizeOf(String key, GifBitmapWrapper gifBitmapWrapper) {
            	int size;
            	
            	if (gifBitmapWrapper.getBitmapResource() != null) {
            		size = getBitmapSize(gifBitmapWrapper.getBitmapResource().get()) / 1024;
            	}else {
            		size = gifBitmapWrapper.getGifResource().get().getData().length / 1024;
            	}
            	
                // A zero size would let entries be added without counting against the limit, so
                // each entry costs at least one unit.
                return size == 0 ? 1 : size;
            }
        };
	}
    
    //使用Fragment加载缓存属性
    public static GifBitmapCache getInstance(FragmentManager fragmentManager, String retainFragmentTag, int memCacheSize) {
		// Without a fragment manager a fresh cache is made on every call and nothing survives
		// recreation.
		GifBitmapCache mGifBitmapCache = null;
		if (fragmentManager != null) {
			RetainFragment mRetainFragment = getRetainFragment(fragmentManager, retainFragmentTag);
			// The cast assumes anything stored under this tag is a GifBitmapCache; the first
			// caller's size is kept and later sizes are ignored.
			mGifBitmapCache = (GifBitmapCache) mRetainFragment.getObject();
			if (mGifBitmapCache == null) {
				mGifBitmapCache = new GifBitmapCache(memCacheSize);
				mRetainFragment.setObject(mGifBitmapCache);
			}
		}
		
		if (mGifBitmapCache == null) {
			mGifBitmapCache = new GifBitmapCache(memCacheSize);
		}
		
		return mGifBitmapCache;
	}
    
    public static GifBitmapCache getInstance(FragmentManager fragmentManager, int memCacheSize) {
    	return getInstance(fragmentManager, TAG, memCacheSize);
    }

    /**
     * use RetainFragment to keep Cache parameter
     * @param fragmentManager
     * @param memCachePercent
     * @return
     */
    public static GifBitmapCache getInstance(FragmentManager fragmentManager, float memCachePercent) {
    	return getInstance(fragmentManager, calculateMemCacheSize(memCachePercent));
    }
    
    public static GifBitmapCache getInstance(FragmentManager fragmentManager){
    	return getInstance(fragmentManager, DEFAULT_MEM_CACHE_PERCENT);
    }
    
    public static class RetainFragment extends Fragment {

        private Object object;
        
        @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining the instance keeps the stored cache alive across configuration changes of
			// the host activity.
			setRetainInstance(true);
		}
        
        public void setObject(Object object) {
        	this.object = object;
        }
        
        public Object getObject() {
        	return object;
        }

		@Override
		public void onDestroy() {
			super.onDestroy();
			CacheUtil.logv(TAG, "object:" + object);
		}
    }
    
    /**
     * Get the size in bytes of a bitmap.
     * @param bitmap
     * @return size in bytes
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
		// getByteCount only exists from API 12; older versions multiply row stride by height.
		if (CommonUtil.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
    
    /**
     * Calculate an adequate cache memory size using the device's available Memory * percent
     * passed in.
     * 
     * @param percent Percent of available app memory to use to size memory cache
     */
    public static int calculateMemCacheSize(float percent) {
        // Both bounds are inclusive; values outside them throw instead of being clamped.
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }
        // The result is in kilobytes to match the bitmap units of sizeOf; for example 0.15 of a 64
        // MB heap gives about 9830.
        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }

    
    @Override
	public GifBitmapWrapper getGifBitmapWrapper(String url) {
		return getBitmapFromMemCache(url);
	}

	@Override
	public void putGifBitmapWrapper(String url, GifBitmapWrapper gifBitmapWrapper) {
		addBitmapToCache(url, gifBitmapWrapper);
	}

	/**
     * Adds a bitmap to the memory cache.
     * @param data Unique identifier for the bitmap to store
     * @param gifBitmap The bitmap to store
     */
    public void addBitmapToCache(String data, GifBitmapWrapper gifBitmap) {
        if (data == null || gifBitmap == null) {
            return;
        }

        // Add to memory cache
        synchronized (mMemoryCache) {
            // An existing entry is never replaced, so a new value under the same key is dropped.
            if (mMemoryCache.get(data) == null) {
                CacheUtil.logv(TAG, "Memory cache put - " + data);
                mMemoryCache.put(data, gifBitmap);
            }
        }
    }

    /**
     * Get from memory cache.
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public GifBitmapWrapper getBitmapFromMemCache(String data) {
        if (data != null) {
            synchronized (mMemoryCache) {
                GifBitmapWrapper wrapper = mMemoryCache.get(data);
                if (wrapper != null) {
                	CacheUtil.logv(TAG, "Memory cache hit - " + data);
                    return wrapper;
                }
            }

            CacheUtil.logv(TAG, "Memory cache miss - " + data);
        }
        
        return null;
    }

    /**
     * Clears the memory cache.
     */
    public void clearCache() {
        // The cache is built in the constructor, so this null check only matters if init failed.
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
            CacheUtil.logv(TAG, "Memory cache cleared");
        }
    }
    
    /**
	 * 获取或添加用于保存缓存的RetainFragment
	 * 
	 * @param fragmentManager
	 * @param retainFragmentTag
	 * @return
	 */
	private static RetainFragment getRetainFragment(FragmentManager fragmentManager, String retainFragmentTag) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(retainFragmentTag);
		CacheUtil.logv("BitmapCache", "retainFragment:"+retainFragment);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// The commit is asynchronous, so a second lookup before it runs finds no fragment and
			// adds another with a separate cache.
			fragmentManager.beginTransaction().add(retainFragment, retainFragmentTag).commitAllowingStateLoss();
		}
		return retainFragment;
	}
}
