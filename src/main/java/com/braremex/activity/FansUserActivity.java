/*
 * Shows a paged list of the users who follow the account whose uid arrives in the launch intent,
 * and opens a user's profile when a row is tapped. Two task items run through the shared
 * AbTaskQueue: one refetches page 1 and replaces the list, the other fetches the next page and
 * appends it. Each task's get() fills list_new through getData(), which calls the fans endpoint
 * with the stored access token and turns each JSON item into a UserOther. Each task's update()
 * then moves list_new into list, notifies the adapter and stops the pull view's refresh or
 * load-more indicator. A loading dialog shown at creation is closed once a response is handled.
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

/**
 * 
 * 粉丝列表
 * 
 */
public class FansUserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_user;
	private ActiveUserListAdapter adapter;
	private Dialog mDialog;
	// 列表加载数据
	private ArrayList<UserOther> list = null;
	/**
	 * Holds one fetched page between a task's get() and its update(); update() copies it into list
	 * and clears it.
	 */
	private ArrayList<UserOther> list_new = null;
	/**
	 * Page number sent to the server: refresh resets it to 1 and load-more advances it.
	 */
	private int pagenum = 1;
	private User user;

	// 封装任务操作的对象
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * Account whose fans are listed, taken from the "uid" intent extra in initWidget.
	 */
	private String uid = "";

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
		// Everything in onStart runs on each start, so the user is reread, both task listeners are
		// rebuilt and the first page is refetched whenever the screen returns to the foreground.
		user = SPUtils.getuser(this);
		// 定义刷新任务
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// A refresh replaces the rows instead of appending: the old rows are dropped even
				// if the new page came back empty.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();

				}
				adapter.notifyDataSetChanged();
				if (null != mDialog) {
					mDialog.dismiss();
				}

				lv_user.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Resetting to 1 makes the next load-more ask for page 2.
					pagenum = 1;
					list_new = new ArrayList<UserOther>();
					getData();
				} catch (Exception e) {
					list_new.clear();

				}

			}

		};

		// 定义加载下一页任务
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// 更新数据
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();

					if (null != mDialog) {
						mDialog.dismiss();
					}
				}

				lv_user.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					Thread.sleep(700);
					// The page is advanced before the fetch and rolled back if it brought no fans
					// (getData's failures leave list_new empty). For example, if page 2 fails,
					// pagenum returns to 1 and the next load-more asks for page 2 again.
					pagenum++;
					list_new = new ArrayList<UserOther>();
					getData();
					if (list_new.isEmpty()) {
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}

			}

		};

		// 设置监听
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

		// 执行刷新Task
		mAbTaskQueue.execute(item1);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fans");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fans");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		// finish() only schedules the close, so with an empty uid the rest of initWidget still
		// runs and binds the views.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("uid"))) {
			uid = getIntent().getStringExtra("uid");
		} else {
			this.finish();
		}
		user = SPUtils.getuser(this);
		list = new ArrayList<UserOther>();
		// 初始化任务队列
		mAbTaskQueue = AbTaskQueue.getInstance();

		iv_title_left = (ImageView) this.findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) this.findViewById(R.id.tv_title_middle);
		lv_user = (AbPullListView) this.findViewById(R.id.lv_user);
		adapter = new ActiveUserListAdapter(this, list, user);
		lv_user.setAdapter(adapter);

		tv_title_middle.setText("粉丝");

		iv_title_left.setOnClickListener(this);
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				Intent intent_others = new Intent(FansUserActivity.this,
						OthersActivity.class);
				// Positions count the pull header as row 0, so position 1 maps to list index 0.
				intent_others.putExtra("uid", list.get(arg2 - 1).getUid());
				startActivity(intent_others);

			}
		});

	}

	/**
	 * 取粉丝列表数据
	 */
	private void getData() {
		// The token is appended directly after the endpoint constant; for example page 3 for uid
		// 42 adds "&user_id=42&page=3".
		String url = Consts.URL_GETUSERFANS + user.getAccess_token()
				+ "&user_id=" + uid + "&page=" + pagenum;
		String result = WebUtitle.doGet(url);

		// The string "-5" is handled as a connection failure with a toast; any other reply is
		// parsed as JSON.
		if (result.equals("-5")) {
			Toast.makeText(FansUserActivity.this, "链接失败", 1000)
					.show();
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				// getString throws JSONException when "result" or "message" is missing, which
				// drops the whole page; the optString calls below instead give an empty string for
				// a missing item field.
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");

				if (recvstr.equals("succeed")) {
					JSONArray jsonArr = jsonObj1.getJSONArray("items");

					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObjStr = jsonArr.optJSONObject(i);
						String uid = jsonObjStr.optString("uid");
						String nickname = jsonObjStr.optString("nickname");
						String article_num = jsonObjStr
								.optString("article_num");
						String fans_num = jsonObjStr.optString("fans_num");
						String occupation_name = jsonObjStr
								.optString("occupation_name");
						String avatar = jsonObjStr.optString("avatar");
						String is_attention = jsonObjStr
								.optString("is_attention");

						// This local user shadows the field holding the signed-in user, just as
						// the local uid above shadows the requested uid.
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
					if (null != mDialog) {
						mDialog.dismiss();
					}
				} else {
					// On any result other than "succeed" the server message is shown and list_new
					// stays empty, so a load-more rolls its page back.
					Toast.makeText(FansUserActivity.this, message,
							1000).show();
				}

			} catch (JSONException e) {
				System.out.println("JSON异常：" + e.getMessage());
			} finally {
				if (null != mDialog) {
					mDialog.dismiss();
				}
			}
		}

	}

	/**
	 * 加载等待页面
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home and search presses are consumed while the dialog shows; other keys,
				// including back, are passed on.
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

		default:
			break;
		}
	}

}
