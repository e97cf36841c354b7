/*
 * Shows a paged list of system messages fetched over HTTP, with pull-to-refresh and load-more.
 * onStart builds two task items for an AbTaskQueue: each get() fills the staging list list_new
 * through getmsg, and each update() moves those rows into list, the list the adapter draws.
 * Refresh resets pagenum to 1 and replaces the rows, while load-more advances pagenum and appends.
 * Tapping a row opens a screen chosen by its message_type, and both back paths can reopen
 * MainActivity before closing.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.adapter.SystemMsgListAdapter;
import com.braremex.bean.SystemMsg;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgSystemListActivity extends BaseActivity implements
View.OnClickListener {

    private TextView tv_title_middle;
    private ImageView iv_title_left;
    private AbPullListView lv_msg;
    
    private SystemMsgListAdapter adapter;
    
    /**
     * Backing list of the adapter; it is changed in place and then followed by
     * notifyDataSetChanged, never swapped for a new list.
     */
    private ArrayList<SystemMsg> list;
    /**
     * Staging list filled by getmsg for one page; getmsg sets it to null when the request itself
     * throws.
     */
    private ArrayList<SystemMsg> list_new;
    private User user;
    /**
     * One-based page number sent as the page parameter; getmsg reads it, so each task sets it
     * before calling.
     */
    private int pagenum = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_system);
        initWidget();
        // The dialog must exist before onStart queues the first task, since getmsg's finally block
        // dereferences mDialog without a null check.
        showRoundProcessDialog(MsgSystemListActivity.this,R.layout.loading_process_dialog_anim);
    }
    
    @Override
    public void onStart() {
		super.onStart();
		// Read again on each start because getmsg puts this user's access token into the request
		// URL.
		user = SPUtils.getuser(MsgSystemListActivity.this);
		
		AbTaskItem item1 = new AbTaskItem();

		item1.listener = new AbTaskListener() {

			@Override
			public void update() {				
				// Cleared even when the fetch brought nothing, so a failed refresh leaves an empty
				// list instead of stale rows.
				list.clear();
				if(list_new!=null&&list_new.size()>0){
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_msg.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Resetting to page 1 lets the next load-more continue from page 2.
					pagenum = 1;
					list_new = new ArrayList<SystemMsg>();
					getmsg();
					
				} catch (Exception e) {
					// Reached only for errors thrown outside getmsg's own try, such as building
					// the URL; list_new is still non-null at that point.
					list_new.clear();
				}

			}

		};

		AbTaskItem item2 = new AbTaskItem();

		item2.listener = new AbTaskListener() {

			@Override
			public void update() {// 加载更多
				// An empty or null page adds nothing, and the footer is still stopped so the user
				// can try again.
				if(list_new!=null&&list_new.size()>0){
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_msg.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					Thread.sleep(700);
					// getmsg reads pagenum, so the page must be advanced before the call. It is
					// stepped back when the request failed (getmsg then nulls list_new).
					pagenum =pagenum+1;
					list_new = new ArrayList<SystemMsg>();
					getmsg();
					// Example: with pagenum at 2, load-more asks for page 3; if the request
					// throws, pagenum goes back to 2 and the next load-more asks for page 3 again.
					if (list_new == null) {
						pagenum = pagenum-1;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum = pagenum-1;
				}

			}

		};

		lv_msg.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {// 刷新
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {// 加载更多
				mAbTaskQueue.execute(item2);
			}
		});
		/** 将任务加入队列 */
		mAbTaskQueue.execute(item1);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking under the name "SystemMsg"; onPause ends the same page.
        MobclickAgent.onPageStart("SystemMsg");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SystemMsg");
        MobclickAgent.onPause(this);
    }
   
	@Override
	public void initWidget() {
		user = SPUtils.getuser(MsgSystemListActivity.this);
		list = new ArrayList<SystemMsg>();
		// Shared queue instance that runs both the refresh and load-more items.
		mAbTaskQueue = AbTaskQueue.getInstance();

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("系统消息");
		lv_msg = (AbPullListView) findViewById(R.id.lv_msg);
		adapter = new SystemMsgListAdapter(MsgSystemListActivity.this, list);
		lv_msg.setAdapter(adapter);
		iv_title_left.setOnClickListener(this);
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				// Position is off by one because of the pull header; the row's message_type picks
				// the target screen, and any other type does nothing on tap.
				if ("23".equals(list.get(arg2 - 1).getMessage_type())) {
					Intent intent_idea = new Intent(MsgSystemListActivity.this,
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1).getArticle_id());
					startActivity(intent_idea);
				} else if ("16".equals(list.get(arg2 - 1).getMessage_type())) {
					Intent intent_idea = new Intent(MsgSystemListActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1).getArticle_id());
					startActivity(intent_idea);
				} else if ("13".equals(list.get(arg2 - 1).getMessage_type())) {
					Intent intent_idea = new Intent(MsgSystemListActivity.this,
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1).getArticle_id());
					startActivity(intent_idea);
				}else if("22".equals(list.get(arg2 - 1).getMessage_type())) {
					Intent intent_about = new Intent(MsgSystemListActivity.this, MyWebView.class);
					// For this type, article_id is passed to the web view as a URL rather than as
					// an id.
					intent_about.putExtra("url", list.get(arg2 - 1).getArticle_id());
					startActivity(intent_about);
				}

			}
		});
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_title_left:
    		// A "message" extra of "1" sends the user to MainActivity; otherwise the screen just
    		// closes.
    		if("1".equals(getIntent().getStringExtra("message"))){
    			Intent intent_main = new Intent(this,MainActivity.class);
    			startActivity(intent_main);
    		}
    		finish();
            break;
        default:
            break;
        }
    }
       
	/**
	 * Sends one GET for the current pagenum and appends each parsed item to list_new; a result
	 * other than "succeed" adds no rows and shows no toast.
	 */
	private void getmsg() {
		HttpClient httpClient = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(Consts.URL_GetPush
				+ user.getAccess_token()+ "&page="+pagenum);
		Log.e("MsgSystemList", "-------------URL_GetPush page = "+pagenum);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj = new JSONObject(json);
					String result = jsonObj.getString("result");
					// The value is unused, but a reply without a message key throws JSONException
					// and so takes the failure path.
					jsonObj.getString("message");
					if ("succeed".equals(result)) {
						JSONArray items = jsonObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);
							String message_type = jsonObjStr.optString("message_type");
							String article_id = jsonObjStr.optString("article_id");
							String content = jsonObjStr.optString("content");							
							String create_at = jsonObjStr.optString("create_at");
							SystemMsg w = new SystemMsg();
							w.setMessage_type(message_type);
							w.setArticle_id(article_id);
							w.setContent(content);
							w.setCreate_at(create_at);
							list_new.add(w);
						}
					
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Posted to mHandler, so the toast is shown by handleMessage through the
					// Handler rather than from the task code.
					Message msg = new Message();
					msg.what = 6;
					msg.obj = "连接失败";
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = "连接失败";
				mHandler.sendMessage(msg);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "连接失败";
			mHandler.sendMessage(msg);
			list_new = null;
		} finally {
			// A new client is built for each call, so its connections are shut down here on every
			// outcome.
			httpClient.getConnectionManager().shutdown();
			if (mDialog.isShowing()) {
	 			mDialog.dismiss();
			}
		}
	
	}
	
	private Dialog mDialog;
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes Home and Search while loading; Back and all other keys fall through to
				// the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}
	
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 6:
            	Toast.makeText(MsgSystemListActivity.this, ""+msg.obj, 1000).show();
            break;
            default:
                break;
            }
        }
    };
	private AbTaskQueue mAbTaskQueue = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event acts, not key repeats, matching the title-bar back button's
        // MainActivity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		if("1".equals(getIntent().getStringExtra("message"))){
    			Intent intent_main = new Intent(this,MainActivity.class);
    			startActivity(intent_main);
    		}
        	finish();
        }
        return super.onKeyDown(keyCode, event);
   
    }
}
