/*
 * Shows a private conversation with the user passed as "userid" and sends new messages to that
 * user. One reusable task item fetches the conversation into a fresh list off the main thread,
 * then copies it in reverse into the adapter's list in update. A successful send clears the input
 * box and queues that same fetch again. Send outcomes travel through the shared result and message
 * fields. Back, from either the title button or the key, goes through back(), which also opens the
 * main screen when the activity was launched with message "1".
 */
package com.braremex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.braremex.bean.Chat;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.StringUtils;
import com.braremex.utils.SPUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 私信：与 userid 的会话（URL_GETUSERCHAT），发送（URL_USERCHAT）。message "1" 从通知栏进入，返回时打开主界面。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private ListView lv_chat;
	private EditText et_content;
	private Button bt_send;
	private User user;
	private String userid;
	/**
	 * Backing list of the adapter. It changes only in the fetch's update, which always ends with
	 * notifyDataSetChanged.
	 */
	private ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * Replaced by a new empty list at the start of every fetch, so messages from an earlier fetch
	 * are never appended twice.
	 */
	private ArrayList<Chat> list_new;
	private ChatAdapter adapter;
	private AbTaskQueue mAbTaskQueue;
	/**
	 * Kept as a field so the send callback can queue the same refresh again after a successful
	 * send.
	 */
	private AbTaskItem item_get;
	private String result = "", message = "连接失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		user = SPUtils.getuser(this);
		userid = getIntent().getStringExtra("userid");
		mAbTaskQueue = AbTaskQueue.getInstance();
		initWidget();
		item_get = new AbTaskItem();
		item_get.listener = new AbTaskListener() {
			public void get() {
				list_new = new ArrayList<Chat>();
				getchat();
			}

			public void update() {
				// For example, the server order [c3, c2, c1] becomes the list [c1, c2, c3], and
				// the view then scrolls to the last, newest row.
				list.clear();
				// 服务器最新的在前，显示时最新的在底部
				for (int i = list_new.size() - 1; i >= 0; i--)
					list.add(list_new.get(i));
				adapter.notifyDataSetChanged();
				lv_chat.setSelection(list.size() - 1);
			}
		};
		mAbTaskQueue.execute(item_get);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Chat");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Chat");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText(getIntent().getStringExtra("username"));
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_send = (Button) findViewById(R.id.bt_send);
		adapter = new ChatAdapter();
		lv_chat.setAdapter(adapter);
		iv_title_left.setOnClickListener(this);
		bt_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			back();
			break;
		case R.id.bt_send:
			final String content = et_content.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "输入为空！", 1000).show();
				break;
			}
			AbTaskItem item = new AbTaskItem();
			item.listener = new AbTaskListener() {
				public void get() {
					send(content);
				}

				public void update() {
					if ("succeed".equals(result)) {
						et_content.setText("");
						// Reloads the whole conversation instead of appending the sent text
						// locally.
						mAbTaskQueue.execute(item_get);
					} else {
						Toast.makeText(ChatActivity.this, message, 1000).show();
					}
				}
			};
			mAbTaskQueue.execute(item);
			break;
		}
	}

	private void getchat() {
		try {
			JSONObject jsonObj = new JSONObject(WebUtitle.doGet(Consts.URL_GETUSERCHAT + user.getAccess_token() + "&user_id=" + userid));
			// This call throws when the reply lacks message, so such a reply adds nothing to
			// list_new.
			jsonObj.getString("message");
			// On any result other than "succeed", list_new stays empty and the following update
			// clears the shown conversation.
			if ("succeed".equals(jsonObj.getString("result"))) {
				JSONArray items = jsonObj.getJSONArray("items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject o = items.optJSONObject(i);
					Chat chat = new Chat();
					chat.setSend_id(o.optString("send_id"));
					chat.setContent(o.optString("content"));
					chat.setCreate_at(o.optString("create_at"));
					chat.setAvatar(o.optString("avatar"));
					list_new.add(chat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send(String content) {
		// Reset so that a failed call cannot leave a stale "succeed" from an earlier send.
		result = "";
		message = "连接失败";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("receive_id", userid));
		params.add(new BasicNameValuePair("content", content));
		try {
			JSONObject jsonObj = new JSONObject(WebUtitle.doPost(Consts.URL_USERCHAT + user.getAccess_token(), params));
			message = jsonObj.getString("message");
			result = jsonObj.getString("result");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void back() {
		if ("1".equals(getIntent().getStringExtra("message"))) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event is handled here; repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 自己发的靠右，对方的靠左 */
	private class ChatAdapter extends BaseAdapter {
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_chat_msg, parent, false);
			}
			Chat chat = list.get(position);
			// The row view is recycled, so both gravity and background colour are set on every
			// call. They depend on whether the sender id equals the logged-in user's uid.
			boolean mine = chat.getSend_id().equals(user.getUid());
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(chat.getCreate_at());
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			tv_content.setText(chat.getContent());
			// Opaque light green for the user's own messages and light grey for the other party's.
			tv_content.setBackgroundColor(mine ? 0xFFC8E6C9 : 0xFFEEEEEE);
			return convertView;
		}
	}
}
