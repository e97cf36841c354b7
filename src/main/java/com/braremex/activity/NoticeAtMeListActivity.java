/*
 * Shows a paged, pull-to-refresh list of notices that mention the signed-in user, and opens the
 * related article when a row is tapped. Two task items share the fields list_new and pagenum: the
 * refresh task reloads page 1 and replaces the rows, and the load-more task fetches the next page
 * and appends it. Each task's get fills list_new through getData, and its update then copies that
 * page into list, which backs the adapter, and empties list_new. A loading dialog opened in
 * onCreate is closed once a fetch finishes. Depending on the launching intent, the back key and
 * the title arrow either finish the activity or open MainActivity.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.braremex.adapter.AtMeNoticeListAdapter;
import com.braremex.bean.AtMeNotice;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAtMeListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_atme;
	private AtMeNoticeListAdapter adapter;
	/**
	 * Rows bound to the adapter; they change only in the update callbacks, each change followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<AtMeNotice> list = null;
	/**
	 * Holds one fetched page between a task's get and its update: get swaps in a fresh list before
	 * calling getData, and update empties it after copying.
	 */
	private ArrayList<AtMeNotice> list_new = null;
	private User user;
	/**
	 * Page last requested; refresh resets it to 1 and each load-more adds 1, so requests run
	 * page=1, 2, 3 until the next refresh.
	 */
	private int pagenum = 1;
	//加载
	private Dialog mDialog;
	//加载
	private AbTaskQueue mAbTaskQueue = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		// The dialog is opened before onStart triggers the first fetch; getData and the update
		// callbacks close it.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}
	@Override
	public void onStart() {
		super.onStart();
		// The user is read again on every start, so each new request uses the token stored at that
		// moment.
		user = SPUtils.getuser(this);
		// Both task items and the list listener are rebuilt on every onStart, and the closing
		// execute reloads page 1 each time the activity becomes visible again.
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Refresh replaces rather than appends: old rows are removed even when the new
				// page is empty, which leaves the list empty.
				list.clear();
				adapter.notifyDataSetChanged();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
				}
				if(mDialog != null){
					mDialog.dismiss();
				}
				lv_atme.stopRefresh();
            }

			@Override
			public void get() {
				try {
					pagenum = 1;
					list_new = new ArrayList<AtMeNotice>();
					getData();
				} catch (Exception e) {
					// Any exception that escapes getData ends up here and drops the whole page.
					// JSON errors are caught inside getData.
					list_new.clear();
				}
			}
		};
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// An empty page leaves the rows unchanged and does not close the dialog here; only
				// the load-more footer is stopped.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if(mDialog != null){
						mDialog.dismiss();
					}
				}
				lv_atme.stopLoadMore();
            }
			
			@Override
			public void get() {
				try {
					Thread.sleep(700);
					pagenum = pagenum + 1;
					list_new = new ArrayList<AtMeNotice>();
					getData();
				} catch (Exception e) {
					// Undoing the increment keeps pagenum pointing at the last page that was
					// actually loaded.
					list_new.clear();
					pagenum = pagenum - 1;
				}
			}
		};
		lv_atme.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				// Both listeners hand their item to the shared AbTaskQueue instance obtained in
				// initWidget.
				mAbTaskQueue.execute(item1);
			}
			
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		mAbTaskQueue.execute(item1);
	}
	@Override
	public void onResume(){
		super.onResume();
	    MobclickAgent.onPageStart("NoticeAtMeList"); //统计页面
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("NoticeAtMeList");
	    MobclickAgent.onPause(this);
	}
	@Override
	public void initWidget() {
		list = new ArrayList<AtMeNotice>();
		user = SPUtils.getuser(this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView)findViewById(R.id.tv_title_middle);
		lv_atme = (AbPullListView)findViewById(R.id.lv_search);
		adapter = new AtMeNoticeListAdapter(this, list);
		lv_atme.setAdapter(adapter);
		tv_title_middle.setText("@我的");
		iv_title_left.setOnClickListener(this);
		lv_atme.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent_idea = new Intent(NoticeAtMeListActivity.this, IdeaDetail1Activity.class);
				// Item positions run one ahead of list indexes, so position 1 opens list.get(0);
				// the article id comes from the notice itself, not from its nested Idea.
				intent_idea.putExtra("idea_id", list.get(arg2-1).getArticle_id());
				startActivity(intent_idea);
			}});
	}
	
	private void getData(){
		// The URL ends with the token followed by &page=N, for example page=2 on the first
		// load-more. A result of "-5" is treated as a failed connection: a toast is shown and
		// list_new stays empty.
		String result = WebUtitle.doGet(Consts.URL_GETUSERAT + user.getAccess_token() + "&page=" + pagenum);
		if (result.equals("-5"))
		{
			Toast.makeText(NoticeAtMeListActivity.this,"链接失败", 1000).show();
		}
		else
		{
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				// getString throws when result or message is absent, which jumps to the
				// JSONException handler before any item is added.
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				if (recvstr.equals("succeed"))
				{
					JSONArray jsonArr = jsonObj1.getJSONArray("items");
					for(int i=0;i<jsonArr.length();i++)
					{
						JSONObject jsonObjStr = jsonArr.optJSONObject(i);
						// optString yields an empty string for a missing key, so absent fields
						// become empty strings instead of failing.
						String send_id = jsonObjStr.optString("send_id");
						String article_id = jsonObjStr.optString("article_id");
						String nickname = jsonObjStr.optString("nickname");
						String avatar = jsonObjStr.optString("avatar");
						String create_at = jsonObjStr.optString("create_at");
						String content = jsonObjStr.optString("content");
						// The nested article is parsed again from its string form; a missing key
						// gives an empty string, which makes the constructor throw and ends the
						// loop, keeping the items parsed so far.
						JSONObject jo_idea = new JSONObject(jsonObjStr.optString("article"));
						String article_id_idea = "";
						String nickname_idea = "";
						String avatar_idea = "";
						String post_content = "";
						// An empty article object leaves every Idea field as an empty string.
						if(jo_idea.length()>0){
							article_id_idea = jo_idea.optString("article_id");
							nickname_idea = jo_idea.optString("nickname");
							avatar_idea = jo_idea.optString("avatar");
							post_content = jo_idea.optString("post_content");
						}
						Idea idea = new Idea();
						idea.setAvatar(avatar_idea);
						idea.setNickname(nickname_idea);
						idea.setPost_content(post_content);
						idea.setId(article_id_idea);
						AtMeNotice rn = new AtMeNotice();
						rn.setSend_id(send_id);
						rn.setArticle_id(article_id);
						rn.setNickname(nickname);
						rn.setAvatar(avatar);
						rn.setCreate_at(create_at);
						rn.setContent(content);
						rn.setIdea(idea);
						list_new.add(rn);
					}
					if(mDialog != null){
						mDialog.dismiss();
					}
				}
				else
				{
					Toast.makeText(NoticeAtMeListActivity.this, message, 1000).show();
				}
			} catch (JSONException ex) {
				System.out.println("JSON异常："+ex.getMessage());
			} finally{
				// The finally block closes the dialog after success, a failed result and a JSON
				// error alike.
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		}
	}
	/**
	* 
	*
	* @Description: 显示一个圆形进度框的dialog
	*/ 
	public void showRoundProcessDialog(Context mContext,int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// HOME and SEARCH are consumed while the dialog is open; every other key, back
				// included, passes through.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// When the launching intent carries the extra message set to "1", the arrow opens
			// MainActivity instead of finishing this activity.
			if("1".equals(getIntent().getStringExtra("message"))){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}else{
				finish();
			}
			break;
		default:
			break;
		}
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
           if (keyCode == KeyEvent.KEYCODE_BACK) {
        	    if("1".equals(getIntent().getStringExtra("message"))){
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}else{
					finish();
				}
           } 
           // Every key, back included, returns false here without calling super.
           return false ;
     } 
}
