/*
 * Shows a pull-to-refresh list of ideas that match the keyword passed in the intent, fetched page
 * by page from the article endpoint. onCreate builds the views and shows a loading dialog. onStart
 * defines two queued tasks, one reloading page 1 and one appending the next page, and runs the
 * first. Each task's get calls getData, which parses the JSON reply into list_new; its update then
 * copies list_new into list, which the adapter shares, and notifies the adapter. pagenum and
 * list_new are shared by both tasks and getData, so list_new must be assigned before getData runs.
 */
package com.braremex.activity;

import android.net.Uri;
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

public class AllIdeaActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	/**
	 * Backing list handed to the adapter in initWidget; it is filled and cleared in place and
	 * never reassigned, so the adapter keeps seeing the same object.
	 */
	private ArrayList<Idea> list = null;
	private User user;

	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;
	/**
	 * Buffer for one fetched page: recreated before each getData call, filled by it, set to null
	 * when the request throws, and emptied once an update has copied it.
	 */
	private ArrayList<Idea> list_new = null;
	/**
	 * 1-based page sent as the page parameter; refresh resets it to 1 and load-more advances it.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * Loading dialog created in onCreate; getData and the task updates each dismiss it, whichever
	 * runs first.
	 */
	private Dialog mDialog;

	/**
	 * Search term from the intent extra; it keeps its default when the extra is missing or empty,
	 * and getData URL-encodes it.
	 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);

		if (!StringUtils.isEmpty(getIntent().getStringExtra("keyword"))) {
			keyword = getIntent().getStringExtra("keyword");
		}

		initWidget();

		// Only onCreate shows this dialog, so it covers the first load that onStart queues and no
		// later refresh.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloaded on every start so that getData builds its URL from the stored user's current
		// access token.
		user = SPUtils.getuser(this);

		// Refresh task: replaces the whole list with page 1.
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Cleared before the copy, so a failed or empty refresh leaves the list empty
				// rather than showing old rows; when getData nulled list_new, the null check skips
				// the copy.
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
				// 刷新：重新加载第一页
				try {
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}
			}
		};

		// Load-more task: appends the next page after the rows already shown.
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// When the page failed (null) or came back empty, nothing is appended and the
				// adapter is not notified; the footer is stopped in both cases.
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
				// 加载更多：请求下一页，失败时退回页码
				try {
					// Every load-more waits 700 ms before its request.
					Thread.sleep(700);
					// Advanced before getData reads it; stepped back when the request failed (getData
					// then nulls list_new), so a failed attempt asks for the same page again.
					pagenum++;
					list_new = new ArrayList<Idea>();
					getData();
					// A successful but empty page keeps the advanced number. Example: pagenum 3
					// becomes 4; if that request throws, it drops back to 3, but if it returns no
					// items it stays at 4.
					if (list_new == null) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}

			}
		};

		// Pull-down runs the refresh task and the footer runs load-more; the same two task items
		// are reused for every gesture.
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

		// Runs on each onStart, so returning to this screen reloads page 1 and resets paging.
		mAbTaskQueue.execute(item1);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AllIdea"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AllIdea");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		list = new ArrayList<Idea>();
		user = SPUtils.getuser(this);
		mAbTaskQueue = AbTaskQueue.getInstance();

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		// The adapter receives list itself, so the updates only mutate it and call
		// notifyDataSetChanged.
		adapter = new IdeaListAdapter2(this, list, user);
		lv_ideas.setAdapter(adapter);

		tv_title_middle.setText("搜索妙想");
		iv_title_left.setOnClickListener(this);
		// Types map 1 to IdeaDetail1, 2 and 4 to IdeaDetail3 and 3 to IdeaDetail2; only type 3 passes
		// is_tender, and any other type does nothing.
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				// 位置减1：列表首项是下拉刷新的头部
				if ("1".equals(list.get(arg2 - 1).getArticle_type())) {
					Intent intent_idea = new Intent(AllIdeaActivity.this, IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
					startActivity(intent_idea);
				} else if ("2".equals(list.get(arg2 - 1).getArticle_type()) || "4".equals(list.get(arg2 - 1).getArticle_type())) {
					Intent intent_idea = new Intent(AllIdeaActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
					startActivity(intent_idea);
				} else if ("3".equals(list.get(arg2 - 1).getArticle_type())) {
					Intent intent_idea = new Intent(AllIdeaActivity.this, IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1).getId());
					intent_idea.putExtra("is_tender", list.get(arg2 - 1).getIs_tender());
					startActivity(intent_idea);
				}

			}

		});
	}

	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		// Token, encoded keyword and page are appended to the constant prefix; for example,
		// keyword "a b" on page 2 ends the URL with &keyword=a%20b&page=2.
		HttpGet httpGet = new HttpGet(Consts.URL_ALLARTICLE + user.getAccess_token() + "&keyword=" + Uri.encode(keyword) + "&page=" + pagenum);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);

			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String json = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					// getString throws JSONException when result or message is absent; the catch
					// below then adds no items.
					String recvstr = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");

					// Only a result of succeed yields rows; any other value shows the server
					// message and leaves list_new empty.
					if (recvstr.equals("succeed")) {

						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						// Each item becomes one Idea, appended in response order; optString reads
						// fields without throwing when they are absent.
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id");
							String post_title = jsonObjStr.optString("post_title");
							String post_content = jsonObjStr.optString("post_content");
							String create_by = jsonObjStr.optString("create_by");
							String create_at = jsonObjStr.optString("create_at");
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

							// Unlike the other fields, file is read with getJSONArray, so an item
							// without a file array throws and ends parsing of the page; items
							// added before it stay in list_new.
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
			// Request or read failures null list_new; load-more treats null as the cue to step the
			// page back, and both updates treat it as no data.
			list_new = null;
		} finally {
			// Runs on every path, so the client is shut down and the loading dialog closed even
			// when the request failed.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * 显示带圆形进度的进度框
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 屏蔽Home键和搜索键
				return keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		};
		// The key listener returns true for Home and Search, consuming those keys while the dialog
		// is up; other keys, including Back, pass through.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// The back icon in the title bar closes the screen.
			this.finish();
			break;

		default:
			break;
		}
	}
}
