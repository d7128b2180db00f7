/*
 * Shows the shared Player's current frame on a SurfaceView from a separate thread. surfaceCreated
 * starts a DrawThread that calls draw in a loop until surfaceDestroyed clears its flag and joins
 * it. Each draw waits out the player's frame interval, scales the bitmap to cover the view,
 * overlays rate, health and clock text in debug mode, and posts the canvas. A Timer started in
 * init refreshes the health value every 5 seconds on its own thread.
 */
package com.belrato.ffmpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class View extends SurfaceView implements SurfaceHolder.Callback {
	
	public View(Context context) {
		super(context);
		init();
        Log.i("FFMpegPlayer", "View(Context context)");
	}
	
	public View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
        Log.i("FFMpegPlayer", "View(Context context, AttributeSet attrs)");
	}
	
	public View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
        Log.i("FFMpegPlayer", "View(Context context, AttributeSet attrs, int defStyle)");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i("FFMpegPlayer", "surfaceChanged w:" + width + ", h: " + height + ", f: " + format);
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("FFMpegPlayer", "surfaceCreated");
		mSurfaceHolder = holder;
		
		mDrawThread = new DrawThread(View.this);
		mDrawThread.mRunning = true;
		mDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop ends after the draw call in progress returns; the surface is given up only then.
		mDrawThread.mRunning = false;
		try {
			mDrawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// ends the health timer's thread, which would otherwise keep this view alive
		mTimer.cancel();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
	}

	void draw() {
		double maxFpsTime = mPlayer.getMaxFpsTime();
		double now;
		while (true) {
		    now = System.nanoTime();
			// The loop sleeps in 10 ms steps until more than maxFpsTime ns have passed since the
			// previous draw, so the default 125 ms interval allows at most eight draws a second.
			if (mPreDraw + maxFpsTime < now) {
		        mPreDraw = now;
				break;
			} else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
		}

		Canvas canvas = mSurfaceHolder.lockCanvas();
		if (canvas != null) {
			canvas.drawRGB(0, 0, 0);
			// Rendering errors are caught so that the locked canvas is still posted and the loop
			// keeps running.
			try {
				Bitmap bmp = mPlayer.renderFrame();
				
				if (bmp != null) {
					canvas.save();
					
					int viewW = mWidth;
					int viewH = mHeight;
					float bmpW = bmp.getWidth();
					float bmpH = bmp.getHeight();
		
					float ratiow = viewW / bmpW;
					float ratioh = viewH / bmpH;
					// Taking the larger ratio fills the view and crops the overflow evenly. A
					// 320x240 bitmap in a 640x400 view gets a ratio of 2 and becomes 640x480, and
					// moveY = (480 - 400) / 2 = 40 trims 40 px from the top and the bottom.
					float ratio = ratiow > ratioh ? ratiow : ratioh;
		
					float moveX = (bmpW * ratio - viewW) / 2;
					float moveY = (bmpH * ratio - viewH) / 2;
					// The translation is applied before scaling, so it is measured in view pixels.
					canvas.translate(-moveX, -moveY);
		
					canvas.scale(ratio, ratio);
					canvas.drawBitmap(bmp, 0, 0, null);
		
					canvas.restore();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			mFpsCounter++;
		    if (mFpsStart + 1e9 < now) {
		        mFps = mFpsCounter * 1e3 * 1e3 * 1e3 / (now - mFpsStart);
				mFpsStart = now;
				mFpsCounter = 0;
		    }
			
			if (mPlayer.mDebug) {
				String fps = String.format("FPS: %.2f/%.2f", mFps, mPlayer.getFps());
				canvas.drawText(fps, 5, 32, mPaint);
				
				String health = "HLT: " + mHealth;
				canvas.drawText(health, 5, 64, mPaint);

				String timestmap = String.format("TSP: %.3f", mPlayer.getTimestamp());
				canvas.drawText(timestmap, 5, 96, mPaint);
			}
			
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}
	
	private void init() {
		mPaint.setTextSize(24);
		mPaint.setColor(Color.RED);
		
		mPlayer = Player.getInstance();

		mFpsStart = System.nanoTime();
		// The task runs at once and then every 5000 ms; mHealth is written on the timer thread and
		// read by the draw thread.
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
			    mHealth = mPlayer.getHealth();
			}
		}, 0, 5000);

		getHolder().addCallback(this);
	}
	
	private Paint mPaint = new Paint();
	private Player mPlayer = null;
	private Timer mTimer = new Timer();
	private int mHealth = 0;
	private double mFps = 0.0;
	private int mFpsCounter = 0;
	private double mFpsStart = 0.0;
	private double mPreDraw = 0.0;
	/**
	 * These sizes are used until surfaceChanged reports the real size.
	 */
	private int mWidth = 640;
	private int mHeight = 400;
	
	class DrawThread extends Thread {
		View mView;
		/**
		 * The flag is volatile so that the loop sees the write that surfaceDestroyed makes from
		 * another thread.
		 */
		volatile boolean mRunning = true;
		public DrawThread(View view) {
			mView = view;
		}
		
		@Override
		public void run() {
			while (mRunning) {
				mView.draw();
			}
		}
	}

	private DrawThread mDrawThread = null;
	private SurfaceHolder mSurfaceHolder = null;
}
