/*
 * Shows a paged list of ideas posted by the user whose uid arrives in the launching intent, titled
 * by whether that uid matches the stored user. initWidget builds the views and binds an adapter to
 * the shared list, and onStart builds a refresh task (page 1, replace the list) and a load-more
 * task (next page, append). It also queues the refresh once, on first start. Both tasks call
 * getData, which fetches one page with the stored access token and parses it into list_new. Each
 * update() then moves list_new into list, notifies the adapter and stops the pull or load
 * animation.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.braremex.utils.StringUtils;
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

public class MyIdeaActivity extends BaseActivity implements OnClickListener{
	private ImageView iv_title_left;//标题左侧按钮
	private TextView tv_title_middle;//标题
	private AbPullListView lv_ideas;//项目列表
	private IdeaListAdapter2 adapter;//项目列表适配器
	private ArrayList<Idea> list = null;//项目列表数据
	private ArrayList<Idea> list_new = null;//项目列表新数据
	/**
	 * Shared by both tasks and read by getData when it builds the URL; a refresh sets it back to
	 * 1.
	 */
	private int pagenum = 1;//刷新页数
	private AbTaskQueue mAbTaskQueue = null;
	
	private User user;
	private Dialog mDialog;
	private String uid = "";
	/**
	 * onStart runs every time the screen returns to the foreground, so this flag limits the
	 * automatic first fetch to one per instance; the list listeners are still rebuilt on each
	 * start.
	 */
	private boolean first = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		first = true;
		// Shown before onStart queues the first fetch; it is dismissed both in getData's finally
		// block and in the refresh update.
		showRoundProcessDialog(MyIdeaActivity.this, R.layout.loading_process_dialog_anim);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reloaded on every start, so the token getData sends comes from what SPUtils has stored
		// at that moment.
		user = SPUtils.getuser(this);
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// The list is cleared even when the fetch returned nothing or failed, so a failed
				// refresh leaves an empty list rather than the old rows.
				list.clear();
				if(list_new!=null&&list_new.size()>0){
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				// 隐藏对话框
				if (null != mDialog) {
					mDialog.dismiss();
				}										
				lv_ideas.stopRefresh();				
			}

			@Override
			public void get() {
				//在这里执行具体的下载任务
				try {
					// Resetting to page 1 means a later load-more continues from page 2.
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();															 
				} catch (Exception e) {
					// If getData threw, this clears whatever it had parsed so far.
					list_new.clear();
				}
			}
		};
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The adapter is only notified when new rows arrived, but stopLoadMore always runs
				// so the footer never stays in its loading state.
				if(list_new!=null&&list_new.size()>0){
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					// 隐藏对话框
					if (null != mDialog) {
						mDialog.dismiss();
					}
				}
				lv_ideas.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					// Each load-more waits 700 ms before the request is sent.
					Thread.sleep(700);
					// The page number is bumped before the fetch and stepped back if the fetch
					// failed (getData then nulls list_new) or get() throws, so the next load-more
					// asks for the same page again.
					++pagenum;
					list_new = new ArrayList<Idea>();
					getData();
					if(list_new==null){
						--pagenum;
					}
				} catch (Exception e) {
					list_new.clear();
					--pagenum;
				}
			}
		};
		// 设置监听器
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
		//第一次载入
		if (first) {
			first = false;
			mAbTaskQueue.execute(item1);
		}
	}

	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("MyIdea");
	    MobclickAgent.onResume(this);          //统计时长
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MyIdea"); 
	    MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		// A uid is required. Without one, finish() is called, but the rest of this method still
		// runs with uid left as "".
		if(!StringUtils.isEmpty(this.getIntent().getStringExtra("uid"))){
			uid = this.getIntent().getStringExtra("uid");
		}else{
			MyIdeaActivity.this.finish();
		}
		list = new ArrayList<Idea>();
		user = SPUtils.getuser(MyIdeaActivity.this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(this,list,user);	
		lv_ideas.setAdapter(adapter);

		// Comparing the stored user's uid with the requested uid picks the title; for example,
		// viewing your own uid gives "我的项目".
		if(user.getUid().equals(uid)){
			tv_title_middle.setText("我的项目");
		}else{
			tv_title_middle.setText("Ta的项目");
		}
		iv_title_left.setOnClickListener(this);
		lv_ideas.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions run one ahead of list indexes, so position 1 opens list.get(0).
				// Types 2 and 4 share a detail screen; any other type does nothing. The pull
				// header and the load-more footer map to no item.
				if(arg2<1||arg2>list.size()){
					return;
				}
				// Type 1 opens its own detail screen. Type 3 also passes is_tender.
				if("1".equals(list.get(arg2-1).getArticle_type())){
				Intent intent_idea = new Intent(MyIdeaActivity.this,IdeaDetail1Activity.class);
				intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
				startActivity(intent_idea);
				}else if("2".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(MyIdeaActivity.this,IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("3".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(MyIdeaActivity.this,IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2-1).getIs_tender());
					startActivity(intent_idea);
				}else if("4".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(MyIdeaActivity.this,IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}
	
	private void getData() {
		// 创建HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		// The query is plain concatenation of the base constant, the token, user_id and page, so
		// pagenum 2 ends the URL with "&page=2"; none of the values are encoded.
		HttpGet httpGet = new HttpGet(Consts.URL_GETUSERARTICLE + user.getAccess_token() + "&user_id=" + uid + "&page="
				+ pagenum);
		try {
			// 调用HttpClient的execute(),发送请求
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			
			// A response with no body only shows a toast; list_new stays an empty list, so no page
			// rollback happens.
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");

				try {
					JSONObject jsonObj1 = new JSONObject(json);

					String recvstr = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					// Only a result of "succeed" fills list_new; any other result shows the
					// server's message and leaves the list empty.
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						// Missing string fields come back as "" from optString. "file" is read
						// with getJSONArray instead, so an item without it throws and stops
						// parsing, and items already added before it remain in list_new.
						for (int i = 0; i < jsonArr.length(); i++) {
						  JSONObject jsonObjStr = jsonArr.optJSONObject(i);

						  String id = jsonObjStr.optString("id");
						  String post_title = jsonObjStr.optString("post_title");
						  String post_content = jsonObjStr.optString("post_content");
						  String create_by = jsonObjStr.optString("create_by");
						  String create_at = jsonObjStr.optString("create_at");
						  String interest_name = jsonObjStr.optString("interest_name");
						  String support_count = jsonObjStr.optString("support_count");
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
						  JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
						 // Each file entry becomes a File holding its pic_id and url, and is
						 // attached to the Idea.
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
						  idea.setInterest_name(interest_name);
						  idea.setUnsupport_count(unsupport_count);
						  idea.setComment_count(comment_count);
						  idea.setNickname(nickname);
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
						  list_new.add(idea);
						}
					} else {
						Toast.makeText(MyIdeaActivity.this, message, 1000)
								.show();
					}
				} catch (JSONException e) {
					// A parse failure keeps any items already added and leaves list_new non-null,
					// so load-more does not step the page back.
					e.printStackTrace();
					Toast.makeText(MyIdeaActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(MyIdeaActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure, such as a network error, nulls list_new. The load-more task uses
			// that to restore pagenum, and the refresh update skips the merge.
			list_new = null;
		} finally {			
			// 关闭ConnectionManager，httpGet会自动释放
			httpClient.getConnectionManager().shutdown();
			// The loading dialog is dismissed after every fetch, whether it succeeded or failed.
			if (null != mDialog) {
				mDialog.dismiss();
			}									
		}
	}
	
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and Search are consumed while the loading dialog shows; every other key,
				// Back included, falls through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		// The layout is set after show(), so the custom loading layout replaces the AlertDialog's
		// own content.
		mDialog = new AlertDialog.Builder(mContext).create();

		mDialog.setOnKeyListener(keyListener);
		mDialog.show();

		mDialog.setContentView(layout);
	}
	
	@Override
	public void onClick(View v) {
		// Only the title's left button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
