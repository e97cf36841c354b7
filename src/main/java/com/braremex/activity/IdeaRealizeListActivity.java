/*
 * Shows a pull-to-refresh list of ideas fetched page by page over HTTP, opening a detail screen
 * for the tapped idea. onCreate builds the widgets and shows a loading dialog. onStart creates two
 * queued tasks: refresh resets to page 1 and replaces the list, and load-more moves to the next
 * page and appends to it. In both tasks, get() fills list_new through getData, and update() moves
 * list_new into list, which backs the adapter, and then redraws. The pull list's refresh and
 * load-more callbacks run these tasks, and on the first start after onCreate the refresh task also
 * runs once by itself.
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
import com.braremex.adapter.IdeaListAdapter2;
import com.braremex.bean.File;
import com.braremex.bean.Idea;
import com.braremex.bean.User;
import com.braremex.utils.Consts;
import com.braremex.utils.SPUtils;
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

public class IdeaRealizeListActivity extends BaseActivity implements OnClickListener {
	private ImageView iv_title_left;
	private TextView tv_title_middle;
	
	private AbPullListView lv_ideas;
	private IdeaListAdapter2 adapter;
	/**
	 * The same instance is given to the adapter in initWidget, so it is always changed in place
	 * and never replaced; notifyDataSetChanged then redraws from it.
	 */
	private ArrayList<Idea> list = null;
	/**
	 * Holds the page just fetched: a fresh empty list before each request, filled by getData, or
	 * null after an exception in the request.
	 */
	private ArrayList<Idea> list_new = null;
	private User user;
	private Dialog mDialog;
	/**
	 * Page number sent as the page query parameter, 1-based; refresh sets it to 1 and load-more
	 * adds one to it.
	 */
	private int pagenum = 1;
	
	private AbTaskQueue mAbTaskQueue = null;
	/**
	 * True from onCreate until the first onResume, so only the onStart that follows onCreate runs
	 * a refresh by itself; returning from a detail screen calls onStart with this false and keeps
	 * the current list.
	 */
	private boolean first = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_type);
		
		first = true;
		initWidget();
		
		// The dialog is dismissed by getData's finally block or by a task's update.
		showRoundProcessDialog(IdeaRealizeListActivity.this, R.layout.loading_process_dialog_anim);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Read again on each start, so getData builds its request from the user currently saved.
		user = SPUtils.getuser(IdeaRealizeListActivity.this);
		// 刷新、加载更多 任务
		AbTaskItem item1 = new AbTaskItem();
		item1.listener = new AbTaskListener() {
			@Override
			public void update() {
				// 获取数据更新界面
				list.clear();
				if(list_new!=null&&list_new.size()>0)
				{
					list.addAll(list_new);
					list_new.clear();
				}
				adapter.notifyDataSetChanged();
				
				if(mDialog!=null)
				{
					mDialog.dismiss();
				}
				// 关闭下拉刷新
				lv_ideas.stopRefresh();
				
			}
			
			@Override
			public void get() {
				// 获取数据
				try {
					pagenum = 1;
					list_new = new ArrayList<Idea>();
					getData();
				} catch (Exception e) {
					list_new.clear();
				}
				
			}
		};
		
		// Load-more appends the next page; if that page is empty or failed, list is left as it is
		// and only the footer is reset.
		AbTaskItem item2 = new AbTaskItem();
		item2.listener = new AbTaskListener() {
			@Override
			public void update() {
				// 获取数据更新界面
				if(list_new!=null&&list_new.size()>0)
				{
					list.addAll(list_new);
					adapter.notifyDataSetChanged();
					list_new.clear();
					
					if(mDialog!=null)
					{
						mDialog.dismiss();
					}
				}
				// 关闭加载更多
				lv_ideas.stopLoadMore();
				
			}
			
			@Override
			public void get() {
				// 获取数据
				try {
					// Pages are 1-based and advance one per load-more. A failed request (getData
					// then nulls list_new) steps the page back so the attempt can be retried.
					pagenum++;
					list_new = new ArrayList<Idea>();
					getData();
					if(list_new == null)
					{
						pagenum--;
					}
				} catch (Exception e) {
					list_new.clear();
					pagenum--;
				}
				
			}
		};
		
		// 设置上拉下拉
		lv_ideas.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				mAbTaskQueue.execute(item1);
			}
			
			@Override
			public void onLoadMore() {
				mAbTaskQueue.execute(item2);
			}
			
		});
		
		if(first)
		{
			mAbTaskQueue.execute(item1);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		//友盟统计时长
		MobclickAgent.onPageStart("SearchType"); 
		MobclickAgent.onResume(this);  
		first = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟统计时长
		MobclickAgent.onPageEnd("SearchType"); 
		MobclickAgent.onPause(this);  
	}

	@Override
	public void initWidget() {
		user = SPUtils.getuser(IdeaRealizeListActivity.this);
		list = new ArrayList<Idea>();
		mAbTaskQueue = AbTaskQueue.getInstance();
		
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
		lv_ideas = (AbPullListView) findViewById(R.id.lv_search);
		
		adapter = new IdeaListAdapter2(IdeaRealizeListActivity.this, list, user);
		lv_ideas.setAdapter(adapter);
		
		// The screen title comes from the "title" extra of the starting intent.
		tv_title_middle.setText(getIntent().getStringExtra("title"));
		
		iv_title_left.setOnClickListener(this);
		
		lv_ideas.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull header and the load-more footer map to no row.
				if (position < 1 || position > list.size()) {
					return;
				}
				
				// 列表带有下拉头，位置需减一
				if("1".equals(list.get(position-1).getArticle_type()))
				{
					Intent intent_idea = new Intent(IdeaRealizeListActivity.this, IdeaDetail1Activity.class);
					intent_idea.putExtra("idea_id", list.get(position-1).getId());
					startActivity(intent_idea);
				}
				else if("2".equals(list.get(position-1).getArticle_type()))
				{
					Intent intent_idea = new Intent(IdeaRealizeListActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(position-1).getId());
					startActivity(intent_idea);
				}
				else if("3".equals(list.get(position-1).getArticle_type()))
				{
					Intent intent_idea = new Intent(IdeaRealizeListActivity.this, IdeaDetail2Activity.class);
					intent_idea.putExtra("idea_id", list.get(position-1).getId());
					intent_idea.putExtra("is_tender", list.get(position-1).getIs_tender());
					startActivity(intent_idea);
				}
				else if("4".equals(list.get(position-1).getArticle_type()))
				{
					Intent intent_idea = new Intent(IdeaRealizeListActivity.this, IdeaDetail3Activity.class);
					intent_idea.putExtra("idea_id", list.get(position-1).getId());
					startActivity(intent_idea);
				}
			}
		});
	}

	private void getData() {
		//获取所有idea的数据
				HttpClient httpClient = new DefaultHttpClient();
				//发送get请求
				HttpGet request = new HttpGet(Consts.URL_GetRealize+user.getAccess_token()+"&page="+pagenum);
				try{
					HttpResponse response = httpClient.execute(request);
					HttpEntity entity = response.getEntity();
					//如果服务器成功地返回响应
					if(entity != null){
						//获取服务器响应字符串
						String recvstr = EntityUtils.toString(entity,"utf-8");
						JSONObject jsonObj1;
						try {
							jsonObj1 = new JSONObject(recvstr);
							// getString throws if "result" or "message" is missing, which goes to
							// the JSONException catch. Because "message" is read before success is
							// checked, a reply without it fails even when the result is a success.
							String recvstr2=jsonObj1.getString("result");
							String message_error=jsonObj1.getString("message");
							if(recvstr2.equals("succeed"))
							{
								JSONArray jsonArr=jsonObj1.getJSONArray("items");
								for(int i=0;i<jsonArr.length();i++)
								{
									JSONObject jsonObjStr=jsonArr.optJSONObject(i);
									// optString gives an empty string for a missing field, so a
									// partial item still becomes an Idea.
									String id = jsonObjStr.optString("id");
									String post_title = jsonObjStr.optString("post_title");
									String post_content = jsonObjStr.optString("post_content");
									String create_by = jsonObjStr.optString("create_by");
									String create_at = jsonObjStr.optString("create_at");
									String interest_name = jsonObjStr.optString("interest_name");
									String support_count = jsonObjStr.optString("support_count");
									String unsupport_count = jsonObjStr.optString("unsupport_count");
									String comment_count = jsonObjStr.optString("comment_count");
									String nickname = jsonObjStr.optString("nickname");
									String avatar = jsonObjStr.optString("avatar");
									String comment_status = jsonObjStr.optString("comment_status");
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
									
									
									// Unlike the other fields, "file" is required: getJSONArray
									// throws if it is missing, parsing stops, and ideas already
									// added from earlier items stay in list_new.
									JSONArray jsonArr_file=jsonObjStr.getJSONArray("file");
									ArrayList<File> list_file = new ArrayList<File>();
									
									for(int j=0;j<jsonArr_file.length();j++)
									{
										JSONObject jsonObjStrp=jsonArr_file.optJSONObject(j);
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
									idea.setInterest_name(interest_name);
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
									// Ideas are added in server order, after any already added on
									// this call.
									list_new.add(idea);
								}
							}
							else
							{
								// On a reply whose result is not "succeed", list_new stays empty
								// but not null. Load-more therefore keeps the page it moved to,
								// for example page 2 to 3, and does not step back.
								Toast.makeText(IdeaRealizeListActivity.this, message_error, 1000).show();							
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(IdeaRealizeListActivity.this, "链接失败", 1000).show();
						}
					}
					else{
						Toast.makeText(IdeaRealizeListActivity.this, "连接失败", 1000).show();							
					}
				
				}catch(Exception e){
					e.printStackTrace();
					// On a network or other error, list_new becomes null. The null checks in both
					// update() methods then add nothing to the list, and load-more steps its page back.
					list_new = null;
				}finally{
					// Each call creates its own client, so its connection manager is shut down
					// here whatever the outcome.
					httpClient.getConnectionManager().shutdown();
					if(mDialog!=null)
					{
						mDialog.dismiss();
					}
				}
	}

	/** 加载圆形进度条 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		// Swallows the HOME and SEARCH keys while the dialog shows, and lets every other key, back
		// included, pass on.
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
		// The layout is set after show(), because AlertDialog installs its own content when first
		// shown and would replace a layout set earlier.
		mDialog.show();
		mDialog.setContentView(layout);
	}
	@Override
	public void onClick(View v) {
		// Only the title-bar back icon is handled; it closes this screen.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
