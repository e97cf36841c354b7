/*
 * Lists notices tied to ideas, fetched in pages from the server with the current user's access
 * token, adding a support amount and a join flag to each row. Creation sets up the list and a
 * loading dialog, and every start queues a refresh of page 1. The two queued tasks share pagenum
 * and the staging list list_new. getData appends parsed rows to list_new, and the task update
 * steps move them into the list the adapter displays, then stop the pull animation. Selecting a
 * row opens the detail screen of its idea.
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
import com.braremex.adapter.ReplyNoticeListAdapter;
import com.braremex.bean.Idea;
import com.braremex.bean.ReplyNotice;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSupportListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_reply;
	private ReplyNoticeListAdapter adapter;
	/**
	 * The adapter keeps a reference to this list, so rows are added and cleared in place and it is
	 * never reassigned.
	 */
	private ArrayList<ReplyNotice> list = null;
	/**
	 * One page of parsed rows waits here until an update step copies it into list.
	 */
	private ArrayList<ReplyNotice> list_new = null;
	/**
	 * Last page asked for: 1 after a refresh, and one higher after each load-more that returned
	 * rows.
	 */
	private int pagenum = 1;
	private User user;
	private Dialog mDialog;
	private AbTaskQueue mAbTaskQueue = null;

	/**
	 * Setup must run before the dialog is shown, because initWidget creates the fields the later
	 * tasks use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
	}
	/**
	 * Rebuilt on each start: the user is reloaded, and a new refresh wipes and refills the list
	 * from page 1.
	 */
	@Override
	public void onStart() {
		super.onStart();
		user = SPUtils.getuser(this);
		// 构造任务。
		AbTaskItem item1 = new AbTaskItem();
		// get restarts at page 1 with an empty buffer; update clears list before copying, so an
		// empty or failed fetch empties the screen.
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				list.clear();
				if(list_new != null && list_new.size() > 0){
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if(mDialog!=null) mDialog.dismiss();
				lv_reply.stopRefresh();
			}

			@Override
			public void get() {
				try {
					pagenum = 1;
					list_new = new ArrayList<ReplyNotice>();
					getData();
				} catch (Exception e) {
					// Any exception from getData discards the rows staged so far.
					list_new.clear();
				}
			}
		};

		AbTaskItem item2 = new AbTaskItem();
		// Appends only a non-empty page; the footer is stopped either way, and the dialog is
		// dismissed only when rows arrived.
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				if(list_new != null && list_new.size() > 0){
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if(mDialog!=null) mDialog.dismiss();
				}
				lv_reply.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					Thread.sleep(700);
					// Example: after a refresh pagenum is 1, so this requests page 2; if page 2
					// has no items, pagenum returns to 1.
					pagenum = pagenum + 1;
					list_new = new ArrayList<ReplyNotice>();
					getData();
					// getData's failures leave list_new empty: the same page is asked for again.
					if (list_new.isEmpty()) {
						pagenum = pagenum - 1;
					}
				} catch (Exception e) {
					list_new.clear();
					// Both the exception path and the empty-page path roll the counter back.
					pagenum = pagenum - 1;
				}
			}
		};
		// 设置参数
		lv_reply.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		// Queued after the listener is attached, for the first load of this start.
		mAbTaskQueue.execute(item1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with the same name in onPageEnd.
		MobclickAgent.onPageStart("NoticeSupportList"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeSupportList");
		MobclickAgent.onPause(this);
	}
	@Override
	public void initWidget() {
		list = new ArrayList<ReplyNotice>();
		user = SPUtils.getuser(this);
		// Both tasks run on this shared queue instance.
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_reply = (AbPullListView) findViewById(R.id.lv_search);
		adapter = new ReplyNoticeListAdapter(this, list, user);
		lv_reply.setAdapter(adapter);
		tv_title_middle.setText("支持");
		iv_title_left.setOnClickListener(this);
		lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				Intent intent_idea = new Intent(NoticeSupportListActivity.this,IdeaDetail3Activity.class);
				// Position 0 is the header, so arg2 2 opens the idea of list index 1.
				intent_idea.putExtra("idea_id", list.get(arg2-1).getIdea().getId());
				startActivity(intent_idea);
			}
		});
	}

	/**
	 * Builds the request from the access token and pagenum, and adds a ReplyNotice with its Idea
	 * for each item to list_new. It never touches list. Failures show a toast or print the JSON
	 * error, and they stage no further rows.
	 */
	private void getData() {
		String uri = Consts.URL_GetMsgSupportList + user.getAccess_token() + "&page="
				+ pagenum;
		String result = WebUtitle.doGet(uri);
		if (result.equals("-5")) {
			Toast.makeText(this, "链接失败", 1000).show();
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				// A missing result or message field throws here and stages nothing.
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				if (recvstr.equals("succeed")) {
					JSONArray jsonArr = jsonObj1.getJSONArray("items");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObjStr = jsonArr.optJSONObject(i);
						String send_id = jsonObjStr.optString("send_id");
						String nickname = jsonObjStr.optString("nickname");
						String avatar = jsonObjStr.optString("avatar");
						String create_at = jsonObjStr.optString("create_at");
						String content = jsonObjStr.optString("content");
						String support_money = jsonObjStr.optString("support_money");
						String is_join = jsonObjStr.optString("is_join");
						// The article is stored as text and parsed a second time; a missing value
						// throws JSONException, which keeps the rows already added.
						JSONObject jo_idea = new JSONObject(jsonObjStr.optString("article"));
						String article_id = jo_idea.optString("article_id");
						String nickname_idea = jo_idea.optString("nickname");
						String avatar_idea = jo_idea.optString("avatar");
						String post_content = jo_idea.optString("post_content");
						Idea idea = new Idea();
						idea.setAvatar(avatar_idea);
						idea.setNickname(nickname_idea);
						idea.setPost_content(post_content);
						idea.setId(article_id);
						ReplyNotice rn = new ReplyNotice();
						rn.setSend_id(send_id);
						rn.setNickname(nickname);
						rn.setAvatar(avatar);
						rn.setCreate_at(create_at);
						rn.setContent(content);
						rn.setJoin(is_join);
						rn.setSupport_money(support_money);
						rn.setIdea(idea);
						list_new.add(rn);
					}
					if(mDialog!=null) mDialog.dismiss();
				} else {
					Toast.makeText(this, message, 1000).show();
				}
			} catch (JSONException ex) { // 异常处理代码
				System.out.println("JSON异常：" + ex.getMessage());
			} finally {
				// Runs for every reply that was parsed; the "-5" branch leaves the dialog to the
				// update step.
				if(mDialog!=null) mDialog.dismiss();
			}
		}
	}
	/**
	 * 显示带进度的Dialog
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// 创建自定义动画的Dialog。
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			// Home and Search are reported as handled; every other key is passed on.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		// dialog参数设置
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// Applied after show() so the loading layout replaces the AlertDialog's own content.
		mDialog.setContentView(layout);
	}
	/**
	 * Only the title's back icon is handled; it closes this screen without opening another.
	 */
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
