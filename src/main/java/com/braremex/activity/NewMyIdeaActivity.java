/*
 * Shows one user's posts in three switchable pull-to-refresh lists, picked by the "uid" intent
 * extra. Each list pairs a refresh task and a load-more task on a shared AbTaskQueue. In each
 * pair, get() downloads a page into a staging list (list_new1..3) through getData1..3, and
 * update() moves the staged rows into the list the adapter shows. Tab taps, the "EDIT" preference
 * read in onResume, and the first onStart pick which list is visible and whether it reloads.
 * Detail screens opened from a row can report back a position, which onActivityResult removes from
 * that list.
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

public class NewMyIdeaActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	
	/**
	 * User id taken from the "uid" extra in initWidget and sent as user_id in every list request.
	 */
	private String uid="";
	
	private User user;
	
	/**
	 * Points at the most recent loading dialog only; each showRoundProcessDialog call replaces it,
	 * and the fetch and update paths dismiss whatever it holds.
	 */
	private Dialog mDialog;
	
	private TextView tv_1,tv_2,tv_3;
	
	/**
	 * One TextView shared by all three lists; the refresh updates move it under whichever list
	 * came back empty.
	 */
	private TextView emptyView;
	
	private IdeaListAdapter2 adapter1;
	private IdeaListAdapter2 adapter2;
	private IdeaListAdapter2 adapter3;
	
	private AbPullListView lv_1;
	private AbPullListView lv_2;
	private AbPullListView lv_3;
	
	/**
	 * Rows each adapter displays. The adapters are built over these same objects, so the lists are
	 * changed in place and never reassigned.
	 */
	private ArrayList<Idea> list1 = null;
	/**
	 * Staging list for tab 1. It is filled by getData1 and emptied once merged into list1; null
	 * marks a fetch that threw inside getData1.
	 */
	private ArrayList<Idea> list_new1 = null;
	/**
	 * Next page to request for tab 1. Refresh resets it to 1 and load-more advances it first, so
	 * after a refresh and two load-mores it holds 3.
	 */
	private int pagenum1 = 1;
	private ArrayList<Idea> list2 = null;
	private ArrayList<Idea> list_new2 = null;
	private int pagenum2 = 1;
	private ArrayList<Idea> list3 = null;
	private ArrayList<Idea> list_new3 = null;
	private int pagenum3 = 1;
	
	/**
	 * 下拉刷新和加载更多
	 */
	private AbTaskQueue mAbTaskQueue = null;
	private AbTaskItem item1;
	private AbTaskItem item2;
	private AbTaskItem item3;
	private AbTaskItem item4;
	private AbTaskItem item5;
	private AbTaskItem item6;
	/**
	 * Makes the initial tab 1 load in onStart happen only once, since onStart runs again each time
	 * the screen returns to the foreground.
	 */
	private boolean first = true;
	
	/**
	 * Runs on the main thread, so background code can post UI work here. What 6 shows msg.obj as a
	 * long toast, and it is the only code sent in this class.
	 */
	private Handler mHandler = new Handler(){
		 // 当有消息，用于显示读取状态
	    public void handleMessage(Message msg) {
	          switch (msg.what) {
	          case 1:
	        	  showRoundProcessDialog(NewMyIdeaActivity.this, R.layout.loading_process_dialog_anim);
	        	  break;
	          case 2:
	        	  // Appends any staged tab 1 rows, then empties the staging list so they are not
	        	  // appended twice.
	        	  if (list_new1!=null) {
						list1.addAll(list_new1);
						adapter1.notifyDataSetChanged();
						list_new1.clear();
				}
	        	  if (mDialog!=null) {
						mDialog.dismiss();
					}
	        	  break;
		      case 3:
		    	  emptyView.setVisibility(View.GONE);
		    	  break;  
			  case 6:
				  Toast.makeText(NewMyIdeaActivity.this, msg.obj+"", Toast.LENGTH_LONG).show();
				  break;
	          }
	    }};
	
	/**
	 * initWidget must run before anything else touches the views, lists or task queue, because
	 * onStart and onResume use all of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_list);
		initWidget();
		first = true;
		showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
	}

	/**
	 * Runs after onStart, so item1..item6 already exist when this method queues one of them.
	 */
	public  void onResume() {
		 super.onResume();
		 MobclickAgent.onPageStart("Home");
		 if (emptyView!=null) {
				emptyView.setVisibility(View.GONE);
		 }
		 // A stored "EDIT" flag of "1", "2" or "3" selects a tab and reloads it from page 1. Any
		 // other value leaves the current tab alone.
		 if ("1".equals(SPUtils.get(this, "EDIT", "0"))) {
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			
			showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
			
			// Clears the flag so the next onStart does not queue another initial tab 1 load.
			first =false;
			mAbTaskQueue.execute(item1);
		}else if ("2".equals(SPUtils.get(this, "EDIT", "0"))) {
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			
			showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item3);
		}else if ("3".equals(SPUtils.get(this, "EDIT", "0"))) {			
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			
			showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item5);
		}
		 // Resets the flag after reading it, so a reload happens once per value written elsewhere.
		 SPUtils.put(this, "EDIT", "0");
	}
	
	/**
	 * Rebuilds all six task items and list listeners on every start, and reloads the stored user
	 * so requests use its current access token.
	 */
	@Override
	public void onStart() {
		super.onStart();
		user = SPUtils.getuser(this);

		// Refresh task for tab 1: get() fetches page 1 into list_new1, and update() replaces list1
		// with it.
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Clears list1 even when the fetch returned nothing. An empty or null staging list
				// therefore leaves the list empty, with emptyView attached as its empty view.
				list1.clear();
				if (list_new1!=null&&list_new1.size()>0) {
					list1.addAll(list_new1);
					list_new1.clear();
				}
				else {
					((ViewGroup) lv_1.getParent()).removeView(emptyView);
			        ((ViewGroup) lv_1.getParent()).addView(emptyView);
			        lv_1.setEmptyView(emptyView);
				}
				adapter1.notifyDataSetChanged();
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				// Ends the pull-to-refresh header animation whatever the result.
				lv_1.stopRefresh();
			}
			
			@Override
			public void get() {
				try {
					// With no network the page counter and staging list stay as they were, and
					// only a toast is posted to the handler.
					if (isNetWork(NewMyIdeaActivity.this)) {
						pagenum1 = 1;
						list_new1 = new ArrayList<Idea>();
						getData1();
						
					}else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// The null check matters here because list_new1 may still be null from an
					// earlier failed fetch.
					if (list_new1!=null) {
						list_new1.clear();
					}
				}
			}
		};
		// Load-more task for tab 1: get() fetches the next page, and update() appends it to list1.
		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {

			@Override
			public void update() {
				// Appends only when something came back. An empty page or a failed fetch leaves
				// list1 unchanged but still stops the footer below.
				if (list_new1!=null&&list_new1.size()>0) {
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
					if (mDialog!=null) {
						mDialog.dismiss();
					}
				}
				lv_1.stopLoadMore();
			}
			
			@Override
			public void get() {
				try {
					// The 700 ms pause runs before the page counter moves. If the fetch fails,
					// pagenum1 is stepped back so the next load-more asks for the
					// same page. Errors raised inside getData1 are caught there and leave
					// list_new1 null, which the check below reads as a failure.
					Thread.sleep(700);
					pagenum1++;
					list_new1 = new ArrayList<Idea>();
					getData1();
					if (list_new1==null) {
						pagenum1--;
					}
				} catch (Exception e) {
					list_new1.clear();
					pagenum1--;
				}
				
			}
		};
		
		// Pulling down restarts tab 1 at page 1 through item1, and reaching the bottom fetches the
		// next page through item2.
		lv_1.setAbOnListViewListener(new AbOnListViewListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});
		
		// Refresh task for tab 2. getData2 requests article_type=3, so tab 2 does not map to type
		// 2.
		item3 = new AbTaskItem();
		item3.listener = new AbTaskListener() {

			@Override
			public void update() {
				list2.clear();
				if (list_new2!=null&&list_new2.size()>0) {
					list2.addAll(list_new2);
					list_new2.clear();
				}
				else {
					((ViewGroup) lv_2.getParent()).removeView(emptyView);
			        ((ViewGroup) lv_2.getParent()).addView(emptyView);
			        lv_2.setEmptyView(emptyView);
				}
				adapter2.notifyDataSetChanged();
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				lv_2.stopRefresh();
			}
			
			@Override
			public void get() {
				try {
					if (isNetWork(NewMyIdeaActivity.this)) {
						pagenum2 = 1;
						list_new2 = new ArrayList<Idea>();
						getData2();
						
					}else {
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
		// Load-more task for tab 2. It follows the same step-back rule as item2 when getData2
		// leaves list_new2 null.
		item4 = new AbTaskItem();
		item4.listener = new AbTaskListener() {

			@Override
			public void update() {
				if (list_new2!=null&&list_new2.size()>0) {
					list2.addAll(list_new2);
					adapter2.notifyDataSetChanged();
					list_new2.clear();
					if (mDialog!=null) {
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
					if (list_new2==null) {
						pagenum2--;
					}
				} catch (Exception e) {
					list_new2.clear();
					pagenum2--;
				}
				
			}
		};
		lv_2.setAbOnListViewListener(new AbOnListViewListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item3);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item4);
			}
		});
		
		
		// Refresh task for tab 3. getData3 requests article_type=2.
		item5 = new AbTaskItem();
		item5.listener = new AbTaskListener() {

			@Override
			public void update() {
				list3.clear();
				if (list_new3!=null&&list_new3.size()>0) {
					list3.addAll(list_new3);
					list_new3.clear();
				}
				else {
					((ViewGroup) lv_3.getParent()).removeView(emptyView);
			        ((ViewGroup) lv_3.getParent()).addView(emptyView);
			        lv_3.setEmptyView(emptyView);
				}
				adapter3.notifyDataSetChanged();
				if (mDialog!=null) {
					mDialog.dismiss();
				}
				lv_3.stopRefresh();
			}
			
			@Override
			public void get() {
				try {
					if (isNetWork(NewMyIdeaActivity.this)) {
						pagenum3 = 1;
						list_new3 = new ArrayList<Idea>();
						getData3();
						
					}else {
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
		
		// Load-more task for tab 3, using pagenum3 and list_new3.
		item6 = new AbTaskItem();
		item6.listener = new AbTaskListener() {

			@Override
			public void update() {
				if (list_new3!=null&&list_new3.size()>0) {
					list3.addAll(list_new3);
					adapter3.notifyDataSetChanged();
					list_new3.clear();
					if (mDialog!=null) {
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
					if (list_new3==null) {
						pagenum3--;
					}
				} catch (Exception e) {
					list_new3.clear();
					pagenum3--;
				}
				
			}
		};
		
		lv_3.setAbOnListViewListener(new AbOnListViewListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item5);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item6);
			}
		});
		
		// Only the first start loads tab 1. Later starts just rebuild the tasks and keep the rows
		// already loaded.
		if (first) {
			first =false;
			mAbTaskQueue.execute(item1);
		}
	}
	
	
	
	public void onPause() {
	     super.onPause();
	     MobclickAgent.onPageEnd("Home");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each tab button highlights its label, shows its list and hides the other two. A list is
	 * fetched only when it has no rows yet, so switching back to a loaded tab does not reload it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			if (emptyView!=null) {
				emptyView.setVisibility(View.GONE);
			}
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			
			// An empty list1 also covers a previous load that returned nothing, so tapping the tab
			// again retries the fetch.
			if (list1==null||list1.size()<=0) {
				showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
				first = false;
				mAbTaskQueue.execute(item1);
			}
			break;
		case R.id.tv_2:
			if (emptyView!=null) {
				emptyView.setVisibility(View.GONE);
			}
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			
			if (list2==null||list2.size()<=0) {
				showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item3);
			}
			break;
		case R.id.tv_3:
			if (emptyView!=null) {
				emptyView.setVisibility(View.GONE);
			}
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			
			if (list3==null||list3.size()<=0) {
				showRoundProcessDialog(this,R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item5);
			}
			break;
		// The title bar's left icon closes the screen.
		case R.id.iv_title_left:
			this.finish();
			break;
		}
		
		}
		
	/**
	 * 
	 * 初次加载
	 */
	@Override
	public void initWidget(){
		// Sets up the views, the three list/adapter pairs and the click handlers. It reads the
		// stored user first, because every adapter is built with it.
		user = SPUtils.getuser(this);

		// 初始化视图
		if (!StringUtils.isEmpty(getIntent().getStringExtra("uid"))) {
			uid = getIntent().getStringExtra("uid");
		} else {
			// finish() only schedules closing, so the setup below still runs when the "uid" extra
			// is empty.
			finish();
		}
		iv_title_left = (ImageView)findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		
		// The queue comes from AbTaskQueue.getInstance(). All refresh and load-more items for the
		// three tabs are executed through this one object.
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		// Built in code rather than inflated. Its full-size LinearLayout params let it fill the
		// parent it is moved into when a list comes back empty.
		emptyView = new TextView(this);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
        emptyView.setText("暂无数据");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		
		tv_1=(TextView) findViewById(R.id.tv_1);
		tv_2=(TextView) findViewById(R.id.tv_2);
		tv_3=(TextView) findViewById(R.id.tv_3);
		
		list1 = new ArrayList<Idea>();
		lv_1 = (AbPullListView) findViewById(R.id.lv_1);
		// The adapter keeps list1 itself, which is why later code mutates list1 and calls
		// notifyDataSetChanged instead of passing a new list.
		adapter1 = new IdeaListAdapter2(this,
				list1, user);
		lv_1.setAdapter(adapter1);
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				// The pull header and the load-more footer map to no row.
				if(arg2<1||arg2>list1.size()) return;
				Intent intent_idea = new Intent(NewMyIdeaActivity.this, IdeaDetail1Activity.class);
				// The click position is one past the list index because of the pull header, so
				// tapping the first row gives arg2 = 1 and list1 index 0.
				intent_idea.putExtra("idea_id", list1.get(arg2-1).getId());
				// The index goes out as "posion". onActivityResult expects a detail screen to send
				// an index back under "data" for removal from the same list.
				intent_idea.putExtra("posion", arg2-1);
				startActivityForResult(intent_idea, 101);
			}
		});
		
		list2 = new ArrayList<Idea>();
		lv_2 = (AbPullListView) findViewById(R.id.lv_2);
		adapter2 = new IdeaListAdapter2(this,
				list2, user);
		lv_2.setAdapter(adapter2);
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				if(arg2<1||arg2>list2.size()) return;
				Intent intent_idea = new Intent(NewMyIdeaActivity.this, IdeaDetail2Activity.class);
				intent_idea.putExtra("idea_id", list2.get(arg2-1).getId());
				// Only tab 2 also passes the is_tender value to its detail screen.
				intent_idea.putExtra("is_tender", list2.get(arg2-1).getIs_tender());
				intent_idea.putExtra("posion", arg2-1);
				startActivityForResult(intent_idea, 102);
			}
		});
		
		list3 = new ArrayList<Idea>();
		lv_3 = (AbPullListView) findViewById(R.id.lv_3);
		adapter3 = new IdeaListAdapter2(this,
				list3, user);
		lv_3.setAdapter(adapter3);
		lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				if(arg2<1||arg2>list3.size()) return;
				Intent intent_idea = new Intent(NewMyIdeaActivity.this, IdeaDetail3Activity.class);
				intent_idea.putExtra("idea_id", list3.get(arg2-1).getId());
				intent_idea.putExtra("posion", arg2-1);
				startActivityForResult(intent_idea, 103);
			}
		});
		
		// All four clickable views share onClick, which switches on the view id.
		iv_title_left.setOnClickListener(this);
		tv_1.setOnClickListener(this);
		tv_2.setOnClickListener(this);
		tv_3.setOnClickListener(this);
	}
	
	/**
	 * 获取数据
	 */
	private void getData1(){
		// Runs one blocking GET for tab 1 and appends each parsed item to list_new1. The caller
		// must assign list_new1 a fresh list first, because rows are added to it without a null
		// check.
		HttpClient httpClient = new DefaultHttpClient();  
		// The request URL is the Consts prefix followed by the access token, the uid,
		// article_type=1 and the current pagenum1. For example, with pagenum1 = 2 the URL ends in
		// "&article_type=1&page=2".
		HttpGet httpGet = new HttpGet(Consts.URL_GETUSERARTICLE + user.getAccess_token()+ "&user_id=" + uid + "&article_type=1&page="
				+ pagenum1); 
		try {
	        HttpResponse response = httpClient.execute(httpGet);  
	        HttpEntity entity = response.getEntity();  
	        if(entity != null) {  
	            String json = EntityUtils.toString(entity, "utf-8"); 
	            try {
	    			JSONObject jsonObj = null;
	    			jsonObj = new JSONObject(json);
	    			// getString throws a JSONException when "result" or "message" is missing, so
	    			// the inner catch handles it and no rows are added.
	    			String recvstr = jsonObj.getString("result");
	    			String message = jsonObj.getString("message");
	    			
	    			// Rows are read only when result equals "succeed". Any other result adds
	    			// nothing, so the refresh update shows the empty view.
	    			if (recvstr.equals("succeed")) {
	    				
	    				JSONArray jsonArr = jsonObj.getJSONArray("items");
	    				
	    				for (int i = 0; i < jsonArr.length(); i++) {

	    					// optString returns an empty string for an absent key, so a row
	    					// missing a field still becomes an Idea with that field empty.
	    					JSONObject jsonObjStr = jsonArr.optJSONObject(i);
	    					
	    					String id = jsonObjStr.optString("id");
	    					String post_title = jsonObjStr.optString("post_title");
	    					String post_content = jsonObjStr.optString("post_content");
	    					String create_by = jsonObjStr.optString("create_by");
	    					String create_at = jsonObjStr.optString("create_at");
	    					String support_count = jsonObjStr.optString("support_count");
	    					String unsupport_count = jsonObjStr.optString("unsupport_count");
	    					String comment_count = jsonObjStr.optString("comment_count");
	    					String nickname = jsonObjStr.optString("nickname");
	    					String avatar = jsonObjStr.optString("avatar");
	    					String comment_status = jsonObjStr.optString("comment_status");
	    					String interest_name = jsonObjStr.optString("interest_name");
	    					String receive_money = jsonObjStr.optString("receive_money");
	    					String need_money = jsonObjStr.optString("need_money");
	    					String is_finish = jsonObjStr.optString("is_finish");
	    					String is_attention = jsonObjStr.optString("is_attention");
	    					String rate = jsonObjStr.optString("rate");
	    					String havetime = jsonObjStr.optString("havetime");
	    					String supportnum = jsonObjStr.optString("supportnum");
	    					String article_type = jsonObjStr.optString("article_type");
	    					String is_tender = jsonObjStr.optString("is_tender");
	    					String is_support = jsonObjStr.optString("is_support");
	    					
	    					// getJSONArray throws when "file" is missing, which stops the loop.
	    					// Rows parsed before that stay in list_new1, and the rest of the page
	    					// is dropped.
	    					JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
	    					
	    					ArrayList<File> list_file = new ArrayList<File>();
	    					
	    					for (int j = 0; j < jsonArr_file.length(); j++) {
	    						JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
	    						File f = new File();
	    						f.setPic_id(jsonObjStrp.optString("pic_id"));
	    						f.setUrl(jsonObjStrp.optString("url"));
	    						list_file.add(f);
	    					}

	    					Idea idea = new Idea();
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
	    					
	    					// Rows go straight into the staging list; list1 itself changes only
	    					// later, in the task's update().
	    					list_new1.add(idea);
	    				}
	    			}else {
	    				// When the failure message matches this string, the session is treated as
	    				// rejected. The code opens LoginActivity with do=finish, closes this
	    				// screen, posts a toast through the handler and removes the stored user.
	    				if ("认证失败".equals(message)) {
	    					if (mDialog.isShowing()) {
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
	    			Toast.makeText(this, "链接失败", 1000).show();
	    		}
	        } else {  
	        	Toast.makeText(this, "连接失败", 1000).show();
	        }  					      
		} catch (Exception e) {
			e.printStackTrace();
			// Nulling the staging list is the failure signal: the load-more get steps pagenum1
			// back, and both updates skip the merge.
			list_new1 = null;
		}finally {
	        // Every call builds its own DefaultHttpClient, so it is shut down here on every path.
	        // The loading dialog is dismissed here too, so a failed fetch does not leave it
	        // spinning.
	        httpClient.getConnectionManager().shutdown(); 
			if (mDialog!=null) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData2(){
		// Same request and parsing as getData1, but for tab 2: it reads pagenum2 and fills
		// list_new2.
		HttpClient httpClient = new DefaultHttpClient();  
		// Tab 2 requests article_type=3.
		HttpGet httpGet = new HttpGet(Consts.URL_GETUSERARTICLE + user.getAccess_token()+ "&user_id=" + uid + "&article_type=3&page="
				+ pagenum2); 
		try {
	        HttpResponse response = httpClient.execute(httpGet);  
	        HttpEntity entity = response.getEntity();  
	        if(entity != null) {  
	            String json = EntityUtils.toString(entity, "utf-8"); 
	            try {
	    			JSONObject jsonObj = null;
	    			jsonObj = new JSONObject(json);
	    			String recvstr = jsonObj.getString("result");
	    			// The message is read only so that a missing key still raises a JSONException.
	    			// Unlike getData1, this method has no branch for a rejected session.
	    			jsonObj.getString("message");
	    			
	    			if (recvstr.equals("succeed")) {
	    				
	    				JSONArray jsonArr = jsonObj.getJSONArray("items");
	    				
	    				for (int i = 0; i < jsonArr.length(); i++) {

	    					JSONObject jsonObjStr = jsonArr.optJSONObject(i);
	    					
	    					String id = jsonObjStr.optString("id");
	    					String post_title = jsonObjStr.optString("post_title");
	    					String post_content = jsonObjStr.optString("post_content");
	    					String create_by = jsonObjStr.optString("create_by");
	    					String create_at = jsonObjStr.optString("create_at");
	    					String support_count = jsonObjStr.optString("support_count");
	    					String unsupport_count = jsonObjStr.optString("unsupport_count");
	    					String comment_count = jsonObjStr.optString("comment_count");
	    					String nickname = jsonObjStr.optString("nickname");
	    					String avatar = jsonObjStr.optString("avatar");
	    					String comment_status = jsonObjStr.optString("comment_status");
	    					String interest_name = jsonObjStr.optString("interest_name");
	    					String receive_money = jsonObjStr.optString("receive_money");
	    					String need_money = jsonObjStr.optString("need_money");
	    					String is_finish = jsonObjStr.optString("is_finish");
	    					String is_attention = jsonObjStr.optString("is_attention");
	    					String rate = jsonObjStr.optString("rate");
	    					String havetime = jsonObjStr.optString("havetime");
	    					String supportnum = jsonObjStr.optString("supportnum");
	    					String article_type = jsonObjStr.optString("article_type");
	    					String is_tender = jsonObjStr.optString("is_tender");
	    					String is_support = jsonObjStr.optString("is_support");
	    					
	    					JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
	    					
	    					ArrayList<File> list_file = new ArrayList<File>();
	    					
	    					for (int j = 0; j < jsonArr_file.length(); j++) {
	    						JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
	    						File f = new File();
	    						f.setPic_id(jsonObjStrp.optString("pic_id"));
	    						f.setUrl(jsonObjStrp.optString("url"));
	    						list_file.add(f);
	    					}

	    					Idea idea = new Idea();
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
	    					
	    					// Parsed rows are staged in list_new2, and item3 or item4 moves them
	    					// into list2.
	    					list_new2.add(idea);
	    				}
	    			}
	    			
	    		
	            } catch (JSONException e) {
	    			e.printStackTrace();
	    			Toast.makeText(this, "链接失败", 1000).show();
	    		}
	        } else {  
	        	Toast.makeText(this, "连接失败", 1000).show();
	        }    					     
		} catch (Exception e) {
			e.printStackTrace();
			list_new2 = null;
		}finally {
	        httpClient.getConnectionManager().shutdown();  
			if (mDialog!=null) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData3(){
		// Same request and parsing as getData2, for tab 3: it reads pagenum3 and fills list_new3.
		HttpClient httpClient = new DefaultHttpClient();  
		// Tab 3 requests article_type=2.
		HttpGet httpGet = new HttpGet(Consts.URL_GETUSERARTICLE + user.getAccess_token()+ "&user_id=" + uid + "&article_type=2&page="
				+ pagenum3); 
		try {
	        HttpResponse response = httpClient.execute(httpGet);  
	        HttpEntity entity = response.getEntity();  
	        if(entity != null) {  
	            String json = EntityUtils.toString(entity, "utf-8"); 
	            try {
	    			JSONObject jsonObj = null;
	    			jsonObj = new JSONObject(json);
	    			String recvstr = jsonObj.getString("result");
	    			jsonObj.getString("message");
	    			
	    			if (recvstr.equals("succeed")) {
	    				
	    				JSONArray jsonArr = jsonObj.getJSONArray("items");
	    				
	    				for (int i = 0; i < jsonArr.length(); i++) {

	    					JSONObject jsonObjStr = jsonArr.optJSONObject(i);
	    					
	    					String id = jsonObjStr.optString("id");
	    					String post_title = jsonObjStr.optString("post_title");
	    					String post_content = jsonObjStr.optString("post_content");
	    					String create_by = jsonObjStr.optString("create_by");
	    					String create_at = jsonObjStr.optString("create_at");
	    					String support_count = jsonObjStr.optString("support_count");
	    					String unsupport_count = jsonObjStr.optString("unsupport_count");
	    					String comment_count = jsonObjStr.optString("comment_count");
	    					String nickname = jsonObjStr.optString("nickname");
	    					String avatar = jsonObjStr.optString("avatar");
	    					String comment_status = jsonObjStr.optString("comment_status");
	    					String interest_name = jsonObjStr.optString("interest_name");
	    					String receive_money = jsonObjStr.optString("receive_money");
	    					String need_money = jsonObjStr.optString("need_money");
	    					String is_finish = jsonObjStr.optString("is_finish");
	    					String is_attention = jsonObjStr.optString("is_attention");
	    					String rate = jsonObjStr.optString("rate");
	    					String havetime = jsonObjStr.optString("havetime");
	    					String supportnum = jsonObjStr.optString("supportnum");
	    					String article_type = jsonObjStr.optString("article_type");
	    					String is_tender = jsonObjStr.optString("is_tender");
	    					String is_support = jsonObjStr.optString("is_support");
	    					
	    					JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
	    					
	    					ArrayList<File> list_file = new ArrayList<File>();
	    					
	    					for (int j = 0; j < jsonArr_file.length(); j++) {
	    						JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
	    						File f = new File();
	    						f.setPic_id(jsonObjStrp.optString("pic_id"));
	    						f.setUrl(jsonObjStrp.optString("url"));
	    						list_file.add(f);
	    					}

	    					Idea idea = new Idea();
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
	    			Toast.makeText(this, "链接失败", 1000).show();
	    		}
	        } else {  
	        	Toast.makeText(this, "连接失败", 1000).show();
	        }    					     
		} catch (Exception e) {
			e.printStackTrace();
			list_new3 = null;
		}finally {
	        httpClient.getConnectionManager().shutdown();
			if (mDialog!=null) {
				mDialog.dismiss();
			}
		}
	}
	
	/**
	 * Builds a new dialog on each call and keeps only the newest in mDialog. A dialog shown before
	 * that call is no longer reachable through the field.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes HOME and SEARCH key events. Every other key, including
				// BACK, keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		// The dialog is created from the passed context, which every call site sets to this
		// activity.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		// The layout is set after show(), because an AlertDialog installs its own content while it
		// is being shown, and that would replace a layout set earlier.
		mDialog.setContentView(layout);
	}

	/**
	 * 返回时刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code tells which list the detail screen was opened from: 101 for tab 1, 102
		// for tab 2, 103 for tab 3.
		switch (requestCode) {
         case 101:
             if (resultCode == RESULT_OK) {  
                 // The default of -1 means "nothing to remove", so a result without the "data"
                 // extra leaves the list unchanged.
                 int posion = data.getIntExtra("data", -1);  
                 if (posion>=0) {
					// Removes by index from the list the detail screen was opened for. The index
					// is the "posion" that was sent, so it counts from 0.
					list1.remove(posion);
					adapter1.notifyDataSetChanged();
				}
                   
             }  
             break;  
         case 102:
             if (resultCode == RESULT_OK) {  
                 int posion = data.getIntExtra("data", -1);  
                 if (posion>=0) { 
                	 // Same removal for tab 2, using the index sent as "posion" from the lv_2
                	 // click handler.
                	 list2.remove(posion);
                	 adapter2.notifyDataSetChanged();
 				}
                   
             }  
          break; 
         case 103:
             if (resultCode == RESULT_OK) {  
                 int posion = data.getIntExtra("data", -1);  
                 if (posion>=0) {
                	 // Same removal for tab 3, using the index sent from the lv_3 click handler.
                	 list3.remove(posion);
                	 adapter3.notifyDataSetChanged();
				}
             }  
          break; 
         }  
	}

}
