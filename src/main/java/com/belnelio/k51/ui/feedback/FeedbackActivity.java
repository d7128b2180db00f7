/*
 * Shows a chat-style thread of feedback messages, loaded page by page from the server, and lets
 * the user post new ones. onCreate wires the pull-to-refresh list and calls initView, then
 * requests page 1 and cancels the pending feedback notification. Each fetched page is inserted at
 * the top of the adapter's list, skipping ids already recorded in array_id. mPage and bHasNextPage
 * decide whether a pull loads the next page or only runs GetDataTask to report that no more data
 * exists. A successful send appends a locally built entry at the bottom, and touching the list
 * hides the keyboard.
 */
package com.belnelio.k51.ui.feedback;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelio.k51.BelneLioApplication;
import com.belnelio.k51.R;
import com.belnelio.k51.bean.http.GetSuggResponse;
import com.belnelio.k51.bean.http.GetSuggResponse.SuggestInfo;
import com.belnelio.k51.bean.http.HttpBaseResponse;
import com.belnelio.k51.bean.http.UploadSuggResponse;
import com.belnelio.k51.net.http.JSONHttpResponseHandler;
import com.belnelio.k51.net.http.BelneLioRestClient;
import com.belnelio.k51.pull.PullToRefreshBase;
import com.belnelio.k51.pull.PullToRefreshBase.OnRefreshListener;
import com.belnelio.k51.pull.PullToRefreshListView;
import com.belnelio.k51.service.ReceiveUserSuggest;
import com.belnelio.k51.ui.activity.BaseActivity;
import com.belnelio.k51.util.Consts;
import com.belnelio.k51.util.UserLoginHelper;
import com.belnelio.k51.util.Util;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*反馈意见Activity*/
public class FeedbackActivity extends BaseActivity implements OnClickListener {
    

    private ImageView back;//返回
    private Button mSendBtn;
    private ListView mListMsg;
    private MsgListAdapter mFeedbackListAdapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Ids of entries already in the adapter, checked so that a page fetched again adds no
     * duplicates; it is never cleared, and entries added after sending are not recorded here.
     */
    private ArrayList<String> array_id;
    private EditText mContent_edit;
    /**
     * Compared as a string with each entry's fuid to pick the "me" or "other" row layout.
     */
    private int mSelfUid;
    /**
     * Entry for the most recent send, built before the request and appended only when the reply's
     * result is 1.
     */
    private SuggestInfo add_info;
    /**
     * Next page to request; it starts at 1 and grows only when a reply reports that another page
     * exists.
     */
    private int mPage=1;// 要加载的页数
    ArrayList<SuggestInfo> mTotalArrayInfo;// 消息列表集合
    /**
     * Set from the last reply's next-page flag; the refresh listener and the scroll-to-bottom step
     * both read it.
     */
    private boolean bHasNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the analytics library's error reporting for this activity.
        MobclickAgent.onError(this);
        setContentView(R.layout.feedback);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.conent_list);
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // When the last reply reported a further page, mPage already holds that page's
                // number; otherwise the dummy task just ends the pull and shows "no more data".
                if (bHasNextPage) {
                    load_GetSuggestion(mPage);
                } else {// 没有下一页了
                    new GetDataTask().execute();
                }

            }

            

        });
        // The labels speak of loading more because a pull fetches an earlier page rather than
        // reloading the current one.
        mPullRefreshListView.setPullLabel(getResources().getString(R.string.pull_to_load_more));      
        mPullRefreshListView.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));
        mPullRefreshListView.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_footer_release_label));
        
        mContent_edit=(EditText)findViewById(R.id.content_edit);
        mPullRefreshListView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Util.setInputShow(false, FeedbackActivity.this, mContent_edit);
            }
        });
        // initView must run before the first load, because the load callback uses array_id, the
        // adapter and mListMsg, which initView creates.
        initView();
        initPlayBtn();
        load_GetSuggestion(mPage);
        // 取消意见反馈通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the feedback notification and clears the service's notify flag, since the user
        // is now viewing the thread.
        notificationManager.cancel(ReceiveUserSuggest.NOTIFY_ID);
        ReceiveUserSuggest.getInstance().setNotify(false);
    }

    public void initView() {
        mSelfUid = BelneLioApplication.getApplication().getRegister().getUid();
        // Both lists start empty on each creation, so a recreated activity loads its thread again
        // from scratch.
        array_id=new ArrayList<String>();
        mTotalArrayInfo=new ArrayList<SuggestInfo>();
        back = (ImageView) this.findViewById(R.id.back_imageview);
        back.setOnClickListener(this);
        TextView page_name = (TextView) this
                .findViewById(R.id.page_name_textview);
        page_name.setText(R.string.page_name_label_feedback);
        mSendBtn=(Button)findViewById(R.id.send);
        mSendBtn.setOnClickListener(this);
        // The inner ListView that the pull-to-refresh wrapper hosts; the adapter and the scrolling
        // go through it.
        mListMsg = mPullRefreshListView.getRefreshableView();
        mListMsg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Util.setInputShow(false, FeedbackActivity.this, mContent_edit);
                // Returning false leaves the touch unconsumed, so the list can still scroll and
                // the pull can still start.
                return false;
            }
        });
        mFeedbackListAdapter = new MsgListAdapter(this);
        mListMsg.setBackgroundColor(0xffff);
        mListMsg.setAdapter(mFeedbackListAdapter);
        mListMsg.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_imageview:
            finish();
            break;
        case R.id.send:
            String contentString=mContent_edit.getText().toString();
            // getText().toString() never returns null, so only the empty check matters; text made
            // only of spaces is still sent.
            if(contentString==null||contentString.length()==0){
                Util.ShowTips(this, "输入内容不能为空！");
            }else{
                load_UploadSuggestion(contentString);
            }
            break;

        default:
            break;
        }
        
    }
    
    /***
     * 获取意见反馈列表
     * */
    private void load_GetSuggestion(int page) {
        // Posts uid and token to the base URL plus GAIN_SUGGESTION plus "/" plus the page number,
        // for example ".../2" for page 2.
        Map<String, String> map = new HashMap<String, String>();
        int uid = BelneLioApplication.getApplication().getRegister().getUid();
        String token = BelneLioApplication.getApplication().getRegister()
                .getToken();
        map.put("uid", String.valueOf(uid));
        map.put("token",token );
        RequestParams params = new RequestParams(map);
        BelneLioRestClient.post("http://video.example"
                        + Consts.GAIN_SUGGESTION + "/" + String.valueOf(page),
                params, new JSONHttpResponseHandler(GetSuggResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        GetSuggResponse getSuggBean = (GetSuggResponse) response;
                        // The pull indicator is stopped before the result is checked, so it also
                        // stops when the reply reports failure.
                        mPullRefreshListView.onRefreshComplete();
                        if (getSuggBean != null
                                && getSuggBean.getResult() == 1) {
                            int size = getSuggBean.getData().size();
                            // Walking from the last item to the first and inserting each at index
                            // 0 keeps the page's order: for data [A,B,C], C goes in first, then B
                            // before it, then A, giving [A,B,C, ...older rows], so each
                            // later-loaded page lands above the earlier ones.
                            for (int i = size - 1; i >= 0; i--) {
                                if(!array_id.contains(getSuggBean.getData().get(i).getId())){
                                    array_id.add(getSuggBean.getData().get(i).getId());
                                    mFeedbackListAdapter.m_arrFeedbackInfo.
                                    add(0, getSuggBean.getData().get(i));
                                    // Only while page 1 is being processed is the id of its last
                                    // item saved as the last id, and only if that id was new.
                                    if(mPage==1&&i==size-1){
                                        UserLoginHelper.getInstance(FeedbackActivity.this).
                                        saveLastId(getSuggBean.getData().get(i).getId());
                                    }
                                    
                                }
                                
                            }
                            mFeedbackListAdapter.notifyDataSetChanged();
                            // bHasNextPage still holds the previous reply's value here, so only a
                            // load made when no further page was known (the first load) jumps to
                            // the bottom; loading earlier pages leaves the position alone.
                            if(!bHasNextPage){
                                mListMsg.setSelection(mListMsg.getCount() - 1);
                            }
                            // 是否有下一页（即是否需要计算页数）
                            if (getSuggBean.isNext_page()) {
                                bHasNextPage = true;
                                // 已经加载到第n页。n从1开始，因此取了mPage后就自增一次，作为下一个要加载的页数。
                                mPage++;
                            } else {
                                bHasNextPage = false;
                            }
                        } else {
                            Util.ShowTips(FeedbackActivity.this, FeedbackActivity.this
                                    .getResources().getString(R.string.failde_to_network));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        // Stops the pull indicator; the exact reply "can't resolve host" becomes
                        // the generic network message, and any other reply text is shown as it is.
                        mPullRefreshListView.onRefreshComplete();
                        if ("can't resolve host".equals(response)) {                            
                            Toast.makeText(FeedbackActivity.this,
                                    R.string.failde_to_network,
                                    Toast.LENGTH_SHORT).show();
                        } else {                            
                            Toast.makeText(FeedbackActivity.this,
                                    response,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });        
    }
    
    /***
     * 上传意见反馈
     * */
    private void load_UploadSuggestion(String contentString) {
        // Posts uid, content and token to UPLOAD_SUGGESTION; the row is shown only after the
        // server accepts it.
        Map<String, String> map = new HashMap<String, String>();
        int uid = BelneLioApplication.getApplication().getRegister().getUid();
        String token = BelneLioApplication.getApplication().getRegister()
                .getToken();
        map.put("uid", String.valueOf(uid));
        map.put("content", contentString);
        map.put("token",token);
        RequestParams params = new RequestParams(map);
        // The entry uses the user's own uid as fuid, so getView draws it with the "me" layout; its
        // time comes from the local clock, not the server.
        add_info=new SuggestInfo();
        add_info.setFuid(String.valueOf(mSelfUid));
        add_info.setContent(contentString);
        add_info.setTimeline(Util.getDateEN());
        BelneLioRestClient.post("http://video.example"
                        + Consts.UPLOAD_SUGGESTION,
                params, new JSONHttpResponseHandler(UploadSuggResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        UploadSuggResponse uploadSuggBean = (UploadSuggResponse) response;
                        // Any result other than 1 is ignored without a message, and the typed text
                        // stays in the field.
                        if(uploadSuggBean.getResult()==1){
                            Util.setInputShow(false, FeedbackActivity.this, mContent_edit);
                            mContent_edit.setText("");
                            mContent_edit.setHint(FeedbackActivity.this.getResources().getString(R.string.what_want_to_say));
                            // Appended at the end with no id, so array_id does not record it.
                            mFeedbackListAdapter.m_arrFeedbackInfo.add(add_info);
                            mFeedbackListAdapter.notifyDataSetChanged();
                            mListMsg.setSelection(mListMsg.getCount() - 1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String response) {
                        if ("can't resolve host".equals(response)) {                            
                            Toast.makeText(FeedbackActivity.this,
                                    R.string.failde_to_network,
                                    Toast.LENGTH_SHORT).show();
                        } else {                            
                            Toast.makeText(FeedbackActivity.this,
                                    response,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });        
    }

    
    /**
     * Sleeps two seconds off the UI thread, then onPostExecute, on the UI thread, ends the pull
     * and shows the no-more-data tip; the result is always null, and an interrupt only shortens
     * the wait.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            mPullRefreshListView.onRefreshComplete();
            Util.ShowTips(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.nomoredata));
            super.onPostExecute(result);
        }
    }
    
    /**
     * Set as each row's tag, but getView inflates a fresh row every time and never reads it back.
     */
    public final class ViewHolder {
        private TextView time;
        private TextView msg;
    }

    

    /**
     * A SimpleAdapter given null data; getCount and getView are overridden so that
     * m_arrFeedbackInfo is the only source of rows.
     */
    class MsgListAdapter extends SimpleAdapter {

        FeedbackActivity context = null;

        public MsgListAdapter(FeedbackActivity context) {
            super(context, null, 0, null, null);
            this.context = context;

        }

        /**
         * Changed directly by the activity's callbacks on the UI thread, each change followed by
         * notifyDataSetChanged.
         */
        ArrayList<SuggestInfo> m_arrFeedbackInfo = new ArrayList<SuggestInfo>();

        public void clear() {
            m_arrFeedbackInfo.clear();
        }
        
        @Override
        public int getCount() {
            return m_arrFeedbackInfo.size();
        }
       

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            // Each entry needs a non-null fuid; a match with the user's own uid selects the "me"
            // layout, and any other value selects the "other" layout.
            if (m_arrFeedbackInfo.get(position).getFuid().equals(String.valueOf(mSelfUid))) {
                 convertView = LayoutInflater.from(context).inflate(
                        R.layout.feedback_sug_list_item_me, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.feedback_sug_list_item_other, null);
            }
            /* 获取convertView中的控件 */
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.msg = (TextView) convertView.findViewById(R.id.msg);
            convertView.setTag(viewHolder);
            // 绑定数据
            if (position < m_arrFeedbackInfo.size()) {
            	SuggestInfo info = m_arrFeedbackInfo.get(position);
                // 时间
                viewHolder.time.setText(info.getTimeline());
                viewHolder.msg.setText(info.getContent());
            }
            return convertView;
			
    }
        
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so that the analytics library can time the screen session.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
