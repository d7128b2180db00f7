/*
 * Runs a slideshow of images fetched by URL. Each image is fitted to the view on one axis, panned
 * along the other, then replaced by the next. setUrls takes bitmaps from the memory cache, or
 * hands LoadImage tasks to an executor, which read the disk cache or network and pass the result
 * to createObj. Both paths compute a start offset and half-overflow and append a DynamicBitmap to
 * the shared synchronized list. The first onDraw with a nonempty list starts one MoveImage thread,
 * which shifts the current image and posts messages so onDraw repaints on the handler's thread.
 * The mover idles until start() and ends after exit().
 */
package com.belnelio.k51.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.bean.common.DynamicBitmap;
import com.belnelio.k51.util.ImageCache;
import com.belnelio.k51.util.Logger;
import com.belnelio.k51.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoveImageView extends View {

	private Logger logger = Logger.getLogger();
	
	public static final int MSG_LOAD_IMAGE = 0;
	public static final int MSG_REFRESH_IMAGE = 1;
	public static final int MSG_REFRESH_IMAGE_END = 2;

	public static final int SPEED = 3;
	public static final int sleep = 100;
	/**
	 * Pixels moved per tick. The mover flips its sign at the pan edge and restores SPEED before
	 * each image, and the handler resets it once the mover ends.
	 */
	private int speed = SPEED;

	private float rate = 1.2f;
	private boolean isFirst = true;
	/**
	 * Stays 0 until reSetSize is called. With zero width the view ratio is 0, so every image
	 * counts as wider and is scaled to mViewHeight pixels high.
	 */
	private int mViewWidth;
	private int mViewHeight = 300;
	private boolean isRefresh = true;
	private boolean isPause = true;

	/**
	 * Position in list of the image being drawn and moved. Both onDraw and the mover clamp it to
	 * the last entry when the list has shrunk.
	 */
	private int index;

	private List<DynamicBitmap> list = Collections.synchronizedList(new ArrayList<DynamicBitmap>());

	/**
	 * Built with the no-argument constructor, so it delivers on the looper of the thread that
	 * creates the view. The mover posts here so that invalidate runs on that thread, not on the
	 * mover's own.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_IMAGE:
				invalidate();
				break;
			case MSG_REFRESH_IMAGE:
				invalidate();
				break;
			case MSG_REFRESH_IMAGE_END:
				// Sent once the mover loop has ended, rewinding to the first image at the default
				// speed.
				index = 0;
				speed = SPEED;
				break;
			}
		}

	};

	public MoveImageView(Context context) {
		super(context);
		try {
			init(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			init(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only empties the list; nothing here throws the declared IOException.
	 */
	private void init(Context c) throws IOException {
		list.clear();
	}

	/**
	 * This method is used to set view size.
	 * 
	 * @param w
	 *            Width of the view.
	 * @param h
	 *            Height of the view.
	 */
	public void reSetSize(int w, int h) {
		mViewHeight = h;
		mViewWidth = w;
	}

	/**
	 * Null or empty lists are ignored. Each URL is first rewritten by Util.getUrlByDomain, and the
	 * rewritten value is the key for both caches and the DynamicBitmap.
	 */
	public void setUrls(ArrayList<String> urls) {
		if (urls != null && urls.size() > 0) {
			for (int i = 0; i < urls.size(); i++) {
				String url=urls.get(i);
				url=Util.getUrlByDomain(url);
				Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(
						url);
				// The memory cache holds the bitmap already scaled by createObj, so no rescaling
				// is done here. One that updateUrls recycled is loaded again.
				if (bitmap != null && !bitmap.isRecycled()) {
					logger.i("fetch image from memory cache");
                   createObjFromCache(bitmap, url);
				}else {
					// Misses load on the application executor, so network images are appended as
					// their loads finish, after any found in memory.
					BelneLioApplication.getApplication().getExecutor().execute(new Thread(new LoadImage(url)));
				}
			}
		}
	}
	
	@Deprecated
	public void setUrls(String[] urls){
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			url=Util.getUrlByDomain(url);
			new Thread(new LoadImage(url)).start();
		}
	}
	
	/**
	 * Recycles and drops every current image and rewinds index to 0 before loading the new set, so
	 * the next draw starts at its first image.
	 */
	public void updateUrls(ArrayList<String> urls){
		for (int i = 0; i < this.list.size(); i++) {
			DynamicBitmap bitmap = this.list.get(i);
			bitmap.recycle();
		}
		this.list.clear();
		index = 0;
		setUrls(urls);
	}

	/**
	 * Places an already scaled cached bitmap without resizing or re-caching it. Unlike createObj,
	 * it centers the short axis in both branches and repaints at once.
	 */
	private void createObjFromCache(Bitmap bitmap, String url) {
		if (bitmap == null) {
			logger.e("bitmap is null");
			return;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int direction = 0;
		int difference = 0;
		int currentY = 0;
		int currentX = 0;

		// Compares aspect ratios. It is true when the image is relatively wider than the view,
		// which gives a horizontal pan.
		boolean isWider = ((float) w / h) > ((float) mViewWidth / mViewHeight);

		if (isWider) {

			// Half the overflow: 150 for a 900 pixel wide image in a 600 pixel view, so starting
			// at -150 centers it.
			difference = (bitmap.getWidth() - mViewWidth) / 2;

			direction = 1;
			currentX = -difference;
			currentY = (mViewHeight - h) / 2;

			DynamicBitmap dynamicBitmap = new DynamicBitmap(bitmap, currentX,
					currentY, difference, direction, url);
			list.add(dynamicBitmap);
		} else {

			difference = (bitmap.getHeight() - mViewHeight) / 2;

			direction = 0;
			currentY = -difference;
			currentX = (mViewWidth - w) / 2;

			DynamicBitmap dynamicBitmap = new DynamicBitmap(bitmap, currentX,
					currentY, difference, direction, url);
			list.add(dynamicBitmap);
		}
		
		invalidate();
		
	}
	/**
	 * Fits a freshly loaded bitmap to the view, stores the fitted result in the memory cache under
	 * url, and appends it. It runs on the loader thread and leaves repainting to the
	 * MSG_LOAD_IMAGE message.
	 */
	private void createObj(Bitmap bitmap, String url) {

		if (bitmap == null) {
			logger.e("bitmap is null");
			return;
		}

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int direction = 0;// 0为竖直移动，1为水平横移
		int difference = 0;// 差值
		int currentY = 0;// 当前Y坐标
		int currentX = 0;// 当前X坐标

		boolean isWider = ((float) w / h) > ((float) mViewWidth / mViewHeight);

		if (isWider) {

			
			// Scales to the view height, keeping the ratio. A 1200x400 image in a 600x300 view
			// becomes 900x300, so the difference is 150 and currentX starts at -150.
			if (h != mViewHeight) {
				
				Bitmap bt=bitmap;
				try {
					bt = Bitmap.createScaledBitmap(bitmap, mViewHeight * w / h,
							mViewHeight, false);
					// createScaledBitmap can return the same object when the size already matches,
					// so the source is recycled only when a new bitmap came back.
					if (bt != bitmap) {
						bitmap.recycle();
					}
				} catch (OutOfMemoryError e) {
					logger.e("Can't create new bitmap. Not enough memory.");
					e.printStackTrace();
				}
				
				
				ImageCache.getInstance().addBitmapToCache(url, bt);
				w = bt.getWidth();

				difference = (w - mViewWidth) / 2;// 这里应该是图片的尺寸与view尺寸的差值

				direction = 1;// 水平
				currentX = -difference;
				currentY = 0;
				
				DynamicBitmap dynamicBitmap = new DynamicBitmap(bt, currentX,
						currentY, difference, direction, url);
				list.add(dynamicBitmap);
			} else {
				difference = (bitmap.getWidth() - mViewWidth) / 2;// 这里应该是图片的尺寸与view尺寸的差值

				direction = 1;// 水平
				currentX = -difference;
				currentY = (mViewHeight - h) / 2;

				ImageCache.getInstance().addBitmapToCache(url, bitmap);
				DynamicBitmap dynamicBitmap = new DynamicBitmap(bitmap, currentX,
						currentY, difference, direction, url);
				list.add(dynamicBitmap);
			}
		} else {

			// Scales both axes by view width over image width. A 400x800 image in a 600x300 view
			// gets factor 1.5 and becomes 600x1200. It pans vertically with difference 450,
			// starting at currentY -450.
			if (w != mViewWidth) {
				Matrix matrix = new Matrix();
				float wv = (float) mViewWidth / (float) w;
				matrix.setScale(wv, wv);

				Bitmap bt=bitmap;
				try {
					bt = Bitmap.createBitmap(bitmap, 0, 0, w,
							h, matrix, true);
					if(bt!=bitmap){
						bitmap.recycle();
					}
				} catch (OutOfMemoryError e) {
					logger.e("Can't create new bitmap. Not enough memory.");
					e.printStackTrace();
				}
				
				direction = 0;
				difference = (bt.getHeight() - mViewHeight) / 2;
				currentY = -difference;
				currentX = 0;
				
				ImageCache.getInstance().addBitmapToCache(url, bt);
				DynamicBitmap dynamicBitmap = new DynamicBitmap(bt, currentX,
						currentY, difference, direction, url);
				list.add(dynamicBitmap);
			}else {
				difference = (bitmap.getHeight() - mViewHeight) / 2;

				direction = 0;
				currentY = -difference;
				currentX = (mViewWidth - w) / 2;
				
				ImageCache.getInstance().addBitmapToCache(url, bitmap);
				DynamicBitmap dynamicBitmap = new DynamicBitmap(bitmap, currentX,
						currentY, difference, direction, url);
				list.add(dynamicBitmap);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (list.size() > 0) {

			// The loader and updateUrls change the list from other threads, so index can point
			// past the end here.
			if (list.size() < index + 1) {
				index = list.size() - 1;
			}
			DynamicBitmap dynamicBitmap = list.get(index);

			canvas.drawBitmap(dynamicBitmap.getBitmap(),
					dynamicBitmap.getCurrentX(), dynamicBitmap.getCurrentY(),
					null);

			// Only the first draw with images starts the mover. isFirst then stays false, so no
			// second thread starts.
			if (isFirst) {
				new Thread(new MoveImage()).start();
				isFirst = !isFirst;
			}
		}
	}

	private class MoveImage implements Runnable {

		@Override
		public void run() {
			while (isRefresh) {
				if (isPause) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				// Polls every 100 ms while no image has loaded.
				if(list.size()==0){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				DynamicBitmap dynamicBitmap;
				// Collections.synchronizedList locks on itself. Holding list here keeps other
				// threads from changing it between the size check and get.
				synchronized (list) {
					// exit() may have cleared the list since the check above
					if (list.size() == 0) {
						continue;
					}
					if (list.size() < index + 1) {
						index = list.size() - 1;
					}
					dynamicBitmap = list.get(index);
				}
				if (dynamicBitmap.getDirection() == 1) {

					// The tick count is difference*3/speed in integer arithmetic. With difference
					// 90 and speed 3 that is 90 ticks: currentX rises from -90 to 0 in 30 ticks,
					// speed turns to -3, it falls to -180 over 60 more, and the last tick resets
					// it to -90.
					int forNumber = (int) Math.ceil((dynamicBitmap.getDifference() * 3)
							/ speed);
					// a paused step is not counted
					for (int j = 0; j < forNumber && isRefresh;) {
						if (isPause) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						
						dynamicBitmap
								.setCurrentX(dynamicBitmap.getCurrentX() + speed);

						if (dynamicBitmap.getCurrentX() >= 0) {
							speed = -SPEED;
						} else if (dynamicBitmap.getCurrentX() >= (dynamicBitmap
								.getDifference() * 2)) {
							speed = SPEED;
						}

						// On the final tick the image snaps back to its centered start, so a later
						// cycle begins from the same place.
						if (forNumber - 1 == j) {
							dynamicBitmap
									.setCurrentX(-(dynamicBitmap.getDifference()));
						}
						handler.sendEmptyMessage(MSG_REFRESH_IMAGE);
						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						j++;
					}
				} else if (dynamicBitmap.getDirection() == 0) {

					// Same tick count and bounce as the horizontal case, applied to currentY.
					int forNumber = (int) Math.ceil((dynamicBitmap.getDifference() * 3)
							/ speed);
					// a paused step is not counted
					for (int j = 0; j < forNumber && isRefresh;) {
						if (isPause) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						dynamicBitmap
								.setCurrentY(dynamicBitmap.getCurrentY() + speed);

						if (dynamicBitmap.getCurrentY() >= 0) {
							speed = -SPEED;
						} else if (dynamicBitmap.getCurrentY() >= (dynamicBitmap
								.getDifference() * 2)) {
							speed = SPEED;
						}

						if (forNumber - 1 == j) {
							dynamicBitmap
									.setCurrentY(-(dynamicBitmap.getDifference()));
						}

						handler.sendEmptyMessage(MSG_REFRESH_IMAGE);

						try {
							Thread.sleep(sleep);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						j++;
					}

				} else {
					// Any direction other than 0 or 1 is drawn without moving.
					handler.sendEmptyMessage(MSG_REFRESH_IMAGE);
					try {
						Thread.sleep(2000);// 图片显示2秒.
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Restores the positive step, which the bounce may have left negative, then
				// advances to the next image and wraps to 0 at the end of the list.
				speed = SPEED;
				index++;
				if (index == list.size()) {
					index = 0;
				}
				logger.d("index: " + index);
			}

			// Reached only after exit() clears isRefresh.
			handler.sendEmptyMessage(MSG_REFRESH_IMAGE_END);
		}
	}

	private class LoadImage implements Runnable {
		private String url;

		public LoadImage(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			logger.d("image url: "+url);
			Bitmap bitmap = null;
			// bitmap was just set to null, so the disk cache is always tried first.
			if (bitmap == null) {
				logger.i("fetch image from disk cache");
				bitmap=ImageCache.getInstance().getBitmapFromDiskCache(url);
			}
			if (bitmap==null) {
				logger.i("fetch image from network");
				URL u;
				try {
					u = new URL(url);
					try {
						URLConnection conn = u.openConnection();
						InputStream is = conn.getInputStream();

						// Reads the whole response into memory before decoding. IO, URL or memory
						// failures are printed and leave bitmap null, so nothing is added for that
						// URL.
						byte[] b = Util.inputStreamTOByte(is);
						is.close();
						bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

			if (bitmap != null) {
				createObj(bitmap, url);
				handler.sendEmptyMessage(MSG_LOAD_IMAGE);
			}

		}
	}

	/**
	 * Stops the moving thread and clears the images.
	 */
	public void exit() {
		isRefresh = false;
		isPause = true;
		// The mover loop ends at its next step, even while an image pans.
		list.clear();
	}

	/**
	 * Pauses the movement.
	 */
	public void stop() {
		// The pause takes effect at the mover's next tick, and the mover then checks again every
		// 500 ms.
		isPause = true;
	}

	/**
	 * Resumes the movement.
	 */
	public void start() {
		// Must be called at least once, since isPause starts true and the mover never moves before
		// that.
		isPause = false;
	}
}
