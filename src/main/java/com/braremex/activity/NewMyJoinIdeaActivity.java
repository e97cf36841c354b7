/*
 * Shows three paged lists of ideas for the user id passed in the intent, one per tab, each filled
 * from the same join endpoint with a different article_type (tab 1 uses 1, tab 2 uses 3, tab 3
 * uses 2). Each tab owns a shown list bound to its adapter, a staging list and a page counter. A
 * refresh task resets the page to 1 and replaces the shown rows; a load-more task advances the
 * page and appends. On the shared AbTaskQueue, get() calls the tab's getData method to fill the
 * staging list from the JSON response, and update() moves those rows into the shown list and ends
 * the pull state.
 */
package com.braremex.activity;

import android.app.Activity;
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

public class NewMyJoinIdeaActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_left;
	private TextView tv_title_middle;
	/**
	 * Loading dialog; each showRoundProcessDialog call stores a new one here, and the tasks and
	 * getData methods dismiss whichever one it holds when a load ends.
	 */
	private Dialog mDialog;

	/**
	 * User id sent with every request; it stays empty only when the intent carried none, in which
	 * case initWidget has already called finish().
	 */
	private String uid="";
	/**
	 * Stored user whose access token is appended to each request URL; read in initWidget and again
	 * in every onStart.
	 */
	private User user;

	private TextView tv_1,tv_2,tv_3;
	/**
	 * Pull lists for the three tabs; onClick and onResume set one of them VISIBLE and the other
	 * two INVISIBLE.
	 */
	private AbPullListView lv_1,lv_2,lv_3;
	/**
	 * One text view shared by all three lists as their empty view; the refresh tasks move it under
	 * the parent of the list they fill.
	 */
	private TextView emptyView;
	private IdeaListAdapter2 adapter1,adapter2,adapter3;
	/**
	 * list1 is the row data bound to adapter1 and is only cleared, appended or shrunk by remove,
	 * never reassigned after initWidget; list_new1 is the staging list getData1 fills and the
	 * tasks copy from, set to null by getData1 when its request throws.
	 */
	private ArrayList<Idea> list1=null,list_new1=null;
	/**
	 * Page requested by getData1; refresh sets it to 1, load-more advances it and steps it back
	 * when the request fails.
	 */
	private int pagenum1=1;

	/**
	 * Tab 2 counterparts of list1, list_new1 and pagenum1, filled by getData2.
	 */
	private ArrayList<Idea> list2=null,list_new2=null;
	private int pagenum2=1;

	/**
	 * Tab 3 counterparts, filled by getData3.
	 */
	private ArrayList<Idea> list3=null,list_new3=null;
	private int pagenum3=1;

	private AbTaskQueue mAbTaskQueue = null;// 任务队列
	/**
	 * item1, item3 and item5 refresh tabs 1, 2 and 3 from page 1; item2, item4 and item6 load the
	 * next page of the same tabs. All six are rebuilt in every onStart.
	 */
	private AbTaskItem item1,item2,item3,item4,item5,item6;
	
	/**
	 * Set in onCreate so that onStart starts the tab 1 load only once per activity instance; that
	 * first onStart clears it again.
	 */
	private boolean first=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea_list);
		initWidget();
		first=true;
		// This dialog stays up until the tab 1 load started in onStart finishes and dismisses it.
		showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause for Umeng page tracking under the page name "Home".
		MobclickAgent.onPageStart("Home");
		// Hides the shared empty view before any reload; a refresh task shows it again only if its
		// page comes back empty.
		if(emptyView!=null){
			emptyView.setVisibility(View.GONE);
		}
		
		// A stored EDIT value of "1", "2" or "3" selects that tab and reloads it from page 1; any
		// other value leaves the tabs as they are.
		if("1".equals(SPUtils.get(this, "EDIT", "0"))){
			tv_1.setTextColor(getResources().getColor(R.color.bg_title));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.VISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
			first=false;
			mAbTaskQueue.execute(item1);
		}else if("2".equals(SPUtils.get(this, "EDIT", "0"))){
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.bg_title));
			tv_3.setTextColor(getResources().getColor(R.color.ccc));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.VISIBLE);
			lv_3.setVisibility(View.INVISIBLE);
			showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item3);
		}else if("3".equals(SPUtils.get(this, "EDIT", "0"))){
			tv_1.setTextColor(getResources().getColor(R.color.ccc));
			tv_2.setTextColor(getResources().getColor(R.color.ccc));
			tv_3.setTextColor(getResources().getColor(R.color.bg_title));
			lv_1.setVisibility(View.INVISIBLE);
			lv_2.setVisibility(View.INVISIBLE);
			lv_3.setVisibility(View.VISIBLE);
			showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
			mAbTaskQueue.execute(item5);
		}
		// Resetting the flag makes each stored value trigger one reload; without it every return
		// to this screen would reload that tab again.
		SPUtils.put(this, "EDIT", "0");
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on each start so requests built from now on use the currently stored token.
		this.user = SPUtils.getuser(this);

		// Refresh task for tab 1: get() fetches page 1 into a new list_new1 and update() swaps
		// those rows into list1.
		item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// A refresh always empties the shown rows first, so a failed or offline refresh
				// (list_new1 null or empty) leaves tab 1 blank with the empty view.
				list1.clear();
				// When no rows arrived, emptyView is detached from and re-added to lv_1's parent
				// before setEmptyView; addView needs a view with no parent, so this works while
				// emptyView is unattached or already a child of that same parent.
				if(list_new1!=null&& list_new1.size()>0){
					list1.addAll(list_new1);
					list_new1.clear();
				}else{
					((ViewGroup)lv_1.getParent()).removeView(emptyView);
					((ViewGroup)lv_1.getParent()).addView(emptyView);
					lv_1.setEmptyView(emptyView);
				}
				adapter1.notifyDataSetChanged();
				if(mDialog!=null) mDialog.dismiss();
				// Ends the pull-down header state whether or not rows arrived.
				lv_1.stopRefresh();
			}
			@Override
			public void get() {
				try {
					// Offline, nothing is requested and list_new1 keeps its previous drained or
					// null value, so update() still shows the empty tab; the text goes to mHandler
					// case 6, which shows it as a toast.
					if(isNetWork(NewMyJoinIdeaActivity.this)){
						pagenum1=1;
						list_new1=new ArrayList<Idea>();
						getData1();
					}else{
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "网络异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// list_new1 can be null here after an earlier failed request, hence the check.
					if(list_new1!=null)list_new1.clear();
				}
			}
		};

		item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// Rows are appended only when the page had any; an empty or failed page leaves
				// list1 as it was.
				if(list_new1!=null&& list_new1.size()>0){
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
					if(mDialog!=null)mDialog.dismiss();
				}
				// Always ends the footer's loading state, including when nothing was appended.
				lv_1.stopLoadMore();
			}
			@Override
			public void get() {
				try {
					// The page is advanced before the request and stepped back when the request
					// failed (getData1 handles its own request failures and then nulls list_new1)
					// or an exception reaches this catch, which only sees the sleep or failures
					// while building the request.
					Thread.sleep(700);
					pagenum1++;
					list_new1=new ArrayList<Idea>();
					getData1();
					// Example: with pagenum1 at 2, a failing request asks for page 3 and steps
					// back to 2, so the next load-more asks for 3 again; a successful but empty
					// page leaves the counter at 3.
					if(list_new1==null) pagenum1--;
				} catch (Exception e) {
					list_new1.clear();
					pagenum1--;
				}
			}
		};

		// Pull-down runs the tab 1 refresh task and reaching the footer runs its load-more task;
		// tabs 2 and 3 are wired the same way below.
		this.lv_1.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
		});





		// Tab 2 tasks follow the item1 and item2 pattern, using list2, list_new2, pagenum2 and
		// getData2.
		item3 = new AbTaskItem();
		item3.listener = new AbTaskListener() {
			@Override
			public void update() {
				list2.clear();
				if(list_new2!=null&& list_new2.size()>0){
					list2.addAll(list_new2);
					list_new2.clear();
				}else{
					((ViewGroup)lv_2.getParent()).removeView(emptyView);
					((ViewGroup)lv_2.getParent()).addView(emptyView);
					lv_2.setEmptyView(emptyView);
				}
				adapter2.notifyDataSetChanged();
				if(mDialog!=null) mDialog.dismiss();
				lv_2.stopRefresh();
			}
			@Override
			public void get() {
				try {
					if(isNetWork(NewMyJoinIdeaActivity.this)){
						pagenum2=1;
						list_new2=new ArrayList<Idea>();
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
		item4 = new AbTaskItem();
		item4.listener = new AbTaskListener() {
			@Override
			public void update() {
				if(list_new2!=null&& list_new2.size()>0){
					list2.addAll(list_new2);
					adapter2.notifyDataSetChanged();
					list_new2.clear();
					if(mDialog!=null)mDialog.dismiss();
				}
				lv_2.stopLoadMore();
			}
			@Override
			public void get() {
				try {
					Thread.sleep(700);
					pagenum2++;
					list_new2=new ArrayList<Idea>();
					getData2();
					if(list_new2==null) pagenum2--;
				} catch (Exception e) {
					list_new2.clear();
					pagenum2--;
				}
			}
		};
		this.lv_2.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item3);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item4);
			}
		});


		// Tab 3 tasks follow the same pattern with list3, list_new3, pagenum3 and getData3.
		item5 = new AbTaskItem();
		item5.listener = new AbTaskListener() {
			@Override
			public void update() {
				list3.clear();
				if(list_new3!=null&& list_new3.size()>0){
					list3.addAll(list_new3);
					list_new3.clear();
				}else{
					((ViewGroup)lv_3.getParent()).removeView(emptyView);
					((ViewGroup)lv_3.getParent()).addView(emptyView);
					lv_3.setEmptyView(emptyView);
				}
				adapter3.notifyDataSetChanged();
				if(mDialog!=null) mDialog.dismiss();
				lv_3.stopRefresh();
			}
			@Override
			public void get() {
				try {
					if(isNetWork(NewMyJoinIdeaActivity.this)){
						pagenum3=1;
						list_new3=new ArrayList<Idea>();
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
		item6 = new AbTaskItem();
		item6.listener = new AbTaskListener() {
			@Override
			public void update() {
				if(list_new3!=null&& list_new3.size()>0){
					list3.addAll(list_new3);
					adapter3.notifyDataSetChanged();
					list_new3.clear();
					if(mDialog!=null)mDialog.dismiss();
				}
				lv_3.stopLoadMore();
			}
			@Override
			public void get() {
				try {
					Thread.sleep(700);
					pagenum3++;
					list_new3=new ArrayList<Idea>();
					getData3();
					if(list_new3==null) pagenum3--;
				} catch (Exception e) {
					list_new3.clear();
					pagenum3--;
				}
			}
		};
		this.lv_3.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item5);
			}
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item6);
			}
		});
		
		// Only tab 1 loads on first start; tabs 2 and 3 load when first selected in onClick, or
		// through the EDIT value in onResume.
		if(first){
			first=false;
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
		// A tab click highlights its label, shows its list over the other two and loads page 1
		// only when that tab's rows are still empty, so switching back to a filled tab keeps its
		// rows and page.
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
			if(list1==null||list1.size()<=0){
				showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
				first=false;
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
				showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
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
				showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);
				mAbTaskQueue.execute(item5);
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initWidget() {
		// Read before the adapters below are built, since each adapter is given this user.
		this.user = SPUtils.getuser(this);

		// Without a uid the activity finishes, but finish() only schedules the close, so the setup
		// below still runs and uid stays empty.
		if(!StringUtils.isEmpty(getIntent().getStringExtra("uid"))){
			uid=getIntent().getStringExtra("uid");
		}else{
			finish();
		}

		this.iv_title_left = (ImageView) this.findViewById(R.id.iv_title_left);
		this.tv_title_middle = (TextView) this.findViewById(R.id.tv_title_middle);

		// Title text comes from the "title" extra.
		this.tv_title_middle.setText(getIntent().getStringExtra("title"));

		// The queue obtained here runs all six tasks built in onStart.
		mAbTaskQueue = AbTaskQueue.getInstance();

		// The empty view is built in code with match_parent size and left unattached; a refresh
		// task attaches it when its list turns out empty.
		emptyView=new TextView(this);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		emptyView.setText("暂无数据");
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);

		this.tv_1=(TextView)this.findViewById(R.id.tv_1);
		this.tv_2=(TextView)this.findViewById(R.id.tv_2);
		this.tv_3=(TextView)this.findViewById(R.id.tv_3);

		this.list1 = new ArrayList<Idea>();
		this.lv_1 = (AbPullListView) this.findViewById(R.id.lv_1);
		// The adapter wraps list1 itself, so changing list1 and then calling notifyDataSetChanged
		// is what redraws the tab.
		this.adapter1 = new IdeaListAdapter2(this, list1, user);
		this.lv_1.setAdapter(adapter1);
		this.lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The pull header and the load-more footer map to no row.
				if(position<1||position>list1.size()) return;
				Intent intent_idea = new Intent(NewMyJoinIdeaActivity.this,IdeaDetail1Activity.class);
				// The header takes position 0, so position 1 is row 0; with 10 rows, positions 1
				// to 10 map to indexes 0 to 9 and position 11, the footer, is rejected above.
				intent_idea.putExtra("idea_id", list1.get(position - 1).getId());
				// The row index is handed to the detail screen so that it can be returned;
				// onActivityResult removes that row under request code 101.
				intent_idea.putExtra("posion", (position - 1));
				startActivityForResult(intent_idea, 101);
			}
		});

		this.list2 = new ArrayList<Idea>();
		this.lv_2 = (AbPullListView) this.findViewById(R.id.lv_2);
		this.adapter2 = new IdeaListAdapter2(this, list2, user);
		this.lv_2.setAdapter(adapter2);
		this.lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(position<1||position>list2.size()) return;
				Intent intent_idea = new Intent(NewMyJoinIdeaActivity.this,IdeaDetail2Activity.class);
				intent_idea.putExtra("idea_id", list2.get(position - 1).getId());
				// Tab 2 rows also pass the row's is_tender value to IdeaDetail2Activity.
				intent_idea.putExtra("is_tender", list2.get(position - 1).getIs_tender());
				intent_idea.putExtra("posion", (position - 1));
				// Request code 102 routes the result to list2 in onActivityResult.
				startActivityForResult(intent_idea, 102);
			}
		});
		
		this.list3 = new ArrayList<Idea>();
		this.lv_3 = (AbPullListView) this.findViewById(R.id.lv_3);
		this.adapter3 = new IdeaListAdapter2(this, list3, user);
		this.lv_3.setAdapter(adapter3);
		this.lv_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(position<1||position>list3.size()) return;
				Intent intent_idea = new Intent(NewMyJoinIdeaActivity.this,IdeaDetail3Activity.class);
				intent_idea.putExtra("idea_id", list3.get(position - 1).getId());
				intent_idea.putExtra("posion", (position - 1));
				// Request code 103 routes the result to list3 in onActivityResult.
				startActivityForResult(intent_idea, 103);
			}
		});

		// All four clicks go to onClick, which tells them apart by view id.
		this.iv_title_left.setOnClickListener(this);
		this.tv_1.setOnClickListener(this);
		this.tv_2.setOnClickListener(this);
		this.tv_3.setOnClickListener(this);
	}



	/**
	 * Fetches page pagenum1 of tab 1 (article_type=1) and appends each parsed idea to list_new1,
	 * so callers must set list_new1 to a new list first, as item1 and item2 do. An exception other
	 * than JSONException sets list_new1 to null; a JSONException keeps the rows parsed so far and
	 * list_new1 non-null.
	 */
	private void getData1() {
		// A new client per call; the finally block shuts its connection manager down after each
		// request.
		HttpClient httpClient = new DefaultHttpClient();
		// The access token is appended directly after the endpoint constant, followed by user_id,
		// article_type=1 and the page, so this.user must be non-null here.
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLEJOIN + this.user.getAccess_token()
				+ "&user_id="+uid
				+ "&&article_type=1"
				+ "&page=" + pagenum1);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");

				try {
					JSONObject jsonObj = new JSONObject(json);
					// getString throws JSONException when result or message is missing, so a
					// response lacking either is handled like unparsable JSON.
					String recvstr = jsonObj.getString("result").toString();
					String message=jsonObj.getString("message").toString();

					// Only a "succeed" result yields rows; any other result adds nothing, and one
					// specific message gets the handling below.
					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							// Fields are read with optString, which returns an empty string for a
							// missing key, so a missing field never fails the row.
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id").toString();
							String post_title = jsonObjStr.optString("post_title").toString();
							String post_content = jsonObjStr.optString("post_content").toString();
							String create_by = jsonObjStr.optString("create_by").toString();
							String create_at = jsonObjStr.optString("create_at").toString();
							String support_count = jsonObjStr.optString("support_count").toString();
							String unsupport_count = jsonObjStr.optString("unsupport_count").toString();
							String comment_count = jsonObjStr.optString("comment_count").toString();
							String nickname = jsonObjStr.optString("nickname").toString();
							String avatar = jsonObjStr.optString("avatar").toString();
							String comment_status = jsonObjStr.optString("comment_status").toString();

							String interest_name = jsonObjStr.optString("interest_name")
									.toString();
							String receive_money = jsonObjStr.optString("receive_money")
									.toString();
							String need_money = jsonObjStr.optString("need_money").toString();
							String is_finish = jsonObjStr.optString("is_finish").toString();
							String is_attention = jsonObjStr.optString("is_attention").toString();
							String rate = jsonObjStr.optString("rate").toString();
							String havetime = jsonObjStr.optString("havetime").toString();
							String supportnum = jsonObjStr.optString("supportnum").toString();
							String article_type = jsonObjStr.optString("article_type")
									.toString();
							String is_tender = jsonObjStr.optString("is_tender").toString();
							String is_support = jsonObjStr.optString("is_support").toString();

							// Unlike the other fields, file is required: a row without a file
							// array throws JSONException, which stops parsing at that row while
							// earlier rows stay in list_new1.
							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id").toString());
								f.setUrl(jsonObjStrp.optString("url").toString());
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

							list_new1.add(idea);
						}

					} else if("认证失败".equals(message)){
						// When the server rejects the token with this message, the dialog closes,
						// the login screen opens with do=finish, this activity finishes, a toast
						// text is posted and the stored user is removed; list_new1 gains no rows.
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

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewMyJoinIdeaActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(NewMyJoinIdeaActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// null marks the request as failed: the load-more task steps its page back and
			// update() appends nothing.
			list_new1=null;
		} finally {
			// Runs on every path, so the connection manager is released and the loading dialog
			// closed even after an error.
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}

	/**
	 * Same request and parsing as getData1 for tab 2, with article_type=3 and pagenum2, into
	 * list_new2; a result other than "succeed" simply adds nothing, with no login redirect.
	 */
	private void getData2() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLEJOIN + this.user.getAccess_token()
				+ "&user_id="+uid
				+ "&&article_type=3"
				+ "&page=" + pagenum2);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");

				try {
					JSONObject jsonObj = new JSONObject(json);
					String recvstr = jsonObj.getString("result").toString();
					// The message is read only so that a missing key raises JSONException as in
					// getData1; its value is not used.
					jsonObj.getString("message");

					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id").toString();
							String post_title = jsonObjStr.optString("post_title").toString();
							String post_content = jsonObjStr.optString("post_content").toString();
							String create_by = jsonObjStr.optString("create_by").toString();
							String create_at = jsonObjStr.optString("create_at").toString();
							String support_count = jsonObjStr.optString("support_count").toString();
							String unsupport_count = jsonObjStr.optString("unsupport_count").toString();
							String comment_count = jsonObjStr.optString("comment_count").toString();
							String nickname = jsonObjStr.optString("nickname").toString();
							String avatar = jsonObjStr.optString("avatar").toString();
							String comment_status = jsonObjStr.optString("comment_status").toString();

							String interest_name = jsonObjStr.optString("interest_name")
									.toString();
							String receive_money = jsonObjStr.optString("receive_money")
									.toString();
							String need_money = jsonObjStr.optString("need_money").toString();
							String is_finish = jsonObjStr.optString("is_finish").toString();
							String is_attention = jsonObjStr.optString("is_attention").toString();
							String rate = jsonObjStr.optString("rate").toString();
							String havetime = jsonObjStr.optString("havetime").toString();
							String supportnum = jsonObjStr.optString("supportnum").toString();
							String article_type = jsonObjStr.optString("article_type")
									.toString();
							String is_tender = jsonObjStr.optString("is_tender").toString();
							String is_support = jsonObjStr.optString("is_support").toString();

							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id").toString());
								f.setUrl(jsonObjStrp.optString("url").toString());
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

							list_new2.add(idea);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(NewMyJoinIdeaActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(NewMyJoinIdeaActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// As in getData1, null tells item4 to step pagenum2 back.
			list_new2=null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}

	/**
	 * Tab 3 variant with article_type=2 and pagenum3, filling list_new3; like getData2 it has no
	 * login redirect.
	 */
	private void getData3() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(Consts.URL_GETARTICLEJOIN + this.user.getAccess_token()
				+ "&user_id="+uid
				+ "&&article_type=2"
				+ "&page=" + pagenum3);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String json = EntityUtils.toString(entity, "utf-8");

				try {
					JSONObject jsonObj = new JSONObject(json);
					String recvstr = jsonObj.getString("result").toString();
					jsonObj.getString("message");

					if (recvstr.equals("succeed")) {
						JSONArray jsonArr = jsonObj.getJSONArray("items");
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObjStr = jsonArr.optJSONObject(i);
							String id = jsonObjStr.optString("id").toString();
							String post_title = jsonObjStr.optString("post_title").toString();
							String post_content = jsonObjStr.optString("post_content").toString();
							String create_by = jsonObjStr.optString("create_by").toString();
							String create_at = jsonObjStr.optString("create_at").toString();
							String support_count = jsonObjStr.optString("support_count").toString();
							String unsupport_count = jsonObjStr.optString("unsupport_count").toString();
							String comment_count = jsonObjStr.optString("comment_count").toString();
							String nickname = jsonObjStr.optString("nickname").toString();
							String avatar = jsonObjStr.optString("avatar").toString();
							String comment_status = jsonObjStr.optString("comment_status").toString();

							String interest_name = jsonObjStr.optString("interest_name")
									.toString();
							String receive_money = jsonObjStr.optString("receive_money")
									.toString();
							String need_money = jsonObjStr.optString("need_money").toString();
							String is_finish = jsonObjStr.optString("is_finish").toString();
							String is_attention = jsonObjStr.optString("is_attention").toString();
							String rate = jsonObjStr.optString("rate").toString();
							String havetime = jsonObjStr.optString("havetime").toString();
							String supportnum = jsonObjStr.optString("supportnum").toString();
							String article_type = jsonObjStr.optString("article_type")
									.toString();
							String is_tender = jsonObjStr.optString("is_tender").toString();
							String is_support = jsonObjStr.optString("is_support").toString();

							JSONArray jsonArr_file = jsonObjStr.getJSONArray("file");
							ArrayList<File> list_file = new ArrayList<File>();
							for (int j = 0; j < jsonArr_file.length(); j++) {
								JSONObject jsonObjStrp = jsonArr_file.optJSONObject(j);
								File f = new File();
								f.setPic_id(jsonObjStrp.optString("pic_id").toString());
								f.setUrl(jsonObjStrp.optString("url").toString());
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
					Toast.makeText(NewMyJoinIdeaActivity.this, "链接失败", 1000).show();
				}
			} else {
				Toast.makeText(NewMyJoinIdeaActivity.this, "连接失败", 1000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			list_new3=null;
		} finally {
			httpClient.getConnectionManager().shutdown();
			if (mDialog != null) {
				mDialog.dismiss();
			}
		}

	}
	
	
	

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity; the
	 * tasks post here so their toasts are shown from that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows a new loading dialog.
			case 1:
				showRoundProcessDialog(NewMyJoinIdeaActivity.this, R.layout.loading_process_dialog_anim);

				break;
			// Appends staged tab 1 rows the same way the load-more update does, then closes the
			// dialog.
			case 2:
				if (list_new1 != null) {
					list1.addAll(list_new1);
					adapter1.notifyDataSetChanged();
					list_new1.clear();
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				break;
			// Hides the shared empty view.
			case 3:
				emptyView.setVisibility(View.GONE);
				break;
				
			// Shows msg.obj as a long toast; each sender in this class uses what 6 with a text.
			case 6:
				Toast.makeText(NewMyJoinIdeaActivity.this, msg.obj + "", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	
	/**
	 * Builds a new dialog on each call and stores it in mDialog, so dismiss calls elsewhere act on
	 * the one built last.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Consumes HOME and SEARCH while the dialog is up; other keys, BACK included, fall through
		// to the dialog's default handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		// show() comes before setContentView because an AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		mDialog.show();
		mDialog.setContentView(layout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code matches one tab's detail launch; a RESULT_OK result carries the row
		// index under "data", and the default -1 removes nothing.
		switch (requestCode) {
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				// For RESULT_OK, data must be non-null and the returned index must be below
				// list1's size, or remove throws.
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
					list1.remove(posion);
					adapter1.notifyDataSetChanged();
				}
			}
			break;

		case 102:
			if (resultCode == Activity.RESULT_OK) {
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
					list2.remove(posion);
					adapter2.notifyDataSetChanged();
				}
			}
			break;

		case 103:
			if (resultCode == Activity.RESULT_OK) {
				int posion = data.getIntExtra("data", -1);
				if (posion >= 0) {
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
