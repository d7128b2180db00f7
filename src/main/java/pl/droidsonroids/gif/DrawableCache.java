/*
 * Caches decoded GIF drawables under a key built from path and requested size, in a 30-entry
 * LruCache of strong references backed by an access-ordered map of up to 100 soft references. A
 * lookup tries the LRU first, then the soft map, and otherwise decodes the file and stores the
 * result in the LRU. Entries leaving the LRU move into the soft map, so init() must run first for
 * any caching to occur.
 */
package pl.droidsonroids.gif;

import android.support.v4.util.LruCache;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class DrawableCache {
	private static DrawableCache instance=null;
	private static final String TAG = "DrawableCache";
	private static final int MEMORY_CACHE_CAPACITY = 30;
	private static final int SOFT_CACHE_CAPACITY = 100;
	
	private LruCache<Object,GifDrawable> mMemoryCache;

	// 软引用缓存容器
	@SuppressWarnings("serial")
	private LinkedHashMap<Object,SoftReference<GifDrawable>> sSoftDrawableCache = null;

	private DrawableCache() {

	}

	/**
	 * Every call takes the class lock, and the single instance is created on first use; init() is
	 * not run here.
	 */
	public static DrawableCache getInstance() {
		
			synchronized (DrawableCache.class) {
				if(instance == null){
					instance = new DrawableCache();
				}
				return instance;
			}
	}

	public void init() {//first create this object

		mMemoryCache = new LruCache<Object,GifDrawable>(MEMORY_CACHE_CAPACITY){
			@Override
			protected int sizeOf(Object key, GifDrawable value) {
				// Each entry counts as one unit, so capacity means 30 drawables whatever their
				// pixel size.
				return 1;
			}
			@Override
			protected void entryRemoved(boolean evicted, Object key,GifDrawable oldValue, GifDrawable newValue){
				// The leaving drawable is held only softly, so the collector may reclaim it while
				// a later lookup can still recover it.
				sSoftDrawableCache.put(key, new SoftReference<GifDrawable>(oldValue));
			}
		};
		
		// 软引用缓存容器
		sSoftDrawableCache = new LinkedHashMap<Object,SoftReference<GifDrawable>>(
				SOFT_CACHE_CAPACITY, 0.75f, true) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public SoftReference<GifDrawable> put(Object key, SoftReference<GifDrawable> value) {
				return super.put(key, value);
			}

			/**
			 * When data more than Capacity ,purge the eldest entry
			 */
			@Override
			protected boolean removeEldestEntry(Map.Entry<Object,SoftReference<GifDrawable>> eldest) {
				// With access order on, the eldest entry is the least recently used, dropped once
				// an insert makes 101 entries.
				if (size() > SOFT_CACHE_CAPACITY) {
					Log.v(TAG, "Soft Reference limit , purge one");
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * 从缓存中读取图片
	 * 
	 * @param gifPathFile
	 * @param expectWidth
	 * @param expectHeight
	 * @return
	 */
	public GifDrawable getMemoryDrawable(final String gifPathFile,int expectWidth,int expectHeight) {
		// For "/a.gif", 200, 100 the key is "/a.gif&200&100", so each size is cached separately.
		String cacheKey=gifPathFile+"&"+String.valueOf(expectWidth)+"&"+expectHeight;
		GifDrawable gifDrawable = null;
		// 1、从LruCache中获取数据
		if (mMemoryCache != null) {
			gifDrawable = mMemoryCache.get(cacheKey);
			if (gifDrawable != null) {
				return gifDrawable;// 如果LruCache中有对应数据，直接返回
			}
		}
		// 2、如果LruCache没有数据，则从软引用容器中获取数据
		if (sSoftDrawableCache != null) {
			SoftReference<GifDrawable> gifDrawableSoftRef = sSoftDrawableCache
					.get(cacheKey);
			if (gifDrawableSoftRef != null) {
				// A collected referent leaves its map entry in place and falls through to
				// decoding.
				gifDrawable = gifDrawableSoftRef.get();
				if (gifDrawable != null) {
					return gifDrawable;// 从软引用容器中获取到数据，直接返回
				}
			}
		}
		// 3、软引用容器中如果也没有该数据，则从硬盘中加载数据
		gifDrawable = createGifDrawable(gifPathFile,expectWidth,expectHeight);
		addGifDrawableToCache(cacheKey, gifDrawable);
		return gifDrawable;
	}
	
	/**
	 * create GifDrawable by path and size
	 * @param gifPathFile
	 * @param expectWidth
	 * @param expectHeight
	 * @return
	 */
	private GifDrawable createGifDrawable(final String gifPathFile,int expectWidth,int expectHeight){
		GifDrawable gifDrawable = null;
		gifDrawable = new GifDrawable(gifPathFile,expectWidth,expectHeight);
		return gifDrawable;
	}
	
	/**
	 * 添加一个GifDrawable数据到缓存
	 * 
	 * @param data
	 * @param gifDrawable
	 */
	public void addGifDrawableToCache(Object data, GifDrawable gifDrawable) {
		if (data != null && gifDrawable != null) {
				// Add to memory cache
			if(mMemoryCache!=null&&mMemoryCache.get(data)==null){
				mMemoryCache.put(data, gifDrawable);
			}
		}
	}

	/**
	 * 清空缓存
	 */
	public void clearCaches() {
		// evictAll sends every entry through entryRemoved, moving it into the soft map.
		mMemoryCache.evictAll();
	}
}
