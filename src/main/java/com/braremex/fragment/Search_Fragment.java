/*
 * Shows a pull-to-refresh list of ideas fetched page by page from the server, with header entries
 * that open hot ideas, active authors, category browsing and keyword search. Refresh and the first
 * start run item1, which resets to page 1, fills list_search_idea_new through getData and then
 * swaps it into list_search_idea. Load-more runs item2, which fetches the next page and appends
 * it. The buffer list_search_idea_new is the only hand-off between the fetch step and the update
 * step, and a null buffer marks a failed network call.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.activity.ActiveUserActivity;
import com.braremex.activity.IdeaDetail1Activity;
import com.braremex.activity.IdeaDetail2Activity;
import com.braremex.activity.IdeaDetail3Activity;
import com.braremex.activity.InterestOneActivity;
import com.braremex.activity.R;
import com.braremex.activity.SearchHotIdeaActivity;
import com.braremex.activity.SearchResultActivity;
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

public class Search_Fragment extends BaseFragment implements
		View.OnClickListener {
	// 搜索栏
	private EditText et_search;
	private LinearLayout ll_search;
	// 列表头部入口
	private LinearLayout ll_hot, ll_active, ll_type;
	// 数据展示
	private AbPullListView lv_search;
	private IdeaListAdapter2 adapter;
	/**
	 * Backing list shared with the adapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Idea> list_search_idea;
	/**
	 * Buffer that getData appends parsed ideas to; set to null by getData when the request itself
	 * throws.
	 */
	private ArrayList<Idea> list_search_idea_new;
	private Dialog mDialog;
	private User user;
	/**
	 * Page requested by getData; 1 after a refresh, then raised by one for each successful
	 * load-more.
	 */
	private int pagenum = 1;// 分页页码
	// 异步线程
	private AbTaskQueue mAbTaskQueue = null;

	/**
	 * Kept across view recreation so the list, its contents and its header are built only once per
	 * fragment instance.
	 */
	private View root;
	private View header;
	private boolean ispop = false;
	/**
	 * Set only when the view is first inflated, so onStart triggers the automatic first load once
	 * and later starts rely on manual refresh.
	 */
	private boolean first = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.activity_tab_search, null);
			showRoundProcessDialog(getActivity(),
					R.layout.loading_process_dialog_anim);
			initWidget();
			first = true;
		}
		// A View can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		ViewGroup parent = (ViewGroup) root.getParent();
		if (parent != null) {
			parent.removeView(root);
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on each start because getData takes the access token from this field when it
		// builds the request.
		user = SPUtils.getuser(getActivity());
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {// 更新页面
				// Refresh replaces the list: it is cleared even when the fetch brought nothing, so
				// a failed or empty refresh leaves the list empty.
				list_search_idea.clear();
				if (list_search_idea_new != null
						&& list_search_idea_new.size() > 0) {
					list_search_idea.addAll(list_search_idea_new);

					list_search_idea_new.clear();
				}
				adapter.notifyDataSetChanged();
				// 关闭进度条
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_search.stopRefresh();// 停止刷新
			}

			@Override
			public void get() {// 获取数据
				try {
					pagenum = 1;
					list_search_idea_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_search_idea_new.clear();
				}
			}
		};

		// Load-more task: appends the next page instead of replacing the list.
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {// 刷新页面
				// The adapter is notified and the dialog dismissed only when rows arrived;
				// stopLoadMore below runs in every case so the footer resets.
				if (list_search_idea_new != null
						&& list_search_idea_new.size() > 0) {
					list_search_idea.addAll(list_search_idea_new);

					adapter.notifyDataSetChanged();

					list_search_idea_new.clear();
					// 关闭进度条
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_search.stopLoadMore();// 停止加载更多
			}

			@Override
			public void get() {//获取数据
				try {
					// Moves to the next page before the fetch; it is stepped back when the fetch
					// failed (getData then nulls the buffer), so a failed load retries the same page.
					pagenum = pagenum + 1;
					list_search_idea_new = new ArrayList<Idea>();
					getData();
					if (list_search_idea_new == null) {
						pagenum = pagenum - 1;
					}
				} catch (Exception e) {
					list_search_idea_new.clear();
					pagenum = pagenum - 1;
				}
			}
		};
		// Set again on every start, pointing at this start's item1 and item2.
		lv_search.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// 添加任务
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		if (first) {
			first = false;
			mAbTaskQueue.execute(item1);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Search");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Search");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_type:// 分类浏览
			Intent intent_type = new Intent(getActivity(),
					InterestOneActivity.class);
			intent_type.putExtra("from", "分类浏览");
			startActivity(intent_type);
			break;
		case R.id.ll_search:// 搜索
			// The keyword is trimmed before both the empty check and the extra, so input of only
			// spaces counts as empty.
			if (!StringUtils.isEmpty(et_search.getText().toString().trim())) {
				Intent intent_search = new Intent(getActivity(),
						SearchResultActivity.class);
				intent_search.putExtra("keyword", et_search.getText()
						.toString().trim());
				startActivity(intent_search);
			} else {
				Toast.makeText(getActivity(), "请输入搜索内容", 1000).show();
			}
			break;
		case R.id.ll_hot:// 热门想法
			Intent intent_hot = new Intent(getActivity(),
					SearchHotIdeaActivity.class);

			startActivity(intent_hot);

			break;
		case R.id.ll_active:// 活跃作者
			Intent intent_active = new Intent(getActivity(),
					ActiveUserActivity.class);
			startActivity(intent_active);


			break;
		}

	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(getActivity());
		list_search_idea_new = new ArrayList<Idea>();
		list_search_idea = new ArrayList<Idea>();
		mAbTaskQueue = AbTaskQueue.getInstance();

		header = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_tab_search_header, null);
		ll_hot = (LinearLayout) header.findViewById(R.id.ll_hot);
		ll_active = (LinearLayout) header.findViewById(R.id.ll_active);
		ll_type = (LinearLayout) header.findViewById(R.id.ll_type);
		et_search = (EditText) root.findViewById(R.id.et_search);
		ll_search = (LinearLayout) root.findViewById(R.id.ll_search);
		lv_search = (AbPullListView) root.findViewById(R.id.lv_search);
		// The adapter holds list_search_idea itself, which is why the update steps mutate that
		// list in place rather than assigning a new one.
		adapter = new IdeaListAdapter2(getActivity(), list_search_idea, user);
		// Added before setAdapter; with the pull header this puts the first idea at position 2.
		lv_search.addHeaderView(header);
		lv_search.setAdapter(adapter);
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0 and 1 are the pull and entry headers and the last is the load-more
				// footer: none of them has an idea to open.
				if (arg2 < 2 || arg2 - 2 >= list_search_idea.size()) {
					return;
				}
				// 按文章类型打开不同的详情页
				if ("1".equals(list_search_idea.get(arg2 - 2).getArticle_type())) {
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea
							.get(arg2 - 2).getId());

					startActivity(intent_idea);
				} else if ("2".equals(list_search_idea.get(arg2 - 2)
						.getArticle_type())) {
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea
							.get(arg2 - 2).getId());

					startActivity(intent_idea);
				} else if ("3".equals(list_search_idea.get(arg2 - 2)
						.getArticle_type())) {
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea
							.get(arg2 - 2).getId());
					intent_idea.putExtra("is_tender", list_search_idea
							.get(arg2 - 2).getIs_tender());
					startActivity(intent_idea);
				} else if ("4".equals(list_search_idea.get(arg2 - 2)
						.getArticle_type())) {
					Intent intent_idea = new Intent(getActivity(),
							IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list_search_idea
							.get(arg2 - 2).getId());

					startActivity(intent_idea);
				}

			}
		});
		ll_hot.setOnClickListener(this);
		ll_active.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_search.setOnClickListener(this);
	}

	/**
	 * Fetches page pagenum and appends each parsed idea to list_search_idea_new, so the caller
	 * must have set that buffer to a new list first. For page 3 the URL is Consts.URL_ALLARTICLE,
	 * then the user's token, then "&page=3".
	 */
	private void getData() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_ALLARTICLE
				+ user.getAccess_token() + "&page=" + pagenum);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					String result = jsonObj1.getString("result");// 成功与否
					String message = jsonObj1.getString("message");// 返回信息
					// Any result other than "succeed" adds no ideas and only shows the server's
					// message.
					if (result.equals("succeed")) {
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
							// Unlike the optString reads, getJSONArray throws when "file" is
							// absent; the catch below then stops the loop, keeping ideas already
							// added and dropping the rest of the page.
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
							idea.setFile(list_file);
							idea.setNeed_money(need_money);
							// receive_money is read inline; a missing key gives an empty string
							// like the other optString fields.
							idea.setReceive_money(jsonObjStr.optString("receive_money"));
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);

							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							list_search_idea_new.add(idea);
						}
					} else {
						Toast.makeText(getActivity(), message, 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(getActivity(), "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list_search_idea_new = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * 加载进度条
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and search presses are consumed; other keys, back included, keep their
				// default handling.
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
		// Called after show so the custom layout replaces the content the alert dialog installs
		// when it is first created.
		mDialog.setContentView(layout);
	}
}
