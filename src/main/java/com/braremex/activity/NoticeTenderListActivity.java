/*
 * Shows a paged list of reply notices fetched from the server, where tapping a row opens the
 * detail screen of its linked idea. onCreate builds the widgets and shows a progress dialog.
 * onStart then builds two task items for the shared AbTaskQueue, one to refresh and one to load
 * more. Each item's get() fills list_new through getData, and its update() moves those rows into
 * list, the list the adapter shows. list_new is the buffer passed from get to update, and pagenum
 * picks the page to request. A refresh is queued in onStart, so one runs each time the activity
 * starts.
 */
package com.braremex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class NoticeTenderListActivity extends BaseActivity implements
		OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_reply;
	/**
	 * The same instance is handed to the adapter in initWidget, so it is changed in place and
	 * never replaced.
	 */
	private ArrayList<ReplyNotice> list = null;
	/**
	 * Filled by getData inside a task's get() and emptied by its update(); each get() starts it as
	 * a fresh list.
	 */
	private ArrayList<ReplyNotice> list_new =null;
	private ReplyNoticeListAdapter adapter;
	private User user;
	private Dialog mDialog;

	/**
	 * Set in initWidget, which onCreate calls before onStart queues any task.
	 */
	private AbTaskQueue mAbTaskQueue = null;

	/**
	 * Holds the page being requested. Refresh resets it to 1 and load-more increments it. A
	 * load-more that brings no rows (getData's failures leave list_new empty) or throws decrements
	 * it again, so the same page is asked for next time.
	 */
	private int pagenum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		// 加载圆形进度环
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}
	
	public void onStart(){
		super.onStart();
		// The user is read again here, so the token used by getData reflects the stored user each
		// time the screen starts.
		user = SPUtils.getuser(this);
		final AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// The list is cleared even when the fetch brought nothing, so a failed refresh
				// leaves the list empty.
				list.clear();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_reply.stopRefresh();
			}

			@Override
			public void get() {
				try {
					// Going back to page 1 lets a refresh after several load-mores start over from
					// the top.
					pagenum = 1;
					list_new = new ArrayList<ReplyNotice>();
					getData();
				} catch (Exception e) {
					// Rows added before the exception are dropped, so update() never shows part of
					// a page.
					list_new.clear();
				}
			}

		};

		final AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Load-more only appends, and it leaves the list untouched when no rows came back;
				// the footer is stopped either way.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_reply.stopLoadMore();
			}

			@Override
			public void get() {
				try {
					Thread.sleep(700);
					pagenum++;
					list_new = new ArrayList<ReplyNotice>();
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
		
		lv_reply.setAbOnListViewListener(new AbOnListViewListener() {

			@Override
			public void onRefresh() {
				// Each pull queues the same two item objects built in onStart.
				mAbTaskQueue.execute(item1);
			}

			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		mAbTaskQueue.execute(item1);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NoticeTenderList"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeTenderList");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		// The list must exist before the adapter is built, because the adapter keeps this
		// instance.
		list = new ArrayList<ReplyNotice>();
		user = SPUtils.getuser(this);
		
		mAbTaskQueue = AbTaskQueue.getInstance();

		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_reply = (AbPullListView)findViewById(R.id.lv_search);
		adapter = new ReplyNoticeListAdapter(NoticeTenderListActivity.this, list,
				user);
		lv_reply.setAdapter(adapter);
		tv_title_middle.setText("中选");

		iv_title_left.setOnClickListener(NoticeTenderListActivity.this);

		// ListView点击事件监听
		lv_reply.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				Intent intent_idea = new Intent(NoticeTenderListActivity.this,
						IdeaDetail3Activity.class);
				// The header takes position 0, so row arg2 maps to list index arg2 - 1; for
				// example, arg2 = 1 opens list.get(0).
				intent_idea.putExtra("idea_id", list.get(arg2 - 1).getIdea()
						.getId());
				startActivity(intent_idea);
			}
		});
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

	/**
	 * Requests page pagenum by appending the access token and page to URL_GetMsgTenderList. A
	 * reply of "-5" from doGet is treated as a connection failure. On "succeed", each item becomes
	 * a ReplyNotice with an Idea built from its nested "article" and is appended to list_new; any
	 * other result shows the server's message. The finally block closes the dialog whenever the
	 * reply is not "-5".
	 */
	private void getData() {

		String result_str = WebUtitle.doGet(Consts.URL_GetMsgTenderList
				+ user.getAccess_token()+"&page="+pagenum);
		if (result_str.equals("-5")) {
			Toast.makeText(NoticeTenderListActivity.this, "链接失败", 1000).show();
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result_str);
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				// 是否成功
				if (recvstr.equals("succeed")) {
					JSONArray jsonArr = jsonObj1.getJSONArray("items");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObjStr = jsonArr.optJSONObject(i);
						String create_at = jsonObjStr.optString("create_at");
						String content = jsonObjStr.optString("content");
						// "article" is read as a string and parsed again. If it is missing or
						// malformed, the constructor throws a JSONException, which is caught
						// below; that ends the loop but keeps the rows already added to list_new.
						JSONObject jo_idea=new JSONObject(jsonObjStr.optString("article"));
						String article_id = jo_idea.optString("article_id");
						String nickname_idea=jo_idea.optString("nickname");
						String avatar_idea=jo_idea.optString("avatar");
						String post_content=jo_idea.optString("post_content");
						Idea idea = new Idea();
						idea.setAvatar(avatar_idea);
						idea.setNickname(nickname_idea);
						idea.setPost_content(post_content);
						idea.setId(article_id);

						ReplyNotice rn = new ReplyNotice();
						// The send id and the idea id both take the article id.
						rn.setSend_id(article_id);
						rn.setCreate_at(create_at);
						rn.setContent(content);
						rn.setIdea(idea);

						list_new.add(rn);
					}
					if (mDialog != null) {
						mDialog.dismiss();
					}
				} else {
					Toast.makeText(NoticeTenderListActivity.this, message, 1000)
							.show();
				}
			} catch (JSONException ex) {
				System.out.println("JSON异常：" + ex.getMessage());
			}finally{
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		}

	}

	/**
	 * 圆形进度环
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// The dialog consumes HOME and SEARCH; every other key, back included, gets the dialog's
		// default handling.
		OnKeyListener keyListener = new OnKeyListener() {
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
		// The layout is set after show(), so it replaces the content that AlertDialog installs
		// when it is shown.
		mDialog.setContentView(layout);
	}
}
