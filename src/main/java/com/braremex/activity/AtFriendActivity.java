/*
 * Lets the user pick friends from a list fetched from the server and hands the picks back to the
 * calling screen. onCreate builds the widgets, then starts a worker thread that runs getattention.
 * getattention requests the rows for the stored user, resets each row's flag in
 * FriendsListAdapter's static selection map, and posts the rows to handler, which appends them to
 * list. The selection is held in two places kept in step: the static map, keyed by row position,
 * and choose, which holds the picked Friends objects. Row taps and the all, invert and clear
 * buttons update both, and the confirm button returns choose with RESULT_OK.
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.adapter.FriendsListAdapter;
import com.braremex.bean.Friends;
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

/**
 * 选择要@的好友Activity
 * 
 */
public class AtFriendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left; // 返回按钮
	private TextView tv_title_middle, tv_title_right; // 顶部栏
	private TextView tv_all, tv_opposite, tv_cancle; // 全选,反选,取消按钮
	private ListView lv_friends; // 好友列表
	private FriendsListAdapter adapter; // 好友列表适配器
	private ArrayList<Friends> list; // 好友列表数据
	/**
	 * Friends picked so far, in the order they were added. Entries are taken out with
	 * ArrayList.remove(Object), which drops the first equal element.
	 */
	private ArrayList<Friends> choose;
	/**
	 * Read in onCreate before the worker thread starts, because getattention builds its URL from
	 * this user's token and uid.
	 */
	private User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_at_friend);
		user = SPUtils.getuser(AtFriendActivity.this);
		initWidget();

		// The Looper lets getattention make a Toast on this thread. It is quit before loop(), so
		// loop() returns at once and the thread ends after the request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 子线程中需要Looper才能显示Toast
				Looper.prepare();
				getattention();
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AtFriends"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AtFriends");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("联系人");
		tv_title_right.setText("确定");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_opposite = (TextView) findViewById(R.id.tv_opposite);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		// The adapter is given this same list object, so appending to list and calling
		// notifyDataSetChanged is enough to show new rows.
		list = new ArrayList<Friends>();
		choose = new ArrayList<Friends>();
		adapter = new FriendsListAdapter(AtFriendActivity.this, list);
		lv_friends.setAdapter(adapter);

		iv_title_left.setOnClickListener(this);
		tv_title_right.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_opposite.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag is the adapter's ViewHolder. The checkbox is toggled first
				// and its new state is then copied into the map and into choose, so all three
				// agree. Example: tapping unchecked position 2 sets map[2] = true and adds
				// list.get(2).
				FriendsListAdapter.ViewHolder holder = (FriendsListAdapter.ViewHolder) view
						.getTag();
				holder.cb.toggle();
				FriendsListAdapter.getIsSelected().put(position,
						holder.cb.isChecked());
				if (holder.cb.isChecked()) {
					choose.add(list.get(position));
				} else {
					choose.remove(list.get(position));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			// 全选按钮
			choose.clear();
			for (int i = 0; i < list.size(); i++) {
				FriendsListAdapter.getIsSelected().put(i, true);
				choose.add(list.get(i));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_opposite:
			// 反选按钮
			for (int i = 0; i < list.size(); i++) {
				if (FriendsListAdapter.getIsSelected().get(i)) {
					FriendsListAdapter.getIsSelected().put(i, false);
					choose.remove(list.get(i));
				} else {
					FriendsListAdapter.getIsSelected().put(i, true);
					choose.add(list.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_cancle:
			// 取消按钮
			for (int i = 0; i < list.size(); i++) {
				if (FriendsListAdapter.getIsSelected().get(i)) {
					FriendsListAdapter.getIsSelected().put(i, false);
					choose.remove(list.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_title_left:
			// 返回按钮
			finish();
			break;
		case R.id.tv_title_right:
			// 确定按钮
			Intent intent = new Intent();
			// ArrayList is Serializable, so the picks travel as a Serializable extra under the key
			// "choose".
			intent.putExtra("choose", choose);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The field is built with the activity on the main thread, so handleMessage runs there. Only
	 * what == 1 refreshes the list: it adds the rows in obj and tells the adapter.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				list.addAll((ArrayList<Friends>) msg.obj);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs on the worker thread started in onCreate. It collects the rows there and leaves adding
	 * them to list, and the redraw, to the handler.
	 */
	private void getattention() {
		HttpClient httpClient = new DefaultHttpClient();
		// The access token is appended straight after the Consts prefix, followed by the stored
		// user's uid as user_id.
		HttpGet httpGet = new HttpGet(Consts.URL_GETUSERATTENTION
				+ user.getAccess_token() + "&user_id=" + user.getUid());
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String recvstr = EntityUtils.toString(httpEntity, "utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(recvstr);
					// getString throws JSONException when result or message is absent, which lands
					// in the catch below with a toast and posts no rows.
					String result = jsonObj1.getString("result");
					String message = jsonObj1.getString("message");
					if ("succeed".equals(result)) {
						ArrayList<Friends> rows = new ArrayList<Friends>();
						JSONArray jsonArr = jsonObj1.getJSONArray("items");
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(j);
							String uid = jsonObjStr.optString("uid");
							String name = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							Friends fr = new Friends();
							fr.setUid(uid);
							fr.setName(name);
							fr.setAvatar(avatar);
							rows.add(fr);
							// Index j is used as the key, which matches the row's list position
							// because this is the only fill of list and it starts empty.
							FriendsListAdapter.getIsSelected().put(j, false);
						}
						// obtainMessage sets what to 1 and obj to rows, the pair handleMessage
						// checks for and casts.
						handler.obtainMessage(1, rows).sendToTarget();
					} else {
						Toast.makeText(AtFriendActivity.this, message, 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AtFriendActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(AtFriendActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(AtFriendActivity.this, "连接失败", 1000).show();
		} finally {
			// Runs on every path, including after a toast, and releases the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
