/*
 * Lists the projects that a given user has joined, fetched page by page from the server and shown
 * in a pull-to-refresh list. initWidget reads the uid extra and builds the list and adapter.
 * onStart defines a refresh task that reloads page 1 and a load-more task that fetches the next
 * page, then queues the refresh at once. Both tasks run getData, which parses one page into
 * list_new, and their update steps move list_new into the adapter's list. pagenum, list_new and
 * mDialog are state shared across those steps. Tapping a row opens a detail screen chosen by the
 * item's article type.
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

public class JoinIdeaActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	
	private AbPullListView lv_ideas;
	private Dialog mDialog;
	private IdeaListAdapter2 adapter;
	/**
	 * Handed to the adapter in initWidget. After that it is only cleared or appended to, never
	 * reassigned.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Holds one page at a time: it is created fresh before each getData, filled there, and set to
	 * null when the request throws.
	 */
	private ArrayList<Idea> list_new = null;
	/**
	 * One-based page number sent to the server. Refresh resets it to 1. Load-more raises it by one
	 * and lowers it again only when getData nulled list_new or threw.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;
	private User user;
	private String uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		showRoundProcessDialog(JoinIdeaActivity.this,R.layout.loading_process_dialog_anim);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so the tasks and the listener are
		// rebuilt and page 1 is reloaded every time, for example on coming back from a detail
		// screen.
		user = SPUtils.getuser(JoinIdeaActivity.this);
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The list is cleared before the check, so a refresh that fails or returns no
				// items leaves the list empty instead of showing the old rows.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_ideas.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Resetting to 1 drops any pages loaded earlier, and update then replaces the
					// whole list.
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}
			}

		};
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// An empty or failed page leaves the list untouched. stopLoadMore still runs, so
				// the footer resets either way.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_ideas.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					Thread.sleep(700);
					// The page is advanced before the request and decremented again when the
					// request failed (getData then nulls list_new).
					pagenum++;
					list_new = new ArrayList<Idea>();
					getData();
					if (list_new == null) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}
			}

		};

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

		// The first page is requested right away instead of waiting for a pull.
		mAbTaskQueue.execute(item1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		MobclickAgent.onPageStart("JoinIdea"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JoinIdea");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void initWidget() {
		// Without a uid the screen is closed, but finish does not return, so the rest of
		// initWidget still runs and uid stays empty.
		if(!StringUtils.isEmpty(getIntent().getStringExtra("uid"))){
			uid = getIntent().getStringExtra("uid");
		}else{
			JoinIdeaActivity.this.finish();
		}
		list = new ArrayList<Idea>();
		user = SPUtils.getuser(JoinIdeaActivity.this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(JoinIdeaActivity.this, list,user);
		lv_ideas.setAdapter(adapter);
		tv_title_middle.setText("参与的项目");
		iv_title_left.setOnClickListener(this);
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are shifted by one because the pull list's header row takes position
				// 0; position 3 maps to list index 2. Type "1" opens Detail1, "2" and "4" open
				// Detail3, and "3" opens Detail2 with is_tender. Any other type does nothing. The
				// pull header and the load-more footer map to no item.
				if(arg2 < 1 || arg2 > list.size()){
					return;
				}
				if("1".equals(list.get(arg2-1).getArticle_type()))
				{
					Intent intent_idea = new Intent(JoinIdeaActivity.this,
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("2".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(JoinIdeaActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}else if("3".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(JoinIdeaActivity.this,
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2-1).getIs_tender());
					startActivity(intent_idea);
				}else if("4".equals(list.get(arg2-1).getArticle_type())){
					Intent intent_idea = new Intent(JoinIdeaActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}

	/**
	 * Requests one page of joined projects for uid at pagenum and appends one Idea per item to
	 * list_new. Missing optional fields become empty strings through optString. A missing result,
	 * message or file array throws JSONException, which shows a toast but keeps the items parsed
	 * before the failure. A result other than succeed shows the server's message and adds nothing.
	 * A network failure sets list_new to null.
	 */
	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLEJOIN
				+ user.getAccess_token() +"&user_id="+ uid + "&page=" + pagenum);
		HttpResponse response;
		try {
			response = httpClient.execute(httpGet);
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if (result.equals("succeed")) {
						// Example: with pagenum 2 and three items returned, list_new gains three
						// Idea objects in server order, and load-more then appends them after the
						// first page.
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String interest_name = jsonObjStr.optString("interest_name");
							String support_count = jsonObjStr
									.optString("support_count");
							String unsupport_count = jsonObjStr
									.optString("unsupport_count");
							String comment_count = jsonObjStr
									.optString("comment_count");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							String comment_status = jsonObjStr
									.optString("comment_status");

							String receive_money = jsonObjStr.optString("receive_money");
							String need_money = jsonObjStr.optString("need_money");
							String is_finish = jsonObjStr.optString("is_finish");
							String is_attention = jsonObjStr.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							// An empty file array gives the Idea an empty file list, not null.
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(j);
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
							list_new.add(idea);
						}
					} else {
						Toast.makeText(JoinIdeaActivity.this, message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(JoinIdeaActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(JoinIdeaActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null, rather than empty, marks a failed request. item2 uses it to undo its pagenum
			// increment, and item1's update skips the add and ends with an empty list.
			list_new = null;
		} finally {
			// Runs on every path, so the dialog is dismissed after each page request even before
			// update runs.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
	
	// 弹出加载进度框
		public void showRoundProcessDialog(Context mContext, int layout) {
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// HOME and SEARCH are consumed. Every other key, including BACK, is left to
					// the dialog's default handling.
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
			// 布局在show之后设置
			mDialog.setContentView(layout);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			JoinIdeaActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
