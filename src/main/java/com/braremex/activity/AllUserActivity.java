/*
 * Shows a pull-to-refresh list of users that match the intent's keyword, fetched page by page
 * through WebUtitle.doGet. onStart sets up a refresh task for page 1 and a load-more task for the
 * next page, then runs the refresh. Each task's get fills list_new through getData, and its update
 * moves list_new into list, which the adapter shares. Tapping a row opens that user's profile by
 * uid. pagenum and list_new are shared by both tasks and getData, which needs list_new to be
 * non-null.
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
import com.braremex.adapter.ActiveUserListAdapter;
import com.braremex.bean.User;
import com.braremex.bean.UserOther;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllUserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	/**
	 * Backing list shared with the adapter; it is mutated in place and never reassigned.
	 */
	private ArrayList<UserOther> list = null;
	private User user;

	private AbPullListView lv_user;
	private ActiveUserListAdapter adapter;
	/**
	 * Holds one fetched page. getData never nulls it, so an empty list is the only sign that a
	 * page brought nothing.
	 */
	private ArrayList<UserOther> list_new = null;
	/**
	 * 1-based page number; refresh sets it to 1 and load-more advances it.
	 */
	private int pagenum = 1;
	private AbTaskQueue mAbTaskQueue = null;
	private Dialog mDialog;

	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_active);

		if (!StringUtils.isEmpty(getIntent().getStringExtra("keyword"))) {
			keyword = getIntent().getStringExtra("keyword");
		}

		initWidget();

		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}

	@Override
	public void onStart() {
		super.onStart();
		user = SPUtils.getuser(this);

		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Cleared first, so a refresh that brings no users empties the list.
				list.clear();

				if (list_new != null && list_new.size() > 0) {

					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();

				if (mDialog != null) {
					mDialog.dismiss();
				}

				lv_user.stopRefresh();
			}

			@Override
			public void get() {
				// 刷新：重新加载第一页
				try {
					pagenum = 1;
					list_new = new ArrayList<UserOther>();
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
				// An empty page changes nothing but still stops the footer.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();

					if (mDialog != null) {
						mDialog.dismiss();
					}
				}

				lv_user.stopLoadMore();
			}

			@Override
			public void get() {
				// 加载更多：请求下一页，失败时退回页码
				try {
					Thread.sleep(700);
					// Advanced before getData reads it; stepped back when the page brought no users
					// (getData's failures leave list_new empty), so the next attempt asks for the
					// same page.
					pagenum++;
					list_new = new ArrayList<UserOther>();
					getData();
					// Example: with pages 1 to 3 shown, pagenum becomes 4; if page 4 brings no
					// users it drops back to 3, so the next pull asks for page 4 again.
					if (list_new.isEmpty()) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}

			}
		};

		lv_user.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});

		// Runs on each onStart, reloading page 1 and resetting paging.
		mAbTaskQueue.execute(item1);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AllUser"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AllUser");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		list = new ArrayList<UserOther>();
		mAbTaskQueue = AbTaskQueue.getInstance();

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_user = (AbPullListView) findViewById(R.id.lv_user);
		adapter = new ActiveUserListAdapter(this, list, user);
		lv_user.setAdapter(adapter);

		tv_title_middle.setText("搜索用户");
		iv_title_left.setOnClickListener(this);
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				// 位置减1：列表首项是下拉刷新的头部
				Intent intent_others = new Intent(AllUserActivity.this, OthersActivity.class);
				// The uid of the tapped row tells the profile screen which user to show.
				intent_others.putExtra("uid", list.get(arg2 - 1).getUid());
				startActivity(intent_others);

			}

		});
	}

	private void getData() {

		// Same query shape as the idea search: token, URL-encoded keyword and page appended to the
		// constant prefix.
		String url = Consts.URL_AllUser + user.getAccess_token() + "&keyword=" + Uri.encode(keyword) + "&page=" + pagenum;
		String result = WebUtitle.doGet(url);
		// On a -5 result only a toast is shown and nothing is parsed, so list_new stays empty and
		// load-more steps the page back.
		if (result.equals("-5")) {
			Toast.makeText(this, "链接失败", 1000).show();
		} else {

			try {
				JSONObject jsonObj1 = new JSONObject(result);
				// A missing result or message throws JSONException before the loop, so no users
				// are added.
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");

				if (recvstr.equals("succeed")) {

					JSONArray jsonArr = jsonObj1.getJSONArray("items");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObjStr = jsonArr.optJSONObject(i);
						String uid = jsonObjStr.optString("uid");
						String nickname = jsonObjStr.optString("nickname");
						String article_num = jsonObjStr.optString("article_num");
						String fans_num = jsonObjStr.optString("fans_num");
						String occupation_name = jsonObjStr.optString("occupation_name");
						String avatar = jsonObjStr.optString("avatar");
						String is_attention = jsonObjStr.optString("is_attention");

						// This local shadows the user field only inside the loop; the URL above
						// was already built from the field.
						UserOther user = new UserOther();

						user.setUid(uid);
						user.setNickname(nickname);
						user.setArticle_num(article_num);
						user.setFans_num(fans_num);
						user.setOccupation_name(occupation_name);
						user.setAvatar(avatar);
						user.setIs_attention(is_attention);

						list_new.add(user);
					}

					if (mDialog != null) {
						mDialog.dismiss();
					}
				} else {
					Toast.makeText(this, message, 1000).show();
				}

			} catch (JSONException e) {
				System.out.println("JSON异常：" + e.getMessage());
			} finally {
				// The dialog is closed after any parse outcome, but the -5 branch skips this block
				// and leaves the closing to the task update.
				if (mDialog != null) {
					mDialog.dismiss();
				}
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
		// The key listener consumes Home and Search while the dialog is up; Back is not consumed.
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
