/*
 * Shows a paged, pull-to-refresh list of the signed-in user's articles, filtered by an
 * article_type passed in the starting intent, and opens a detail screen when a row is tapped.
 * onCreate reads the type and closes the screen if it is empty, then initWidget builds the list,
 * the adapter and the title. onStart registers a refresh task and a load-more task on the shared
 * AbTaskQueue and runs the refresh once. Each task's get() sets pagenum and calls getData(), which
 * requests that page and parses it into list_new. The task's update() then moves list_new into
 * list and tells the adapter, so list, list_new and pagenum are state shared by both tasks and
 * getData().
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

public class MyJoinTypeIdeaListActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;
	/**
	 * The instance handed to the adapter in initWidget; the update steps change it with clear and
	 * addAll rather than assigning a new list.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Holds one fetched page between a task's get() and its update(); getData() sets it to null
	 * when the request throws, which the load-more task reads as a failed fetch.
	 */
	private ArrayList<Idea> list_new = null;
	private User user;
	private Dialog mDialog;
	/**
	 * Sent as the page query parameter: refresh resets it to 1 and load-more raises it by one per
	 * successful page.
	 */
	private int pagenum = 1;// 当前页
	
	private AbTaskQueue mAbTaskQueue = null;// 下拉刷新上拉分页事务队列
	/**
	 * Also sent unchanged as the article_type query parameter in getData().
	 */
	private String article_type = "";//2表示我的众筹，3表示我的找人，4表示我的申请，其它我的项目

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, and a missing user or an empty access token closes the screen.
		user = SPUtils.getuser(this);
		if (user == null || "".equals(user.getAccess_token()))
			finish();

		// Refresh task: get() restarts at page 1 with a fresh list_new, and update() swaps the
		// whole visible list for that page.
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			
			@Override
			public void update() {
				// Clearing before the empty check means a refresh that returns no items, or whose
				// list_new was nulled, leaves the list empty rather than showing the old rows.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if (mDialog != null)
					mDialog.dismiss();
				// Ends the pull header's refreshing state whether or not any items arrived.
				lv_ideas.stopRefresh();// 刷新完成
			}

			@Override
			public void get() {
				try {
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}

			}
		};
		// Load-more task: get() fetches the next page, and update() appends it to the rows already
		// shown.
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Only a non-empty page is appended and only then is the loading dialog dismissed;
				// the footer's loading state is ended in every case.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null)
						mDialog.dismiss();
				}
				lv_ideas.stopLoadMore();// 刷新完成
			}

			@Override
			public void get() {
				try {
					Thread.sleep(700);
					// Incremented before the request so getData() puts the new page in the URL;
					// rolled back if the fetch failed (getData() then nulls list_new).
					pagenum++;
					list_new = new ArrayList<Idea>();
					getData();
					if (list_new == null) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					// Rolls the page back after an exception, e.g. showing pages 1 to 3, the
					// attempt sets 4, fails, returns to 3, and the next pull asks for page 4
					// again.
					pagenum--;
				}
			}
		};
		// 2.设置刷新和加载更多的监听
		lv_ideas.setAbOnListViewListener(new AbOnListViewListener() {
			// 刷新监听
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			// 加载更多的监听
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		// Every start runs the refresh task, so returning to this screen reloads from page 1.
		mAbTaskQueue.execute(item1);
	}

	public void onResume() {
		super.onResume();
		// Page tracking pairs this start with the onPageEnd call under the same name in onPause.
		MobclickAgent.onPageStart("MyJoinType");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyJoinType");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		article_type=getIntent().getStringExtra("article_type");//2表示我的众筹，3表示我的找人，4表示我的申请，其它我的项目
		// A missing or empty type closes the screen before any widget is set up.
		if(StringUtils.isEmpty(article_type))
			finish();
		initWidget();
		// The dialog stays up until the first fetch ends; getData()'s finally block and the update
		// steps dismiss it.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}

	@Override
	public void initWidget() {
		// list and adapter are created here in onCreate, before onStart's tasks use them.
		list = new ArrayList<Idea>();
		user = SPUtils.getuser(this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);

		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(MyJoinTypeIdeaListActivity.this, list,
				user);
		lv_ideas.setAdapter(adapter);

		// Any type other than 2, 3 or 4, including an unexpected value, gets the project title.
		if("2".equals(article_type))
		tv_title_middle.setText("我的众筹");
		else if("3".equals(article_type))
			tv_title_middle.setText("我的找人");
		else if("4".equals(article_type))
			tv_title_middle.setText("我的申请");
		else
			tv_title_middle.setText("我的项目");
		
		iv_title_left.setOnClickListener(this);
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置listview每一项的单击事件
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 - 1 maps the clicked row to a list index, so data rows start one
						// past position 0. The item's own article_type picks the detail screen:
						// types 2 and 4 share IdeaDetail3Activity, only type 3 passes is_tender,
						// and any other type does nothing. The pull header and the load-more footer
						// map to no item.
						if(arg2 < 1 || arg2 > list.size())
							return;
						// Type 1 opens IdeaDetail1Activity with only the item id.
						if("1".equals(list.get(arg2 - 1).getArticle_type())){
							Intent intent_idea = new Intent(
									MyJoinTypeIdeaListActivity.this,
									IdeaDetail1Activity.class);
							intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
							startActivity(intent_idea);
						}else if("2".equals(list.get(arg2 - 1).getArticle_type())){
							Intent intent_idea = new Intent(
									MyJoinTypeIdeaListActivity.this,
									IdeaDetail3Activity.class);
							intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
							startActivity(intent_idea);
						}else if("3".equals(list.get(arg2 - 1).getArticle_type())){
							Intent intent_idea = new Intent(
									MyJoinTypeIdeaListActivity.this,
									IdeaDetail2Activity.class);
							intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
							intent_idea.putExtra("is_tender",
									list.get(arg2 - 1).getIs_tender());
							startActivity(intent_idea);
						}else if("4".equals(list.get(arg2 - 1).getArticle_type())){
							Intent intent_idea = new Intent(
									MyJoinTypeIdeaListActivity.this,
									IdeaDetail3Activity.class);
							intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
							startActivity(intent_idea);
						}
					}
				});
	}

	// 得到网络数据
	private void getData() {
		// Builds the request from a base URL in Consts plus the token, the type and pagenum, so
		// callers must set pagenum before calling; a new client is made for each call.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GetUserArticle
				+ user.getAccess_token()+"&article_type="+article_type+"&page="
				+ pagenum);

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				// The response body is decoded as UTF-8 before JSON parsing.
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					// getString throws JSONException when "result" or "message" is absent, which
					// lands in the toast branch below and leaves list_new as it was.
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					// Only a result of "succeed" reads items; any other result shows the server's
					// message and adds nothing to list_new.
					if (result.equals("succeed")) {
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int index = 0; index < jsonArr.length(); index++) {
							JSONObject jsonObjStr = jsonArr
									.optJSONObject(index);
							// optString yields an empty string for an absent field, so missing
							// scalar fields do not stop parsing.
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
							String interest_name = jsonObjStr
									.optString("interest_name");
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
							String receive_money = jsonObjStr
									.optString("receive_money");
							String need_money = jsonObjStr
									.optString("need_money");
							String is_finish = jsonObjStr
									.optString("is_finish");
							String is_attention = jsonObjStr
									.optString("is_attention");
							String rate = jsonObjStr.optString("rate");
							String havetime = jsonObjStr.optString("havetime");
							String supportnum = jsonObjStr.optString("supportnum");
							// This local shadows the field: it holds the item's own type, which
							// onItemClick uses to pick the detail screen.
							String article_type = jsonObjStr.optString("article_type");
							String is_tender = jsonObjStr.optString("is_tender");
							
							// The "file" array is required: an item without it throws
							// JSONException, ending the page early while items already added stay
							// in list_new.
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int index2 = 0; index2 < jsonArr_file.length(); index2++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(index2);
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
							// Items are appended in the order the server returns them.
							list_new.add(idea);
						}
					} else {
						Toast.makeText(MyJoinTypeIdeaListActivity.this,
								message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyJoinTypeIdeaListActivity.this, "链接失败",
							1000).show();
				}
			} else {
				Toast.makeText(MyJoinTypeIdeaListActivity.this, "连接失败", 1000)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network and other non-JSON failures null list_new, the signal that the load-more
			// task uses to roll back pagenum.
			list_new = null;
		} finally {
			// Runs on success and on failure, releasing the client's connections and dismissing
			// the loading dialog after every fetch.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null)
				mDialog.dismiss();
		}
	}

	// 显示进度条
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Consumes the home and search keys so they do not reach the dialog; any other key, back
		// included, gets the dialog's default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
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
		// The layout is set after show(), since an AlertDialog installs its own content when first
		// shown and would replace a layout set before.
		mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes the list.
		case R.id.iv_title_left:// 返回
			finish();
			break;
		}
	}

}
