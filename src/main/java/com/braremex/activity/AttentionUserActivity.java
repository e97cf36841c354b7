/*
 * Shows a paged, pull-to-refresh list of the users followed by the user whose id arrives in the
 * "uid" extra, and opens a profile screen for a tapped row. onCreate builds the widgets and shows
 * a loading dialog. onStart then sets up two queued tasks: one reloads page 1 and replaces the
 * list, the other fetches the next page and appends it. In each task, get() calls getData(), which
 * fills list_new from the server's JSON; update() then moves list_new into list, refreshes the
 * adapter and dismisses the dialog, so list_new and pagenum are state the two tasks share.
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

public class AttentionUserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView					iv_title_left;
	private TextView					tv_title_middle;
	private AbPullListView				lv_user;
	private ActiveUserListAdapter		adapter;
	private User						user;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, never reassigned,
	 * so the adapter keeps seeing the same object.
	 */
	private ArrayList<UserOther>		list				= null;							// 用户列表
	/**
	 * Staging buffer that each get() creates anew and getData() fills; update() empties it after
	 * copying.
	 */
	private ArrayList<UserOther>		list_new			= null;							// 当前请求的用户列表
	/**
	 * Page sent by getData(); refresh resets it to 1 and load-more advances it.
	 */
	private int							pagenum				= 1;								// 当前页码
	private AbTaskQueue					mAbTaskQueue		= null;
	/**
	 * Loading dialog from showRoundProcessDialog; every dismissal checks for null first.
	 */
	private Dialog						mDialog;
	/**
	 * Id sent as user_id whose followed users are listed.
	 */
	private String						uid					= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_active);
		initWidget();
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read again on every start, so getData() uses the access token stored at that moment.
		user = SPUtils.getuser(this);
		// 下拉刷新事件
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The list is cleared even when the fetch brought nothing, so a failed refresh
				// leaves an empty list on screen.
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
				try {
					// Restarting at page 1 makes the next load-more ask for page 2.
					pagenum = 1;
					list_new = new ArrayList<UserOther>();
					getData();

				} catch (Exception e) {
					// On any error the fetched users are dropped, so update() shows an empty list.
					list_new.clear();

				}
			}
		};
		// 上拉加载事件
		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Users are appended and the dialog dismissed only when some arrived; the footer
				// is stopped either way.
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
				try {
					// Each load-more waits 700 ms before its request.
					Thread.sleep(700);
					// The page is advanced before fetching and restored when it brought no users
					// (getData's failures leave list_new empty). For example, if page 3 fails,
					// pagenum returns to 2 and the next load asks for 3 again.
					pagenum++;
					list_new = new ArrayList<UserOther>();
					getData();
					if (list_new.isEmpty()) {
						pagenum--;
					}

				} catch (Exception e) {
					list_new.clear();
					// Undoes the advance made above, so the failed page is asked for again next
					// time.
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
		// Because this runs in onStart, the list reloads from page 1 every time the screen returns
		// to the foreground.
		mAbTaskQueue.execute(item1);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AttentionUser");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AttentionUser");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		// Without a non-empty uid the screen is closed, yet the rest of initWidget still runs.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("uid"))) {
			uid = getIntent().getStringExtra("uid");
		} else {
			finish();
		}
		user = SPUtils.getuser(this);
		list = new ArrayList<UserOther>();
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_user = (AbPullListView) findViewById(R.id.lv_user);
		adapter = new ActiveUserListAdapter(this, list, user);
		lv_user.setAdapter(adapter);
		tv_title_middle.setText("关注");
		iv_title_left.setOnClickListener(this);
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				Intent intent_others = new Intent(AttentionUserActivity.this, OthersActivity.class);
				// Rows are shifted by the header: position 1 opens list index 0, position 3 opens
				// index 2.
				intent_others.putExtra("uid", list.get(arg2 - 1).getUid());
				startActivity(intent_others);
			}
		});

	}

	private void getData() {
		// Page 2, for example, ends the URL with "&page=2".
		String result = WebUtitle.doGet(Consts.URL_GETUSERATTENTION + user.getAccess_token() + "&user_id=" + uid + "&page=" + pagenum);
		// This result shows a toast and returns with list_new left empty, which load-more treats
		// as a failure and rolls the page back.
		if (result.equals("-5")) {
			Toast.makeText(this, "链接失败", 1000).show();
			return;
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				// Only a "succeed" result is parsed; otherwise the server's message is shown and
				// nothing is added. optString turns a missing field into an empty string.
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
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

		}
	}

	/**
	 * Builds and shows an AlertDialog, stores it in mDialog, then swaps its content for the given
	 * layout. The key listener consumes Home and Search presses and lets every other key, Back
	 * included, reach the dialog.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Only the title's left icon is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}
}
