/*
 * Shows a paged, pull-to-refresh list of comment notices for the signed-in user; tapping a row
 * opens the article the comment belongs to. The refresh task reloads page 1 and replaces the rows,
 * and the load-more task fetches the next page and appends it, with both sharing list_new and
 * pagenum. Each task's get fills list_new through getData, and its update then copies that page
 * into list, the adapter's backing list, and empties list_new. A loading dialog shown in onCreate
 * is closed once a fetch finishes.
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

public class NoticeReplyListActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private AbPullListView lv_reply;
	private ReplyNoticeListAdapter adapter;
	private ArrayList<ReplyNotice> list = null;
	/**
	 * Holds one page between a task's get and its update: get swaps in a fresh list, and update
	 * empties it after copying.
	 */
	private ArrayList<ReplyNotice> list_new = null;
	private User user;
	/**
	 * Refresh sets this to 1 and load-more adds 1, so after a refresh the next three load-mores
	 * request pages 2, 3 and 4.
	 */
	private int pagenum = 1;
	//加载
	private Dialog mDialog;
	//加载
	private AbTaskQueue mAbTaskQueue = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		initWidget();
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}
	@Override
	public void onStart() {
		super.onStart();
		// Task items and the list listener are rebuilt on every onStart, and the closing execute
		// reloads page 1 whenever the activity becomes visible again.
		user = SPUtils.getuser(this);
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Rows are cleared before the new page is added, so an empty first page leaves the
				// list empty.
				list.clear();
				adapter.notifyDataSetChanged();
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
				}
				if(mDialog != null){
					mDialog.dismiss();
				}
				lv_reply.stopRefresh();
            }
			
			@Override
			public void get() {
				try {
					pagenum = 1;
					list_new = new ArrayList<ReplyNotice>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}
			}
		};
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// An empty page neither changes the rows nor closes the dialog here; only the
				// load-more footer is stopped.
				if (list_new != null && list_new.size() > 0) {
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					if(mDialog != null){
						mDialog.dismiss();
					}
				}
				lv_reply.stopLoadMore();
            }
			
			@Override
			public void get() {
				try {
					Thread.sleep(700);
					// The page number is advanced before fetching. If getData throws, it is
					// stepped back so the next load-more retries that page.
					pagenum = pagenum + 1;
					list_new = new ArrayList<ReplyNotice>();
					getData();
				} catch (Exception e) {
					list_new.clear();
					pagenum = pagenum - 1;
				}
			}
		};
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
		mAbTaskQueue.execute(item1);
	}
	@Override
	public void onResume(){
		super.onResume();
	    MobclickAgent.onPageStart("NoticeReplyList"); //统计页面
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("NoticeReplyList");
	    MobclickAgent.onPause(this);
	}
	@Override
	public void initWidget() {
		list = new ArrayList<ReplyNotice>();
		user = SPUtils.getuser(this);
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView)findViewById(R.id.tv_title_middle);
		lv_reply = (AbPullListView)findViewById(R.id.lv_search);
		// Unlike the mention list, this adapter also receives the user read just above.
		adapter = new ReplyNoticeListAdapter(this, list, user);
		lv_reply.setAdapter(adapter);
		tv_title_middle.setText("评论");
		iv_title_left.setOnClickListener(this);
		lv_reply.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent_idea = new Intent(NoticeReplyListActivity.this, IdeaDetail1Activity.class);
				// Positions run one ahead of list indexes, so position 1 opens list.get(0); the
				// article id is taken from the nested Idea, which getData fills from the article
				// object.
				intent_idea.putExtra("idea_id", list.get(arg2-1).getIdea().getId());
				startActivity(intent_idea);
			}});
	}
	
	private void getData(){
		// A "-5" result is treated as a failed connection: a toast is shown and list_new stays
		// empty.
		String result = WebUtitle.doGet(Consts.URL_GETCOMMENTLIST + user.getAccess_token() + "&page=" + pagenum);
		if (result.equals("-5"))
		{
			Toast.makeText(NoticeReplyListActivity.this,"链接失败", 1000).show();
		}
		else
		{
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				String recvstr = jsonObj1.getString("result");
				// Both keys are read with getString, so a response lacking either one throws and
				// skips every item.
				String message = jsonObj1.getString("message");
				if (recvstr.equals("succeed"))
				{
					JSONArray jsonArr = jsonObj1.getJSONArray("items");
					for(int i=0;i<jsonArr.length();i++)
					{
						JSONObject jsonObjStr = jsonArr.optJSONObject(i);
						String send_id = jsonObjStr.optString("send_id");
						String message_id = jsonObjStr.optString("message_id");
						String nickname = jsonObjStr.optString("nickname");
						String avatar = jsonObjStr.optString("avatar");
						String create_at = jsonObjStr.optString("create_at");
						String content = jsonObjStr.optString("content");
						// optString returns the raw string, and for a nested object it returns
						// that object's JSON text.
						String parent_comment = jsonObjStr.optString("parent_comment");
						// A missing article key yields an empty string, which makes the
						// constructor throw and ends the loop, keeping earlier items. An empty
						// object instead gives an Idea with empty fields.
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
						rn.setMessage_id(message_id);
						rn.setNickname(nickname);
						rn.setAvatar(avatar);
						rn.setCreate_at(create_at);
						rn.setContent(content);
						rn.setParent_comment(parent_comment);
						rn.setIdea(idea);
						list_new.add(rn);
					}
					if(mDialog != null){
						mDialog.dismiss();
					}
				}
				else
				{
					Toast.makeText(NoticeReplyListActivity.this, message, 1000).show();
				}
			} catch (JSONException ex) {
				System.out.println("JSON异常："+ex.getMessage());
			} finally{
				// This runs after success, a failed result and a JSON error alike, so every parse
				// attempt closes the dialog.
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		}
	}
	/**
	* 
	*
	* @Description: 显示一个圆形进度框的dialog
	*/ 
	public void showRoundProcessDialog(Context mContext,int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				// HOME and SEARCH are swallowed while the dialog shows; other keys, back included,
				// reach the dialog's default handling.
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
		mDialog.setContentView(layout);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			// The title arrow always finishes here; unlike the mention list, it has no branch on
			// the launching intent.
			finish();
			break;
		default:
			break;
		}
    }
}
