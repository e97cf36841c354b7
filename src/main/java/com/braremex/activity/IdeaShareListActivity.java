/*
 * Shows a paged, pull-to-refresh list of ideas fetched from the server with the stored user's
 * access token, and opens a detail screen chosen by each row's article type. Two task items run on
 * AbTaskQueue and share the pagenum counter and the list_new staging list. Each task's get() calls
 * getData to fill list_new from one page, and its update() moves that batch into list, which the
 * adapter displays. Refresh reloads page 1 and replaces the rows, while load-more asks for the
 * next page and appends it. initWidget must run before onStart, because the tasks use the list,
 * adapter and lv_ideas that it creates.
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

public class IdeaShareListActivity extends BaseActivity implements View.OnClickListener {

	
	private User user = null;
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;
	/**
	 * Backing list handed to the adapter in initWidget; it is only cleared and refilled, never
	 * reassigned, so notifyDataSetChanged sees every change.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Batch for one page, filled by getData; getData sets it to null when the request throws, so
	 * readers check for null first.
	 */
	private ArrayList<Idea> list_new = null;
	/**
	 * Page number of the last page requested, starting at 1; refresh resets it to 1 and load-more
	 * increments it before requesting.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;
	private Dialog mDialog;
	/**
	 * Set in onCreate and cleared in onResume, so only the onStart that follows creation starts a
	 * load; a later onStart keeps the rows already shown.
	 */
	private boolean first = true; // 控制是否第一次进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		 
		first = true;
		initWidget();
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Read again on every start, so getData builds its URL with the latest stored token.
		user = SPUtils.getuser(this);
		
		// 相关联的任务
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The list is cleared even when the batch is null or empty; e.g. with 20 rows
				// shown, a request that throws leaves list_new null and this update shows 0 rows.
				list.clear();
				if(list_new != null && list_new.size()>0){
					list.addAll(list_new);
					list_new.clear();
			
				}			
				adapter.notifyDataSetChanged();
				if(mDialog!=null){
					mDialog.dismiss();
				}
				// Ends the pull header's refreshing state once the rows are in place.
				lv_ideas.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Starting again from page 1 means the next load-more requests page 2.
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}
			}
		};
		
		// 相关联的任务
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Only a non-empty batch is appended and closes the dialog; stopLoadMore runs
				// either way so the footer leaves its loading state.
				if(list_new != null && list_new.size()>0){
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if(mDialog!=null){
						mDialog.dismiss();
					}
				}			
				lv_ideas.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					// Incremented before fetching: with 3 pages loaded, pagenum becomes 4 and
					// getData requests page=4.
					pagenum++;
					list_new = new ArrayList<Idea>();
					getData();
					// getData nulls list_new when its request failed: ask for the same page again.
					if(list_new == null){
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}
			}
		};
		
		// New task items are built and attached on every start, replacing the listener set by the
		// previous onStart.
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
		if(first){
			mAbTaskQueue.execute(item1);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchType");
		MobclickAgent.onResume(this);
		first = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchType");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		list = new ArrayList<Idea>();
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(this, list, user);
		lv_ideas.setAdapter(adapter);
		
		// The screen title comes from the "title" extra of the launching intent.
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
				// arg2 - 1 turns the list-view position, where the header takes position 0, into
				// an index of list. Types 2 and 4 open the same detail screen, only type 3 also
				// passes is_tender, and any other type does nothing.
				if("1".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaShareListActivity.this,
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("2".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaShareListActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("3".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaShareListActivity.this,
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2-1).getIs_tender());
					startActivity(intent_idea);
				}else if("4".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(IdeaShareListActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
			}

		});
		
	}

	/**
	 * 
	 * 获取数据
	 */
	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		// Example: with pagenum 2 the URL is URL_ARTICLE, then the token, then "&page=2". user
		// must be non-null here.
		HttpGet httpGet = new HttpGet(Consts.URL_ARTICLE + user.getAccess_token() 
				 + "&page=" + pagenum);
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String recvstr = "";
			String message = "";
			if (entity != null) {// 当返回结果不为空时
				String result = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj1;


					jsonObj1 = new JSONObject(result);

					// getString throws JSONException when result or message is absent; the inner
					// catch then shows a toast and leaves list_new as it was.
					recvstr = jsonObj1.getString("result");
					message = jsonObj1.getString("message");
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String interest_name = jsonObjStr.optString("interest_name");
							String create_at = jsonObjStr.optString("create_at");
							String support_count = jsonObjStr.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr
									.optString("comment_status");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money = jsonObjStr
									.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							String is_support = jsonObjStr.optString("is_support");
							// getJSONArray throws when an item has no file array; that ends the
							// loop, so ideas parsed earlier in the page stay in list_new and the
							// rest are dropped.
							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for(int j=0; j<jsonArr_file.length(); j++){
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
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setReceive_money(receive_money);
							idea.setNeed_money(need_money);
							idea.setInterest_name(interest_name);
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
						// On a non-succeed result the server's message is shown and no ideas are
						// added, so list_new stays empty but non-null.
						Toast.makeText(this, message, 1000).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions that escape the JSON handling, such as network or I/O errors, null
			// list_new; item2's get() uses this null to step pagenum back.
			list_new = null;
		}finally{
			// Runs on every path: the client is created per call, so its connections are released
			// here, and the loading dialog opened in onCreate closes after the first fetch.
			httpClient.getConnectionManager().shutdown();
			if(mDialog!=null){
				mDialog.dismiss();
			}
		} 
	}
	 
	
	
	
	public void showRoundProcessDialog(Context mContext,int layout)
	{
	  DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
	  {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    // HOME and SEARCH are consumed; every other key, back included, goes to the dialog's
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_SEARCH) {
	    return true;
	    }
	    else {
	    return false; //默认返回 false
	    }
	    }
	  };
	  mDialog= new AlertDialog.Builder(mContext).create();
	  mDialog.setOnKeyListener(keyListener);
	  mDialog.show();
	  // The layout is set after show() because AlertDialog installs its own content when first
	  // shown, which would replace a layout set earlier.
	  mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left image closes this screen.
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}

	}

}
