/*
 * Shows a user's collected ideas in three tabbed pull-to-refresh lists, all fed by one collection
 * endpoint with a different article_type (1, 3 and 2 for tabs one, two and three). Each tab owns a
 * shown list, a pending batch filled by its getData method and a page counter. onStart builds a
 * refresh task and a load-more task per tab: the get step fills the pending batch, and the update
 * step moves it into the shown list and stops the list's spinner. initWidget must run before
 * onStart, because the tasks use the lists, adapters and views it creates. Tab clicks, a stored
 * EDIT flag read in onResume, and results from the detail screens decide which tab is visible,
 * when it reloads and which rows are removed.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskQueue;
import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
import com.braremex.utils.StringUtils;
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
 * 收藏的点子
 */

public class NewMyAttentionIdeaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Loading dialog. Each showRoundProcessDialog call replaces it, and the task updates, the
	 * getData finally blocks and the handler dismiss whichever dialog it holds at that moment.
	 */
	private Dialog mDialog;
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	/**
	 * Stored login user read through SPUtils. Its access token goes into every request URL, and it
	 * is handed to the three adapters.
	 */
	private User user;

	/**
	 * Id of the user whose collection is shown, taken from the uid intent extra. It stays empty
	 * only when initWidget closes the screen because the extra is missing.
	 */
	private String uid = "";
	
	/**
	 * Tab headers. The selected one gets the bg_title colour and the other two get ccc.
	 */
	private TextView tv_1,tv_2,tv_3;
	/**
	 * Lists for tabs one to three. Only one is VISIBLE at a time; the others are INVISIBLE, so
	 * they keep their layout space.
	 */
	private AbPullListView lv_1,lv_2,lv_3;
	private IdeaListAdapter2 adapter1,adapter2,adapter3;

	/**
	 * Rows shown by adapter1. The adapter was built on this same object, so it is only changed in
	 * place (clear, addAll, remove) and never reassigned.
	 */
	private ArrayList<Idea> list1 = null;
	/**
	 * Pending batch for tab one. It is created empty before each request and filled by getData1,
	 * which sets it to null when the request throws; the update step then empties it into list1.
	 */
	private ArrayList<Idea> list_new1 = null;
	/**
	 * Last page requested for tab one. Refresh resets it to 1, and load more raises it before
	 * fetching.
	 */
	private int pagenum1 =1;
	
	/**
	 * Same three roles as list1, list_new1 and pagenum1, for tab two (article_type 3, filled by
	 * getData2).
	 */
	private ArrayList<Idea> list2 = null;
	private ArrayList<Idea> list_new2 = null;
	private int pagenum2 =1;
	
	/**
	 * Same three roles for tab three (article_type 2, filled by getData3).
	 */
	private ArrayList<Idea> list3 = null;
	private ArrayList<Idea> list_new3 = null;
	private int pagenum3 =1;
	
	/**
	 * Shared queue from AbTaskQueue.getInstance(); every load on this screen is run through it.
	 */
	private AbTaskQueue mAbTaskQueue = null;
	
	/**
	 * One empty-state label shared by all three lists. It is created in code in initWidget and
	 * attached under whichever list last refreshed with no rows.
	 */
	private TextView emptyView;
	
	/**
	 * Tasks built in onStart. item1, item3 and item5 refresh tabs one, two and three from page 1;
	 * item2, item4 and item6 load the next page of the same tabs.
	 */
	private AbTaskItem item1,item2,item3,item4,item5,item6;
	
	/**
	 * Set true in onCreate and cleared by onStart when it starts the first tab-one load, so a
	 * later onStart does not reload.
	 */
	private boolean first=true;//是否是第一次加载

	
	/**
	 * Handles messages posted from the task code. Code 1 shows the loading dialog, 2 appends
	 * pending tab-one rows, 3 hides the empty label, and 6 shows msg.obj as a long toast; any
	 * other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showRoundProcessDialog(NewMyAttentionIdeaActivity.this,
						R.layout.loading_process_dialog_anim);
				break;
			case 2:
				// Null here means the last getData1 call threw. The pending rows are cleared after
				// the adapter is notified, so they cannot be appended twice.
				if(list_new1!=null){
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			case 3:
				emptyView.setVisibility(View.GONE);
				break;
			case 6:
				// String concatenation turns msg.obj into text, so a message with no obj shows
				// "null".
				Toast.makeText(NewMyAttentionIdeaActivity.this, msg.obj+"", Toast.LENGTH_LONG)
				.show();
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_list);
		// initWidget reads the uid extra and creates the lists, adapters and empty label that the
		// tasks built in onStart depend on, so it has to run first.
		initWidget();
		first = true;
		// This dialog is closed by the update step of the first tab-one load, which onStart starts
		// because first is true.
		showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("Home");
		// emptyView is null only before initWidget has run. Hiding it clears an empty label left
		// over from another tab.
		if(emptyView!=null){
			emptyView.setVisibility(View.GONE);
		}
		// EDIT is a stored flag ("1", "2" or "3") that selects a tab to show and reload on return.
		// For example, "2" highlights tv_2, shows lv_2 and runs item3, which refreshes tab two
		// from page 1. Any other value leaves the tabs as they are.
		if("1".equals(SPUtils.get(this, "EDIT", "0"))){
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			first = false;
			mAbTaskQueue.execute(item1);
		}else if("2".equals(SPUtils.get(this, "EDIT", "0"))){
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item3);
		}else if("3".equals(SPUtils.get(this, "EDIT", "0"))){
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item5);
		}
		// Reset to "0" so the same flag does not trigger another reload on the next resume.
		SPUtils.put(this, "EDIT", "0");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, so requests made after this point use the user that is stored
		// now.
		user  = SPUtils.getuser(this);
		// Tasks and their listeners are rebuilt on every onStart, while the lists and adapters
		// from initWidget are reused.
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Refresh replaces the shown rows. Because the list is cleared first, a batch with
				// no rows (empty, or null after a failed request) leaves the tab empty and
				// attaches the empty label.
				list1.clear();
				if(list_new1!=null&&list_new1.size()>0){
					list1.addAll(list_new1);
					list_new1.clear();
				}else{
					((ViewGroup)lv_1.getParent()).removeView(emptyView);
					((ViewGroup)lv_1.getParent()).addView(emptyView);
					// Calling removeView before addView stops the label from being added to this
					// parent while it is already its child, which addView rejects with an
					// IllegalStateException. setEmptyView then shows the label while the list has
					// no rows.
					lv_1.setEmptyView(emptyView);
				}
				adapter1.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Ends the pull-header animation whether or not any rows arrived.
				lv_1.stopRefresh();
			}
			@Override
			public void get() {
				try {
					// Without a network, the page counter and the pending batch are left untouched
					// and only a toast is posted through mHandler.
					if(isNetWork(NewMyAttentionIdeaActivity.this)){
						// Refresh always starts again from page 1 with a new empty batch.
						pagenum1 = 1;
						list_new1 = new ArrayList<Idea>();
						getData1();
					}else{
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// list_new1 can be null here if getData1 set it to null on failure.
					if(list_new1!=null)
						list_new1.clear();
				}
			}
		};
		
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Load more only appends. An empty or null batch leaves the shown rows and the
				// loading dialog as they were.
				if(list_new1!=null&&list_new1.size()>0){
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				// Always ends the footer's load-more state.
				lv_1.stopLoadMore();
			}
			
			@Override
			public void get() {
				try {
					// Load more waits 700 ms and then asks for the next page. The counter is
					// raised before the request, and lowered again when the request failed
					// (getData1 then nulls list_new1) or the catch runs, so a failed attempt
					// retries the same page. For example, after pages 1 and 2, a failure while
					// fetching page 3 leaves pagenum1 at 2.
					Thread.sleep(700);
					pagenum1++;
					list_new1 = new ArrayList<Idea>();
					getData1();
					if (list_new1 == null) {
						pagenum1--;
					}
				} catch (Exception e) {
					list_new1.clear();
					pagenum1--;
				}
			}
		};
		
		// Pulling down runs the refresh task, and reaching the bottom runs the load-more task.
		lv_1.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		
		item3 = new AbTaskItem();
		item3.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Same refresh steps as item1, applied to list2, adapter2 and lv_2.
				list2.clear();
				if(list_new2!=null&&list_new2.size()>0){
					list2.addAll(list_new2);
					list_new2.clear();
				}else{
					((ViewGroup)lv_2.getParent()).removeView(emptyView);
					((ViewGroup)lv_2.getParent()).addView(emptyView);
					lv_2.setEmptyView(emptyView);
				}
				adapter2.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_2.stopRefresh();
			}
			@Override
			public void get() {
				try {
					if(isNetWork(NewMyAttentionIdeaActivity.this)){
						// Tab two's refresh also restarts from page 1 with a new batch.
						pagenum2 = 1;
						list_new2 = new ArrayList<Idea>();
						getData2();
					}else{
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					list_new2.clear();
				}
			}
		};
		
		// Load more for tab two, with the same 700 ms wait and page rollback as item2; getData2
		// fetches the page.
		item4 = new AbTaskItem();
		item4.listener = new AbTaskListener() {
			@Override
			public void update() {
				if(list_new2!=null&&list_new2.size()>0){
					list2.addAll(list_new2);
					adapter2.notifyDataSetChanged();
					list_new2.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_2.stopLoadMore();
			}
			
			@Override
			public void get() {
				try {
					Thread.sleep(700);
					pagenum2++;
					list_new2 = new ArrayList<Idea>();
					getData2();
					// getData2 sets list_new2 to null only when its request threw; in that case
					// the page is lowered again so the next attempt asks for the same page.
					if (list_new2 == null) {
						pagenum2--;
					}
				} catch (Exception e) {
					list_new2.clear();
					pagenum2--;
				}
			}
		};
		
		// Tab two's pull and load-more gestures, wired to item3 and item4.
		lv_2.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item3);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item4);
			}
		});
		
		// Refresh for tab three. It runs the same steps as item1, with getData3 requesting
		// article_type 2.
		item5 = new AbTaskItem();
		item5.listener = new AbTaskListener() {
			@Override
			public void update() {
				list3.clear();
				if(list_new3!=null&&list_new3.size()>0){
					list3.addAll(list_new3);
					list_new3.clear();
				}else{
					((ViewGroup)lv_3.getParent()).removeView(emptyView);
					((ViewGroup)lv_3.getParent()).addView(emptyView);
					lv_3.setEmptyView(emptyView);
				}
				adapter3.notifyDataSetChanged();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				lv_3.stopRefresh();
			}
			@Override
			public void get() {
				try {
					if(isNetWork(NewMyAttentionIdeaActivity.this)){
						pagenum3 = 1;
						list_new3 = new ArrayList<Idea>();
						getData3();
					}else{
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					list_new3.clear();
				}
			}
		};
		
		// Load more for tab three, with the same wait and rollback as item2, using pagenum3 and
		// list_new3.
		item6 = new AbTaskItem();
		item6.listener = new AbTaskListener() {
			@Override
			public void update() {
				if(list_new3!=null&&list_new3.size()>0){
					list3.addAll(list_new3);
					adapter3.notifyDataSetChanged();
					list_new3.clear();
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}
				lv_3.stopLoadMore();
			}
			
			@Override
			public void get() {
				try {
					Thread.sleep(700);
					pagenum3++;
					list_new3 = new ArrayList<Idea>();
					getData3();
					if (list_new3 == null) {
						pagenum3--;
					}
				} catch (Exception e) {
					list_new3.clear();
					pagenum3--;
				}
			}
		};
		
		// Tab three's pull and load-more gestures, wired to item5 and item6.
		lv_3.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item5);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item6);
			}
		});
		
		// Only the first onStart after onCreate starts a load; later starts keep the rows already
		// shown.
		if(first){
			first = false;
			mAbTaskQueue.execute(item1);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Home");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			if(emptyView!=null){
				emptyView.setVisibility(View.GONE);
			}
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			// A tab reloads on click only while its list is empty. Switching back to a tab that
			// already has rows keeps those rows and its page counter.
			if(list1==null||list1.size()<=0){
				showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
				first = false;
				mAbTaskQueue.execute(item1);
			}
			break;

		case R.id.tv_2:
			if(emptyView!=null){
				emptyView.setVisibility(View.GONE);
			}
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			if(list2==null||list2.size()<=0){
				showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item3);
			}
			break;
			
		case R.id.tv_3:
			if(emptyView!=null){
				emptyView.setVisibility(View.GONE);
			}
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			if(list3==null||list3.size()<=0){
				showRoundProcessDialog(this, R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item5);
			}
			break;
			
		// The title's left image closes the screen.
		case R.id.iv_title_left:
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void initWidget() {
		user  = SPUtils.getuser(this);
		// finish() only schedules the close. When the uid extra is empty, the rest of the setup
		// still runs with uid left as "".
		if(!StringUtils.isEmpty(getIntent().getStringExtra("uid"))){
			uid = getIntent().getStringExtra("uid");//userID
		}else{
			finish();
		}
		
		iv_title_left   = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView)findViewById(R.id.tv_title_middle);
		// The title text comes from the caller's title extra.
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		
		mAbTaskQueue = AbTaskQueue.getInstance();

		// The label is built in code and has no parent until a refresh with no rows attaches it.
		emptyView = new TextView(this);  
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无数据");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		
		tv_1 = (TextView)findViewById(R.id.tv_1);
		tv_2 = (TextView)findViewById(R.id.tv_2);
		tv_3 = (TextView)findViewById(R.id.tv_3);
		
		list1 = new ArrayList<Idea>();
		lv_1  = (AbPullListView)findViewById(R.id.lv_1);
		// The adapter is given list1 itself, which is why every later change works on this same
		// object.
		adapter1 = new IdeaListAdapter2(this,list1,user);
		lv_1.setAdapter(adapter1);
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The pull header and the load-more footer map to no row.
				if(arg2<1||arg2>list1.size()) return;
				Intent intent_idea = new Intent(NewMyAttentionIdeaActivity.this, IdeaDetail1Activity.class);
				// Position arg2 counts the pull header as position 0, so the row is arg2-1.
				// Tapping position 3 opens list1.get(2) and passes posion 2; the detail screen can
				// send that index back as data to remove the row (request 101).
				intent_idea.putExtra("idea_id", list1.get(arg2-1).getId());
				intent_idea.putExtra("posion", arg2-1);
				startActivityForResult(intent_idea, 101);
			}
		});
		
		list2 = new ArrayList<Idea>();
		lv_2  = (AbPullListView)findViewById(R.id.lv_2);
		adapter2 = new IdeaListAdapter2(this,list2,user);
		lv_2.setAdapter(adapter2);
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg2<1||arg2>list2.size()) return;
				Intent intent_idea = new Intent(NewMyAttentionIdeaActivity.this, IdeaDetail2Activity.class);
				intent_idea.putExtra("idea_id", list2.get(arg2-1).getId());
				// Tab two also passes is_tender and uses request code 102 for the removal result.
				intent_idea.putExtra("is_tender", list2.get(arg2-1).getIs_tender());
				intent_idea.putExtra("posion", arg2-1);
				startActivityForResult(intent_idea, 102);
			}
		});
		
		list3 = new ArrayList<Idea>();
		lv_3  = (AbPullListView)findViewById(R.id.lv_3);
		adapter3 = new IdeaListAdapter2(this,list3,user);
		lv_3.setAdapter(adapter3);
		lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(arg2<1||arg2>list3.size()) return;
				Intent intent_idea = new Intent(NewMyAttentionIdeaActivity.this, IdeaDetail3Activity.class);
				intent_idea.putExtra("idea_id", list3.get(arg2-1).getId());
				intent_idea.putExtra("posion", arg2-1);
				// Tab three uses request code 103.
				startActivityForResult(intent_idea, 103);
			}
		});

		// The back image and the three tab headers all go to onClick.
		iv_title_left.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
	}
	
	
	//点子列表
	private void getData1() {
		// A new client is created for each call, and the finally block shuts down its connection
		// manager.
		HttpClient httpClient = new DefaultHttpClient();
		// The URL is URL_GETARTICLECOLLECT followed directly by the access token, then user_id,
		// article_type=1 and the page. For example, page 2 ends with &article_type=1&page=2.
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLECOLLECT + user.getAccess_token()+"&user_id="+uid+"&article_type=1&page="+pagenum1);
		// The logged URL leaves the access token out.
		Log.e("ideadev", "----------- url = "+Consts.URL_GETARTICLECOLLECT +"&user_id="+uid+"&article_type=1&page="+pagenum1);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity 	  = response.getEntity();
			// A response with no entity adds no rows and only shows a toast.
			if (entity!=null) {  
				String json = EntityUtils.toString(entity,"utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					String recvstr 		= jsonObj1.getString("result").toString();
					String message 		= jsonObj1.getString("message").toString();
					// Only a result of "succeed" yields rows; each item becomes an Idea appended
					// to list_new1.
					if(recvstr.equals("succeed")){
						JSONArray jsonArr= jsonObj1.getJSONArray("items");
						for(int i=0;i<jsonArr.length();i++)
						{
							// optJSONObject gives null for an element that is not an object, and
							// the next optString call then throws, which the outer catch turns
							// into list_new1 = null. optString itself gives "" for a missing key.
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);  
							String id 				= jsonObjStr.optString("id");
							String post_title 		= jsonObjStr.optString("post_title");
							String post_content 	= jsonObjStr.optString("post_content");
							String create_by 		= jsonObjStr.optString("create_by");
							String create_at 		= jsonObjStr.optString("create_at");
							String support_count 	= jsonObjStr.optString("support_count");
							String unsupport_count 	= jsonObjStr.optString("unsupport_count");
							String comment_count 	= jsonObjStr.optString("comment_count");
							String nickname 		= jsonObjStr.optString("nickname");
							String avatar 			= jsonObjStr.optString("avatar");
							String comment_status 	= jsonObjStr.optString("comment_status");
							String interest_name 	= jsonObjStr.optString("interest_name");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money    = jsonObjStr.optString("need_money");
							String is_finish     = jsonObjStr.optString("is_finish");
							String is_attention  = jsonObjStr.optString("is_attention");
							String rate          = jsonObjStr.optString("rate");
							String havetime      = jsonObjStr.optString("havetime");
							String supportnum    = jsonObjStr.optString("supportnum");
							String article_type  = jsonObjStr.optString("article_type");
							String is_tender     = jsonObjStr.optString("is_tender");
							String is_support    = jsonObjStr.optString("is_support");

							// getJSONArray throws a JSONException when file is missing or is not
							// an array. That ends the loop, and ideas already added from earlier
							// items stay in the batch.
							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j); 
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}
							Idea idea= new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setReceive_money(receive_money);
							idea.setNeed_money(need_money);
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							idea.setInterest_name(interest_name);

							list_new1.add(idea);
						}	
						
						
					}else{
						// An authentication-failure message ends the session. The code dismisses
						// the dialog, opens LoginActivity with do=finish, closes this screen,
						// posts a toast and removes the stored user.
						if("认证失败".equals(message)){
							if(mDialog.isShowing()){
								mDialog.dismiss();
							}
							Intent intent = new Intent(this, LoginActivity.class);
							intent.putExtra("do", "finish");
							startActivity(intent);
							finish();
							
							Message msg = new Message();
							msg.what = 6;
							msg.obj = "账号在其他地方登陆";
							mHandler.sendMessage(msg);
							
							SPUtils.removeuser(this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply keeps list_new1 as a list, possibly partial, so load more
					// does not roll the page back.
					Toast.makeText(this, "链接失败",1000).show();
				}
			} else {  
				Toast.makeText(this, "连接失败",1000).show();
			}  
		} catch (Exception e) {
			e.printStackTrace();
			// Null is the signal that the load-more get checks to undo its page increment, and
			// that the update steps treat as no rows.
			list_new1 = null;
		}finally{
			// Runs on success and on failure: it releases the client's connections and closes the
			// loading dialog.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
	
	//点子列表
	private void getData2() {
		HttpClient httpClient = new DefaultHttpClient();
		// Tab two requests article_type=3 with pagenum2. There is no log line and no
		// authentication branch, so any result other than succeed simply adds no rows.
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLECOLLECT + user.getAccess_token()+"&user_id="+uid+"&article_type=3&page="+pagenum2);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity 	  = response.getEntity();
			if (entity!=null) {  
				String json = EntityUtils.toString(entity,"utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					String recvstr 		= jsonObj1.getString("result").toString();
					// The value is not used. Reading it makes a reply with no message key fail as
					// a JSONException.
					jsonObj1.getString("message");
					if(recvstr.equals("succeed")){
						JSONArray jsonArr= jsonObj1.getJSONArray("items");
						for(int i=0;i<jsonArr.length();i++)
						{
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);  
							String id 				= jsonObjStr.optString("id");
							String post_title 		= jsonObjStr.optString("post_title");
							String post_content 	= jsonObjStr.optString("post_content");
							String create_by 		= jsonObjStr.optString("create_by");
							String create_at 		= jsonObjStr.optString("create_at");
							String support_count 	= jsonObjStr.optString("support_count");
							String unsupport_count 	= jsonObjStr.optString("unsupport_count");
							String comment_count 	= jsonObjStr.optString("comment_count");
							String nickname 		= jsonObjStr.optString("nickname");
							String avatar 			= jsonObjStr.optString("avatar");
							String comment_status 	= jsonObjStr.optString("comment_status");
							String interest_name 	= jsonObjStr.optString("interest_name");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money    = jsonObjStr.optString("need_money");
							String is_finish     = jsonObjStr.optString("is_finish");
							String is_attention  = jsonObjStr.optString("is_attention");
							String rate          = jsonObjStr.optString("rate");
							String havetime      = jsonObjStr.optString("havetime");
							String supportnum    = jsonObjStr.optString("supportnum");
							String article_type  = jsonObjStr.optString("article_type");
							String is_tender     = jsonObjStr.optString("is_tender");
							String is_support    = jsonObjStr.optString("is_support");

							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j= 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j); 
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}
							Idea idea= new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setReceive_money(receive_money);
							idea.setNeed_money(need_money);
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							idea.setInterest_name(interest_name);
							
							list_new2.add(idea);
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "链接失败",1000).show();
				}
			} else {  
				Toast.makeText(this, "连接失败",1000).show();
			}  
		} catch (Exception e) {
			e.printStackTrace();
			list_new2 = null;
		}finally{
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
	
	private void getData3() {
		HttpClient httpClient = new DefaultHttpClient();
		// Tab three requests article_type=2 with pagenum3 and otherwise parses the reply the same
		// way as getData2.
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLECOLLECT + user.getAccess_token()+"&user_id="+uid+"&article_type=2&page="+pagenum3);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity 	  = response.getEntity();
			if (entity!=null) {  
				String json = EntityUtils.toString(entity,"utf-8");
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					String recvstr 		= jsonObj1.getString("result").toString();
					// As in getData2, this is read only so that the message key is required.
					jsonObj1.getString("message");
					if(recvstr.equals("succeed")){
						JSONArray jsonArr= jsonObj1.getJSONArray("items");
						for(int i=0;i<jsonArr.length();i++)
						{
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);  
							String id 				= jsonObjStr.optString("id");
							String post_title 		= jsonObjStr.optString("post_title");
							String post_content 	= jsonObjStr.optString("post_content");
							String create_by 		= jsonObjStr.optString("create_by");
							String create_at 		= jsonObjStr.optString("create_at");
							String support_count 	= jsonObjStr.optString("support_count");
							String unsupport_count 	= jsonObjStr.optString("unsupport_count");
							String comment_count 	= jsonObjStr.optString("comment_count");
							String nickname 		= jsonObjStr.optString("nickname");
							String avatar 			= jsonObjStr.optString("avatar");
							String comment_status 	= jsonObjStr.optString("comment_status");
							String interest_name 	= jsonObjStr.optString("interest_name");
							String receive_money = jsonObjStr.optString("receive_money");
							String need_money    = jsonObjStr.optString("need_money");
							String is_finish     = jsonObjStr.optString("is_finish");
							String is_attention  = jsonObjStr.optString("is_attention");
							String rate          = jsonObjStr.optString("rate");
							String havetime      = jsonObjStr.optString("havetime");
							String supportnum    = jsonObjStr.optString("supportnum");
							String article_type  = jsonObjStr.optString("article_type");
							String is_tender     = jsonObjStr.optString("is_tender");
							String is_support    = jsonObjStr.optString("is_support");

							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j= 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j); 
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id"));
								f.setUrl(jsonObjStrp.optString("url"));
								list_file.add(f);
							}
							Idea idea= new Idea();
							idea.setId(id);
							idea.setPost_title(post_title);
							idea.setPost_content(post_content);
							idea.setCreate_by(create_by);
							idea.setCreate_at(create_at);
							idea.setSupport_count(support_count);
							idea.setUnsupport_count(unsupport_count);
							idea.setComment_count(comment_count);
							idea.setNickname(nickname);
							idea.setAvatar(avatar);
							idea.setComment_status(comment_status);
							idea.setFile(list_file);
							idea.setReceive_money(receive_money);
							idea.setNeed_money(need_money);
							idea.setIs_finish(is_finish);
							idea.setIs_attention(is_attention);
							idea.setRate(rate);
							idea.setHavetime(havetime);
							idea.setSupportnum(supportnum);
							idea.setArticle_type(article_type);
							idea.setIs_tender(is_tender);
							idea.setIs_support(is_support);
							idea.setInterest_name(interest_name);
							
							list_new3.add(idea);
						}	
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "链接失败",1000).show();
				}
			} else {  
				Toast.makeText(this, "连接失败",1000).show();
			}  
		} catch (Exception e) {
			e.printStackTrace();
			list_new3 = null;
		}finally{
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * Shows a loading dialog that swallows the home and search keys.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Returning true consumes HOME and SEARCH, so the dialog ignores them. Every other key,
		// including BACK, gets default handling and can cancel the dialog.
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
	
		// A new dialog is created on every call and stored in mDialog.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 101, 102 and 103 belong to tabs one to three. An OK result with a
		// non-negative data index removes that row; for example, data 2 removes the third row.
		switch (requestCode) {
		case 101:
			if(resultCode == RESULT_OK){
				// The default of -1 means no index was sent back, so nothing is removed.
				int posion = data.getIntExtra("data", -1);
				if(posion>=0){
					list1.remove(posion);
					adapter1.notifyDataSetChanged();
				}
			}
			break;
			
		case 102:
			if(resultCode == RESULT_OK){
				int posion = data.getIntExtra("data", -1);
				if(posion>=0){
					list2.remove(posion);
					adapter2.notifyDataSetChanged();
				}
			}
			break;
			
		case 103:
			if(resultCode == RESULT_OK){
				int posion = data.getIntExtra("data", -1);
				if(posion>=0){
					list3.remove(posion);
					adapter3.notifyDataSetChanged();
				}
			}
			break;

		default:
			break;
		}
	}
}
