/*
 * Shows another user's profile page and lets the viewer follow or unfollow them, chat with them,
 * or open their lists. onCreate reads the target uid from the intent, shows a loading dialog and
 * starts a worker thread that runs getData. getData fetches the profile JSON, builds the People
 * object p and posts what 1 to the handler, which fills the views on the main thread. The follow
 * button runs attention on a new thread, which posts what 2 on success. Any failure message is
 * posted as what 6 and shown as a toast. The fields p, user, uid and mDialog are shared between
 * the worker threads and the main thread.
 */
package com.braremex.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.bean.People;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
import com.braremex.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves the back arrow, the follow and chat buttons and five stat rows,
 * and dispatches on the view id.
 */
public class OthersActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private CircularImage civ_avatar;
	private TextView tv_name, tv_idea_num, tv_attention_num, tv_fans_num,
			tv_occ, tv_depict, tv_join, tv_attention, tv_chat, tv_attent;

	private LinearLayout ll_idea, ll_attention, ll_fans, ll_join, ll_attent;

	/**
	 * Stays null until getData parses a response whose result is "succeed". It is written on a
	 * worker thread and read by onClick and the handler.
	 */
	private People p;
	/**
	 * The stored login whose access token is appended to both request URLs.
	 */
	private User user;
	/**
	 * Defaults to the empty string and is replaced only when the intent extra passes all three
	 * checks in initWidget.
	 */
	private String uid = "";

	/**
	 * Assigned by showRoundProcessDialog and dismissed by getData when its request ends.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others);

		initWidget();
		// The dialog is shown before the worker starts, so it exists by the time getData dismisses
		// it.
		showRoundProcessDialog(OthersActivity.this,
				R.layout.loading_process_dialog_anim);
		// getData makes a blocking network call, so it runs off the main thread and hands its
		// results back through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				getData();

			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start is paired with the page end in onPause under the same name "Others".
		MobclickAgent.onPageStart("Others");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Others");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(this);
		
		// Rejects a missing extra, the literal text "null" and an empty string.
		if (getIntent().getStringExtra("uid") != null
				&& !"null".equals(getIntent().getStringExtra("uid"))
				&& !"".equals(getIntent().getStringExtra("uid"))) {
			uid = getIntent().getStringExtra("uid");
		} else {
			// finish() only schedules the close and does not return, so the lookups below and the
			// rest of onCreate still run, with uid left as "".
			finish();

		}

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText("Ta的主页");
		civ_avatar = (CircularImage) findViewById(R.id.civ_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_occ = (TextView) findViewById(R.id.tv_occ);
		tv_depict = (TextView) findViewById(R.id.tv_depict);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_chat = (TextView) findViewById(R.id.tv_chat);

		tv_idea_num = (TextView) findViewById(R.id.tv_idea_num);
		tv_attention_num = (TextView) findViewById(R.id.tv_attention_num);
		tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
		tv_join = (TextView) findViewById(R.id.tv_join);
		tv_attent = (TextView) findViewById(R.id.tv_attent);

		ll_idea = (LinearLayout) findViewById(R.id.ll_idea);
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
		ll_join = (LinearLayout) findViewById(R.id.ll_join);
		ll_attent = (LinearLayout) findViewById(R.id.ll_attent);

		// All seven clickable views route to onClick below.
		iv_title_left.setOnClickListener(this);
		tv_attention.setOnClickListener(this);
		tv_chat.setOnClickListener(this);
		ll_attention.setOnClickListener(this);
		ll_idea.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_join.setOnClickListener(this);
		ll_attent.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every button but back reads the profile, which is there only once it has loaded.
		if (p == null && v.getId() != R.id.iv_title_left) {
			return;
		}
		switch (v.getId()) {
		case R.id.ll_join:
			Intent intent_join = new Intent(this, JoinIdeaActivity.class);
			// Each destination gets p's uid as returned by the server, not the uid field taken
			// from the intent.
			intent_join.putExtra("uid", p.getUid());
			startActivity(intent_join);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_attention:
			// 关注/取消关注
			new Thread(new Runnable() {

				@Override
				public void run() {

					if ("0".equals(p.getIs_attention())) {
						attention(p.getUid(), "1");
					} else if ("1".equals(p.getIs_attention())) {
						attention(p.getUid(), "0");
					}
				}
			}).start();
			break;
		case R.id.tv_chat:
			// 进入聊天
			Intent intent_chat = new Intent(this, ChatActivity.class);
			// The chat screen takes the keys "userid" and "username", unlike the "uid" key the
			// other destinations use.
			intent_chat.putExtra("userid", p.getUid());
			intent_chat.putExtra("username", p.getNickname());
			startActivity(intent_chat);

			break;

		case R.id.ll_idea:
			// 创意列表
			Intent intent_myidea = new Intent(this, MyIdeaActivity.class);
			intent_myidea.putExtra("uid", p.getUid());
			startActivity(intent_myidea);
			break;
		case R.id.ll_attention:
			// 关注人
			Intent intent_attention = new Intent(this,
					AttentionUserActivity.class);
			intent_attention.putExtra("uid", p.getUid());
			startActivity(intent_attention);
			break;
		case R.id.ll_fans:
			// 粉丝
			Intent intent_fans = new Intent(this, FansUserActivity.class);
			intent_fans.putExtra("uid", p.getUid());
			startActivity(intent_fans);
			break;
		case R.id.ll_attent:
			// 关注文章
			Intent intent_att = new Intent(this, AttentionIdeaActivity.class);
			intent_att.putExtra("uid", p.getUid());
			startActivity(intent_att);
			break;

		default:
			break;
		}
	}

	private void getData() {
		// The access token is appended straight after the URL constant, then "&user_id=" and the
		// uid. For example, token abc and uid 42 give URL_FINDUSER + "abc&user_id=42".
		String result = WebUtitle.doGet(Consts.URL_FINDUSER
				+ user.getAccess_token() + "&user_id=" + uid);
		// doGet's result "-5" is handled as a failed request. A fixed message is posted as what 6
		// so the toast is shown on the main thread.
		if (result.equals("-5")) {
			// 在后台线程中运行，提示交给 handler 显示
			Message failMsg = new Message();
			failMsg.what = 6;
			failMsg.obj = "链接失败";
			handler.sendMessage(failMsg);
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else {
			try {

				// The response must have result, message and items keys. getString throws if any
				// is missing, and the catch below only prints it, so no toast appears.
				JSONObject jsonObj1 = new JSONObject(result);

				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				String items = jsonObj1.getString("items");

				if (recvstr.equals("succeed")) {
					// items holds a nested JSON object. Any one missing key aborts the whole
					// profile and leaves p unset.
					JSONObject jsonObj = new JSONObject(items);
					// This local uid hides the field of the same name for the rest of the block.
					String uid = jsonObj.getString("uid");
					String nickname = jsonObj.getString("nickname");
					String occupation = jsonObj.getString("occupation");
					String introduction = jsonObj.getString("introduction");
					String avatar = jsonObj.getString("avatar");
					String interest = jsonObj.getString("interest");
					String article_num = jsonObj.getString("article_num"); // 创意数量
					String attention_num = jsonObj.getString("attention_num"); // 关注数量
					String fans_num = jsonObj.getString("fans_num"); // 粉丝数量
					String is_attention = jsonObj.getString("is_attention"); // 是否关注
					String join_num = jsonObj.getString("join_num"); // 参与数量
					String collect_num = jsonObj.getString("collect_num"); // 收藏数量
					String crowd_num = jsonObj.getString("crowd_num"); // 集资数量
					String tender_num = jsonObj.getString("tender_num"); // 投标数量
					String bid_num = jsonObj.getString("bid_num"); // 中标数量

					p = new People();
					p.setUid(uid);
					p.setNickname(nickname);
					p.setOccupation(occupation);
					p.setIntroduction(introduction);
					p.setAvatar(avatar);
					p.setInterest(interest);
					p.setArticle_num(article_num);
					p.setAttention_num(attention_num);
					p.setFans_num(fans_num);
					p.setIs_attention(is_attention);
					p.setJoin_num(join_num);
					p.setCollect_num(collect_num);
					p.setCrowd_num(crowd_num);
					p.setTender_num(tender_num);
					p.setBid_num(bid_num);

					// This is sent only after every setter has run, so the handler finds all
					// fields filled.
					handler.sendEmptyMessage(1);
				} else {
					Message errMsg = new Message();
					errMsg.what = 6;
					// The server's own message text becomes the toast.
					errMsg.obj = message;
					handler.sendMessage(errMsg);
				}

			} catch (JSONException ex) {
				System.out.println("JSON异常：" + ex.getMessage());
			} finally {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}

	}

	/**
	 * 显示加载对话框，屏蔽 Home 与搜索键
	 * 
	 * @param mContext
	 * @param layout
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Returning true consumes HOME and SEARCH. Other keys, including back, go on to the
		// dialog's default handling.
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
		// The layout is applied after show(), so it replaces the content the AlertDialog installs
		// when it is first shown.
		mDialog.setContentView(layout);
	}

	/**
	 * Posts attention_to and status to the follow endpoint on the calling thread. Only an HTTP 200
	 * whose result is "succeed" updates p and posts what 2. A "failed" result posts what 6. Any
	 * other status code, and any exception, only logs.
	 */
	private void attention(String attention_to, String status) {

		HttpPost httpPost = new HttpPost(Consts.URL_USERATTENTION
				+ user.getAccess_token());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("attention_to", attention_to));
		params.add(new BasicNameValuePair("status", status));
		try {
			// Form-encoded as UTF-8, for example attention_to=42&status=1.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			System.out.println(httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String recvstr = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("result:" + recvstr);

				try {
					JSONObject jsonObj = new JSONObject(recvstr);
					String result = jsonObj.getString("result");
					String message = jsonObj.getString("message");
					if ("succeed".equals(result)) {
						// The local state changes only after the server confirms, so the button
						// label shown by what 2 matches the server.
						p.setIs_attention(status);
						handler.sendEmptyMessage(2);
					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = message;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created during construction on the main thread, so it binds to the main looper. what 1 fills
	 * the profile, what 2 refreshes the follow label and what 6 shows msg.obj as a toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 显示用户资料
				if (p != null) {
					// The avatar is skipped only when it is exactly the empty string, and the view
					// keeps its layout default.
					if (!"".equals(p.getAvatar())) {
						ImageLoader.getInstance().displayImage(
								p.getAvatar(), civ_avatar);
					}
					
					tv_name.setText(p.getNickname());
					// When occupation or introduction is empty, the view keeps its layout text.
					if (!StringUtils.isEmpty(p.getOccupation())) {
						tv_occ.setText(p.getOccupation());
					}
					if (!StringUtils.isEmpty(p.getIntroduction())) {
						tv_depict.setText(p.getIntroduction());
					}

					tv_idea_num.setText(p.getArticle_num());
					tv_attention_num.setText(p.getAttention_num());
					tv_fans_num.setText(p.getFans_num());
					tv_join.setText(p.getJoin_num());
					// The tv_attent row shows collect_num and opens AttentionIdeaActivity in
					// onClick.
					tv_attent.setText(p.getCollect_num());
					if ("1".equals(p.getIs_attention())) {
						tv_attention.setText("已关注");
					} else {
						tv_attention.setText("关注");
					}
				}
				break;
			case 2:
				// 关注
				if ("1".equals(p.getIs_attention())) {
					tv_attention.setText("已关注");
				} else {
					tv_attention.setText("关注");
				}
				break;
			case 6:
				// Concatenating with "" turns msg.obj into a String, so a null obj shows as
				// "null".
				Toast.makeText(OthersActivity.this, msg.obj + "", 1000).show();
				break;
			}

		};
	};
}
