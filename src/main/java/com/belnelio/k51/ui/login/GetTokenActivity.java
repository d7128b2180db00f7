/*
 * Login screen that loads a web login page in a WebView, or the logout page when the intent sets
 * isLoginout. The activity itself is exposed to the page's JavaScript, which calls loginRespone
 * with the user's data and a sign. That call posts to handler h on the main thread. There h hashes
 * uid + time + PSTR and compares the result with the sign, and on a match binds the user with the
 * app server and opens HallActivity. Meanwhile onCreate checks for an update. Type "0" forces a
 * download that a background thread performs, reporting through handler and ending in install plus
 * process kill. Type "1" is an optional prompt, shown at most once every three days, that hands
 * the download to SoftwareService.
 */
package com.belnelio.k51.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.HttpBaseResponse;
import com.belnelio.k51.bean.http.RegResponse;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.bean.http.UpdateResponse;
import com.belnelio.k51.net.http.JSONHttpResponseHandler;
import com.belnelio.k51.net.http.BelneLioRestClient;
import com.belnelio.k51.service.SoftwareService;
import com.belnelio.k51.ui.hall.HallActivity;
import com.belnelio.k51.util.Consts;
import com.belnelio.k51.util.Tools;
import com.belnelio.k51.util.UserLoginHelper;
import com.belnelio.k51.util.Util;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;

public class GetTokenActivity extends Activity {

	public static final String TAG = "MainActivity";

    /**
     * Appended to uid and time before hashing in h; the sign from the page must equal that MD5 for
     * the login to proceed.
     */
    public static final String PSTR = "YOUR_LOGIN_SALT";
	
    /**
     * Message codes for handler; the download thread sends them, and handleMessage dispatches on
     * them.
     */
    private static final int UPDATEPROGRESS = 123;
	private static final int GAMEOVER = 124;
	private static final int DOWNFAIL = 125;

	private String deviceType;
	private String deviceSystemVersion;
	private String deviceSystemName = "android";
	private UserLoginHelper helper;
	private WebView loginweb;
	ProgressDialog m_pDialog;
	private AlertDialog forceDialog;
	private File tempFile = null;
	private Handler mHandler;
	/**
	 * Last percentage reported to the dialog; the download thread raises it and handler resets it
	 * to 0 when a download finishes or fails.
	 */
	private int download_precent = 0;

	private boolean logout;
	/**
	 * Time in milliseconds when the optional-update prompt was last answered; the default 0 lets
	 * the first check prompt.
	 */
	private long recordtime = 0;
	private SharedPreferences preferences = null;
	SharedPreferences.Editor editor;

	private String url = "http://video.videohost.example/android";
	private String passurl = "http://passport.videohost.example/logout?gourl=http%3A%2F%2Fvideo.videohost.example%2Fandroid";
	/**
	 * Created with the activity, so its messages are handled on that thread and may touch the
	 * dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEPROGRESS:
				m_pDialog.setProgress(download_precent);
				break;
			case GAMEOVER:
				m_pDialog.dismiss();
				download_precent = 0;
				// The installer is started before the process is killed; in the other order it
				// would never start.
				instanll((File) msg.obj, GetTokenActivity.this);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case DOWNFAIL:
				// the download failed: the forced update is offered again
				m_pDialog.dismiss();
				download_precent = 0;
				Toast.makeText(GetTokenActivity.this, R.string.failde_to_network,
						Toast.LENGTH_SHORT).show();
				// Clicking a dialog button dismisses it, so the forced-update dialog is shown
				// again and the user must retry or exit.
				forceDialog.show();
				break;
			}
		}
	};

	private String authcode;

	public static final String OBJ_NAME = "javatojs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gettokenactivity);
		logout = getIntent().getBooleanExtra("isLoginout", false);
		deviceType = Tools.readTelephoneSerialNum(this);
		helper = UserLoginHelper.getInstance(this);
		deviceSystemVersion = Tools.getSysRelease();
		preferences = this.getSharedPreferences("token_uid", MODE_PRIVATE);
		editor = preferences.edit();
		recordtime = preferences.getLong("record", 0);
        // Runs asynchronously alongside the page load below; any dialog appears on top of the
        // login page.
        detectUpdate(Tools.getVersionName(this));	
		loginweb = (WebView) findViewById(R.id.login_btn);
		loginweb.getSettings().setJavaScriptEnabled(true);
		loginweb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d(TAG, "onPageFinished called");
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading called");
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		// Makes the @JavascriptInterface methods of this activity callable from the page under the
		// name OBJ_NAME.
		loginweb.addJavascriptInterface(this, OBJ_NAME);

		if (!logout) {
			loginweb.loadUrl(url);
		} else {
			loginweb.loadUrl(passurl);
		}
	}

	/**
	 * 登陆提交数据的方法
	 * 
	 * @param uid
	 * @param time
	 * @param sign
	 */
	@JavascriptInterface
	public void loginRespone(String uid, String time, String sign,
			String nickName, String faceurl, String gender) {
		// The page calls this on the WebView's JavaScript thread, not the main thread, so the work
		// is posted to h; the page's sign is stored in authcode for h to read.
		Log.i(TAG, "User: " + uid);
		Log.i(TAG, "Time: " + time);

		authcode = sign;
		String content1 = "User: " + uid + "\n";
		String content2 = "Time: " + time + "\n";
		String content3 = "Sign: " + sign + "\n";
		Bundle b = new Bundle();
		// Under the key "sign" the Bundle holds the plaintext to hash, not the sign itself; the
		// sign received from the page is in authcode.
		b.putString("sign", uid + time + PSTR);
		b.putString("uid", uid);
		b.putString("nickname", nickName);
		b.putString("faceurl", faceurl);
		b.putString("gender", gender);
		Message msg = h.obtainMessage(1);
		msg.obj = content1 + content2 + content3;
		msg.setData(b);
		h.sendMessage(msg);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, always 32 characters.
	 */
	public static String md5(String string) {

		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// toHexString drops leading zeros, so bytes below 0x10 get a "0" prefix: 0x05 becomes
			// "05". The & 0xFF turns negative bytes into 0 to 255, so -1 becomes "ff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * 向自己的服务器进行写立即登录
	 */
	public void bindLocalServer(final String uid, String nickName,
			String faceurl, String gender) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("faceurl", faceurl);
		// Only that exact gender string maps to "1"; any other value, including null, is sent as
		// "0".
		if (gender != null && gender.equals("先生")) {
			map.put("gender", "1");
		} else {
			map.put("gender", "0");
		}

		map.put("nickName", nickName);

		map.put("auth", Util.getMD5Digest("YOUR_AUTH_KEY"));

		String url = "http://v.videohost.example" + Consts.API_LOGIN_SERVER_PATH;
		BelneLioRestClient.post(url, new RequestParams(map),
				new JSONHttpResponseHandler(RegResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						super.onSuccess(response);
						RegResponse register = (RegResponse) response;
						// Result 1 means success: the uid from the web login is copied into the
						// returned Register, which is saved as logged in and set on the
						// application. The hall is then opened and this activity finished, so Back
						// does not return here.
						if (register.getResult() == 1) {
							Register data = register.getData();
							data.setUser(uid);
							helper.setIsLogin(true, data);
							BelneLioApplication.getApplication().setRegister(data);
							Intent intent = new Intent();
							intent.setClass(GetTokenActivity.this,
									HallActivity.class);
							startActivity(intent);
							finish();

						} else {
							// Any other result shows the server's message and leaves the user on
							// the login page.
							Toast.makeText(GetTokenActivity.this,
									register.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(Throwable e, JSONArray errorResponse) {

						super.onFailure(e, errorResponse);
					}
				});

	}

	/**
	 * Handles the messages posted from loginRespone on the main thread; cases 0 and 2 only show
	 * toasts.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(GetTokenActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Bundle b = msg.getData();
				String str = b.getString("sign");
				String uid = b.getString("uid");
				String nickname = b.getString("nickname");
				String faceurl = b.getString("faceurl");
				String gender = b.getString("gender");
				String mySign = md5(str);
				// The login proceeds only if the page's sign equals the MD5 just computed; a null
				// sign from the page fails.
				if (authcode != null && authcode.equals(mySign)) {
					bindLocalServer(uid, nickname, faceurl, gender);
				} else {
					Toast.makeText(GetTokenActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				Toast.makeText(GetTokenActivity.this, "登录失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 检查更新
	 * 
	 * @param version
	 */
	public void detectUpdate(String version) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", version);
		map.put("DeviceType", deviceType);
		map.put("DeviceSystemVersion", deviceSystemVersion);
		map.put("DeviceSystemName", deviceSystemName);
		map.put("platform", "51app");
		map.put("channel", "store_09");
		String url = "http://v.videohost.example" + Consts.UPDATE_VERSION_URL;
		BelneLioRestClient.post(url, new RequestParams(map),
				new JSONHttpResponseHandler(UpdateResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						UpdateResponse updateResponse = (UpdateResponse) response;
						// getData() may return null, and upGrade then does nothing.
						upGrade(updateResponse.getData());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

				});
	}

	public void upGrade(final UpdateResponse.Update response) {
		if (response != null) {
			// Type "0" is a forced update: the dialog can't be cancelled and offers only upgrade
			// or exit.
			if ("0".equals(response.getUpdateType())) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						GetTokenActivity.this);
				dialog.setTitle(R.string.warmtips);
				String message = response.getUpdateMessage();
				if (message != null) {
					// Turns literal backslash-n sequences in the server text into real line
					// breaks.
					message = message.replace("\\n", "\n");
				}
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.upgrade_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showProgress();
								downFile(Util.getUrlByDomain(response
										.getUpdateUrl()));
							}
						});
				dialog.setNegativeButton(R.string.exist_app,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
				// The reference is kept so that DOWNFAIL can show the same dialog again.
				forceDialog = dialog.show();
			} else if ("1".equals(response.getUpdateType())) {
				// Whole days since the last answer, by integer division: 2.9 days gives 2, so no
				// prompt; a recordtime of 0 gives a very large count, so it prompts.
				if ((System.currentTimeMillis() - recordtime) / (1000 * 60 * 60 * 24) >= 3) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							GetTokenActivity.this);
					dialog.setTitle(R.string.warmtips);
					dialog.setCancelable(false);
					dialog.setMessage(response.getUpdateMessage());
					dialog.setPositiveButton(R.string.upgrade_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Either button saves the current time, which starts the
									// three-day wait again.
									editor.putLong("record",
											System.currentTimeMillis()).commit();
									Intent intent = new Intent();
									intent.setClass(GetTokenActivity.this,
											SoftwareService.class);
									intent.putExtra("name",
											getString(R.string.app_name));
									intent.putExtra("imgurl", "");
									intent.putExtra("url", Util.getUrlByDomain(response
											.getUpdateUrl()));
									startService(intent);
								}
							});
					dialog.setNegativeButton(R.string.upgrade_later,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									editor.putLong("record",
											System.currentTimeMillis()).commit();
								}
							});
					dialog.show();
				}
			}
		}
	}

	public void showProgress() {
		this.m_pDialog = new ProgressDialog(this);
		this.m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.m_pDialog.setTitle(R.string.warmtips);
		this.m_pDialog.setMessage(getResources().getString(
				R.string.app_upgrading));
		this.m_pDialog.setProgress(100);
		this.m_pDialog.setIndeterminate(false);
		this.m_pDialog.setCancelable(false);
		this.m_pDialog.show();
	}

	/**
	 * Runs the download on a new thread; every result reaches the UI only through handler
	 * messages.
	 */
	public void downFile(final String url) {
		new Thread() {
			public void run() {
				try {
					URL intfils = new URL(url);
					HttpURLConnection con = (HttpURLConnection) intfils
							.openConnection();
					long filesize = con.getContentLength();
					InputStream is = con.getInputStream();

					if (is != null) {
						// The file goes into a belnelio folder on external storage when
						// Tools.isSDCard() is true, otherwise in the download cache directory. It
						// is named after the last URL segment, so ".../k51.apk" becomes
						// belnelio/k51.apk.
						if (Tools.isSDCard()) {
							File kxFile = new File(
									Environment.getExternalStorageDirectory(),
									"/belnelio");
							if (!kxFile.exists() && !kxFile.isDirectory()) {
								kxFile.mkdir();
							}
							tempFile = new File(Environment
									.getExternalStorageDirectory(), "/belnelio/"
									+ url.substring(url.lastIndexOf("/") + 1));

						} else {

							File kxFile = new File(
									Environment.getDownloadCacheDirectory(),
									"/belnelio");
							if (!kxFile.exists() && !kxFile.isDirectory()) {
								kxFile.mkdir();
							}
							tempFile = new File(Environment
									.getDownloadCacheDirectory(), "/belnelio/"
									+ url.substring(url.lastIndexOf("/") + 1));

						}
						// 判断下文件是否存在，存在删除；
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(
								fos);
						long read = 0;
						int current = 0;
						byte[] buffer = new byte[1024];
						while ((current = bis.read(buffer)) != -1) {
							bos.write(buffer, 0, current);
							read += current;
							// Percentage of the content length read so far: 3,000,000 of
							// 10,000,000 bytes gives 30. A message is sent only when the value has
							// risen 2 or more points past the last one sent, which caps it at
							// about 50 updates.
							int newProgress = (int) (((double) read / (double) filesize) * 100);// 当前下载进度
							if ((newProgress - download_precent) >= 2) {// 大于等于2还进行更新
								download_precent = newProgress;
								Message pmsg = handler.obtainMessage(
										UPDATEPROGRESS, newProgress);
								handler.sendMessage(pmsg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}
					// The file goes to handler, which dismisses the dialog and installs it.
					Message message = handler.obtainMessage(GAMEOVER, tempFile);
					handler.sendMessage(message);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNFAIL);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DOWNFAIL);
				}
			}

		}.start();
	}

	private void instanll(File file, Context c) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets this start the installer from any Context passed in, not
		// only an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system open the file with its package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		c.startActivity(intent);
	}
}
