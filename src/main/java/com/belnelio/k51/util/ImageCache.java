/*
 * Keeps bitmaps in a memory LRU bounded by bytes, and for string keys also as PNG files in an app
 * cache subfolder, named by the key's MD5. Resource images are cached in memory only, under "res:"
 * keys, and their disk lookup decodes the resource again. init must be called first: until then
 * every get returns null and every add does nothing.
 */
package com.belnelio.k51.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片两级缓存: 内存 LRU 加上磁盘目录. 键为图片地址, 或本地图片的资源 id.
 */
public class ImageCache {
	private static ImageCache instance = new ImageCache();
	private LruCache<String, Bitmap> memCache;
	private File diskDir;
	private Context context;

	public static class ImageCacheParams {
		public String uniqueName;
		/** 内存缓存大小(字节), 默认为可用内存的八分之一 */
		public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private ImageCache() {
	}

	public static ImageCache getInstance() {
		return instance;
	}

	public synchronized void init(Context context, ImageCacheParams params) {
		this.context = context.getApplicationContext();
		memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizing by byte count makes memCacheSize a byte limit: with 64 MB of max memory
				// the default is 8 MB.
				return bitmap.getByteCount();
			}
		};
		diskDir = new File(context.getCacheDir(), params.uniqueName);
		diskDir.mkdirs();
	}

	public synchronized Bitmap getBitmapFromMemCache(String key) {
		return memCache == null || key == null ? null : memCache.get(key);
	}

	public Bitmap getBitmapFromMemCache(int resId) {
		return getBitmapFromMemCache(resKey(resId));
	}

	public synchronized Bitmap getBitmapFromDiskCache(String key) {
		if (diskDir == null || key == null) {
			return null;
		}
		File file = diskFile(key);
		// A missing file gives null rather than an error.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * 本地图片的"磁盘"就是安装包里的资源
	 */
	public synchronized Bitmap getBitmapFromDiskCache(int resId) {
		return context == null ? null : BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public synchronized void addBitmapToCache(String key, Bitmap bitmap) {
		if (memCache == null || key == null || bitmap == null) {
			return;
		}
		memCache.put(key, bitmap);
		File file = diskFile(key);
		// An existing file is kept, so a new bitmap under the same key updates memory only; a
		// failed write is logged and the memory entry stays.
		if (!file.exists()) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				Logger.getLogger().e("image cache write failed: " + e);
			}
		}
	}

	public synchronized void addBitmapToCache(int resId, Bitmap bitmap) {
		if (memCache != null && bitmap != null) {
			memCache.put(resKey(resId), bitmap);
		}
	}

	private static String resKey(int resId) {
		return "res:" + resId;
	}

	private File diskFile(String key) {
		return new File(diskDir, Util.getMD5Digest(key));
	}
}
