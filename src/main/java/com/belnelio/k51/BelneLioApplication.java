/*
 * Sets up process-wide state when the app starts: it stores itself in a static field for global
 * access, registers a call-state listener, makes the image download folder, configures the
 * Universal Image Loader and an ImageCache, and loads the saved Register. It also holds a
 * TcpClient that callers must supply through setClient. Until then, connect, disconnect, close and
 * sendPacket do nothing to a connection. A two-thread pool is built on the first getExecutor call
 * and shared after that.
 */
package com.belnelio.k51;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.net.tcp.TcpClient;
import com.belnelio.k51.observer.MessageObserver;
import com.belnelio.k51.service.TeleListener;
import com.belnelio.k51.util.Consts;
import com.belnelio.k51.util.ImageCache;
import com.belnelio.k51.util.Logger;
import com.belnelio.k51.util.UserLoginHelper;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 程序上下文管理类（知识Global Application的使用）
 *
 */

public class BelneLioApplication extends Application{

	/**
	 * Set in onCreate and cleared by destory, so getApplication and getContext return null before
	 * onCreate runs or after destory.
	 */
	private static BelneLioApplication mApplication;
	/**
	 * Cleared by disconnect and close; no code in this class sets it to true.
	 */
	public boolean bConnected = false;
	/**
	 * Created empty in onCreate; this class never adds to it.
	 */
	public Vector<Activity> mActivities = null;
	private Register register;
	public boolean isOperatorEffect = true ;
	/**
	 * True until the mobile-data warning has been shown once (NetworkSwitchReceiver).
	 */
	public static boolean state = true;
	//线程池的核心线程数量
    private static final int CORE_POOL_SIZE = 2;
    /**
     * Names pool threads "BelneLio thread #1", "#2" and so on; the counter starts at 1 and never
     * resets.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "BelneLio thread #" + mCount.getAndIncrement());
        }
    };
    /**
     * Null until the first getExecutor call, which builds a pool of CORE_POOL_SIZE threads named
     * by sThreadFactory.
     */
    private ExecutorService mExecutorService;
    /**
     * Null until setClient. close resets it to null, so the connection methods do nothing until a
     * new client is set.
     */
    private TcpClient client = null;
    public String TAG;
    public String room_token;
    public int fans_uid = 0;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.getLogger().e( "onLowMemory");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(Logger.logLevel == 3){
		}
		// Assigned before the init steps below, so getApplication already returns this instance
		// while they run.
		mApplication = this;
		mActivities = new Vector<Activity>();
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes are sent to a TeleListener that holds this application.
		mTelephonyMgr.listen(new TeleListener(this), PhoneStateListener.LISTEN_CALL_STATE);
		// Makes the folder at Consts.IMAGE_DOWNLOAD_SAVE_PATH, with any missing parents; an
		// existing folder is left as is.
		initFile();
		initImageLoader(getApplicationContext());
		// Starts with the user info that UserLoginHelper returns; setRegister replaces it later.
		register = UserLoginHelper.getInstance(this).getUserinfo();
		initImageCache();
		MessageObserver.getInstance();

	}
	
	public static BelneLioApplication getApplication() {
		return mApplication;
	}
	
	public static Context getContext() {
		return mApplication;
	}
	
	public void destory() {
		mApplication = null;
	}

	private void initFile() {
		File file = new File(Consts.IMAGE_DOWNLOAD_SAVE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private void initImageLoader(Context context) {
		// The memory limit is 2 * 1024 * 1024 = 2 MiB, given both as the LruMemoryCache size and
		// as memoryCacheSize. The disc cache is capped at 50 MiB and 100 files. LIFO loads the
		// most recently requested image first, and loader threads run at NORM_PRIORITY - 2 = 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				// 设置图片缓存大小
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.build();
		ImageLoader.getInstance().init(config);
	}
	
    private void initImageCache() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams("Image");
        ImageCache.getInstance().init(this, params);
    }

	public Register getRegister() {
		return register;
	}

	public void setRegister(Register register) {
		this.register = register;
	}
	
	public void setClient(TcpClient client) {
		this.client = client;
	}
	
	public void connect() {
		if (client != null) {
			this.client.connect();
		}
	}
	
	/**
	 * Unlike close, this keeps the client reference, so connect can be called again on the same
	 * client.
	 */
	public void disconnect() {
		if (client != null) {
			this.client.close();
		}
		bConnected = false;
	}
	
	public void close() {
		if (client != null) {
			this.client.close();
			this.client = null;
		}
		bConnected = false;
	}
	
	/**
	 * Returns true whenever a client is set and sendMsg was called; it does not report whether the
	 * data was delivered.
	 */
	public boolean sendPacket(byte[] data) {
		boolean rt=false;
		if (client != null) {
			this.client.sendMsg(data);
			rt=true;
		}
		return rt;
	}
	
	public ExecutorService getExecutor() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
        }
        return mExecutorService;
    }
}
