/*
 * Shows a list of hosts fetched from the server, two per row, in a pull-to-refresh list placed
 * inside a left slide-out menu drawer. Each successful list response also asks the server about
 * app updates. A forced update downloads the package on a worker thread, reports progress through
 * the handler, then opens the installer and kills the process; an optional one is offered at most
 * every three days and handed to SoftwareService. The handler, the connect flag and the shared
 * host lists tie network callbacks to the views, so onCreate must run before any of them.
 */
package com.belnelio.k51.ui.hall;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.adapter.HallListItemAdapter;
import com.belnelio.k51.bean.http.EmceeListResponse;
import com.belnelio.k51.bean.http.EmceeListResponse.UserInfo;
import com.belnelio.k51.bean.http.HttpBaseResponse;
import com.belnelio.k51.bean.http.Poster;
import com.belnelio.k51.bean.http.Register;
import com.belnelio.k51.bean.http.RoomResponse;
import com.belnelio.k51.bean.http.UpdateResponse;
import com.belnelio.k51.net.http.JSONHttpResponseHandler;
import com.belnelio.k51.net.http.BelneLioRestClient;
import com.belnelio.k51.pull.PullToRefreshBase;
import com.belnelio.k51.pull.PullToRefreshBase.OnRefreshListener;
import com.belnelio.k51.pull.PullToRefreshListView;
import com.belnelio.k51.service.BelneLioService;
import com.belnelio.k51.service.NetworkSwitchReceiver;
import com.belnelio.k51.service.ReceiveUserSuggest;
import com.belnelio.k51.service.ReceiveUserSuggest.NotifyListener;
import com.belnelio.k51.service.SoftwareService;
import com.belnelio.k51.ui.activity.BaseActivity;
import com.belnelio.k51.util.Consts;
import com.belnelio.k51.util.HeartBeatTools_51;
import com.belnelio.k51.util.Logger;
import com.belnelio.k51.util.Tools;
import com.belnelio.k51.util.UserLoginHelper;
import com.belnelio.k51.util.Util;
import com.belnelio.k51.view.ManagerMenue;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.OnInterceptMoveEventListener;
import net.simonvt.menudrawer.Position;

public class HallActivity extends BaseActivity implements OnClickListener,NotifyListener{
	/**
	 * REQUEST_CODE_NICKNAME is matched in onActivityResult to refresh the nickname shown in the
	 * menu.
	 */
	public static final int REQUEST_CODE_NICKNAME=2,EXIT_APP_DIALOG_ID=0;
	private View numView;
	/**
	 * Handler message codes: UPDATEPROGRESS, GAMEOVER and DOWNFAIL come from the download thread,
	 * LOADING comes before a retry, and LOADEND is posted two seconds after a failed list load.
	 */
	private static final int UPDATEPROGRESS=123,GAMEOVER=124,LOADING=125,LOADEND=126,DOWNFAIL=127;
	private DisplayImageOptions options;
	private View emtyview;
	/**
	 * Set by the download thread and passed to the installer in the GAMEOVER message.
	 */
	private File tempFile=null;
	private LinearLayout nodata;
	ProgressDialog  m_pDialog;
	/**
	 * Last percentage reported to the progress dialog; the download thread updates it and the
	 * handler resets it to 0 when a download ends or fails.
	 */
	private int download_precent = 0;
	private TextView emttext,peoplenum;
	private ImageView emtyimg,imgline;
	private LinearLayout network;
	public ImageView showmenu;
	private NetworkSwitchReceiver receiver;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mlistview;
	private long recordtime=0;
	private Logger logger=Logger.getLogger();
	private ArrayList<UserInfo> list=new ArrayList<UserInfo>();
	/**
	 * Rows of at most two hosts, rebuilt from list by breakData; this is what the adapter
	 * displays.
	 */
	private  ArrayList<ArrayList<UserInfo>> breaklist=new ArrayList<ArrayList<UserInfo>>();
	private MenuDrawer mMenuDrawer;
	private String tips1,tips2;
	private  HallListItemAdapter listItemAdapter;
	private Register register;
	private ManagerMenue mManagerMenue=null;
	private AlertDialog exitDialog=null;
	private AlertDialog forceDialog=null;
	/**
	 * Starts true, is set true by each successful load, and is cleared by the first failure or by
	 * LOADEND; while false, a refresh or a tap on the empty view first shows the "connecting"
	 * text.
	 */
	private boolean connect=true;
	/**
	 * Set by notifyMsg; while true, tapping the menu button calls mManagerMenue.setting() before
	 * the drawer opens.
	 */
	public boolean opensetting=false;
	/**
	 * Created without a Looper during activity construction, so it runs on the main thread and
	 * lets the download thread update dialogs safely.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The package is fully written at this point: the progress dialog closes, the
			// installer is launched, and the process is killed.
			case GAMEOVER:
				m_pDialog.dismiss();
				download_precent=0;
				instanll((File) msg.obj, HallActivity.this);
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			case UPDATEPROGRESS:
				// Uses the field rather than msg.obj; the two hold the same value when the message
				// is sent.
				m_pDialog.setProgress(download_precent);
				break;
			case DOWNFAIL:
				// the download failed: the forced update is offered again
				m_pDialog.dismiss();
				download_precent=0;
				Toast.makeText(HallActivity.this, R.string.failde_to_network, Toast.LENGTH_SHORT).show();
				forceDialog.show();
				break;
			case LOADEND:
				// Two seconds after a failure, this replaces the "connecting" text from a failed
				// retry with the "unconnecting" text.
				connect=false;
				emttext.setText(R.string.unconnecting);
				break;	
			case LOADING:
			    emttext.setText(R.string.connect_networking);
			    
				break;		
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The drawer wraps the activity window, so the content layout has to be set through it
		// rather than through setContentView.
		mMenuDrawer=MenuDrawer.attach(this,0, Position.LEFT);
		mMenuDrawer.setContentView(R.layout.activity_index);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		mManagerMenue=new ManagerMenue(this);
		mMenuDrawer.setMenuView(mManagerMenue.getView());
		mMenuDrawer.setDropShadow(R.drawable.shadow);
		// Returning true for a SeekBar tells the drawer the view handles its own horizontal drags,
		// so sliding a seek bar does not open the menu.
		mMenuDrawer.setOnInterceptMoveEventListener(new OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				if(v instanceof SeekBar){
	         		return true;
	         	}
	         	return false;
			}
		});
		// Shared by every row image: a placeholder for empty URIs, memory and disk caching, and a
		// 1000 ms fade-in.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.header_big)
		.cacheInMemory()
		.cacheOnDisc()
		.displayer(new FadeInBitmapDisplayer(1000))
		.build(); 
		showmenu=(ImageView) findViewById(R.id.showmenu);//菜单
		showmenu.setOnClickListener(this);
		initPlayBtn();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		mlistview=mPullToRefreshListView.getRefreshableView();
		mlistview.setDividerHeight((int)getResources().getDimension(R.dimen.divider_height));
		numView=LayoutInflater.from(this).inflate(R.layout.item_num, null);
		peoplenum=(TextView) numView.findViewById(R.id.peoplenum);

		// Footer row that shows the host count as tips1 + count + tips2.
		mlistview.addFooterView(numView);
		// Image loading keeps running during a normal scroll and pauses only during a fling.
		mlistview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        nodata=(LinearLayout) findViewById(R.id.nodata);
        register=UserLoginHelper.getInstance(this).getUserinfo();
		tips1=getResources().getString(R.string.friend_tips1);
		tips2=getResources().getString(R.string.friend_tips2);
		// First load, using the uid from the stored login.
		loadEmceeList(register.getUid());
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both branches reload; when the last load failed, the "connecting" text is shown
				// first.
				if(!connect){	
					handler.sendEmptyMessage(LOADING);
					loadEmceeList(register.getUid());
				}else{
					loadEmceeList(register.getUid());
				}
			}
		});
		
		// Empty-state view: tapping the image always reloads, while tapping the view itself
		// reloads only after a failure.
		emtyview=LayoutInflater.from(this).inflate(R.layout.shortcut, null);
		emttext=(TextView) emtyview.findViewById(R.id.noticetext);
		emtyimg=(ImageView) emtyview.findViewById(R.id.noticeimg);
		network=(LinearLayout) emtyview.findViewById(R.id.nonetwork);
		emtyimg.setBackgroundResource(R.drawable.aboutlogobg);
		emtyimg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadEmceeList(register.getUid());
			}
		});
		network.setVisibility(View.INVISIBLE);
		emttext.setVisibility(View.INVISIBLE);
		emttext.setText("");
		// Clears the container so it holds only this one empty view.
		if(nodata.getChildCount()>0){
			nodata.removeAllViews();
		}
	    nodata.addView(emtyview);
	    emtyview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!connect){	
					handler.sendEmptyMessage(LOADING);
					loadEmceeList(register.getUid());
				}
			}
		});
		initExitDialog();
		// Marks the app as in the foreground and starts the suggestion receiver and heartbeat;
		// exitApp stops both.
		BelneLioService.isAppMinimize=false;
		ReceiveUserSuggest.getInstance().init(getApplicationContext());
		ReceiveUserSuggest.getInstance().start();
		HeartBeatTools_51.getInstance().start();
		// Registered here and unregistered in onDestroy, so each registration has a matching
		// unregistration.
		receiver=new NetworkSwitchReceiver();
		registerNetworkBroadcast();
	}
	
	private void registerNetworkBroadcast(){
		IntentFilter counterActionFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, counterActionFilter);
	}
	
	public void unRegisterNetworkBroadcast(){
		unregisterReceiver(receiver);
	}
	
	public void closeMenu(){
		mMenuDrawer.closeMenu();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Set on every resume so suggestion notifications reach this activity through notifyMsg.
		ReceiveUserSuggest.getInstance().setListener(this);
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Menu key toggles the drawer and consumes the event.
	if (keyCode == KeyEvent.KEYCODE_MENU) {
		mMenuDrawer.toggleMenu();
	    return true;
	    } 
	return super.onKeyDown(keyCode, event);
	};
	@Override
	public void onBackPressed() {
		// Back never closes the activity directly; the exit dialog decides whether to quit,
		// minimize or stay.
		showExitDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_NICKNAME:
				mManagerMenue.updateNickName();
				break;
			}
		}
		
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		unRegisterNetworkBroadcast();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showmenu:
			if(opensetting){
				mManagerMenue.setting();
			}
			mMenuDrawer.openMenu();
			break;
		}
	}
	/**
	 * Requests up to 200 hosts starting at cursor 0. On result 1 with data it replaces list,
	 * rebuilds breaklist and sets a new adapter; any other result shows the "no broadcast" empty
	 * state. Every successful response then runs the update check, so each refresh can show an
	 * update dialog again.
	 */
	private void loadEmceeList(int uid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("cursor", "0");
		// The token is the MD5 digest of "WAP_REG" followed by the uid; for uid 42 it is the
		// digest of "WAP_REG42".
		params.put("token", Util.getMD5Digest("WAP_REG"+String.valueOf(uid)));
		params.put("count", "200");
		BelneLioRestClient.post("http://v.example"+Consts.API_GET_EMCEE_LIST, new RequestParams(params), new JSONHttpResponseHandler(EmceeListResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				mlistview.setVisibility(View.VISIBLE);
				connect=true;
				EmceeListResponse emceeBean=(EmceeListResponse) response;
				connect=true;
				if(emceeBean.getResult()==1 && emceeBean.getData()!=null ){
				    list.clear();
					list.addAll(emceeBean.getData());
					breaklist.clear();
					breakData(list);
					// A new adapter is built on each load instead of refreshing the existing one.
					listItemAdapter=new HallListItemAdapter(HallActivity.this, breaklist,options);
					listItemAdapter.notifyDataSetChanged();
					mlistview.setAdapter(listItemAdapter);
					numView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					peoplenum.setText(tips1+list.size()+tips2);
				}else{
				    // list only becomes non-empty in the success branch that also creates
				    // listItemAdapter, so this check keeps notifyDataSetChanged from running
				    // before an adapter exists.
				    if(list.size()>0){
					   list.clear();
					   breaklist.clear();
					   listItemAdapter.notifyDataSetChanged();
				    }
					mPullToRefreshListView.setVisibility(View.GONE);
					mlistview.setVisibility(View.GONE);
					numView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
					emtyview.setVisibility(View.VISIBLE);
					emtyimg.setBackgroundResource(R.drawable.sleepicon);
					emttext.setVisibility(View.VISIBLE);
					emttext.setText(R.string.no_broadcast);
					network.setVisibility(View.INVISIBLE);
				}
				// Ends the pull-to-refresh animation in both branches.
				mPullToRefreshListView.onRefreshComplete();
				detectUpdate(Tools.getVersionName(HallActivity.this));
			}
			@Override
			public void onFailure(Throwable e) {
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setVisibility(View.GONE);
				mlistview.setVisibility(View.GONE);
				numView.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				if(list.size()>0){
					   list.clear();
					   breaklist.clear();
					   listItemAdapter.notifyDataSetChanged();
				}
				// The first failure after a success shows "unconnecting" and clears connect. A
				// failed retry shows "connecting", and the LOADEND message posted below changes it
				// to "unconnecting" two seconds later.
				if(connect){
					emttext.setText(R.string.unconnecting);
					connect=false;
				}else{
				    emttext.setText(R.string.connect_networking);
				}
				emtyview.setVisibility(View.VISIBLE);
				emtyimg.setBackgroundResource(R.drawable.networkicon);
				emttext.setVisibility(View.VISIBLE);
				network.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(LOADEND, 2000);
			}
		});	
	}
	
	/**
	 * Fetches the room for one host. Result -2 shows dialog 1 with the server message. Result 1
	 * with the host online enters the room; for voice rooms it first saves the poster, photos,
	 * online count and room type in currentRoomData. An offline host gets a notice, and confirming
	 * it sets atline on list at position, which indexes the flat list, not breaklist. Other
	 * results are ignored.
	 */
	public void loadRoom(final UserInfo info,final int position){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(BelneLioApplication.getApplication().getRegister().getUid()));
		params.put("roomid", info.getRoomid());
		params.put("token", Util.getMD5Digest("WAP_REG"+String.valueOf(BelneLioApplication.getApplication().getRegister().getUid())));
		BelneLioRestClient.post("http://v.example"+Consts.GAIN_ROOM_URL, new RequestParams(params), new JSONHttpResponseHandler(RoomResponse.class) {
			@Override
			public void onSuccess(HttpBaseResponse response) {
				RoomResponse room=(RoomResponse) response;
				if(room.getResult()==-2){
					showDialog(1, room.getMsg());
				}else if(room.getResult()==1){
					Poster poster=room.getData();
					// The room data has no face URL of its own, so the one from the list item is
					// copied in.
					poster.setFace_url(info.getFace_url());	
					if (poster.getMaster_online() == 1){
						//保存语音消息聊天室数据
						if ("voice".equals(info.getRoom_type())) {
							if (null == currentRoomData) {
								currentRoomData = new RoomData();
							}
							currentRoomData.poster = poster ;
							currentRoomData.photos = info.getPhotos();
							currentRoomData.onlines = info.getOnline();
							currentRoomData.roomType = info.getRoom_type();
						}
						enterRoom(poster, info.getPhotos(), info.getOnline(), false,info.getRoom_type());
					}else{
						new AlertDialog.Builder(HallActivity.this).setTitle(R.string.warmtips).setMessage(R.string.offline_info)
						.setPositiveButton(R.string.exit_app_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								list.get(position).atline=true;
								listItemAdapter.notifyDataSetChanged();
							}
						}).show(); 
					}
				}
			}				
			@Override
			public void onFailure(Throwable error) {
				Toast.makeText(HallActivity.this, R.string.load_anchor_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Confirm does a full exit; the neutral button sets the minimize flag and only finishes the
	 * activity; the negative button just closes the dialog.
	 */
	private AlertDialog initExitDialog(){
		   exitDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.warmtips).setMessage(R.string.exit_app_hint)
					.setPositiveButton(R.string.exit_app_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissExitDialog();
							exitApp();
						}
					}).setNeutralButton(R.string.exit_app_minimize, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissExitDialog();
							BelneLioService.isAppMinimize=true;
							HallActivity.this.finish();
						}
					}).setNegativeButton(R.string.exit_app_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitDialog.dismiss();
						}
					}).create();
		   return exitDialog;
	}
	public void showExitDialog(){
		// Rebuilds the dialog if needed, and the isShowing check stops it from being shown twice.
		if(exitDialog==null){
			initExitDialog();
		}
		if(!exitDialog.isShowing()){
			exitDialog.show();
		}
	}
	
	public void dismissExitDialog(){
		if(exitDialog!=null){
			if(exitDialog.isShowing()){
				exitDialog.dismiss();
			}
	    }
	}
	/**
	 * Clears notifications, closes the application, stops the service and image loader, finishes,
	 * and stops the suggestion receiver and heartbeat; the process kill comes last so this
	 * teardown runs first.
	 */
	public void exitApp() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		BelneLioApplication.getApplication().close();
		Intent in=new Intent(this, BelneLioService.class);
		stopService(in);
		ImageLoader.getInstance().destroy();
		HallActivity.this.finish();
		ReceiveUserSuggest.getInstance().stop();
		HeartBeatTools_51.getInstance().stop();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
/**
 * Sends the app version, device serial and OS release with a fixed platform and channel. A success
 * passes the update data to upGrade; a failure only calls the base handler, so nothing is shown.
 */
public void detectUpdate(String version){
		HashMap<String, String>map=new HashMap<String, String>();
		map.put("version", version);
		map.put("DeviceType",Tools.readTelephoneSerialNum(this));
		map.put("DeviceSystemVersion",Tools.getSysRelease());
		map.put("DeviceSystemName", "android");
		map.put("platform", "51app");
		map.put("channel", "store_09");
		BelneLioRestClient.post("http://v.example"+Consts.UPDATE_VERSION_URL,new RequestParams(map), new JSONHttpResponseHandler(UpdateResponse.class){
				@Override
			public void onSuccess(HttpBaseResponse response) {
				UpdateResponse updateResponse=(UpdateResponse) response;
				upGrade(updateResponse.getData());
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

/**
 * Type "0" is forced: the dialog cannot be cancelled, its only choices are downloading now or
 * killing the process, and it is kept in forceDialog so DOWNFAIL can show it again. Type "1" is
 * optional and handed to SoftwareService. Any other type shows nothing.
 */
public void upGrade(final UpdateResponse.Update response){
	
	if("0".equals(response.getUpdateType())){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.warmtips);
		dialog.setMessage(response.getUpdateMessage());
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.upgrade_now,new	DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress();
				downFile(Util.getUrlByDomain(response.getUpdateUrl()));
			}
		});
		dialog.setNegativeButton(R.string.exist_app, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		forceDialog=dialog.show();
	}else if("1".equals(response.getUpdateType())){
		// "record" holds when the user last chose "later"; it defaults to 0, so the first optional
		// update is always offered.
		SharedPreferences record=getSharedPreferences("token_uid", MODE_PRIVATE);
		long record_time=record.getLong("record", 0);
		// Integer division by 86,400,000 ms gives whole days: 2.9 days gives 2 and no dialog,
		// while 3.0 days gives 3 and shows it.
		if((System.currentTimeMillis()-record_time)/(1000*60*60*24)>=3){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(R.string.warmtips);
				dialog.setCancelable(false);
				dialog.setMessage(response.getUpdateMessage());
				dialog.setPositiveButton(R.string.upgrade_now,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent();
						intent.setClass(HallActivity.this, SoftwareService.class);
						intent.putExtra("name",getString(R.string.app_name));
						// SoftwareService gets the app name, an empty image URL and the resolved
						// download URL.
						intent.putExtra("imgurl","");
						intent.putExtra("url", Util.getUrlByDomain(response.getUpdateUrl()));
						startService(intent);
					}
				});
				dialog.setNegativeButton(R.string.upgrade_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences record=getSharedPreferences("token_uid", MODE_PRIVATE);
						Editor editor=record.edit();
						// Saving the current time hides the optional update for the next three
						// days.
						editor.putLong("record", System.currentTimeMillis());
						editor.commit();
				  }
			});
			dialog.show();
		   }
	}
}

/**
 * Creates the progress dialog that the handler updates and dismisses, so it must run before
 * downFile starts.
 */
public void showProgress(){
	m_pDialog = new ProgressDialog(HallActivity.this);
	m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	m_pDialog.setTitle(R.string.warmtips);
	m_pDialog.setMessage(getResources().getString(R.string.app_upgrading));
	m_pDialog.setProgress(100);
	m_pDialog.setIndeterminate(false);
	m_pDialog.setCancelable(false);
	m_pDialog.show();		
}
/**
 * Runs on its own thread. The file goes under a "belnelio" folder in external storage when
 * Tools.isSDCard is true, otherwise in the download cache directory. It is named after the last
 * URL path segment, so ".../app/k51.apk" gives belnelio/k51.apk; any older copy is deleted first,
 * and the body is copied in 1024-byte chunks.
 */
public void downFile(final String url){
	new Thread(){
		public void run() {
			try {				
		         URL httpUrl = new URL(url);
		         HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
		         long length = conn.getContentLength();// 获得文件长度
		         InputStream is = conn.getInputStream();
		         if (is != null) 
		         {	  
		           // 创建文件
		        	 if (Tools.isSDCard()) {
						File rootFile = new File(Environment.getExternalStorageDirectory(),
								"/belnelio");
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdir();
						}
						tempFile = new File(Environment.getExternalStorageDirectory(),
								"/belnelio/" + url.substring(url.lastIndexOf("/") + 1));
					} else {
						File rootFile = new File(Environment.getDownloadCacheDirectory(),
								"/belnelio");
						if (!rootFile.exists() && !rootFile.isDirectory()) {
							rootFile.mkdir();
						}
						tempFile = new File(Environment.getDownloadCacheDirectory(),
								"/belnelio/" + url.substring(url.lastIndexOf("/") + 1));
					}
		        		     
		        	   if(tempFile.exists()){
		        		   tempFile.delete();
		        	   }  
		              tempFile.createNewFile();
		              BufferedInputStream bis = new BufferedInputStream(is);
		              FileOutputStream fos = new FileOutputStream(tempFile);
		              BufferedOutputStream bos = new BufferedOutputStream(fos);
		              byte[] buf = new byte[1024];
		              int len = 0;
		              long count=0;
		              while ((len = bis.read(buf)) != -1) 
		              {
		                  bos.write(buf, 0, len);
		                  count+=len;
		                  // With length 1,000,000 and 25,600 bytes read, precent is 2, which is 2
		                  // above the reset value 0, so a message is sent. An update is posted
		                  // only each time the value rises by at least 2. If the server sends no
		                  // length, getContentLength gives -1, so precent is negative and no
		                  // updates are posted.
		                  int precent=(int) ((count / (double) length)*100);
		                  if(precent-download_precent>=2){
		                	  download_precent=precent;
		                	  Message message=handler.obtainMessage(UPDATEPROGRESS, precent);
		                	  handler.sendMessage(message);
		                  }
		              } 
		              bos.flush();
		              bos.close();
		              fos.flush();
		              fos.close();
		              is.close();
		              bis.close();
		          }
		          Message message=handler.obtainMessage(GAMEOVER, tempFile);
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

/**
 * Opens the downloaded file with a VIEW intent using the Android package MIME type, in a new task.
 */
private void instanll(File file, Context context) {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	intent.setAction(android.content.Intent.ACTION_VIEW);
	intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
	context.startActivity(intent);
}


@Override
public void notifyMsg(final boolean isNotify) {
    logger.d("notifyMsg..............");
	showmenu.post(new Runnable() {
		@Override
		public void run() {
			if(isNotify){
				opensetting=true;
				logger.d("notifyMsg111..............");
				showmenu.setBackgroundResource(R.drawable.hall_tips_selector);
				mManagerMenue.newsimg.setVisibility(View.VISIBLE);
				mManagerMenue.newstext.setVisibility(View.VISIBLE);
				mManagerMenue.setting();
			}else{
				opensetting=false;
				showmenu.setBackgroundResource(R.drawable.hall_menu_selector);
				mManagerMenue.newsimg.setVisibility(View.INVISIBLE);
				mManagerMenue.newstext.setVisibility(View.INVISIBLE);
				mManagerMenue.settingClose();
			}
		  }
		});
   }

/**
 * Pairs consecutive hosts into rows, and an odd count leaves the last host alone: 5 hosts give
 * [0,1], [2,3], [4]. A null or empty list leaves breaklist empty. The parameter hides the field of
 * the same name.
 */
public void breakData(ArrayList<UserInfo> list) {
	breaklist.clear();
	if(list!=null&&list.size()>0){
		if(list.size()%2==0){
			for (int i = 0; i < list.size()/2; i++) {
				ArrayList<UserInfo> users=new ArrayList<UserInfo>();
				users.add(list.get(i*2));
				users.add(list.get(i*2+1));
				breaklist.add(users);
			}
		}else{
			for (int i = 0; i < (list.size()-1)/2; i++) {
				ArrayList<UserInfo> users=new ArrayList<UserInfo>();
				users.add(list.get(i*2));
				users.add(list.get(i*2+1));
				breaklist.add(users);
			}
			ArrayList<UserInfo> users=new ArrayList<UserInfo>();
			users.add(list.get(list.size()-1));
			breaklist.add(users);
		}
	}
 }
}
