/*
 * Shows the signed-in user's private chats and notice counters on one screen with two tabs. On
 * each resume, two worker threads start: one fetches the chat list and its total with Apache
 * HttpClient, and the other fetches per-category notice counts through WebUtitle.doGet. Both send
 * their results to the main thread through mHandler, as numbered message codes or posted
 * Runnables, because only that thread updates views. The workers dismiss the loading dialog that
 * onCreateView opens after their requests. Clicks either switch between the chat and notice tabs
 * or open the list activity for one notice kind.
 */
package com.braremex.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.activity.ChatActivity;
import com.braremex.activity.MsgSystemListActivity;
import com.braremex.activity.NoticeAtMeListActivity;
import com.braremex.activity.NoticeReplyListActivity;
import com.braremex.activity.NoticeRewardListActivity;
import com.braremex.activity.NoticeSupportListActivity;
import com.braremex.activity.NoticeTenderListActivity;
import com.braremex.activity.R;
import com.braremex.adapter.ChatListAdapter;
import com.braremex.bean.Chat;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.WebUtitle;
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

public class Message2_Fragment extends BaseFragment implements View.OnClickListener{
	private User user;
	private ChatListAdapter adapter;
	private ListView lv_message;
	private TextView tv_notice,tv_message, tv_message_num,tv_notice_num, tv_callme;
	private ImageView iv_callme_num, iv_replyme_num, iv_giveme_num,
			iv_support_num, iv_win_num;
	private LinearLayout ll_giveme, ll_replyme, ll_support, ll_callme, ll_notice,ll_win,ll_msg_system,ll_tab_message,ll_tab_notice;
	private View root;
	/**
	 * The same list instance is given to the adapter, so refreshes must change its contents in
	 * place rather than replace it. It is only changed on the main thread, by the posted Runnable
	 * in getchatlist and by handler code 3.
	 */
	private ArrayList<Chat> list = new ArrayList<Chat>();
	/**
	 * These notice counts are kept as strings. The notice worker writes them, and handler code 2
	 * reads them; a value of "0" or "" hides the matching badge.
	 */
	String all_count = "0";
	String at_count = "0";
	String comment_count = "0";
	String reward_count = "0";
	String support_count = "0";
	String tender_count = "0";
	/**
	 * The loading dialog is created in onCreateView and dismissed from the worker threads.
	 */
	private Dialog mDialog;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.activity_tab_message2, null);
		showRoundProcessDialog(getActivity(),R.layout.loading_process_dialog_anim);
		initWidget();
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Message");
	}

	@Override
	public void onResume() {
		super.onResume();
		/** 友盟统计*/
		MobclickAgent.onPageStart("Message");
		// The user is reloaded on every resume, and both requests are skipped while the access
		// token is empty.
		user = SPUtils.getuser(getActivity());//获取user
		if(!StringUtils.isEmpty(user.getAccess_token())){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare() gives this worker thread a looper before the request runs;
					// it is quit before Looper.loop(), so the thread ends once the request is done.
					Looper.prepare();
					// When offline, code 6 carries the text that the handler shows as a toast.
					if(isNetWork(getActivity())){
						getchatlist();
					}else{
						android.os.Message msg = new android.os.Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
						if(mDialog!=null){
							mDialog.dismiss();
						}
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
			// The notice worker runs in parallel with the chat worker. When offline it only
			// dismisses the dialog and shows no toast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					if(isNetWork(getActivity())){
						getNotiveCount();
					}else {
						if(mDialog!=null){
							mDialog.dismiss();
						}
					}
					Looper.myLooper().quit();
					Looper.loop();
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void initWidget() {
		tv_notice = (TextView) root.findViewById(R.id.tv_notice);
		tv_message = (TextView) root.findViewById(R.id.tv_message);
		tv_message_num = (TextView) root.findViewById(R.id.tv_message_num);
		tv_notice_num = (TextView) root.findViewById(R.id.tv_notice_num);
		tv_callme = (TextView) root.findViewById(R.id.tv_callme);
		iv_callme_num = (ImageView) root.findViewById(R.id.iv_callme_num);
		iv_replyme_num = (ImageView) root.findViewById(R.id.iv_replyme_num);
		iv_giveme_num = (ImageView) root.findViewById(R.id.iv_giveme_num);
		iv_support_num = (ImageView) root.findViewById(R.id.iv_support_num);
		iv_win_num = (ImageView) root.findViewById(R.id.iv_win_num);
		ll_tab_message = (LinearLayout) root.findViewById(R.id.ll_tab_message);
		ll_tab_notice = (LinearLayout) root.findViewById(R.id.ll_tab_notice);
		ll_notice = (LinearLayout) root.findViewById(R.id.ll_notice);//通知
		ll_callme = (LinearLayout) root.findViewById(R.id.ll_callme);//@我的
		ll_replyme = (LinearLayout) root.findViewById(R.id.ll_replyme);//回复我的
		ll_giveme = (LinearLayout) root.findViewById(R.id.ll_giveme);//打赏我的
		ll_support = (LinearLayout) root.findViewById(R.id.ll_support);//支持我的
		ll_win = (LinearLayout) root.findViewById(R.id.ll_win);//中标
		ll_msg_system = (LinearLayout) root.findViewById(R.id.ll_msg_system);
		tv_callme.setText("@我的");
		ll_tab_message.setOnClickListener(this);
		ll_tab_notice.setOnClickListener(this);
		ll_callme.setOnClickListener(this);
		ll_replyme.setOnClickListener(this);
		ll_giveme.setOnClickListener(this);
		ll_support.setOnClickListener(this);
		ll_win.setOnClickListener(this);
		ll_msg_system.setOnClickListener(this);
		lv_message = (ListView) root.findViewById(R.id.lv_message);//消息
		// The adapter is built once per view over the shared list. Later data arrives by changing
		// that list and calling notifyDataSetChanged.
		adapter = new ChatListAdapter(getActivity(), list);
		lv_message.setAdapter(adapter);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {
				Intent intent_chat = new Intent(getActivity(),ChatActivity.class);
				// arg2 is the clicked row's position. It indexes list to get the sender id and
				// nickname passed to ChatActivity.
				intent_chat.putExtra("userid", list.get(arg2).getSend_id());
				intent_chat.putExtra("username", list.get(arg2).getNickname());
				startActivity(intent_chat);
			}
		});
	}
	/*** 显示进度*/
	public  void showRoundProcessDialog(Context mContext,int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes Home and Search so they never reach the dialog. Every
				// other key returns false and gets the dialog's default handling.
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
		//注意：必须在窗口弹出后再设置布局
		mDialog.setContentView(layout);
	}
	/**
	 * 获取消息列表
	 * */
	private void getchatlist(){
		HttpClient httpClient = new DefaultHttpClient();
		// The access token is appended directly to the URL constant, and a new client is built for
		// every call.
		HttpGet httpGet = new HttpGet(Consts.URL_GETCHATLIST
				+ user.getAccess_token());
		Log.e("huwq", "-------------url = " + Consts.URL_GETCHATLIST);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// The response body is decoded as UTF-8 before it is parsed as JSON.
				String json = EntityUtils.toString(entity,"utf-8");
				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString throws JSONException when "result" is missing. The catch below
					// then leaves the list and counter untouched.
					String result = jsonObj.getString("result");
					// 服务器返回状态
					if ("succeed".equals(result)) {
						String total_count = jsonObj.getString("total_count");
						JSONArray items = jsonObj.getJSONArray("items");
						// Filled here and swapped into the adapter's list on the main thread, which
						// alone touches that list, so repeated onResume calls don't append
						// duplicates.
						final ArrayList<Chat> chats = new ArrayList<Chat>();
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonObjStr = items.optJSONObject(i);
							String content = jsonObjStr.optString("content");
							String send_id = jsonObjStr.optString("send_id");
							String read_status = jsonObjStr.optString("read_status");
							String message_id = jsonObjStr.optString("message_id");
							String create_at = jsonObjStr.optString("create_at");
							String nickname = jsonObjStr.optString("nickname");
							String avatar = jsonObjStr.optString("avatar");
							Chat chat = new Chat();
							chat.setContent(content);
							chat.setSend_id(send_id);
							chat.setRead_status(read_status);
							chat.setMessage_id(message_id);
							chat.setCreate_at(create_at);
							chat.setNickname(nickname);
							chat.setAvatar(avatar);
							chats.add(chat);
						}
						// The parsed rows are handed over in one step, so the list the adapter
						// reads is never half-filled.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								list.clear();
								list.addAll(chats);
								adapter.notifyDataSetChanged();
							}
						});
						// Code 1 carries total_count to the handler, which shows it in
						// tv_message_num.
						android.os.Message msg = new android.os.Message();
						msg.what = 1;
						msg.obj = total_count;
						mHandler.sendMessage(msg);

					} else {
						// Any result other than "succeed" sends code 3, which empties the shown
						// list.
						mHandler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after parsing whether or not the JSON was valid, so a malformed body
				// still closes the dialog.
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4);
			if(mDialog!=null){
				mDialog.dismiss();
			}
		}	finally{
			// The connection manager is shut down on every path, releasing the connections this
			// call's client opened.
			httpClient.getConnectionManager().shutdown();// 关闭连接
		}
	}
	/**获取消息列表handler*/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Concatenating with "" turns msg.obj into a string before the empty check.
					String msgcount = ""+msg.obj;
					if(!StringUtils.isEmpty(msgcount)){
						tv_message_num.setText(msgcount);
					}else{
						tv_message_num.setVisibility(View.INVISIBLE);
					}
					tv_message_num.setText(""+msg.obj);
					adapter.notifyDataSetChanged();
					break;
				case 2:
					// Each badge follows one count. For example, at_count "3" shows iv_callme_num,
					// while "0" or "" hides it.
					if ("0".equals(at_count) || "".equals(at_count)) {
						iv_callme_num.setVisibility(View.INVISIBLE);
					} else {
						iv_callme_num.setVisibility(View.VISIBLE);
					}
					if ("0".equals(comment_count)|| "".equals(comment_count)) {
						iv_replyme_num.setVisibility(View.INVISIBLE);
					} else {
						iv_replyme_num.setVisibility(View.VISIBLE);
					}
					if ("0".equals(reward_count)|| "".equals(reward_count)) {
						iv_giveme_num.setVisibility(View.INVISIBLE);
					} else {
						iv_giveme_num.setVisibility(View.VISIBLE);
					}
					if ("0".equals(support_count)|| "".equals(support_count)) {
						iv_support_num.setVisibility(View.INVISIBLE);
					} else {
						iv_support_num.setVisibility(View.VISIBLE);
					}
					if ("0".equals(tender_count)|| "".equals(tender_count)) {
						iv_win_num.setVisibility(View.INVISIBLE);
					} else {
						iv_win_num.setVisibility(View.VISIBLE);
					}
					// Only the total also sets text. For example, all_count "5" shows "5" in
					// tv_notice_num.
					if ("0".equals(all_count) || "".equals(all_count)) {
						tv_notice_num.setVisibility(View.INVISIBLE);
					} else {
						tv_notice_num.setVisibility(View.VISIBLE);
						tv_notice_num.setText(all_count);
					}
					break;
				case 3:
					// List data is removed and the adapter redraws an empty list.
					list.clear();
					adapter.notifyDataSetChanged();
					break;
				case 4://获取消息列表失败
					Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_LONG).show();
					break;
				case 6://网络异常
					Toast.makeText(getActivity(),msg.obj+"",Toast.LENGTH_LONG).show();
					break;
			}
		};
	};
	/**获取通知*/
	private void getNotiveCount() {
		// An empty result, or one equal to "-5", skips parsing entirely, so the counts and the
		// dialog are left as they were.
		String result = WebUtitle.doGet(Consts.URL_GETNOTICECOUNT
				+ user.getAccess_token());
		if (!StringUtils.isEmpty(result)&&!result.equals("-5")) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				String recvstr = jsonObj.getString("result");
				// The value is discarded, but getString still throws when "message" is missing,
				// which aborts the parse before any count is updated.
				jsonObj.getString("message");
				if (recvstr.equals("succeed")) {
					// getString returns the nested object's JSON text, which is parsed again here.
					JSONObject jo = new JSONObject(jsonObj.getString("items"));
					// Each getString throws if its key is absent. In that case the counts read
					// before it stay updated, code 2 is never sent, and the badges keep their old
					// state.
					all_count = jo.getString("total_count");
					at_count = jo.getString("at_count");
					comment_count = jo.getString("comment_count");
					reward_count = jo.getString("reward_count");
					support_count = jo.getString("support_count");
					tender_count = jo.getString("tender_count");
					// The counts are written before code 2 is sent, so the handler sees the new
					// values.
					mHandler.sendEmptyMessage(2);
					if(mDialog!=null){
						mDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				System.out.println("JSON异常：" + e.getMessage());
			} finally {
				// The finally block dismisses the dialog after both a successful parse and a
				// JSONException.
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
			// Each notice row opens its own list activity, with no extras passed.
			case R.id.ll_callme:
				intent = new Intent(getActivity(), NoticeAtMeListActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_replyme:
				intent = new Intent(getActivity(), NoticeReplyListActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_giveme:
				intent = new Intent(getActivity(), NoticeRewardListActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_support:
				intent = new Intent(getActivity(), NoticeSupportListActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_win:
				intent = new Intent(getActivity(), NoticeTenderListActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_msg_system:
				intent = new Intent(getActivity(),MsgSystemListActivity.class);
				startActivity(intent);
				break;
			// The chat tab shows the list, hides the notice panel, colours its own label and
			// counter with bg_title, and dims the notice tab with typeface_time.
			case R.id.ll_tab_message:
				lv_message.setVisibility(View.VISIBLE);
				ll_notice.setVisibility(View.GONE);
				tv_message.setTextColor(getActivity().getResources().getColor(R.color.bg_title));
				tv_notice.setTextColor(getActivity().getResources().getColor(R.color.typeface_time));
				tv_message_num.setTextColor(getActivity().getResources().getColor(R.color.bg_title));
				tv_notice_num.setTextColor(getActivity().getResources().getColor(R.color.typeface_time));
				break;
			// The notice tab mirrors the chat tab: it hides the list, shows the notice panel, and
			// swaps the two colours.
			case R.id.ll_tab_notice:
				lv_message.setVisibility(View.GONE);
				ll_notice.setVisibility(View.VISIBLE);
				tv_message.setTextColor(getActivity().getResources().getColor(R.color.typeface_time));
				tv_notice.setTextColor(getActivity().getResources().getColor(R.color.bg_title));
				tv_message_num.setTextColor(getActivity().getResources().getColor(R.color.typeface_time));
				tv_notice_num.setTextColor(getActivity().getResources().getColor(R.color.bg_title));
				break;
		}
	}
}
