/*
 * Shows a pull-to-refresh list of active users fetched page by page from the server, and opens a
 * user's profile on tap. onStart builds two tasks for the shared AbTaskQueue: the refresh task
 * resets to page 1 and replaces the list, and the load-more task fetches the next page and appends
 * it. Both use list_new as a staging buffer that getData fills and the task's update() moves into
 * list, the same list instance the adapter displays. A loading dialog shown in onCreate is
 * dismissed once data or a failure arrives.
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
import com.braremex.utils.WebUtitle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveUserActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	private ActiveUserListAdapter adapter;
	private AbPullListView lv_user;
	private User user;
	/**
	 * list is created once in initWidget and handed to the adapter, so it is only changed in place
	 * (clear, addAll); list_new is replaced with a fresh buffer before each fetch.
	 */
	private ArrayList<UserOther> list=null,list_new=null;
	/**
	 * Loading dialog from showRoundProcessDialog; it is null-checked wherever it is dismissed.
	 */
	private Dialog mDialog;
	/**
	 * Page number sent to the server. It starts at 1, goes back to 1 on refresh, and load-more
	 * raises it by one. If a load-more fetch brings no rows (as when it failed), it is lowered again.
	 */
	private int pagenum=1;
	private AbTaskQueue mAbTaskQueue = null; //Task执行对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_active);
		initWidget();
		showRoundProcessDialog(ActiveUserActivity.this, R.layout.loading_process_dialog_anim);
	}
	@Override
    public void onStart() {
		super.onStart();
		// The stored user is read again on each start, so requests use the current access token.
		user=SPUtils.getuser(this);
		
		final AbTaskItem item1 = new AbTaskItem();
        item1.listener = new AbTaskListener() {
            
            @Override
            public void update() {
            	// A refresh replaces everything: old rows are cleared even when the new page came
            	// back empty, so a failed refresh leaves an empty list.
            	list.clear();
                if (list_new != null && list_new.size() > 0) {
    				list.addAll(list_new);
    				list_new.clear();
    			}
    			adapter.notifyDataSetChanged();
    			if (null != mDialog)
    				mDialog.dismiss();
    			lv_user.stopRefresh();
            }
            
            @Override
            public void get() {
                try {
	    				pagenum=1;
	    				list_new=new ArrayList<UserOther>();
	    				getData("");
                } catch (Exception e) {
                	// On a failure the buffer is emptied, so update() shows an empty page rather
                	// than partial rows.
                	list_new.clear();
                }
            }
        };
        // 请求2的配置
        final AbTaskItem item2 = new AbTaskItem();
        item2.listener = new AbTaskListener() {
            
            @Override
            public void update() {
        		// Load-more only touches the list when rows arrived; with none, the current rows
        		// stay and only the footer state is reset.
        		if (list_new != null && list_new.size() > 0) {
    				list.addAll(list_new);
    				adapter.notifyDataSetChanged();
    				list_new.clear();
    				if (null != mDialog)
    					mDialog.dismiss();
    			}
    			lv_user.stopLoadMore();
            }
            
            @Override
            public void get() {
                try {
                	Thread.sleep(700);
                	// The page is raised before the fetch. It is lowered again when the page brought
                	// no rows (getData's failures leave list_new empty), so the next load-more asks
                	// for the same page.
                	pagenum=pagenum+1;
	    				list_new=new ArrayList<UserOther>();
	    				getData("");
	    				if (list_new.isEmpty()) {
	    					pagenum=pagenum-1;
	    				}
                } catch (Exception e) {
                	list_new.clear();
                	pagenum=pagenum-1;
                }
            }
        };
        
      //设置监听器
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
        
        // Each onStart, including a return from another screen, registers the listener again with
        // new tasks and starts a refresh from page 1.
        mAbTaskQueue.execute(item1);
        
    }
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same page name, so the analytics service can pair them
		// for this screen.
		MobclickAgent.onPageStart("ActiveUser"); // 统计页面，"页面名称"为自定义的当前页面别名
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActiveUser");
		MobclickAgent.onPause(this);
	}

	@Override
	public void initWidget() {
		user=SPUtils.getuser(this);
		list=new ArrayList<UserOther>();
		mAbTaskQueue = AbTaskQueue.getInstance();
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_user = (AbPullListView) findViewById(R.id.lv_user);
		adapter = new ActiveUserListAdapter(this, list, user);
		lv_user.setAdapter(adapter);

		tv_title_middle.setText("活跃用户");

		iv_title_left.setOnClickListener(this);
		
		lv_user.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if (arg2 < 1 || arg2 > list.size()) {
					return;
				}
				Intent intent_others = new Intent(ActiveUserActivity.this,
						OthersActivity.class);
				intent_others.putExtra("uid", list.get(arg2 - 1).getUid());
				startActivity(intent_others);
			}
		});
	}
	/**
	 * Blocks on a GET built from the access token, the URI-encoded keyword and pagenum, and
	 * appends one UserOther per item to list_new; it never touches list, so callers must set
	 * list_new to a new list first. A "-5" reply is treated as a connection failure and a result
	 * other than "succeed" shows the server message; both leave list_new without rows, while a
	 * malformed reply is only printed.
	 */
	private void getData(String keyword) {
		String result = WebUtitle.doGet(Consts.URL_USERACTIVE
				+ user.getAccess_token()
				+ "&keyword="+Uri.encode(keyword)
				+ "&page="+pagenum);	
		if (result.equals("-5")) {
			Toast.makeText(this, "链接失败", 1000).show();
		} else {
			try {
				JSONObject jsonObj1 = new JSONObject(result);
				String recvstr = jsonObj1.getString("result");
				String message = jsonObj1.getString("message");
				if (recvstr.equals("succeed")) {
					JSONArray jsonArr = jsonObj1.getJSONArray("items");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject jsonObjStr = null;
						jsonObjStr = jsonArr.optJSONObject(i);
						String uid = jsonObjStr.optString("uid");
						String nickname = jsonObjStr.optString("nickname");
						String article_num = jsonObjStr.optString("article_num");
						String fans_num = jsonObjStr.optString("fans_num");
						String occupation_name = jsonObjStr.optString("occupation_name");
						String avatar = jsonObjStr.optString("avatar");
						String is_attention = jsonObjStr.optString("is_attention");
						
						// This local UserOther hides the user field inside the loop; the field's
						// token was already used to build the request above.
						UserOther user=new UserOther();
						user.setUid(uid);
						user.setNickname(nickname);
						user.setArticle_num(article_num);
						user.setFans_num(fans_num);
						user.setOccupation_name(occupation_name);
						user.setAvatar(avatar);
						user.setIs_attention(is_attention);
							
						list_new.add(user);
					}
					if (null != mDialog)
						mDialog.dismiss();
				} else {
					Toast.makeText(this, message, 1000).show();
				}
			} catch (JSONException e) {

				System.out.println("JSON异常：" + e.getMessage());
			}finally {
				// The finally block dismisses the dialog after success, a server error or a JSON
				// error alike; only the "-5" branch leaves the dismissal to the tasks' update().
				if (null != mDialog) {
					mDialog.dismiss();
				}
			}
		}
	}
	
	/**
	 * Builds a bare AlertDialog with the given layout as a loading indicator and stores it in
	 * mDialog. Its key listener consumes HOME and SEARCH and returns false for other keys, so
	 * those keep their normal dialog handling.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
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
