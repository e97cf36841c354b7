/*
 * Shows a paged, pull-to-refresh list of items fetched as JSON from a server, and opens a detail
 * screen when a row is tapped. Two queued tasks share the fields list, list_new and pagenum. Each
 * task's get() fills list_new through getData(), and its update() moves those rows into list,
 * which the adapter displays. A refresh goes back to page 1 and replaces the rows, while load-more
 * asks for the next page and appends to them. A loading dialog is shown in onCreate and dismissed
 * once a fetch completes.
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
import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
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

public class IdeaTenderListActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Rows the adapter displays. The adapter receives this same object in initWidget(), so it is
	 * changed in place and followed by notifyDataSetChanged(), never reassigned.
	 */
	private ArrayList<Idea> list;
	/**
	 * Staging buffer that getData() fills and update() drains; it is set to null after a failed
	 * request.
	 */
	private ArrayList<Idea> list_new = null;

	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;
	
	/**
	 * Page number sent with each request: reset to 1 by a refresh and incremented by load-more.
	 */
	private int pagenum=1;// 页数
	
	private User user;
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	
	/**
	 *  任务队列
	 */
	private AbTaskQueue mAbTaskQueue = null;
	private Dialog mDialog;
	/**
	 * True from onCreate until the first onResume, so only the first onStart runs the initial
	 * refresh, not a return to this screen.
	 */
	private boolean first = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		first=true;
		
		initWidget();
		
		showRoundProcessDialog(IdeaTenderListActivity.this,R.layout.loading_process_dialog_anim);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
		// Re-read on every start because getData() puts this user's access token into the request
		// URL.
		user = SPUtils.getuser(this);
		
		// Refresh task: fetches page 1 and replaces the whole list.
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Cleared before copying, so a refresh that returns no rows leaves the list empty.
				list.clear();
				if(list_new!=null&&list_new.size()>0){
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if(mDialog!=null){
					mDialog.dismiss();
				}
				lv_ideas.stopRefresh();
			}
			
			@Override
			public void get() {
				try{
					// Going back to page 1 makes the next load-more continue from page 2.
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				}catch (Exception e) {  
					list_new.clear();
		        } 
			}
		};
		
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Load-more appends only when rows arrived; otherwise the list is kept as it was
				// and getData()'s finally block has already dismissed the dialog.
				if(list_new!=null&&list_new.size()>0){
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if(mDialog!=null){
						mDialog.dismiss();
					}
				}
				// Called whether or not rows arrived, so the load-more footer always leaves its
				// loading state.
				lv_ideas.stopLoadMore();
			}
			
			@Override
			public void get() {
				try{
					// The page is advanced before the fetch so getData() requests it. It is rolled
					// back on failure (getData() then nulls list_new) so the same page is tried
					// again next time.
					pagenum ++;
					list_new = new ArrayList<Idea>();
					getData();
					if(list_new==null){
						pagenum--;
					}
				}catch (Exception e) {  
					list_new.clear();
					pagenum--;
				} 
			}
		};
		
		// Set again on every start; both callbacks only queue the prepared task items.
		lv_ideas.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		// On later starts the list keeps its rows until the user pulls to refresh.
		if(first){
			mAbTaskQueue.execute(item1);
		}
	}
	@Override
	public void onResume() {
		 super.onResume();
		 MobclickAgent.onPageStart("SearchType");
		 
		 MobclickAgent.onResume(this);
		 
		 first=false;
   }
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchType");
		 
        MobclickAgent.onPause(this);
   }
	/**
	 * 初始化
	 */
	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		
		list = new ArrayList<Idea>();
		// Shared singleton queue that runs each item's get() and then its update().
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView)findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(this, list,user);
		lv_ideas.setAdapter(adapter);
		
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		
		iv_title_left.setOnClickListener(this);
		
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				// Chooses the screen from the row's article type: "1" opens IdeaDetail1, "2" and
				// "4" open IdeaDetail3, and "3" opens IdeaDetail2 with the extra is_tender flag.
				// Any other value does nothing. Position 3 maps to list index 2.
				if ("1".equals(list.get(arg2-1).getArticle_type())) {
					Intent intent_idea = new Intent(IdeaTenderListActivity.this, IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
				else if ("2".equals(list.get(arg2-1).getArticle_type())) {
					Intent intent_idea = new Intent(IdeaTenderListActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
				else if ("3".equals(list.get(arg2-1).getArticle_type())) {
					Intent intent_idea = new Intent(IdeaTenderListActivity.this, IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2-1).getIs_tender());
					startActivity(intent_idea);
				}
				else if ("4".equals(list.get(arg2-1).getArticle_type())) {
					Intent intent_idea = new Intent(IdeaTenderListActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}
	
	/**
	 * 读取服务器数据
	 */
	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		// The token, a fixed article_type of 3 and the page are appended to the base URL, so page
		// 2 ends with "&article_type=3&page=2".
		HttpGet httpGet = new HttpGet(Consts.URL_GetTender + user.getAccess_token() 
				+ "&article_type=3" + "&page=" + pagenum);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					// getString throws when "result" or "message" is missing; the catch below then
					// shows a toast and no rows are added for this page.
					String recvstr = jsonObj1.getString("result");
					String message=jsonObj1.getString("message");
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							// optString yields an empty string for absent fields, so each Idea
							// gets every field even from sparse items.
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr.optString("post_title");
							String post_content = jsonObjStr.optString("post_content");
							String create_by = jsonObjStr.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String support_count = jsonObjStr.optString("support_count");
							String interest_name = jsonObjStr.optString("interest_name");
							String unsupport_count = jsonObjStr.optString("unsupport_count");
							String comment_count = jsonObjStr.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr.optString("comment_status");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
							
							// "file" is required: getJSONArray throws when it is missing, which
							// ends parsing, but items added earlier in this page stay in list_new.
							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}
							
							Idea idea = new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setInterest_name(interest_name);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setReceive_money(receive_money);
							idea.setNeed_money(need_money);
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							
							
							list_new.add(idea);
						}
					} else {
						// For any result other than "succeed", the server's message is shown and
						// list_new stays empty.
						Toast.makeText(IdeaTenderListActivity.this , message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(IdeaTenderListActivity.this , "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(IdeaTenderListActivity.this , "连接失败", 1000).show();
			}
		} catch (Exception e) {
			// Network or IO failures null list_new. item2 uses that null to roll back pagenum, and
			// both update() methods treat it as no rows.
			e.printStackTrace();
			list_new=null;
		} finally {
			// Runs on every path, so the client's connections are released and the loading dialog
			// is closed even after an error.
			httpClient.getConnectionManager().shutdown();
			if(mDialog!=null){
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * 加载圈圈
	 */
	public  void showRoundProcessDialog(Context mContext,int layout) {
		// Consumes the Home and Search keys while the dialog is up. Returning false for other
		// keys, back included, leaves them to the default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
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
		// Called after show() so the custom layout replaces the content the AlertDialog installs
		// when it is shown.
		mDialog.setContentView(layout);
	}
	
	@Override
	public void onClick(View v) {
		// Only the title bar's left icon is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}
}
