/*
 * Animates three fireworks that each rise as a short trail of bitmap frames, then burst through 28
 * explosion frames. A background thread advances every explosion's state, height and frame about
 * every 50 ms. onDraw draws each explosion according to its state and keeps asking for redraws
 * while running is set. Both sides lock on mExplosions, so a frame is never drawn from a
 * half-updated list. When every explosion has ended, the thread posts to handler, which calls the
 * listener and then stop().
 */
package com.belnelio.k51.ui.live.fireworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belnelio.k51.R;
import com.belnelio.k51.util.Logger;

import java.util.ArrayList;

public class ExplosionView extends View implements Runnable {

	private Logger log = Logger.getLogger();

	/**
	 * Equals the length of resId, so during EXPLOSION the position runs from 1 to 28 and indexes
	 * the frame at position - 1.
	 */
	public static final int MAXCOUNT = 28;
	public static final int speed = 5;

	private ArrayList<Explosion> mExplosions;

	private int mWidth;
	private int mHeight;

	/**
	 * Drives both the worker loop in run() and whether onDraw schedules another frame.
	 */
	private boolean running = false;

	public static final int ID_SOUND_UP = 0;
	public static final int ID_SOUND_BLOW = 1;
	public static final int ID_SOUND_MULTIPLE = 2;

	private int[] resId;
	private int[] guideResid;

	private AnimationEndListener listener;

	/**
	 * Shared by every instance; run() plays sounds through it, so it must be set before the thread
	 * starts.
	 */
	public static SoundPlay soundPlay;

	public void setOnAnimationEndListener(AnimationEndListener l) {
		listener = l;
	}

	/**
	 * Builds and loads the sounds only on the first call; later calls reuse the same player.
	 */
	public static void initSound(Context context) {
		if (soundPlay == null) {
			soundPlay = new SoundPlay();
			soundPlay.initSounds(context);
			soundPlay.loadSfx(context, R.raw.up, ID_SOUND_UP);
			soundPlay.loadSfx(context, R.raw.blow, ID_SOUND_BLOW);
			soundPlay.loadSfx(context, R.raw.multiple, ID_SOUND_MULTIPLE);
		}
	}

	public ExplosionView(Context context) {
		super(context);
		init();
	}

	private void init() {
		mExplosions = new ArrayList<Explosion>();
		resId = new int[] { R.drawable.fw4_01, R.drawable.fw4_02,
				R.drawable.fw4_03, R.drawable.fw4_04, R.drawable.fw4_05,
				R.drawable.fw4_06, R.drawable.fw4_07, R.drawable.fw4_08,
				R.drawable.fw4_09, R.drawable.fw4_10, R.drawable.fw4_11,
				R.drawable.fw4_12, R.drawable.fw4_13, R.drawable.fw4_14,
				R.drawable.fw4_15, R.drawable.fw4_16, R.drawable.fw4_17,
				R.drawable.fw4_18, R.drawable.fw4_19, R.drawable.fw4_20,
				R.drawable.fw4_21, R.drawable.fw4_22, R.drawable.fw4_23,
				R.drawable.fw4_24, R.drawable.fw4_25, R.drawable.fw4_26,
				R.drawable.fw4_27, R.drawable.fw4_28 };

		guideResid = new int[] {

		R.drawable.trail1, R.drawable.trail2, R.drawable.trail3,
				R.drawable.trail4, R.drawable.trail5, R.drawable.trail6 };
		mWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		mHeight = getContext().getResources().getDisplayMetrics().heightPixels;

		// Three explosions with random positions and start delays of 0, 30 and 15 ticks; at 50 ms
		// a tick they launch at about 0 s, 1.5 s and 0.75 s.
		Explosion e = new Explosion();
		int randomTop = randomTop();

		e.setMaxTop(randomTop);
		int randomLeft = randomLeft();
		e.setLeft(randomLeft);
		e.setDelay(0);
		mExplosions.add(e);

		Explosion p = new Explosion();
		randomTop = randomTop();
		p.setMaxTop(randomTop);
		randomLeft = randomLeft();
		p.setLeft(randomLeft);
		p.setDelay(30);
		mExplosions.add(p);

		Explosion m = new Explosion();
		m.setMaxTop(randomTop());
		m.setLeft(randomLeft());
		m.setDelay(15);
		mExplosions.add(m);

		// Sounds are loaded before the thread starts because its first tick already plays
		// ID_SOUND_UP.
		initSound(getContext());
		running = true;
		// animation thread advancing the explosions
		new Thread(this).start();
	}

	/**
	 * Burst height above the bottom edge, between 2/3 and 11/12 of the screen: with mHeight 1200
	 * the result is 800 plus up to 300.
	 */
	private int randomTop() {
		return (int) (Math.random() * mHeight / 4.0 + mHeight * 2 / 3);
	}

	/**
	 * Horizontal position in the middle half of the screen: with mWidth 1080 the result is 270
	 * plus up to 540.
	 */
	private int randomLeft() {
		return (int) (Math.random() * mWidth / 2.0 + mWidth / 4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawARGB(0, 0, 0, 0);
		Bitmap bitmap = null;
		synchronized (mExplosions) { // Java's synchronized block to avoid
										// concurrent modification errors
			for (Explosion explosion : mExplosions) {
				switch (explosion.getState()) {
				case UP:
					try {
						bitmap = BitmapFactory.decodeStream(getResources()
								.openRawResource(
										guideResid[explosion.getPosition() - 1]));
						// Heights count upward from the bottom, so the screen y is mHeight - top;
						// trail frames are placed by their top-left corner.
						canvas.drawBitmap(bitmap, explosion.getLeft(), mHeight
								- explosion.getTop(), null);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
					}	
					break;
				case EXPLOSION:
					try {
						bitmap = BitmapFactory.decodeStream(getResources()
								.openRawResource(
										resId[explosion.getPosition() - 1]));
						// Explosion frames are centred on the burst point by subtracting half the
						// bitmap's width and height.
						canvas.drawBitmap(bitmap, explosion.getLeft()
								- bitmap.getWidth() / 2, mHeight
								- explosion.getTop() - bitmap.getHeight() / 2,
								null);
					} catch (OutOfMemoryError error) {
						error.printStackTrace();
					}
					break;
				}
			}
		}
		// Each draw requests the next one, so the view redraws continuously until running is
		// cleared.
		if (running) {
			invalidate();
		}
		
	}

	/**
	 * Also drops the listener, so a later end message reports to no one.
	 */
	public void stop() {
		running = false;
		listener = null;
		mExplosions.clear();
	}

	@Override
	public void run() {
		while (running) {
			boolean isAllEnd = true;
			synchronized (mExplosions) {
				for (Explosion explosion : mExplosions) {
					if (explosion.getState() != Explosion.State.END) {
						isAllEnd = false;
						if (explosion.getState() == Explosion.State.INIT) {
							// An INIT explosion counts its delay down one per tick; on reaching 0
							// it switches to UP and plays the launch sound.
							if (explosion.getDelay() != 0) {
								explosion.setDelay(explosion.getDelay() - 1);
								continue;
							} else {
								explosion.setState(Explosion.State.UP);
								soundPlay.play(
										ExplosionView.ID_SOUND_UP,
										0);
							}
						}
						 
						// At the burst height, an UP explosion turns into EXPLOSION with position
						// reset to 0, so the increment below shows frame 1; after frame 28, newVal
						// 29 ends it.
						if (explosion.getTop() >= explosion.getMaxTop()) {
							if (explosion.getState() == Explosion.State.UP) {
								explosion.setState(Explosion.State.EXPLOSION);
								soundPlay.play(
										ExplosionView.ID_SOUND_BLOW,
										0);
								explosion.setPosition(0);
							}

							int newVal = explosion.getPosition() + 1;
							if (MAXCOUNT < newVal) {
								explosion.setState(Explosion.State.END);
								continue;
							} else {
								explosion.setPosition(newVal);
							}
						} else {
							// Rises 20 px per tick and picks a trail frame by progress: with
							// maxTop 900 each of the six frames covers 150 px, so top 20 gives
							// frame 1, 880 gives 6, and 920 gives 7, clamped to 6.
							int newTop = explosion.getTop() + 20;
							explosion.setTop(newTop);

							float startTop = ((float) explosion.getMaxTop())
									/ (float) guideResid.length;
							int position = (int) Math.ceil(newTop / startTop);
							if (position > guideResid.length) {
								position = guideResid.length;
							}
							explosion.setPosition(position);
						}
					}
				}
			}
			// Also true when the list is empty, for example after stop() cleared it.
			if (isAllEnd) {
				running = false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {
			}
		}

		// Hands the end of the animation to the handler's thread, so the listener is never called
		// from this worker thread.
		handler.sendEmptyMessage(0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The listener runs before stop(), because stop() clears it.
			if (listener != null) {
				listener.onAnimationEnd(ExplosionView.this);
			}
			stop();
		}
	};

	public interface AnimationEndListener {
		void onAnimationEnd(ExplosionView view);
	}

}
