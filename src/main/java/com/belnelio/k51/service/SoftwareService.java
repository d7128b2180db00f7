package com.belnelio.k51.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.belnelio.k51.R;
import com.belnelio.k51.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本: 下载时显示进度通知(布局 download), 完成后换成点击即安装的通知, 然后停止自己.
 */
public class SoftwareService extends Service {
	public static final int NOTIFY_ID = 3;

	private NotificationManager mNotificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final String name = intent.getStringExtra("name");
		final String url = intent.getStringExtra("url");
		new Thread() {
			public void run() {
				download(name, url);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String name, String url) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.download);
		views.setImageViewResource(R.update_id.ivLogo, R.drawable.iconkx1);
		views.setTextViewText(R.update_id.softname, name);
		Notification notification = new Notification(R.drawable.iconkx1, getString(R.string.app_upgrading),
				System.currentTimeMillis());
		notification.contentView = views;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		showProgress(notification, views, 0);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			long length = conn.getContentLength();
			File dir = new File(Environment.getExternalStorageDirectory(), "/belnelio");
			dir.mkdirs();
			File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			long count = 0;
			int len, shown = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				int percent = length > 0 ? (int) (count * 100 / length) : 0;
				if (percent - shown >= 2) {
					shown = percent;
					showProgress(notification, views, percent);
				}
			}
			fos.close();
			is.close();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			showDone(name, getString(R.string.confirm_install_hint), PendingIntent.getActivity(this, 0, install, 0));
		} catch (IOException e) {
			Logger.getLogger().e("download failed: " + e);
			showDone(name, getString(R.string.failde_to_network), PendingIntent.getActivity(this, 0, new Intent(), 0));
		}
	}

	private void showProgress(Notification notification, RemoteViews views, int percent) {
		views.setProgressBar(R.update_id.pbDownload, 100, percent, false);
		views.setTextViewText(R.update_id.tvProcess, percent + "%");
		mNotificationManager.notify(NOTIFY_ID, notification);
	}

	private void showDone(String name, String text, PendingIntent intent) {
		Notification notification = new Notification(R.drawable.iconkx1, text, System.currentTimeMillis());
		notification.setLatestEventInfo(this, name, text, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
}
