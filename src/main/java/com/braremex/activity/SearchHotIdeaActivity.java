/*
 * Shows a paged list of hot ideas, filtered by an optional keyword extra, and opens a detail
 * screen chosen by each idea's article type. onCreate reads the keyword, calls initWidget to build
 * the views and an adapter over list, and shows the loading dialog. onStart defines two task items
 * for the shared task queue: item1 reloads from page 1, and item2 fetches the next page. In each
 * item, get calls getData, which fills list_new from the response, and update moves list_new into
 * list, redraws it and stops the pull indicator. list, list_new and pagenum are the state shared
 * between these steps, so get must finish before its update reads list_new.
 */
package com.braremex.activity;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SearchHotIdeaActivity extends BaseActivity implements
		View.OnClickListener {

	private Dialog mDialog;
	private User user;

	/**
	 * list backs the adapter. list_new holds one fetched page until an update copies it, and
	 * getData sets it to null when the request throws.
	 */
	private ArrayList<Idea> list = null;
	private ArrayList<Idea> list_new = null;

	/**
	 * The page number sent with each request. It starts at 1, and item1 resets it to 1.
	 */
	private int pagenum = 1;

	private AbTaskQueue mAbTaskQueue = null;
	
	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	
	/**
	 * Stays "" unless the extra passes every check in onCreate. For example, the literal text
	 * "null" leaves it "". Even then it is still sent as an empty keyword parameter.
	 */
	private String keyword = "";

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				Toast.makeText(SearchHotIdeaActivity.this, msg.obj + "", 1000).show();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		if(getIntent().getStringExtra("keyword")!=null&&!"null".equals(getIntent().getStringExtra("keyword"))&&!"".equals(getIntent().getStringExtra("keyword"))){
			keyword = getIntent().getStringExtra("keyword");
		}
		initWidget();
		showRoundProcessDialog(SearchHotIdeaActivity.this,
				R.layout.loading_process_dialog_anim);

	}

	public void onStart() {
		super.onStart();

		// The user is read again on each onStart, replacing the one from initWidget, and getData
		// takes its token from this copy.
		user = SPUtils.getuser(SearchHotIdeaActivity.this);

		
		// item1 does a full refresh from page 1, on the first load and on pull-down.
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The list is cleared before the null and size check, so a refresh that returns no
				// rows, or fails with list_new null, leaves the screen empty.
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
					list_new = new ArrayList<Idea>();
					getData();

				} catch (Exception e) {
					list_new.clear();
				}
			}

		};

		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {

				// Rows are only appended here, never cleared. An empty or failed page leaves the
				// list as it was, and only the load-more indicator stops.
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
					// Waits 700 ms before the request starts.
					Thread.sleep(700);

					// The page is advanced before the request, so getData asks for the next page.
					// It is stepped back when the request failed (getData then nulls list_new).
					pagenum++;

					list_new = new ArrayList<Idea>();
					getData();
					// For example, after page 2 is shown, a failed request for page 3 brings
					// pagenum back to 2, so the next load-more asks for page 3 again. A successful
					// reply with no items keeps pagenum at 3.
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

		// Runs item1 on every onStart, so coming back to this screen reloads page 1 and replaces
		// the list.
		mAbTaskQueue.execute(item1);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchHotIdea"); // 统计页面
		MobclickAgent.onResume(SearchHotIdeaActivity.this); // 统计时长
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchHotIdea");
		MobclickAgent.onPause(SearchHotIdeaActivity.this); // 统计时长

	}

	@Override
	public void initWidget() {
		list = new ArrayList<Idea>();
		user = SPUtils.getuser(SearchHotIdeaActivity.this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView)findViewById(R.id.lv_search);
		adapter = new IdeaListAdapter2(SearchHotIdeaActivity.this, list, user);
		lv_ideas.setAdapter(adapter);
		tv_title_middle.setText("热门项目");
		iv_title_left.setOnClickListener(this);
		
		lv_ideas.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 1 maps to list[0]. Types "2" and "4" both open IdeaDetail3Activity.
				// Only type "3" also passes is_tender. Any other type does nothing. The pull header
				// and the load-more footer map to no item.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				if ("1".equals(list.get(arg2 - 1).getArticle_type())) {
					Intent intent_idea = new Intent(
							SearchHotIdeaActivity.this,
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1)
							.getId());
					startActivity(intent_idea);
				} else if ("2".equals(list.get(arg2 - 1)
						.getArticle_type())) {
					Intent intent_idea = new Intent(
							SearchHotIdeaActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1)
							.getId());
					startActivity(intent_idea);
				} else if ("3".equals(list.get(arg2 - 1)
						.getArticle_type())) {
					Intent intent_idea = new Intent(
							SearchHotIdeaActivity.this,
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1)
							.getId());
					intent_idea.putExtra("is_tender",list.get(arg2 - 1).getIs_tender());
					startActivity(intent_idea);
				} else if ("4".equals(list.get(arg2 - 1)
						.getArticle_type())) {
					Intent intent_idea = new Intent(
							SearchHotIdeaActivity.this,
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(arg2 - 1)
							.getId());
					startActivity(intent_idea);
				}
			}});
		
	}

	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		// The access token follows the constant directly. The keyword is encoded with Uri.encode,
		// and pagenum is sent as the page.
		HttpGet httpGet = new HttpGet(Consts.URL_ARTICLEHOT + user.getAccess_token() + "&keyword="+Uri.encode(keyword)+"&page=" + pagenum);
		
		try {

			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);

					String recvstr = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					// Scalar fields use optString, which gives "" for missing keys. The file
					// array, however, is read with getJSONArray, so an item without it throws
					// JSONException. That stops the loop, but the ideas already added stay in
					// list_new.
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
							String create_at = jsonObjStr
									.optString("create_at");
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
							String interest_name = jsonObjStr
									.optString("interest_name");
							String receive_money = jsonObjStr
									.optString("receive_money");
							String need_money = jsonObjStr
									.optString("need_money");
							String is_finish = jsonObjStr
									.optString("is_finish");
							String is_attention = jsonObjStr
									.optString("is_attention");
							String rate = jsonObjStr
									.optString("rate");
							String havetime = jsonObjStr
									.optString("havetime");
							String supportnum = jsonObjStr
									.optString("supportnum");
							String article_type = jsonObjStr
									.optString("article_type");
							String is_tender = jsonObjStr
									.optString("is_tender");
							String is_support = jsonObjStr
									.optString("is_support");

							JSONArray jsonArr_file = jsonObjStr
									.getJSONArray("file");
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
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setInterest_name(interest_name);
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
						Message msg = new Message();
						msg.what = 6;
						msg.obj=message;
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SearchHotIdeaActivity.this, "链接失败", 1000).show();
				}

			} else {
				Toast.makeText(SearchHotIdeaActivity.this, "连接失败", 1000).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			list_new = null;
		} finally {
			// The dialog is dismissed on every path, so the first load closes it even when no rows
			// arrive.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * Builds a dialog with a custom layout. Its key listener consumes HOME and SEARCH, and all
	 * other keys keep the dialog's default handling.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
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
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		
		}
	}

}
