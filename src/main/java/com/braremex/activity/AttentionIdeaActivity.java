/*
 * Shows a pull-to-refresh, paged list of items for the uid passed in the starting intent, and
 * opens a detail screen chosen by each item's article_type. initWidget reads uid, builds list and
 * its adapter, and onCreate then shows a loading dialog. onStart defines two AbTaskItems: item1
 * reloads page 1 and replaces the list, and item2 fetches the next page and appends it. Each
 * item's get calls getData, which fills list_new from the JSON reply, and its update moves
 * list_new into list and stops the matching pull indicator. pagenum and list_new are shared by
 * both items; getData sets list_new to null to signal a failed request.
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

public class AttentionIdeaActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;
	/**
	 * Backing list of the adapter; only the update callbacks change it.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Rows from the latest request. get assigns a fresh list before each call to getData, and
	 * getData sets it to null when the request itself fails.
	 */
	private ArrayList<Idea> list_new = null;
	private User user;
	/**
	 * Page number sent to the server. item1 resets it to 1 and item2 advances it by one per
	 * load-more.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;
	private Dialog mDialog; // 等待对话框
	/**
	 * Owner of the listed items, sent as user_id; the access token comes from the stored user
	 * instead.
	 */
	private String uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		// The dialog is up before onStart queues the first load, and getData's finally or an
		// update callback dismisses it.
		showRoundProcessDialog(AttentionIdeaActivity.this,
				R.layout.loading_process_dialog_anim);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The user is re-read on every start, so requests use the latest stored token.
		user = SPUtils.getuser(AttentionIdeaActivity.this);
		AbTaskItem item1 = new AbTaskItem();

		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The list is cleared even when list_new is empty or null, so a refresh that gets
				// no rows leaves the list empty.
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
					pagenum = 1;
					// Starting from a new list keeps a null left by an earlier failed request from
					// reaching getData.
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
				// Nothing is appended for an empty or failed page, but stopLoadMore still runs so
				// the footer resets.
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
					// Each load-more waits 700 ms before its request.
					Thread.sleep(700);
					// The page advances before the request. getData catches its own exceptions and
					// nulls list_new, so a failed request steps the page back here, and this catch
					// only sees exceptions thrown outside getData.
					pagenum++;
					list_new = new ArrayList<Idea>();
					getData();
					// Example: at page 2 a load-more makes pagenum 3. If the request fails,
					// list_new is null and pagenum returns to 2, so the next load-more asks for
					// page 3 again. An empty successful page leaves list_new empty rather than
					// null, so pagenum stays 3.
					if (list_new == null) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}
			}
		};

		// Pulling down queues item1 and reaching the end queues item2.
		lv_ideas.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// 刷新
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				mAbTaskQueue.execute(item2);
			}
		});

		// Runs on every start, so returning to this screen reloads page 1.
		mAbTaskQueue.execute(item1);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AttentionIdea"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AttentionIdea");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {

		// finish() does not return from this method; the widgets below are still set up before the
		// activity closes.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("uid"))) {
			uid = getIntent().getStringExtra("uid");
		} else {
			finish();
		}

		list = new ArrayList<Idea>();
		user = SPUtils.getuser(AttentionIdeaActivity.this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(AttentionIdeaActivity.this, list, user);
		lv_ideas.setAdapter(adapter);
		tv_title_middle.setText("关注的项目");

		iv_title_left.setOnClickListener(this);

		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull header and the load-more footer map to no row.
				if (position < 1 || position > list.size()) {
					return;
				}
				// position - 1 skips the pull header row. Types "2" and "4" both open
				// IdeaDetail3Activity, only type "3" also passes is_tender, and any other type
				// opens nothing.
				if ("1".equals(list.get(position - 1).getArticle_type())) {
					Intent intent_idea = new Intent(
							AttentionIdeaActivity.this,
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(position - 1)
							.getId());
					startActivity(intent_idea);
				} else if ("2".equals(list.get(position - 1).getArticle_type())) {
					Intent intent_idea = new Intent(
							AttentionIdeaActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(position - 1)
							.getId());
					startActivity(intent_idea);
				} else if ("3".equals(list.get(position - 1).getArticle_type())) {
					Intent intent_idea = new Intent(
							AttentionIdeaActivity.this,
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(position - 1)
							.getId());
					intent_idea.putExtra("is_tender", list.get(position - 1)
							.getIs_tender());
					startActivity(intent_idea);
				} else if ("4".equals(list.get(position - 1).getArticle_type())) {
					Intent intent_idea = new Intent(
							AttentionIdeaActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(position - 1)
							.getId());
					startActivity(intent_idea);
				}
			}
		});
	}

	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		// The request carries the token, uid as user_id, and the current pagenum.
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLECOLLECT
				+ user.getAccess_token() + "&user_id=" + uid + "&page="
				+ pagenum);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					// getString throws JSONException when result or message is absent, which ends
					// in the toast below with no rows added.
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if (result.equals("succeed")) {
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(j);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr
									.optString("post_title");
							String post_content = jsonObjStr
									.optString("post_content");
							String create_by = jsonObjStr
									.optString("create_by");
							String create_at = jsonObjStr
									.optString("create_at");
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
							String supportnum = jsonObjStr
									.optString("supportnum");
							String article_type = jsonObjStr
									.optString("article_type");
							String is_tender = jsonObjStr
									.optString("is_tender");
							// Each item must carry a "file" array; getJSONArray throws otherwise,
							// and the rows already added for this page stay in list_new.
							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int k = 0; k < jsonArr_file.length(); k++) {
								JSONObject jsonObjStrp = jsonArr_file
										.optJSONObject(k);
								String pic_id = jsonObjStrp.optString("pic_id");
								String url = jsonObjStrp.optString("url");
								File f = new File();
								f.setPic_id(pic_id);
								f.setUrl(url);
								list_file.add(f);
							}
							Idea idea = new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setInterest_name(interest_name);
							idea.setSupport_count(support_count);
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
							// Adds to the list that get assigned just before calling; a null
							// list_new here would throw.
							list_new.add(idea);
						}
					} else {
						// The server's own message is shown. list_new stays empty rather than
						// null, so a load-more keeps its advanced page number.
						Toast.makeText(AttentionIdeaActivity.this, message,
								1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AttentionIdeaActivity.this, "链接失败", 1000)
							.show();
				}
			} else {
				// With no body, list_new stays empty, not null.
				Toast.makeText(AttentionIdeaActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached by exceptions the JSONException catch does not handle, such as a failed
			// request. The null is what tells item2 to step pagenum back.
			list_new = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			// Closing the dialog here covers the load-more case where update skips dismissing
			// because the page was empty.
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true swallows the Home and Search keys; every other key, Back
				// included, gets the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		// Kept in mDialog so that getData and the update callbacks can dismiss it.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
