/*
 * Wraps one native media player and buffers the video frames it delivers in a lock-guarded queue
 * for a view to draw. play resets the clock and the queue and flags a new stream before native
 * playback starts. onFrame queues each bitmap with its timestamp and trims frames that fell behind
 * the clock that onTimestamp sets. renderFrame picks the bitmap to show by comparing the held
 * frame's timestamp with that clock.
 */
package com.belrato.ffmpeg;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Player {
	static {
        System.loadLibrary("ffmpeg");
		System.loadLibrary("ffmpegplayer");
	}
	
	/**
	 * View.init gets its player here, so all views share one instance.
	 */
	public static Player getInstance() {
		if (sPlayer == null) {
			sPlayer = new Player();
		}
		return sPlayer;
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	public int play(String url, Map<String, String> options, boolean enableVideo) {
		mTimestamp = 0.0;
		clearBuffer();
		// With its timestamp at zero, renderFrame replaces the held frame as soon as the new
		// stream queues one.
		if (mPreFrame != null) {
			mPreFrame.timestamp = 0.0;
		}
		mNewStream = true;
		return playNative(url, options, enableVideo);
	}
	
	public int play(String url) {
		return play(url, null, true);
	}
	
	public int stop() {
		int ret = stopNative();
		clearBuffer();
		if (mPreFrame != null) {
			mPreFrame = null;
		}
		return ret;
	}
	
	public void release() {
		stop();
		mReleased = true;
		releaseNative();
	}
	
	/**
	 * Once released, the native call is skipped and the current time in whole seconds since the
	 * epoch is returned.
	 */
	public int getHealth() {
		if (mReleased) {
			Date date = new Date();
			return (int) (date.getTime() / 1000);
		} else {
			return getHealthNative();
		}
	}
	
	public double getTimestamp() {
		if (mReleased)
			return 0.0;
		return mTimestamp;
	}
	
	public void setBackgroundBitmap(Bitmap bmp) {
		mBackgroundBitmap = bmp;
	}
	
	public double getFps() {
		if (mReleased)
			return 0.0;
		return mFps;
	}
	
	public double getMaxFps() {
		return mMaxFps;
	}
	
	public double getMaxFpsTime() {
		return mMaxFpsTime;
	}
	
	/**
	 * This is the interval in nanoseconds that View.draw waits between draws; the default of 8 fps
	 * gives 125,000,000 ns.
	 */
	public void setMaxFps(double maxFps) {
		mMaxFps = maxFps;
		mMaxFpsTime = 1e9 / mMaxFps;
	}
	
	public void debug(boolean onoff) {
		mDebug = onoff;
	}
	
	//for View
	Bitmap renderFrame() {
		Bitmap result = null;
		
		// For example, with the clock at 2.0 a held frame at 2.4 keeps showing, while a held frame
		// at 1.9 is replaced by the queue head if there is one. During a new stream the held frame
		// or the background stays up.
		if (mNewStream) {
			result = mPreFrame == null ? mBackgroundBitmap : mPreFrame.bitmap;
		} else if (mPreFrame == null) {
			mPreFrame = pollFrame();
			result = mPreFrame == null ? mBackgroundBitmap : mPreFrame.bitmap;
		} else if (mPreFrame.timestamp > mTimestamp) {
			result = mPreFrame.bitmap;
		} else {
			Frame frame = pollFrame();
			if (frame == null) {
				result = mPreFrame.bitmap;
			} else {
				mPreFrame = frame;
				result = mPreFrame.bitmap;
			}
		}
		
		return result;
	}
	
	private static AudioTrack prepareAudioTrack(int samplerate, int channels) {  
        int channel_config;
		if (channels == 1) {
		    channel_config = AudioFormat.CHANNEL_OUT_MONO;
		} else if (channels == 2) {
		    channel_config = AudioFormat.CHANNEL_OUT_STEREO;
		} else if (channels == 3) {
		    channel_config = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
		} else if (channels == 4) {
		    channel_config = AudioFormat.CHANNEL_OUT_QUAD;
		} else if (channels == 5) {
		    channel_config = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY;
		} else if (channels == 6) {
		    channel_config = AudioFormat.CHANNEL_OUT_5POINT1;
		} else if (channels == 8) {
		    channel_config = AudioFormat.CHANNEL_OUT_7POINT1;
		} else {
		    channel_config = AudioFormat.CHANNEL_OUT_STEREO;
		}
		
        AudioTrack audioTrack;
		try {
			int minBufferSize = AudioTrack.getMinBufferSize(samplerate,
			        channel_config, AudioFormat.ENCODING_PCM_16BIT);
			// This is one second of 16-bit PCM: 44100 Hz stereo gives 2 * 2 * 44100 = 176,400
			// bytes, raised to the platform minimum if that is larger.
			int bufferSize = 2 * channels * samplerate;
			if (bufferSize < minBufferSize)
			    bufferSize = minBufferSize;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channel_config,
			        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);  
			audioTrack.play();
		} catch(IllegalArgumentException e) {
		    // Unsupported layouts are retried as stereo, then as mono; a failure in mono is
		    // rethrown.
		    if (channels > 2)
		        audioTrack = prepareAudioTrack(samplerate, 2);
		    else if (channels > 1)
                audioTrack = prepareAudioTrack(samplerate, 1);
		    else
		        throw e;
		}
		return audioTrack;
	}
	
	private void onFrame(Bitmap bmp, int width, int height, double timestamp) {
		if (mNewStream && timestamp > 5.0) {
			// Skip frames with a late timestamp until a new stream has started
			System.gc();
			return;
		} 
		
		// The first accepted frame ends the new-stream phase.
		mNewStream = false;
		Frame frame = new Frame();
		frame.bitmap = bmp;
		frame.timestamp = timestamp;
		
		queueLock.lock();
		while (true) {
			Frame oFrame = mFrameQueue.peek();
			// Only the head is checked. With the clock at 10.0, a head at 8.5 is removed because
			// 9.5 is not past 10.0, and a head at 9.2 stops the loop.
			if (oFrame == null || oFrame.timestamp + VIDEO_BUFFER_TIME > mTimestamp)
				break;
			mFrameQueue.remove();
		}
		mFrameQueue.offer(frame);
		queueLock.unlock();

		mFpsCounter++;
		double now = System.nanoTime();
	    // This runs about once a second: 12 frames over 1.2e9 ns gives 10 fps.
	    if (mFpsStart + 1e9 < now) {
	        mFps = mFpsCounter * 1e3 * 1e3 * 1e3 / (now - mFpsStart);
			mFpsStart = now;
			mFpsCounter = 0;
	    }
	}

	private Bitmap prepareFrame(int width, int height) {
		Bitmap bmp = null;
		
		try {
			// Non-positive sizes make createBitmap throw, which leaves the result null.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		} catch (Exception e) { }
		
		return bmp;
	}
	
	private void onTimestamp(double timestamp) {
		mTimestamp = timestamp;
	}
	
	private Frame pollFrame() {
		queueLock.lock();
		Frame frame = mFrameQueue.poll();
		queueLock.unlock();
		return frame;
	}
	
	private void clearBuffer() {
		Frame frame;
		do {
			frame = pollFrame();
		} while (frame != null);
	}
	
	private native int initNative();
	private native int getHealthNative();
	private native int playNative(String url, Map<String, String> options, boolean enableVideo);
	private native int stopNative();
	private native void releaseNative();

    boolean mDebug;
    Frame mPreFrame;
	Bitmap mBackgroundBitmap;
	Queue<Frame> mFrameQueue;
	Lock queueLock;
	double mTimestamp;
	boolean mNewStream;
	double mFps;
	/**
	 * In frame-timestamp units, this is how far behind the clock a queued frame may be before
	 * onFrame discards it.
	 */
	static final double VIDEO_BUFFER_TIME = 1.0;

	private static Player sPlayer = null;

	private int mNativePlayer;
	private Player() {
		queueLock = new ReentrantLock();
		mFrameQueue = new LinkedList<Frame>();
		mTimestamp = 0.0;
		mNewStream = true;
		mFps = 0.0;
		
		initNative();
	}
	
	private boolean mReleased = false;
	private int mFpsCounter = 0;
	private double mFpsStart = System.nanoTime();
	private double mMaxFps = 8.0;
    private double mMaxFpsTime = 1e9 / mMaxFps;
}
